/*
 * Draws a large centre heart, with a pair of mid-size and a pair of small hearts mirrored on
 * either side. Each size has its own clock, restamped at a different threshold (0.35, 0.45, 0.55).
 * Soft beats pulse only the centre heart, while values of 0.55 or more pulse all three sizes. Each
 * heart swells by a padding that decays from its last restamp, and the bitmaps load lazily and are
 * freed by release().
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import common.bitmap.io.assets.BitmapAssets;

import java.util.concurrent.CopyOnWriteArrayList;

public class HeartEffect implements RhythmDrawer {
    private Bitmap heart1;
    private Bitmap heart2;
    private Bitmap heart3;
    private Paint paint = new Paint();

    private long time1;
    private long time2;
    private long time3;
    public HeartEffect() {
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    public void release() {
        if (heart1 != null && !heart1.isRecycled()) {
            heart1.recycle();
            heart1 = null;
        }
        if (heart2 != null && !heart2.isRecycled()) {
            heart2.recycle();
            heart2 = null;
        }
        if (heart3 != null && !heart3.isRecycled()) {
            heart3.recycle();
            heart3 = null;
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
            //========heart1======
            if (heart1 == null || heart1.isRecycled()) {
                heart1 = BitmapAssets.decodeAsset(ctx.getResources(), "particle/heart_4_1.png");
            }
            float amount_h1 = width * 0.3f;
            float bmWidth1 = amount_h1;
            float bmHeight1 = bmWidth1 / ((float) heart1.getWidth() / heart1.getHeight());
            // At width 1000 the centre heart spans about 336 to 636 px and is bottom-aligned.
            float x1 = width * 0.35f - (width / 70.0f);
            float y1 = height - bmHeight1;

            if (value >= 0.35f) {
                time1 = System.currentTimeMillis();
            }
            tmp = System.currentTimeMillis() - time1;
            // Padding starts at 3% of the width and reaches zero 20 ms after the threshold was
            // last met. The same decay is repeated for the two smaller sizes.
            float offsettmp = (0.03f - tmp * 1.5f / 1000);
            if (offsettmp < 0) {
                offsettmp = 0;
            }
            float amount_pading = width * (offsettmp > 0.05f ? 0.05f : offsettmp);
            // The bottom edge also takes the padding, so the swell runs past the canvas bottom.
            RectF rect_h1 = new RectF(x1 - amount_pading, y1 - amount_pading, x1 + bmWidth1 + amount_pading, height + amount_pading);
            canvas.drawBitmap(heart1, null, rect_h1, paint);

            //=============heart2===========
            if (heart2 == null || heart2.isRecycled()) {
                heart2 = BitmapAssets.decodeAsset(ctx.getResources(), "particle/heart_4_2.png");
            }
            float amount_h2 = width * 0.2f;
            // The left mid heart ends at 0.4 of the width and its mirror starts at 0.6, so the
            // pair is symmetric about the centre.
            x1 = width * 0.35f + width / 20.0f;
            float bmWidth_h2 = amount_h2;
            float bmHeight_h2 = bmWidth_h2 / ((float) heart2.getWidth() / heart2.getHeight());
            if (value >= 0.45f) {
                time2 = System.currentTimeMillis();
            }

            tmp = System.currentTimeMillis() - time2;
            float offsettmp2 = (0.03f - tmp * 1.5f / 1000);
            if (offsettmp2 < 0) {
                offsettmp2 = 0;
            }
            float amount_pading2 = width * (offsettmp2 > 0.05f ? 0.05f : offsettmp2);

            //left
            RectF rect_h2 = new RectF(x1 - bmWidth_h2 - amount_pading2, height - bmHeight_h2 - amount_pading2, x1+ amount_pading2, height + amount_pading2);
            canvas.drawBitmap(heart2, null, rect_h2, paint);
            //right (mirrored)
            Matrix matrix = new Matrix();
            matrix.postScale(-1, 1, heart2.getWidth() / 2f, heart2.getHeight() / 2f);
            // A flipped copy is built each frame and recycled right after drawing, while the
            // cached heart2 stays unflipped.
            Bitmap bmp2 = Bitmap.createBitmap(heart2, 0, 0, heart2.getWidth(), heart2.getHeight(), matrix, true);

            rect_h2 = new RectF(width - x1 - amount_pading2, height - bmHeight_h2 - amount_pading2, width - x1 + bmWidth_h2 + amount_pading2, height + amount_pading2);
            canvas.drawBitmap(bmp2, null, rect_h2, paint);
            bmp2.recycle();
            //=============heart3===========
            if (heart3 == null || heart3.isRecycled()) {
                heart3 = BitmapAssets.decodeAsset(ctx.getResources(), "particle/heart_4_3.png");
            }
            float amount_h3 = width * 0.1f;
            float bmWidth_h3 = amount_h3;
            // Subtracting the mid width moves the anchor to 0.2 of the width. The left small heart
            // spans 0.1 to 0.2, and its mirror spans 0.8 to 0.9.
            x1 -= bmWidth_h2;
            float bmHeight_h3 = bmWidth_h3 / ((float) heart3.getWidth() / heart3.getHeight());
            if (value >= 0.55f) {
                time3 = System.currentTimeMillis();
            }

            tmp = System.currentTimeMillis() - time3;
            float offsettmp3 = (0.03f - tmp * 1.5f / 1000);
            if (offsettmp3 < 0) {
                offsettmp3 = 0;
            }
            float amount_pading3 = width * (offsettmp3 > 0.05f ? 0.05f : offsettmp3);
            // The small hearts' tops sit two thirds of the mid heart's height above the bottom
            // edge.
            y1 = height - bmHeight_h2*2/3;
            //left
            RectF rect_h3 = new RectF(x1 - bmWidth_h3 - amount_pading3, y1 - amount_pading3, x1+ amount_pading3, y1 + bmHeight_h3 + amount_pading3);
            canvas.drawBitmap(heart3, null, rect_h3, paint);
            //right (mirrored)
            Matrix mat = new Matrix();
            mat.postScale(-1, 1, heart3.getWidth() / 2f, heart3.getHeight() / 2f);
            Bitmap bmp3 = Bitmap.createBitmap(heart3, 0, 0, heart3.getWidth(), heart3.getHeight(), mat, true);

            rect_h3 = new RectF(width - x1 - amount_pading3, y1 - amount_pading3, width - x1 + bmWidth_h3 + amount_pading3, y1 + bmHeight_h3 + amount_pading3);
            canvas.drawBitmap(bmp3, null, rect_h3, paint);
            bmp3.recycle();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
