/*
 * Draws a set of elephant images each frame: two large bottom elephants, one mirrored, that
 * briefly swell on a beat, a smaller one between them, four small ones near the top that bob on a
 * 2-second cycle, and a mirrored pair along the top. Drawing runs back to front, so the top pair
 * is painted last, over earlier images where they overlap. All four source images are decoded
 * lazily and cached until release recycles them; the mirrored copies are made and recycled within
 * each frame. startTime holds the last beat and animStartTime the first draw.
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

public class ElephantEffect implements RhythmDrawer {

    private Paint paint;
    private Bitmap bigElephantBitmap;
    private Bitmap smallElephantBitmap;
    private Bitmap sideElephantBitmap;
    private Bitmap midElephantBitmap;

    /**
     * Time of the last beat at or above 0.35; while it is 0 the swell stays at 0.
     */
    private long startTime;
    /**
     * -1 until the first draw stores the current time, starting the bob cycle.
     */
    private long animStartTime;


    public ElephantEffect() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        animStartTime = -1;
    }


    @Override
    public void release() {
        if (bigElephantBitmap != null && !bigElephantBitmap.isRecycled()) {
            bigElephantBitmap.recycle();
            bigElephantBitmap = null;
        }
        if (sideElephantBitmap != null && !sideElephantBitmap.isRecycled()) {
            sideElephantBitmap.recycle();
            sideElephantBitmap = null;
        }
        if (smallElephantBitmap != null && !smallElephantBitmap.isRecycled()) {
            smallElephantBitmap.recycle();
            smallElephantBitmap = null;
        }
        if (midElephantBitmap != null && !midElephantBitmap.isRecycled()) {
            midElephantBitmap.recycle();
            midElephantBitmap = null;
        }
    }

    @Override
    public void draw(Canvas canvas, float beat, Context context, CopyOnWriteArrayList<Float> amplitude) {
        try {
            if (canvas == null || paint == null) {
                return;
            }

            //beat 达到最高点的时候，初始化一下 startTime
            if (beat >= 0.35f) {
                startTime = System.currentTimeMillis();
            }

            if (animStartTime <= 0) {
                animStartTime = System.currentTimeMillis();
            }

            int height = canvas.getHeight();
            int width = canvas.getWidth();

            // Swell factor: 0.03 at the beat, falling 1.5 per second, so it reaches 0 after 20 ms
            // and is clamped there.
            float diff = 0.03f - (System.currentTimeMillis() - startTime) * 1.5f / 1000f;
            if (diff < 0) {
                diff = 0f;
            }
            float firstOffset = (float) (diff > 0.05f ? 0.05 : diff);
            // The swell in pixels, e.g. width 1000 gives 30 px right at the beat.
            float largeElephantOffset = firstOffset * width;
            if (bigElephantBitmap == null || bigElephantBitmap.isRecycled()) {
                bigElephantBitmap = BitmapAssets.decodeBitmap(context.getResources(), "particle/p_elphant_4.png");
            }
            float l1 = width * 0.25f;
            // Height keeping the image's aspect ratio at a quarter of the width.
            float bigElephantHeight = l1 / (((float) bigElephantBitmap.getWidth()) / bigElephantBitmap.getHeight());
            float l2 = width * 0.15f;
            float l3 = height - bigElephantHeight;
            float l4 = l2 + l1;
            float l5 = height;
            // Grows the rect by the swell on all four sides, so it also pushes past the bottom
            // edge; at rest it spans 0.15 to 0.4 of the width and rests on the bottom.
            RectF bigElephantScreenRect = new RectF(l2 - largeElephantOffset, l3 - largeElephantOffset, l4 + largeElephantOffset, l5 + largeElephantOffset);
            // 左边的大象
            canvas.drawBitmap(bigElephantBitmap, null, bigElephantScreenRect, paint);

            // 右边翻转的大象
            Matrix matrix = new Matrix();
            matrix.postScale(-1, 1, bigElephantBitmap.getWidth() / 2f, bigElephantBitmap.getHeight() / 2f);
            // Horizontal mirror about the bitmap centre, the same size as the source.
            Bitmap flippedBitmap = Bitmap.createBitmap(bigElephantBitmap, 0, 0, bigElephantBitmap.getWidth(), bigElephantBitmap.getHeight(), matrix, true);
            // Same width, top and swell as the left one, starting at 0.6 of the width.
            RectF flippedBigElephantScreenRect = new RectF(width * 0.6f - largeElephantOffset, l3 - largeElephantOffset, width * 0.6f + l1 + largeElephantOffset, l5 + largeElephantOffset);
            canvas.drawBitmap(flippedBitmap, null, flippedBigElephantScreenRect, paint);
            // The mirrored copy is used only for this frame.
            flippedBitmap.recycle();

            // 中间靠右的一个
            if (midElephantBitmap == null || midElephantBitmap.isRecycled()) {
                midElephantBitmap = BitmapAssets.decodeBitmap(context.getResources(), "particle/p_elphant_3.png");
            }
            float smallElephantBitmapWidth = width * 0.1f;
            float smallElephantBitmapHeight = smallElephantBitmapWidth / (((float) midElephantBitmap.getWidth()) / midElephantBitmap.getHeight());
            float l11 = width * 0.45f;
            // Its top lines up with the unswollen top of the large elephants; it is a tenth of the
            // width wide.
            float l21 = height - bigElephantHeight;
            float l31 = l11 + smallElephantBitmapWidth;
            RectF midElephantScreenRect = new RectF(l11, l21, l31, l21 + smallElephantBitmapHeight);
            canvas.drawBitmap(midElephantBitmap, null, midElephantScreenRect, paint);

            // 左右上方低
            if (smallElephantBitmap == null || smallElephantBitmap.isRecycled()) {
                smallElephantBitmap = BitmapAssets.decodeBitmap(context.getResources(), "particle/p_elphant_1.png");
            }
            float smallElephantWidth = smallElephantBitmap.getWidth();
            // The width is the bitmap's own pixel width, so this works out to its own height: the
            // small elephants are drawn at native size, not scaled to the canvas.
            float smallElephantHeight = smallElephantWidth / (((float) smallElephantBitmap.getWidth()) / smallElephantBitmap.getHeight());
            float animDuration = 2.0f;
            float animTime = (System.currentTimeMillis() - animStartTime) / 1000f % animDuration;
            // Lift of up to 0.05 of the height along a triangle wave, e.g. height 2000 gives 50 px
            // at 0.5 s, 100 px at 1 s and 50 px again at 1.5 s.
            float offsetY = height * 0.05f * (animTime >= 0 && animTime <= animDuration / 2f ? animTime : (animDuration - animTime));
            float l6 = 0.015f * width;
            // Subtracting the lift moves the outer pair up from 0.09 of the height.
            float l7 = 0.09f * height - offsetY;
            float l8 = l6 + smallElephantWidth;
            float l9 = l7 + smallElephantHeight;
            RectF leftSmallElephantScreenRect = new RectF(l6, l7, l8, l9);
            // 左上
            canvas.drawBitmap(smallElephantBitmap, null, leftSmallElephantScreenRect, paint);
            // 右上
            RectF rightSmallElephantScreenRect = new RectF(width - l6 - smallElephantWidth, l7, width - l6, l9);
            // Same distance from the right edge as the left one from the left; the image itself is
            // not flipped.
            canvas.drawBitmap(smallElephantBitmap, null, rightSmallElephantScreenRect, paint);

            // 左右上靠中间的
            l6 = 0.165f * width;
            // The inner pair sits higher, at 0.06 of the height, and bobs by the same lift in step
            // with the outer pair.
            l7 = 0.06f * height - offsetY;
            l8 = l6 + smallElephantWidth;
            l9 = l7 + smallElephantHeight;
            RectF leftMidSmallElephantScreenRect = new RectF(l6, l7, l8, l9);
            // 左
            canvas.drawBitmap(smallElephantBitmap, null, leftMidSmallElephantScreenRect, paint);
            // 右
            RectF rightMidSmallElephantScreenRect = new RectF(width - l6 - smallElephantWidth, l7, width - l6, l9);
            canvas.drawBitmap(smallElephantBitmap, null, rightMidSmallElephantScreenRect, paint);

            // 两个侧面的
            if (sideElephantBitmap == null || sideElephantBitmap.isRecycled()) {
                sideElephantBitmap = BitmapAssets.decodeBitmap(context.getResources(), "particle/p_elphant_2.png");
            }
            // 0.45 of the width, so the mirrored copy placed at 0.55 ends exactly at the right
            // edge.
            float sideElephantWidth = l11;
            float sideElephantHeight = sideElephantWidth / (((float) sideElephantBitmap.getWidth()) / sideElephantBitmap.getHeight());
            // Both side images hang from the top edge, keeping the image's aspect ratio.
            RectF sideElephantScreenRect = new RectF(0, 0, sideElephantWidth, sideElephantHeight);
            // 左边的大象
            canvas.drawBitmap(sideElephantBitmap, null, sideElephantScreenRect, paint);

            matrix = new Matrix();
            matrix.postScale(-1, 1, sideElephantBitmap.getWidth() / 2f, sideElephantBitmap.getHeight() / 2f);
            flippedBitmap = Bitmap.createBitmap(sideElephantBitmap, 0, 0, sideElephantBitmap.getWidth(), sideElephantBitmap.getHeight(), matrix, true);
            flippedBigElephantScreenRect = new RectF(width * 0.55f, 0, width, sideElephantHeight);
            canvas.drawBitmap(flippedBitmap, null, flippedBigElephantScreenRect, paint);
            // Freed like the large elephant's mirrored copy.
            flippedBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
