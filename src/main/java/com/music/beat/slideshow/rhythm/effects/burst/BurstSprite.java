/*
 * Compiles the point-sprite shader for burst particles and owns its texture. The vertex stage
 * leaves each point in place and scales its size to the surface width. The fragment stage cuts
 * each point to a disc and samples one cell of a texture grid, spun by elapsed time times u_Theta.
 * setScale must run before draw, because draw uploads whatever theta is current.
 */
package com.music.beat.slideshow.rhythm.effects.burst;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.music.beat.slideshow.rhythm.R;
import com.music.beat.slideshow.rhythm.effects.BaseProgram;
import gles.toolkit.TextureLoader;

public class BurstSprite extends BaseProgram
{
    private int textureId = -1;
    protected float theta = 1.5f;
    protected float scale = 1.0f;
    private final int thetaLocation;
    private final int locationHandle;
    private int scaleLocation;
    
    public BurstSprite(final Context context, Bitmap bitmap) {
        // Point size is scaled against a reference width of 720 pixels, so size 90 on a surface
        // 1080 wide draws at 135 pixels. Fragments farther than 0.4 from the point centre are
        // fully transparent. The sample coordinate is the rotated point coordinate plus the cell
        // index, divided by numberPerTexture: the centre (0.5, 0.5) in cell (2, 1) of a 4-wide
        // grid samples (0.625, 0.375).
        super(context, "uniform mat4 u_Matrix;\nuniform float u_Time;\nuniform float u_Theta;\nuniform float surfaceW; uniform float surfaceH; \nattribute vec3 a_Position;\nattribute vec3 a_Color;\nattribute vec3 a_DirectionVector;\nattribute float a_ParticleStartTime;\nattribute float a_PointSize;\nattribute vec2 a_Location;\nuniform float scale_factor;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvarying float v_Theta;\nvarying vec2 v_Location;\nvoid main()\n{\n    v_Color = a_Color;\n    v_Theta = u_Theta;\n    v_Location = a_Location;\n    v_ElapsedTime = u_Time - a_ParticleStartTime;\n    vec3 currentPosition = a_Position;\n    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n    gl_PointSize = a_PointSize * surfaceW / 720.0;\n}", "precision mediump float;\nuniform sampler2D u_TextureUnit;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvarying float v_Theta;\nuniform float numberPerTexture;\nvarying vec2 v_Location;\nvec2 rotate(vec2, float);\nvoid main()\n{\n    vec4 color;\n    vec2 coord = gl_PointCoord;\n    if (length(coord - vec2(0.5)) > 0.4)\n        color = vec4(vec3(0.0), 0.0);\n    else\n        color = texture2D(u_TextureUnit, (rotate(coord - vec2(0.5), v_ElapsedTime * v_Theta) + vec2(0.5) + v_Location) / numberPerTexture);\n    gl_FragColor = color;\n}\nvec2 rotate(vec2 r, float angle)\n{\n    vec2 vRot = vec2(cos(angle), sin(angle));\n    mat2 textureRot;\n    textureRot[0] = vec2(vRot.x, -vRot.y);\n    textureRot[1] = vec2(vRot.y, vRot.x);\n    return textureRot * r;\n}");
        // A null or recycled bitmap falls back to the drawable from getDrawableId.
        if (bitmap == null || bitmap.isRecycled()) {
            this.textureId = TextureLoader.loadFromResource(context, this.getDrawableId());
        }
        else {
            this.textureId = TextureLoader.loadFromBitmap(bitmap, true);
        }
        // Locations are looked up only after the superclass constructor has set programId.
        this.thetaLocation = GLES20.glGetUniformLocation(this.programId, "u_Theta");
        this.locationHandle = GLES20.glGetAttribLocation(this.programId, "a_Location");
        this.scaleLocation = GLES20.glGetUniformLocation(this.programId, "scale_factor");
    }
    
    @Override
    public void release() {
        super.release();
        // The -1 sentinel keeps repeated release calls from deleting the texture twice.
        if (this.textureId != -1) {
            GLES20.glDeleteTextures(1, new int[] { this.textureId }, 0);
            this.textureId = -1;
        }
    }
    
    public int getLocationHandle() {
        return this.locationHandle;
    }
    
    protected int getDrawableId() {
        return R.drawable.sample_burst;
    }
    
    public void setScale(final float scale) {
        this.scale = scale;
        // The initial theta of 1.5 lasts only until the first setScale call. After that it is
        // rotationSpeed + scale, or 0 when rotationSpeed is 0.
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
