/*
 * Passes uniforms through to the parent program under two pairs of names: setUniforms and
 * bindUniforms do the same thing, and so do setUniformsWithGrid and bindTiledUniforms. baseTheta
 * is only stored here.
 */
package com.music.beat.slideshow.rhythm.particle;

import android.content.Context;

/**
 * The shared particle program under the names the flow, spin2, bitmap and texture programs use.
 */
public class BaseProgram extends com.music.beat.slideshow.rhythm.effects.BaseProgram {
    protected final int program;
    // the data's rotate speed
    protected float baseTheta;

    public BaseProgram(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
        // The super constructor has already built the program, so this copies that id once, and
        // the field never changes after that.
        program = programId;
    }

    public void setBaseTheta(float baseTheta) {
        this.baseTheta = baseTheta;
    }

    public void setUniforms(float[] matrix, float time, int textureId) {
        applyMatrixTimeTexture(matrix, time, textureId);
    }

    public void setUniformsWithGrid(float[] matrix, float time, int textureId, float numberPerTexture) {
        applyMatrixTimeTextureWithNumber(matrix, time, textureId, numberPerTexture);
    }

    public void bindUniforms(float[] matrix, float time, int textureId) {
        applyMatrixTimeTexture(matrix, time, textureId);
    }

    public void bindTiledUniforms(float[] matrix, float time, int textureId, float numberPerTexture) {
        applyMatrixTimeTextureWithNumber(matrix, time, textureId, numberPerTexture);
    }

    /**
     * Frees the program by way of the parent's release, under the name the texture programs call.
     */
    public void releaseTexture() {
        release();
    }
}
