/*
 * Shows a full-screen loading overlay inside a given parent, with a looping GIF and a percentage
 * text. show inflates the layout, adds it at match-parent size and starts the GIF, and setProgress
 * posts text updates to it. dismiss detaches the view and releases the GIF. A non-null overlayView
 * marks it as shown, so show does nothing until dismiss has run.
 */
package com.music.beat.slideshow.rhythm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifLoadingOverlay
{
    private View overlayView;

    private GifDrawable gifDrawable;

    private TextView percentText;


    public void dismiss()
    {
        // A second call returns here, because the first one cleared overlayView.
        if (overlayView == null) {
            return;
        }

        if (overlayView.getParent() != null) {
            ((ViewGroup)overlayView.getParent()).removeView(overlayView);
        }
        overlayView = null;

        if (gifDrawable != null) {
            // recycle releases the GIF's native frame memory, and clearing the callback stops it
            // from invalidating the detached image view.
            gifDrawable.recycle();
            gifDrawable.setCallback(null);
            gifDrawable = null;
        }
    }

    public boolean isShowing() {
        return overlayView != null && overlayView.getParent() != null;
    }

    /**
     * Call after show, since percentText is only set there; before that, the null dereference is
     * caught and printed. Posting to the text view moves the update onto the UI thread.
     */
    public void setProgress(final float progress)
    {
        try {
            percentText.post(new Runnable() {
                @Override
                public void run()
                {
                    float value = progress;
                    // Capped at 95, so 99.5 shows "95.00 %"; the ".00" pattern has no integer
                    // digit, so 0.5 shows ".50 %".
                    if (value >= 95) {
                        value = 95;
                    }

                    String text = new DecimalFormat(".00").format(value)+" %";

                    if (percentText != null) {
                        percentText.setText(text);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(Context context, ViewGroup parent)
    {
        // A second show while the overlay is still up does nothing.
        if (overlayView != null) return;

        if (context == null || parent == null) {
            return;
        }

        overlayView = LayoutInflater.from(context).inflate(2131492937, parent, false);

        // consume clicks so they don't reach views underneath
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        parent.addView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView gifImageView = (GifImageView)overlayView.findViewById(2131296831);

        percentText = overlayView.findViewById(2131296834);

        try {
            gifDrawable = new GifDrawable(context.getResources(), 2131230986);
            // A loop count of 0 repeats the GIF indefinitely.
            gifDrawable.setLoopCount(0);
            gifImageView.setImageDrawable(gifDrawable);

        } catch (IOException e) {
            // If the GIF cannot be opened, the overlay still shows, only without animation.
            e.printStackTrace();
        }
    }
}
