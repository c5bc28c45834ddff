/*
 * Draws a cloud along the top left and a horizontally flipped copy along the top right, so the two
 * move as mirror images about the vertical centre line. The offset advances by wall-clock time
 * between calls, not by frame count. It moves at 15% of the width per second, or 60% once progress
 * reaches 0.35, and bounces between -20% of the width and 0.
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.concurrent.CopyOnWriteArrayList;

import common.bitmap.io.assets.BitmapAssets;

/**
 * 云
 */
public class CloudEffect implements RhythmDrawer{

    // 云
    private Bitmap cloudBitmap;
    // 偏移量
    private float offsetX = -1;
    // 向左滚动
    private boolean isLeft = true;
    //上次时间
    private long lastTime = -1;

    @Override
    public void release() {
        if (cloudBitmap != null) {
            cloudBitmap.recycle();
            cloudBitmap = null;
        }
    }

    /**
     * 绘制
     *
     * @param canvas       画布
     * @param progress     当前进度
     * @param context      上下文
     * @param beetArray     节奏点
     */
    @Override
    public void draw(Canvas canvas, float progress, Context context, CopyOnWriteArrayList<Float> beetArray) {
        if (context == null || canvas == null) {
            return;

        }
        if (cloudBitmap == null || cloudBitmap.isRecycled()) {
            cloudBitmap = BitmapAssets.readBitmap(context.getResources(), "particle/cloud.png");
        }
        if (cloudBitmap == null || cloudBitmap.isRecycled()) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // -1 means not yet started: the first draw sets the offset to 0 and stamps lastTime, so
        // the first frame moves by nothing.
        if (offsetX == -1) {
            offsetX = 0;
        }
        if (lastTime == -1) {
            lastTime = System.currentTimeMillis();
        }
        float per = (float) cloudBitmap.getWidth() / cloudBitmap.getHeight();
        float percent = 0.15f;
        if (progress >= 0.35f) {
            percent = 0.6f;
        }
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastTime;
        lastTime += deltaTime;
        if (isLeft) {
            offsetX -= deltaTime * percent / 1000 * width;
            if (offsetX < width * -0.2f) {
                isLeft = false;
                // The overshoot past -0.2 of the width is reflected back. On a 1000 px canvas,
                // -210 becomes -400 + 210 = -190, and the direction turns right.
                offsetX = width * -0.2f * 2 - offsetX;
                if (offsetX > 0) offsetX = 0;
            }
        } else {
            offsetX += deltaTime * percent / 1000 * width;
            if (offsetX > 0) {
                isLeft = true;
                // Reflected about 0 the same way, then clamped so a long gap between frames cannot
                // carry the offset past -0.2 of the width.
                offsetX = -offsetX;
                if (offsetX < width * -0.2f) {
                    offsetX = width * -0.2f;
                }
            }
        }
        canvas.drawBitmap(cloudBitmap, null, new RectF(offsetX, 0, offsetX + width * 0.75f, 0 + width * 0.75f / per), null);

        // 按照y轴，即axis = Y镜像翻转
        Bitmap bitmap = Bitmap.createBitmap(cloudBitmap.getWidth(), cloudBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mirrorCanvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        mirrorCanvas.drawBitmap(cloudBitmap, matrix, null);
        // The right edge is width - offsetX. At offsetX -100 on a 1000 px canvas, the two clouds
        // span -100 to 650 and 350 to 1100. The flipped bitmap is rebuilt and recycled every
        // frame.
        canvas.drawBitmap(bitmap, null, new RectF(offsetX + (width / 2.0f - offsetX) * 2 - width * 0.75f,
                0, offsetX + (width / 2.0f - offsetX) * 2, 0 + width * 0.75f / per), null);
        bitmap.recycle();
    }
}
