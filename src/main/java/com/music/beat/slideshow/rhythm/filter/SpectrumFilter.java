package com.music.beat.slideshow.rhythm.filter;

import android.graphics.Bitmap;

import com.music.beat.slideshow.rhythm.effects.DualTextureFilter;

/**
 * Lays the drawers' frame over the picture: DualTextureFilter, with the callback that renders the
 * frame as its bitmap provider.
 */
public class SpectrumFilter extends DualTextureFilter {

    public interface Callback {
        Bitmap renderFrame();
    }

    /**
     * A null callback clears the bitmap provider. Otherwise every getBitmap call renders a fresh
     * frame through the callback.
     */
    public void setCallback(final Callback callback) {
        setBitmapProvider(callback == null ? null : new BitmapProvider() {
            @Override
            public Bitmap getBitmap() {
                return callback.renderFrame();
            }
        });
    }
}
