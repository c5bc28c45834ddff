/*
 * Runs the spiral effect on each frame. It lazily builds the SpiralSprite and emits batches of
 * SpiralParticles at y = -2 with random x. It then sends the shader uniforms, advances the
 * particles by wall-clock time and draws them. Emission timing comes from emitInterval scaled by
 * speed, and the colour vector can come from directionValues. releaseResources drops the sprite,
 * so the next frame rebuilds it through init.
 */
package com.music.beat.slideshow.rhythm.effects.spiral;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.music.beat.slideshow.rhythm.effects.ParticleEffect;
import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import java.util.Random;

public final class SpiralRenderer extends ParticleEffect
{
    private final SpiralParticles particles;
    private final Random random;
    private int particleCount;
    private SpiralSprite sprite;
    private float speedScale;
    private long lastFrameTime;
    private Vector3 gravity;
    private float gravityScale;
    private final Random spawnRandom;
    
    public SpiralRenderer(final Context context, final int particleCount) {
        super(context);
        this.random = new Random();
        this.particleCount = 50;
        this.speedScale = 1.0f;
        this.lastFrameTime = -1L;
        this.spawnRandom = new Random();
        this.particleCount = particleCount;
        this.particles = new SpiralParticles(particleCount);
    }
    
    public SpiralRenderer(final Context context, final Bitmap bitmap) {
        // The bitmap constructor sizes the ring at 1000 particles.
        this(context, 1000);
        this.bitmap = bitmap;
    }
    
    /**
     * Each particle starts at a random x in [-1, 1) and y of -2; the gravity check only keeps that
     * field non-null.
     */
    private void spawnParticles(final SpiralParticles spiralParticles, final float time, final int count) {
        for (int i = 0; i < count; ++i) {
            if (this.gravity == null) {
                this.gravity = new Vector3(0.0f, 0.0f, 0.0f);
            }
            final Vector3 position = new Vector3((this.spawnRandom.nextFloat() - 0.5f) * 2.0f, -2.0f, 0.0f);
            // Default colour vector, replaced by the first three directionValues when at least
            // three are set.
            Color3 color3 = new Color3(0.0f, 0.15f, 0.0f);
            final float[] values = this.directionValues;
            if (values != null && values.length >= 3) {
                color3 = new Color3(values[0], values[1], values[2]);
            }
            // With baseSize 60 and sizeRange 30, nextFloat 0.5 adds 15, giving 75; the result
            // never goes below 10.
            float size = this.baseSize + (int)(this.sizeRange * this.spawnRandom.nextFloat());
            if (size < 10.0f) {
                size = 10.0f;
            }
            // Rows and columns set the range of the random cell each particle gets.
            spiralParticles.emit(position, Color.argb(255, 0, 0, 0), color3, time - 0.02f, size, this.textureRows, this.textureColumns);
        }
    }
    
    @Override
    protected void drawFrame(final float time, final float width, final float height, final boolean paused) {
        if (this.sprite == null) {
            this.init();
        }
        // The first batch goes out once, even while paused.
        if (this.needsInitialEmit) {
            this.needsInitialEmit = false;
            this.spawnParticles(this.particles, time, (int)this.emitCount);
        }
        // The counter increments only when not paused. With emitInterval 30 and speedScale 1.5 the
        // threshold is 20.5, so a batch fires every 21 frames.
        if (!paused && ++this.frameCounter >= this.emitInterval * (1.0f / this.speedScale) + 0.5f) {
            this.frameCounter = 0;
            this.spawnParticles(this.particles, time, (int)this.emitCount);
        }
        // When fixedFrame >= 0, shader time is pinned to fixedTimeMillis in seconds instead of the
        // passed time.
        final float drawTime = (this.fixedFrame >= 0) ? (this.fixedTimeMillis / 1000.0f) : time;
        final long currentTimeMillis = System.currentTimeMillis();
        // The first frame gives a zero delta.
        if (this.lastFrameTime == -1L) {
            this.lastFrameTime = currentTimeMillis;
        }
        this.sprite.useProgram();
        this.sprite.setScale(this.speedScale);
        this.sprite.applyRotation(this.rotation);
        // textureColumns is passed as the grid size that the shader divides by on both axes.
        this.sprite.draw(this.textureColumns, this.mvpMatrix, drawTime);
        this.sprite.setSurfaceSize(width, height);
        // Particles move by the wall-clock seconds between frames, scaled by speedScale.
        this.particles.advance(this.speedScale, (currentTimeMillis - this.lastFrameTime) / 1000.0f);
        this.lastFrameTime = currentTimeMillis;
        this.particles.bindSprite(this.sprite);
        this.particles.draw();
        this.particles.unbindSprite(this.sprite);
    }
    
    @Override
    public void setSpeed(final float speedScale) {
        this.speedScale = speedScale;
    }
    
    @Override
    public void releaseResources() {
        super.releaseResources();
        // A null sprite makes the next drawFrame call init and rebuild the GL objects.
        if (this.sprite != null) {
            this.sprite.release();
        }
        this.sprite = null;
    }
    
    @Override
    public void init() {
        super.init();
        // Repeat calls keep the current sprite and gravity.
        if (this.sprite != null) {
            return;
        }
        this.sprite = new SpiralSprite(this.getContext(), this.bitmap);
        if (this.startTimeNanos == -1L) {
            this.startTimeNanos = System.nanoTime();
        }
        this.gravity = new Vector3(0.0f, -2.0f, 0.0f);
        this.gravityScale = 0.5f;
    }
}
