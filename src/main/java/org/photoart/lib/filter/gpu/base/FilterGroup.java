/*
 * Keeps the filter list plus two parallel arrays in which framebuffer i renders into texture i.
 * onSizeChanged first forwards the size to the filters, then deletes the old pair and builds a new
 * one at the new size. release and every resize delete the previous pair first, so GL names do not
 * pile up. The quad and texture-coordinate buffers are built once in the constructor. Every GL
 * call here needs the group's GL context current on the calling thread.
 */
package org.photoart.lib.filter.gpu.base;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

/**
 * Runs a list of filters one after another. init and size reach every filter; each size change
 * makes one framebuffer (with its texture) per filter but the last, or two that alternate when
 * loopFrameBuffers is set. The drawing itself is the subclass's.
 */
public class FilterGroup extends BaseFilter {
    /** Full-screen quad, triangle-strip order. */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };
    /** Texture coordinates for reading a framebuffer texture, whose first row is the bottom. */
    public static final float[] FRAME_BUFFER_TEXTURE = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    /**
     * May be null. Every loop over it also skips null entries.
     */
    protected List<BaseFilter> filters;
    /**
     * frameBuffers[i] has frameBufferTextures[i] attached. Both are null before the first size
     * change and after release.
     */
    protected int[] frameBuffers;
    protected int[] frameBufferTextures;
    protected boolean useSecondBuffer;
    /**
     * Read only in onSizeChanged, so a change takes effect at the next size change.
     */
    protected boolean loopFrameBuffers;
    protected boolean debug;
    protected boolean flipHorizontal, flipVertical;
    protected float[] clearColor = {0.0f, 0.0f, 0.0f, 1.0f};
    protected int rotation;
    protected FloatBuffer glCubeBuffer;
    protected FloatBuffer glTextureBuffer;

    /**
     * Stores the caller's list itself, so later edits to that list are seen by init, resize and
     * release.
     */
    public FilterGroup(List<BaseFilter> filters) {
        this.filters = filters;
        glCubeBuffer = toBuffer(CUBE);
        glTextureBuffer = toBuffer(FRAME_BUFFER_TEXTURE);
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Four bytes per float, so CUBE's 8 floats take 32 bytes. The buffer is direct and in
        // native order so GL can read its memory as it is.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end; resetting it to 0 lets readers start at the first
        // vertex.
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void onInit() {
        super.onInit();
        if (filters != null) {
            for (BaseFilter filter : filters) {
                if (filter != null) filter.init();
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // With no list the method returns before the framebuffers are touched.
        if (filters == null) {
            return;
        }
        for (BaseFilter filter : filters) {
            if (filter != null) filter.onSizeChanged(width, height);
        }
        // The old textures have the previous size and cannot be reused.
        destroyFrameBuffers();
        // Three filters give 2 buffers either way, and a looping group of 1 gives 1. An empty,
        // non-looping list gives -1, which the next line raises to 0.
        int count = loopFrameBuffers ? Math.min(2, filters.size()) : filters.size() - 1;
        if (count < 0) count = 0;
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        for (int i = 0; i < count; i++) {
            GLES20.glGenFramebuffers(1, frameBuffers, i);
            GLES20.glGenTextures(1, frameBufferTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            // Passing null data allocates width×height RGBA storage without uploading anything.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            // Clamping keeps samples at the edges from wrapping to the opposite side.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            // With the texture as colour attachment 0, whatever is drawn into this framebuffer
            // lands in the texture.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
            // Unbinding leaves later drawing aimed at the default framebuffer.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * The index of the filter drawn last, straight to the output.
     */
    protected int findLastEnabledIndex() {
        // An empty list gives -1 too (0 - 1).
        return filters != null ? filters.size() - 1 : -1;
    }

    /**
     * Releases every filter and the framebuffers.
     */
    @Override
    public void release() {
        // The framebuffers go before the filters are released, and super runs last.
        destroyFrameBuffers();
        if (filters != null) {
            for (BaseFilter filter : filters) {
                if (filter != null) filter.release();
            }
        }
        super.release();
    }

    private void destroyFrameBuffers() {
        if (frameBufferTextures != null) {
            // Setting the field to null afterwards makes a second call a no-op.
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }
}
