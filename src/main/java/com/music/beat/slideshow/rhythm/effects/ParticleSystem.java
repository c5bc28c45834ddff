/*
 * Keeps up to capacity particles in a ring of 11-float records: position, colour, direction, start
 * time and point size. Each record lives in a Java array and is copied into a direct VertexBuffer.
 * addParticle writes one record into the next slot, overwriting the oldest once the ring is full.
 * update or advance then move positions in the buffer only. bindAttributes, draw and
 * disableAttributes feed the buffer to a BaseProgram's attribute locations and draw it as GL
 * points, in that order, while the program is in use.
 */
package com.music.beat.slideshow.rhythm.effects;

import android.graphics.Color;
import android.opengl.GLES20;

import gles.toolkit.Color3;
import gles.toolkit.Vector3;

public class ParticleSystem {
    //x,y,z,r,g,b,vx,vy,vz,startTime,pointSize
    private final float[] data;//存储的顶点数据
    private int writeIndex;//写入索引
    protected int count = 0;//当前粒子数量
    protected final int capacity;//最大容量
    protected final VertexBuffer buffer;
    // the capacity and the store as the subclasses name them
    protected final int maxParticles, maxParticleCount;
    /**
     * The same VertexBuffer as buffer.
     */
    protected final VertexBuffer state;


    public ParticleSystem(int capacity) {
        // 11 floats per particle, so capacity 100 gives 1100 floats.
        data = new float[capacity * 11];
        buffer = new VertexBuffer(data);

        this.capacity = capacity;
        maxParticles = maxParticleCount = capacity;
        state = buffer;
    }

    public void emit(Vector3 position, int color, Color3 direction, float particleStartTime, float radius) {
        addParticle(position, color, direction, particleStartTime, radius);
    }

    public void initParticle(Vector3 position, int color, Color3 direction, float particleStartTime, float radius) {
        addParticle(position, color, direction, particleStartTime, radius);
    }

    public void bindSprite(BaseProgram program) {
        bindAttributes(program);
    }

    public void unbindSprite(BaseProgram program) {
        disableAttributes(program);
    }

    public void bind(BaseProgram program) {
        bindAttributes(program);
    }

    public void unbind(BaseProgram program) {
        disableAttributes(program);
    }

    /**
     * Burst's motion: the wave columns of simulateWave.
     */
    public void update(float speed, float deltaTime) {
        simulateWave(deltaTime, speed);
    }

    /**
     * Straight-line motion: position += direction * deltaTime * speed.
     */
    public void advance(float speed, float deltaTime) {
        simulateLinear(deltaTime, speed);
    }

    public void addParticle(Vector3 position, int color, Color3 direction, float particleStartTime, float radius) {
        // Ring write: with capacity 3, the fourth particle goes back to slot 0 and overwrites the
        // first, while count stays at 3.
        final int startVertexOffset = writeIndex * 11;
        writeIndex += 1;
        if (count < capacity) count += 1;
        if (writeIndex == capacity) writeIndex = 0;//如果容量写满，重新从头写
        int offset = startVertexOffset;


        //----------顶点信息----------
        data[offset++] = position.x;
        data[offset++] = position.y;
        data[offset++] = position.z;
        //----------颜色信息----------
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Colour bytes 0 to 255 become floats 0 to 1, so red 255 becomes 1.0. Alpha is not stored.
        data[offset++] = red / 255f;
        data[offset++] = green / 255f;
        data[offset++] = blue / 255f;
        //----------方向信息----------
        data[offset++] = direction.r;
        data[offset++] = direction.g;
        data[offset++] = direction.b;
        //----------其它----------
        data[offset++] = particleStartTime;
        data[offset++] = radius;
        // Only this particle's 11 floats are copied, so simulated positions of other particles in
        // the buffer survive. The array keeps the values as emitted.
        buffer.putRange(data, startVertexOffset, 11);
    }

    public void bindAttributes(BaseProgram program) {
        // Offsets count floats (0, 3, 6, 9, 10), while the stride is in bytes: 11 floats × 4 = 44.
        buffer.bindAttribute(0, program.getPositionLocation(), 3, 11 * 4);
        buffer.bindAttribute(3, program.getColorLocation(), 3, 11 * 4);
        buffer.bindAttribute(3 + 3, program.getDirectionLocation(), 3, 11 * 4);
        buffer.bindAttribute(3 + 3 + 3, program.getStartTimeLocation(), 1, 11 * 4);
        buffer.bindAttribute(3 + 3 + 3 + 1, program.getPointSizeLocation(), 1, 11 * 4);
    }

    public void draw() {
        // Draws count vertices rather than capacity. Slots fill from 0, so slots not yet written
        // are skipped until the ring is full.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count);
    }

    public void disableAttributes(BaseProgram program) {
        if (buffer != null) {
            buffer.disableAttribute(program.getPositionLocation());
            buffer.disableAttribute(program.getColorLocation());
            buffer.disableAttribute(program.getDirectionLocation());
            buffer.disableAttribute(program.getStartTimeLocation());
            buffer.disableAttribute(program.getPointSizeLocation());
        }
    }


    public void simulateWave(float time, float speedFactor) {
        for (int index = 0; index < capacity; index++) {
            int offset = index * 11;
            // Direction y is read as an angle in degrees and direction z as an x offset. z
            // advances by direction x × speed × time, and the new z is stored, so it builds up
            // across calls.
            float startAngle = buffer.getFloat(offset + 7);
            float baseX = buffer.getFloat(offset + 6 + 2);
            float z = buffer.getFloat(offset + 2) + buffer.getFloat(offset + 6) * speedFactor * time;
            // A sideways sine sway of amplitude 0.1 along the path of travel.
            float wave = (float) (Math.sin(10.0f * z) * 0.1f);
            // rotate the (z, wave) point by the start angle
            double radians = Math.toRadians(startAngle);
            // At 90 degrees, x becomes -wave + baseX and y becomes z, shifted to z - 1.9 below.
            // The particle climbs from y = -1.9 while swaying sideways.
            float x = (float) (Math.cos(radians) * z - Math.sin(radians) * wave);
            float y = (float) (wave * Math.cos(radians) + z * Math.sin(radians));

            buffer.setFloat(x + baseX, offset + 0);
            buffer.setFloat(y - 1.9f, offset + 1);
            buffer.setFloat(z, offset + 2);
        }
    }

    public void simulateLinear(float time, float speedFactor) {
        for (int index = 0; index < capacity; index++) {
            int offset = index * 11;
            for (int offsetIndex = 0; offsetIndex < 3; offsetIndex++) {
                // Each call adds to the stored position, so time must be the step since the last
                // call, not the total elapsed time.
                buffer.setFloat(buffer.getFloat(offset + offsetIndex) + buffer.getFloat(offset + offsetIndex + 6) * speedFactor * time, offset + offsetIndex);
            }
        }
    }
}
