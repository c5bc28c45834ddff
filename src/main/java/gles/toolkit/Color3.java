package gles.toolkit;

/**
 * Three floats handed to a particle system's direction slots (dx, dy, dz); some effects store
 * other per-particle values there.
 */
public class Color3 {
    /**
     * Stored as given and never clamped to a colour range, since effects read them as dx, dy, dz.
     */
    public final float r, g, b;

    public Color3(float r, float g, float b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }
}
