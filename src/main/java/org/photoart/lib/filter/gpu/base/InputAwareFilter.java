package org.photoart.lib.filter.gpu.base;

import java.nio.FloatBuffer;

/**
 * A filter that also wants the group's original input texture, not only the previous stage's
 * output. The group hands it over before the filter draws and clears it (-1, false) after.
 */
public interface InputAwareFilter {
    /**
     * Implementations should ignore textureId while valid is false.
     */
    void setInput(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean valid);
}
