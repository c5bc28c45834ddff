package base.lib.core.data.remote.download;

/**
 * Progress of one DownloadManager task, called on the main thread. Callers override the names
 * they use; onSuccess and onFailure hand on to onComplete and onFailed.
 */
public interface DownloadListener {
    default void onStart() {
    }

    /**
     * current and total are byte counts, and total is the answer's content length.
     */
    default void onProgress(int current, int total) {
    }

    /**
     * Overriding onSuccess itself stops this hand-on, and onComplete is then never called.
     */
    default void onSuccess() {
        onComplete();
    }

    default void onComplete() {
    }

    default void onFailure() {
        onFailed();
    }

    default void onFailed() {
    }

    default void onCancel() {
    }
}
