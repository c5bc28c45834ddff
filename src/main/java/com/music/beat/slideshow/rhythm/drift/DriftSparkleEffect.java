/*
 * Draws a sparkle layer of point sprites. Particles spawn on the vertical line x = 1, each with a
 * random atlas cell and a shared direction. Each frame, the particle system advances by wall-clock
 * time and renders through the DriftSparkleTexture program. drawFrame builds the program on first
 * use via init, emits any pending burst and then interval batches, sets uniforms, and renders
 * between bind and unbind. release drops the program so the next frame rebuilds it.
 */
package com.music.beat.slideshow.rhythm.drift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.music.beat.slideshow.rhythm.particles.ParticleEffect;
import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import java.util.Random;

/**
 * Sparkle effect whose particles start at x = 1 and move along a direction
 * vector, using time-based movement.
 */
public final class DriftSparkleEffect extends ParticleEffect {
    private final DriftParticleSystem particleSystem;
    private DriftSparkleTexture program;
    private int particleCount = 50;
    private final Random random = new Random();

    private float speed = 1.0f;
    private long lastTimeMillis = -1;
    private final Random rnd = new Random();

    public DriftSparkleEffect(Context context, int particleCount) {
        super(context);
        this.particleCount = particleCount;
        particleSystem = new DriftParticleSystem(particleCount);
    }

    public DriftSparkleEffect(Context context, Bitmap bitmap) {
        this(context, 1000);

        this.bitmap = bitmap;
    }

    private void emitParticles(DriftParticleSystem p_particleSystem, float p_time, int p_count) {
        int k = 0;

        while (k < p_count) {
            if(this.spawnArea==null) {
                this.spawnArea = new Vector3(0, 0, 0);
            }

            // Spawn y is uniform in [-2, 2); rnd 0.8 gives (0.8 - 0.5) * 4 = 1.2.
            final Vector3 part_position = new Vector3(
                    1.0f,
                    (this.rnd.nextFloat() - 0.5f)*4.0f,
                    0.0f);
            Color3 part_normal = new Color3(-0.3f, 0.0f, 0.0f);
            // The direction falls back to a leftward (-0.3, 0, 0) when direction is null or has
            // fewer than three components.
            float[] dir = this.direction;
            if (dir != null && dir.length >= 3) {
                part_normal = new Color3(dir[0], dir[1], dir[2]);
            }

            // The random deviation is truncated to whole units before it is added, and the result
            // is then clamped to at least 10; lifetime 30, lifetimeDeviate 20 and rnd 0.73 give 30
            // + 14 = 44.
            float r_lifetime = this.lifetime + (int)(this.rnd.nextFloat() * this.lifetimeDeviate);

            float lifetime = r_lifetime;
            if(lifetime < 10) {
                lifetime = 10;
            }

            // Particles are opaque black and start 0.02 before the frame time. Each takes a random
            // cell in rangeX by rangeY, and draw receives rangeY as the atlas divisor.
            p_particleSystem.addTexturedParticle(part_position,
                    Color.argb(0xFF, 0, 0, 0)
                    , part_normal,
                    p_time - 0.02f,
                    lifetime,
                    this.rangeX,
                    this.rangeY
            );


            ++k;
        }
    }

    @Override
    protected void drawFrame(float time, float width, float height, boolean drawOnly) {
        // Lazily create the shader program.

        if(program==null) init();

        if(burstPending) {
            burstPending = false;

            this.emitParticles(particleSystem, time, (int)this.emitCount);
        }

        if(!drawOnly) {
            // The threshold scales inversely with speed: emitInterval 10 at speed 2 gives 5.5, so
            // a batch goes out every sixth frame.
            if(++frameCounter >= this.emitInterval*(1/speed)+0.5f) {
                frameCounter = 0;

                this.emitParticles(particleSystem, time, (int)this.emitCount);
            }
        }

        // This override comes after emission, so new particles are stamped with the caller's time
        // while the shader receives timeMillis.
        if(timeSource>=0) {
            time = (float) timeMillis/1000f;
        }

        long curTimeMillis = System.currentTimeMillis();
        // -1 marks that there is no previous frame, so the first update sees a zero delta.
        if(this.lastTimeMillis == -1) {
            this.lastTimeMillis = curTimeMillis;
        }

        // Set the program to use.
        program.useProgram();
        program.setSpeed(speed);
        program.setBaseValue(this.baseValue);

        program.draw(this.rangeY, this.matrix, time);
        program.setSurfaceSize(width, height);

        particleSystem.update(speed, (curTimeMillis - this.lastTimeMillis)/1000f);
        this.lastTimeMillis = curTimeMillis;
        // bind must come before render so the per-particle atlas attribute is attached; unbind
        // detaches it afterwards.
        particleSystem.bind(program);
        particleSystem.render();
        particleSystem.unbind(program);
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void release() {
        super.release();
        if(program!=null) program.release();

        // Nulling the program makes the next drawFrame call init again and rebuild it.
        program = null;
    }

    @Override
    public void init() {
        super.init();

        // super.init runs on every call, but the program and spawn settings are created only once
        // until release.
        if(program!=null) return;

        program = new DriftSparkleTexture(getContext(), bitmap);

        if(this.startTimeNanos == -1) {
            this.startTimeNanos = System.nanoTime();
        }

        this.spawnArea = new Vector3(0, -2.0f, 0);
        spread = 0.5f;
    }

    private Vector3 spawnArea;
    private float spread;
}
