package base.lib.core.data.cache;

import android.content.Context;

import java.io.File;

/**
 * A folder of cached files with a named config; the folder is created on construction.
 */
public abstract class FileCache {
    protected final Context context;
    protected final File dir;
    protected final String configName;

    public FileCache(Context context, File dir, String configName) {
        this.context = context;
        this.dir = dir;
        this.configName = configName;
        dir.mkdirs();
    }

    protected abstract String getStoreKey();
}
