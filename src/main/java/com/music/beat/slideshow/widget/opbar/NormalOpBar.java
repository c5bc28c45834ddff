/*
 * Base bar for operation panels. Each constructor inflates a shared layout with a title and a left
 * and a right control, then wires those controls and the bar itself to hooks that subclasses fill
 * in. Subclasses supply the title and the left and right actions. They may also override the
 * touch-down and content-click hooks, which do nothing by default. dismiss slides the bar down
 * while detaching it from its parent.
 */
package com.music.beat.slideshow.widget.opbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.music.beat.slideshow.R;

import java.util.Random;

public abstract class NormalOpBar extends RelativeLayout {
    public NormalOpBar(Context context) {
        super(context);
        inflateLayout(context);
    }

    public NormalOpBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public NormalOpBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    /**
     * Runs inside the super constructor chain, so subclass fields are not yet initialized when
     * getTitle() is called here.
     */
    protected void bindViews() {
        TextView tvTitle = findViewById(R.id.operate_title);
        tvTitle.setText(getTitle());

        View left = findViewById(R.id.operate_left);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        View right = findViewById(R.id.operate_right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });

        // Taps that no clickable child consumes fall through to the bar itself and reach
        // onContentClick.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentClick();
            }
        });
    }

    protected abstract void onLeftClick();

    protected abstract void onRightClick();

    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.normal_op_view, this, true);
        bindViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking off the pointer-index bits means only the first finger of a gesture matches.
        // Later fingers arrive as ACTION_POINTER_DOWN and do not call onTouchDown.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            onTouchDown();
        }
        // The hook runs before any child sees the event, and the event is still dispatched, so the
        // left and right controls keep receiving their clicks.
        return super.dispatchTouchEvent(ev);
    }

    protected void onTouchDown() {
    }

    protected void onContentClick() {
    }

    protected int getRandomColor() {
        // Picks one entry of the random_colors array uniformly. An empty array would make nextInt
        // throw IllegalArgumentException.
        int[] cs = getResources().getIntArray(R.array.random_colors);
        Random random = new Random();
        int index = random.nextInt(cs.length);
        return cs[index];
    }

    protected abstract String getTitle();

    /**
     * The exit animation is started and then the view is removed in the same call; the parent
     * keeps drawing a removed view until its running animation ends, so the slide-down shows.
     */
    public void dismiss() {
        // With no parent the call does nothing, so a second dismiss after removal has no effect.
        if (getParent() != null) {
            // The translation runs from zero down to the bar's own height, so over 300 ms the bar
            // slides exactly out of its own bounds.
            Animation exitAnim = new TranslateAnimation(0, 0, 0, getHeight());
            exitAnim.setDuration(300);
            startAnimation(exitAnim);
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void setTitle(String title) {
        // Looks the title view up on each call and overwrites whatever getTitle supplied at
        // construction.
        TextView tvTitle = findViewById(R.id.operate_title);
        tvTitle.setText(title);
    }
}
