/*
 * Custom-drawn range bar. It draws a background strip, two thumb drawables marking start and end,
 * and translucent masks over the parts outside the range. Positions are stored in pixels as each
 * thumb's left x. The first draw fills in defaults and derives the thumb width from the view
 * height and the left thumb's aspect ratio. A touch-down picks a thumb, moves clamp it and report
 * the range as fractions of the width left after two thumbs, and up or cancel clears the choice.
 */
package com.music.beat.slideshow.widget2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.music.beat.slideshow.R;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.util.ScreenUtil;

public class SinglePhotoSeekBar extends View {
    private Drawable leftThumb, rightThumb, background;
    private PositionListener clipListener;
    private List<Bitmap> thumbnails = new ArrayList<>();
    private Rect backgroundRect = new Rect();
    private Paint maskPaint = new Paint();
    /**
     * -1 marks a position not yet set. onDraw replaces it with the bar's edges.
     */
    private int leftPos = -1;
    private int touchSlop, rightPos = -1;
    private float aspectRatio = 1.f;
    private Rect leftRect = new Rect();
    private Rect maskRect = new Rect();
    private int maskColor = 0x88000000;
    /**
     * Set in onDraw from the height and zero before the first draw, so hit tests before then rely
     * on the slop alone.
     */
    private int thumbWidth;
    private boolean draggingLeft = false;
    private boolean draggingRight = false;
    private boolean pressed = false;
    private int lastX;
    private int lastY;
    public SinglePhotoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void resetDragState() {
        draggingLeft = false;
        draggingRight = false;
    }

    private void selectThumb(MotionEvent touchEvent) {
        float touchX = touchEvent.getX();
        // A touch outside a thumb's slop-widened span leaves the flags as they were. If a touch
        // falls in both spans, the right thumb wins because its test runs second.
        if (touchX < leftPos - touchSlop || touchX > leftPos+thumbWidth + touchSlop) {
        } else {
            draggingLeft = true;
            draggingRight = false;
        }

        if (touchX < rightPos - touchSlop ||
                touchX > rightPos + thumbWidth + touchSlop) {
        } else {
            draggingLeft = false;
            draggingRight = true;
        }
        //避免两个条完全重合不知道拖哪个
        boolean isCross = rightPos - leftPos <= thumbWidth + touchSlop;
        if (leftPos >= getWidth() / 2 && isCross && draggingRight){
            draggingLeft = true;
            draggingRight = false;
        }
        if (leftPos < getWidth() / 2 && isCross && draggingLeft){
            draggingLeft = false;
            draggingRight = true;
        }
    }

    private void moveThumb(MotionEvent touchEvent) {
        float touchX = touchEvent.getX();
        if (draggingLeft) {
            // The finger's x becomes the thumb's left edge directly. The left thumb is clamped to
            // 0 and to rightPos minus thumbWidth, so it can touch the right thumb but not pass it.
            if (touchX <= 0) {
                touchX = 0;
            }
            if (thumbWidth + touchX >= rightPos) {
                touchX = rightPos - thumbWidth;
            }
            leftPos = (int) touchX;
            invalidate();
        }
        if (draggingRight) {
            // The right thumb is clamped to width minus thumbWidth on the right and to leftPos
            // plus thumbWidth on the left.
            if (touchX >= getWidth() - thumbWidth) {
                touchX = getWidth() - thumbWidth;
            }
            if (touchX - thumbWidth <= leftPos) {
                touchX = leftPos + thumbWidth;
            }
            rightPos = (int) touchX;
            invalidate();
        }
        if (draggingLeft || draggingRight) {
            // For example, width 600, thumbWidth 50, leftPos 100 and rightPos 400 give total 500,
            // so the fractions are 100/500 = 0.2 and 350/500 = 0.7.
            int total = getWidth() - thumbWidth * 2;
            if (clipListener != null) {
                clipListener.onPositionChanged((float) leftPos / (float) total, (float) (rightPos - thumbWidth) / (float) total);
            }
        }
    }

