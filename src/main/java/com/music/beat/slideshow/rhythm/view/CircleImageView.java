/*
 * Draws its drawable as an anti-aliased disc by filling a circle with a paint whose BitmapShader
 * wraps the image, and can stroke a 2-pixel outline over it. Both setImageBitmap and
 * setImageDrawable turn the image into a bitmap and install a fresh clamped shader on fillPaint. A
 * drawable that is not a bitmap is first drawn into a new bitmap. At draw time the shader takes
 * the view's image matrix, so scale type and alignment still apply to the picture inside the
 * circle. The circle is centred in the padded content area, with a radius of half its shorter
 * side.
 */
package com.music.beat.slideshow.rhythm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形ImageView
 */
public class CircleImageView extends AppCompatImageView {


    /**
     * Pixel size of the last bitmap built for the shader, written by toBitmap and
     * setImageDrawable.
     */
    int imageWidth = 0;
    int imageHeight = 0;

    private Paint fillPaint;
    private Paint borderPaint;
    private int borderColor = Color.RED;
    //边框颜色


    private boolean showBorder = false;
    /**
     * Clamped shader over the current image; CLAMP stretches edge pixels wherever the image matrix
     * leaves the bitmap short of the circle.
     */
    private BitmapShader shader;

    /**
     * Field initialisers such as borderColor run only after super returns, so initPaints must come
     * after them. shader has no initialiser, so a shader built while super was running survives
     * for initPaints to attach.
     */
    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable; otherwise draws the drawable
     * into a new bitmap. Returns null for a null drawable or when allocation runs out of memory.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        try {
            Bitmap bitmap = null;
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                // A ColorDrawable, shape or gradient has no intrinsic size (reports -1), so a
                // fixed 2x2 bitmap is used instead.
                bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            // Without bounds the drawable would draw into an empty rectangle; this stretches it
            // over the whole bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG );
        fillPaint.setStyle(Paint.Style.FILL);
        //边框
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG );
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the circle's edge, so half of its 2 pixels fall outside the
        // radius.
        borderPaint.setStrokeWidth(2.0f);
        borderPaint.setColor(borderColor);
        // An src drawable set by the parent constructor made its shader before the paints existed.
        fillPaint.setShader(shader);
    }

    protected void onDraw(Canvas canvas) {

        // Without a drawable nothing is drawn, even if a shader is still set.
        if (getDrawable() == null) {
            return;
        }
        // Taking the count before save lets restoreToCount undo both the clip and the padding
        // translate in one call.
        final int saveCount = canvas.getSaveCount();
        canvas.save();

        if (getCropToPadding()){
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();
            canvas.clipRect(scrollX + getPaddingLeft(), scrollY + getPaddingTop(),
                    scrollX + getRight() - getLeft() - getPaddingRight(),
                    scrollY + getBottom() - getTop() - getPaddingBottom());
        }
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // The image matrix maps bitmap pixels to content coordinates, so the picture in the circle
        // follows the ImageView scale type.
        if (getImageMatrix() != null){
            if (shader != null) {
                shader.setLocalMatrix(getImageMatrix());
            }
        }

        // availableWidth holds the padded height and availableHeight the padded width. Example:
        // measured 200x100 with no padding gives radius 50 and centre (100, 50).
        final int availableWidth = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        final int availableHeight = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        // The unsigned shift halves the shorter side and drops any half pixel, so 101 gives 50.
        float radius = availableWidth > availableHeight ? availableHeight >>> 1 : availableWidth >>> 1;
        float centerX = availableHeight >>> 1;
        float centerY = availableWidth >>> 1;

        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        // The border is drawn after the restore, so cropToPadding does not clip it and it needs
        // its own translate.
        canvas.restoreToCount(saveCount);

        if (showBorder) {
            canvas.translate(getPaddingLeft(), getPaddingTop());
            canvas.drawCircle(centerX, centerY, radius, borderPaint);
            // Undoes the border translate by hand because no save covers it.
            canvas.translate(getPaddingLeft() * (-1), getPaddingTop() * (-1));
        }
    }

    /**
     * Does not invalidate, so the new colour appears on the next redraw.
     */
    public void setBorderColor(int color)
    {
        this.borderColor = color;
        this.borderPaint.setColor(this.borderColor);
    }



    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A recycled bitmap is treated like null, since drawing recycled pixels fails.
        if (bm != null && !bm.isRecycled()) {
            shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            fillPaint.setShader(shader);
        } else {
            shader = null;
        }
    }

    @Override
    public void setImageDrawable(Drawable d) {
        super.setImageDrawable(d);
        Bitmap b = toBitmap(d);
        if (b != null) {
            shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // fillPaint is null only while the parent constructor runs; initPaints attaches the
            // stored shader afterwards.
            if (fillPaint != null) fillPaint.setShader(shader);
            imageWidth = b.getWidth();
            imageHeight = b.getHeight();
        } else {
            shader = null;
        }
    }

    public void setPadding(int left,  int top,  int right,  int bottom){
        super.setPadding(left, top, right, bottom);
        // Redraws because onDraw derives the circle's centre and radius from padding.
        invalidate();
    }

    public void setShowBorder(boolean showBorder)
    {
        this.showBorder = showBorder;
        // Redraws at once, unlike setBorderColor.
        invalidate();
    }
}
