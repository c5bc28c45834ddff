/*
 * An op bar offering five style choices, each a RhythmFilterItem that is tagged with a type from 0
 * to 4 at inflation. A click selects that item, deselects the rest and reports the type through
 * FilterListener. Setting the listener schedules refreshIcon. refreshIcon loads one 76dp icon from
 * a fixed asset path, hands it to every item and sets a zoom computed from the time since the last
 * setBeat(true). That zoom is 1.3 right at a beat and falls linearly to 1 over 0.2 s. Both header
 * buttons dismiss the bar and recycle the shared icon.
 */
package com.music.beat.slideshow.rhythm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.music.beat.slideshow.rhythm.core.BitmapLoader;
import com.music.beat.slideshow.rhythm.core.BitmapRequest;
import com.music.beat.slideshow.widget.opbar.NormalOpBar;

import org.nordavia.lib.util.ScreenUtil;

public class RhythmFilterView extends NormalOpBar implements View.OnClickListener {

    private RhythmFilterItem filterItem0;
    private RhythmFilterItem filterItem1;
    private RhythmFilterItem filterItem2;
    private RhythmFilterItem filterItem3;
    private RhythmFilterItem filterItem4;


    private FilterListener filterListener;
    private Bitmap iconBitmap;
    /**
     * Epoch milliseconds of the last beat. It is 0 until setBeat(true), which keeps the computed
     * zoom at 1.
     */
    private long startTime;

    public RhythmFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RhythmFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RhythmFilterView(Context context) {
        super(context);
    }

    /**
     * The items still hold the recycled icon, which their onDraw skips; the next refreshIcon loads
     * a fresh one.
     */
    protected void onLeftClick() {
        dismiss();
        if (this.iconBitmap != null && !this.iconBitmap.isRecycled()) {
            this.iconBitmap.recycle();
            this.iconBitmap = null;
        }
    }

    protected void onRightClick() {
        dismiss();
        if (this.iconBitmap != null && !this.iconBitmap.isRecycled()) {
            this.iconBitmap.recycle();
            this.iconBitmap = null;
        }
    }


    /**
     * Types are set here, before any scale arrives, because RhythmFilterItem accepts a scale only
     * for types 2–4. An id absent from the layout leaves its field null, and every later use
     * checks for that.
     */
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(2131492935, this, true);

        this.filterItem0 = findViewById(2131296796);
        if (this.filterItem0 != null) {
            this.filterItem0.setType(0);
            this.filterItem0.setOnClickListener(this);
        }

        this.filterItem1 = findViewById(2131296799);
        if (this.filterItem1 != null) {
        	this.filterItem1.setType(1);
            this.filterItem1.setOnClickListener(this);
        }

        this.filterItem2 = findViewById(2131296798);
        if (this.filterItem2 != null) {
        	this.filterItem2.setType(2);
            this.filterItem2.setOnClickListener(this);
        }

        this.filterItem3 = findViewById(2131296800);
        if (this.filterItem3 != null) {
        	this.filterItem3.setType(3);
            this.filterItem3.setOnClickListener(this);
        }

        this.filterItem4 = findViewById(2131296797);
        if (this.filterItem4 != null) {
        	this.filterItem4.setType(4);
            this.filterItem4.setOnClickListener(this);
        }

