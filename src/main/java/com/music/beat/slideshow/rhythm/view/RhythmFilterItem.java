/*
 * Draws one round thumbnail of a shared bitmap by filling a circle, inset by a small padding, with
 * a BitmapShader and an optional grayscale filter. The item's type decides two things. Types 1 and
 * 3 are always gray and type 4 only at scale 1. Only types 2, 3 and 4 accept a scale other than 1.
 * A scaled draw builds an enlarged copy of the bitmap, so the circle shows a zoomed-in view.
 */
package com.music.beat.slideshow.rhythm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import org.nordavia.lib.util.ScreenUtil;

public class RhythmFilterItem extends View {
    private Paint paint;
    private Bitmap bitmap;
    private ColorMatrixColorFilter colorFilter;
    private int type = 0;
    /**
     * Stays 1 unless setScale is called on a type 2–4 item; a later setType does not reset it.
     */
    private float scale = 1.0f;
    /**
     * Inset in pixels between the view edge and the circle; init replaces it with 2dp.
     */
    private int padding = 4;


    public RhythmFilterItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint();
        init(context);
    }


    public RhythmFilterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        init(context);
    }

    private void init(Context context) {
        this.paint.setDither(true);
        this.paint.setAntiAlias(true);
        // grayscale color matrix
        this.colorFilter = new ColorMatrixColorFilter(new float[]{0.3f, 0.59f, 0.11f, 0, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0, 0, 0, 1, 0});

        this.padding = ScreenUtil.dip2px(context, 2.0f);
    }


    public int getType() {
        return type;
    }


    protected void onDraw(Canvas canvas) {
        try {
            int width = getWidth();

            if (width <= 0) {
                return;
            }

            // Nothing is drawn until setBitmap supplies a bitmap that has not been recycled.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }


            if (this.type == 1 || this.type == 3) {
                paint.setColorFilter(this.colorFilter);
            } else if (this.type == 4) {
                if(this.scale == 1.0f) {
                    paint.setColorFilter(this.colorFilter);
                }
            }

            if(this.scale == 1.0f) {
                paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
            else {
                // Example: a 200x200 bitmap at scale 1.3 becomes 260x260, and each scaled draw
                // allocates a new copy.
                Bitmap bitmapScale = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale),true);
                paint.setShader(new BitmapShader(bitmapScale, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }

            // The radius comes from the width, not the height, minus padding, and the circle is
            // centred in the view.
            canvas.drawCircle(getWidth()*1.0f/2,getHeight() * 1.0f/2,width*1.0f/2 - padding,paint);

            // The reset is needed because the type check above only ever adds a filter; without it
            // a gray filter would carry into a type 0 or 2 draw.
            paint.setShader(null);
            paint.setColorFilter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


    /**
     * Ignored for types 0 and 1, so setType must come first.
     */
    public void setScale(float scale) {
        if(type == 2 || type == 3 || type == 4) {
            this.scale = scale;
        }
    }


    public void setType(int type) {
        this.type = type;
    }
}
