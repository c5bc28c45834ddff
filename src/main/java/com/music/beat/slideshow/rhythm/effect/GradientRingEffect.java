package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stroked ring of the given radius around the canvas centre, colored by a sweep of the five
 * stops; it swells by up to 0.03 of the width on a beat and shrinks back within 20 ms. Release
 * has nothing to free.
 */
public class GradientRingEffect implements RhythmDrawer {

    private Paint paint;
    private float radius; // 圆环半径
    private int[] gradientColors; // 渐变色颜色数组
    private float[] gradientPositions; // 渐变色位置数组
    private long startTime;

    public GradientRingEffect() {
        radius = 10f; // 设置默认半径
        // First and last colors match so a sweep around the ring would close without a seam.
        gradientColors = new int[] {Color.RED, Color.GREEN, Color.WHITE, Color.BLUE, Color.RED }; // 默认颜色数组
        gradientPositions = new float[] {0f, 0.25f, 0.5f, 0.75f, 1f }; // 默认位置数组
        paint = new Paint();
        paint.setAntiAlias(true);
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
            float offsettmp = (0.03f - (System.currentTimeMillis() - startTime) * 1.5f / 1000);
            if (offsettmp < 0) {
                offsettmp = 0;
            }
            float amount_pading = canvas.getWidth() * offsettmp;
            float cx = canvas.getWidth() / 2f;
            float cy = canvas.getHeight() / 2f;
            paint.setShader(new SweepGradient(cx, cy, gradientColors, gradientPositions));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 2);
            canvas.drawCircle(cx, cy, radius + amount_pading, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
