package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;

/**
 * The shared particle program under the names the sprite program uses.
 */
public class BaseProgram extends com.music.beat.slideshow.rhythm.effects.BaseProgram {
    protected final int program;
    protected float rotateSpeed;

    public BaseProgram(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
        // Copied once after the parent constructor; since program is final, a later change to
        // programId is not seen through it.
        program = programId;
    }

    public void setRotateSpeed(float rotateSpeed) {
        this.rotateSpeed = rotateSpeed;
    }
}
