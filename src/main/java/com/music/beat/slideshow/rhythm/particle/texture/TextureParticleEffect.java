/*
 * Runs a textured point-particle effect whose particles start on the top edge and are drawn from
 * cells of a texture atlas. drawFrame builds a TextureParticleLayer through init when needed,
 * emits into a TextureParticleBatch on a speed-scaled frame counter, then moves and draws the
 * batch. speedFactor jumps to 8 through setSpeedFactor and decays back to 1 in computeSpeed. It
 * also sets the layer's rotation term. destroy drops the layer so that the next frame rebuilds it.
 */
package com.music.beat.slideshow.rhythm.particle.texture;

import android.content.Context;
import android.graphics.Bitmap;

import com.music.beat.slideshow.rhythm.particle.ParticleEffect;

import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import java.util.Random;

public final class TextureParticleEffect extends ParticleEffect{
    private Vector3 gravity;
    private float alpha;
    private TextureParticleLayer layer;
    private final Random random = new Random();

    private int particleCount = 50;

    private final TextureParticleBatch batch;

    private long startTime = -1;
    private float speedFactor = 1f;

    public TextureParticleEffect(Context context, int particleCount) {
        super(context);
        // A count of zero or less falls back to 200 before the batch is sized.
        this.particleCount = particleCount>0?particleCount:200;
        batch = new TextureParticleBatch(this.particleCount);
    }

    public TextureParticleEffect(Context context, Bitmap bitmap, int particleCount) {
        this(context, particleCount);
        // The bitmap is only stored here; init passes it to the layer on the GL thread.
        this.bitmap = bitmap;
    }


    private final Random spawnRandom = new Random();

    private void spawnParticles(TextureParticleBatch target, float elapsedTime,int totalEmits) {
        for (int i = 0; i < totalEmits; i++) {
            if (gravity==null){
                gravity = new Vector3(0f,3f,0f);
            }
            // x is uniform in [-1, 1); y is 1, the top edge in clip space.
            Vector3 position = new Vector3((spawnRandom.nextFloat() - 0.5f)*2, 1f, 0.0f);
            Color3 directionVector = new Color3(0,0.15f,0);
            // Uses the configured direction only if it has three or more entries; otherwise the
            // motion is (0, 0.15, 0) per second at speed 1.
            if (direction!=null&&direction.length>=3) {
                directionVector = new Color3(direction[0],direction[1],direction[2]);
            }
            // The random share is cut to a whole number before it is added, and the total is
            // floored at 10; e.g. minLifetime 12 with range 4 gives 12 to 15.
            float particleDuration = minLifetime + (int)(spawnRandom.nextFloat()*lifetimeRange);
            if (particleDuration<10.0F){
                particleDuration = 10.0F;
            }

            float particleStartTime = elapsedTime - 0.02f;

            int[] colors = new int[]{0x99FF1673,0x99FFEB11,0x99DE58FF,0x993CC6FF,0x9963E36F};

            // Picks one of the five colours with equal chance.
            int g = spawnRandom.nextInt(5);
            int particleColor = (colors[g]);

            target.emit(position, particleColor , directionVector,
                    particleStartTime, particleDuration,tileCountX,tileCountY);
        }
    }

    @Override
    public void setSpeedFactor(final float baseSpeedFactor) {
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // Only exactly 8.0 restarts the decay that computeSpeed measures from startTime;
                // other values do nothing.
                if (baseSpeedFactor == 8.0f) {
                    speedFactor = baseSpeedFactor;
                    startTime = System.currentTimeMillis();
                }
            }
        });

    }

    /**
     * Previous frame's wall-clock time; -1 makes the first movement delta zero.
     */
    private long lastTime = -1;

    @Override
    protected void drawFrame(float gameTime, float width, float height, boolean paused) {

        if (layer == null) {
            init();
        }

        // emit a burst right away when one is pending
        if (burstPending) {
            burstPending = false;
            // A pending burst goes out immediately, even while paused and outside the frame
            // counter.
            spawnParticles(batch, gameTime,(int)emitCount);
        }
        if (!paused) {
            frameCounter++;
            float speedProgress = computeSpeed();
            // e.g. emitInterval 6 gives a threshold of 6.5 at speed 1, so every 7th frame, and
            // 1.25 at speed 8, so every 2nd frame.
            float totalUpdateInterval = emitInterval*(1f/speedProgress) + 0.5f;
            if (frameCounter >= totalUpdateInterval) {
                frameCounter = 0;
                spawnParticles(batch, gameTime,(int)emitCount);
            }
        }

        float totalElapsedTime;
        // With fixedFrame at 0 or above, the shader time comes from fixedTimeMillis instead of
        // gameTime.
        if (fixedFrame >= 0) {
            totalElapsedTime = fixedTimeMillis / 1000.0f;
        } else {
            totalElapsedTime = gameTime;
        }
        long currentTime = System.currentTimeMillis();
        if (lastTime==-1){
            lastTime = currentTime;
        }

        layer.useProgram();
        // theta is computed from the base theta stored on the previous frame, because setBaseTheta
        // runs after this call.
        layer.setScale(speedFactor);

        layer.setBaseTheta(rotationTheta);

        // The field itself is raised to 1 here; that value becomes the atlas divisor in the shader
        // and the row bound used by later emits.
        if (tileCountY<=0) {
            tileCountY = 1;
        }
        layer.draw(tileCountY, matrix, totalElapsedTime);

        layer.setSurfaceSize(width, height);
        // Movement uses wall-clock seconds and continues while paused; pausing stops only
        // emission.
        batch.update(speedFactor,(currentTime-lastTime)/1000.0f, dispatchParticles, particleCallback);
        lastTime = currentTime;

        batch.bindData(layer);
        batch.drawParticles();
        batch.unbindData(layer);
    }

    // decays the speed factor from 8 down to 1 after it was raised
    private float computeSpeed(){
        // Seconds since startTime times 40; e.g. 50 ms gives 2 and a speed of 6, and 175 ms or
        // more gives 1. With startTime still -1 the speed is 1.
        float p = (float) ((System.currentTimeMillis()-startTime)*40f/1000.0f);
        speedFactor = 8f - p;
        if (speedFactor<1){
            speedFactor = 1;
        }
        if (speedFactor > 8.0F) {
            speedFactor = 8.0F;
        }

        return speedFactor;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (layer != null) {
            layer.release();
        }
        layer = null;
    }

    @Override
    public void init() {
        super.init();
        // The layer and its texture are created only once per construction or destroy, and only
        // while a GL context is current.
        if (layer!=null){
            return;
        }
        layer = new TextureParticleLayer(getEffectContext(), bitmap);
        if (startNanos == -1L) {
            startNanos = System.nanoTime();
        }
        alpha = 0.5F;
    }

}
