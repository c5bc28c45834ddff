package com.music.beat.slideshow.ad.loader;

import android.app.Activity;

import com.music.beat.slideshow.ad.c.AdLevelManager;

public class AdLoader {

    /**
     * Reads the ad levels ahead of the first ad the screens ask for.
     */
    public static void load(Activity activity) {
        // The returned instance is not kept. Only the call itself matters here.
        AdLevelManager.getInstance();
    }
}
