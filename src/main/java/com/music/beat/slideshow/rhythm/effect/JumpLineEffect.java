package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A row of 25 round-capped lines along the bottom that jump with the level; the centre line reacts
 * most and the edges least.
 */
public class JumpLineEffect implements RhythmDrawer {
    private Paint paint = new Paint();
    private int[] colors = new int[]{0xff36d1dc, 0xff5b86e5, 0xffff6fd8, 0xfff9d423};

    public JumpLineEffect() {
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void release() {
    }

    @Override
    public void draw(Canvas canvas, float level, Context ctx, CopyOnWriteArrayList<Float> beats) {
        if (canvas == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int count = 25;
        // Lines one unit wide with one-unit gaps and a one-unit margin on each side.
        float unit = width / (count * 2f + 1);
        // The baseline sits two units up so the round caps, which reach half a unit past each end,
        // stay on screen.
        float bottom = height - unit * 2;
        paint.setStrokeWidth(unit);
        for (int i = 0; i < count; i++) {
            // divisor of the level: 0.2 in the centre, growing by 0.05 per line outwards
            float divisor = 0.2f + Math.abs(i - count / 2) * 0.05f;
            // Heights are whole steps of two units, between 1 and 10 steps.
            int steps = (int) (level / divisor * 10);
            steps = steps > 10 ? 10 : steps;
            steps = steps < 1 ? 1 : steps;
            float x = unit * (2 * i + 1.5f);
            paint.setColor(colors[i % colors.length]);
            canvas.drawLine(x, bottom, x, bottom - steps * unit * 2, paint);
        }
    }
}
