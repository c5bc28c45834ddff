/*
 * Named, iconed group of Particle entries held in the component list. It has no logic, so the list
 * is stored and returned by reference and stays null until set.
 */
package com.music.beat.slideshow.rhythm.particle.bean;

import java.util.List;

public class ParticleGroup {

    private List<Particle> component;
    private String icon;
    private String name;

    public List<Particle> getComponent() {
        return component;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public void setComponent(List<Particle> component) {
        this.component = component;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }
}
