/*
 * Writes both rating values as strings into the rate_config preferences file through
 * PreferenceUtil, under the keys RateConfig and vpsv_rate_max_times_per_day.
 */
package com.music.beat.slideshow.config;

import android.content.Context;

import org.nordavia.lib.prefs.PreferenceUtil;

/**
 * Keeps the rating-prompt settings that come with the remote configuration.
 */
public class RateConfigStore {
    private static final String FILE = "rate_config";

    public static void saveRateConfig(Context context, String rateConfig) {
        PreferenceUtil.putString(context, FILE, "RateConfig", rateConfig);
    }

    public static void saveRateMaxTimesPerDay(Context context, String maxTimes) {
        PreferenceUtil.putString(context, FILE, "vpsv_rate_max_times_per_day", maxTimes);
    }
}
