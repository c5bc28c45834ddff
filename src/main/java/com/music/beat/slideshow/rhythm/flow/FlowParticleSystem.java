/*
 * Runs the flow effect each frame. It spawns batches of particles along the top and left edges,
 * paced by a frame counter scaled by speed, and draws them with FlowParticleRenderer through
 * FlowParticleEmitter. initRenderer creates the renderer on first use and release drops it, after
 * which the next drawFrame builds it again. Spawn counts, lifetimes, grid size, direction and
 * rotation are inherited fields of ParticleEffect.
 */
package com.music.beat.slideshow.rhythm.flow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.music.beat.slideshow.rhythm.particle.ParticleEffect;

import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import java.util.Random;

public final class FlowParticleSystem extends ParticleEffect {
    private final Random jitterRandom = new Random();
    private int particleCapacity = 50;
    private float currentSpeed = 1.0f;
    private long lastFrameTime = -1;
    private final Random spawnRandom = new Random();
    private FlowParticleRenderer renderer;
    private Vector3 gravity;
    private float speedFactor;
    private final FlowParticleEmitter particles;
    public FlowParticleSystem(Context context, int particleCapacity) {
        super(context);
        this.particleCapacity = particleCapacity;

        particles = new FlowParticleEmitter(particleCapacity);
    }


    public FlowParticleSystem(Context context, Bitmap bitmap) {
        this(context,1000);
        textureBitmap = bitmap;
    }



    private void spawnParticles(FlowParticleEmitter particles, float currentTime, int totalNumber) {
        for (int index = 0; index < totalNumber; index++) {
            if (gravity == null) {
                gravity = new Vector3(0.0f, 0.0f, 0.0f);
            }
            Vector3 positionVector = new Vector3(gravity.x, gravity.y, 0.0f);
            Vector3 position;

            // spawn along the top edge or the left edge
            if (spawnRandom.nextBoolean()) {
                // Top edge: y = 2 and x spans [-1.5, 1.5). Left edge: x = -1.5 and y spans [-2,
                // 2).
                position = new Vector3(
                        (spawnRandom.nextFloat() - 0.5f) * 3.0f,
                        2.0f,
                        0.0f);
            } else {
                position = new Vector3(
                        -1.5f,
                        (spawnRandom.nextFloat() - 0.5f) * 4.0f,
                        0.0f);
            }
            Color3 direction = new Color3(0.30f, -0.55f, 0.0f);
            // A preset direction needs at least three values; otherwise the default (0.30, -0.55,
            // 0) is kept.
            if(directionValues != null && directionValues.length >= 3) {
                 direction = new Color3(directionValues[0], directionValues[1], directionValues[2]);
            }
            // Lifetime is particleBase plus a truncated random share of particleRange, floored at
            // 10. Base 4, range 20 and a draw of 0.1 give 6, which is raised to 10.
            float particleTime = particleBase + (int) (spawnRandom.nextFloat() * particleRange);
            if (particleTime < 10) {
                particleTime = 10;
            }
            // The start time is set 0.02 s back, so the shader's elapsed time is already 0.02 on
            // the spawn frame. cellsX and cellsY must be positive for the emitter.
            particles.emitWithRange(position, Color.argb(255, 0, 0, 0), direction,
                    currentTime - 0.02f, particleTime, cellsX, cellsY);

        }

    }



    @Override
    protected void drawFrame(float currentTime, float width, float height, boolean paused) {
        if(renderer == null){
            initRenderer();
        }
        // When frames are set from outside, time comes from frameTimeMs, for the spawns and the
        // shader alike.
        if (frameIndex >= 0) {
            currentTime = frameTimeMs / 1000.0f;
        }
        if (needsInitialSpawn) {
            needsInitialSpawn = false;
            spawnParticles(particles, currentTime, (int) spawnCount);
        }

        if (!paused) {
            frameCounter++;
            // Spawns once the counter reaches spawnInterval / speed + 0.5. Interval 10 at speed 2
            // gives 5.5, so a batch every sixth frame; speed 0 gives infinity and no spawns.
            if (frameCounter >= spawnInterval * (1.0f / currentSpeed) + 0.5f) {
                frameCounter = 0;
                spawnParticles(particles, currentTime, (int) spawnCount);
            }
        }

        long currentFrameTime = System.currentTimeMillis();
        // The first frame passes a time step of zero.
        if (lastFrameTime == -1) {
            lastFrameTime = currentFrameTime;
        }

        renderer.useProgram();
        renderer.setScaleFactor(currentSpeed);
        renderer.setBaseTheta(rotationTheta);
        renderer.draw(mvpMatrix, currentTime);
        renderer.setSurfaceSize(width, height);
        // Update gets the speed and the wall-clock seconds since the previous drawn frame.
        particles.update(currentSpeed, (currentFrameTime - lastFrameTime) / 1000.0f);
        lastFrameTime = currentFrameTime;


        // attach enables the a_Location buffer that draw reads, and detach disables it afterwards.
        particles.attachSystem(renderer);
        particles.draw();
        particles.detachSystem(renderer);
    }
    @Override
    public void setSpeed(float speed) {
        this.currentSpeed = speed;
    }

    @Override
    public void release() {
        super.release();
        // Nulling the renderer makes the next drawFrame call initRenderer and rebuild it with a
        // new texture.
        if (renderer != null) {
            renderer.releaseTexture();
        }
        renderer = null;
    }

    @Override
    public  void initRenderer() {
        super.initRenderer();
        // An existing renderer is kept, so repeated calls load no second texture; startTimeNanos
        // is set only the first time.
        if(renderer != null){
            return;
        }
        renderer = new FlowParticleRenderer(getContext(), textureBitmap);
        if (startTimeNanos == -1) {
            startTimeNanos = System.nanoTime();
        }

        gravity = new Vector3(0.0f, -2.0f, 0.0f);
        speedFactor = 0.5f;
    }




}
