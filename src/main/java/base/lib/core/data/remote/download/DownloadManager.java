/*
 * Runs one download per url on the shared TaskExecutor pool and reports it through listeners on
 * the main thread. download registers a Task and posts onStart. A worker then fetches over
 * HttpURLConnection or copies an asset into the temporary file, renames it, removes the Task and
 * posts the result. Progress events come from copy while bytes arrive. A second download of a url
 * that is still running only adds its listener.
 */
package base.lib.core.data.remote.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.lib.base.util.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches a url (or copies an asset when remote is false) into tmpPath and renames it to path.
 * A running task is found by its url or its destination path; listeners hear of it on the main
 * thread.
 */
public class DownloadManager {
    private static DownloadManager instance;
    /**
     * Keyed by url; an entry lives from download until its worker finishes.
     */
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static class Task {
        String url;
        String path;
        /**
         * A copy-on-write list, so the main thread can walk it in post while other threads add or
         * remove listeners.
         */
        List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Looks up url keys only, so a destination path is not found here.
     */
    public boolean isDownloading(String url) {
        return url != null && tasks.containsKey(url);
    }

    /**
     * Moves the listener to the running task whose url or path is key; with none it hears nothing.
     */
    public void registerListener(DownloadListener listener, String key) {
        if (listener == null) {
            return;
        }
        // The listener is taken off every task first, so it stops hearing of tasks other than the
        // one key names.
        for (Task task : tasks.values()) {
            task.listeners.remove(listener);
            if (key != null && (key.equals(task.url) || key.equals(task.path))) {
                task.listeners.add(listener);
            }
        }
    }

    public void addListener(DownloadListener listener, String key) {
        registerListener(listener, key);
    }

    public void download(final boolean remote, Context context, final String url, final String tmpPath,
                         final String path, DownloadListener listener) {
        if (url == null || tmpPath == null || path == null) {
            return;
        }
        final Task task;
        // Holding tasks makes the check and the put one step, so two calls with the same url start
        // only one worker.
        synchronized (tasks) {
            if (tasks.containsKey(url)) {
                registerListener(listener, url);
                return;
            }
            task = new Task();
            task.url = url;
            task.path = path;
            // A null key matches no task, so this only detaches the listener from other downloads
            // before it joins this one.
            registerListener(listener, null);
            if (listener != null) {
                task.listeners.add(listener);
            }
            tasks.put(url, task);
        }
        // Only the application context reaches the worker thread.
        final Context appContext = context.getApplicationContext();
        post(task, new Event() {
            public void on(DownloadListener l) {
                l.onStart();
            }
        });
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                File tmp = new File(tmpPath);
                try {
                    if (tmp.getParentFile() != null) {
                        tmp.getParentFile().mkdirs();
                    }
                    ok = remote ? fetch(task, url, tmp) : copyAsset(appContext, url, tmp);
                    // The rename runs only after a complete copy, so path never holds a partial
                    // file.
                    ok = ok && tmp.renameTo(new File(path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!ok) {
                    tmp.delete();
                }
                // Removed before the result is posted, so isDownloading is already false when
                // listeners hear onSuccess or onFailure.
                tasks.remove(url);
                final boolean success = ok;
                post(task, new Event() {
                    public void on(DownloadListener l) {
                        if (success) {
                            l.onSuccess();
                        } else {
                            l.onFailure();
                        }
                    }
                });
            }
        });
    }

    private boolean fetch(Task task, String url, File tmp) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connect timeout 15 s, read timeout 20 s.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            try {
                long read = copy(task, in, tmp, total);
                // A length of -1 means unknown and any byte count passes. With a length of 1000,
                // reading 900 bytes returns false.
                return total < 0 || read == total;
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private boolean copyAsset(Context context, String assetPath, File tmp) throws Exception {
        InputStream in = context.getAssets().open(assetPath);
        try {
            // With no task and a total of -1, no progress is posted for assets.
            copy(null, in, tmp, -1);
            return true;
        } finally {
            in.close();
        }
    }

    private long copy(Task task, InputStream in, File out, final int total) throws Exception {
        OutputStream os = new FileOutputStream(out);
        long read = 0;
        int lastPercent = -1;
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
                read += n;
                // Posts only when the whole percent changes. With a total of 20000 and 8192-byte
                // reads, that is 40, then 81, then 100.
                if (task != null && total > 0 && (int) (read * 100 / total) != lastPercent) {
                    lastPercent = (int) (read * 100 / total);
                    final int current = (int) read;
                    post(task, new Event() {
                        public void on(DownloadListener l) {
                            l.onProgress(current, total);
                        }
                    });
                }
            }
        } finally {
            os.close();
        }
        return read;
    }

    private interface Event {
        void on(DownloadListener l);
    }

    /**
     * Every event goes through one main-thread Handler, so listeners hear onStart, progress and
     * the result in posting order.
     */
    private void post(final Task task, final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is read when the runnable runs, not when it is posted.
                for (DownloadListener l : task.listeners) {
                    event.on(l);
                }
            }
        });
    }
}
