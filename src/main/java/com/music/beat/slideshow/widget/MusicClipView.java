/*
 * Music trim control that draws a repeating row of vertical bars, two rounded handles, and top and
 * bottom lines between them, and lets the user drag either handle. leftPos and rightPos hold the
 * left edge x of each handle, and the track is the width minus two handle widths, so startPct =
 * leftPos / track and endPct = (rightPos - handleWidth) / track. setRange and setRangeLimited
 * store ratios that positionUpdater turns into positions once the view has a width, and dragging
 * reports fractions through RangeListener. The gap between the handles is capped by maxRatio.
 */
package com.music.beat.slideshow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.music.beat.slideshow.R;

import org.nordavia.lib.util.ScreenUtil;

public class MusicClipView extends View {

    /**
     * Bar heights as fractions of the view height; the pattern repeats every nine bars.
     */
    private float[] barHeights = {0.3f, 0.45f, 0.15f, 0.3f, 0.6f, 0.15f, 0.3f, 0.45f, 0.6f};
    private Paint barPaint = new Paint();
    private Paint selectionPaint = new Paint();
    private int gradientStart;
    private int gradientEnd;
    private int tickSpacing;
    private int strokeWidth;
    private float handleWidth;
    private int cornerRadius;
    /**
     * -1 means not placed yet; onDraw then puts the left handle at 0 and the right one at width -
     * handleWidth, which is the full range.
     */
    private float leftPos = -1;
    private float rightPos = -1;
    private Path path = new Path();
    private RectF rect = new RectF();
    private Paint fillPaint = new Paint();
    private float[] leftRadii;
    private float[] rightRadii;
    private boolean draggingLeft = false;
    private boolean draggingRight = false;
    private int touchSlop;

    private RangeListener rangeListener;

