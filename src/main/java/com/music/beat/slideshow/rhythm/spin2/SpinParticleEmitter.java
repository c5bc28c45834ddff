/*
 * Stores a random texture-grid cell for each particle beside the base particle data, and binds it
 * to SpinParticleRenderer's a_Location attribute while drawing. Both emit paths write the slot at
 * emitIndex, wrap at capacity, and upload only that particle's two floats.
 */
package com.music.beat.slideshow.rhythm.spin2;

import com.music.beat.slideshow.rhythm.particle.BaseProgram;
import com.music.beat.slideshow.rhythm.particle.ParticleSystem;
import com.music.beat.slideshow.rhythm.particle.VertexBuffer;

import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import java.util.Random;

public class SpinParticleEmitter extends ParticleSystem {
    private final VertexBuffer buffer;
    private final float[] positions;
    private int emitIndex;
    private final Random random = new Random();

    public SpinParticleEmitter(int maxParticleCount) {
        super(maxParticleCount);

        positions = new float[maxParticleCount * 2];
        buffer = new VertexBuffer(positions);
    }

    @Override
    public void attachSystem(BaseProgram particlesProgram) {
        super.attachSystem(particlesProgram);
        // Reads two floats per vertex from offset 0 with a stride of 8 bytes; only a
        // SpinParticleRenderer may be passed.
        buffer.setVertexAttribPointer(0, ((SpinParticleRenderer) particlesProgram).getLocationAttr(), 2, 2 * 4);
    }

    @Override
    public void detachSystem(BaseProgram particlesProgram) {
        super.detachSystem(particlesProgram);
        buffer.disableVertexAttrib(((SpinParticleRenderer) particlesProgram).getLocationAttr());
    }


    @Override
    public void emit(Vector3 position,  int color, Color3 directionVector,
                     float particleStartTime, float particleTime) {
        super.emit(position, color, directionVector, particleStartTime, particleTime);

        final int particleOffset = emitIndex * 2;

        emitIndex++;
        // With capacity 3 the slots go 0, 1, 2, then 0 again, overwriting the oldest cell.
        if (emitIndex == maxParticleCount) {
            emitIndex = 0;
        }

        // Plain emit picks cells from a fixed 4×4 grid, 0 to 3 on each axis.
        positions[particleOffset] = random.nextInt(4);
        positions[particleOffset + 1] = random.nextInt(4);
        buffer.updateBuffer(positions, particleOffset, 2);

    }

    public void emitWithRange(Vector3 position, int color, Color3 directionVector,
                              float particleStartTime, float particleTime, int rangeX, int rangeY) {
        super.emit(position, color, directionVector, particleStartTime, particleTime);

        final int particleOffset = emitIndex * 2;

        emitIndex++;
        if (emitIndex == maxParticleCount) {
            emitIndex = 0;
        }
        // Non-positive ranges become 1, so Random.nextInt gets a valid bound and the cell is 0 on
        // that axis.
        if (rangeX <= 0) {
            rangeX = 1;
        }
        if (rangeY <= 0) {
            rangeY = 1;
        }

        positions[particleOffset] = random.nextInt(rangeX);
        positions[particleOffset + 1] = random.nextInt(rangeY);
        // Offset 2 × slot with length 2 updates only this particle's pair.
        buffer.updateBuffer(positions, particleOffset, 2);

    }

}
