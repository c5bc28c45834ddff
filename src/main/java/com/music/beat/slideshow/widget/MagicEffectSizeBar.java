/*
 * Collapsible panel that wraps a vertical seek bar and reports the bar's position as a fraction
 * from 0 to 1. initView inflates the layout and registers this view as the inner seek bar's
 * listener, and onProgressChanged turns progress over max into the value passed to
 * EffectSizeListener. Losing focus calls collapse, which shrinks the panel's height from 130dp to
 * 30dp over 200 ms and then hides it.
 */
package com.music.beat.slideshow.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.music.beat.slideshow.R;

import org.nordavia.lib.util.ScreenUtil;

public class MagicEffectSizeBar extends RelativeLayout implements View.OnFocusChangeListener, SimpleVerticalSeekBar.ProgressListener {

    private EffectSizeListener listener;
    private SimpleVerticalSeekBar seekBar;

    public interface EffectSizeListener {
        void onValueChanged(float scalar);
    }

    public MagicEffectSizeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MagicEffectSizeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOnFocusChangeListener(this);
        LayoutInflater.from(context).inflate(R.layout.layout_effect_bar, this, true);
        seekBar = findViewById(R.id.effect_seekbar);
        seekBar.setListener(this);
    }

    @Override
    public void onProgressChanged(int progress, int max) {
        // Guards the division below; for example, progress 37 of max 100 reports 0.37f.
        if (max <= 0)
            return;

        if (listener != null)
            listener.onValueChanged((float)progress/max);
    }

    public void collapse(){
        // An already hidden panel is skipped, so a repeated focus loss does not start another
        // animation.
        if (getVisibility() == View.GONE) {
            return;
        }

        // The animation always starts from 130dp, whatever the current height is, and each frame
        // writes its height into the layout params and then requests layout.
        int expandedHeight = ScreenUtil.dip2px(getContext(), 130);
        int collapsedHeight =  ScreenUtil.dip2px(getContext(), 30);

        // 高度变化动画
        ValueAnimator heightValueAnimator = ValueAnimator.ofInt(expandedHeight, collapsedHeight);
        heightValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int newHeight = (Integer) animation.getAnimatedValue();
                getLayoutParams().height = newHeight;
                requestLayout();
            }
        });
        // 动画监听
        heightValueAnimator.addListener(new AnimatorListenerAdapter() {
            // Hiding on cancel as well as on end makes sure the panel finishes GONE even when the
            // animation is stopped early.
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(View.GONE);
            }
        });
        // 启动执行动画
        heightValueAnimator.setDuration(200);
        heightValueAnimator.setInterpolator(new LinearInterpolator());
        heightValueAnimator.start();

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            collapse();
        }
    }

    public void setEffectSizeBarListener(EffectSizeListener listener){
        this.listener = listener;
    }

    /**
     * Values outside 0..1 are ignored; for example, 0.5 with max 100 sets progress 50. This path
     * does not fire EffectSizeListener, because the seek bar calls its listener only from touch
     * events.
     */
    public void setSeekbarScalar(float scalar){
        if (seekBar==null||scalar < 0f || scalar > 1f)
            return;

        seekBar.setProgress((int)(seekBar.getMax()*scalar));

    }
}
