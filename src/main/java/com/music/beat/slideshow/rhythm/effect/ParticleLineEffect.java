/*
 * Draws a row of 23 gradient-filled bars rising from the bottom edge, all driven by one level and
 * tallest in the middle.
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.concurrent.CopyOnWriteArrayList;

public class ParticleLineEffect implements RhythmDrawer {
    private Paint paint;
    private int[] colors;

    public ParticleLineEffect() {
        paint = new Paint();
        int[] gradient = new int[2];
        gradient[0] = -34262;
        gradient[1] = -56790;
        this.colors = gradient;
    }

    @Override
    public void release() {
    }

    @Override
    public void draw(Canvas canvas, float value, Context context, CopyOnWriteArrayList<Float> beats) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Bars are one unit wide at a 4-unit pitch starting 3 units in, so the row spans 3 to 92
        // of 95 units.
        float unit = width / 95.0f;
        float left = 3.0f * unit;
        int i = 0;
        while (i < 23) {
            // bars closer to the middle use a smaller divisor
            float divisor = (i == 11 ? 0.15f : (i < 9 || i >= 11) && (i <= 11 || i > 13) ? (i < 7 || i >= 9) && (i <= 13 || i > 15) ? (i < 5 || i >= 7) && (i <= 15 || i > 17) ? (i < 3 || i >= 5) && (i <= 17 || i > 19) ? (i < 1 || i >= 3) && (i <= 19 || i > 21) ? 1.0f : 0.9f : 0.75f : 0.6f : 0.45f : 0.3f);
            // For example, value 0.3 gives 20 steps at bar 11, clamped to 10, and 3 steps at the
            // ends, each step one unit tall.
            int steps = (int) (value / divisor * 10);
            if (steps > 10) {
                steps = 10;
            }
            RectF rectf = new RectF(left, height - steps * unit, left + unit, height);
            this.paint.setShader(new LinearGradient(rectf.centerX(), rectf.top, rectf.centerX(), rectf.bottom, this.colors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(rectf, this.paint);
            left += 4.0f * unit;
            i++;
        }
    }
}
