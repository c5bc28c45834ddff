/*
 * Range selector built on a ConstraintLayout. A left handle, a right handle and a middle block are
 * dragged through a ViewDragHelper, and each move is turned into new START and END margins on the
 * two handles. The drag callback clamps proposed x positions, rewrites the constraints and reports
 * the span between the handles as two fractions of the width left after both handle widths. The
 * touch overrides feed events to the helper and give the gesture back to the parent when motion is
 * more vertical than horizontal. Listeners hear about changes during a drag, on release and on
 * reset.
 */
package com.music.beat.slideshow.widget2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.customview.widget.ViewDragHelper;

import com.music.beat.slideshow.R;

public class RangeSeekBar extends ConstraintLayout {
    private ViewDragHelper dragHelper;
    private View leftHandle, rightHandle, trackView, progressView, middleHandle;
    private ConstraintLayout contentLayout;
    private int lastX, lastY;
    /**
     * Largest allowed gap between the handles. A single-handle drag that would leave a wider gap
     * pulls the other handle along by the excess.
     */
    private float minDistance;
    /**
     * Smallest gap a single-handle drag may leave. Below it, no margin is changed for that move.
     */
    private float edgeOffset;
    private RangeStateListener rangeListener;

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {


        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (child == rightHandle) {
                //判断右侧view是否越界
                int rightLimit = leftHandle.getRight();
                int leftLimit = getWidth() - rightHandle.getWidth();
                int current = Math.max(rightLimit, left);
                left = Math.min(current, leftLimit);
            } else if (child == leftHandle) {
                //判断左侧view是否越界
                int rightLimit = rightHandle.getLeft() - leftHandle.getWidth();
                int leftLimit = 0;
                int current = Math.max(left, leftLimit);
                left = Math.min(current, rightLimit);
            } else {
                // Keeps the middle block between the two handles. For example, in a 500 px bar
                // with 40 px handles and a 100 px block, its x is clamped to 40..360.
                int rightLimit = getWidth() - middleHandle.getWidth() - rightHandle.getWidth();
                int leftLimit = leftHandle.getWidth();
                left = Math.min(Math.max(leftLimit, left), rightLimit);
            }
            return left;
        }


        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Each move starts from the layout's current constraints, so only the margins set
            // below change when the set is applied.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(contentLayout);
            if (changedView == rightHandle) {
                //itemView距离父view右边框
                int rightMargin = getWidth() - rightHandle.getWidth() - left;
                //左边itemView的偏移量
                int leftMargin = (int) ((left - leftHandle.getRight()) - minDistance);
                // Gap larger than minDistance: the left handle's START margin grows by the excess
                // so it follows. For example, with minDistance 200 and the left handle spanning
                // 60..100, dragging the right handle to 350 gives a gap of 250, so the left margin
                // becomes 110.
                if (leftMargin > 0) {
                    constraintSet.setMargin(leftHandle.getId(), ConstraintSet.START, leftHandle.getLeft() + leftMargin);
                    constraintSet.setMargin(rightHandle.getId(), ConstraintSet.END, rightMargin);
                } else if (left - leftHandle.getRight() >= edgeOffset) {
                    constraintSet.setMargin(rightHandle.getId(), ConstraintSet.END, rightMargin);
                }
            } else if (changedView == leftHandle) {
                //两个handle之间的距离
                float leftMargin = rightHandle.getLeft() - left - leftHandle.getWidth();
                //右边itemView的偏移量
                int rightMargin = (int) (leftMargin - minDistance);
                // An excess gap grows the right handle's END margin by the same amount, so the
                // right handle follows leftward, before the left handle's START margin takes the
                // new x.
                if (rightMargin > 0) {
                    constraintSet.setMargin(rightHandle.getId(), ConstraintSet.END, getWidth() - rightHandle.getRight() + rightMargin);
                    constraintSet.setMargin(leftHandle.getId(), ConstraintSet.START, left);
                } else if (leftMargin >= edgeOffset) {
                    constraintSet.setMargin(leftHandle.getId(), ConstraintSet.START, left);
                }
            } else if (changedView == middleHandle) {
                //左边view紧贴在中间view的左侧
                int leftMargin = left - leftHandle.getWidth();
                // leftOffset is how far the left handle shifts. Taking it off the right handle's
                // END margin moves the right handle the same distance, so the range slides as a
                // whole and its width stays the same.
                int leftOffset = leftMargin - leftHandle.getLeft();
                int rightMargin = getWidth() - rightHandle.getRight() - leftOffset;
                constraintSet.setMargin(rightHandle.getId(), ConstraintSet.END, rightMargin);
                constraintSet.setMargin(leftHandle.getId(), ConstraintSet.START, leftMargin);
            }
            constraintSet.applyTo(contentLayout);
            if (rangeListener != null) {
                // Fractions are taken over the width left after both handles. For example, in a
                // 500 px bar with 40 px handles, a left handle at 42 and a right handle ending 63
                // px from the right edge give 42/420 = 0.1 and 1 - 63/420 = 0.85.
                float totalWidth = getWidth() - leftHandle.getWidth() - rightHandle.getWidth();
                float leftPercent = leftHandle.getLeft() / totalWidth;
                float rightPercent = 1 - (getWidth() - rightHandle.getRight()) / totalWidth;
                rangeListener.onRangeChanging(leftPercent, rightPercent);
            }
        }

        /**
         * 在释放手指时回调的方法
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (rangeListener != null) {
                // When totalWidth is zero, for instance before layout, float division yields NaN
                // or infinity instead of throwing.
                float totalWidth = getWidth() - leftHandle.getWidth() - rightHandle.getWidth();
                float leftPercent = leftHandle.getLeft() / totalWidth;
                float rightPercent = 1 - (getWidth() - rightHandle.getRight()) / totalWidth;
                rangeListener.onRangeReleased(leftPercent, rightPercent);
            }
        }

        /**
         * 判断是否捕获当前触摸View
         *
         * @param child view
         * @param pointerId 触摸手指的pointerId
         */
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the two handles and the middle block start a drag. Touches on the track or
            // progress view are not captured.
            return child == rightHandle || child == leftHandle || child == middleHandle;
        }
    };


    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // With attachToRoot true, inflate returns the root it was given, so contentLayout is this
        // bar itself and every ConstraintSet below edits constraints inside it.
        contentLayout = (ConstraintLayout)
                LayoutInflater
                        .from(getContext())
                        .inflate(R.layout.seek_bar_layout, this, true);
        contentLayout.setBackgroundColor(0xffaa66cc);
        trackView = contentLayout.findViewById(R.id.v_video_track);
        progressView = contentLayout.findViewById(R.id.v_progress);
        leftHandle = contentLayout.findViewById(R.id.v_handle_left);
        rightHandle = contentLayout.findViewById(R.id.v_handle_right);
        middleHandle = contentLayout.findViewById(R.id.v_center_view);
        // This runs during construction, before any listener can be set, so the onRangeReset call
        // from here reaches no one.
        resetRange();
        // The helper has to exist before the first touch, because both touch overrides call it
        // without a null check.
        dragHelper = ViewDragHelper.create(this, dragCallback);
        adjustInitialPositions();
    }

    public void resetRange() {
        leftHandle.setVisibility(View.VISIBLE);
        trackView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        rightHandle.setVisibility(View.VISIBLE);
        rightHandle.setVisibility(View.VISIBLE);
        middleHandle.setVisibility(View.VISIBLE);
        if (rangeListener != null) {
            rangeListener.onRangeReset(0, 1);
        }
    }

    public void adjustInitialPositions() {
        // Posted so the body runs after layout, when the widths are known. Until then minDistance
        // and edgeOffset keep their default of 0.
        post(new Runnable() {
            @Override
            public void run() {
                float totalWidth = getWidth() - rightHandle.getWidth() - rightHandle.getWidth();
                float leftPercent = 0;
                // With leftPercent fixed at 0, minDistance becomes the whole track width and
                // edgeOffset becomes 0, and the right handle's END margin is set to 0 against the
                // bar's right edge.
                minDistance = totalWidth - leftPercent * totalWidth;
                edgeOffset = leftPercent * totalWidth;
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(contentLayout);
                constraintSet.setMargin(rightHandle.getId(), ConstraintSet.END, (int) edgeOffset);
                constraintSet.applyTo(contentLayout);
            }
        });
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Lets the helper take the gesture away from child views once it starts dragging a
        // captured view.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Each event first claims the gesture from ancestors. A move that is more vertical than
        // horizontal then releases it, so a scrolling parent can take over. For example, a step of
        // 3 px right and 8 px down releases it.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                if (Math.abs(deltaX) < Math.abs(deltaY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }

        // Updated on every action, so the comparison above measures the step since the previous
        // event, not since the finger went down.
        lastX = x;
        lastY = y;
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view, which the helper needs
        // to follow a drag from its down event.
        return true;
    }

    public void setRangeStateChangeListener(RangeStateListener listener) {
        rangeListener = listener;
    }

    public interface RangeStateListener {
        /**
         * 拖动handler时触发该方法
         */
        void onRangeChanging(float leftPercent, float rightPercent);

        /**
         * seekbar恢复为初始状态时触发该方法
         */
        void onRangeReset(float leftPercent, float rightPercent);

        /**
         * 用户松手时触发该方法
         */
        void onRangeReleased(float leftPercent, float rightPercent);
    }
}
