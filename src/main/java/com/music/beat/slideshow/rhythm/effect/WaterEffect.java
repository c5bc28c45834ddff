package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Two layers of water along the bottom, drifting in opposite directions; the waves rise with the
 * level.
 */
public class WaterEffect implements RhythmDrawer {

    private Paint paint;
    private Path path = new Path();
    private long startTime = -1;
    private int[] colors = new int[]{0x884FC3F7, 0xAA0288D1};

    public WaterEffect() {
        paint = new Paint();
        paint.setDither(true);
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
            // The drift clock starts on the first frame.
            if (startTime <= 0) {
                startTime = System.currentTimeMillis();
            }
            float seconds = (System.currentTimeMillis() - startTime) / 1000f;
            int width = canvas.getWidth();
            int height = canvas.getHeight();

            // Wave height: 0.02 of the width when quiet, up to 0.08 at a level of 0.5 or more.
            float level = beat / 0.5f;
            // Level clamps to 0..1, so a negative beat gives the quiet height and anything past
            // 0.5 gives the full one.
            level = level > 1f ? 1f : level;
            level = level < 0f ? 0f : level;
            float waveHeight = width * (0.02f + 0.06f * level);
            // On a 1080-wide canvas the water top is 162 px above the bottom and waves are 21.6 to
            // 86.4 px tall.
            float waterTop = height - width * 0.15f;

            for (int layer = 0; layer < colors.length; layer++) {
                // the back layer drifts right, the front one left and lower
                float phase = seconds * (layer == 0 ? 2f : -1.5f);
                // The front layer sits half a wave height lower than the back one.
                float top = waterTop + layer * waveHeight / 2;
                path.reset();
                path.moveTo(0, height);
                // Samples every 8 px. The path starts at the bottom-left corner and closes through
                // the bottom-right, so a width that is not a multiple of 8 still ends at the edge.
                for (int x = 0; x <= width; x += 8) {
                    // 3π across the width gives one and a half waves. The phase moves 2 radians
                    // per second on the back layer and -1.5 on the front.
                    float y = top + waveHeight * (float) Math.sin(x * 3 * Math.PI / width + phase);
                    path.lineTo(x, y);
                }
                path.lineTo(width, height);
                path.close();
                paint.setColor(colors[layer]);
                canvas.drawPath(path, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
