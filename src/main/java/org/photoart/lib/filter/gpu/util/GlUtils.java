/*
 * Builds the GL objects the filters use. loadProgram compiles both shaders through loadShader,
 * links them, and returns 0 at the first failure after deleting what it created. loadTexture
 * either creates a new texture with linear filtering and edge clamping, or overwrites an existing
 * one in place. Errors are only logged under the tag GlUtils.
 */
package org.photoart.lib.filter.gpu.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * Compiles and links shader programs and uploads bitmaps as GL textures. Must run on the GL thread.
 */
public class GlUtils {
    /**
     * Sentinel that loadTexture compares against to decide between creating a texture and reusing
     * one.
     */
    public static final int NO_TEXTURE = -1;

    /**
     * Uploads the bitmap into a new texture, or into usedTexId when it is not NO_TEXTURE, and
     * recycles the bitmap afterwards.
     */
    public static int loadTexture(Bitmap bitmap, int usedTexId) {
        // Always recycles, so the caller must not use the bitmap after this call.
        return loadTexture(bitmap, usedTexId, true);
    }

    public static int loadTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        int[] textures = new int[1];
        // Filtering and wrap parameters are set only when the texture is created; a reused texture
        // keeps the ones it already has.
        if (usedTexId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            // texSubImage2D writes into existing storage, so the bitmap must fit inside the reused
            // texture's size.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            textures[0] = usedTexId;
        }
        if (recycle) {
            bitmap.recycle();
        }
        return textures[0];
    }

    /**
     * Returns the linked program, or 0 when a shader does not compile or the program does not link.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        // A vertex failure returns before the fragment shader is compiled, so there is nothing
        // else to delete.
        int vertexShader = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertexShader == 0) {
            Log.d("GlUtils", "vertex shader failed");
            return 0;
        }
        int fragmentShader = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader == 0) {
            Log.d("GlUtils", "fragment shader failed");
            // The vertex shader already compiled, so it is deleted here to avoid leaking it.
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Attached shaders are only marked for deletion and are freed with the program, so
        // deleting them right after linking is fine.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // A link status of 0 means failure; the program is deleted before returning 0.
        if (status[0] <= 0) {
            Log.d("GlUtils", "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    public static int loadShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // Failure is detected by a compile status of 0; the log is read before the shader is
        // deleted.
        if (compiled[0] == 0) {
            Log.d("GlUtils", "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
