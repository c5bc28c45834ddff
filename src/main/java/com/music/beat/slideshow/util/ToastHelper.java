/*
 * Shows a toast through the application context rather than the caller's own context.
 */
package com.music.beat.slideshow.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
