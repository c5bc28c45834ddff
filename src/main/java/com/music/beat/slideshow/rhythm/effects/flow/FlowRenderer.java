/*
 * Drives the flow effect each frame. It lazily builds a FlowProgram, spawns batches of particles
 * on the edges of a square from -2 to 2 aimed at the centre, advances them and draws them.
 * Spawning follows a frame counter scaled by speed, while motion uses the wall-clock time between
 * frames. FlowSystem owns particle storage; this class only decides where, how large and when
 * particles appear. release drops the program, so the next onDraw rebuilds it through init.
 */
package com.music.beat.slideshow.rhythm.effects.flow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.music.beat.slideshow.rhythm.effects.ParticleEffect;

import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import java.util.Random;

public final class FlowRenderer extends ParticleEffect {
    private final FlowSystem system;
    private FlowProgram program;
    private float spawnInterval;
    private Vector3 gravity;
    private final Random random = new Random();
    private int particleCount = 50;

    private float speed = 1.0f;

    private long lastFrameTime = -1;
    private final Random spawnRandom = new Random();

    /**
     * particleCount fixes the number of FlowSystem slots for the renderer's whole life.
     */
    public FlowRenderer(Context context, int particleCount) {
        super(context);
        this.particleCount = particleCount;
        system = new FlowSystem(particleCount);
    }

    /**
     * The bitmap constructor uses 1000 slots. The bitmap is read only later, when init builds the
     * program, so it must still be unrecycled then or the drawable fallback is used.
     */
    public FlowRenderer(Context context, Bitmap bitmap) {
        this(context, 1000);
        this.bitmap = bitmap;
    }

    private void emitParticles(FlowSystem system, float elapsedTime, int count) {
        for (int i = 0; i < count; i++) {
            if (gravity == null)
                gravity = new Vector3(0, 0.0f, 0f);
            float x;
            float y;
            float z = 0;
            // pick one of the four edges to spawn from
            int side = spawnRandom.nextInt(4);
            Vector3 spawnPos;
            if (side == 0) {
                // nextFloat lies in [0, 1), so x spans [-2, 2) along the top edge at y = 2; the
                // other three sides mirror this.
                x = (spawnRandom.nextFloat() - 0.5f) * 4;
                y = 2f;
                spawnPos = new Vector3(x, y, z);
            } else if (side == 1) {
                x = -2f;
                y = (spawnRandom.nextFloat() - 0.5f) * 4;
                spawnPos = new Vector3(x, y, z);
            } else if (side == 2) {
                x = (spawnRandom.nextFloat() - 0.5f) * 4;
                y = -2f;
                spawnPos = new Vector3(x, y, z);
            } else {
                x = 2;
                y = (spawnRandom.nextFloat() - 0.5f) * 4;
                spawnPos = new Vector3(x, y, z);
            }
            int color = Color.argb(0xff, 0, 0, 0);
            // The direction is one tenth of the negated spawn position, so every particle heads
            // toward the origin. A directionValues with at least three entries replaces it.
            Color3 dir = new Color3(-spawnPos.x / 10, -spawnPos.y / 10, 0f);
            if (directionValues != null) {
                if (directionValues.length >= 3) {
                    dir = new Color3(directionValues[0], directionValues[1], directionValues[2]);
                }
            }
            float size = baseSize;
            // With no jitter, nextInt(10) keeps the base size for 0 to 4, doubles it for 5 to 8
            // and quadruples it for 9: odds of 5, 4 and 1 in 10.
            if (sizeJitter == 0) {
                int sizeFlag = spawnRandom.nextInt(10);
                if (sizeFlag > 4 && sizeFlag <= 8) {
                    size *= 2;
                } else if (sizeFlag > 8) {
                    size *= 4;
                }
            } else {
                // The cast truncates the jitter, so sizeJitter 5 adds a whole number from 0 to 4.
                size += (int) (spawnRandom.nextFloat() * sizeJitter);
            }
            // The floor of 10 also covers a base size of 0 or below.
            if (size < 10) {
                size = 10;
            }

            // gridColumns and gridRows bound the random atlas cell that FlowSystem picks, so both
            // must be positive.
            system.addParticle(spawnPos, color, dir, elapsedTime - 0.02f, size, gridColumns, gridRows);
        }
    }

    @Override
    protected void onDraw(float elapsedTime, float surfaceWidth, float surfaceHeight, boolean paused) {
        // Builds the program on first use, and again after release has set it to null.
        if (program == null) {
            init();
        }
        // The first frame spawns a batch at once instead of waiting a full interval.
        if (firstFrame) {
            firstFrame = false;
            emitParticles(system, elapsedTime, (int) spawnCount);
        }
        if (!paused) {
            frameCounter++;
            // The threshold is spawnIntervalBase / speed + 0.5 frames. With 30 and speed 2 it is
            // 15.5, so a batch spawns every 16th unpaused frame. A speed of 0 gives an infinite
            // threshold and stops spawning.
            if (frameCounter >= (spawnIntervalBase * (1 / speed) + 0.5f)) {
                frameCounter = 0;
                emitParticles(system, elapsedTime, (int) spawnCount);
            }
        }
        // With a time source selected, shader time follows elapsedMillis instead of the value
        // passed in.
        if (timeSourceIndex >= 0) {
            elapsedTime = elapsedMillis / 1000.0f;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // On the first frame the previous time is set to now, so the first update moves nothing.
        if (lastFrameTime == -1) {
            lastFrameTime = currentTimeMillis;
        }
        program.useProgram();
        // Theta has to be computed before draw uploads it.
        program.setScaleFactor(speed);
        program.applyRotation(rotation);
        program.draw(gridRows, mvpMatrix, elapsedTime);
        program.setSurfaceSize(surfaceWidth, surfaceHeight);
        // Motion runs on real milliseconds between frames even when paused; the paused flag only
        // stops spawning.
        system.update(speed, (currentTimeMillis - lastFrameTime) / 1000f);
        lastFrameTime = currentTimeMillis;
        // a_Location is enabled only between bind and unbind, around the draw call.
        system.bind(program);
        system.draw();
        system.unbind(program);
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void release() {
        super.release();
        // The guard lets release run before init, or twice.
        if (program != null) {
            program.release();
        }
        program = null;
    }

    @Override
    public void init() {
        super.init();
        if (program != null) {
            return;
        }
        program = new FlowProgram(getContext(), bitmap);
        // startNanos survives release, so a rebuilt program continues the same clock.
        if (startNanos == -1) {
            startNanos = System.nanoTime();
        }
        gravity = new Vector3(0.0f, 0f, 0f);
        spawnInterval = 0.5f;
    }
}
