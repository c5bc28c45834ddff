/*
 * Builds the GL program for flow particles and holds its texture, uniform and attribute handles.
 * The vertex shader places each point without moving it, because FlowSystem moves particles on the
 * CPU. It scales the point size by surface width over 720. The fragment shader cuts each point to
 * a disc of radius 0.4 and turns its texture coordinates about the point centre by elapsed time
 * times theta. It then offsets them by the particle's a_Location cell in an atlas of
 * numberPerTexture cells per side. The renderer calls setScaleFactor before draw so the uploaded
 * theta is current, and calls release when the effect ends.
 */
package com.music.beat.slideshow.rhythm.effects.flow;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.music.beat.slideshow.rhythm.R;
import com.music.beat.slideshow.rhythm.effects.BaseProgram;

import gles.toolkit.TextureLoader;

public class FlowProgram extends BaseProgram {

    private final int locationAttribute;
    private final int thetaLocation;
    /**
     * -1 marks "no texture"; release checks it, so the texture is deleted at most once.
     */
    private int textureId = -1;
    protected float theta = 1.5f;
    protected float scaleFactor = 1.0f;
    private int scaleFactorLocation;

    public FlowProgram(final Context context, Bitmap bitmap) {
        super(context,
                "uniform mat4 u_Matrix;\nuniform float u_Time;\nuniform float u_Theta;\nuniform float surfaceW; uniform float surfaceH; \nattribute vec3 a_Position;\nattribute vec3 a_Color;\nattribute vec3 a_DirectionVector;\nattribute float a_ParticleStartTime;\nattribute float a_PointSize;\nattribute vec2 a_Location;\nuniform float scale_factor;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvarying float v_Theta;\nvarying vec2 v_Location;\nvoid main()\n{\n    v_Color = a_Color;\n    v_Theta = u_Theta;\n    v_Location = a_Location;\n    v_ElapsedTime = u_Time - a_ParticleStartTime;\n    vec3 currentPosition = a_Position;\n    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n    gl_PointSize = a_PointSize * surfaceW / 720.0;\n}",
                "precision mediump float;\nuniform sampler2D u_TextureUnit;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nuniform float numberPerTexture;\nvarying float v_Theta;\nvarying vec2 v_Location;\nvec2 rotate(vec2, float);\nvoid main()\n{\n    vec4 color;\n    vec2 coord = gl_PointCoord;\n    if (length(coord - vec2(0.5)) > 0.4)\n        color = vec4(vec3(0.0), 0.0);\n    else\n        color = texture2D(u_TextureUnit, (rotate(coord - vec2(0.5), v_ElapsedTime * v_Theta) + vec2(0.5) + v_Location) / numberPerTexture);\n    gl_FragColor = color;\n}\nvec2 rotate(vec2 r, float angle)\n{\n    vec2 vRot = vec2(cos(angle), sin(angle));\n    mat2 textureRot;\n    textureRot[0] = vec2(vRot.x, -vRot.y);\n    textureRot[1] = vec2(vRot.y, vRot.x);\n    return textureRot * r;\n}");

        // A recycled bitmap can't be uploaded, so it takes the same fallback as a null one: the
        // drawable from getTextureResId.
        if (bitmap != null && !bitmap.isRecycled()) {
            textureId = TextureLoader.loadBitmap(bitmap,true);
        } else {
            textureId = TextureLoader.loadResource(context, getTextureResId());
        }
        thetaLocation = GLES20.glGetUniformLocation(programHandle, "u_Theta");
        // Handle for the per-particle atlas cell. With numberPerTexture 4, the point centre (0.5,
        // 0.5) in cell (2, 1) samples (2.5, 1.5) / 4 = (0.625, 0.375), since rotating the zero
        // offset leaves it unchanged.
        locationAttribute = GLES20.glGetAttribLocation(programHandle, "a_Location");
        scaleFactorLocation = GLES20.glGetUniformLocation(programHandle, "scale_factor");
    }

    @Override
    public void release() {
        super.release();
        if (textureId != -1) {
            int[] textures = new int[1];
            textures[0] = textureId;
            GLES20.glDeleteTextures(1, textures, 0);
            textureId = -1;
        }
    }

    public int getLocationAttribute() {
        return locationAttribute;
    }

    /**
     * Fallback image used when no usable bitmap is given; being protected, a subclass can return
     * another resource.
     */
    protected int getTextureResId() {
        return R.drawable.particle_texture;
    }

    /**
     * Example: rotationSpeed 2 and speed 1.5 give theta 3.5, so a particle 2 time units past its
     * start time has its texture turned 7 radians.
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        // The initial 1.5 applies only until the first call. After that it is 0 whenever the
        // rotation speed is 0.
        theta = (rotationSpeed != 0 ? rotationSpeed + scaleFactor : 0);
    }

    /**
     * glUniform calls act on the current program, so useProgram must run first; the values set
     * here stay in place for the point draw issued afterwards.
     */
    public void draw(float gridRows, float[] viewMatrix, float elapsedTime) {
        super.drawBaseSized(viewMatrix, elapsedTime, textureId, gridRows);
        GLES20.glUniform1f(thetaLocation, theta);
        GLES20.glUniform1f(scaleFactorLocation, scaleFactor);
    }
}
