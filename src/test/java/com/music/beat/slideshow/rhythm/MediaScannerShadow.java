/*
 * Robolectric shadow for MediaScannerConnection.scanFile: instead of scanning, it calls the
 * listener once for each path, on the calling thread, always with the same content uri. With a
 * null listener it does nothing.
 */
package com.music.beat.slideshow.rhythm;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's media scanner: answers each scanned path with a media store uri. */
@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {
    /**
     * One fixed uri for every path, so tests can compare what the app receives against SCANNED.
     */
    static final Uri SCANNED = Uri.parse("content://media/external/video/media/7");

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback != null) {
            for (String path : paths) callback.onScanCompleted(path, SCANNED);
        }
    }
}
