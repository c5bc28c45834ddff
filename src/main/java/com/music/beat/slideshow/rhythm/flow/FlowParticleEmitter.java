/*
 * Gives each particle a random texture-grid cell, stored as two floats in a parallel array and
 * uploaded one particle at a time. attachSystem and detachSystem bind this buffer to the
 * renderer's a_Location attribute and unbind it again, so they must surround each draw.
 */
package com.music.beat.slideshow.rhythm.flow;

import com.music.beat.slideshow.rhythm.particle.BaseProgram;
import com.music.beat.slideshow.rhythm.particle.ParticleSystem;
import com.music.beat.slideshow.rhythm.particle.VertexBuffer;

import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import java.util.Random;

public class FlowParticleEmitter extends ParticleSystem {
    private final VertexBuffer buffer;
    private final float[] positions;
    private int emitIndex;
    private final Random random = new Random();

    public FlowParticleEmitter(int maxParticleCount) {
        super(maxParticleCount);

        positions = new float[maxParticleCount * 2];
        buffer = new VertexBuffer(positions);
    }

    @Override
    public void attachSystem(BaseProgram particlesProgram) {
        super.attachSystem(particlesProgram);
        // Reads 2 floats per vertex from offset 0 with a stride of 8 bytes (two 4-byte floats).
        // Any program other than a FlowParticleRenderer makes this cast fail.
        buffer.setVertexAttribPointer(0, ((FlowParticleRenderer) particlesProgram).getLocationAttr(), 2, 2 * 4);
    }

    @Override
    public void detachSystem(BaseProgram particlesProgram) {
        super.detachSystem(particlesProgram);
        buffer.disableVertexAttrib(((FlowParticleRenderer) particlesProgram).getLocationAttr());
    }


    public void emitWithRange(Vector3 position, int color, Color3 directionVector,
                              float particleStartTime, float particleTime, int rangeX, int rangeY) {
        super.emit(position, color, directionVector, particleStartTime, particleTime);

        final int particleOffset = emitIndex * 2;

        emitIndex++;
        // The slot wraps at maxParticleCount, so with capacity 3 the emits fill slots 0, 1, 2, and
        // the fourth overwrites slot 0.
        if (emitIndex == maxParticleCount) {
            emitIndex = 0;
        }

        // Random.nextInt needs a positive bound, so rangeX and rangeY must be at least 1. Cells
        // fall in [0, rangeX) and [0, rangeY).
        positions[particleOffset] = random.nextInt(rangeX);
        positions[particleOffset + 1] = random.nextInt(rangeY);
        buffer.updateBuffer(positions, particleOffset, 2);

    }

}
