/*
 * GLSL program for point-sprite particles that each show a circular, rotating window cut from one
 * cell of a grid texture. The vertex shader scales point size by surface width and passes each
 * particle's cell and age on. The fragment shader makes texels beyond radius 0.4 fully transparent
 * and samples the chosen cell. Callers bind attributes through getLocation and call setScale
 * before draw so the rotation uniform is current; release frees the texture.
 */
package com.music.beat.slideshow.rhythm.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.music.beat.slideshow.rhythm.R;
import com.music.beat.slideshow.rhythm.effect.BaseProgram;

import gles.toolkit.TextureLoader;

public class TexturedPointSprite extends BaseProgram {
   private final int thetaLocation;
   private int textureId = -1;
   private final int locationAttrib;

   /**
    * scale and theta are written to the scale_factor and u_Theta uniforms on each draw.
    */
   protected float scale = 1.0F;

   protected float theta = 0;
   private int scaleFactorLocation;
   /**
    * Point size scales against a 720-wide reference, so size 20 on a 1080-wide surface gives 30
    * px; u_Time minus the start time gives each particle's age.
    */
   private final static String VERTEX_SHADER =
           "uniform mat4 u_Matrix;\n" +
                   "uniform float u_Time;\n" +
                   "uniform float u_Theta;\n" +
                   "uniform float surfaceW; " +
                   "uniform float surfaceH; \n" +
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
                   "}";

   /**
    * The point coordinate is rotated about 0.5 by age times theta, offset by the cell and divided
    * by numberPerTexture on both axes; with 4 per side, cell (1, 2) maps to u in [0.25, 0.5] and v
    * in [0.5, 0.75].
    */
   private static final String FRAGMENT_SHADER =
           "precision mediump float;\n" +
                   "uniform sampler2D u_TextureUnit;\n" +
                   "varying vec3 v_Color;\n" +
                   "varying float v_ElapsedTime;\n" +
                   "uniform float numberPerTexture;\n" +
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
                   "}";

   public TexturedPointSprite(Context context, Bitmap bitmap) {
      super(context, VERTEX_SHADER, FRAGMENT_SHADER);
      // A null or recycled bitmap falls back to the drawable from getTextureResId, which a
      // subclass may override.
      if(bitmap==null || bitmap.isRecycled())
         this.textureId = TextureLoader.loadResourceTexture(context, this.getTextureResId());
      else
         this.textureId = TextureLoader.loadBitmapTexture(bitmap, true);

      // Locations are looked up once after linking; GL returns -1 for names that are not active,
      // and glUniform1f ignores location -1.
      this.thetaLocation = GLES20.glGetUniformLocation(this.program, "u_Theta");
      this.locationAttrib = GLES20.glGetAttribLocation(this.program, "a_Location");
      this.scaleFactorLocation = GLES20.glGetUniformLocation(this.program, "scale_factor");
   }

   @Override
   public void release() {
      super.release();
      // -1 marks that no texture is held, so a second release deletes nothing.
      if(this.textureId != -1) {
         GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
         this.textureId = -1;
      }

   }

   public int getLocation(){
      return locationAttrib;
   }

   // drawable resource id of the default particle texture
   protected int getTextureResId() {
      return R.drawable.drift_sparkle;
   }

   public void setScale(float scale) {
      this.scale = scale;
      // rotateSpeed 0.5 and scale 1 give a theta of 1.5 per unit of particle age, while
      // rotateSpeed 0 stops rotation whatever the scale.
      if(rotateSpeed != 0) {
         this.theta = this.rotateSpeed + scale;
      } else {
         this.theta = 0;
      }

   }

   /**
    * glUniform writes to the program in use, so useProgram must come first; numberPerTexture goes
    * through setUniforms along with the matrix, time and texture.
    */
   public void draw(float numberPerTexture, float[] viewProjectionMatrix, float elapsedTime) {
      super.setUniforms(viewProjectionMatrix, elapsedTime, this.textureId, numberPerTexture);
      GLES20.glUniform1f(this.thetaLocation, theta);
      GLES20.glUniform1f(scaleFactorLocation, scale);
   }
}
