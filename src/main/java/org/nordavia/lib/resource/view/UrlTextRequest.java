package org.nordavia.lib.resource.view;

/**
 * Fetches the text at a url and hands it to the callback on the calling thread's looper.
 */
public class UrlTextRequest {

    public static void start(String url, TextLoadCallback callback) {
        UrlTextLoader loader = new UrlTextLoader(url);
        // The listener is set before load, so a result delivered at once still reaches it.
        loader.setListener(callback);
        loader.load();
    }
}
