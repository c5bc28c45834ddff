/*
 * Tip overlay that inflates an image layout into itself and removes itself from its parent when
 * tapped anywhere. Callers pass it a bitmap to show. A null or recycled bitmap is ignored, and the
 * previously shown image stays.
 */
package com.music.beat.slideshow.widget.tips;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.music.beat.slideshow.R;

public class MagicTipTwo extends FrameLayout {
    private ImageView imageView;

    public MagicTipTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MagicTipTwo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.magic_tip_layout_two, this, true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) getParent();
                parent.removeView(MagicTipTwo.this);
            }
        });
        imageView = findViewById(R.id.iv_magic_tips_two);
    }

    public void setResource(Bitmap bitmap) {
        if (imageView != null){
            // Drawing a recycled bitmap throws, so such a bitmap is skipped and the image view
            // keeps its current content.
            if (bitmap != null && !bitmap.isRecycled()){
                imageView.setImageBitmap(bitmap);
            }
        }
    }

}
