/*
 * Draws a row of five pictures, pBitmap through yBitmap, standing on a wider time picture at the
 * bottom centre, with a horn near each bottom corner. The right horn is a flipped copy of the left
 * one. Widths are fractions of the canvas width, heights follow each bitmap's aspect ratio, and
 * horizontal spacing uses a unit of one eightieth of the width. Each picture pulses on its own
 * progress threshold: pBitmap at 0.3, aBitmap at 0.35, rBitmap at 0.4 and tBitmap at 0.45. The
 * time picture, yBitmap and both horns pulse together at 0.55. While progress stays at or past a
 * threshold, its time field is restamped every frame and the picture grows by up to 1.5% of the
 * width on every side; the growth fades within 10 ms once progress drops back.
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.concurrent.CopyOnWriteArrayList;

import common.bitmap.io.assets.BitmapAssets;

/**
 * 庆祝特效
 */
public class PartyEffect implements RhythmDrawer{

    private Bitmap pBitmap;
    private Bitmap aBitmap;
    private Bitmap rBitmap;
    private Bitmap tBitmap;
    private Bitmap yBitmap;
    private Bitmap timeBitmap;
    private Bitmap spareBitmap;
    private Bitmap hornBitmap;
    private Bitmap spareBitmap2;
    //画笔
    private Paint paint;
    private long startTime = -1;
    /**
     * Each of these stays 0 until its threshold is first reached, so before then the elapsed time
     * is huge and no growth shows.
     */
    private long pTime;
    private long aTime;
    private long rTime;
    private long tTime;
    private long timeStartTime;