    public MusicClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MusicClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        // Because the view is clickable, super.onTouchEvent returns true, so the view keeps
        // receiving MOVE and UP events after DOWN.
        setClickable(true);
        gradientStart = context.getResources().getColor(R.color.index_indicator_color1);
        gradientEnd = context.getResources().getColor(R.color.index_indicator_color2);
        tickSpacing = (int)context.getResources().getDimension(R.dimen.clip_tick_spacing);
        handleWidth = context.getResources().getDimension(R.dimen.music_trim_handle_width);
        cornerRadius = (int)context.getResources().getDimension(R.dimen.music_trim_corner_radius);
        strokeWidth = (int)context.getResources().getDimension(R.dimen.clip_tick_width);
        touchSlop = ScreenUtil.dip2px(getContext(), 10);
        // Corner radii come in pairs for top-left, top-right, bottom-right and bottom-left, so the
        // left handle rounds only its left corners and the right handle only its right ones.
        leftRadii = new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius};
        rightRadii = new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};
        barPaint.setStrokeWidth(strokeWidth);
        selectionPaint.setStrokeWidth(strokeWidth);
        barPaint.setDither(true);
        selectionPaint.setDither(true);
        fillPaint.setDither(true);
        barPaint.setAntiAlias(true);
        selectionPaint.setAntiAlias(true);
        fillPaint.setAntiAlias(true);

        barPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);

    }

    public void setRange(float start, float end){
        // A negative maxPct leaves maxRatio unchanged, so with the default of 2 the gap stays
        // unlimited.
        setRangeLimited(start, end, -2f);
    }

    public void setRangeLimited(float start, float end, float maxPct){
        startRatio = start;
        endRatio = end;
        if (maxPct > 0){
            // Values above 1 are clamped to 1; for example, maxPct 0.3 on a 1000px view with 50px
            // handles gives a track of 900 and a span limit of 270px.
            maxRatio = (maxPct > 1 ? 1 : maxPct);
        }
        post(positionUpdater);
    }

    // Waits until the view has a width, then places the handles from the stored ratios.
    private Runnable positionUpdater = new Runnable(){
        @Override
        public void run() {
            if (getWidth() > 0){
                // Example: width 1000, handleWidth 50, start 0.1 and end 0.5 give leftPos 90 and
                // rightPos 500, which report back as 90/900 = 0.1 and (500-50)/900 = 0.5.
                leftPos = (getWidth() - handleWidth * 2f) * startRatio;
                rightPos = (getWidth() - handleWidth * 2f) * endRatio + handleWidth;
                selectionSpan = (getWidth() - handleWidth * 2f) * maxRatio;
                // The gap is measured between the inner edges of the handles; when it reaches the
                // span, the right handle is pulled back toward the left one.
                if (rightPos - (leftPos + handleWidth) >= selectionSpan){
                    rightPos = leftPos + selectionSpan + handleWidth;
                }
                invalidate();
                float maxXPos = getWidth() - handleWidth * 2f;
                if (rangeListener != null){
                    float startPct = leftPos / maxXPos;
                    float endPct = (rightPos - handleWidth) / maxXPos;
                    rangeListener.onRangeChanged(startPct, endPct, false);
                }
            }else{
                postDelayed(positionUpdater, 50);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient is rebuilt on every draw so it follows the current height.
        barPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), gradientStart, gradientEnd, Shader.TileMode.CLAMP));
        int index = 0;
        // x and y advance together, so each line is vertical and centered vertically, with a bar
        // every tickSpacing pixels up to and including x == width.
        for (int x = 0, y = 0; x <= getWidth(); ) {
            int wavHeight = (int) (getHeight() * barHeights[index]);
            int startY = (getHeight() - wavHeight) / 2;
            canvas.drawLine(x, startY, y, startY + wavHeight, barPaint);
            x += tickSpacing;
            y += tickSpacing;
            index++;
            if (index >= barHeights.length) {
                index = 0;
            }
        }

        if (leftPos == -1) {
            leftPos = 0;
        }

        if (rightPos == -1){
            rightPos = getWidth() - handleWidth;
        }
        // Draw Selected area
        selectionPaint.setColor(gradientStart);
        canvas.drawLine(leftPos + handleWidth, strokeWidth / 2f, rightPos, strokeWidth / 2f, selectionPaint);
        selectionPaint.setColor(gradientEnd);
        canvas.drawLine(leftPos + handleWidth, getHeight() - strokeWidth / 2f, rightPos, getHeight() - strokeWidth / 2f, selectionPaint);

        // Draw trim handles
        fillPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), gradientStart, gradientEnd, Shader.TileMode.CLAMP ));
        path.reset();
        rect.set(leftPos, 0, leftPos + handleWidth, getHeight());
        path.addRoundRect(rect, leftRadii, Path.Direction.CW);
        canvas.drawPath(path, fillPaint);

        path.reset();
        rect.set(rightPos, 0, rightPos + handleWidth, getHeight());
        path.addRoundRect(rect, rightRadii, Path.Direction.CW);
        canvas.drawPath(path, fillPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                float touchX = event.getX();
                // The span limit follows the width also when setRange was never called.
                selectionSpan = (getWidth() - handleWidth * 2f) * maxRatio;
                // A touch within touchSlop of a handle's bounds selects that handle; the
                // right-handle test runs second, so when both match, the right handle wins before
                // the tie-break below.
                if (touchX >= leftPos - touchSlop && touchX <= leftPos + handleWidth + touchSlop){
                    draggingLeft = true;
                    draggingRight = false;
                }
                if (touchX >=  rightPos - touchSlop && touchX <= rightPos + handleWidth + touchSlop){
                    draggingLeft = false;
                    draggingRight = true;
                }
                // Example: leftPos 600, rightPos 650, handleWidth 50 and slop 30 give 50 <= 80, so
                // the handles count as tiny; since 600 lies in the right half, the left handle is
                // chosen.
                boolean isTiny = (int)(rightPos - leftPos) <= handleWidth + touchSlop;

                // When the handles nearly overlap, pick the one that still has room to move.
                if (leftPos >= getWidth() / 2 && isTiny && draggingRight){
                    draggingLeft = true;
                    draggingRight = false;
                }

                if (leftPos < getWidth() / 2 && isTiny && draggingLeft){
                    draggingLeft = false;
                    draggingRight = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A release reports with isUp true only when DOWN landed on a handle;
                // ACTION_CANCEL below clears the flags without reporting.
                if (draggingLeft || draggingRight){
                    float maxPos = getWidth() - handleWidth * 2f;
                    float startPct = leftPos / maxPos;
                    float endPct = (rightPos - handleWidth) / maxPos;
                    if (rangeListener != null){
                        rangeListener.onRangeChanged(startPct, endPct, true);
                    }
                }
                draggingLeft = false;
                draggingRight = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                draggingLeft = false;
                draggingRight = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float touchX = event.getX();
                if (draggingLeft){
                    // The finger x becomes the handle's left edge, clamped between 0 and one
                    // handle width before the right handle; a gap over the span drags the right
                    // handle along.
                    touchX = touchX < 0 ? 0 : touchX;
                    touchX = touchX +  handleWidth >= rightPos ? rightPos -  handleWidth : touchX;
                    leftPos = touchX;

                    if ( rightPos - (leftPos +  handleWidth) >= selectionSpan){
                        rightPos = leftPos + selectionSpan +  handleWidth;
                    }
                    invalidate();
                }

                if (draggingRight){
                    // The finger x is clamped between one handle width past the left handle and
                    // the view's right end; a gap over the span drags the left handle along.
                    touchX = touchX >= getWidth() - handleWidth ? getWidth() - handleWidth : touchX;
                    touchX = touchX - handleWidth <= leftPos ? leftPos + handleWidth : touchX;
                    rightPos = touchX;

                    if (rightPos - (leftPos +  handleWidth) >= selectionSpan){
                        leftPos = rightPos - selectionSpan -  handleWidth;
                    }
                    invalidate();
                }
                if (draggingLeft || draggingRight){
                    float maxPos = getWidth() - handleWidth * 2f;
                    float startPct = leftPos / maxPos;
                    float endPct = (rightPos - handleWidth) / maxPos;
                    if (rangeListener != null) {
                        rangeListener.onRangeChanged(startPct, endPct, false);
                    }
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }


    public void setListener(RangeListener listener) {
        this.rangeListener = listener;
    }

    float startRatio;
    float endRatio;
    /**
     * The default of 2 makes the span twice the track, which is larger than any possible gap, so
     * no limit applies until setRangeLimited passes a positive maxPct.
     */
    float maxRatio = 2f;
    /**
     * Largest allowed inner-edge gap in pixels, recomputed from maxRatio and the width in
     * positionUpdater and on each ACTION_DOWN.
     */
    float selectionSpan;

    public interface RangeListener {
        void onRangeChanged(float startPct, float endPct, boolean isUp);
    }
}
