/*
 * Sets horizontal gaps between the items of a RecyclerView. The first item gets firstSpacing on
 * its left, every other item gets spacing on its left, and the last item also gets lastSpacing on
 * its right.
 */
package com.music.beat.slideshow.adapter.spacing;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int firstSpacing = 0;
    private int lastSpacing = 0;
    private int spacing = 0;


    public SpacingItemDecoration(int firstSpacing, int lastSpacing, int spacing) {
        this.firstSpacing = firstSpacing;
        this.lastSpacing = lastSpacing;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Views without an adapter position get no offsets.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // With 3 items, first=16, last=16 and spacing=8, the items get left 16; left 8; and left 8
        // with right 16. A single item only matches this branch, so lastSpacing is not applied to
        // it.
        if (position == 0) {
            outRect.set(firstSpacing, 0, 0, 0);
        } else if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.set(spacing, 0, lastSpacing, 0);
        } else {
            outRect.set(spacing, 0, 0, 0);
        }
    }
}
