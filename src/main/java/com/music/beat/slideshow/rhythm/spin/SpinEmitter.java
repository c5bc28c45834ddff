/*
 * Emits particles onto a small arc. Each particle gets an x near the center, a y on a circle of
 * radius 0.5 centred at (0, -2), a direction pointing outward from that centre, a jittered copy of
 * the base color, and a jittered lifetime. Settings come from the constructor and setters and are
 * read on every emit call, so any change applies to the next batch.
 */
package com.music.beat.slideshow.rhythm.spin;

import android.graphics.Color;
import android.opengl.Matrix;

import com.music.beat.slideshow.rhythm.particles.ParticleSystem;
import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import java.util.Random;

public class SpinEmitter {
	private final Random random = new Random();
	private float[] rotM = new float[16];
	/**
	 * Holds the constructor normal with w left at 0, so rotating it treats it as a direction.
	 */
	private float[] baseVector = new float[4];
	private float[] vector = new float[4];
	private float velocityX = 0.0f;
	private float velocityY = 0.0f;
	private float velocityZ = 0.0f;
	private float color_delta_r = 0xff;
	private float color_delta_g = 0xff;
	private float color_delta_b = 0xff;
	private Vector3 center;
	private float lifetime; 
	private Color3 normal;
	private int color;
	
	private float rotationRange;
	private float spread;
	
	/**
	 * Sets the lifetime jitter width: (rnd - 0.5) * 20 truncated toward zero gives -9 to 9.
	 */
	private float jitterRange = 20;
	
	public SpinEmitter(Vector3 center, Color3 normal, int color, float rotationRange, float spread, float lifetime) {
		this.center = center;
		this.normal = normal;
		this.color = color;
		this.rotationRange = rotationRange;
		this.spread = spread;
		this.baseVector[0] = normal.r;
		this.baseVector[1] = normal.g;
		this.baseVector[2] = normal.b;
		
		this.lifetime = lifetime;
	}


	public void emit(ParticleSystem particleSystem, float time, int count) {
		for(int i=0;i<count;i++) {
			// Angles are in degrees, each uniform in [-rotationRange/2, rotationRange/2).
			Matrix.setRotateEulerM(rotM, 0, (random.nextFloat()-0.5f) * this.rotationRange, (random.nextFloat()-0.5f) * this.rotationRange, (random.nextFloat()-0.5f) * this.rotationRange);
			Matrix.multiplyMV(vector, 0, rotM, 0, baseVector, 0);
			
			random.nextFloat();
			
			if(this.center==null) {
				this.center = new Vector3(0, 0, 0);
			}
			
			float diff = 2;
			
			// With velocityX 1 and center.x 0, px stays within [-0.5, 0.5), inside the circle's x
			// range.
			float px = this.center.x + (random.nextFloat()-0.5f)*velocityX;
			
			// y on the upper half of the circle of radius 0.5 around (0, -diff)
			float py = (float) (Math.sqrt(0.25f-px*px)-diff);
			
			if(py < -diff) {
				py = -diff*2-py;
			}
			
			Vector3 position = new Vector3(px, py, 0);
					
			// The direction is radial from the circle centre: px 0.3 gives py -1.6 and direction
			// (0.3, 0.4, baseVector[2]).
			Color3 normal = new Color3(
					position.x,
					position.y - -diff,
					this.baseVector[2]);
			
			int cr = Color.red(this.color);
			int cg = Color.green(this.color);
			int cb = Color.blue(this.color);
			
			// Each channel shifts by up to half its delta either way, and results outside 0 to 255
			// wrap by 256: red 250 plus 20 gives 270, stored as 14.
			int r_cr = cr + (int)((random.nextFloat()-0.5f)*this.color_delta_r);
			int r_cg = cg + (int)((random.nextFloat()-0.5f)*this.color_delta_g);
			int r_cb = cb + (int)((random.nextFloat()-0.5f)*this.color_delta_b);
			
			int cur_jitter = (int)((random.nextFloat()-0.5f)*this.jitterRange);
			
			// wrap channels that left the 0..255 range
			
			if(r_cr < 0) r_cr += 0x100; else if(r_cr>0xff) r_cr -= 0x100;
			if(r_cg < 0) r_cg += 0x100; else if(r_cg>0xff) r_cg -= 0x100;
			if(r_cb < 0) r_cb += 0x100; else if(r_cb>0xff) r_cb -= 0x100;
			
			float r_lifetime = this.lifetime + cur_jitter;
			
			float lifetime = r_lifetime;
			// Lifetimes under 10 are raised to 10.
			if(lifetime < 10) {
				lifetime = 10;
			}
			
			particleSystem.addParticle(position, 
					Color.argb(0xFF, r_cr, r_cg, r_cb)
						,
						normal,
					time - 0.02f,
					lifetime
					);
		}
	}

	public void setRotationRange(float range) {
		this.rotationRange = range;
	}
	
	public void setColorRange(float r, float g, float b) {
		this.color_delta_r = r;
		this.color_delta_g = g;
		this.color_delta_b = b;
	}
	
	public void setLifetime(float lifetime) {
		this.lifetime = lifetime;
	}

	public void setCenter(Vector3 center) {
		this.center = center;
	}

	public void setVelocity(float x, float y, float z) {
		this.velocityX = x;
		this.velocityY = y;
		this.velocityZ = z;
	}
	public void setSpread(float spread) {
		this.spread = spread;
	}
}
