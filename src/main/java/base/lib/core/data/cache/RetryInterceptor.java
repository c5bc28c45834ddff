/*
 * Wraps each OkHttp call in a retry loop: the first successful response is returned, each
 * unsuccessful one before the last try is closed and the request sent again, and the last try's
 * response is returned whatever its code.
 */
package base.lib.core.data.cache;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Repeats a request that fails or answers unsuccessfully, up to maxRetry more times.
 */
public class RetryInterceptor implements Interceptor {
    private final int maxRetry;

    public RetryInterceptor(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        IOException error = null;
        // With maxRetry 2, i runs 0, 1, 2, so three tries in all.
        for (int i = 0; i <= maxRetry; i++) {
            try {
                Response response = chain.proceed(request);
                if (response.isSuccessful() || i == maxRetry) {
                    return response;
                }
                response.close();
            } catch (IOException e) {
                // Only the latest IOException is kept; it is thrown when the loop ends without a
                // returned response.
                error = e;
            }
        }
        throw error;
    }
}
