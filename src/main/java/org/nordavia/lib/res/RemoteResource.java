/*
 * Ties a resource name to a file under files/resources and fetches it from contentUrl on a new
 * thread for each call. The download is written to a .part file beside the target and renamed only
 * after the whole stream is copied, so isLocalContentAvailable sees the target only after a
 * finished download. The result is posted back through a Handler on the main looper. setContentUrl
 * has to be called before downloadContent.
 */
package org.nordavia.lib.res;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A resource whose content is downloaded once from its content url into the app's files folder.
 */
public class RemoteResource extends ResourceItem {

    public interface RemoteResourceCallback {
        void onDownloadSuccess(String filePath);

        void onDownloadFailure();
    }

    private String contentUrl;

    public RemoteResource(String name) {
        super(name, ResourceType.ONLINE);
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public boolean isLocalContentAvailable(Context context) {
        return localFile(context).exists();
    }

    /**
     * Downloads on a worker thread and reports on the main thread.
     */
    public void downloadContent(Context context, final RemoteResourceCallback callback) {
        final File target = localFile(context);
        // The url is read once here, so a later setContentUrl does not change a running download.
        final String url = contentUrl;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                File part = new File(target.getPath() + ".part");
                try {
                    // Creates the resources folder on the first download; its result is not
                    // checked, and a failure shows up when the output file is opened.
                    target.getParentFile().mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // try-with-resources closes both streams before the rename, and finally
                    // disconnects even when the copy fails.
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        connection.disconnect();
                    }
                    // Success means the rename itself succeeded, not just the copy.
                    ok = part.renameTo(target);
                } catch (Exception e) {
                    // Any exception, such as a bad url or a network or file error, removes the
                    // partial file and leads to the failure callback.
                    part.delete();
                }
                // Copied to a final local so the posted Runnable can read it.
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onDownloadSuccess(target.getPath());
                        } else {
                            callback.onDownloadFailure();
                        }
                    }
                });
            }
        }).start();
    }

    private File localFile(Context context) {
        // The file is named by getName(), so two resources with the same name share one file.
        return new File(new File(context.getFilesDir(), "resources"), getName());
    }
}
