/*
 * Draws a progress ring. setProgress stores a clamped fraction and calls invalidate. onDraw
 * strokes a faint full oval, then a white arc whose sweep is that fraction of 360 degrees.
 */
package com.music.beat.slideshow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress as a ring: a faint full circle with an arc from the top for the done part.
 */
public class CircularProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3 dp stroke in pixels; for example, 9 px at density 3.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        // White at 0x55 alpha, which is 85 of 255, about one third opaque.
        trackPaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.WHITE);
    }

    /**
     * progress runs from 0 to 1; values outside are clamped.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // ring inside the view's bounds.
        float inset = trackPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, trackPaint);
        // -90 degrees is the top and the sweep runs clockwise; for example, progress 0.25 draws 90
        // degrees, ending at the right.
        canvas.drawArc(oval, -90, 360 * progress, false, progressPaint);
    }
}
