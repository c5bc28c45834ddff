package base.lib.core.data.cache;

import android.content.Context;

import java.io.File;

/**
 * A folder of cached files; the folder is created on construction.
 */
public abstract class FileCache {
    public FileCache(Context context, File dir, String configName) {
        // Any missing parent folders are created too, and an existing folder is left as it is.
        dir.mkdirs();
    }

    protected abstract String getStoreKey();
}
