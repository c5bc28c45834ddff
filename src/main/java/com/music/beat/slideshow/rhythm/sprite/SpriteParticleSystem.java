/*
 * Draws a textured point-sprite particle effect. On each unpaused frame it counts frames, and when
 * the counter reaches the spawn interval it emits a burst into a RandomSpawnEmitter at the left
 * edge with random heights, then draws with a TexturedPointSprite. The sprite program is created
 * lazily in prepare, so onDraw must run where the GL context is current; release drops the sprite
 * and the next draw rebuilds it. lastTime carries wall-clock time between frames to advance the
 * emitter.
 */
package com.music.beat.slideshow.rhythm.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.music.beat.slideshow.rhythm.effect.ParticleEffect;

import java.util.Random;

import gles.toolkit.Color3;
import gles.toolkit.Vector3;

public final class SpriteParticleSystem extends ParticleEffect {
   private Vector3 gravity;
    private float gravityWeight;
    private final Random random = new Random();
   private int particleCount = 50;
    private float timeScale = 1f;
    private TexturedPointSprite sprite;
    private long lastTime = -1L;
    private final RandomSpawnEmitter emitter;
    private final Random spawnRandom = new Random();

    public SpriteParticleSystem(Context context, int count){
        super(context);
        particleCount = count;
        this.emitter = new RandomSpawnEmitter(this.particleCount);
    }

    public SpriteParticleSystem(Context context, Bitmap particleBmp){
        // Fixes capacity at 1000 particles; a null or recycled bitmap makes the sprite use its
        // default texture resource.
        this(context,1000);
        particleBitmap = particleBmp;
    }

   private void spawnParticles(RandomSpawnEmitter emitter, float elapsedTime, int count) {
       for (int i = 0; i < count; i++) {
           if (gravity == null) {
               gravity = new Vector3(0,0,0);
           }
           // Spawn x is fixed at -1, and y is uniform in [-2, 2) from (nextFloat - 0.5) * 4.
           Vector3 position = new Vector3(-1, (spawnRandom.nextFloat() - 0.5F) * 4, 0);
           Color3 directionVector = new Color3(0.3F, 0, 0);
          // directionValues, when it has at least three entries, replaces the default direction
          // (0.3, 0, 0).
          if(directionValues!=null && directionValues.length>=3)
           directionVector = new Color3(directionValues[0], directionValues[1], directionValues[2]);

           // The random part is cut to an int before the add, so pointSize 8, sizeRange 5 and
           // nextFloat 0.7 give 8 + 3 = 11.
           final float particleSize = pointSize + (int)(spawnRandom.nextFloat() * sizeRange);

           // Start time is set 0.02 s back, and size is raised to at least 10, so 11 passes and 8
           // becomes 10.
           emitter.emit(position, Color.argb(255, 0, 0, 0), directionVector,  elapsedTime - 0.02f, particleSize < 10? 10: particleSize, cols, rows);
       }
   }
    @Override
    protected void onDraw(float elapsedTime, float width, float height,boolean pause) {
        if(sprite==null)
            prepare();
        // A pending request emits one burst at once, regardless of pause and the frame counter.
        if(pendingEmit){
            pendingEmit=false;
            spawnParticles(emitter,elapsedTime,(int)countPerTime);
        }
        if(!pause) {
            ++frameCounter;
            // Frames per burst: timeInterval 10 with timeScale 2 gives 5.5, so a burst fires when
            // the counter reaches 6.
            final float fixTimeScale = timeInterval * (1 / timeScale) + 0.5f;
            if (frameCounter >= fixTimeScale) {
                frameCounter = 0;
                spawnParticles(emitter, elapsedTime, (int) countPerTime);
            }
        }
        // The fixed time replaces elapsedTime only after spawning, so new particles still get the
        // live start time.
        if(fixedFrame>=0)
            elapsedTime = (float)fixedTimeMs/1000;
        final long now = System.currentTimeMillis();
        // On the first frame lastTime is set to now, so the emitter's first step is zero seconds.
        if(lastTime==-1)
         lastTime = now;
        sprite.useProgram();
        sprite.setScale(timeScale);
        sprite.setRotateSpeed(rotateSpeed);
        // rows is passed as numberPerTexture, the divisor of texture coordinates in the fragment
        // shader.
        sprite.draw(rows, viewProjectionMatrix, elapsedTime);
        sprite.setSurfaceSize(width, height);

        //==== emitter ====
        emitter.update(timeScale, ((float) (now - lastTime)) / 1000);
        lastTime = now;
        // Binding just around draw enables the a_Location attribute only for this draw.
        emitter.bind(sprite);
        emitter.draw();
        emitter.unbind(sprite);

    }

    @Override
    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    @Override
    public void release() {
        super.release();
        if(sprite!=null)
            sprite.release();
        sprite = null;
    }
    @Override
    public void prepare() {
        super.prepare();
        // Keeps an existing sprite, so a repeated prepare does not reload the texture or reset
        // gravity.
        if(sprite!=null)
            return;
        sprite = new TexturedPointSprite(getContext(), particleBitmap);
        if(startTimeNanos==-1)
            startTimeNanos =  System.nanoTime();
        gravity = new Vector3(0,-2, 0);
        gravityWeight = 0.5f;
    }
}
