/*
 * Image view that shows its images as RoundedBitmapDrawable with a corner radius taken from its
 * layout attributes. setImageBitmap wraps the bitmap directly. setImageDrawable and
 * setImageResource first draw other drawables into a new ARGB_8888 bitmap, wrap it, and pass it
 * back through setImageDrawable, which accepts a RoundedBitmapDrawable unchanged and so ends the
 * recursion.
 */
package com.music.beat.slideshow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.music.beat.slideshow.R;

public class RoundImageView extends AppCompatImageView {

    float cornerRadius;

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // First attribute of the RoundImageView styleable, in pixels; it is 0 when absent, which
        // turns rounding off in setImageDrawable.
        cornerRadius = typedArray.getDimension(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bm);
        roundedDrawable.setCornerRadius(cornerRadius);
        setImageDrawable(roundedDrawable);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Null and a radius of 0 or less also pass straight to the superclass without conversion.
        if (drawable == null || drawable instanceof RoundedBitmapDrawable || cornerRadius <= 0) {
            super.setImageDrawable(drawable);
            return;
        }

        // A drawable that reports -1 as its intrinsic size, as a ColorDrawable does, takes the
        // view's current size, for example 200x100.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        // When neither source gives a size, as before the first layout, nothing is set and the
        // previous image stays.
        if (w > 0 && h > 0) {
            drawable.setBounds(0, 0, w, h);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.draw(new Canvas(bitmap));
            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(),
                    bitmap);
            roundedDrawable.setCornerRadius(cornerRadius);
            setImageDrawable(roundedDrawable);
        }
    }

    @Override
    public void setImageResource(int resId) {
        Drawable drawable = getContext().getResources().getDrawable(resId);
        // As in setImageDrawable, resources without intrinsic size, such as colors, are
        // rasterized at the view size; if that is 0 too, the image is not set.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        drawable.setBounds(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        // Unlike setImageDrawable, this path wraps the image even when cornerRadius is 0.
        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        roundedDrawable.setCornerRadius(cornerRadius);
        setImageDrawable(roundedDrawable);
    }
}
