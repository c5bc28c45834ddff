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
        float value2 = value;
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        float index = ((float) width) / 95.0f;
        float left = 3.0f * index;
        int i = 0;
        while (i < 23) {
            // bars closer to the middle use a smaller divisor
            float value_count = (i == 11 ? 0.15f : (i < 9 || i >= 11) && (i <= 11 || i > 13) ? (i < 7 || i >= 9) && (i <= 13 || i > 15) ? (i < 5 || i >= 7) && (i <= 15 || i > 17) ? (i < 3 || i >= 5) && (i <= 17 || i > 19) ? (i < 1 || i >= 3) && (i <= 19 || i > 21) ? 1.0f : 0.9f : 0.75f : 0.6f : 0.45f : 0.3f);
            // Height is quantized to 0..10 steps; e.g. value 0.06 on the middle bar gives 4 steps.
            int index_count = (int) (value2 / value_count * 10);
            if (index_count > 10) {
                index_count = 10;
            }
            RectF rectf = new RectF(left, ((float) height) * 1.0f - index_count * index, left + index, (float) height);
            this.paint.setShader(new LinearGradient(rectf.centerX(), rectf.top, rectf.centerX(), rectf.bottom, this.colors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(rectf, this.paint);
            left += 4.0f * index;
            i++;
        }
    }
}
