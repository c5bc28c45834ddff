/*
 * Inflates the music cut-bar layout into itself at construction and lets callers attach a
 * MusicClipView.RangeListener to the clip view inside that layout, so range changes go straight
 * from the clip view to the caller.
 */
package com.music.beat.slideshow.widget.opbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.music.beat.slideshow.R;
import com.music.beat.slideshow.widget.MusicClipView;

public class CameraMusicCutBar extends RelativeLayout {
    private View cutHandle;
    private TextView startLabel;
    private TextView endLabel;
    private MusicClipView clipView;

    public CameraMusicCutBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CameraMusicCutBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing true attaches the inflated views to this bar, so the findViewById calls below
        // search those new children.
        LayoutInflater.from(context).inflate(R.layout.camera_music_cut_bar, this, true);
        clipView = findViewById(R.id.music_clip_view);
        cutHandle = findViewById(R.id.cut_handle);
        startLabel = findViewById(R.id.start_label);
        endLabel = findViewById(R.id.end_label);
    }

    public void setClipListener(MusicClipView.RangeListener listener) {
        // If the layout has no view with the clip-view id, findViewById returned null and the
        // listener is dropped without any error.
        if (clipView != null) {
            clipView.setListener(listener);
        }
    }
}
