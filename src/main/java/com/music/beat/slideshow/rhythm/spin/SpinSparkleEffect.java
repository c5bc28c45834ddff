/*
 * Draws a continuous layer of spinning sparkles. A SpinEmitter places white particles on a small
 * arc, and a SpinSparkleTexture program renders them as rotating atlas sprites. init builds the
 * program, sets the centre and spread, and creates the emitter, so drawFrame calls init on first
 * use before emitting. Each frame emits any pending burst, then five particles on a speed-scaled
 * interval, updates the system by wall-clock delta, and renders between bind and unbind.
 */
package com.music.beat.slideshow.rhythm.spin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.music.beat.slideshow.rhythm.particles.ParticleEffect;
import com.music.beat.slideshow.rhythm.particles.ParticleSystem;
import gles.toolkit.Color3;
import gles.toolkit.Vector3;
import org.nordavia.lib.util.ScreenUtil;

import java.util.Random;

/**
 * Sparkle effect that always shows sparkles, using time-based movement
 * for a consistent speed.
 */
public final class SpinSparkleEffect extends ParticleEffect {
	private final ParticleSystem particleSystem;
	private SpinSparkleTexture program;
	private SpinEmitter spinEmitter;
	private int particleCount = 50;
	private final Random random = new Random();

	private float speed = 1.0f;
	private long lastTimeMillis = -1;
	private Vector3 center;
	
	public SpinSparkleEffect(Context context, int particleCount) {
		super(context);
		this.particleCount = particleCount;
		particleSystem = new SpinParticleSystem(particleCount);
	}
	public SpinSparkleEffect(Context context, Bitmap bitmap) {
		this(context, 50);
		
		this.bitmap = bitmap;
		// Lifetime is 12 dp converted to pixels, so it grows with screen density.
		this.lifetime = ScreenUtil.dpToPx(getContext(), 12.0f);
	}
	
	/**
	 * Creates the emitter once; later calls copy in the current lifetime, centre and spread.
	 * Velocity 1 on x spreads spawn x by ±0.5, and zero color ranges keep every particle pure
	 * white.
	 */
	private void updateEmitter() {
		if (this.spinEmitter == null) {
			this.spinEmitter = new SpinEmitter(center, new Color3(0.0f, 0.5f, 0.0f), Color.WHITE, 90.0f, spread, lifetime);
		}else {
			this.spinEmitter.setLifetime(lifetime);
			this.spinEmitter.setCenter(center);
			this.spinEmitter.setRotationRange(90);
			this.spinEmitter.setSpread(spread);
		}
		
		this.spinEmitter.setVelocity(1, 1, 0.0f);
		this.spinEmitter.setColorRange(0.0f, 0.0f, 0.0f);
	}

	private float spread;
	
	@Override
	protected void drawFrame(float time, float width, float height, boolean drawOnly) {
		// Lazily create the shader program.
		
		if(program==null) init();
		
		if(burstPending) {
			burstPending = false;
			
			if(spinEmitter == null) {
				updateEmitter();
			}
			
			spinEmitter.emit(particleSystem, time, 5);
		}
		
		if(!drawOnly) {
			// At speed 1 the threshold is 5.5, so five particles go out every sixth frame; higher
			// speed shortens the gap.
			if(++frameCounter >= 5f*(1/speed)+0.5f) {
				frameCounter = 0;
				
				spinEmitter.emit(particleSystem, time, 5);
			}
		}
		
		if(timeSource>=0) {
			time = (float) timeMillis/1000f;
		}
		
		long curTimeMillis = System.currentTimeMillis();
		// -1 means there is no earlier frame, so the first update gets a zero delta.
		if(this.lastTimeMillis == -1) {
			this.lastTimeMillis = curTimeMillis;
		}
		
	    // Set the program to use.
		program.useProgram();
		program.setSpeed(speed);
		program.setBaseValue(this.baseValue);
	    // Draw the point clouds.
		program.draw(this.matrix, time);
		program.setSurfaceSize(width, height);
		
		particleSystem.update(speed, (curTimeMillis - this.lastTimeMillis)/1000f);
		this.lastTimeMillis = curTimeMillis;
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
		
		// Cleared so the next drawFrame runs init and builds a new program.
		program = null;
	}
	
	@Override
	public void init() {
		super.init();
		
		if(program!=null) return;
		
		program = new SpinSparkleTexture(getContext(), bitmap);
		
		if(this.startTimeNanos == -1) {
			this.startTimeNanos = System.nanoTime();
		}
		
		// SpinEmitter reads only center.x, so the arc stays fixed around y = -2 whatever y is set
		// here.
		center = new Vector3(0, -2.0f, 0);

		spread = 0.5f;

		updateEmitter();
	}
}
