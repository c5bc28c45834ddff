/*
 * Stores sparkle particles and animates them on the CPU. Next to the base state of 11 floats per
 * particle, it keeps three floats per slot: a random cell of a 2×2 atlas, sent as a_Location, and
 * a highlight flag. updateSparkles reads that flag back from the buffer to choose per particle.
 * Plain particles sink and shrink. Highlighted ones have the direction entries that the shader
 * uses as its visible rect narrowed. bind and unbind wrap each draw.
 */
package com.music.beat.slideshow.rhythm.effects.sparkle;

import com.music.beat.slideshow.rhythm.effects.BaseProgram;
import com.music.beat.slideshow.rhythm.effects.ParticleSystem;
import com.music.beat.slideshow.rhythm.effects.VertexBuffer;

import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import java.util.Random;

public class SparkleSystem extends ParticleSystem {

    private final float[] vertexData;
    private final VertexBuffer buffer;
    private int cursor;
    private final Random random = new Random();

    public SparkleSystem(int maxParticleCount) {
        super(maxParticleCount);

        // Three floats per slot: cell x, cell y and the highlight flag.
        vertexData = new float[maxParticleCount * 3];
        buffer = new VertexBuffer(vertexData);
    }

    @Override
    public void bind(BaseProgram program) {
        super.bind(program);
        // Reads two components per slot with a 12-byte stride, skipping the flag.
        buffer.setAttribute(0, ((SparkleProgram) program).getLocationAttribute(), 2, 3 * 4);
    }

    @Override
    public void unbind(BaseProgram program) {
        super.unbind(program);
        buffer.disableAttribute(((SparkleProgram) program).getLocationAttribute());
    }

    public void addParticle(Vector3 position, int color, Color3 direction,
                            float particleStartTime, float particleSize, boolean highlight) {
        super.initParticle(position, color, direction, particleStartTime, particleSize);

        // cursor wraps after maxParticleCount particles, so slot 0's record is rewritten next.
        int offset = cursor * 3;
        cursor++;

        if (cursor == maxParticleCount) {
            cursor = 0;
        }
        // Each is 0 or 1, picking one of the four quarters of the texture.
        final float textureIndexX = random.nextInt(2);
        final float textureIndexY = random.nextInt(2);
        final float step = 1f;
        // the third value marks a highlighted particle
        final float highlightY = highlight ? step : 0f;

        vertexData[offset++] = textureIndexX;
        vertexData[offset++] = textureIndexY;
        vertexData[offset] = highlightY;

        // offset now points at the flag, two past the slot start, so this uploads all three floats
        // of the slot.
        buffer.updateData(vertexData, offset - 2, 3);
    }

    public void updateSparkles(final float speed, final float deltaTime) {
        for (int i = 0; i < maxParticleCount; i++) {
            int particleOffset = i * 11;
            // The flag is read back from the buffer. Only an exact 1 counts as highlighted, and
            // addParticle writes only 0 or 1.
            final float highlightY = buffer.get(i * 3 + 2);

            boolean highLight = highlightY == 1f;

            if (!highLight) {
                // plain particles sink and shrink
                float positionY = state.get(particleOffset + 1) - deltaTime * 0.1f * speed;
                // At speed 1, y falls 0.1 per second. Size drops by speed on each call, not per
                // second, so at speed 1 a size of 96 reaches 0 after 96 frames.
                float pointSize = state.get(particleOffset + 10) - speed;

                state.set(positionY, particleOffset + 1);
                state.set(pointSize, particleOffset + 10);
            } else {
                // highlighted particles close their visible rect toward the centre
                float locationX = state.get(particleOffset + 6);
                //borderSize
                if (locationX <= 0.430f) {
                    // The left edge at offset 6 grows by 0.007 × speed per call up to 0.430, by
                    // 0.00001 × speed up to 0.433, and then by 0.001 per call whatever the speed.
                    // From 0.35 at speed 1 it reaches 0.434 on the 12th call and 0.5 about 66
                    // calls later.
                    locationX += 0.007f * speed;
                } else if (locationX <= 0.433f) {
                    locationX += 0.00001f * speed;
                } else {
                    locationX += 0.001f;
                }
                // The height at offset 8 grows by 0.01 × speed per call up to 1, so from 0.3 it
                // takes 70 calls at speed 1.
                float zoomFactor = state.get(particleOffset + 8) + 0.01f * speed;

                if (locationX >= 0.5) {
                    locationX = 0.5f;
                }
                zoomFactor = zoomFactor > 1 ? 1 : zoomFactor;

                state.set(locationX, particleOffset + 6);
                // The width is 1 − 2 × left, so the rect stays centred on 0.5. A left edge of
                // 0.434 gives width 0.132, spanning 0.434 to 0.566; a left edge of 0.5 gives width
                // 0.
                state.set((0.5f - locationX) * 2, particleOffset + 7);
                state.set(zoomFactor, particleOffset + 8);
            }

        }
    }
}
