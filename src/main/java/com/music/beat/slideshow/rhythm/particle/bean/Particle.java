/*
 * Selectable particle entry that reports its group through Groupable and can be rebuilt against a
 * Components override. replace never changes this object. It returns a new Particle that copies
 * icon, name and group from this entry. Its particles, drawers, particle name and bound flag come
 * from the Components, falling back to this entry's own values by rules that depend on bound.
 */
package com.music.beat.slideshow.rhythm.particle.bean;

import com.music.beat.slideshow.rhythm.view.pand.Groupable;

import java.util.List;

public class Particle implements Groupable {

    private String icon;
    private String particleName;
    private String groupName;
    private String name;
    private String[] drawer;
    private List<ParticleData> particles;
    private boolean bound = false;

    public String[] getDrawer() {
        return drawer;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getParticleName() {
        return particleName;
    }

    public List<ParticleData> getParticles() {
        return particles;
    }

    @Override
    public String groupName() {
        return groupName;
    }

    public boolean isBound() {
        return bound;
    }

    /**
     * With null components the result keeps only icon, name and group; particles, drawer and
     * particleName stay null and bound stays false.
     */
    public Particle replace(Components components){
        Particle p = new Particle();

        //======== defaults ========
        p.icon = icon;
        p.name = name;
        p.groupName = groupName;

        if(components!=null){

            //======== use components ========
            p.particleName = components.getName();

            // A bound entry takes the components' particles and drawers as they are, nulls
            // included.
            if(bound){

                p.particles = components.getParticles();
                p.drawer = components.getDrawer();

                //if its an incomplete particle then, put the first own drawer in front of the components' drawers.
                if(p.particles==null) {
                    p.particles = particles;

                    // Puts this entry's first drawer in front, so own {a, b} with components {x,
                    // y} gives {a, x, y}; if either array is empty, the components' drawers are
                    // kept unchanged.
                    if(p.drawer!=null && this.drawer.length>0 && p.drawer.length>0){
                        final String[] drawer = new String[p.drawer.length+1];
                        drawer[0] = this.drawer[0];
                        System.arraycopy(p.drawer,0,drawer,1,p.drawer.length);
                        p.drawer = drawer;
                    }
                    // This early path sets bound to true, while the other paths copy bound from
                    // components below.
                    p.bound = true;
                    return p;
                }

            }else{
                // For an unbound entry, each value falls back to this entry's own only when the
                // components' value is null.
                p.particles = components.getParticles()!=null? components.getParticles() : particles;
                p.drawer = components.getDrawer()!=null? components.getDrawer() : this.drawer;
            }

            p.bound = components.isBound();
        }
        return p;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void setDrawer(String[] drawer) {
        this.drawer = drawer;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParticleName(String particleName) {
        this.particleName = particleName;
    }

    public void setParticles(List<ParticleData> particles) {
        this.particles = particles;
    }
}
