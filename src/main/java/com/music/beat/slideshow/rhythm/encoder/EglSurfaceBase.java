package com.music.beat.slideshow.rhythm.encoder;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * An EGL window surface made on a MediaEncoderHost: what is drawn while it is current goes to the
 * surface it was attached to once swapBuffers runs.
 */
@TargetApi(18)
public class EglSurfaceBase {
    protected final MediaEncoderHost host;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    public EglSurfaceBase(MediaEncoderHost host) {
        this.host = host;
    }

    public void attachSurface(Object surface) {
        // Overwrites the handle without destroying the previous EGL surface, so stop the old one
        // before attaching again.
        eglSurface = host.createWindowSurface(surface);
    }

    public void makeCurrent() {
        host.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return host.swapBuffers(eglSurface);
    }

    /**
     * The time stamp of the frame drawn since the last swap, in nanoseconds.
     */
    public void setPresentationTime(long nanos) {
        // Call before swapBuffers; the swap hands the frame on with this stamp.
        host.setPresentationTime(eglSurface, nanos);
    }

    /**
     * Destroys the EGL surface.
     */
    public void stop() {
        host.releaseSurface(eglSurface);
        // Reset so a second stop passes EGL_NO_SURFACE, which releaseSurface skips.
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
