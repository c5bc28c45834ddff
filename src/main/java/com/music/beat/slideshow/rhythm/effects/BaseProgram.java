/*
 * Wraps one linked GLES 2.0 shader program for drawing point-sprite particles. The constructor
 * builds it with GlUtils.loadProgram from the two shader keys and looks up each attribute and
 * uniform location once. Later calls read only those cached locations. A caller makes the program
 * current with use(), uploads matrix, time, texture and optional per-texture count through the
 * apply or draw methods, and lets a particle buffer bind vertex data through the location getters.
 * release() deletes the program when it is no longer needed.
 */
package com.music.beat.slideshow.rhythm.effects;

import android.content.Context;
import android.opengl.GLES20;

import org.photoart.lib.filter.gpu.util.GlUtils;

public class BaseProgram {
    /**
     * -1 marks that no program is held; release() resets it to -1, so a second release does
     * nothing.
     */
    protected int programId = -1;
    // the program id as the flow and sparkle programs name it
    protected final int programHandle;
    // the data's rotate speed
    protected float rotationSpeed;
    /**
     * Every location is looked up by name. A uniform name the linked shaders lack yields -1, and
     * GL ignores glUniform calls on location -1, so one class can serve shaders that declare only
     * some of these uniforms.
     */
    private final int mvpMatrixLocation;
    private final int timeLocation;
    protected float time = 0;
    private final int textureUnitLocation;
    private final int positionLocation;
    private final int colorLocation;
    private final int directionLocation;
    private final int startTimeLocation;
    private final int pointSizeLocation;
    protected final int numberPerTextureLocation;
    protected final int surfaceWidthLocation;
    protected final int surfaceHeightLocation;

    public BaseProgram(Context sContext, String vertexKey, String fragmentKey) {
        programId = GlUtils.loadProgram(vertexKey, fragmentKey);
        mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "u_Matrix");
        timeLocation = GLES20.glGetUniformLocation(programId, "u_Time");
        textureUnitLocation = GLES20.glGetUniformLocation(programId, "u_TextureUnit");
        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        colorLocation = GLES20.glGetAttribLocation(programId, "a_Color");
        directionLocation = GLES20.glGetAttribLocation(programId, "a_DirectionVector");
        startTimeLocation = GLES20.glGetAttribLocation(programId, "a_ParticleStartTime");
        pointSizeLocation = GLES20.glGetAttribLocation(programId, "a_PointSize");
        numberPerTextureLocation = GLES20.glGetUniformLocation(programId, "numberPerTexture");
        surfaceWidthLocation = GLES20.glGetUniformLocation(programId, "surfaceW");
        surfaceHeightLocation = GLES20.glGetUniformLocation(programId, "surfaceH");
        programHandle = programId;
    }

    public void applyRotation(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
    }

    public int getColorLocation() {
        return colorLocation;
    }

    public int getDirectionLocation() {
        return directionLocation;
    }

    public int getStartTimeLocation() {
        return startTimeLocation;
    }

    public int getPointSizeLocation() {
        return pointSizeLocation;
    }

    public int getPositionLocation() {
        return positionLocation;
    }

    public void release() {
        if (programId != -1) {
            GLES20.glDeleteProgram(programId);
            programId = -1;
        }
    }

    /**
     * The sizes reach the shader only while this program is the one in use.
     */
    public void setSurfaceSize(float width, float height) {
        GLES20.glUniform1f(surfaceWidthLocation, width);
        GLES20.glUniform1f(surfaceHeightLocation, height);
    }

    /**
     * glUniform calls act on the current program, so use() must come first. The texture is bound
     * on unit 0 and u_TextureUnit is set to 0 to match.
     */
    public void applyMatrixTimeTexture(float[] matrix, float time, int textureId) {
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, matrix, 0);
        GLES20.glUniform1f(timeLocation, time);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureUnitLocation, 0);
    }

    public void applyMatrixTimeTextureWithNumber(float[] matrix, float time, int textureId, float numberPerTexture) {
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, matrix, 0);
        GLES20.glUniform1f(timeLocation, time);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureUnitLocation, 0);
        // Non-positive counts are forced to 1: 0 or -2 become 1, while 0.5 is sent unchanged.
        if (numberPerTexture <= 0) numberPerTexture = 1;
        GLES20.glUniform1f(numberPerTextureLocation, numberPerTexture);
    }

    /**
     * Only stores the value for subclasses. u_Time is sent from the time argument of the apply
     * methods, not from this field.
     */
    public void setTime(float time) {
        this.time = time;
    }

    public void use() {
        GLES20.glUseProgram(programId);
    }

    public void useProgram() {
        use();
    }

    public void setUniforms(float[] matrix, float time, int textureId, float numberPerTexture) {
        applyMatrixTimeTextureWithNumber(matrix, time, textureId, numberPerTexture);
    }

    public void drawBaseSized(float[] matrix, float time, int textureId, float numberPerTexture) {
        applyMatrixTimeTextureWithNumber(matrix, time, textureId, numberPerTexture);
    }

    public void drawBase(float[] matrix, float time, int textureId) {
        applyMatrixTimeTexture(matrix, time, textureId);
    }

}
