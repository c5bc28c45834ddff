package com.music.beat.slideshow.shell;

import com.music.beat.slideshow.ad.AdManager;
import com.music.beat.slideshow.ad.RemoteConfigManager;
import com.music.beat.slideshow.ad.c.AdLevelManager;
import com.music.beat.slideshow.interstitial.InterstitialAdLoader;

import java.lang.reflect.Field;

/** The ad singletons live as long as the process; each test starts a new application, so they start over. */
final class ShellTesting {

    static void resetAdSingletons() throws Exception {
        clear(AdManager.class, "instance");
        clear(RemoteConfigManager.class, "instance");
        clear(AdLevelManager.class, "instance");
        clear(InterstitialAdLoader.class, "level");
    }

    /**
     * Works only on static fields: a missing name throws NoSuchFieldException, and an instance
     * field throws NullPointerException.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
