/*
 * Compiles the point-sprite shader for spiral particles and owns its texture. Each point keeps its
 * position, is sized to the surface width and is cut to a disc. The disc is filled from one cell
 * of a texture grid, spinning about that cell's centre by elapsed time times u_Theta. theta starts
 * at 0, so points do not spin until setScale runs with a nonzero rotationSpeed.
 */
package com.music.beat.slideshow.rhythm.effects.spiral;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.music.beat.slideshow.rhythm.R;
import com.music.beat.slideshow.rhythm.effects.BaseProgram;
import gles.toolkit.TextureLoader;

public class SpiralSprite extends BaseProgram
{
    private int textureId = -1;
    protected float scale = 1.0f;
    protected float theta = 0.0f;
    private final int thetaLocation;
    private final int locationHandle;
    private int scaleLocation;
    
    public SpiralSprite(final Context context, Bitmap bitmap) {
        // Both axes use 1/numberPerTexture as the cell size. With numberPerTexture 4 and cell (1,
        // 3), the point centre maps to (0.375, 0.875), the cell centre. Only fragments within 0.4
        // of the point centre are drawn, so rotated samples stay inside the cell. Point size is
        // scaled by surfaceW / 720.
        super(context, "uniform mat4 u_Matrix;\nuniform float u_Time;\nuniform float u_Theta;\nuniform float surfaceW; uniform float surfaceH; \nattribute vec3 a_Position;\nattribute vec3 a_Color;\nattribute vec3 a_DirectionVector;\nattribute float a_ParticleStartTime;\nattribute float a_PointSize;\nattribute vec2 a_Location;\nuniform float scale_factor;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvarying float v_Theta;\nvarying vec2 v_Location;\nvoid main()\n{\n    v_Color = a_Color;\n    v_Theta = u_Theta;\n    v_Location = a_Location;\n    v_ElapsedTime = u_Time - a_ParticleStartTime;\n    vec3 currentPosition = a_Position;\n    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n    gl_PointSize = a_PointSize * surfaceW / 720.0;\n}", "precision mediump float;\nuniform sampler2D u_TextureUnit;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nuniform float numberPerTexture;\nvarying float v_Theta;\nvarying vec2 v_Location;\nvec2 rotate(vec2, float);\nvoid main()\n{\n    vec4 color;\n    vec2 coord = gl_PointCoord;\n    if (length(coord - vec2(0.5)) > 0.4)\n        color = vec4(vec3(0.0), 0.0);\n    else{\n        float xr = 1.0 / numberPerTexture;\n        float yr = 1.0 / numberPerTexture;\n        vec2 ncoor = vec2(xr*v_Location.x+xr*coord.x,yr*v_Location.y+yr*coord.y);\n        vec2 ncenter = vec2(xr*v_Location.x+xr*0.5,yr*v_Location.y+yr*0.5);\n        color = texture2D(u_TextureUnit, rotate(ncoor - ncenter,v_ElapsedTime * v_Theta)+ncenter);\n        }\n    gl_FragColor = color;\n}\nvec2 rotate(vec2 r, float angle)\n{\n    vec2 vRot = vec2(cos(angle), sin(angle));\n    mat2 textureRot;\n    textureRot[0] = vec2(vRot.x, -vRot.y);\n    textureRot[1] = vec2(vRot.y, vRot.x);\n    return textureRot * r;\n}");
        // A null or recycled bitmap falls back to the drawable from getDrawableId.
        if (bitmap == null || bitmap.isRecycled()) {
            this.textureId = TextureLoader.loadFromResource(context, this.getDrawableId());
        }
        else {
            this.textureId = TextureLoader.loadFromBitmap(bitmap, true);
        }
        // programId is set by the superclass constructor, so the lookups can run here.
        this.thetaLocation = GLES20.glGetUniformLocation(this.programId, "u_Theta");
        this.locationHandle = GLES20.glGetAttribLocation(this.programId, "a_Location");
        this.scaleLocation = GLES20.glGetUniformLocation(this.programId, "scale_factor");
    }
    
    @Override
    public void release() {
        super.release();
        // Reset to -1 after deletion, so a second release does nothing.
        if (this.textureId != -1) {
            GLES20.glDeleteTextures(1, new int[] { this.textureId }, 0);
            this.textureId = -1;
        }
    }
    
    public int getLocationHandle() {
        return this.locationHandle;
    }
    
    protected int getDrawableId() {
        return R.drawable.sample_sparcle_no_rotation;
    }
    
    public void setScale(final float scale) {
        this.scale = scale;
        // With rotationSpeed 2 and scale 1.5, theta is 3.5. A zero rotationSpeed yields theta 0,
        // which means no spin at any speed.
        this.theta = ((this.rotationSpeed != 0.0f) ? (this.rotationSpeed + scale) : 0.0f);
    }
    
    /**
     * Call after useProgram and setScale. It passes the matrix, time, texture and grid size to the
     * base setUniforms, then sends theta and scale.
     */
    public void draw(final float numberPerTexture, final float[] matrix, final float time) {
        super.setUniforms(matrix, time, this.textureId, numberPerTexture);
        GLES20.glUniform1f(this.thetaLocation, this.theta);
        GLES20.glUniform1f(this.scaleLocation, this.scale);
    }
}
