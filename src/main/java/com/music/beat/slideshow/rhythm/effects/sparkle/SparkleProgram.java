/*
 * Builds the GL program for sparkle particles and holds its texture and uniform handles. The
 * vertex shader passes each particle's direction vector to the fragment shader as a rect inside
 * the point: left at x, width y, top 0 and height z. Fragments more than 0.02 inside that rect are
 * mapped into it, flipped vertically, and sample the quarter of the texture chosen by a_Location.
 * All other fragments are transparent. Point size scales with surface width over 720. The renderer
 * sets speed with setScaleFactor, then calls draw, and calls release when done.
 */
package com.music.beat.slideshow.rhythm.effects.sparkle;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.music.beat.slideshow.rhythm.R;
import com.music.beat.slideshow.rhythm.effects.BaseProgram;

import gles.toolkit.TextureLoader;

public class SparkleProgram extends BaseProgram {

    private final int locationAttribute;
    private final int thetaLocation;
    /**
     * -1 means "no texture", so release deletes it at most once.
     */
    private int textureId = -1;
    protected float theta = 0.0f;
    protected float scaleFactor = 1.0f;
    private int scaleFactorLocation;

    public SparkleProgram(final Context context, Bitmap bitmap) {
        // Example: area (0.35, 0.3, 0.3) gives a rect with x from 0.35 to 0.65 and y from 0 to
        // 0.3. Point coordinate (0.5, 0.15) maps to (0.5, 0.5), stays (0.5, 0.5) after the flip,
        // and samples (0.25, 0.25) plus half the cell index.
        super(context,
                "uniform mat4 u_Matrix;\nuniform float u_Time;\nuniform float u_Theta;\nuniform float surfaceW; uniform float surfaceH; \nattribute vec3 a_Position;\nattribute vec3 a_Color;\nattribute vec3 a_DirectionVector;\nattribute float a_ParticleStartTime;\nattribute float a_PointSize;\nattribute vec2 a_Location;\nuniform float scale_factor;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvarying float v_Theta;\nvarying vec2 v_Location;\nvarying vec3 area;\nvoid main()\n{\n    v_Color = a_Color;\n    area = a_DirectionVector;\n    v_Theta = u_Theta;\n    v_Location = a_Location;\n    v_ElapsedTime = u_Time - a_ParticleStartTime;\n    vec3 currentPosition = a_Position;\n    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n    gl_PointSize = a_PointSize * surfaceW / 720.0;\n}",
                "precision mediump float;\nuniform sampler2D u_TextureUnit;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvarying float v_Theta;\nvarying vec2 v_Location;\nvarying vec3 area;\nvec2 rotate(vec2, float);\nvoid main()\n{\n    vec4 rect = vec4(area.x,0.0,area.x + area.y,area.z);\n    if(gl_PointCoord.x>(rect.r+0.02)&&gl_PointCoord.x<(rect.b - 0.02)&&gl_PointCoord.y>(rect.g+0.02)&&gl_PointCoord.y<(rect.a-0.02)){\n        float x1 = (gl_PointCoord.x - rect.r) / (rect.b - rect.r);\n        float y1 = (gl_PointCoord.y - rect.g) / (rect.a - rect.g);\n        gl_FragColor = texture2D(u_TextureUnit, vec2(x1, 1.0 - y1) / 2.0 + v_Location / 2.0);\n    }else{\n        gl_FragColor = vec4(vec3(0.0), 0.0);\n    }\n}\nvec2 rotate(vec2 r, float angle)\n{\n    vec2 vRot = vec2(cos(angle), sin(angle));\n    mat2 textureRot;\n    textureRot[0] = vec2(vRot.x, -vRot.y);\n    textureRot[1] = vec2(vRot.y, vRot.x);\n    return textureRot * r;\n}"
        );

        // A null or recycled bitmap falls back to the drawable from getTextureResId.
        if (bitmap != null && !bitmap.isRecycled()) {
            textureId = TextureLoader.loadBitmap(bitmap,true);
        } else {
            textureId = TextureLoader.loadResource(context, getTextureResId());
        }
        thetaLocation = GLES20.glGetUniformLocation(programHandle, "u_Theta");
        // Per-particle cell in a 2×2 atlas; cell (1, 0) adds 0.5 to the sampled x.
        locationAttribute = GLES20.glGetAttribLocation(programHandle, "a_Location");
        scaleFactorLocation = GLES20.glGetUniformLocation(programHandle, "scale_factor");
    }

    @Override
    public void release() {
        super.release();
        // Resetting to -1 makes a second release do nothing.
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
     * Being protected, this lets a subclass supply a different fallback image.
     */
    protected int getTextureResId() {
        return R.drawable.star;
    }

    /**
     * Example: rotationSpeed 1 and speed 2 give theta 3.
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        // Theta stays 0 while the rotation speed is 0. Otherwise it is the rotation speed plus the
        // speed.
        theta = (rotationSpeed != 0 ? rotationSpeed + scaleFactor : 0);
    }

    /**
     * Unlike the flow program, drawBase takes no grid size. The uniforms set afterwards stay on
     * the current program and apply to the later point draw.
     */
    public void draw(float[] viewMatrix, float elapsedTime) {
        super.drawBase(viewMatrix, elapsedTime, textureId);
        GLES20.glUniform1f(thetaLocation, theta);
        GLES20.glUniform1f(scaleFactorLocation, scaleFactor);
    }
}
