package gles.toolkit;

/**
 * A particle position in the effects' world space.
 */
public class Vector3 {
    public final float x, y, z;

    /**
     * Fields are final, so a moved particle needs a new instance.
     */
    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
