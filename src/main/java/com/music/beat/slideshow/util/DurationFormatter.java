package com.music.beat.slideshow.util;

import java.util.Locale;

/**
 * Formats a duration in milliseconds as m:ss, or h:mm:ss from one hour on.
 */
public class DurationFormatter {

    public static String format(long millis) {
        // Leftover milliseconds are dropped. For example, 3,725,999 ms gives 1:02:05 and 65,000 ms
        // gives 1:05.
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * The int is widened to long; the formatting is the same.
     */
    public static String formatDuration(int millis) {
        return format(millis);
    }
}
