/*
 * Linear layout manager that catches an IndexOutOfBoundsException raised while laying out children
 * and prints it, instead of letting it crash the app.
 */
package com.cynefen.videoeditor.material.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 重写LayoutManager 来 解决RecyclerView的Bug:
 * java.lang.IndexOutOfBoundsException: Inconsistency detected. Invalid view holder adapter positionViewHolder
 * <p/>
 * 调用超类（super class）的 onLayoutChildren()方法对 IndexOutOfBoundsException 进行异常捕获，打印出异常信息。
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    /**
     * RecyclerView calls this four-argument form when the manager is named in XML through its
     * layoutManager attribute.
     */
    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
