package com.music.beat.slideshow.rhythm.core;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.music.beat.slideshow.rhythm.filter.FilterGroup;

import org.photoart.lib.filter.gpu.util.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the photo through the session's filter group on the view's GL thread, on request. Groups
 * and photos handed over from other threads are taken up at the next frame. While recording, the
 * frame goes into the recorder's input surface instead of the screen.
 */
public class RhythmRenderer implements GLSurfaceView.Renderer {
    /**
     * The EGL_RECORDABLE_ANDROID attribute key, asked for in chooseConfig so the encoder's input
     * surface can use the preview's config.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * Clip-space corners in the order bottom-left, bottom-right, top-left, top-right; TEXTURE must
     * list its coordinates in this same order.
     */
    private static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };
    /** The bitmap's first row is its top, so the quad's top takes texture row 0. */
    private static final float[] TEXTURE = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    private final RhythmSurfaceView surfaceView;
    /**
     * Built once and shared by every frame; toBuffer leaves them rewound to position 0.
     */
    private final FloatBuffer cubeBuffer = toBuffer(CUBE);
    private final FloatBuffer textureBuffer = toBuffer(TEXTURE);

    private FilterGroup filterGroup;
    private FilterGroup pendingGroup;
    private boolean groupChanged;
    private boolean forExport;
    private Bitmap pendingBitmap;
    private boolean recyclePending;
    private int baseTexture = GlUtils.NO_TEXTURE;
    private int viewWidth;
    private int viewHeight;
    private int groupWidth;
    private int groupHeight;
    private VideoRecorder videoRecorder;
    private volatile boolean recording;

    public RhythmRenderer(RhythmSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        // GLSurfaceView throws unless the client version and config chooser are set before
        // setRenderer.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setEGLConfigChooser(new RecordableConfigChooser());
        surfaceView.setRenderer(this);
        // Frames are drawn only when requestRender is called, not continuously.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Four bytes per float, e.g. CUBE's 8 floats take 32 bytes; GL needs direct, native-order
        // buffers.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * The group to draw from the next frame on; an export group is sized to the recording frame.
     */
    public synchronized void setFilterGroup(FilterGroup group, boolean forExport) {
        // Only stored here; applyPending initialises it on the GL thread, where its GL calls have
        // a context.
        this.pendingGroup = group;
        this.forExport = forExport;
        this.groupChanged = true;
    }

    /**
     * The photo to draw from the next frame on; with recycle set it is recycled once uploaded.
     */
    public synchronized void setBaseBitmap(Bitmap bitmap, boolean recycle) {
        // A pending photo that was never uploaded is recycled here if it was handed over for
        // recycling, unless the same bitmap is passed again.
        if (pendingBitmap != null && recyclePending && pendingBitmap != bitmap) {
            pendingBitmap.recycle();
        }
        this.pendingBitmap = bitmap;
        this.recyclePending = recycle;
    }

    public synchronized void setVideoRecorder(VideoRecorder videoRecorder) {
        this.videoRecorder = videoRecorder;
    }

    /**
     * Volatile because onDrawFrame reads it outside the lock.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        synchronized (this) {
            // A new surface comes with a new context: everything is uploaded again.
            baseTexture = GlUtils.NO_TEXTURE;
            // The current group goes back to pending so it is initialised in the new context,
            // unless a newer group is already waiting; the newer one wins.
            if (filterGroup != null && pendingGroup == null) {
                pendingGroup = filterGroup;
                groupChanged = true;
            }
            // Its GL objects belonged to the lost context, so it is dropped without release.
            filterGroup = null;
        }
        surfaceView.setReady();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        synchronized (this) {
            viewWidth = width;
            viewHeight = height;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        FilterGroup group;
        VideoRecorder recorder;
        synchronized (this) {
            // Pending work and GL uploads run under the lock, so setters never see a half-applied
            // swap.
            applyPending();
            group = filterGroup;
            recorder = videoRecorder;
        }
        // Until both a group and an uploaded photo exist, the frame is only cleared to black.
        if (group != null && baseTexture != GlUtils.NO_TEXTURE) {
            final FilterGroup drawGroup = group;
            // While recording, the frame goes only into the encoder's surface; the screen is not
            // updated.
            if (recording && recorder != null) {
                recorder.drawFrame(new Runnable() {
                    @Override
                    public void run() {
                        drawGroup(drawGroup);
                    }
                });
                return;
            }
            // The first frame after a recording drops the encoder's EGL surface; releaseSurface
            // does nothing while the recorder is active.
            if (recorder != null) recorder.releaseSurface();
            drawGroup(group);
            return;
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    private void drawGroup(FilterGroup group) {
        // The group's size, which for an export group is the recording frame and can differ from
        // the view.
        GLES20.glViewport(0, 0, groupWidth, groupHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The effects take the frame size through the group's offset arguments.
        group.drawWithFilters(baseTexture, cubeBuffer, textureBuffer, groupWidth, groupHeight, false);
    }

    /**
     * GL thread: swaps in a new group (initialised and sized) and uploads a new photo.
     */
    private void applyPending() {
        // View size by default; an export group takes the recorder's size once the recorder has
        // one.
        int width = viewWidth;
        int height = viewHeight;
        if (forExport && videoRecorder != null && videoRecorder.getWidth() > 0) {
            width = videoRecorder.getWidth();
            height = videoRecorder.getHeight();
        }
        if (groupChanged) {
            groupChanged = false;
            // A group that is set again to itself is kept, not released.
            if (filterGroup != null && filterGroup != pendingGroup) {
                filterGroup.release();
            }
            filterGroup = pendingGroup;
            pendingGroup = null;
            if (filterGroup != null) {
                filterGroup.init();
                filterGroup.onSizeChanged(width, height);
                groupWidth = width;
                groupHeight = height;
            }
        } else if (filterGroup != null && (groupWidth != width || groupHeight != height)) {
            filterGroup.onSizeChanged(width, height);
            groupWidth = width;
            groupHeight = height;
        }
        if (pendingBitmap != null) {
            // A bitmap the caller has recycled meanwhile is skipped and the old texture kept.
            if (!pendingBitmap.isRecycled()) {
                if (baseTexture != GlUtils.NO_TEXTURE) {
                    // The old texture is deleted before the new upload so textures do not pile up.
                    GLES20.glDeleteTextures(1, new int[]{baseTexture}, 0);
                }
                baseTexture = GlUtils.loadTexture(pendingBitmap, GlUtils.NO_TEXTURE, recyclePending);
            }
            pendingBitmap = null;
        }
    }

    /**
     * RGBA 8888 for GLES 2 that a video encoder's surface can also take.
     */
    private static class RecordableConfigChooser implements GLSurfaceView.EGLConfigChooser {
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] attributes = {
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL_RECORDABLE_ANDROID, 1,
                    EGL10.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
                // Without a recordable config the preview still works; only recording may fail.
                attributes[10] = EGL10.EGL_NONE;
                egl.eglChooseConfig(display, attributes, configs, 1, count);
            }
            return configs[0];
        }
    }
}
