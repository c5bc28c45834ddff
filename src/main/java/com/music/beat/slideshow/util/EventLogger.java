package com.music.beat.slideshow.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a user action to analytics as an event named by its category, with action = label.
 */
public class EventLogger {

    public static void logEvent(Context context, String category, String action, String label) {
        Map<String, String> params = new HashMap<>();
        // Each event carries one parameter, with the action as its key and the label as its value.
        params.put(action, label);
        com.flurry.android.FlurryAgent.logEvent(category, params);
    }
}
