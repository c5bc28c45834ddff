/*
 * Builds the shader program that draws each particle as a round, rotating cell of a texture atlas,
 * and writes its per-frame uniforms. TextureParticleEffect calls useProgram, setScale and draw
 * each frame, then release when the layer is dropped.
 */
package com.music.beat.slideshow.rhythm.particle.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.music.beat.slideshow.rhythm.R;
import com.music.beat.slideshow.rhythm.particle.BaseProgram;

import gles.toolkit.TextureLoader;

public class TextureParticleLayer extends BaseProgram {
    private int textureId = -1;

    private final int thetaLocation;

    private final int locationAttrib;

    private int scaleFactorLocation;

    protected float scaleFactor = 1;

    protected float theta = 0;

    /**
     * The vertex shader passes a_Position through as the clip-space position and scales
     * a_PointSize by surface width over 720; e.g. width 1080 makes a size of 20 into 30 pixels. It
     * forwards colour, location, theta and particle age as varyings.
     */
    public TextureParticleLayer(Context context,Bitmap bitmap) {
        // Fragments farther than 0.4 from the point centre are transparent. Inside that radius,
        // the offset from the centre is rotated by age × theta radians, re-centred, shifted by the
        // cell index and divided by numberPerTexture, so the same divisor applies on both axes.
        // e.g. with 4 cells, cell (2, 1) and no rotation, the sprite centre samples (2.5, 1.5)/4 =
        // (0.625, 0.375).
        super( context,"uniform mat4 u_Matrix;\n" +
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
                "}","precision mediump float;\n" +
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
        // A null or recycled bitmap falls back to the resource from getDefaultBitmapRes, which
        // subclasses may override.
        if (bitmap==null||bitmap.isRecycled()) {
            textureId = TextureLoader.loadResource(context, getDefaultBitmapRes());
        }else{
            textureId = TextureLoader.loadBitmap(bitmap,true);
        }
        // Looked up once program exists; GL ES gives -1 for a name the linker removed, and uniform
        // writes to -1 are ignored.
        thetaLocation = GLES20.glGetUniformLocation(program, "u_Theta");
        locationAttrib = GLES20.glGetAttribLocation(program,  "a_Location");
        scaleFactorLocation = GLES20.glGetUniformLocation(program, "scale_factor");
    }

    @Override
    public void release() {
        super.release();
        if (textureId!=-1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            // Setting the id to -1 stops a repeated release from deleting the texture again.
            textureId = -1;
        }
    }

    public int getLocation() {
        return locationAttrib;
    }

    protected int getDefaultBitmapRes(){
        return R.drawable.transparent_circle;
    }

    public void setScale(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        // With a non-zero base, theta follows speed; e.g. base 1 at scale 8 spins at 9 radians per
        // second of age, and at scale 1 at 2. A zero base disables spinning.
        theta = this.baseTheta != 0 ? this.baseTheta+scaleFactor : 0;
    }

    public void draw(float numberPerTexture,float[] matrix,float elapsedTime){
        // Uniforms are written to the program bound by useProgram, so draw has to follow it;
        // numberPerTexture is passed to bindTiledUniforms along with the matrix, time and texture.
        super.bindTiledUniforms(matrix,elapsedTime,textureId, numberPerTexture);
        GLES20.glUniform1f(thetaLocation,theta);
        GLES20.glUniform1f(scaleFactorLocation,scaleFactor);
    }

}
