// Stand-in for the Flurry analytics SDK (not served here): the session start goes to android.util.Log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    static final String TAG = "FlurryAgent";

    /** FlurryAgent.Builder; each letter stands for one of its with... options. */
    public static class Builder {
        /** withDataSaleOptOut */
        public Builder c(boolean optOut) {
            return this;
        }

        /** withCaptureUncaughtExceptions */
        public Builder b(boolean capture) {
            return this;
        }

        /** withIncludeBackgroundSessionsInMetrics */
        public Builder d(boolean include) {
            return this;
        }

        /** withLogLevel */
        public Builder f(int level) {
            return this;
        }

        /** withLogEnabled */
        public Builder e(boolean enabled) {
            return this;
        }

        /** withPerformanceMetrics */
        public Builder g(int metrics) {
            return this;
        }

        public void build(Context context, String apiKey) {
            Log.i(TAG, "session started for " + context.getPackageName());
        }
    }
}
