/*
 * Forwards every call to the parent store under other names. The attach and bind methods call the
 * same parent method, and so do the detach and unbind methods. update steps the particles through
 * advance.
 */
package com.music.beat.slideshow.rhythm.particle;

import gles.toolkit.Color3;
import gles.toolkit.Vector3;

/**
 * The shared particle store under the names the flow, spin2, bitmap and texture stores use; it
 * moves particles in straight lines.
 */
public class ParticleSystem extends com.music.beat.slideshow.rhythm.effects.ParticleSystem {
    protected int currentParticleCount;
    /**
     * Field initializers run after the super constructor, so this holds the same buffer object the
     * parent made.
     */
    protected final com.music.beat.slideshow.rhythm.effects.VertexBuffer vertexArray = buffer;

    public ParticleSystem(int maxParticleCount) {
        super(maxParticleCount);
    }

    @Override
    public void addParticle(Vector3 position, int color, Color3 direction, float particleStartTime, float radius) {
        super.addParticle(position, color, direction, particleStartTime, radius);
        // Copied only after each add, so it holds the parent's count as of the last addParticle.
        currentParticleCount = count;
    }

    public void attachSystem(BaseProgram program) {
        bindAttributes(program);
    }

    public void detachSystem(BaseProgram program) {
        disableAttributes(program);
    }

    public void bindData(BaseProgram program) {
        bindAttributes(program);
    }

    public void unbindData(BaseProgram program) {
        disableAttributes(program);
    }

    @Override
    public void update(float speed, float deltaTime) {
        advance(speed, deltaTime);
    }

    public void drawParticles() {
        draw();
    }
}
