package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A radio mast at the bottom middle sending waves to both sides: the level sets how many waves
 * show, and a strong beat swells them, shrinking back within 200 ms.
 */
public class RadioEffect implements RhythmDrawer {

    private Paint paint;
    private long startTime;

    public RadioEffect() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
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
            // A beat of 0.35 or more restarts the swell on every such frame; weaker beats let it
            // decay.
            if (beat >= 0.35f) {
                startTime = System.currentTimeMillis();
            }
            // Swell starts at 0.3 and reaches 0 after 200 ms.
            float diff = 0.3f - (System.currentTimeMillis() - startTime) * 1.5f / 1000f;
            if (diff < 0) {
                diff = 0f;
            }
            // startTime begins at 0, so before any strong beat the elapsed time is huge and the
            // swell stays 0. A clock set back would push diff above 0.3, hence this cap.
            diff = diff > 0.3f ? 0.3f : diff;

            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // Sizes are in 24ths of the width. The ball is 1 unit and waves step out 2 units, so
            // four swollen waves reach 10.4 of the 12 units to either side.
            float unit = width / 24f;
            float centerX = width / 2f;
            float centerY = height - unit * 6;

            // the mast: a line down to the bottom edge with a ball on top
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(unit / 2);
            canvas.drawLine(centerX, centerY, centerX, height, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, unit * (1 + diff), paint);

            // one wave per 0.15 of level, between 1 and 4
            int waves = (int) (beat / 0.15f);
            waves = waves < 1 ? 1 : waves;
            waves = waves > 4 ? 4 : waves;
            paint.setStyle(Paint.Style.STROKE);
            for (int i = 1; i <= waves; i++) {
                float radius = unit * 2 * i * (1 + diff);
                RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
                // outer waves fade
                paint.setColor(0xFFFFE082);
                // setColor resets alpha to opaque, so the fade is set afterwards: 210, 165, 120
                // and 75 for waves 1 to 4.
                paint.setAlpha(255 - i * 45);
                // Two 80-degree arcs centred on the horizontal: one to the right (-40 to 40) and
                // one to the left (140 to 220).
                canvas.drawArc(oval, -40, 80, false, paint);
                canvas.drawArc(oval, 140, 80, false, paint);
            }
            paint.setAlpha(255);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
