package com.music.beat.slideshow.interstitial;

import android.app.Activity;

import com.music.beat.slideshow.ad.c.AdLogger;
import com.music.beat.slideshow.ad.c.InterstitialLevel;

/**
 * Shows the interstitial InterstitialAdLoader holds ready.
 */
public class InterstitialAdHelper {
    private final boolean reload;
    private final boolean exit;

    /**
     * reload: start loading the next ad once this one is shown; exit: shown on leaving a screen.
     */
    public InterstitialAdHelper(boolean reload, boolean exit) {
        this.reload = reload;
        this.exit = exit;
    }

    /**
     * Returns true only when an ad was ready and shown.
     */
    public boolean show(Activity activity) {
        InterstitialLevel level = InterstitialAdLoader.getLevel();
        if (level == null || !level.isLoaded()) {
            return false;
        }
        // Logged before show is called, so the event is recorded even if showing then fails.
        AdLogger.logEvent(exit ? "show exit interstitial" : "show interstitial");
        level.show(activity, null);
        // The next load starts as soon as show is called, not when the ad is closed.
        if (reload) {
            InterstitialAdLoader.load(activity);
        }
        return true;
    }
}
