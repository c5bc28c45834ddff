/*
 * Seek bar shown vertically: it swaps width and height in the measure and size callbacks and
 * rotates the canvas before the normal horizontal drawing. Touches map to progress with the top as
 * max and the bottom as 0, and each one is passed on to ProgressListener.
 */
package com.music.beat.slideshow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SimpleVerticalSeekBar extends AppCompatSeekBar {

    private ProgressListener listener;

    public SimpleVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SimpleVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating by -90 degrees and then shifting by the height puts the start of the horizontal
        // bar at the bottom of the view.
        canvas.rotate(-90f);
        canvas.translate(-getHeight(), 0f);
        super.onDraw(canvas);
    }

    // Width and height are swapped so the horizontal seek bar is laid out vertically.
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Example: max 100, height 400 and touch y 100 give 100 - 25 = 75. Touches above
                // or below the view give values outside 0..max, which setProgress clamps, and the
                // listener reads getProgress, so it gets the clamped value.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(progress);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (listener != null)
                    listener.onProgressChanged(getProgress(), getMax());
                break;
        }
        // Every event is consumed while the bar is enabled, including actions not handled above.
        return true;
    }

    public void setListener(ProgressListener listener){
        this.listener = listener;
    }

    public interface ProgressListener {
        void onProgressChanged(int progress, int max);
    }
}
