/*
 * Horizontal scroll view that creates its own single LinearLayout child with 10 dp padding on each
 * side and no scrollbar; callers add items through getLinearLayout rather than to the scroll view
 * itself.
 */
package com.cynefen.videoeditor.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import org.nordavia.lib.util.ScreenUtil;

public class WHorizontalScrollView extends HorizontalScrollView {

    private LinearLayout linearLayout;
    private OnItemClickListener itemClickListener;

    public WHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);
        linearLayout.setPadding(ScreenUtil.dip2px(context, 10), 0, ScreenUtil.dip2px(context, 10), 0);
        addView(linearLayout);
        setHorizontalScrollBarEnabled(false);
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    @Override
    public void removeAllViews() {
        if (linearLayout != null) {
            linearLayout.removeAllViews();
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {

    }
}
