/*
 * Draws a single vertical bar from one value of a Visualizer FFT capture. updateVisualizer stores
 * the byte array and invalidates the view, and onDraw reads byte 2 to set how far the bar rises
 * from the bottom edge. Nothing is drawn until the first array arrives.
 */
package com.music.beat.slideshow.rhythm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerFFTView extends View {

    private Paint paint;
    private byte[] fftBytes;
    private float[] points;
    /**
     * The view width is split into this many slots to place the bar horizontally.
     */
    private int barCount = 48;
    private Rect bounds = new Rect();

    public VisualizerFFTView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VisualizerFFTView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        fftBytes = null;
        paint = new Paint();
        paint.setStrokeWidth(8f);
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0, 128, 255));
    }

    /** Takes the FFT bytes of a Visualizer capture and redraws the bar from them. */
    public void updateVisualizer(byte[] fft) {
        fftBytes = fft;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (fftBytes == null) {
            return;
        }
        // The buffer is reused across frames and only grows when a longer capture arrives.
        if (points == null || points.length < fftBytes.length * 4) {
            points = new float[fftBytes.length * 4];
        }
        bounds.set(0, 0, getWidth(), getHeight());
        int barWidth = bounds.width() / barCount;
        int h = bounds.height();
        // A negative byte is replaced with 127, the largest byte value, so the bar always rises;
        // the change is written into the caller's array.
        if (fftBytes[2] < 0) {
            fftBytes[2] = 127;
        }
        // The bar sits in the middle of the third slot, e.g. a 960 px wide view gives 20 px slots
        // and x = 50.
        int x = barWidth * 2 + barWidth / 2;
        points[8] = x;
        points[9] = h;
        points[10] = x;
        // The line runs up from the bottom by the byte's value, e.g. a value of 100 in a 300 px
        // tall view spans y 300 to 200.
        points[11] = h - fftBytes[2];
        canvas.drawLines(points, paint);
    }
}
