/*
 * Gives the parent program's id and its two uniform setups the names the spin and drift programs
 * call. baseValue is only stored here.
 */
package com.music.beat.slideshow.rhythm.particles;

import android.content.Context;

/**
 * The shared particle program under the names the spin and drift programs use.
 */
public class BaseProgram extends com.music.beat.slideshow.rhythm.effects.BaseProgram {
    protected final int program;
    // the data's rotate speed
    protected float baseValue;

    public BaseProgram(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
        // Set once, from the id the super constructor made.
        program = programId;
    }

    public void setBaseValue(float baseValue) {
        this.baseValue = baseValue;
    }

    public void drawTexture(float[] matrix, float time, int textureId) {
        applyMatrixTimeTexture(matrix, time, textureId);
    }

    public void drawTextureScaled(float[] matrix, float time, int textureId, float numberPerTexture) {
        applyMatrixTimeTextureWithNumber(matrix, time, textureId, numberPerTexture);
    }
}
