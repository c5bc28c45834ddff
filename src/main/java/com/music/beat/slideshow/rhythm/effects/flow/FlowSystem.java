/*
 * Stores flow particles and moves them on the CPU. update reads 11 floats per particle from the
 * base state: position at offsets 0 to 2, direction at 6 to 8 and point size at 10. A second
 * buffer adds two floats per particle naming an atlas cell, which is fed to a_Location. Each
 * update moves positions along their direction, shrinks sizes and zeroes the size of particles
 * that have crossed the centre. bind and unbind must wrap each draw.
 */
package com.music.beat.slideshow.rhythm.effects.flow;

import com.music.beat.slideshow.rhythm.effects.BaseProgram;
import com.music.beat.slideshow.rhythm.effects.ParticleSystem;
import com.music.beat.slideshow.rhythm.effects.VertexBuffer;

import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import java.util.Random;

public class FlowSystem extends ParticleSystem {

    private final float[] vertexData;
    private final VertexBuffer buffer;
    private int cursor;
    private final Random random = new Random();

    public FlowSystem(int maxParticleCount) {
        super(maxParticleCount);

        // Two floats per slot: column, then row of the atlas cell.
        vertexData = new float[maxParticleCount * 2];
        buffer = new VertexBuffer(vertexData);
    }

    @Override
    public void bind(BaseProgram program) {
        super.bind(program);
        // Offset 0, two components, and an 8-byte stride matching the two floats per slot.
        buffer.setAttribute(0, ((FlowProgram) program).getLocationAttribute(), 2, 2 * 4);
    }

    @Override
    public void unbind(BaseProgram program) {
        super.unbind(program);
        buffer.disableAttribute(((FlowProgram) program).getLocationAttribute());
    }

    @Override
    public void update(final float speed, final float deltaTime) {
        // Every slot is visited, whether filled or not.
        for (int i = 0; i < maxParticleCount; i++) {
            int particleOffset = i * 11;
            float locationX = 0;
            float locationY = 0;
            for (int x = 0; x < 3; x++) {
                // Each coordinate gains direction × deltaTime × speed. A particle spawned at (1,
                // 2) has direction (-0.1, -0.2) and reaches the centre after 10 seconds at speed
                // 1.
                float newValue = state.get(particleOffset + x) + state.get(particleOffset + x + 6)
                        * deltaTime * speed;
                if (x == 0) {
                    locationX = newValue;
                }
                if (x == 1) {
                    locationY = newValue;
                }
                state.set(newValue, particleOffset + x);
            }
            particleOffset += 6;
            // After the shift by 6, this is overall offset 10. Size falls 1.6 per second at speed
            // 1.
            float pointSize = state.get(particleOffset + 3 + 1) - 1.6f * deltaTime * speed;

            state.set(pointSize, particleOffset + 3 + 1);

            float velocityX = state.get(particleOffset);
            float velocityY = state.get(particleOffset + 1);

            // drop the particle once it has moved past the centre in its direction of travel
            if (pointSize >= 0) {
                // Each test needs both velocity components non-zero and the position past 0 on
                // both axes in the travel direction. The (1, 2) particle is zeroed once both
                // coordinates go negative. One spawned at x = 0 has a zero x velocity, never
                // matches, and only shrinks.
                if ((velocityX > 0 && velocityY < 0 && locationX > 0 && locationY < 0)
                        || (velocityX < 0 && velocityY < 0 && locationX < 0 && locationY < 0)
                        || (velocityX > 0 && velocityY > 0 && locationX > 0 && locationY > 0)
                        || (velocityX < 0 && velocityY > 0 && locationX < 0 && locationY > 0)) {
                    state.set(0, particleOffset + 3 + 1);
                }
            }
        }
    }

    public void addParticle(Vector3 position, int color, Color3 direction,
                            float particleStartTime, float particleSize, int gridColumns, int gridRows) {
        super.initParticle(position, color, direction, particleStartTime, particleSize);

        // cursor wraps after maxParticleCount calls, so with 1000 slots the 1001st particle
        // rewrites the cell of slot 0.
        int offset = cursor * 2;
        cursor++;

        if (cursor == maxParticleCount) {
            cursor = 0;
        }
        // nextInt needs a positive bound; a gridColumns or gridRows of 0 throws
        // IllegalArgumentException.
        vertexData[offset++] = random.nextInt(gridColumns);
        vertexData[offset++] = random.nextInt(gridRows);

        // Only the two floats just written are uploaded, starting at this slot's first float.
        buffer.updateData(vertexData, offset - 2, 2);
    }
}
