package com.music.beat.slideshow.rhythm.particles;

/**
 * The shared particle store under the names the spin and drift stores use; it moves particles in
 * straight lines.
 */
public class ParticleSystem extends com.music.beat.slideshow.rhythm.effects.ParticleSystem {

    public ParticleSystem(int capacity) {
        super(capacity);
    }

    /**
     * bind and unbind wrap the shared attribute setup and teardown under the spin and drift names.
     */
    public void bind(BaseProgram program) {
        bindAttributes(program);
    }

    public void unbind(BaseProgram program) {
        disableAttributes(program);
    }

    @Override
    public void update(float speed, float deltaTime) {
        advance(speed, deltaTime);
    }

    public void render() {
        draw();
    }
}
