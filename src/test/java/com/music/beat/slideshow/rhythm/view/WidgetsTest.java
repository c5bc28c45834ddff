/*
 * Draws two custom views into bitmaps with Robolectric's native graphics, then checks single
 * pixels and touch results. A circle image view gets a red source three ways: from a layout
 * attribute, from a sized shape and from a shape without a size. A music clip view has its start
 * handle dragged, and the test reads the range its listener reports.
 */
package com.music.beat.slideshow.rhythm.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.music.beat.slideshow.widget.MusicClipView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Lays the view out at width x 20 and draws it; returns the picture. */
    private static Bitmap draw(View view, int width) {
        // Exact measure specs fix the size at width by 20 before layout and drawing.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 20);
        Bitmap bitmap = Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void circleImageFillsWithItsSourceWhateverTheDrawable() {
        // android:src in a layout, then a sized shape and a shape without a size
        CircleImageView fromLayout = new CircleImageView(context,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "#FFFF0000").build());
        // The centre pixel of the 20x20 picture must be pure red.
        assertEquals(Color.RED, draw(fromLayout, 20).getPixel(10, 10));
        // A size of 4 gives a shape smaller than the view, while -1 leaves the shape with no
        // intrinsic size.
        for (int size : new int[]{4, -1}) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.RED);
            shape.setSize(size, size);
            CircleImageView view = new CircleImageView(context, null);
            view.setImageDrawable(shape);
            assertEquals(Color.RED, draw(view, 20).getPixel(10, 10));
        }
    }

    @Test
    public void clipHandleMovesAloneWithoutASetRange() {
        MusicClipView clip = new MusicClipView(context, null);
        final float[] range = new float[2];
        clip.setListener((start, end, up) -> {
            range[0] = start;
            range[1] = end;
        });
        draw(clip, 500); // the handles sit at both ends
        // Press near the left handle at x 2, then drag it to x 100.
        clip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 10, 0));
        clip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 10, 0));
        // The start is 100 / (500 - 24), about 0.21 of the track. The end stays at 1, since that
        // handle never moved.
        assertEquals(100f / (500 - 24), range[0], 0.001f);
        assertEquals(1f, range[1], 0.001f);
    }
}
