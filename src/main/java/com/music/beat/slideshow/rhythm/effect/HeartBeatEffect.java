/*
 * Draws a centred heart inside a frame, plus a heartbeat-style line across the bottom whose spikes
 * jump on each beat and then flatten. Two clocks are kept. startTime1 drives a short swell of the
 * heart, and startTime2 with strokeLimit drives the spike height. Both clocks are restamped by
 * values at or above 0.35. The heart and frame bitmaps load lazily from assets and are freed by
 * release().
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import common.bitmap.io.assets.BitmapAssets;

import java.util.concurrent.CopyOnWriteArrayList;

public class HeartBeatEffect implements RhythmDrawer {

    private Bitmap heartBitmap;
    private Bitmap frameBitmap;
    private Paint paint = new Paint();

    private long startTime1;
    private long startTime2;

    /**
     * This is the peak spike height as a fraction of canvas height, chosen by the strength of the
     * last beat.
     */
    private float strokeLimit = 0.025f;
    public HeartBeatEffect() {
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    public void release() {
        if (heartBitmap != null && !heartBitmap.isRecycled()) {
            heartBitmap.recycle();
            heartBitmap = null;
        }
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }

    @Override
    public void draw(Canvas canvas, float value, Context ctx, CopyOnWriteArrayList<Float> beats) {
        try {
            if (canvas == null || paint == null) {
                return;
            }

            int height = canvas.getHeight();
            int width = canvas.getWidth();
            float tmp = 0.0f;
            //=====1 heartBeat =====
            if (value >= 0.35f) {
                startTime1 = System.currentTimeMillis();
            }

            if (value >= 0.35f) {
                startTime2 = System.currentTimeMillis();
                strokeLimit = 0.025f;
            }
            // This test comes after the 0.35 one, so a beat of 0.55 or more overrides it with the
            // taller 1/30 limit.
            if (value >= 0.55f) {
                startTime2 = System.currentTimeMillis();
                strokeLimit = 1/30f;
            }
            tmp = System.currentTimeMillis() - startTime1;
            // The swell starts at 1.5% of the width and reaches zero 10 ms after the beat.
            float offsettmp = (0.015f - tmp * 1.5f / 1000);
            if (offsettmp < 0) {
                offsettmp = 0;
            }
            float amount_pading = width *(offsettmp > 0.015f? 0.015f:offsettmp);
            if (heartBitmap == null || heartBitmap.isRecycled()) {
                heartBitmap = BitmapAssets.decodeAsset(ctx.getResources(), "particle/h_2_heart.png");
            }

            float bmWidth = width * 0.22f;
            float bmHeight = bmWidth / ((float) heartBitmap.getWidth() / heartBitmap.getHeight());

            // The heart (0.22 wide at 0.39) and the frame (0.3 wide at 0.35) both centre on half
            // the width, with bottoms a twentieth of the height above the edge.
            float x = width * 0.39f;
            float y = height - height/20.0f -bmHeight ;
            RectF rectF = new RectF(x - amount_pading, y - amount_pading, x + bmWidth + amount_pading, y + bmHeight + amount_pading);
            canvas.drawBitmap(heartBitmap, null, rectF, paint);

            //================ frame ===
            if (frameBitmap == null || frameBitmap.isRecycled()) {
                frameBitmap = BitmapAssets.decodeAsset(ctx.getResources(), "particle/h_2_heart_frame.png");
            }

            float frameWidth = width * 0.3f;
            float frameHeight = frameWidth / ((float) frameBitmap.getWidth() / frameBitmap.getHeight());
            x = width*0.35f;
            y = height - height / 20.0f - frameHeight;
            rectF = new RectF(x, y, x + frameWidth, y + frameHeight);
            canvas.drawBitmap(frameBitmap, null, rectF, paint);

            //================ line ===
            float x1, y1, x2, y2, x3, y3, x4, y4, x5, y5;
            // The shared paint is switched to stroke style and this colour here, and it keeps them
            // on later frames.
            paint.setColor(0xfffd8c88);
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            tmp = System.currentTimeMillis() - startTime2;
            // Spike height decays by 0.0125% of the height per ms, so a 0.025 limit flattens in
            // 200 ms and a 1/30 limit in about 267 ms. For example, height 1000 gives 25 px at the
            // beat and 12.5 px 100 ms later.
            float offsettmp2 = (strokeLimit - tmp * 0.125f / 1000);
            if (offsettmp2 < 0) {
                offsettmp2 = 0;
            }
            offsettmp2 = (offsettmp2 > strokeLimit) ? strokeLimit : offsettmp2;
            float fAmount = height * offsettmp2;

            x2 = width * 0.1f;
            y2 = y4 = y5 = height - height/20.0f;
            x1 = x2 + width * 0.01f;
            x3 = x2 + width * 0.03f;
            x4 = x2 + width * 0.04f;
            x5 = x2 + width * 0.05f;
            // Each spike rises to y1 and drops to y3, then goes half as far up (y4) and down (y5)
            // before returning to the baseline.
            y1 = y2 - fAmount;
            y3 = y2 + fAmount ;
            float fIndex_1 = fAmount / 2.0f;
            y4 = y2 - fIndex_1 ;
            y5 = y2 + fIndex_1 ;
            Path path = new Path();
            path.moveTo(0, y2);
            path.lineTo(x2, y2);
            path.lineTo(x1, y1);
            path.lineTo(x3, y3);
            path.lineTo(x4, y4);
            path.lineTo(x5, y5);
            x = width * 0.16f;
            path.lineTo(x, y2);
            // The left spike groups start at 0.1, 0.2 and 0.3 of the width, and x2 at 0.2 of the
            // width anchors the rest of the path.
            x2 = width * 0.2f;
            path.lineTo(x2, y2);
            x1 = x2 + width * 0.01f;
            path.lineTo(x1, y1);
            x3 = x2 + width * 0.03f;
            path.lineTo(x3, y3);
            x4 = x2 + width * 0.04f;
            path.lineTo(x4, y4);
            x5 = x2 + width * 0.05f;
            path.lineTo(x5, y5);

            path.lineTo(x2 + width * 0.06f, y2);
            // The frame width is used here as an x coordinate.
            path.lineTo(frameWidth, y2);
            path.lineTo(x2 + width * 0.11f, y1);
            path.lineTo(x2 + width * 0.13f, y3);
            path.lineTo(x2 + width * 0.14f, y4);
            path.lineTo(x2 + width * 0.15f, y5);
            path.lineTo(x2 + width * 0.16f, y2);
            path.lineTo(x2 + width * 0.27f, y2);

            // gap behind the heart
            path.moveTo(x2 + width * 0.33f, y2);

            // The moveTo above skips from 0.47 to 0.53 of the width, so the line stops at the
            // heart. Three more spike groups follow, peaking at 0.66, 0.76 and 0.86.
            path.lineTo(x2 + width * 0.44f, y2);
            path.lineTo(x2 + width * 0.46f, y1);
            path.lineTo(x2 + width * 0.47f, y3);
            path.lineTo(x2 + width * 0.48f, y4);
            path.lineTo(x2 + width * 0.49f, y5);
            path.lineTo(x2 + width * 0.5f, y2);
            path.lineTo(x2 + width * 0.54f, y2);
            path.lineTo(x2 + width * 0.56f, y1);
            path.lineTo(x2 + width * 0.57f, y3);
            path.lineTo(x2 + width * 0.58f, y4);
            path.lineTo(x2 + width * 0.59f, y5);
            path.lineTo(x2 + width * 0.6f, y2);
            path.lineTo(x2 + width * 0.64f, y2);
            path.lineTo(x2 + width * 0.66f, y1);
            path.lineTo(x2 + width * 0.67f, y3);
            path.lineTo(x2 + width * 0.68f, y4);
            path.lineTo(x2 + width * 0.69f, y5);
            path.lineTo(x2 + width * 0.7f, y2);
            path.lineTo(width, y2);
            canvas.drawPath(path, paint);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
