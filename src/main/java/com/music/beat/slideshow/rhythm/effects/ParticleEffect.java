package com.music.beat.slideshow.rhythm.effects;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The burst, spiral, flow and sparkle effects' view of the shared particle effect: the particle
 * data under the names these effects use, copied at init. Flow and sparkle draw in
 * onDraw(time, width, height, paused), burst and spiral in drawFrame; flow and sparkle release in
 * release(), burst and spiral in releaseResources().
 */
public abstract class ParticleEffect extends com.music.beat.slideshow.rhythm.filter.ParticleEffect {
    protected Bitmap bitmap;
    protected float baseSize = pointSize, sizeJitter = sizeRange;
    protected float rotation = rotateSpeed;
    protected float emitCount = countPerTime, spawnCount = countPerTime;
    protected float emitInterval = timeInterval, spawnIntervalBase = timeInterval;
    protected float[] directionValues;
    protected int textureRows = rows, textureColumns = cols, gridRows = rows, gridColumns = cols;
    // true until the first frame has emitted its batch
    protected boolean needsInitialEmit = true, firstFrame = true;
    // a fixed index of 0 or more takes the shader time from the fixed milliseconds
    protected int fixedFrame = -1, timeSourceIndex = -1;
    protected long fixedTimeMillis, elapsedMillis;

    public ParticleEffect(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        if (particleData != null) {
            baseSize = pointSize;
            sizeJitter = sizeRange;
            rotation = rotateSpeed;
            emitCount = spawnCount = countPerTime;
            emitInterval = spawnIntervalBase = timeInterval;
            directionValues = speed;
            textureRows = gridRows = rows;
            textureColumns = gridColumns = cols;
        }
    }

    @Override
    protected void drawFrame(float time, float width, float height, boolean paused) {
        onDraw(time, width, height, paused);
    }

    protected void onDraw(float time, float width, float height, boolean paused) {
    }

    @Override
    public void release() {
        releaseResources();
    }

    public void releaseResources() {
        super.release();
    }
}
