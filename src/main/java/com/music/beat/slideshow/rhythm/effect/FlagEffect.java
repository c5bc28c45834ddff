/*
 * Draws a celebration scene: a banner across the top, a box in each bottom corner, a light overlay
 * tinted every other second, and a spinning word picture at the bottom centre. The right box is a
 * flipped copy of the left one. startTime is stamped on the first draw and drives the tint and the
 * spin. stageTime is stamped on every draw while progress is at least 0.35 and drives a short
 * enlargement of the banner and boxes. Bitmaps are decoded when null or recycled and freed by
 * release. The shared paint gets a colour filter only for the light, and the filter is cleared
 * straight after.
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import java.util.concurrent.CopyOnWriteArrayList;

import common.bitmap.io.assets.BitmapAssets;

/**
 * 庆祝效果立旗
 */
public class FlagEffect implements RhythmDrawer{

    //背景旗帜
    private Bitmap flagBitmap;
    //背景箱子
    private Bitmap boxBitmap;
    //背景光效
    private Bitmap lightBitmap;
    //立旗字样
    private Bitmap wordBitmap;
    //画笔
    private Paint paint;
    //开始时间
    private long startTime = -1;
    //节点时间
    private long stageTime;

    public FlagEffect() {

        this.paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    public void release() {
        if (boxBitmap != null && !boxBitmap.isRecycled()) {
            boxBitmap.recycle();
            boxBitmap = null;
        }
        if (lightBitmap != null && !lightBitmap.isRecycled()) {
            lightBitmap.recycle();
            lightBitmap = null;
        }

        if (flagBitmap != null && !flagBitmap.isRecycled()) {
            flagBitmap.recycle();
            flagBitmap = null;
        }

        if (wordBitmap != null && !wordBitmap.isRecycled()) {
            wordBitmap.recycle();
            wordBitmap = null;
        }
    }

    /**
     * 绘制
     *
     * @param canvas       画布
     * @param progress     当前进度
     * @param context      上下文
     */
    @Override
    public void draw(Canvas canvas, float progress, Context context, CopyOnWriteArrayList<Float> beet) {
        try {
            if (canvas == null || paint == null) {
                return;
            }
            if (progress >= 0.35f) {
                stageTime = System.currentTimeMillis();
            }
            if (startTime <= 0) {
                startTime = System.currentTimeMillis();
            }
            int height = canvas.getHeight();
            int width = canvas.getWidth();

            // The value is at most 0.03 of the width (30 px on a 1000 px canvas) right after a
            // stamp and falls to 0 within 20 ms. Elapsed time is never below zero unless the clock
            // steps back, so the 0.05 cap only bites then.
            float stage1 = 0.03f - (System.currentTimeMillis() - stageTime)*1.5f / 1000.0f;
            if (stage1 < 0f) stage1 = 0f;
            if (stage1 > 0.05f) stage1 = 0.05f;
            stage1 = stage1 * width;

            if (flagBitmap == null || flagBitmap.isRecycled()) {
                flagBitmap = BitmapAssets.decodeAsset(context.getResources(), "particle/bl_flag.png");
            }
            // The banner spans the full width with an aspect-correct height, pushed out by stage1
            // on every side.
            canvas.drawBitmap(flagBitmap, null, new RectF(0 - stage1, 0 - stage1,
                    width + stage1, 0 + width / ((float) flagBitmap.getWidth() / flagBitmap.getHeight()) + stage1), null);

            if (boxBitmap == null || boxBitmap.isRecycled()) {
                boxBitmap = BitmapAssets.decodeAsset(context.getResources(), "particle/bl_box.png");
            }
            float boxW = width * 1.0f * 0.15f;
            float boxH = boxW / ((float) boxBitmap.getWidth() / boxBitmap.getHeight());
            canvas.drawBitmap(boxBitmap, null, new RectF(0 - stage1, (height - boxH) - stage1,
                    boxW + stage1, height + stage1), null);
            // 按照y轴，即axis = Y镜像翻转
            Matrix matrix = new Matrix();
            // Scaling x by -1 around the bitmap's centre flips it left to right. The flipped copy
            // is made every frame and recycled after drawing.
            matrix.postScale(-1, 1, boxBitmap.getWidth() / 2.0f, boxBitmap.getHeight() / 2.0f);
            // 得到新的图片
            Bitmap newb = Bitmap.createBitmap(boxBitmap, 0, 0, boxBitmap.getWidth(), boxBitmap.getHeight(), matrix, true);
            canvas.drawBitmap(newb, null, new RectF(width - boxW - stage1, (height - boxH) - stage1,
                    width + stage1, height + stage1), paint);
            if (newb != null && !newb.isRecycled()) {
                newb.recycle();
            }

            if (lightBitmap == null || lightBitmap.isRecycled()) {
                lightBitmap = BitmapAssets.decodeAsset(context.getResources(), "particle/bl_light.png");
            }
            // Whole seconds since the first draw: sec is 0 for 0 to 0.999 s, so the light is
            // tinted; at 1.x s it is not; and so on, alternating.
            int sec = (int) (((float) (System.currentTimeMillis() - startTime) / 1000) / 1);
            if (sec % 2 == 0) {
                paint.setColorFilter(new PorterDuffColorFilter(0xffAA66CC, PorterDuff.Mode.MULTIPLY));
            }
            canvas.drawBitmap(lightBitmap, null, new RectF(0, 0, width,
                    0 + width / ((float) lightBitmap.getWidth() / lightBitmap.getHeight())), paint);
            // Clearing the filter keeps the tint off the word picture, which is drawn next with
            // the same paint.
            paint.setColorFilter(null);

            if (wordBitmap == null || wordBitmap.isRecycled()) {
                wordBitmap = BitmapAssets.decodeAsset(context.getResources(), "particle/bl_word.png");
            }
            float wordW = width * 0.5f;
            float wordH = wordW / ((float) wordBitmap.getWidth() / wordBitmap.getHeight());

            // Turns 45 degrees per second and wraps every 8 s; at 2.5 s the angle is 112.5.
            float degreeS = (float) (System.currentTimeMillis() - startTime) / 1000 * 45 % 360;
            canvas.save();
            // The pivot is the centre of the word's rectangle, so the picture spins in place. The
            // negated angle turns it counter-clockwise on screen.
            canvas.rotate(-degreeS, width / 2.0f, height - wordH / 2.0f);
            canvas.drawBitmap(wordBitmap, null, new RectF(width * 0.25f, height - wordH,
                    width * 0.25f + wordW, height), paint);
            // Undoes the rotation so it does not affect later drawing on this canvas.
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
