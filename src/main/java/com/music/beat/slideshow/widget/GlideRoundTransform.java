/*
 * Glide bitmap transformation that redraws each loaded bitmap with rounded corners of a fixed
 * radius. Glide calls transform, which hands off to roundBitmap, while updateDiskCacheKey feeds
 * the class id bytes and the radius into the cache key so that results with different radii are
 * cached separately.
 */
package com.music.beat.slideshow.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {

    private static final byte[] ID_BYTES = "com.music.beat.slideshow.widget.GlideRoundTransform".getBytes(Key.CHARSET);

    private float radius = 8f;

    /**
     * 加载圆角
     * @param radius 角弧度
     */
    public GlideRoundTransform(float radius) {
        this.radius = radius;
    }


    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is cut to an int before it is written as four big-endian bytes, so 8.7f and
        // 8f both contribute 8 to the key.
        messageDigest.update(ByteBuffer.allocate(4).putInt((int)radius).array());
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if(source == null)
            return null;
        // The output keeps the source's size, and outWidth and outHeight are not used; a pooled
        // ARGB_8888 bitmap is tried first, and a new one is created only if the pool returns none.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader supplies the source pixels, so drawRoundRect fills the rounded outline with
        // the image and leaves the corners outside it undrawn.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        //设置抗锯齿
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool,
                               Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }
}
