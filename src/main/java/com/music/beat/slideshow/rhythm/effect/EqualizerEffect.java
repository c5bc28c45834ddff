/*
 * Draws a horizontally centred equaliser at the bottom of the canvas: a rounded background bar and
 * 17 thin bars standing on its top edge, whose heights follow beat with the centre bars most
 * sensitive. Nothing is cached, so release has nothing to free.
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.concurrent.CopyOnWriteArrayList;

public class EqualizerEffect implements RhythmDrawer {

    private Paint paint;


    public EqualizerEffect() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    public void release() {
    }

    @Override
    public void draw(Canvas canvas, float beat, Context context, CopyOnWriteArrayList<Float> amplitude) {
        if (canvas == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        float eqWidth = width * 0.8f;
        float eqHeigh = height * 0.15f;

        //底部背景
        paint.setColor(0xFF3B5998);
        // Centred vertically on the bottom edge, so only its upper half shows.
        RectF eqRect = new RectF((width - eqWidth) / 2, height - eqHeigh / 2, width / 2f + eqWidth / 2, height + eqHeigh / 2);
        canvas.drawRoundRect(eqRect, eqHeigh / 4, eqHeigh / 4, paint);


        // 17 个矩形条加 16 个间隔
        float colWidth = (eqWidth * 0.7f) / 33;

        // Margin of 0.1 of the width outside the background plus 0.15 of its width, so the 33
        // slots fill its middle 70 percent, e.g. width 1000 runs from 220 to about 780.
        float l1 = width * 0.2f / 2;
        float l2 = eqWidth * 0.3f / 2;
        //左侧留出的空白

        float l0 = l1 + l2;
        // Baseline at the background's top edge; bars grow upward from it.
        float l00 = height - eqHeigh/2;

        for (int j = 0; j < 17; j++) {
            //每个矩形的涨缩
            int currHeight = 0;
            float l3 = 1;
            // Divisors are symmetric about bar 8, from 0.2 at the centre to 1 at both ends, e.g.
            // beat 0.1 gives the centre 2 units and the outer bars 0.
            if (j == 8) {
                l3 = 0.2f;
                currHeight = (int) (beat/l3*5);
            }else if(j < 8 && j >= 6) {
                l3 = 0.4f;
                currHeight = (int) (beat/l3*5);
            } else if(j > 8 && j <= 10) {
                l3 = 0.4f;
                currHeight = (int) (beat/l3*5);
            } else if(j < 6 && j >= 4) {
                l3 = 0.6f;
                currHeight = (int) (beat/l3*5);
            }  else if(j > 10 && j <= 12) {
                l3 = 0.6f;
                currHeight = (int) (beat/l3*5);
            }  else if(j < 4 && j >= 2) {
                l3 = 0.8f;
                currHeight = (int) (beat/l3*5);
            } else if(j > 12 && j <= 14) {
                l3 = 0.8f;
                currHeight = (int) (beat/l3*5);
            } else {
                l3 = 1f;
                currHeight = (int) (beat/l3*5);
            }
            // Clamped to 1..5 units of colWidth, so a quiet beat still shows a one-unit bar.
            currHeight = currHeight <= 0 ? 1 : currHeight;
            currHeight = currHeight > 5 ? 5 : currHeight;

            // Odd bars take the background color, so white bars alternate with ones that blend
            // into it.
            if (j % 2 == 0) {
                paint.setColor(0xFFFFFFFF);
            }else {
                paint.setColor(0xFF3B5998);
            }
            //设置矩形绘制的位置
            float l6 = l0;
            float l7 = l00 - currHeight * colWidth;
            float l8 = l0 + colWidth;
            float l9 = l00;
            canvas.drawRect(l6, l7, l8, l9, paint);

            // Skips one empty slot as the gap.
            l0 += (colWidth * 2);
        }
    }
}
