package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;

/**
 * The sprite effect's view of the shared particle effect: it draws in onDraw(time, width, height,
 * paused), builds its program in prepare() and takes the beat in setTimeScale.
 */
public abstract class ParticleEffect extends com.music.beat.slideshow.rhythm.filter.ParticleEffect {
    protected float[] directionValues;
    // true until the first frame has emitted its batch
    protected boolean pendingEmit = true;
    // a fixed frame of 0 or more takes the shader time from fixedTimeMs
    protected int fixedFrame = -1;
    protected long fixedTimeMs;
    protected final float[] viewProjectionMatrix = mvpMatrix;

    public ParticleEffect(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        if (particleData != null) {
            directionValues = speed;
        }
    }

    @Override
    public void init() {
        super.init();
        prepare();
    }

    public void prepare() {
    }

    @Override
    protected void drawFrame(float time, float width, float height, boolean paused) {
        onDraw(time, width, height, paused);
    }

    protected void onDraw(float time, float width, float height, boolean paused) {
    }

    @Override
    public void setSpeed(float speed) {
        setTimeScale(speed);
    }

    public void setTimeScale(float timeScale) {
    }
}
