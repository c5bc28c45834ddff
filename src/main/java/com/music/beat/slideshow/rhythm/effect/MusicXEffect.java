/*
 * Draws one cached image centred horizontally near the bottom of the canvas that enlarges on each
 * beat and shrinks back within 200 ms; release frees the image.
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.concurrent.CopyOnWriteArrayList;

import common.bitmap.io.assets.BitmapAssets;

public class MusicXEffect implements RhythmDrawer {

    private Paint paint;
    private long startTime;

    private Bitmap musicXBitmap;

    public MusicXEffect() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    public void release() {
        if (musicXBitmap != null && !musicXBitmap.isRecycled()) {
            musicXBitmap.recycle();
            musicXBitmap = null;
        }
    }


    @Override
    public void draw(Canvas canvas, float beat, Context context, CopyOnWriteArrayList<Float> amplitude) {

        try {
            if (canvas == null || paint == null) {
                return;
            }

            // beat 达到最高点的时候，初始化一下 startTime
            if (beat >= 0.35f) {
                startTime = System.currentTimeMillis();
            }

            // 0.3 at a beat of at least 0.35, falling 1.5 per second, clamped to 0..0.3, e.g. 0.15
            // after 100 ms.
            float diff = 0.3f - (System.currentTimeMillis() - startTime) * 1.5f / 1000f;
            if (diff < 0) {
                diff = 0f;
            }
            diff = diff > 0.3f ? 0.3f : diff;

            float xWidth = canvas.getWidth() / 8f;
            // Vertical centre of a square a quarter of the width on a side, whose bottom sits one
            // xWidth above the canvas bottom.
            float xBottomY = canvas.getHeight() - xWidth * 2f;
            float xCenterX = canvas.getWidth() / 2f;

            if (musicXBitmap == null || musicXBitmap.isRecycled()) {
                musicXBitmap = BitmapAssets.decodeBitmap(context.getResources(), "particle/music_x.png");
            }

            // Skips the frame if decoding gave no usable bitmap.
            if (musicXBitmap == null || musicXBitmap.isRecycled()) {
                return;
            }
            float l1 = xCenterX - xWidth;
            float l2 = xCenterX + xWidth;
            // Each side moves out by half the side length times diff, e.g. width 800: side 200,
            // diff 0.3, 30 px per side, a 260 px square.
            float diffSize = (l2 - l1) * diff / 2;
            RectF xRect = new RectF(l1 - diffSize, xBottomY - xWidth - diffSize, l2 + diffSize, xBottomY + xWidth + diffSize);
            // 绘制 X 图片
            canvas.drawBitmap(musicXBitmap, null, xRect, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
