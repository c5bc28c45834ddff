package com.music.beat.slideshow.rhythm.particles;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The spin and drift effects' view of the shared particle effect: the particle data under the
 * names these effects use, copied at init. "lifetime" is the point size.
 */
public abstract class ParticleEffect extends com.music.beat.slideshow.rhythm.filter.ParticleEffect {
    protected Bitmap bitmap;
    /**
     * These initializers read the parent's fields after its constructor has run. onInit reads them
     * again when particleData is set.
     */
    protected float lifetime = pointSize, lifetimeDeviate = sizeRange, baseValue = rotateSpeed;
    protected float emitCount = countPerTime, emitInterval = timeInterval;
    protected float[] direction;
    protected int rangeX = cols, rangeY = rows;
    // true until the first frame has emitted its batch
    protected boolean burstPending = true;
    // a time source of 0 or more takes the shader time from timeMillis
    protected int timeSource = -1;
    protected long timeMillis;
    protected final float[] matrix = mvpMatrix;

    public ParticleEffect(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        if (particleData != null) {
            lifetime = pointSize;
            lifetimeDeviate = sizeRange;
            baseValue = rotateSpeed;
            emitCount = countPerTime;
            emitInterval = timeInterval;
            // direction shares the speed array itself; it is not a copy.
            direction = speed;
            rangeX = cols;
            rangeY = rows;
        }
    }
}
