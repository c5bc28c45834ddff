/*
 * Keeps one timestamp between draw calls: a beat value of 0.35 or more resets it to now, and the
 * text size grows by a swell that shrinks with the time since then. The same paint draws the text
 * twice, first filled and then stroked.
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * "YEAH!" above the bottom middle, outlined, jumping bigger on a strong beat and shrinking back
 * within 200 ms.
 */
public class YeahEffect implements RhythmDrawer {

    private Paint paint;
    /**
     * Starts at 0, so until the first strong beat the elapsed time is huge, the swell clamps to 0
     * and the text stays at its base size.
     */
    private long startTime;

    public YeahEffect() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void release() {
    }

    @Override
    public void draw(Canvas canvas, float beat, Context context, CopyOnWriteArrayList<Float> amplitude) {
        try {
            if (canvas == null || paint == null) {
                return;
            }
            if (beat >= 0.35f) {
                startTime = System.currentTimeMillis();
            }
            // Swell starts at 0.3 and reaches 0 after 200 ms.
            float diff = 0.3f - (System.currentTimeMillis() - startTime) * 1.5f / 1000f;
            if (diff < 0) {
                diff = 0f;
            }
            // If the clock reads earlier than startTime, the elapsed time is negative, so this
            // caps the swell at 0.3.
            diff = diff > 0.3f ? 0.3f : diff;

            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // For example, 100 ms after a beat the swell is 0.3 - 100 * 1.5 / 1000 = 0.15, so the
            // text is 1.15 times a sixth of the width.
            float textSize = width / 6f * (1 + diff);
            float baseY = height - width / 8f;
            paint.setTextSize(textSize);

            // Style and colour are set again on every call because the stroke pass below leaves
            // the paint in stroke mode and black.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFEB3B);
            canvas.drawText("YEAH!", width / 2f, baseY, paint);
            // Stroked after the fill so the black outline lies on top of the yellow, with a width
            // of one twentieth of the text size.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(textSize / 20);
            paint.setColor(0xFF000000);
            canvas.drawText("YEAH!", width / 2f, baseY, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
