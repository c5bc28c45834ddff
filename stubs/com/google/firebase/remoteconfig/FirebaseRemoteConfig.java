// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (not served here).
// There is no server: values come from the defaults XML the app hands to setDefaultsAsync(int), and every fetch
// completes without success.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The settings are ignored here; the real call applies them.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(true);
    }

    /** Reads the <defaultsMap> of key/value entries. */
    public Task<Void> setDefaultsAsync(int xmlResId) {
        Map<String, String> read = new HashMap<>();
        try {
            XmlResourceParser parser = applicationContext().getResources().getXml(xmlResId);
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if (tag.equals("key")) {
                        key = parser.getText().trim();
                    } else if (tag.equals("value")) {
                        value = parser.getText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("entry") && key != null) {
                        read.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
            parser.close();
        } catch (Exception e) {
            Log.w("FirebaseRemoteConfig", "defaults not read", e);
            return new Task<>(false);
        }
        synchronized (defaults) {
            defaults.putAll(read);
        }
        return new Task<>(true);
    }

    /** "" when the key has no value. */
    public String getString(String key) {
        synchronized (defaults) {
            String value = defaults.get(key);
            return value == null ? "" : value;
        }
    }

    /** There is no server, so the fetch fails. */
    public Task<Void> fetch(long minimumFetchIntervalSeconds) {
        return new Task<>(false);
    }

    /** Nothing was fetched, so nothing changes. */
    public Task<Boolean> activate() {
        return new Task<>(true);
    }

    /** The real library is handed the context by its start-up provider; the stand-in asks the framework. */
    private static Context applicationContext() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
