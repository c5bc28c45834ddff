/*
 * Compiles a point-sprite shader pair and sets its uniforms for each frame. The vertex shader
 * places each particle with u_Matrix and scales its point size to the surface width. The fragment
 * shader cuts each sprite to a disc and samples one cell of a 2×2 texture grid, turning the sample
 * as the particle ages. The constructor loads the texture and looks up the extra locations. draw
 * sets the uniforms on the program in use, and releaseTexture frees the texture.
 */
package com.music.beat.slideshow.rhythm.flow;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.music.beat.slideshow.rhythm.R;
import com.music.beat.slideshow.rhythm.particle.BaseProgram;

import gles.toolkit.TextureLoader;

public class FlowParticleRenderer extends BaseProgram {
    private int textureId = -1;
    private final int thetaLocation;
    protected float scaleFactor = 1.0f;
    protected float theta =0;

    private final int locationAttr;
    private int scaleLocation;


    public FlowParticleRenderer(Context context, Bitmap bitmap) {


        // Point size is a_PointSize × surfaceW / 720, so a 1440-wide surface doubles it. Fragments
        // more than 0.4 from the sprite centre are transparent. Inside that, the centred
        // coordinate is rotated by v_ElapsedTime × v_Theta, moved by the a_Location cell, and
        // divided by 2. At the centre, cell (1, 0) reads ((0.5+1)/2, (0.5+0)/2) = (0.75, 0.25).
        super(context, "uniform mat4 u_Matrix;\n" +
                "uniform float u_Time;\n" +
                "uniform float u_Theta;\n" +
                "uniform float surfaceW; uniform float surfaceH; \n" +
                "attribute vec3 a_Position;\n" +
                "attribute vec3 a_Color;\n" +
                "attribute vec3 a_DirectionVector;\n" +
                "attribute float a_ParticleStartTime;\n" +
                "attribute float a_PointSize;\n" +
                "attribute vec2 a_Location;\n" +
                "uniform float scale_factor;\n" +
                "varying vec3 v_Color;\n" +
                "varying float v_ElapsedTime;\n" +
                "varying float v_Theta;\n" +
                "varying vec2 v_Location;\n" +
                "void main()\n" +
                "{\n" +
                "    v_Color = a_Color;\n" +
                "    v_Theta = u_Theta;\n" +
                "    v_Location = a_Location;\n" +
                "    v_ElapsedTime = u_Time - a_ParticleStartTime;\n" +
                "    vec3 currentPosition = a_Position;\n" +
                "    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n" +
                "    gl_PointSize = a_PointSize * surfaceW / 720.0;\n" +
                "}", "precision mediump float;\n" +
                "uniform sampler2D u_TextureUnit;\n" +
                "varying vec3 v_Color;\n" +
                "varying float v_ElapsedTime;\n" +
                "varying float v_Theta;\n" +
                "varying vec2 v_Location;\n" +
                "vec2 rotate(vec2, float);\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 color;\n" +
                "    vec2 coord = gl_PointCoord;\n" +
                "    if (length(coord - vec2(0.5)) > 0.4)\n" +
                "        color = vec4(vec3(0.0), 0.0);\n" +
                "    else\n" +
                "        color = texture2D(u_TextureUnit, (rotate(coord - vec2(0.5), v_ElapsedTime * v_Theta) + vec2(0.5) + v_Location) / 2.0);\n" +
                "    gl_FragColor = color;\n" +
                "}\n" +
                "vec2 rotate(vec2 r, float angle)\n" +
                "{\n" +
                "    vec2 vRot = vec2(cos(angle), sin(angle));\n" +
                "    mat2 textureRot;\n" +
                "    textureRot[0] = vec2(vRot.x, -vRot.y);\n" +
                "    textureRot[1] = vec2(vRot.y, vRot.x);\n" +
                "    return textureRot * r;\n" +
                "}");

        // Creates GL objects, so it must run where a GL context is current.
        if (bitmap == null || bitmap.isRecycled()) {
            textureId = TextureLoader.loadTextureFromResource(context, getTextureResource());
        } else {
            textureId = TextureLoader.loadTextureFromBitmap(bitmap, true);
        }
        // These lookups come after the base constructor has built the program. GL returns -1 for a
        // name that is not an active uniform or attribute.
        thetaLocation = GLES20.glGetUniformLocation(program, "u_Theta");
        locationAttr = GLES20.glGetAttribLocation(program, "a_Location");
        scaleLocation = GLES20.glGetUniformLocation(program, "scale_factor");
    }

    @Override
    public void releaseTexture() {
        super.releaseTexture();

        int[] textures = new int[1];
        // Resetting textureId to -1 makes a second call skip the delete.
        if (textureId != -1) {
            textures[0] = textureId;
            GLES20.glDeleteTextures(1, textures, 0);
            textureId = -1;
        }
    }

    public int getLocationAttr() {
        return locationAttr;
    }

    protected int getTextureResource() {
        return R.drawable.snow3_flipped;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        // theta stays 0 while baseTheta is 0. Otherwise the scale is added, so baseTheta 2 with
        // scale 1.5 gives a spin rate of 3.5.
        theta = this.baseTheta != 0 ? this.baseTheta + scaleFactor : 0;
    }

    public void draw(float[] matrix, float time) {
        // glUniform1f writes to the program currently in use, so useProgram must run before draw.
        super.setUniforms(matrix, time, textureId);
        GLES20.glUniform1f(thetaLocation, theta);
        GLES20.glUniform1f(scaleLocation, scaleFactor);
    }

}