        bindViews();
    }

    protected String getTitle() {
        return "Style";
    }

    public void onClick(View v) {
        if (v instanceof RhythmFilterItem) {
            RhythmFilterItem item = (RhythmFilterItem) v;
            // Selection is updated before the listener is called, so the listener sees the new
            // item already selected.
            this.setSelectType(item.getType());
            if (this.filterListener != null) {
                this.filterListener.onTypeSelected(item.getType());
            }
        }
    }


    /**
     * The work is posted, so the decode and the item updates run on the UI thread. A null context
     * does nothing. The icon is decoded once and reused until a header button recycles it.
     */
    public void refreshIcon(Context context) {
        if(context == null) {
            return;
        }

        post(new Runnable() {
            public void run() {

                if ((iconBitmap == null || iconBitmap.isRecycled()) && !TextUtils.isEmpty("rhythm/rhythm_filter_icon.jpg")) {

                    int iconSize = ScreenUtil.dip2px(context, 76.0f);
                    BitmapLoader bitmapLoader = new BitmapLoader();
                    Bitmap bitmap = bitmapLoader.loadBitmap(context, new BitmapRequest(iconSize, iconSize, "rhythm/rhythm_filter_icon.jpg", true));
                    // A failed load leaves iconBitmap unset, and the check below ends the update.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        iconBitmap = bitmap;
                    }
                }


                if (iconBitmap == null || iconBitmap.isRecycled()) {
                    return;
                }

                // Example: 100 ms after a beat, times is 0.15, so scaleRate is 0.15 and the final
                // scale 1.15. From 200 ms on the scale is 1.0.
                float times = (System.currentTimeMillis() - startTime) * 1.5f/ 1000;
                float scaleRate = 0.3f -  times;
                if (scaleRate < 0) {
                    scaleRate = 0;
                }

                // Caps the zoom at 1.3 when the elapsed time is negative, which happens if the
                // clock reads earlier than startTime.
                if (scaleRate > 0.3f) {
                    scaleRate = 0.3f;
                }

                scaleRate = 1.0f + scaleRate;

                // All five items share one bitmap; types 0 and 1 ignore the scale, so only items
                // 2–4 zoom.
                if (filterItem0 != null && iconBitmap != null) {
                	filterItem0.setBitmap(iconBitmap);
                	filterItem0.setScale(scaleRate);
                    filterItem0.invalidate();
                }

                if (filterItem1 != null && iconBitmap != null) {
                	filterItem1.setBitmap(iconBitmap);
                	filterItem1.setScale(scaleRate);
                    filterItem1.invalidate();
                }

                if (filterItem2 != null && iconBitmap != null) {
                	filterItem2.setBitmap(iconBitmap);
                	filterItem2.setScale(scaleRate);
                    filterItem2.invalidate();
                }


                if (filterItem3 != null && iconBitmap != null) {
                	filterItem3.setBitmap(iconBitmap);
                	filterItem3.setScale(scaleRate);
                    filterItem3.invalidate();
                }

                if (filterItem4 != null && iconBitmap != null) {
                	filterItem4.setBitmap(iconBitmap);
                	filterItem4.setScale(scaleRate);
                    filterItem4.invalidate();
                }
            }
        });
    }



    /**
     * Receives the type, 0 to 4, of the item the user clicked.
     */
    public interface FilterListener {
        public void onTypeSelected(int type);
    }


    /**
     * Only a beat resets the zoom start time; false leaves it unchanged.
     */
    public void setBeat(boolean isBeat) {
        if (isBeat) {
            startTime = System.currentTimeMillis();
        }
    }


    public void setFilterListener(FilterListener listener) {
        this.filterListener = listener;
        // Runs on a later UI-thread turn; refreshIcon posts once more, so the icon loads two turns
        // later.
        post(new Runnable() {
            public void run() {
                refreshIcon(getContext());
            }
        });
    }


    public void setSelectType(int type) {

        // Every item is cleared first, so a type outside 0–4, or one whose item is absent, leaves
        // nothing selected.
        if (filterItem0 != null) {
        	filterItem0.setSelected(false);
        }

        if (filterItem1 != null) {
        	filterItem1.setSelected(false);
        }

        if (filterItem2 != null) {
        	filterItem2.setSelected(false);
        }
        
        if (filterItem3 != null) {
        	filterItem3.setSelected(false);
        }

        if (filterItem4 != null) {
        	filterItem4.setSelected(false);
        }


        if (type == 0 && filterItem0 != null) {
        	filterItem0.setSelected(true);
            return;
        }

        if (type == 1 && filterItem1 != null) {
        	filterItem1.setSelected(true);
            return;
        }


        if (type == 2 && filterItem2 != null) {
        	filterItem2.setSelected(true);
            return;
        }


        if (type == 3 && filterItem3 != null) {
        	filterItem3.setSelected(true);
            return;
        }

        if (type == 4 && filterItem4 != null) {
        	filterItem4.setSelected(true);
            return;
        }
    }
}
