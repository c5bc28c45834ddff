/*
 * Decodes an image from the app's assets or from a file path at a reduced sample size and turns
 * file images upright using their EXIF orientation tag. It then draws the image onto a new
 * ARGB_8888 bitmap of exactly the requested size, scaled to cover it and centered.
 * calculateSampleSize picks the subsample factor from the image bounds, which loadBitmap reads
 * before the full decode. A failed load ends in a null return.
 */
package com.music.beat.slideshow.rhythm.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;

import common.bitmap.io.assets.BitmapAssets;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

    /**
     * Returns the smaller of the two rounded size ratios, or 1 when the image fits in both
     * directions. For a 4000x3000 image and a 540x960 target, widthRatio 7.41 rounds to 7 and
     * heightRatio 3.13 rounds to 3, giving 3; 1080x1920 into 540x960 gives 2. A side under half
     * its target rounds to 0, and that 0 can be the result, as with width 200 against 540.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final float widthRatio = (float) width / reqWidth;
            final float heightRatio = (float) height / reqHeight;
            int heightSample = Math.round(heightRatio);
            int widthSample = Math.round(widthRatio);
            inSampleSize = Math.round(widthRatio);

            if (heightSample <= widthSample) {
                inSampleSize = heightSample;
            }
        }

        return inSampleSize;
    }

    public Bitmap loadBitmap(Context context, BitmapRequest request) {
        if (request == null || context == null) return null;
        Bitmap bitmap = null;
        try {
            if (request.fromAssets) {
                InputStream input = context.getResources().getAssets().open(request.path);
                // Only the bounds are read from this stream; decodeAsset reopens the asset by path
                // for the pixel decode.
                BitmapFactory.Options options = BitmapAssets.readBounds(input);
                options.inSampleSize = calculateSampleSize(options,
                        (int) request.width, (int) request.height);
                bitmap = BitmapAssets.decodeAsset(context.getResources(), request.path, options.inSampleSize);
                input.close();
            } else {
                BitmapFactory.Options options = BitmapAssets.readFileBounds(request.path);
                options.inSampleSize = calculateSampleSize(options,
                        (int) request.width, (int) request.height);
                bitmap = BitmapAssets.decodeFile(context, request.path, options.inSampleSize);
                // A failure reading the tag or rotating is caught here and keeps the bitmap as
                // decoded.
                try {
                    ExifInterface exif = new ExifInterface(request.path);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Matrix matrix = new Matrix();
                    // Only the three rotation values are handled; every other orientation value,
                    // mirrored ones included, leaves the bitmap unrotated.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            matrix.postRotate(90);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            matrix.postRotate(180);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            matrix.postRotate(270);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (IOException e) {
            // An IOException in either branch, such as an asset that cannot be opened, lands here
            // with bitmap still null, which the check below turns into a null return.
            e.printStackTrace();
        }

        if (bitmap == null) return null;

        // scale to cover the target size, centered
        Bitmap result = Bitmap.createBitmap((int) request.width, (int) request.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        // The larger ratio makes the image cover both target sides. A 1080x1440 bitmap into
        // 540x960 gives max(0.5, 0.667) = 0.667, so it becomes 720x960; dx is 540 - 720 = -180,
        // the shift is -90 so 90 px are cut from each side, and dy is 0.
        float scale = Math.max(request.width / bitmap.getWidth(), request.height / bitmap.getHeight());
        matrix.postScale(scale, scale);
        float dx = request.width - bitmap.getWidth() * scale;
        float dy = request.height - bitmap.getHeight() * scale;
        matrix.postTranslate(dx / 2, dy / 2);
        canvas.drawBitmap(bitmap, matrix, null);
        return result;
    }
}
