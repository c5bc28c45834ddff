// Stand-in for the Flurry analytics SDK (not served here), under the name the app's code uses: events go to android.util.Log.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public class b_2 {

    /** FlurryAgent.logEvent(name, parameters) */
    public static void c(String eventName, Map<String, String> parameters) {
        Log.i(FlurryAgent.TAG, "event " + eventName + " " + parameters);
    }
}
