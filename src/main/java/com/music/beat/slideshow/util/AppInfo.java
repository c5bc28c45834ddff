package com.music.beat.slideshow.util;

/**
 * Where the settings screen points: the app's store page and the contact address.
 */
public class AppInfo {
    /**
     * shareApp sends this value as the shared text.
     */
    private static final String LINK = "market://details?id=com.music.beat.slideshow";
    private static final String EMAIL = "feedback@example.com";

    public static String getLink() {
        return LINK;
    }

    public static String getEmail() {
        return EMAIL;
    }
}
