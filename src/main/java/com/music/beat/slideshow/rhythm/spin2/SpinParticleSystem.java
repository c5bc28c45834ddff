/*
 * Runs the spin effect: particles start at (centerX, centerY) and take random directions on a
 * circle of the inherited radius, each showing one cell of the texture grid. Speed works as a
 * decaying burst. setSpeed(8) records a reset time on the GL thread, and computeDecayedSpeed
 * lowers the speed from 8 to 1 over 0.35 s. While the speed is high, spawns come more often and
 * sprites spin faster. initRenderer builds the renderer on first use and release drops it.
 */
package com.music.beat.slideshow.rhythm.spin2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.music.beat.slideshow.rhythm.particle.ParticleEffect;

import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import org.nordavia.lib.util.ScreenUtil;

import java.util.Random;

public final class SpinParticleSystem extends ParticleEffect {
    private final Random jitterRandom = new Random();
    private int particleCapacity = 50;
    private float currentSpeed = 1.0f;
    private long lastFrameTime = -1;
    private long lastResetTime = -1;
    private final Random spawnRandom = new Random();
    private SpinParticleRenderer renderer;
    private Vector3 gravity;
    private float speedFactor;
    private final SpinParticleEmitter particles;

    public SpinParticleSystem(Context context, int particleCapacity) {
        super(context);
        this.particleCapacity = particleCapacity;

        particles = new SpinParticleEmitter(particleCapacity);
        // The lifetime base is 4 dp in pixels; spawnParticles still raises any lifetime under 10
        // to 10.
        particleBase = ScreenUtil.dpToPx(getContext(), 4.0f);
    }

    public SpinParticleSystem(Context context, Bitmap bitmap) {
        this(context, 500);
        textureBitmap = bitmap;
    }

    private void spawnParticles(SpinParticleEmitter particles, float currentTime, int totalNumber) {
        for (int index = 0; index < totalNumber; index++) {
            if (gravity == null) {
                gravity = new Vector3(0.0f, 0.0f, 0.0f);
            }

            Vector3 position = new Vector3(centerX, centerY, 0.0f);

            // A non-positive radius is replaced by 0.3 and stored back, so later spawns keep it.
            if (radius <= 0) {
                radius = 0.3f;
            }

            // x lies in [-radius, radius). Radius 0.3 and a draw of 0.75 give x = 0.15 and y =
            // √(0.09 − 0.0225) ≈ 0.26.
            float x = (spawnRandom.nextFloat() - 0.5f) * 2.0f * radius;
            // Picks a point on the circle x² + y² = radius² around the centre, with a random sign
            // for y.
            float y = (float) Math.sqrt(radius * radius - (x * x));
            if (spawnRandom.nextBoolean()) {
                y = -y;
            }

            Color3 direction = new Color3(x, y, 0.0f);
            float particleTime = particleBase + (int) (spawnRandom.nextFloat() * particleRange);
            if (particleTime < 10) {
                particleTime = 10;
            }
            // The x range is cellsY, the same count that drawFrame passes as the shader's
            // numberPerTexture.
            particles.emitWithRange(position, Color.argb(255, 0, 0, 0), direction,
                    currentTime - 0.02f, particleTime, cellsY, cellsX);

        }

    }

    // Speed drops from 8 towards 1 as time passes since the last reset
    private float computeDecayedSpeed() {
        // Before any setSpeed(8), lastResetTime is -1, so the gap is huge and speed stays at 1. At
        // 0.2 s after a reset, 8 − 4 = 4; from 0.35 s on it is 1.
        long now = System.currentTimeMillis();
        long timeDiff = now - lastResetTime;
        float s = (20.0f * timeDiff) / 1000.0f;
        float newSpeed = 8f - s;
        if (newSpeed < 1.0f) {
            newSpeed = 1.0f;
        }

        // A negative gap, from a clock set back, would push the speed above 8 without this clamp.
        if (newSpeed > 8) {
            newSpeed = 8;
        }
        currentSpeed = newSpeed;
        return newSpeed;
    }

    @Override
    protected void drawFrame(float currentTime, float width, float height, boolean paused) {
        if (renderer == null) {
            initRenderer();
        }
        // When frames are set from outside, the spawn and shader time come from frameTimeMs and
        // not from the passed clock.
        if (frameIndex >= 0) {
            currentTime = frameTimeMs / 1000.0f;
        }

        if (needsInitialSpawn) {
            needsInitialSpawn = false;
            // The first frame seeds exactly 6 particles, whatever spawnCount is.
            spawnParticles(particles, currentTime, 6);
        }

        if (!paused) {
            frameCounter++;
            // Only runs while not paused, so a pause holds currentSpeed at its last value.
            float speed = computeDecayedSpeed();
            // With spawnInterval 16 the threshold is 2.5 at speed 8, so a batch every third frame,
            // and 16.5 at speed 1.
            if (frameCounter >= spawnInterval * (1.0f / speed) + 0.5f) {
                frameCounter = 0;
                spawnParticles(particles, currentTime, (int) spawnCount);
            }
        }

        long currentFrameTime = System.currentTimeMillis();
        if (lastFrameTime == -1) {
            lastFrameTime = currentFrameTime;
        }

        renderer.useProgram();
        renderer.setScaleFactor(currentSpeed);
        renderer.setBaseTheta(rotationTheta);
        // Keeps the shader's grid divisor at least 1.
        if (cellsY <= 0) {
            cellsY = 1;
        }
        renderer.draw(cellsY, mvpMatrix, currentTime);
        renderer.setSurfaceSize(width, height);
        // update gets the decayed speed and the wall-clock seconds between drawn frames, which is
        // zero on the first frame.
        particles.update(currentSpeed, (currentFrameTime - lastFrameTime) / 1000.0f);
        lastFrameTime = currentFrameTime;


        particles.attachSystem(renderer);
        particles.draw();
        particles.detachSystem(renderer);

    }

    @Override
    public void setSpeed(final float speed) {
        // Deferred to the GL thread. Only exactly 8 restarts the burst; any other value is
        // ignored.
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                if (speed == 8) {
                    currentSpeed = speed;
                    lastResetTime = System.currentTimeMillis();
                }
            }
        });

    }

    @Override
    public void release() {
        super.release();
        if (renderer != null) {
            renderer.releaseTexture();
        }
        renderer = null;
    }

    @Override
    public  void initRenderer() {
        super.initRenderer();
        // An existing renderer is kept, so no second texture is loaded; startTimeNanos is set only
        // once.
        if(renderer != null){
            return;
        }
        renderer = new SpinParticleRenderer(getContext(), textureBitmap);
        if (startTimeNanos == -1) {
            startTimeNanos = System.nanoTime();
        }

        gravity = new Vector3(0.0f, 0.0f, 0.0f);
        speedFactor = 0.5f;
    }


}
