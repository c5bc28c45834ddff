/*
 * A Gallery subclass with only the two basic constructors, so it can be built in code or inflated
 * from an XML layout.
 */
package org.nordavia.lib.resource.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A horizontal, scrolling row of adapter cells.
 */
public class DMWBHorizontalListView extends Gallery {

    public DMWBHorizontalListView(Context context) {
        super(context);
    }

    public DMWBHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
