/*
 * Callback through which a single Particle is handed to a listener.
 */
package com.music.beat.slideshow.rhythm.view;

import com.music.beat.slideshow.rhythm.particle.bean.Particle;

public interface ParticleListener {

    void onParticle(Particle particle);
}
