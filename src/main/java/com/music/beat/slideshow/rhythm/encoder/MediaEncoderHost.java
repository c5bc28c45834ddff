package com.music.beat.slideshow.rhythm.encoder;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * The EGL display, config and context current on the GL thread that creates it (the preview's), so
 * encoder surfaces share the preview's textures, programs and framebuffers. Create and use it on
 * that thread only.
 */
@TargetApi(18)
public class MediaEncoderHost {
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface viewDrawSurface;
    private final EGLSurface viewReadSurface;
    private final EGLConfig config;

    public MediaEncoderHost() {
        // Must run while the preview's context is current; otherwise these handles are the EGL_NO_
        // values.
        display = EGL14.eglGetCurrentDisplay();
        context = EGL14.eglGetCurrentContext();
        viewDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        viewReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        // The config the context was made with, looked up by its id.
        int[] configId = new int[1];
        // Choosing by the same id yields the context's own config, so window surfaces made with it
        // can be made current with that context.
        EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, configId, 0);
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE}, 0,
                configs, 0, 1, count, 0);
        // When nothing matches, count[0] is 0 and config stays null.
        config = configs[0];
    }

    EGLSurface createWindowSurface(Object surface) {
        return EGL14.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE}, 0);
    }

    void makeCurrent(EGLSurface surface) {
        // The encoder surface serves both for drawing and for reading.
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    boolean swapBuffers(EGLSurface surface) {
        return EGL14.eglSwapBuffers(display, surface);
    }

    void setPresentationTime(EGLSurface surface, long nanos) {
        EGLExt.eglPresentationTimeANDROID(display, surface, nanos);
    }

    void releaseSurface(EGLSurface surface) {
        if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, surface);
        }
    }

    /**
     * Makes the preview's own surfaces current again.
     */
    public void makeViewCurrent() {
        // Call after drawing to an encoder surface, or the preview's next frame goes to the
        // encoder instead.
        EGL14.eglMakeCurrent(display, viewDrawSurface, viewReadSurface, context);
    }
}
