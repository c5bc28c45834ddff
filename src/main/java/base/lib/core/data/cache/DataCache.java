package base.lib.core.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Text answers kept in the preferences file `name`, with expiry times kept beside them. An expiry
 * time is stored as the moment it runs out; an unset one has run out.
 */
public class DataCache {
    /**
     * Both calls come from request's OkHttp callback, so they run on OkHttp's thread, not the main
     * thread.
     */
    public interface Callback {
        void onError();

        void onSuccess(String content);
    }

    private final SharedPreferences prefs;
    private Callback callback;

    public DataCache(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Stores now plus timeMs: a timeMs of 60000 keeps the key fresh for one minute from this call.
     * Expiry keys share the file with cached answers, so they must differ from any cache key.
     */
    public void setExpireTime(Context context, String key, long timeMs) {
        prefs.edit().putLong(key, System.currentTimeMillis() + timeMs).apply();
    }

    public boolean isExpired(Context context, String key) {
        // The >= means an expiry equal to the current time already counts as run out.
        return System.currentTimeMillis() >= prefs.getLong(key, 0);
    }

    /**
     * True when the expiry has run out or nothing is cached yet.
     */
    public boolean shouldRefresh(Context context, String key) {
        if (isExpired(context, key)) {
            return true;
        }
        // Any String value in the file counts as a cached answer, whatever key it is under. The
        // key passed in is not checked here.
        for (Object value : prefs.getAll().values()) {
            if (value instanceof String) {
                return false;
            }
        }
        return true;
    }

    public String getCache(String key) {
        return prefs.getString(key, "");
    }

    /**
     * Runs the call on OkHttp's thread; an answer is handed to the callback, and stored under key
     * only when it is JSON, so a page that is not never replaces the last good copy. On failure
     * the callback hears onError, and with mode 1 (the cache has expired) then gets the stale
     * copy, if there is one.
     */
    public void request(Call call, final String key, final int mode) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (callback != null) {
                    // onError always comes first, and with mode 1 the stale copy follows it. A
                    // caller can therefore see both calls, in that order.
                    callback.onError();
                    String stale = getCache(key);
                    if (mode == 1 && !stale.isEmpty()) {
                        callback.onSuccess(stale);
                    }
                }
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                // The body can be read only once, so it is taken as a string before close. An
                // unsuccessful status or a missing body becomes null.
                String body = response.isSuccessful() && response.body() != null ? response.body().string() : null;
                response.close();
                if (body == null) {
                    // A bad status takes the failure path, so mode 1 still serves the stale copy.
                    // response.code() stays readable after close.
                    onFailure(c, new IOException("HTTP " + response.code()));
                    return;
                }
                Object json = null;
                try {
                    // An empty body throws here, and a bare word or number yields a String or
                    // Number. So only objects and arrays pass the check below.
                    json = new JSONTokener(body).nextValue();
                } catch (JSONException e) {
                    // not JSON: the stored copy stays
                }
                if (json instanceof JSONObject || json instanceof JSONArray) {
                    prefs.edit().putString(key, body).apply();
                }
                if (callback != null) {
                    // The callback gets the body even when it was not stored.
                    callback.onSuccess(body);
                }
            }
        });
    }
}
