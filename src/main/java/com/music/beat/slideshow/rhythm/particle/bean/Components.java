/*
 * Plain mutable holder for a named set of particle settings: an icon, an array of drawer names, a
 * list of ParticleData and a bound flag. Particle.replace reads it to override a particle's own
 * particles and drawers.
 */
package com.music.beat.slideshow.rhythm.particle.bean;

import java.util.List;

public class Components {
    private String name;
    private String icon;
    private String[] drawer;
    private List<ParticleData> particles;
    /**
     * Starts false; Particle.replace copies it onto its result unless it takes its early return.
     */
    private boolean bound = false;

    public String[] getDrawer() {
        return drawer;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public List<ParticleData> getParticles() {
        return particles;
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void setDrawer(String[] drawer) {
        this.drawer = drawer;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParticles(List<ParticleData> particles) {
        this.particles = particles;
    }
}
