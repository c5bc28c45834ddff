/*
 * Compiles the point-sprite shader pair used by BitmapParticleEffect, loads a texture and writes
 * the per-frame uniforms. The effect calls useProgram, setScale and draw each frame, then release
 * when the layer is dropped.
 */
package com.music.beat.slideshow.rhythm.particle.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.music.beat.slideshow.rhythm.R;
import com.music.beat.slideshow.rhythm.particle.BaseProgram;

import gles.toolkit.TextureLoader;

public class BitmapParticleLayer extends BaseProgram {
    private int textureId = -1;

    private final int thetaLocation;

    private final int locationAttrib;

    private int scaleFactorLocation;

    protected float scaleFactor = 1;

    protected float theta = 0;

    /**
     * The vertex shader uses a_Position unchanged as the clip-space position. It scales
     * a_PointSize by surface width over 720, so a 1440-pixel-wide surface doubles the size and a
     * 360-pixel one halves it.
     */
    public BitmapParticleLayer(Context context, Bitmap bitmap) {
        // In the fragment shader, r is the squared distance from the point centre, so 0.25 marks
        // half the sprite width. e.g. gl_PointCoord (0.9, 0.5) gives 0.16 and is drawn in v_Color
        // at alpha 0.8; a corner at (1, 1) gives 0.5 and is cleared. rotate multiplies r by a
        // matrix built column by column from cos and sin of angle; an angle of 0 returns r
        // unchanged.
        super(context, "uniform mat4 u_Matrix;\n" +
                "uniform float u_Time;\n" +
                "uniform float u_Theta;\n" +
                "uniform float surfaceW;" +
                " uniform float surfaceH; \n" +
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
                "    gl_Position = vec4(currentPosition, 1.0);\n" +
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
                "    float r = (gl_PointCoord.x - 0.5) * (gl_PointCoord.x - 0.5) +(gl_PointCoord.y - 0.5) * (gl_PointCoord.y - 0.5);\n" +
                "    if(r>0.25){\n" +
                "        gl_FragColor = vec4(0.0);\n" +
                "    }else{\n" +
                "        gl_FragColor = vec4(v_Color.rgb,0.8);\n" +
                "    }\n" +
                "}\n" +
                "vec2 rotate(vec2 r, float angle)\n" +
                "{\n" +
                "    vec2 vRot = vec2(cos(angle), sin(angle));\n" +
                "    mat2 textureRot;\n" +
                "    textureRot[0] = vec2(vRot.x, -vRot.y);\n" +
                "    textureRot[1] = vec2(vRot.y, vRot.x);\n" +
                "    return textureRot * r;\n" +
                "}");
        // A null or recycled bitmap falls back to the resource from getDefaultBitmapRes, which
        // subclasses can override.
        if (bitmap == null || bitmap.isRecycled()) {
            textureId = TextureLoader.loadResource(context, getDefaultBitmapRes());
        } else {
            textureId = TextureLoader.loadBitmap(bitmap, true);
        }
        // Locations are read after the superclass constructor has built program. GL ES returns -1
        // for a name the linker dropped, and glUniform1f on location -1 is ignored.
        thetaLocation = GLES20.glGetUniformLocation(program, "u_Theta");
        locationAttrib = GLES20.glGetAttribLocation(program, "a_Location");
        scaleFactorLocation = GLES20.glGetUniformLocation(program, "scale_factor");
    }

    @Override
    public void release() {
        super.release();
        // Resetting the id to -1 makes a second release skip the delete.
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }

    public int getLocation() {
        return locationAttrib;
    }

    protected int getDefaultBitmapRes() {
        return R.drawable.transparent_circle;
    }

    public void setScale(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        // theta is baseTheta plus the scale only when baseTheta is non-zero. e.g. baseTheta 0.5 at
        // scale 8 gives 8.5, while a zero base keeps theta at 0 at any speed.
        theta = this.baseTheta != 0 ? this.baseTheta+scaleFactor : 0;
    }

    public void draw(float[] matrix, float elapsedTime) {
        // glUniform writes go to the program bound by useProgram, so draw must come after it in
        // each frame.
        super.bindUniforms(matrix, elapsedTime, textureId);
        GLES20.glUniform1f(thetaLocation, theta);
        GLES20.glUniform1f(scaleFactorLocation, scaleFactor);
    }
}
