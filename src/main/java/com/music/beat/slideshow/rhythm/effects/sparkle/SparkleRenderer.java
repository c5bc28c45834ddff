/*
 * Runs the sparkle effect. It builds a SparkleProgram on first draw, spawns particles at random
 * spots in a 2 by 4 area around the centre, lets SparkleSystem animate them, and draws them each
 * frame. A coin flip marks each particle as highlighted or plain; the two kinds get different
 * starting rects and are animated differently by SparkleSystem. Spawning counts frames scaled by
 * speed, while the sinking of plain particles uses wall-clock time between frames. release clears
 * the program, so the next onDraw rebuilds it.
 */
package com.music.beat.slideshow.rhythm.effects.sparkle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.music.beat.slideshow.rhythm.effects.ParticleEffect;

import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import java.util.Random;

public final class SparkleRenderer extends ParticleEffect {
    private final SparkleSystem system;
    private SparkleProgram program;
    /**
     * Starts at 10, but init sets it to 96, and init runs before the first spawn.
     */
    private float particleSize = 10;
    private Vector3 gravity;
    private final Random random = new Random();
    private int particleCount = 50;
    private float spawnInterval;
    private float speed = 1.0f;

    private long lastFrameTime = -1;
    private final Random spawnRandom = new Random();

    public SparkleRenderer(Context context, int particleCount) {
        super(context);
        this.particleCount = particleCount;
        system = new SparkleSystem(particleCount);
    }

    /**
     * Uses 200 slots; the bitmap is only read when init builds the program.
     */
    public SparkleRenderer(Context context, Bitmap bitmap) {
        this(context, 200);
        this.bitmap = bitmap;
    }

    private void emitParticles(SparkleSystem system, float elapsedTime, int count) {
        for (int i = 0; i < count; i++) {
            if (gravity == null)
                gravity = new Vector3(0, 0.0f, 0f);
            boolean flag = spawnRandom.nextBoolean();
            // x spans [-1, 1) and y spans [-2, 2).
            float x = (spawnRandom.nextFloat() - 0.5f) * 2;
            float y = (spawnRandom.nextFloat() - 0.5f) * 4;
            float z = 0;
            Vector3 spawnPos = new Vector3(x, y, z);
            int color = Color.argb(0xff, 0, 0, 0);
            // The direction becomes the shader's rect. (0.35, 0.3, 0.3) spans x 0.35 to 0.65 and y
            // 0 to 0.3 for highlighted particles. (0.3, 0.4, 0.4) spans x 0.3 to 0.7 and y 0 to
            // 0.4 for the rest.
            Color3 dir = flag ? new Color3(0.35f, 0.3f, 0.3f) : new Color3(0.3f, 0.4f, 0.4f);
            float size = particleSize;
            // Keeps the size at no less than 10, even if particleSize were set lower.
            if (size < 10) {
                size = 10;
            }
            system.addParticle(spawnPos, color, dir, elapsedTime - 0.02f, size, flag);
        }
    }

    @Override
    protected void onDraw(float elapsedTime, float surfaceWidth, float surfaceHeight, boolean paused) {
        if (program == null) {
            init();
        }
        if (firstFrame) {
            firstFrame = false;
            // The first frame spawns 15 at once; later batches hold 10.
            emitParticles(system, elapsedTime, 15);
        }
        if (!paused) {
            frameCounter++;
            // The threshold is 20 / speed + 0.5 frames. At speed 1 a batch appears every 21st
            // unpaused frame; at speed 2, every 11th.
            if (frameCounter >= (1 / speed * 20 + 0.5f)) {
                frameCounter = 0;
                emitParticles(system, elapsedTime, 10);
            }
        }
        if (timeSourceIndex >= 0) {
            elapsedTime = elapsedMillis / 1000.0f;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The previous time starts at now, which gives a zero delta on the first frame.
        if (lastFrameTime == -1) {
            lastFrameTime = currentTimeMillis;
        }
        program.useProgram();
        program.setScaleFactor(speed);
        program.applyRotation(rotation);
        program.draw(mvpMatrix, elapsedTime);
        program.setSurfaceSize(surfaceWidth, surfaceHeight);
        // This still runs while paused; only spawning stops.
        system.updateSparkles(speed, (currentTimeMillis - lastFrameTime) / 1000f);
        lastFrameTime = currentTimeMillis;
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
        // Calling release before init, or twice, skips the program release.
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
        program = new SparkleProgram(getContext(), bitmap);
        if (startNanos == -1) {
            startNanos = System.nanoTime();
        }
        // particleSize 96 is the size each new particle starts with.
        gravity = new Vector3(0.0f, -2f, 0f);
        spawnInterval = 0.5f;
        particleSize = 96;
    }
}
