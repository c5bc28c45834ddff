/*
 * Builds the same point-sprite program as the flow renderer, except that the fragment shader
 * divides the cell offset by a numberPerTexture uniform instead of a fixed 2. The constructor
 * compiles the shaders, loads the texture and finds the a_Location, u_Theta and scale_factor
 * locations. draw runs after useProgram, hands the grid size to setUniformsWithGrid, and writes
 * theta and scale. releaseTexture deletes the texture once.
 */
package com.music.beat.slideshow.rhythm.spin2;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.music.beat.slideshow.rhythm.R;
import com.music.beat.slideshow.rhythm.particle.BaseProgram;

import gles.toolkit.TextureLoader;

public class SpinParticleRenderer extends BaseProgram {
    private int textureId = -1;
    /**
     * Starts at 1.5 but is replaced on every setScaleFactor call.
     */
    protected float theta = 1.5f;
    protected float scaleFactor = 1.0f;
    private final int locationAttr;
    private final int thetaLocation;
    private int scaleLocation;

    public SpinParticleRenderer(Context context, Bitmap bitmap) {


        // Sprites are transparent outside radius 0.4 from the point centre. Inside, the centred
        // coordinate is rotated by elapsed time × theta, moved by the a_Location cell, and divided
        // by numberPerTexture. With 3 per side, cell (2, 1) at the centre samples (2.5/3, 1.5/3) ≈
        // (0.83, 0.5). Point size is a_PointSize × surfaceW / 720.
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
                "uniform float numberPerTexture;\n" +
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
                "        color = texture2D(u_TextureUnit, (rotate(coord - vec2(0.5), v_ElapsedTime * v_Theta) + vec2(0.5) + v_Location) / numberPerTexture);\n" +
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
        // These lookups come once the base constructor has built the program. GL gives -1 for
        // inactive names.
        thetaLocation = GLES20.glGetUniformLocation(program, "u_Theta");
        locationAttr = GLES20.glGetAttribLocation(program, "a_Location");
        scaleLocation = GLES20.glGetUniformLocation(program, "scale_factor");
    }

    @Override
    public void releaseTexture() {
        super.releaseTexture();

        int[] textures = new int[1];
        // textureId returns to -1, so later calls delete nothing.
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
        return R.drawable.spin01;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        // The spin rate is 0 while baseTheta is 0. Otherwise it adds 1 at scale exactly 1 and 8 at
        // any other scale, so baseTheta 2 gives 3 at speed 1 and 10 at speed 4.5.
        theta = this.baseTheta != 0 ? this.baseTheta + (scaleFactor == 1.0f ? 1.0f : 8f) : 0;
    }

    /**
     * numberPerTexture is passed through as the grid argument; the caller gives cellsY here.
     */
    public void draw(float numberPerTexture, float[] matrix, float time) {
        super.setUniformsWithGrid(matrix, time, textureId, numberPerTexture);
        // These glUniform1f calls target the program in use, so useProgram must come before draw.
        GLES20.glUniform1f(thetaLocation, theta);
        GLES20.glUniform1f(scaleLocation, scaleFactor);
    }

}
