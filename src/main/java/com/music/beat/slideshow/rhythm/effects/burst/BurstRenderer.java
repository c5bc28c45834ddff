/*
 * Drives the burst effect on each frame. It lazily builds the BurstSprite and emits batches of
 * BurstParticles on a frame count scaled by speed. It then sets the shader uniforms, advances the
 * particles by real elapsed time and draws them. The sprite holds the GL texture and program, so
 * releaseResources drops it and the next drawFrame recreates it through init. frameCounter and
 * lastFrameTime carry timing from one frame to the next.
 */
package com.music.beat.slideshow.rhythm.effects.burst;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.music.beat.slideshow.rhythm.effects.ParticleEffect;
import com.music.beat.slideshow.rhythm.effects.ParticleSystem;
import gles.toolkit.Color3;
import gles.toolkit.Vector3;
import org.nordavia.lib.util.ScreenUtil;

import java.util.Random;

public final class BurstRenderer extends ParticleEffect
{
    private final ParticleSystem particles;
    private final Random random;
    private int particleCount;
    private BurstSprite sprite;
    private float speedScale;
    private long lastFrameTime;
    private Vector3 gravity;
    private float gravityScale;
    private final Random spawnRandom;
    
    public BurstRenderer(final Context context, final int particleCount) {
        super(context);
        this.random = new Random();
        this.particleCount = 50;
        this.speedScale = 1.0f;
        this.lastFrameTime = -1L;
        this.spawnRandom = new Random();
        this.particleCount = particleCount;
        this.particles = new BurstParticles(particleCount);
        // Default point size of 32 dp in pixels; spawnParticles adds a random extra to it.
        this.baseSize = ScreenUtil.dpToPx(this.getContext(), 32.0f);
    }
    
    public BurstRenderer(final Context context, final Bitmap bitmap) {
        this(context, 50);
        this.bitmap = bitmap;
    }
    
    /**
     * Every particle in a batch gets the same vector, copied from gravity, which is (0, -2, 0)
     * after init.
     */
    private void spawnParticles(final ParticleSystem particleSystem, final float time, final int count) {
        for (int i = 0; i < count; ++i) {
            if (this.gravity == null) {
                this.gravity = new Vector3(0.0f, 0.0f, 0.0f);
            }
            final Vector3 vector3 = new Vector3(this.gravity.x, this.gravity.y, 0.0f);
            final int nextInt = this.spawnRandom.nextInt(3);
            // The third colour component is 0, -0.5 or 0.5, each with equal odds.
            Color3 color3 = new Color3(0.2f, 90.0f, new float[] { 0.0f, -0.5f, 0.5f }[nextInt]);
            // The random extra is truncated to an int before it is added: with baseSize 84 and
            // sizeRange 20, nextFloat 0.37 gives 7.4, so size is 91. The result never goes below
            // 10.
            float size = this.baseSize + (int)(this.sizeRange * this.spawnRandom.nextFloat());
            if (size < 10.0f) {
                size = 10.0f;
            }
            // The start time is set slightly in the past, so particles already have a small
            // positive elapsed time on the frame they appear.
            particleSystem.emit(vector3, Color.argb(255, 0, 0, 0), color3, time - 0.02f, size);
        }
    }
    
    @Override
    protected void drawFrame(final float time, final float width, final float height, final boolean paused) {
        if (this.sprite == null) {
            this.init();
        }
        // The first batch is emitted once, on the first frame after the flag is set, even while
        // paused.
        if (this.needsInitialEmit) {
            this.needsInitialEmit = false;
            this.spawnParticles(this.particles, time, (int)this.emitCount);
        }
        // The counter advances only when not paused, because && skips the increment. At speedScale
        // 1 the threshold is 65.5, so a batch fires every 66 frames; at speedScale 2 the threshold
        // is 33.
        if (!paused && ++this.frameCounter >= 65.0f * (1.0f / this.speedScale) + 0.5f) {
            this.frameCounter = 0;
            this.spawnParticles(this.particles, time, (int)this.emitCount);
        }
        // When fixedFrame >= 0, shader time is pinned to fixedTimeMillis in seconds instead of the
        // passed time.
        final float drawTime = (this.fixedFrame >= 0) ? (this.fixedTimeMillis / 1000.0f) : time;
        final long currentTimeMillis = System.currentTimeMillis();
        // On the first frame the elapsed delta is zero, not the time since the epoch.
        if (this.lastFrameTime == -1L) {
            this.lastFrameTime = currentTimeMillis;
        }
        // The program must be in use before the uniform calls that follow, since GL uniforms go to
        // the current program.
        this.sprite.useProgram();
        this.sprite.setScale(this.speedScale);
        this.sprite.applyRotation(this.rotation);
        this.sprite.draw(this.textureColumns, this.mvpMatrix, drawTime);
        this.sprite.setSurfaceSize(width, height);
        // Particles advance by wall-clock seconds since the previous frame, independent of the
        // time argument.
        this.particles.update(this.speedScale, (currentTimeMillis - this.lastFrameTime) / 1000.0f);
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
        // Nulling the sprite makes the next drawFrame call init and rebuild the GL objects.
        if (this.sprite != null) {
            this.sprite.release();
        }
        this.sprite = null;
    }
    
    @Override
    public void init() {
        super.init();
        // Repeat calls keep the existing sprite; gravity is reset only when a new sprite is made.
        if (this.sprite != null) {
            return;
        }
        this.sprite = new BurstSprite(this.getContext(), this.bitmap);
        if (this.startTimeNanos == -1L) {
            this.startTimeNanos = System.nanoTime();
        }
        this.gravity = new Vector3(0.0f, -2.0f, 0.0f);
        this.gravityScale = 0.5f;
    }
}
