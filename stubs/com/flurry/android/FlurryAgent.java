// Stand-in for the Flurry analytics SDK (not served here): the session start and events go to android.util.Log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    static final String TAG = "FlurryAgent";

    public static void logEvent(String eventName, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventName + " " + parameters);
    }

    /**
     * Setters ignore their values and build only logs; Flurry applies them and starts a session.
     */
    public static class Builder {
        public Builder withDataSaleOptOut(boolean optOut) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withIncludeBackgroundSessionsInMetrics(boolean include) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withPerformanceMetrics(int metrics) {
            return this;
        }

        public void build(Context context, String apiKey) {
            Log.i(TAG, "session started for " + context.getPackageName());
        }
    }
}
