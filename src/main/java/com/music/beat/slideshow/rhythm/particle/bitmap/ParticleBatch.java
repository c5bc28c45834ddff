/*
 * Extends ParticleSystem with a second per-particle attribute, a random atlas cell, kept in its
 * own vertex buffer beside the inherited vertex array. emit adds a particle together with its
 * cell. update moves every counted particle and can report positions and colours to a
 * ParticleCallback. bindData and unbindData attach and detach the extra attribute around the
 * inherited ones for a BitmapParticleLayer.
 */
package com.music.beat.slideshow.rhythm.particle.bitmap;

import android.graphics.Color;

import com.music.beat.slideshow.rhythm.particle.ParticleSystem;
import com.music.beat.slideshow.rhythm.particle.VertexBuffer;
import com.music.beat.slideshow.rhythm.particle.BaseProgram;
import com.music.beat.slideshow.rhythm.filter.ParticleEffect.ParticleCallback;

import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleBatch extends ParticleSystem {
    private final Random random = new Random();

    private final VertexBuffer buffer;

    /**
     * Two floats per particle slot, column then row, so slot k uses entries 2k and 2k+1.
     */
    private final float[] pointData;

    /**
     * Slot for the next cell pair; it wraps to 0 at maxParticleCount, so the oldest pair is
     * overwritten.
     */
    private int nextIndex;

    public ParticleBatch(int maxParticleCount) {
        super(maxParticleCount);
        pointData = new float[maxParticleCount * 2];
        buffer = new VertexBuffer(pointData);
    }

    @Override
    public void bindData(BaseProgram program) {
        super.bindData(program);
        // Two floats per vertex with an 8-byte stride from offset 0. The cast throws
        // ClassCastException for any program that is not a BitmapParticleLayer.
        buffer.setVertexAttribPointer(0, ((BitmapParticleLayer) program).getLocation(), 2, 8);
    }

    @Override
    public void unbindData(BaseProgram program) {
        super.unbindData(program);
        buffer.disableAttribute(((BitmapParticleLayer) program).getLocation());
    }

    public void emit(Vector3 position, int particleColor, Color3 directionVector,
                     float particleStartTime, float particleLifeDuration,int cellsX,int cellsY) {
        super.addParticle(position, particleColor, directionVector, particleStartTime, particleLifeDuration);
        int col1 = nextIndex * 2;
        nextIndex++;
        if (nextIndex == maxParticleCount) {
            nextIndex = 0;
        }
        // Random.nextInt rejects a bound of zero or less, so counts below 1 are raised to 1, which
        // yields cell 0; e.g. cellsX 4 picks 0 to 3.
        if (cellsX<=0) {
            cellsX = 1;
        }
        if (cellsY<=0) {
            cellsY = 1;
        }
        pointData[col1] = random.nextInt(cellsX);
        pointData[col1 + 1] = random.nextInt(cellsY);
        buffer.updateBuffer(pointData, col1, 2);
    }

    public void update(float speed, float deltaTime, boolean dispatch, ParticleCallback listener) {
        List<Float> particles = null;
        if (dispatch&&listener!=null) {
            particles = new ArrayList<>();
        }
        for (int i = 0; i < currentParticleCount; i++) {
            boolean add = false;
            // Each particle record is 11 floats: position at 0–2, the colour read at 3–5, and at
            // 6–8 the per-second motion added to the position.
            int startOffset = i * 11;
            float p = 0;
            for (int j = 0; j < 3; j++) {
                int currentOffset = startOffset + j;
                // The new coordinate is the old one plus motion × deltaTime × speed; e.g. y -1
                // with motion 0.15 over 0.016 s at speed 8 becomes about -0.981.
                float particleCurrentPosition = vertexArray.get(currentOffset)
                        + vertexArray.get(currentOffset + 6) * deltaTime * speed;
                if (j == 0) {
                    p = particleCurrentPosition;
                }
                if (j==1&&particles!=null) {
                    // Only particles whose new y is at most 1 are reported, as x and then y
                    // lowered by 0.01.
                    if (particleCurrentPosition <= 1.0F) {
                        particles.add(p);
                        particles.add(particleCurrentPosition - 0.01F);
                        add = true;
                    }
                }
                vertexArray.set(particleCurrentPosition, currentOffset);
            }
            if (particles!=null&&add) {
                int currentOffset = startOffset + 3;
                // Colour channels are read as 0–1, scaled to 0–255, packed into an opaque ARGB int
                // and sent as a float.
                final float r = vertexArray.get(currentOffset) * 255.0f;
                final float g = vertexArray.get(currentOffset + 1) * 255.0f;
                final float b = vertexArray.get(currentOffset + 2) * 255.0f;
                particles.add((float) Color.argb(255, (int)r, (int)g, (int)b));
            }
        }
        if (particles!=null) {
            // The callback gets a flat list with three entries per reported particle, and it is
            // sent even when the list is empty.
            listener.setSpectrum(particles);
        }
    }
}
