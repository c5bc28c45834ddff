package com.music.beat.slideshow.interstitial;

import android.app.Activity;

import com.music.beat.slideshow.ad.c.AdLevelManager;
import com.music.beat.slideshow.ad.c.InterstitialLevel;

/**
 * Keeps one BACK_INTER interstitial ready for InterstitialAdHelper.
 */
public class InterstitialAdLoader {
    /**
     * Looked up once and then kept. A null result from the lookup is tried again on the next load.
     */
    private static InterstitialLevel level;

    /**
     * Does nothing while an ad is ready or when the configuration has no BACK_INTER level.
     */
    public static void load(Activity activity) {
        if (level == null) {
            level = AdLevelManager.getInstance().getInterstitialLevel("BACK_INTER");
        }
        if (level != null && !level.isLoaded()) {
            // Only the application context is passed, so the level does not hold the Activity.
            level.loadAd(activity.getApplicationContext());
        }
    }

    static InterstitialLevel getLevel() {
        return level;
    }
}