    private void endDrag() {
        draggingLeft = false;
        draggingRight = false;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SinglePhotoSeekBar);
        leftThumb = arr.getDrawable(1);
        rightThumb = arr.getDrawable(2);
        background = arr.getDrawable(0);
        maskColor = arr.getColor(3, 0x88000000);
        touchSlop = ScreenUtil.dip2px(getContext(), 10);
        if (leftThumb != null) {
            // Only the left thumb's shape sets the ratio used for both thumbs. Without a left
            // thumb the ratio stays 1 and the thumbs are square.
            aspectRatio = (float) leftThumb.getIntrinsicWidth() / (float) leftThumb.getIntrinsicHeight();
        }
        arr.recycle();
        // An empty click listener makes the view clickable, so super.onTouchEvent consumes the
        // down and the move and up events keep arriving.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        // The thumbs and the strip fill the middle two thirds of the height. For example, a 90 px
        // tall view gives the band 15..75 and, with aspect ratio 0.5, a 30 px thumb.
        int height = getHeight() * 2 / 3;

        backgroundRect.set(0, getHeight() / 6, width, getHeight() * 5 / 6);
        if (background != null) {
            background.setBounds(backgroundRect);
            background.draw(canvas);
        }
        thumbWidth = (int) ((float) height * aspectRatio);
        // These defaults apply only while a position is still unset: the left thumb goes to 0 and
        // the right thumb sits flush with the right edge.
        if (leftPos == -1) {
            leftPos = 0;
        }
        if (rightPos == -1) {
            rightPos = getWidth() - thumbWidth;
        }

        leftRect.set(leftPos, getHeight() / 6, leftPos + thumbWidth, getHeight() * 5 / 6);
        if (leftThumb != null) {
            leftThumb.setBounds(leftRect);
            leftThumb.draw(canvas);
        }
        leftRect.set(rightPos, getHeight() / 6, rightPos + thumbWidth, getHeight() * 5 / 6);
        if (rightThumb != null) {
            rightThumb.setBounds(leftRect);
            rightThumb.draw(canvas);
        }
        // Masks shade the strip left of the left thumb and right of the right thumb. Nothing is
        // drawn over the range between the thumbs.
        maskPaint.setColor(maskColor);
        maskRect.set(0, getHeight() / 6, leftPos, getHeight() * 5 / 6);
        canvas.drawRect(maskRect, maskPaint);
        maskRect.set(rightPos + thumbWidth, getHeight() / 6, getWidth(), getHeight() * 5 / 6);
        canvas.drawRect(maskRect, maskPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                selectThumb(event);
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                if (Math.abs(deltaX) < Math.abs(deltaY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                moveThumb(event);
                break;
            case MotionEvent.ACTION_UP:
                endDrag();
                break;

            case MotionEvent.ACTION_CANCEL:
                resetDragState();
                break;
        }
        lastX = x;
        lastY = y;
        return super.onTouchEvent(event);
    }

    public void setClipListener(PositionListener clipListener) {
        this.clipListener = clipListener;
    }
    /**
     * Input fractions that updateRunnable turns into pixel positions.
     */
    float startRatio = 0, endRatio = 1;
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Before layout the width is 0, so the runnable reposts itself every 50 ms until the
            // view has been measured.
            if (getWidth() > 0) {
                thumbWidth = (int) ((float) (getHeight() * 2 / 3) * aspectRatio);
                // For example, width 600, height 90 and aspect ratio 0.5 give thumbWidth 30. Then
                // startRatio 0.25 and endRatio 0.75 give leftPos 135 and rightPos 435, which are
                // reported back as 0.25 and 0.75.
                leftPos = (int) ((getWidth() - 2f * (float) thumbWidth) * startRatio);
                rightPos = (int) ((float) (getWidth() - 2 * thumbWidth) * endRatio + thumbWidth);
                invalidate();
                int total = getWidth() - 2 * thumbWidth;
                if (clipListener != null) {
                    clipListener.onPositionChanged((float) (leftPos) / (float) total, (float) (rightPos - thumbWidth) / (float) total);
                }
            } else {
                postDelayed(updateRunnable, 50);
            }
        }
    };

    public interface PositionListener {
        void onPositionChanged(float leftPercent, float rightPercent);
    }
}
