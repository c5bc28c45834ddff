/*
 * Holds a Surface attached through attachSurface(). release() calls stop(), releases the Surface
 * only when ownSurface was true, and clears the reference so a repeated release skips the Surface.
 */
package com.music.beat.slideshow.rhythm.encoder;

import android.annotation.TargetApi;
import android.view.Surface;

@TargetApi(18)
public class WindowSurface extends EglSurfaceBase {

    private Surface surface;
    private boolean ownsSurface;

    public WindowSurface(MediaEncoderHost host, Surface surface, boolean ownSurface) {
        super(host);
        attachSurface(surface);

        this.surface = surface;
        this.ownsSurface = ownSurface;
    }

    public void release() {
        stop();
        if (surface != null) {
            if (ownsSurface) {
                surface.release();
            }
            surface = null;
        }
    }


}
