/*
 * Wraps a direct, native-order FloatBuffer copy of a float array. It offers indexed reads and
 * writes, and binds slices of the buffer as GLES 2.0 client-side vertex attributes. Every position
 * and offset counts floats, not bytes.
 */
package com.music.beat.slideshow.rhythm.effects;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexBuffer {
    private final FloatBuffer buffer;

    public VertexBuffer(float[] vertexData) {
        // put leaves the position at the end of the buffer; the later methods set the position
        // before relying on it.
        buffer = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertexData);
    }

    public void disableAttribute(int attributeLocation) {
        GLES20.glDisableVertexAttribArray(attributeLocation);
    }

    public float getFloat(int position) {
        return buffer.get(position);
    }

    public void setFloat(float value, int position) {
        buffer.put(position, value);
        // Resets to 0 so a later relative read or bind starts at the first float.
        buffer.position(0);
    }

    public void bindAttribute(int offset, int attributeLocation, int componentCount, int stride) {
        // glVertexAttribPointer takes the buffer's current position as the attribute's start, so
        // the offset must be set before the call. Resetting it afterwards lets other users start
        // at 0.
        buffer.position(offset);
        GLES20.glVertexAttribPointer(attributeLocation, componentCount, GLES20.GL_FLOAT, false, stride, buffer);
        GLES20.glEnableVertexAttribArray(attributeLocation);
        buffer.position(0);
    }

    public float get(int position) {
        return getFloat(position);
    }

    public void set(float value, int position) {
        setFloat(value, position);
    }

    public void setAttribPointer(int offset, int attributeLocation, int componentCount, int stride) {
        bindAttribute(offset, attributeLocation, componentCount, stride);
    }

    public void setAttribute(int offset, int attributeLocation, int componentCount, int stride) {
        bindAttribute(offset, attributeLocation, componentCount, stride);
    }

    public void updateData(float[] data, int offset, int count) {
        putRange(data, offset, count);
    }

    /**
     * The same offset indexes both the array and the buffer, so slot i of the array lands in slot
     * i of the buffer.
     */
    public void putRange(float[] data, int offset, int count) {
        buffer.position(offset);
        buffer.put(data, offset, count);
        buffer.position(0);
    }

}
