/*
 * Per-frame drawing contract for the rhythm effects: draw paints onto a canvas from a level and a
 * float list.
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Canvas;

import java.util.concurrent.CopyOnWriteArrayList;

public interface RhythmDrawer {
    void release();
    void draw(Canvas canvas, float f, Context context, CopyOnWriteArrayList<Float> copyOnWriteArrayList);
}
