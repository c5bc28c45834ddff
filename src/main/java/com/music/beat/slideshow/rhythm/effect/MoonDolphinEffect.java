/*
 * Draws a moon image at the bottom centre, a dolphin image circling the bottom centre once every 4
 * seconds, and water-drop images in the bottom corners while the dolphin is near either side.
 * Motion is timed from the first draw. All three images are decoded lazily and cached until
 * release recycles them; the rotated dolphin copy is made and recycled each frame.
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

public class MoonDolphinEffect implements RhythmDrawer {

    private Paint paint;
    /**
     * 0 until the first draw stores the current time; the dolphin's angle is measured from it.
     */
    private long startTime;


    private Bitmap moonBitmap;
    private Bitmap dolphinBitmap;
    private Bitmap waterDropBitmap;

    public MoonDolphinEffect() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
    }


    @Override
    public void release() {
        if (dolphinBitmap != null && !dolphinBitmap.isRecycled()) {
            dolphinBitmap.recycle();
            dolphinBitmap = null;
        }
        if (moonBitmap != null && !moonBitmap.isRecycled()) {
            moonBitmap.recycle();
            moonBitmap = null;
        }
        if (waterDropBitmap != null && !waterDropBitmap.isRecycled()) {
            waterDropBitmap.recycle();
            waterDropBitmap = null;
        }
    }

    @Override
    public void draw(Canvas canvas, float beat, Context context, CopyOnWriteArrayList<Float> amplitude) {
        try {
            if (canvas == null || paint == null || context == null) {
                return;
            }

            if (startTime <= 0) {
                startTime = System.currentTimeMillis();
            }

            int height = canvas.getHeight();
            int width = canvas.getWidth();

            if (moonBitmap == null || moonBitmap.isRecycled()) {
                moonBitmap = BitmapAssets.decodeBitmap(context.getResources(), "particle/p_a_moon.png");
            }
            float moonWidth = width * 0.3f;
            float l1 = 0.35f * width;
            float moonHeight = moonWidth / (((float) moonBitmap.getWidth()) / moonBitmap.getHeight());
            // The moon's bottom sits a twentieth of the height above the canvas bottom, spanning
            // 0.35 to 0.65 of the width.
            float l2 = height - height / 20f;
            float l3 = l1 + moonWidth;
            float l4 = l2 - moonHeight;
            RectF moonScreenRect = new RectF(l1, l4, l3, l2);
            canvas.drawBitmap(moonBitmap, null, moonScreenRect, paint);

            if (dolphinBitmap == null || dolphinBitmap.isRecycled()) {
                dolphinBitmap = BitmapAssets.decodeBitmap(context.getResources(), "particle/p_dolphin.png");
            }
            float dolphinWidth = width * 0.4f;
            float rotateSpeed = 90f;
            float rotateTime = (System.currentTimeMillis() - startTime) / 1000f;
            // 90 degrees a second, a full turn every 4 s, kept in 0..360.
            float rotation = (rotateTime * rotateSpeed) % 360f;
            // Circle of radius moonWidth about the bottom centre: 0 degrees is its right end on
            // the bottom edge, 90 (after 1 s) its top at 0.3 of the width above the bottom, and
            // 180 to 360 lie below the canvas.
            float x = (float) (width / 2.0f + moonWidth * Math.cos(Math.toRadians(rotation)));
            float y = (float) (height - moonWidth * Math.sin(Math.toRadians(rotation)));
            Matrix matrix = new Matrix();
            // Turns the image counterclockwise by the same angle it has travelled along the path.
            matrix.postRotate(-rotation, dolphinBitmap.getWidth() / 2.0f, dolphinBitmap.getHeight() / 2.0f);
            Bitmap dolphinBitmapScaled = Bitmap.createBitmap(dolphinBitmap, 0, 0, dolphinBitmap.getWidth(), dolphinBitmap.getHeight(), matrix, true);
            // A square 0.8 of the width on a side centred on the path point; the rotated copy is
            // stretched to fit it.
            RectF dolphinScreenRect = new RectF(x - dolphinWidth, y - dolphinWidth, x + dolphinWidth, y + dolphinWidth);
            canvas.drawBitmap(dolphinBitmapScaled, null, dolphinScreenRect, paint);
            // The rotated copy is used only for this frame.
            dolphinBitmapScaled.recycle();

            if (waterDropBitmap == null || waterDropBitmap.isRecycled()) {
                waterDropBitmap = BitmapAssets.decodeBitmap(context.getResources(), "particle/p_water_drop.png");
            }
            // 右侧水滴
            if ((rotation >= 0 && rotation <= 45) || rotation >= 315 && rotation <= 360) {
                float waterDropLength = moonWidth;
                float waterDropHeight = waterDropLength / (((float) waterDropBitmap.getWidth()) / waterDropBitmap.getHeight());
                RectF waterDropRect = new RectF(width - waterDropLength, height - waterDropHeight, width, height);
                canvas.drawBitmap(waterDropBitmap, null, waterDropRect, paint);
            }

            // 左侧水滴
            if (rotation >= 135 && rotation < 225) {
                float waterDropLength = moonWidth;
                float waterDropHeight = waterDropLength / (((float) waterDropBitmap.getWidth()) / waterDropBitmap.getHeight());
                RectF waterDropRect = new RectF(0, height - waterDropHeight, waterDropLength, height);
                canvas.drawBitmap(waterDropBitmap, null, waterDropRect, paint);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
