package org.nordavia.lib.prefs;

import android.content.Context;

/**
 * String values kept in a named SharedPreferences file; a missing key reads as null.
 */
public class PreferenceUtil {

    public static String getString(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Storing null removes the key, so it reads back as null.
     */
    public static void putString(Context context, String file, String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
