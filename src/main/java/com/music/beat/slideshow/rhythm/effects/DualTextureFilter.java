/*
 * Draws a full-screen quad that lays a second image over the input texture. The fragment shader
 * mixes the two RGB colours by the second image's alpha and always writes alpha 1.0. An optional
 * BitmapProvider supplies the second image: onPreDraw polls it on each draw and uploads a fresh
 * texture. onInit caches the second sampler and coordinate locations and allocates the direct
 * buffer. onDraw fills that buffer with fixed coordinates for the overlay, binds both textures and
 * the vertex arrays, then draws the strip.
 */
package com.music.beat.slideshow.rhythm.effects;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import org.photoart.lib.filter.gpu.base.BaseFilter;
import org.photoart.lib.filter.gpu.util.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class DualTextureFilter extends BaseFilter {

    /**
     * GL texture id of the overlay. It stays NO_TEXTURE until a bitmap is uploaded, and onDraw
     * does not bind it while it does.
     */
    private int secondTexture = GlUtils.NO_TEXTURE;
    private BitmapProvider bitmapProvider;
    private int inputTexture2Location, texCoord2Location;
    private FloatBuffer texCoord2Buffer;
    /**
     * Full-frame coordinates for the four strip vertices, so the overlay is sampled whole whatever
     * textureBuffer is passed to onDraw.
     */
    private float[] texCoords = new float[]{
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    public DualTextureFilter() {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " attribute vec4 inputTextureCoordinate2;\n" +
                " uniform mat4 transformMatrix;\n" +
                "varying vec2 textureCoordinate;\n" +
                " varying vec2 textureCoordinate2;\n" +
                " void main()\n" +
                "{\n" +
                "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "  textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}", "#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                "   precision highp float;\n" +
                "#else \n" +
                "   precision mediump float;\n" +
                "#endif \n" +
                "varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " void main()\n" +
                "{\n" +
                "     vec4 v1 = texture2D(inputImageTexture,textureCoordinate);\n" +
                "     vec4 v2 = texture2D(inputImageTexture2,textureCoordinate2);\n" +
                "     gl_FragColor = vec4(mix(v1.rgb,v2.rgb,v2.a),1.0);\n" +
                "}");
    }

    /**
     * Deletes the previous overlay texture before uploading the new one, so polling on every draw
     * replaces one texture rather than adding one per frame. It issues GL calls, so it belongs on
     * the GL thread.
     */
    public void updateSecondTexture(Bitmap bitmap) {
        GLES20.glDeleteTextures(1, new int[]{secondTexture}, 0);
        secondTexture = GlUtils.loadTexture(bitmap, GlUtils.NO_TEXTURE);
    }

    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
    }

    /**
     * Supplies the overlay bitmap. A null or recycled result leaves the current overlay texture in
     * place.
     */
    public interface BitmapProvider {
        Bitmap getBitmap();
    }


    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(programId);

        onPreDraw();
        runPendingTasks();
        // Reading the error here clears anything left by earlier calls, so the two checks below
        // report only errors raised in this method.
        GLES20.glGetError();
        if (!isInitialized) {
            return;
        }
        if (textureId != GlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(inputTextureUniform, 0);
        }
        if (secondTexture != GlUtils.NO_TEXTURE) {
            // Unit 3 keeps the overlay apart from the input on unit 0. The sampler uniform must
            // carry the same unit number.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTexture);
            GLES20.glUniform1i(inputTexture2Location, 3);
        }
        if (texCoord2Buffer != null) {
            // The coordinates are written again on each draw. clear, put and position(0) leave the
            // buffer reading from its first float when glVertexAttribPointer takes it.
            texCoord2Buffer.clear();
            texCoord2Buffer.position(0);
            texCoord2Buffer.put(texCoords).position(0);
            GLES20.glVertexAttribPointer(texCoord2Location, 2, GLES20.GL_FLOAT, false, 0, texCoord2Buffer);
            GLES20.glEnableVertexAttribArray(texCoord2Location);
        }

        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("GLES", "2 glGetError: 0x" + Integer.toHexString(error) + " " + DualTextureFilter.class.getName());
        }

        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateAttribute);

        error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("GLES", "3 glGetError: 0x" + Integer.toHexString(error) + " " + DualTextureFilter.class.getName());
        }

        // Four vertices as a triangle strip cover the quad given by cubeBuffer, two floats per
        // vertex.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(textureCoordinateAttribute);
        GLES20.glDisableVertexAttribArray(texCoord2Location);

        // Unbinds only on the last active unit: unit 3 when an overlay was bound, otherwise unit 0
        // when the input was.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // Any exception from the provider or the upload is caught and dropped, so the draw goes
        // on.
        if (bitmapProvider != null) {
            try {
                Bitmap bitmap = bitmapProvider.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    updateSecondTexture(bitmap);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        inputTexture2Location = GLES20.glGetUniformLocation(programId, "inputImageTexture2");
        texCoord2Location = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate2");
        // Room for the eight coordinates at four bytes each, in native byte order as GL reads
        // client-side arrays.
        texCoord2Buffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }
}
