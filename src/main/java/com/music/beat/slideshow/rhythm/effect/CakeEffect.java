/*
 * Draws a cake at the bottom centre of the canvas with three stars and a sparkle above it. Each
 * picture is sized as a fraction of the canvas width, with its height taken from its bitmap's
 * aspect ratio. Progress thresholds 0.35, 0.45 and 0.55 stamp three timestamps. While progress is
 * at or past a threshold, that group of pictures is drawn up to 1.5% of the width larger, and the
 * growth fades to nothing within 10 ms once progress falls back under it. Star two is painted
 * before the cake, so the cake covers it where they overlap.
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.concurrent.CopyOnWriteArrayList;

import common.bitmap.io.assets.BitmapAssets;

/**
 * 蛋糕特效
 */
public class CakeEffect implements RhythmDrawer{

    private Bitmap cakeBitmap;
    private Bitmap star1Bitmap;
    private Bitmap star2Bitmap;
    private Bitmap star3Bitmap;
    private Bitmap sparkleBitmap;
    //画笔
    private Paint paint;
    /**
     * Each stage time is restamped on every draw while progress is at its threshold or past it. It
     * stays 0 until then, so the elapsed time is huge and no enlargement shows.
     */
    private long stage1Time;
    private long stage2Time;
    private long stage3Time;

    public CakeEffect() {
        this.paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    public void release() {
        if (cakeBitmap != null && !cakeBitmap.isRecycled()) {
            cakeBitmap.recycle();
            cakeBitmap = null;
        }

        if (star1Bitmap != null && !star1Bitmap.isRecycled()) {
            star1Bitmap.recycle();
            star1Bitmap = null;
        }

        if (star2Bitmap != null && !star2Bitmap.isRecycled()) {
            star2Bitmap.recycle();
            star2Bitmap = null;
        }

        if (star3Bitmap != null && !star3Bitmap.isRecycled()) {
            star3Bitmap.recycle();
            star3Bitmap = null;
        }

        if (sparkleBitmap != null && !sparkleBitmap.isRecycled()) {
            sparkleBitmap.recycle();
            sparkleBitmap = null;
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
        // Any exception is caught and printed, so the pictures after the failing step are not
        // drawn that frame.
        try {
            if (canvas == null || paint == null) {
                return;
            }
            if (progress >= 0.35f) {
                stage1Time = System.currentTimeMillis();
            }
            if (progress >= 0.45f) {
                stage2Time = System.currentTimeMillis();
            }
            if (progress >= 0.55f) {
                stage3Time = System.currentTimeMillis();
            }
            int height = canvas.getHeight();
            int width = canvas.getWidth();

            if (cakeBitmap == null || cakeBitmap.isRecycled()) {
                // Decoded only when missing or recycled, then kept across frames.
                cakeBitmap = BitmapAssets.decodeAsset(context.getResources(), "particle/c_cake.png");
            }
            float w = width * 1.0f * (1.0f / 2);
            // For a 400x300 bitmap and w = 500, h = 500 / (4/3) = 375.
            float h = w / ((float) cakeBitmap.getWidth() / cakeBitmap.getHeight());

            // The value is 0.015 minus 0.0015 per elapsed millisecond: 0.015 right after a stamp,
            // 0.0075 after 5 ms, and clamped to 0 from 10 ms on. Multiplied by the width it
            // becomes pixels, at most 15 px on a 1000 px canvas.
            float stage1 = 0.015f - (System.currentTimeMillis() - stage1Time) * 1.5f / 1000.0f;
            if (stage1 < 0f) stage1 = 0f;
            if (stage1 > 0.015f) stage1 = 0.015f;
            stage1 = stage1 * width;

            if (star2Bitmap == null || star2Bitmap.isRecycled()) {
                star2Bitmap = BitmapAssets.decodeAsset(context.getResources(), "particle/c_cake_star2.png");
            }
            float star2W = width * 1.0f * 0.1f;
            float star2H = star2W / ((float) star2Bitmap.getWidth() / star2Bitmap.getHeight());
            // Star two is 10% of the width wide and centred at 52% of it, with its bottom 80% of
            // the cake's height above the canvas bottom. stage1 widens each side by stage1 and
            // lifts the top by twice that, keeping the bottom fixed. On a 1000 px canvas at full
            // growth it spans 455 to 585.
            canvas.drawBitmap(star2Bitmap, null, new RectF(width * 0.52f - star2W / 2 - stage1,
                    (height - 16 * h / 20) - star2H - stage1 * 2, width * 0.52f + star2W / 2 + stage1, (height - 16 * h / 20)), paint);

            // The cake's destination is w wide and h high, centred: on a 1000 px canvas it spans
            // 250 to 750.
            canvas.drawBitmap(cakeBitmap, null, new RectF(width * 0.25f, height - h,
                    width * 0.25f + w, height), paint);

            float stage2 = 0.015f - (System.currentTimeMillis() - stage2Time) * 1.5f / 1000.0f;
            if (stage2 < 0f) stage2 = 0f;
            if (stage2 > 0.015f) stage2 = 0.015f;
            stage2 = stage2 * width;

            if (star1Bitmap == null || star1Bitmap.isRecycled()) {
                star1Bitmap = BitmapAssets.decodeAsset(context.getResources(), "particle/c_cake_star1.png");
            }
            // Star one takes star two's width, but its height comes from its own bitmap's aspect
            // ratio.
            float star1H = star2W / ((float) star1Bitmap.getWidth() / star1Bitmap.getHeight());
            // The right edge stays at 42% of the width and the bottom stays fixed, so growth moves
            // the star only leftward and upward, by twice stage2 each way.
            canvas.drawBitmap(star1Bitmap, null, new RectF(width * 0.42f - star2W - stage2 * 2,
                    (height - 17 * h / 20) - star1H - stage2 * 2, width * 0.42f, (height - 17 * h / 20)), paint);

            if (star3Bitmap == null || star3Bitmap.isRecycled()) {
                star3Bitmap = BitmapAssets.decodeAsset(context.getResources(), "particle/c_cake_star3.png");
            }
            float star3H = star2W / ((float) star3Bitmap.getWidth() / star3Bitmap.getHeight());
            // The left edge is fixed at 63% of the width, so this star grows only to the right and
            // upward.
            canvas.drawBitmap(star3Bitmap, null, new RectF(width * 0.63f, (height - 16.5f * h / 20) - star3H - stage2 * 2,
                    width * 0.63f + star2W + stage2 * 2, height - 16.5f * h / 20), paint);

            float stage3 = 0.015f - (System.currentTimeMillis() - stage3Time) * 1.5f / 1000.0f;
            if (stage3 < 0f) stage3 = 0f;
            if (stage3 > 0.015f) stage3 = 0.015f;
            stage3 = stage3 * width;

            if (sparkleBitmap == null || sparkleBitmap.isRecycled()) {
                sparkleBitmap = BitmapAssets.decodeAsset(context.getResources(), "particle/c_cake_lz.png");
            }
            // Height is computed for a quarter of the width, matching the 40% to 65% span the
            // sparkle is drawn into.
            float sparkleH = width * 0.25f / ((float) sparkleBitmap.getWidth() / sparkleBitmap.getHeight());
            // The bottom sits 85% of the cake's height up; stage3 widens each side by stage3 and
            // raises the top by twice that.
            canvas.drawBitmap(sparkleBitmap, null, new RectF(width * 0.4f - stage3,
                    (height - 17 * h / 20) - sparkleH - 2.0f * stage3, width * 0.65f + stage3, (height - 17 * h / 20)), paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
