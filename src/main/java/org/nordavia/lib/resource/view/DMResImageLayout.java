/*
 * A LinearLayout that keeps a click listener, a selected position and a selected-item background
 * set through its setters; setting an adapter first removes all child views.
 */
package org.nordavia.lib.resource.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.nordavia.lib.res.layout.ImageLayoutAdapter;

public class DMResImageLayout extends LinearLayout {

	private Context context;
	/**
	 * -1 means no position has been selected; setSelectImageLocation stores any value without a
	 * range check.
	 */
	private int selectedPosition = -1;
	private Drawable selectedBackground = null;
	private View selectedView = null;

	public OnItemClickListener itemClickListener;

	public DMResImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setAdapter(ImageLayoutAdapter adapter) {
		// Children are removed before the adapter check, so passing null simply empties the
		// layout.
		this.removeAllViews();
		if (adapter != null) {
			// A non-null adapter is not supported and fails with a NullPointerException.
			throw null;
		}
	}

	public void setOnItemClickListener(OnItemClickListener l)
	{
		itemClickListener = l;
	}

	public void setSelectImageLocation(int position) {
		this.selectedPosition = position;
	}

	public void setSelectViewBackImage(Drawable selectedBackground) {
		this.selectedBackground = selectedBackground;
	}

	public interface OnItemClickListener {

	}
}
