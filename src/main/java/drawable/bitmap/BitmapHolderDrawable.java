/*
 * Drawable that paints one bitmap at its natural size from the top-left corner of the canvas,
 * ignoring the bounds it is given.
 */
package drawable.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BitmapHolderDrawable extends Drawable {

    protected int width, height;
    protected Bitmap bitmap;
    protected Paint paint;

    public BitmapHolderDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Size is captured once here, so a null bitmap reports 0 by 0, and replacing the bitmap
        // later does not change the reported size.
        this.width = this.bitmap != null ? this.bitmap.getWidth() : 0;
        this.height = this.bitmap != null ? this.bitmap.getHeight() : 0;
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void draw(Canvas canvas) {
        // Drawing a recycled bitmap throws, so it is skipped and nothing is painted.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    public int getIntrinsicHeight() {
        return height;
    }

    public int getIntrinsicWidth() {
        return width;
    }

    public int getMinimumHeight() {
        return height;
    }

    public int getMinimumWidth() {
        return width;
    }

    public int getOpacity() {
        // Reported as translucent whatever the bitmap holds, so views never assume it hides what
        // lies beneath.
        return PixelFormat.TRANSLUCENT;//半透明
    }


    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

}
