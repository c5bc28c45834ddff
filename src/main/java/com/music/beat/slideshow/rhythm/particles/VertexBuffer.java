package com.music.beat.slideshow.rhythm.particles;

/**
 * The shared vertex buffer under the names the spin and drift stores use.
 */
public class VertexBuffer extends com.music.beat.slideshow.rhythm.effects.VertexBuffer {

    public VertexBuffer(float[] vertexData) {
        super(vertexData);
    }

    /**
     * These are plain aliases of bindAttribute, disableAttribute and putRange, with the arguments
     * unchanged.
     */
    public void setAttributePointer(int offset, int attributeLocation, int componentCount, int stride) {
        bindAttribute(offset, attributeLocation, componentCount, stride);
    }

    public void unbindAttribute(int attributeLocation) {
        disableAttribute(attributeLocation);
    }

    public void writeVertices(float[] data, int offset, int count) {
        putRange(data, offset, count);
    }
}
