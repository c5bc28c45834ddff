/*
 * GLSurfaceView that creates and owns a RhythmRenderer at construction and forwards filter groups
 * and the base bitmap to it. Its ready flag starts false and turns true only through setReady;
 * RhythmController polls it before rendering.
 */
package com.music.beat.slideshow.rhythm.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.music.beat.slideshow.rhythm.filter.FilterGroup;

public class RhythmSurfaceView extends GLSurfaceView {
    private boolean ready = false;
    private RhythmRenderer renderer;

    public RhythmSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer();
    }

    private void initRenderer() {
        renderer = new RhythmRenderer(this);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Once set, the flag is never cleared.
     */
    public void setReady() {
        this.ready = true;
    }

    public void setFilterGroup(FilterGroup group, boolean forExport) {
        if (renderer != null) {
            renderer.setFilterGroup(group, forExport);
        }
    }

    public RhythmRenderer getRenderer() {
        return renderer;
    }

    public void setBaseBitmap(Bitmap bitmap) {
        if (renderer != null) {
            renderer.setBaseBitmap(bitmap, true);
        }
    }
}