    public PartyEffect() {
        this.paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    public void release() {
        if (pBitmap != null && !pBitmap.isRecycled()) {
            pBitmap.recycle();
            pBitmap = null;
        }
        if (aBitmap != null && !aBitmap.isRecycled()) {
            aBitmap.recycle();
            aBitmap = null;
        }

        if (rBitmap != null && !rBitmap.isRecycled()) {
            rBitmap.recycle();
            rBitmap = null;
        }

        if (tBitmap != null && !tBitmap.isRecycled()) {
            tBitmap.recycle();
            tBitmap = null;
        }

        if (yBitmap != null && !yBitmap.isRecycled()) {
            yBitmap.recycle();
            yBitmap = null;
        }

        if (timeBitmap != null && !timeBitmap.isRecycled()) {
            timeBitmap.recycle();
            timeBitmap = null;
        }

        if (spareBitmap != null && !spareBitmap.isRecycled()) {
            spareBitmap.recycle();
            spareBitmap = null;
        }

        if (hornBitmap != null && !hornBitmap.isRecycled()) {
            hornBitmap.recycle();
            hornBitmap = null;
        }

        if (spareBitmap2 != null && !spareBitmap2.isRecycled()) {
            spareBitmap2.recycle();
            spareBitmap2 = null;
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
        // Any exception is caught and printed, so the pictures after the failing step are skipped
        // that frame.
        try {
            if (canvas == null || paint == null) {
                return;
            }
            int height = canvas.getHeight();
            int width = canvas.getWidth();

            if (startTime <= 0) {
                startTime = System.currentTimeMillis();
            }
            // On an 800 px canvas the unit is 10 px. Each picture after the first starts one unit
            // left of the previous one's right edge, so neighbours overlap by one unit.
            float unit = width * 1.0f / 80;
            if (progress >= 0.55f) timeStartTime = System.currentTimeMillis();
            if (timeBitmap == null || timeBitmap.isRecycled()) {
                timeBitmap = BitmapAssets.decodeAsset(context.getResources(), "particle/p_time.png");
            }

            // The same decay as the letters below: 0.015 of the width just after a stamp, zero
            // from 10 ms on. The 0.05 cap lies above anything the formula gives for non-negative
            // elapsed time.
            float scaleDegree = 0.015f - (System.currentTimeMillis() - timeStartTime)*1.5f / 1000.0f;
            if (scaleDegree < 0f) scaleDegree = 0f;
            if (scaleDegree > 0.05f) scaleDegree = 0.05f;
            scaleDegree = scaleDegree * width;

            float w = width * 0.3f;
            float h = w / ((float) timeBitmap.getWidth() / timeBitmap.getHeight());
            // 时间图片的顶部，也是字母的底部
            float baseline = height - h - height / 50.0f;
            // Spans 35% to 65% of the width, so it is centred, and grows by scaleDegree on every
            // side.
            canvas.drawBitmap(timeBitmap, null, new RectF(width * 0.35f - scaleDegree,
                    baseline - scaleDegree, width * 0.35f + w + scaleDegree, h + baseline + scaleDegree), paint);

            if (pBitmap == null || pBitmap.isRecycled()) {
                pBitmap = BitmapAssets.decodeAsset(context.getResources(), "particle/p_p.png");
            }

            if (progress >= 0.3f) pTime = System.currentTimeMillis();
            float scaleDegreep = 0.015f - (System.currentTimeMillis() - pTime)*1.5f / 1000.0f;
            if (scaleDegreep < 0f) scaleDegreep = 0f;
            if (scaleDegreep > 0.05f) scaleDegreep = 0.05f;
            scaleDegreep = scaleDegreep * width;

            float w1 = width * 0.1f;
            float h1 = w1 / ((float) pBitmap.getWidth() / pBitmap.getHeight());
            // Layout on an 800 px canvas: p spans 220 to 300, a spans 290 to 386, r spans 376 to
            // 456, t spans 446 to 542 and y spans 532 to 628. All bottoms sit on baseline.
            canvas.drawBitmap(pBitmap, null, new RectF(width * 0.25f + 2 * unit - scaleDegreep,
                    baseline - h1 - scaleDegreep, width * 0.25f + 2 * unit + w1 + scaleDegreep,
                    baseline + scaleDegreep), paint);

            if (aBitmap == null || aBitmap.isRecycled()) {
                aBitmap = BitmapAssets.decodeAsset(context.getResources(), "particle/p_a.png");
            }

            if (progress >= 0.35f) aTime = System.currentTimeMillis();
            float scaleDegreea = 0.015f - (System.currentTimeMillis() - aTime)*1.5f / 1000.0f;
            if (scaleDegreea < 0f) scaleDegreea = 0f;
            if (scaleDegreea > 0.05f) scaleDegreea = 0.05f;
            scaleDegreea = scaleDegreea * width;

            float w2 = width * 0.12f;
            float h2 = w2 / ((float) aBitmap.getWidth() / aBitmap.getHeight());
            // Starts at p's right edge minus one unit.
            canvas.drawBitmap(aBitmap, null, new RectF(width * 0.25f + 2 * unit + w1 - 1 * unit - scaleDegreea,
                    baseline - h2 - scaleDegreea, width * 0.25f + 2 * unit + w1 - 1 * unit + w2 + scaleDegreea,
                    baseline + scaleDegreea), paint);

            if (rBitmap == null || rBitmap.isRecycled()) {
                rBitmap = BitmapAssets.decodeAsset(context.getResources(), "particle/p_r.png");
            }

            if (progress >= 0.4f) rTime = System.currentTimeMillis();
            float scaleDegreer = 0.015f - (System.currentTimeMillis() - rTime)*1.5f / 1000.0f;
            if (scaleDegreer < 0f) scaleDegreer = 0f;
            if (scaleDegreer > 0.05f) scaleDegreer = 0.05f;
            scaleDegreer = scaleDegreer * width;

            float w3 = width * 0.1f;
            float h3 = w3 / ((float) rBitmap.getWidth() / rBitmap.getHeight());
            // The subtracted units add up by one per picture: two here, three for t and four for
            // y. Each picture therefore starts one unit inside its left neighbour's right edge.
            canvas.drawBitmap(rBitmap, null, new RectF(width * 0.25f + 2 * unit + w1 + w2 - 2 * unit - scaleDegreer,
                    baseline - h3 - scaleDegreer, width * 0.25f + 2 * unit + w1 + w2 - 2 * unit + w3 + scaleDegreer,
                    baseline + scaleDegreer), paint);

            if (tBitmap == null || tBitmap.isRecycled()) {
                tBitmap = BitmapAssets.decodeAsset(context.getResources(), "particle/p_t.png");
            }

            if (progress >= 0.45f) tTime = System.currentTimeMillis();
            float scaleDegreet = 0.015f - (System.currentTimeMillis() - tTime)*1.5f / 1000.0f;
            if (scaleDegreet < 0f) scaleDegreet = 0f;
            if (scaleDegreet > 0.05f) scaleDegreet = 0.05f;
            scaleDegreet = scaleDegreet * width;

            // Takes the same width as aBitmap, w2, with height from its own aspect ratio.
            float h4 = w2 / ((float) tBitmap.getWidth() / tBitmap.getHeight());
            canvas.drawBitmap(tBitmap, null, new RectF(width * 0.25f + 2 * unit + w1 + w2 + w3 - 3 * unit - scaleDegreet,
                    baseline - h4 - scaleDegreet, width * 0.25f + 2 * unit + w1 + w2 + w3 - 3 * unit + w2 + scaleDegreet,
                    baseline + scaleDegreet), paint);

            if (yBitmap == null || yBitmap.isRecycled()) {
                yBitmap = BitmapAssets.decodeAsset(context.getResources(), "particle/p_y.png");
            }

            float h5 = w2 / ((float) yBitmap.getWidth() / yBitmap.getHeight());
            // Also w2 wide. It shares scaleDegree with the time picture, so the two pulse together
            // at 0.55.
            canvas.drawBitmap(yBitmap, null, new RectF(width * 0.25f + 2 * unit + w1 + w2 + w3 + w2 - 4 * unit - scaleDegree,
                    baseline - h5 - scaleDegree, width * 0.25f + 2 * unit + w1 + w2 + w3 + w2 - 4 * unit + w2 + scaleDegree,
                    baseline + scaleDegree), paint);

            if (hornBitmap == null || hornBitmap.isRecycled()) {
                hornBitmap = BitmapAssets.decodeAsset(context.getResources(), "particle/p_horn.png");
            }

            float w6 = width * 1.0f * 0.2f;
            float w7 = width * 1.0f * 0.15f;
            float h6 = w7 / ((float) hornBitmap.getWidth() / hornBitmap.getHeight());
            // The left horn rests on the canvas bottom, from 20% of the width plus two units to
            // 35% plus two units: 180 to 300 on an 800 px canvas.
            canvas.drawBitmap(hornBitmap, null, new RectF(w6 - scaleDegree + 2 * unit,
                    height - h6 - scaleDegree, w6 + w7 + scaleDegree + 2 * unit,
                    height + scaleDegree), paint);
            // 按照y轴，即axis = Y镜像翻转
            Matrix matrix = new Matrix();
            matrix.postScale(-1, 1, hornBitmap.getWidth() / 2.0f, hornBitmap.getHeight() / 2.0f);
            // 得到新的图片
            Bitmap newb = Bitmap.createBitmap(hornBitmap, 0, 0, hornBitmap.getWidth(), hornBitmap.getHeight(), matrix, true);
            // The right horn spans 65% to 80% of the width with no two-unit shift: 520 to 640 on
            // an 800 px canvas.
            canvas.drawBitmap(newb, null, new RectF(width - w6 - w7 - scaleDegree,
                    height - h6 - scaleDegree, width - w6 + scaleDegree,
                    height + scaleDegree), paint);
            if (newb != null && !newb.isRecycled()) {
                newb.recycle();
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
