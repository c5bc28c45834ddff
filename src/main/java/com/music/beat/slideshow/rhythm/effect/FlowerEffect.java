/*
 * Draws a heart that swells briefly on each strong beat, with a flower on each side that rocks
 * back and forth over time. A beat value of 0.35 or more restamps startTime, and the heart's
 * padding shrinks from that moment. rotationStart is stamped once and drives a steady swing
 * through rotateDegree. Assets are decoded on first use or after release(), and the rotated and
 * mirrored copies made each frame are recycled before draw returns.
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

public class FlowerEffect implements RhythmDrawer {
    private Bitmap heartBitmap;
    private Bitmap flowerBitmap;
    private Paint paint = new Paint();
    private long startTime;
    private long rotationStart = -1;
    public FlowerEffect() {
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    public void release() {
        if (heartBitmap != null && !heartBitmap.isRecycled()) {
            heartBitmap.recycle();
            heartBitmap = null;
        }
        if (flowerBitmap != null && !flowerBitmap.isRecycled()) {
            flowerBitmap.recycle();
            flowerBitmap = null;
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
            //=====heart=====
            if (value >= 0.35f) {
                startTime = System.currentTimeMillis();
            }
            if (rotationStart <= 0) {
                rotationStart = System.currentTimeMillis();
            }
            tmp = System.currentTimeMillis() - startTime;
            // Padding starts at 3% of the width at the beat and drops by 0.15% per millisecond,
            // reaching zero after 20 ms. For example, width 1000 gives 30 px at the beat and 15 px
            // 10 ms later. Before any beat, startTime is 0, so no padding is added.
            float offsettmp = (0.03f - tmp * 1.5f / 1000);
            if (offsettmp < 0) {
                offsettmp = 0;
            }
            float amount_pading = width * (offsettmp > 0.05f ? 0.05f : offsettmp);
            if (heartBitmap == null || heartBitmap.isRecycled()) {
                heartBitmap = BitmapAssets.decodeAsset(ctx.getResources(), "particle/h_1_heart.png");
            }

            float bmWidth = width * 0.25f;
            float bmHeight = bmWidth / ((float) heartBitmap.getWidth() / heartBitmap.getHeight());

            // A quarter-width heart starting at 0.375 of the width is centred, with its bottom a
            // twentieth of the height above the edge.
            float x = width * 0.375f;
            float y = height - bmHeight - height/20.0f;
            RectF rectF = new RectF(x - amount_pading, y - amount_pading, x + bmWidth + amount_pading, y + bmHeight + amount_pading);
            canvas.drawBitmap(heartBitmap, null, rectF, paint);

            //==============
            if (flowerBitmap == null || flowerBitmap.isRecycled()) {
                flowerBitmap = BitmapAssets.decodeAsset(ctx.getResources(), "particle/h_1_flower.png");
            }
            // The flower is rotated into a fresh transparent bitmap of the same size each frame,
            // so parts turned outside its bounds are cut off. The pivot uses the bitmap width for
            // both coordinates.
            Bitmap bitmap = Bitmap.createBitmap(flowerBitmap.getWidth(), flowerBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas can = new Canvas(bitmap);
            Matrix matrix = new Matrix();
            matrix.postRotate(-rotateDegree((System.currentTimeMillis() - rotationStart)/1000.0f), bitmap.getWidth()*1.4f, bitmap.getWidth()*0.5f);
            //1.4 0.5  center
            can.drawBitmap(flowerBitmap, matrix, paint);

            bmHeight = bmWidth / ((float) flowerBitmap.getWidth() / flowerBitmap.getHeight());
            y = height - bmHeight;
            rectF = new RectF(bmWidth, y, bmWidth + bmWidth, height);
            canvas.drawBitmap(bitmap, null, rectF, paint);
            //right
            Matrix mat = new Matrix();
            // The right flower is a horizontal mirror of the rotated left one, so the two swing in
            // opposite directions.
            mat.postScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            Bitmap target = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);

            rectF = new RectF(width - bmWidth - bmWidth, y, width - bmWidth, height);
            canvas.drawBitmap(target, null, rectF, null);
            bitmap.recycle();
            target.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 转动角度公式
     */
    private float rotateDegree(float tmp) {
        // This is a triangle wave with a 2 s period: the angle climbs from 0 to 20 degrees over
        // one second and falls back over the next. For example, 0.5 s and 1.5 s both give 10.
        float temp = tmp%2.0f;
        float result = 20.0f;
        if (temp >= 0 && temp <= 1.0f) {
            result = temp*20;
        } else {
            result = 20f*(2.0f - temp);
        }
        return result;
    }
}
