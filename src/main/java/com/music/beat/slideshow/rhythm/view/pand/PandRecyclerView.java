package com.music.beat.slideshow.rhythm.view.pand;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list that shows a PandAdapter: group icons, with the items of the open group laid out after
 * its icon.
 */
public class PandRecyclerView extends RecyclerView {

    /**
     * This class adds no behaviour. PandAdapter uses it only to scroll to a group row or an item
     * row.
     */
    public PandRecyclerView(Context context) {
        super(context);
    }

    public PandRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PandRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
