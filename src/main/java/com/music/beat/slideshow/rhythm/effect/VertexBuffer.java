/*
 * Renames the shared effects vertex buffer's methods for callers in this package. Each method
 * passes its arguments unchanged to the parent method of another name and adds no state of its
 * own.
 */
package com.music.beat.slideshow.rhythm.effect;

/**
 * The shared vertex buffer under the names the sprite store uses.
 */
public class VertexBuffer extends com.music.beat.slideshow.rhythm.effects.VertexBuffer {

    public VertexBuffer(float[] vertexData) {
        super(vertexData);
    }

    public void setVertexAttribPointer(int offset, int attributeLocation, int componentCount, int stride) {
        bindAttribute(offset, attributeLocation, componentCount, stride);
    }

    public void disableVertexAttribArray(int attributeLocation) {
        disableAttribute(attributeLocation);
    }

    public void updateBuffer(float[] data, int offset, int count) {
        putRange(data, offset, count);
    }
}
