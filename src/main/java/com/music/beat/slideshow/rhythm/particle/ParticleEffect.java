package com.music.beat.slideshow.rhythm.particle;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The view of the shared particle effect for two families: the flow and spin2 effects (which
 * build their program in initRenderer, release in release() and count the beat in setSpeed) and
 * the bitmap and texture effects (which build it in init, release in destroy() and take the beat
 * in setSpeedFactor). The particle data is copied at init under the names each family uses;
 * "particleBase" and "minLifetime" are the point size.
 */
public abstract class ParticleEffect extends com.music.beat.slideshow.rhythm.filter.ParticleEffect {
    protected Bitmap textureBitmap, bitmap;
    /**
     * Field initializers run after the parent constructor, so they read whatever the parent held
     * then. onInit copies the values again once particleData is set.
     */
    protected float particleBase = pointSize, minLifetime = pointSize;
    protected float particleRange = sizeRange, lifetimeRange = sizeRange;
    protected float rotationTheta = rotateSpeed;
    protected float spawnCount = countPerTime, emitCount = countPerTime;
    protected float spawnInterval = timeInterval, emitInterval = timeInterval;
    protected float[] directionValues, direction;
    protected int cellsX = cols, cellsY = rows, tileCountX = cols, tileCountY = rows;
    protected float centerX, centerY, radius;
    // true until the first frame has emitted its batch
    protected boolean needsInitialSpawn = true, burstPending = true;
    // a fixed frame of 0 or more takes the shader time from the fixed milliseconds
    protected int fixedFrame = -1;
    protected long frameTimeMs, fixedTimeMillis;
    protected final float[] matrix = mvpMatrix;
    // report particle positions to the callback every frame
    protected boolean dispatchParticles;
    protected ParticleCallback particleCallback;

    public ParticleEffect(Context context) {
        super(context);
    }

    public Context getEffectContext() {
        return getContext();
    }

    @Override
    public void onInit() {
        super.onInit();
        // Without particle data, the fields keep the values read at construction.
        if (particleData != null) {
            particleBase = minLifetime = pointSize;
            particleRange = lifetimeRange = sizeRange;
            rotationTheta = rotateSpeed;
            spawnCount = emitCount = countPerTime;
            spawnInterval = emitInterval = timeInterval;
            // Both fields share the speed array itself, so changing an element shows through all
            // three names.
            directionValues = direction = speed;
            cellsX = tileCountX = cols;
            cellsY = tileCountY = rows;
            centerX = circleX;
            centerY = circleY;
            radius = circleR;
            dispatchParticles = needParticlePos;
        }
    }

    @Override
    public void setCallback(ParticleCallback callback) {
        super.setCallback(callback);
        // The callback is also kept in a field of its own, so subclasses can reach it under this
        // name.
        particleCallback = callback;
    }

    @Override
    public void init() {
        super.init();
        // initRenderer runs after super.init(), so the flow and spin2 effects build on the
        // parent's finished setup.
        initRenderer();
    }

    public void initRenderer() {
    }

    @Override
    public void setSpeed(float speed) {
        // A subclass that overrides setSpeedFactor also receives setSpeed calls. The base
        // setSpeedFactor does nothing.
        setSpeedFactor(speed);
    }

    public void setSpeedFactor(float speedFactor) {
    }

    @Override
    public void release() {
        // release() goes through destroy(). destroy() calls super.release() rather than release(),
        // which would loop back here.
        destroy();
    }

    public void destroy() {
        super.release();
    }
}
