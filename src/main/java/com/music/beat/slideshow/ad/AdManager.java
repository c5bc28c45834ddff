package com.music.beat.slideshow.ad;

import android.app.Activity;
import android.content.Context;

import com.music.beat.slideshow.ad.c.AdLevelManager;

/**
 * Started by the splash screen on every app start.
 */
public class AdManager {
    private static AdManager instance;
    private final Context appContext;

    private AdManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The first caller's context decides. Only its application context is kept, so passing an
     * Activity does not hold that Activity.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    /**
     * Counts the start, which levels with a startLoad wait for, and fetches the ad configuration.
     */
    public void start(Activity activity) {
        // The count is raised before the fetch, so anything reading it already includes this
        // start.
        AdLevelManager.incrementAdCount(appContext);
        RemoteConfigManager.getInstance(appContext).fetchConfig(activity);
    }
}
