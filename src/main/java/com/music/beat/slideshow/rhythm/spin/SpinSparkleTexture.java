/*
 * Builds the GL program for rotating spin sparkles. Each particle is a point sprite clipped to
 * radius 0.4 and textured from one cell of a fixed 4 by 4 atlas, matching the 0 to 3 cells that
 * SpinParticleSystem assigns. The sprite rotates by particle age times u_Theta, and the point size
 * scales with surface width. Callers use the program, then call setSpeed and draw each frame;
 * release deletes the texture.
 */
package com.music.beat.slideshow.rhythm.spin;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.music.beat.slideshow.rhythm.R;
import com.music.beat.slideshow.rhythm.particles.BaseProgram;
import gles.toolkit.TextureLoader;

public class SpinSparkleTexture extends BaseProgram {
	private int textureId = -1;
	private final int thetaUniform, locationAttrib;
	private int scaleUniform;
	
	/**
	 * This initial value is replaced on the first setSpeed call.
	 */
	protected float theta = 1.5f;
	protected float speed = 1.0f;
	
	public SpinSparkleTexture(Context context, Bitmap bitmap) {
		super(context,
				"uniform mat4 u_Matrix;\nuniform float u_Time;\nuniform float u_Theta;\nuniform float surfaceW; uniform float surfaceH; \nattribute vec3 a_Position;\nattribute vec3 a_Color;\nattribute vec3 a_DirectionVector;\nattribute float a_ParticleStartTime;\nattribute float a_PointSize;\nattribute vec2 a_Location;\nuniform float scale_factor;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvarying float v_Theta;\nvarying vec2 v_Location;\nvoid main()\n{\n    v_Color = a_Color;\n    v_Theta = u_Theta;\n    v_Location = a_Location;\n    v_ElapsedTime = u_Time - a_ParticleStartTime;\n    vec3 currentPosition = a_Position;\n    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n    gl_PointSize = a_PointSize * surfaceW / 720.0;\n}",
				"precision mediump float;\nuniform sampler2D u_TextureUnit;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvarying float v_Theta;\nvarying vec2 v_Location;\nvec2 rotate(vec2, float);\nvoid main()\n{\n    vec4 color;\n    vec2 coord = gl_PointCoord;\n    if (length(coord - vec2(0.5)) > 0.4)\n        color = vec4(vec3(0.0), 0.0);\n    else\n        color = texture2D(u_TextureUnit, (rotate(coord - vec2(0.5), v_ElapsedTime * v_Theta) + vec2(0.5) + v_Location) / 4.0);\n    gl_FragColor = color;\n}\nvec2 rotate(vec2 r, float angle)\n{\n    vec2 vRot = vec2(cos(angle), sin(angle));\n    mat2 textureRot;\n    textureRot[0] = vec2(vRot.x, -vRot.y);\n    textureRot[1] = vec2(vRot.y, vRot.x);\n    return textureRot * r;\n}");

		// A usable bitmap (non-null and not recycled) is preferred; otherwise the spin sparkle
		// drawable is loaded.
		this.textureId = ((bitmap!=null && !bitmap.isRecycled()) ? TextureLoader.loadFromBitmap(bitmap, true) : TextureLoader.loadFromResource(context, getTextureResourceId()));
		
		// The handle is for u_Theta, the texture rotation rate in the shader.
		this.thetaUniform = GLES20.glGetUniformLocation(program, "u_Theta");
		// SpinParticleSystem attaches its atlas-cell buffer to this attribute in bind and detaches
		// it in unbind.
		this.locationAttrib = GLES20.glGetAttribLocation(this.program, "a_Location");
		this.scaleUniform = GLES20.glGetUniformLocation(this.program, "scale_factor");
	}

	@Override
	public void release() {
		super.release();
		// -1 marks that there is no texture, so a second release deletes nothing.
		if(this.textureId!=-1) {
			int[] textures = new int[] { this.textureId};
	        GLES20.glDeleteTextures(textures.length, textures, 0);
			this.textureId = -1;
		}
	}
	
    public int getLocationAttrib() {
		return locationAttrib;
	}
    
    protected int getTextureResourceId() {
		return R.drawable.spin_sparkle;
	}
    
    public void setSpeed(float new_speed) {
    	this.speed = new_speed;
    	
    	// baseValue 1 and speed 2 give theta 3; a zero baseValue sets theta to 0, and the sprites
    	// then do not rotate.
    	if(this.baseValue!=0) this.theta = this.baseValue + this.speed;
    	else this.theta = 0;
    }
    
	public void draw(float[] matrix, float elapsedSeconds) {
		// This base draw is unscaled. Theta and speed are then written into the current program's
		// uniforms, so useProgram must come first.
		super.drawTexture(matrix, elapsedSeconds, this.textureId);
		
	 	GLES20.glUniform1f(this.thetaUniform, this.theta);
	 	
	 	GLES20.glUniform1f(this.scaleUniform, this.speed);
	}
}
