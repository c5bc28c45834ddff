/*
 * Draws two mirrored strips of dashed gradient bars along the bottom of the canvas and an image
 * swinging between them. A beat of at least 0.35 resets startTime, so the bars jump to full height
 * and decay to 60 percent. Each frame renders the bars into a new off-screen bitmap, draws it
 * bottom left, mirrors it for bottom right and recycles both. The image is decoded once and reused
 * until release recycles it.
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.concurrent.CopyOnWriteArrayList;

import common.bitmap.io.assets.BitmapAssets;

/**
 * 两边开根据beat弹跳的虚线
 */
public class DashedBarsEffect implements RhythmDrawer {

    private Paint paint;

    /**
     * Decoded on first use in draw; release recycles it and nulls the field so the next draw
     * decodes it again.
     */
    private Bitmap fiveBitmap;

    /**
     * Time of the last beat at or above 0.35; while it is 0 the elapsed time is huge, so the bars
     * stay at the 60 percent floor.
     */
    private long startTime;
    /**
     * Each bar's top-to-bottom colors, spaced evenly because no positions are passed.
     */
    private int[] gradientColors = new int[] {0xFFFDF200, 0xFFFE8900, 0xFFFF0000 };

    //每个上下的高度
    private float[] barHeights = {0.1f, 0.3f, 0.4f, 0.5f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.5f, 0.9f, 1.0f, 0.6F, 0.7F, 0.3F, 0.4f, 0.5f, 0.3f, 0.4f, 0.1f, 0.3f, 0.5f, 0.4f, 0.1f };

    /**
     * -1 means not started; the first draw stores the time, so the swing begins at -20 degrees.
     */
    private long rotateStartTime;


    public DashedBarsEffect() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        rotateStartTime = -1;
    }


    @Override
    public void release() {
        if (fiveBitmap != null && !fiveBitmap.isRecycled()) {
            fiveBitmap.recycle();
            fiveBitmap = null;
        }
    }

    @Override
    public void draw(Canvas canvas, float beat, Context context, CopyOnWriteArrayList<Float> amplitude) {

        try {
            if (canvas == null || paint == null) {
                return;
            }

            int height = canvas.getHeight();
            int width = canvas.getWidth();

            // beat 达到最高点的时候，初始化一下 startTime
            if (beat >= 0.35f) {
                startTime = System.currentTimeMillis();
            }

            // 旋转动画起始时间
            if (rotateStartTime <= 0) {
                rotateStartTime = System.currentTimeMillis();
            }
            // 1 at the beat, falling 1.5 per second, clamped to 0.6..1, e.g. 0.85 after 100 ms and
            // 0.6 after about 267 ms.
            float diff = 1f - (System.currentTimeMillis() - startTime) * 1.5f / 1000f;
            diff = diff < 0.6f ? 0.6f : diff;
            diff = diff > 1f ? 1f : diff;


            /**
             * 绘制底部的上下弹跳的矩形条
             */
            float eqWidth = width * 0.3f;
            // 0.3 of the width and 0.6 of that tall, e.g. width 1000 gives 300 by 180.
            float eqHigh = eqWidth / 2 * 1.2f;
            Bitmap eqBitmap = Bitmap.createBitmap((int) eqWidth, (int) eqHigh, Bitmap.Config.ARGB_8888);

            // 在离屏位图上绘制
            Canvas localCanvas = new Canvas(eqBitmap);

            //每个矩形条的宽度
            float barWidth = eqBitmap.getWidth() / ((float) barHeights.length * 2);
            //矩形条的中点
            float barY = eqBitmap.getHeight() / 2f;

            // 48 equal slots, alternating bar and gap, e.g. 300 / 48 = 6.25 px, used as the stroke
            // width.
            paint.setStrokeWidth(barWidth);
            float barHeightMax = eqBitmap.getHeight() * diff;
            // Dashes and gaps are each a thirtieth of the strip height, e.g. 6 px for 180.
            float gap = eqBitmap.getHeight() / 30f;
            paint.setPathEffect(new DashPathEffect(new float[] {gap, gap}, 0));


            // Strokes are centred on their line, so the first bar's centre is half a bar in.
            float l0 = barWidth / 2;
            //绘制每个矩形条
            for (int j = 0; j < barHeights.length; j++) {


                float barHeightHeight = barHeightMax * barHeights[j];
                float barT = barY - barHeightHeight / 2;
                float barB = barY + barHeightHeight / 2;
                // The gradient spans exactly this bar, so every bar shows the full yellow-to-red
                // range whatever its height.
                paint.setShader(new LinearGradient(
                        l0, barT,
                        l0, barB,
                        gradientColors,
                        null,
                        Shader.TileMode.CLAMP));

                localCanvas.drawLine(l0, barT, l0, barB, paint);

                //往前填充一个矩形条位置
                l0 += (barWidth * 2);

            }
            paint.setPathEffect(null);

            //左下
            RectF barRect = new RectF(width * 0.1f, height - eqBitmap.getHeight(), width * 0.4f, height);
            // The target spans 0.1 to 0.4 of the width, matching the strip's width, resting on the
            // bottom edge.
            canvas.drawBitmap(eqBitmap, null, barRect, paint);

            Matrix matrix = new Matrix();
            // Flipping about the bitmap centre keeps the copy's size, so the right strip is the
            // left one mirrored.
            matrix.postScale(-1, 1, eqBitmap.getWidth() / 2f, eqBitmap.getHeight() / 2f);
            Bitmap bitmap2 = Bitmap.createBitmap(eqBitmap, 0, 0, eqBitmap.getWidth(), eqBitmap.getHeight(), matrix, true);
            float l1 = width * 0.6f;
            float l2 = height - eqBitmap.getHeight();
            float l3 = width * 0.9f;
            float l4 = height;
            // 右下
            RectF rightBarsRect = new RectF(l1, l2, l3, l4);
            canvas.drawBitmap(bitmap2, null, rightBarsRect, null);
            // Both strip bitmaps are made anew each frame, so they are freed here.
            bitmap2.recycle();
            eqBitmap.recycle();

            // 绘制“五”字
            if (fiveBitmap == null || fiveBitmap.isRecycled()) {
                fiveBitmap = BitmapAssets.decodeBitmap(context.getResources(), "particle/h_five_1.png");
            }
            float curWidth = eqWidth;
            float curHeight = curWidth / (((float) fiveBitmap.getWidth()) / fiveBitmap.getHeight());

            // 以 4 秒为周期来回摆动
            float rotateDuration = 4.0f;
            float rotateAngle = 0;
            float rotateTime = (System.currentTimeMillis() - rotateStartTime) / 1000f % rotateDuration;
            // Triangle wave: -20 degrees at 0 s, 20 at 2 s, back to -20 at 4 s, e.g. 3 s gives 0.
            if (rotateTime >= 0 && rotateTime <= rotateDuration / 2f) {
                rotateAngle = rotateTime * 20 - 20;
            } else {
                rotateAngle = 60 - 20 * rotateTime;
            }
            // save and restore confine the rotation to the image.
            canvas.save();
            // Pivot at the canvas bottom centre, which is the image's bottom centre since it spans
            // 0.35 to 0.65 of the width.
            canvas.rotate(rotateAngle, canvas.getWidth() / 2f, canvas.getHeight());
            float l6 = width * 0.35f;
            float l7 = height - curHeight;
            float l8 = l6 + curWidth;
            float l9 = height;
            RectF fiveRect = new RectF(l6, l7, l8, l9);
            canvas.drawBitmap(fiveBitmap, null, fiveRect, paint);
            canvas.restore();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
