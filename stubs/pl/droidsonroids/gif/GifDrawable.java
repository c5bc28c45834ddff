// Stand-in for android-gif-drawable's GifDrawable (its native decoder cannot load here): shows the GIF's first
// frame, decoded with BitmapFactory, and does not animate.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public class GifDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap frame;
    private int loopCount;

    public GifDrawable(Resources res, int id) throws IOException {
        frame = BitmapFactory.decodeResource(res, id);
        if (frame == null) {
            throw new IOException("cannot decode resource " + Integer.toHexString(id));
        }
    }

    /**
     * The count is stored but never read, so it has no effect here, unlike android-gif-drawable,
     * where it limits how many times the animation loops.
     */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void recycle() {
        if (frame != null) {
            frame.recycle();
            frame = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame != null) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return frame == null ? -1 : frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame == null ? -1 : frame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
