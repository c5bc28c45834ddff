/*
 * Checks BitmapLoader in two ways: its sample-size choice on bare bounds, and its loading of a
 * bundled asset into an exact frame. Native graphics mode is used so decoded pixels are real and
 * can be inspected.
 */
package com.music.beat.slideshow.rhythm.core;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {

    private static BitmapFactory.Options bounds(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }

    @Test
    public void sampleSizeKeepsOneSideAtLeastTheTarget() {
        // ratios 7.4 across and 3.1 down: the smaller one wins
        assertEquals(3, BitmapLoader.calculateSampleSize(bounds(4000, 3000), 540, 960));
        // 1080/540 and 1920/960 are both 2, so the sample size is 2.
        assertEquals(2, BitmapLoader.calculateSampleSize(bounds(1080, 1920), 540, 960));
        // 500 is already below the 540 target, so no subsampling is done and the result is 1.
        assertEquals(1, BitmapLoader.calculateSampleSize(bounds(500, 900), 540, 960));
    }

    @Test
    public void pictureCoversTheRequestedFrameExactly() {
        // a 64x64 square into a 32x64 frame: scaled to cover, the sides cut off, no empty band
        Bitmap frame = new BitmapLoader().loadBitmap(RuntimeEnvironment.getApplication(),
                new BitmapRequest(32, 64, "rhythm/rhythm_filter_icon.jpg", true));
        assertEquals(32, frame.getWidth());
        assertEquals(64, frame.getHeight());
        // The centre is opaque, and both corners match it, which shows the frame is filled to its
        // edges with no transparent band.
        int colour = frame.getPixel(16, 32);
        assertEquals(0xFF, colour >>> 24);
        assertEquals(colour, frame.getPixel(0, 0));
        assertEquals(colour, frame.getPixel(31, 63));
    }
}
