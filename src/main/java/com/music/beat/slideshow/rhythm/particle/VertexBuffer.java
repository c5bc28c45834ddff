package com.music.beat.slideshow.rhythm.particle;

/**
 * The shared vertex buffer under the names the flow, spin2, bitmap and texture stores use.
 */
public class VertexBuffer extends com.music.beat.slideshow.rhythm.effects.VertexBuffer {

    public VertexBuffer(float[] vertexData) {
        super(vertexData);
    }

    /**
     * These are plain aliases of bindAttribute, disableAttribute and putRange, with the arguments
     * passed through in the same order.
     */
    public void setVertexAttribPointer(int offset, int attributeLocation, int componentCount, int stride) {
        bindAttribute(offset, attributeLocation, componentCount, stride);
    }

    public void disableVertexAttrib(int attributeLocation) {
        disableAttribute(attributeLocation);
    }

    public void updateBuffer(float[] data, int offset, int count) {
        putRange(data, offset, count);
    }
}
