/*
 * Fetches a URL's body as text on a new background thread using the Apache HTTP client with
 * five-second connect and read timeouts, then reports the result through a Handler to the listener
 * set with setListener. A Handler created without a Looper binds to the constructing thread's
 * Looper, so the loader must be built on a thread that has one, such as the main thread.
 */
package org.nordavia.lib.resource.view;

import android.os.Handler;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UrlTextLoader {

    private String url;
    private TextLoadCallback listener;

    /**
     * Milliseconds; package-private, so they can be changed before load() starts the thread.
     */
    int connectTimeout = 5000;
    int readTimeout = 5000;

    public UrlTextLoader(String url) {
        this.url = url;
    }

    public void load() {
        new Thread(new Runnable() {
            public void run() {
                String text = null;
                // Any exception, including a non-2xx status from BasicResponseHandler, leaves text
                // null and is reported as a failure. The client's connections are shut down
                // either way.
                DefaultHttpClient httpClient = null;
                try {
                    httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(url);
                    HttpParams params = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
                    HttpConnectionParams.setSoTimeout(params, readTimeout);

                    text = httpClient.execute(httpGet, new BasicResponseHandler());

                } catch (Exception e) {
                } finally {
                    if (httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }

                final String result = text;
                // The listener is read when the posted task runs, so setListener may be called
                // after load(); with none set, the result is dropped. Failures pass a null
                // exception.
                handler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            if (result != null) {
                                listener.onTextLoaded(result);
                            } else {
                                listener.onTextLoadFailed(null);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private final Handler handler = new Handler();

    public void setListener(TextLoadCallback l) {
        this.listener = l;
    }
}
