package graphics.gl.android.kit.common.util.math.matrix;

import android.opengl.Matrix;

public class MatrixHelper {

    /**
     * Fills m with a perspective projection; yFovInDegrees is the vertical field of view.
     */
    public static void perspectiveM(float[] m, float yFovInDegrees, float aspect, float n, float f) {
        // Writes from offset 0, so m needs room for at least 16 floats.
        Matrix.perspectiveM(m, 0, yFovInDegrees, aspect, n, f);
    }
}
