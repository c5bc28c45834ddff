/*
 * Lazily sets up Firebase Remote Config with default settings and the bundled XML defaults,
 * fetches values at most every twelve hours, and copies the rating settings into RateConfigStore.
 * fetchConfig drives the flow: fetch, activate on success, then applyRateConfig; on failure it
 * applies the values already active. getInstance keeps one shared manager that holds the
 * application context.
 */
package com.music.beat.slideshow.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.config.RateConfigStore;

/**
 * Fetches Firebase Remote Config and copies the rating settings into local storage through
 * RateConfigStore.
 */
public class RemoteConfigManager {

    private FirebaseRemoteConfig remoteConfig;
    /**
     * The application context is kept instead of the caller's context; it stays null when the
     * constructor gets null.
     */
    private Context appContext;

    private static RemoteConfigManager instance;

    public RemoteConfigManager(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * The first call applies the settings and defaults asynchronously without waiting for them; if
     * getInstance throws, the field stays null and the next call tries again.
     */
    private FirebaseRemoteConfig getRemoteConfig() {
        if (remoteConfig == null) {
            try {
                remoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
                remoteConfig.setConfigSettingsAsync(configSettings);
                remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            } catch (Exception e) {
            }
        }
        return remoteConfig;
    }

    /**
     * 处理remoteconfig的评分逻辑
     */
    private void applyRateConfig() {
        String rateConfig = getRemoteConfig().getString("RateConfig");
        // Only non-empty values are saved, so a missing or blank key leaves the stored value
        // untouched by this call.
        if (!TextUtils.isEmpty(rateConfig)) {
            RateConfigStore.saveRateConfig(appContext, rateConfig);
        }
        String maxShowNumberPerDay = getRemoteConfig().getString("vpsv_rate_max_times_per_day");
        if (!TextUtils.isEmpty(maxShowNumberPerDay)) {
            RateConfigStore.saveRateMaxTimesPerDay(appContext, maxShowNumberPerDay);
        }
    }

    /**
     * The first caller's context is used; later arguments are ignored.
     */
    public static RemoteConfigManager getInstance(Context appContext) {
        if (instance == null) {
            instance = new RemoteConfigManager(appContext);
        }
        return instance;
    }

    public void fetchConfig(Activity activity) {
        try {
            // 12 * 60 * 60 is 43200 seconds, the minimum fetch interval, so values fetched less
            // than twelve hours ago are served from cache. The listeners are scoped to the
            // activity and are dropped if it stops first.
            getRemoteConfig().fetch(12 * 60 * 60).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        // Fetched values are activated only on success, and the rating config is
                        // applied once activation ends; on failure, from cached or default values.
                        getRemoteConfig().activate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(Task<Boolean> activated) {
                                applyRateConfig();
                            }
                        });
                    } else {
                        applyRateConfig();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
