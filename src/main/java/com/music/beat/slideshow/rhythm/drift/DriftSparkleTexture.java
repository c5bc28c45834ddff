/*
 * Builds the GL program that draws each particle as a round point sprite, textured from one atlas
 * cell and rotating over time. The vertex shader passes the atlas cell and particle age to the
 * fragment shader and scales point size with surface width. The fragment shader clears pixels
 * outside radius 0.4 of the sprite centre and samples the cell, dividing coordinates by
 * numberPerTexture. Callers use the program, then call setSpeed and draw; release frees the
 * texture.
 */
package com.music.beat.slideshow.rhythm.drift;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.music.beat.slideshow.rhythm.R;
import com.music.beat.slideshow.rhythm.particles.BaseProgram;
import gles.toolkit.TextureLoader;

public class DriftSparkleTexture extends BaseProgram {
	private int textureId = -1;
	private final int thetaUniform, locationAttrib;
	private int scaleUniform;

	protected float speed = 1.0f;
	protected float theta = 0f;

	public DriftSparkleTexture(Context context, Bitmap bitmap) {
		super(context,
				"uniform mat4 u_Matrix;\nuniform float u_Time;\nuniform float u_Theta;\nuniform float surfaceW; uniform float surfaceH; \nattribute vec3 a_Position;\nattribute vec3 a_Color;\nattribute vec3 a_DirectionVector;\nattribute float a_ParticleStartTime;\nattribute float a_PointSize;\nattribute vec2 a_Location;\nuniform float scale_factor;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvarying float v_Theta;\nvarying vec2 v_Location;\nvoid main()\n{\n    v_Color = a_Color;\n    v_Theta = u_Theta;\n    v_Location = a_Location;\n    v_ElapsedTime = u_Time - a_ParticleStartTime;\n    vec3 currentPosition = a_Position;\n    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n    gl_PointSize = a_PointSize * surfaceW / 720.0;\n}",
				"precision mediump float;\nuniform sampler2D u_TextureUnit;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nuniform float numberPerTexture;\nvarying float v_Theta;\nvarying vec2 v_Location;\nvec2 rotate(vec2, float);\nvoid main()\n{\n    vec4 color;\n    vec2 coord = gl_PointCoord;\n    if (length(coord - vec2(0.5)) > 0.4)\n        color = vec4(vec3(0.0), 0.0);\n    else\n        color = texture2D(u_TextureUnit, (rotate(coord - vec2(0.5), v_ElapsedTime * v_Theta) + vec2(0.5) + v_Location) / numberPerTexture);\n    gl_FragColor = color;\n}\nvec2 rotate(vec2 r, float angle)\n{\n    vec2 vRot = vec2(cos(angle), sin(angle));\n    mat2 textureRot;\n    textureRot[0] = vec2(vRot.x, -vRot.y);\n    textureRot[1] = vec2(vRot.y, vRot.x);\n    return textureRot * r;\n}");

		// A non-null, unrecycled bitmap supplies the texture; otherwise the packaged drift sparkle
		// drawable is loaded.
		this.textureId = ((bitmap!=null && !bitmap.isRecycled()) ? TextureLoader.loadFromBitmap(bitmap, true) : TextureLoader.loadFromResource(context, getTextureResourceId()));

		this.thetaUniform = GLES20.glGetUniformLocation(program, "u_Theta");
		// This location is looked up once here, and DriftParticleSystem binds its atlas-cell
		// buffer to it.
		this.locationAttrib = GLES20.glGetAttribLocation(this.program, "a_Location");
		this.scaleUniform = GLES20.glGetUniformLocation(this.program, "scale_factor");
	}

	@Override
	public void release() {
		super.release();
		// -1 means there is no texture, so repeated release calls delete it only once.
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
		return R.drawable.drift_sparkle;
	}

    public void setSpeed(float new_speed) {
    	this.speed = new_speed;

    	// theta is the sprite rotation in radians per second of particle age. baseValue 0.5 and
    	// speed 1 give 1.5, and a zero baseValue stops rotation.
    	if(this.baseValue!=0) this.theta = this.baseValue + this.speed;
    	else this.theta = 0;
    }

	public void draw(float numberPerTexture, float[] matrix, float elapsedSeconds) {
		// Theta and speed are written after the base draw call into the current program's
		// uniforms, so useProgram must run first.
		super.drawTextureScaled(matrix, elapsedSeconds, this.textureId, numberPerTexture);

	 	GLES20.glUniform1f(this.thetaUniform, this.theta);

	 	GLES20.glUniform1f(this.scaleUniform, this.speed);
	}
}
