/*
 * logLevelEvent sends a Flurry event named "levelAd" with one level-to-status entry and skips
 * blank arguments; logEvent ignores its text.
 */
package com.music.beat.slideshow.ad.c;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AdLogger {
    public static void logLevelEvent(String level, String status) {
        if (!TextUtils.isEmpty(level) && !TextUtils.isEmpty(status)) {
            Map<String, String> map = new HashMap<>();
            map.put(level, status);
            com.flurry.android.FlurryAgent.logEvent("levelAd", map);
        }
    }

    public static void logEvent(String value) {
    }
}
