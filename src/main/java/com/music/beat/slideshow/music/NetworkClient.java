/*
 * Process-wide singleton that builds a Retrofit client for the material server, backed by a 10 MiB
 * OkHttp disk cache in the app's cache directory. CacheInterceptor checks connectivity on each
 * request. It forces offline requests to the cache and rewrites every response's Cache-Control so
 * entries stay usable for seven days. The context passed to the first getInstance call supplies
 * the application context that the cache directory and the connectivity checks depend on.
 */
package com.music.beat.slideshow.music;

import android.app.WallpaperManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkClient {
    private static volatile NetworkClient instance;

    private Context context;

    private Retrofit retrofit;

    private NetworkClient(Context context) {
        if (context != null) {
            // Keeps the application context, which lives as long as the process, instead of the
            // caller's context.
            this.context = context.getApplicationContext();
        }
    }

    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        File cacheDir = new File(context.getCacheDir(), "vlogmaker");
        // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
        Cache cache = new Cache(cacheDir, 10 * 1024 * 1024);
        builder.cache(cache);
        // The same interceptor runs at both levels. As an application interceptor it forces
        // offline requests to the cache and shapes what callers see. As a network interceptor it
        // rewrites server responses before OkHttp stores them, which is what makes them cacheable.
        builder.interceptors().add(new CacheInterceptor());
        builder.networkInterceptors().add(new CacheInterceptor());
        return builder.build();
    }

    public class CacheInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            boolean networkAvailable = isNetworkAvailable(context);
            if (!networkAvailable) {
                // FORCE_CACHE answers only from the cache; when nothing is stored, OkHttp returns
                // a 504 instead of going to the network.
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
            }

            Response response = chain.proceed(request);

            return response.newBuilder()
                    .removeHeader("Pragma")
                    .header(
                            "Cache-Control",
                            networkAvailable ? "public, max-age=604800" :
                                    (
                                            "public, only-if-cached, max-stale=" +
                                                60 * 60 * 24 * 7
                                    )
                    )
                    .build();
        }
    }

    public static NetworkClient getInstance(Context context) {
        if (instance == null) {
            // Locks on an unrelated class; the volatile field publishes only a fully built
            // NetworkClient. Only one is ever stored, and later contexts are ignored.
            synchronized (WallpaperManager.class) {
                if (instance == null) {
                    instance = new NetworkClient(context);
                }
            }
        }

        return instance;
    }

    /**
     * Needs a non-null context. Returns false when the connectivity service is unavailable or
     * there is no active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Builds Retrofit once, on first use, under this client's lock, so concurrent first calls
     * share one client and cache. Returns null if building throws.
     */
    public synchronized Retrofit getRetrofit() {
        try {
            if (retrofit == null) {
                retrofit =
                        new Retrofit.Builder()
                                .client(createHttpClient())
                                .baseUrl(System.getProperty("material.server", "https://s4.material-server.example") + "/")
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retrofit;
    }
}
