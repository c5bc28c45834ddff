/*
 * Draws the input texture on a full-screen quad, either in colour or as grey luminance, with a
 * short zoom after each startTransition call. The zoom starts slightly cropped and eases back to
 * the full frame. setTransitionType and startTransition pass their changes to runOnDraw instead of
 * setting fields directly. onDraw runs the pending tasks, binds the input, picks the colour mode
 * from transitionType, and shifts every texture coordinate inward by the value from
 * computeProgress before drawing. The fragment shader greys with weights 0.3, 0.59 and 0.11, and
 * blends with a second sampler only when transStep equals 1.0.
 */
package com.music.beat.slideshow.rhythm.effects;

import android.opengl.GLES20;
import android.util.Log;

import org.photoart.lib.filter.gpu.base.BaseFilter;
import org.photoart.lib.filter.gpu.util.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TransitionFilter extends BaseFilter {

    /**
     * onDraw sets it to 1.0 for colour output and 0.0 for grey.
     */
    private int isColorLocation;
    private int transStepLocation;//切换起始标准：(1.0:开始切换;0.0:不切换)
    private int transMixLocation;//过渡fragment:范围[0,1]
    private FloatBuffer texCoordBuffer;
    private int inputTexture2Location;


    private float[] texCoords = new float[]{
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    private float[] flippedTexCoords = new float[]{
            0.05f, 0.95f,
            0.95f, 0.95f,
            0.05f, 0.05f,
            0.95f, 0.05f
    };
    /**
     * Types 0 and 2 draw in colour and types 1 and 3 in grey. Any other value draws in colour
     * while the zoom runs and in grey once it ends. Types 0 and 1 never zoom.
     */
    private int transitionType = 2;
    /**
     * Stays -1 until startTransition(true) runs. The elapsed time is then huge, so progress clamps
     * to 0 and no zoom shows.
     */
    private long startTime = -1;

    /**
     * Returns how far, in texture units, each corner is pulled inward: 0.03 minus 0.15 per elapsed
     * second, clamped to [0, 0.03]. At the start it is 0.03; after 100 ms it is 0.03 - 0.015 =
     * 0.015; from 200 ms on it is 0, so the zoom lasts 200 ms.
     */
    private float computeProgress() {
        if (transitionType == 0 || transitionType == 1) {
            return 0;
        }
        float TRANS_TIME = 0.03f;
        float timeFactor = 0.15f;
        float progress = TRANS_TIME - (((System.currentTimeMillis() - startTime) * timeFactor) / 1000.0f);

        if (progress < 0) {
            progress = 0;
        }

        if (progress > TRANS_TIME) {
            progress = TRANS_TIME;
        }
        return progress;
    }

    public TransitionFilter() {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " uniform mat4 transformMatrix;\n" +
                "varying vec2 textureCoordinate;\n" +
                " varying vec2 textureCoordinate2;\n" +
                " void main()\n" +
                "{\n" +
                "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "  textureCoordinate2 = inputTextureCoordinate.xy;\n" +
                "}", "#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                "   precision highp float;\n" +
                "#else \n" +
                "   precision mediump float;\n" +
                "#endif \n" +
                "varying highp vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform float isColor;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform float transStep;\n" +
                " uniform float transMix;\n" +
                " void main()\n" +
                "{\n" +
                "     if(isColor == 1.0){\n" +
                "       vec4 c1 = texture2D(inputImageTexture,textureCoordinate);\n" +
                "       vec4 c2 = texture2D(inputImageTexture2,textureCoordinate2);\n" +
                "       if(transStep == 1.0){\n" +
                "           gl_FragColor = mix(c1,c2,transMix);\n" +
                "       }else{\n" +
                "           gl_FragColor = c1;\n" +
                "       }\n" +
                "     }else{\n" +
                "       vec4 c1 = texture2D(inputImageTexture,textureCoordinate);\n" +
                "       vec4 c2 = texture2D(inputImageTexture2,textureCoordinate2);\n" +
                "       float rgb1 = c1.r * 0.3 + c1.g * 0.59 + c1.b * 0.11;\n" +
                "       float rgb2 = c2.r * 0.3 + c2.g * 0.59 + c2.b * 0.11;\n" +
                "       if(transStep == 1.0){\n" +
                "           gl_FragColor = mix(vec4(rgb1,rgb1,rgb1,1.0),vec4(rgb2,rgb2,rgb2,1.0),transMix);\n" +
                "       }else{\n" +
                "           gl_FragColor = vec4(rgb1,rgb1,rgb1,1.0);\n" +
                "       }\n" +
                "     }\n" +
                "}");
    }

    public int getTransitionType() {
        return transitionType;
    }

    /**
     * Only true stamps a new start time; false leaves a running zoom untouched.
     */
    public void startTransition(final boolean isStart) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (isStart) {
                    startTime = System.currentTimeMillis();
                }
            }
        });
    }

    public void setTransitionType(final int type) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                transitionType = type;
            }
        });
    }


    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(programId);
        // Pending type and start changes run before computeProgress reads them, so they apply from
        // this frame.
        runPendingTasks();
        // Clears older errors so the checks below report only errors raised in this method.
        GLES20.glGetError();
        if (!isInitialized) {
            return;
        }
        if (textureId != GlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(inputTextureUniform, 0);
        }
        onPreDraw();
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("GLES", "2 glGetError: 0x" + Integer.toHexString(error) + " " + TransitionFilter.class.getName());
        }

        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        // clear only resets position and limit; the eight floats put below overwrite the whole
        // buffer.
        texCoordBuffer.clear();

        float progress = computeProgress();


        if (transitionType == 0 || transitionType == 2) {

            GLES20.glUniform1f(isColorLocation, 1.0f);
        } else if (transitionType == 1 || transitionType == 3) {

            GLES20.glUniform1f(isColorLocation, 0.0f);
        } else {
            // For a type such as 4, the output is colour while progress > 0 and grey once 200 ms
            // have passed.
            GLES20.glUniform1f(isColorLocation, progress > 0 ? 1.0f : 0.0f);
        }
        // Each corner moves toward the centre by progress p: (0,1) becomes (p,1-p), (1,1) becomes
        // (1-p,1-p), (0,0) becomes (p,p) and (1,0) becomes (1-p,p). With p = 0.03, only 0.03 to
        // 0.97 of the image is sampled, a slight zoom-in.
        float[] tmp = new float[8];
        tmp[0] = (texCoords[0] + progress);
        tmp[1] = (texCoords[1] - progress);
        tmp[2] = (texCoords[2] - progress);
        tmp[3] = (texCoords[3] - progress);
        tmp[4] = (texCoords[4] + progress);
        tmp[5] = (texCoords[5] + progress);
        tmp[6] = (texCoords[6] - progress);
        tmp[7] = (texCoords[7] + progress);
        texCoordBuffer.put(tmp).position(0);

        GLES20.glVertexAttribPointer(textureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateAttribute);

        error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("GLES", "3 glGetError: 0x" + Integer.toHexString(error) + " " + TransitionFilter.class.getName());
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(textureCoordinateAttribute);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void onInit() {
        super.onInit();
        isColorLocation = GLES20.glGetUniformLocation(programId, "isColor");
        transStepLocation = GLES20.glGetUniformLocation(programId, "transStep");
        transMixLocation = GLES20.glGetUniformLocation(programId, "transMix");
        // Sized for the eight coordinates built on each draw, in native order as GL reads
        // client-side arrays.
        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        inputTexture2Location = GLES20.glGetUniformLocation(programId, "inputImageTexture2");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }
}
