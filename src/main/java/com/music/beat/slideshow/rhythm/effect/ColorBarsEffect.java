/*
 * Draws a 35-column equalizer along the bottom of the canvas from one level m. Each column gets a
 * fixed cap plus up to ten stacked segments, and each column has its own divisor, so one level
 * gives a shaped skyline. Colors cycle through the six-entry table.
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.concurrent.CopyOnWriteArrayList;

public class ColorBarsEffect implements RhythmDrawer {
    private Paint paint = new Paint();
    private int[] colors = new int[]{0xffff0000, 0xffdd2bdd, 0xff00ff00, 0xff1eeaea, 0xffffffff, 0xffd2d24c};

    @Override
    public void release() {
    }

    @Override
    public void draw(Canvas canvas, float m, Context ctx, CopyOnWriteArrayList<Float> beats) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The column pitch is 1.5 strokes after a half-stroke margin, so 35 columns end at 0.5 +
        // 34*1.5 + 1 = 52.5 strokes, inside the 53 the width was divided by.
        int oriStrokeWidth = width / 53;
        float offsetStrokeWidth = oriStrokeWidth / 2.0f;
        int left = oriStrokeWidth / 2;

        int index_color = 0;

        for (int i = 0 ; i < 35; i ++) {
            index_color = i % colors.length;
            paint.setColor(colors[index_color]);
            canvas.drawRect(left, height - offsetStrokeWidth, left + oriStrokeWidth, height, paint);

            // per-column divisor of the level
            float tmp;
            // Column 17 falls through to 1.0, and columns 15 and 16 reach the final 0.7 branch.
            if (i <= 1 || i >= 33 || i == 18) {
                tmp = 0.3f;
            } else if (i <= 3 || i >= 30) {
                tmp = 0.6f;
            } else if (i <= 5 || i >= 28) {
                tmp = 0.4f;
            } else if (i <= 7 || i >= 26) {
                tmp = 0.5f;
            } else if (i <= 9 || i >= 24) {
                tmp = 0.7f;
            } else if (i <= 12 || i >= 22) {
                tmp = 0.6f;
            } else if (i <= 14 || i >= 20) {
                tmp = 0.85f;
            } else if (i > 16 && i <= 18) {
                // 10*m
                tmp = 1.0f;
            } else {
                tmp = 0.7f;
            }
            // A smaller divisor gives a taller column. For example, m = 0.21 gives 7 segments at
            // 0.3 but 3 at 0.7, and anything past 10 is clamped.
            int index = (int) (m / tmp * 10);
            if (index > 10) {
                index = 10;
            }

            int top = height - oriStrokeWidth*3/2;
            for (int j = 0; j < index; j ++) {
                canvas.drawRect(left, top + offsetStrokeWidth, left + oriStrokeWidth, top, paint);
                top -= oriStrokeWidth;
            }
            left += oriStrokeWidth * 3 / 2;
        }
    }
}
