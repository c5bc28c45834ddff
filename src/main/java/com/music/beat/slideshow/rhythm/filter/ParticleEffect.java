package com.music.beat.slideshow.rhythm.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.music.beat.slideshow.rhythm.particle.bean.ParticleData;

import org.photoart.lib.filter.gpu.base.ShaderFilter;
import org.photoart.lib.filter.gpu.util.GlUtils;

import graphics.gl.android.kit.common.util.math.matrix.MatrixHelper;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * Draws the input texture as a full quad, then lets the subclass blend particles over it in the
 * same pass.
 */
public abstract class ParticleEffect extends ShaderFilter {
    public interface ParticleCallback {
        void setSpectrum(List<Float> positions);
    }
    private final Context context;
    /**
     * Frames are in milliseconds; a startFrame below 0 leaves timing to the clock.
     */
    protected int startFrame = -1, endFrame = -1, frameIndex = -1;
    protected boolean repeat = true, reverse;
    /**
     * -1 marks it unset.
     */
    protected long startNanos = -1//开始时间
            ;
    // The clock start under the name most effect families set; it wins over startNanos once set.
    protected long startTimeNanos = -1;
    // Frames since the last emission; each effect counts and resets it.
    protected int frameCounter;
    /**
     * -1 until setOffset; passed to drawFrame on every frame.
     */
    protected float offsetX = -1, offsetY = -1;
    protected ParticleData particleData;//粒子需要的数据生成类(子类可获取数据自定义处理)

    /**
     * Defaults used when no particleData was set before onInit.
     */
    protected float pointSize = 10//粒子的初始大小
            , sizeRange = 10//粒子大小变化范围
            , rotateSpeed = 0//旋转速度
            , countPerTime = 1
            , timeInterval = 5//发射时长间隔
            ;
    protected float[] speed;
    protected float circleX,circleY, circleR;

    protected int rows = 1, cols = 1;

    protected boolean needParticlePos;
    protected ParticleCallback positionListener;


    /**
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     */
    public ParticleEffect(Context context) {
        // The vertex shader uses only xyz from the position attribute and forces w to 1 before
        // applying transformMatrix.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nuniform mat4 transformMatrix;\n\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * feedTime is elapsed time in seconds. The last argument receives the reverse flag.
     */
    protected abstract void drawFrame(float feedTime, float offsetX, float offsetY, boolean reverse);

    public void setCallback(ParticleCallback positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * The beat speed (1, or 8 on a beat), called off the GL thread. Each effect decides what it
     * drives; this base ignores it.
     */
    public void setSpeed(float speed) {
    }

    /**
     * Runs the task on the GL thread at the start of the next draw.
     */
    protected void runOnGlThread(Runnable task) {
        // Queued tasks run in onDraw after the program is bound and before the initialized check.
        runOnDraw(task);
    }


    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * 设置粒子初始配置
     * @param particleData 粒子配置数据
     */
    public void setData(ParticleData particleData) {
        // Read only in onInit, so set it before the filter is initialized.
        this.particleData = particleData;
    }

    public void setProgress(float reverseFeedTime) {
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Bound before the pending tasks so tasks that set uniforms act on this program.
        GLES20.glUseProgram(program);
        runPendingTasks();
        int error1 = GLES20.glGetError();
        if (error1 != 0) {
            // GL errors are only logged; drawing carries on.
            Log.e("GLES", "1 glGetError: 0x" + Integer.toHexString(error1) + " " + getClass().getName());
        }
        // Pending tasks run before this check, so setup queued before init still executes.
        if (!initialized) {
            return;
        }
        // A textureId of -1 skips binding, so whatever texture is already bound is sampled.
        if (textureId != GlUtils.NO_TEXTURE) {
            // The shader's sampler reads texture unit 0.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // Set the sampler to texture unit 0
            GLES20.glUniform1i(this.textureUniform, 0);
        }
        int error2 = GLES20.glGetError();
        if (error2 != 0) {
            Log.e("GLES", "2 glGetError: 0x" + Integer.toHexString(error2) + " " + getClass().getName());
        }
        // glVertexAttribPointer reads from the buffer's current position, so both buffers are
        // rewound first.
        cubeBuffer.position(0);
        // Two floats per vertex; the four vertices are drawn as one triangle strip.
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateAttribute);
        // The input is drawn first, so the particles blend over it.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled so the next filter does not read these arrays.
        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(textureCoordinateAttribute);

        // GL_ONE with ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending, so particle colors must
        // already be multiplied by their alpha.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendColor(0f, 0f, 0f, 1.0f);
        // 产生透明效果的关键是下面这行代码。
        GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);

        float frame;
        // with a start frame the elapsed time comes from frames, otherwise from the clock
        if(startFrame >= 0) {
            // Frame values are in milliseconds, for example startFrame 0 and endFrame 1500 give
            // 1.5 s.
            frame = endFrame - startFrame;
            frame /= 1000.f;
        }else {
            // Nanoseconds since startNanos are divided by 1e9 to get seconds; startNanos is -1
            // unless a subclass sets it.
            frame = (System.nanoTime() - (startTimeNanos != -1 ? startTimeNanos : startNanos) - pauseOffset);
            // For example 2,500,000,000 ns elapsed become 2.5; startTimeNanos is used whenever it
            // is not -1.
            frame /= 1000000000.f;
        }
        // Called with blending on, this program in use and the input texture still bound.
        drawFrame(frame, offsetX, offsetY, reverse);

        // Blend and texture binding are reset so the next filter in the group does not inherit
        // them.
        GLES20.glDisable(GLES20.GL_BLEND);
        // Unbinds on the active unit, which is unit 0 after the bind above.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }


    private long lastTime = 0;
    @Override
    protected void onPreDraw() {
    }

    @Override
    public void onInit() {
        // The parent init runs first, before the values are copied.
        super.onInit();
        // Values are copied only at init, so particle data set after onInit has no effect until
        // the next init. Without data, the field defaults stay.
        if(particleData != null) {
            pointSize = particleData.getPointSize();
            sizeRange = particleData.getSizeRange();
            rotateSpeed = particleData.getRotateSpeed();
            countPerTime = particleData.getCountPerTime();
            timeInterval = particleData.getTimeInterval();
            speed = particleData.getSpeed();
            rows = particleData.getRows();
            cols = particleData.getCols();
            needParticlePos = particleData.isNeedParticlePos();
            circleX = particleData.getCircleX();
            circleY = particleData.getCircleY();
            circleR = particleData.getCircleR();
        }
    }


    // Store the projection matrix. This is used to project the scene onto a 2D viewport.
    private final float[] projectionMatrix = new float[16];
    // Store the view matrix. This can be thought of as our camera. This matrix transforms world space to eye space;
    // it positions things relative to our eye.
    private final float[] viewMatrix = new float[16];
    /**
     * projection × view, set in onSizeChanged; subclasses use it to place particles.
     */
    protected final float[] mvpMatrix = new float[16];

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        // Create a new perspective projection matrix.
        final float ratio = (float) width / height;
        // The camera sits 5 units back, inside the 1 to 10 depth range, so geometry near z = 0
        // stays visible.
        final float near = 1.0f;
        final float far = 10.0f;

        // The 45° field of view is vertical; ratio is width / height, for example 1080 x 1920
        // gives 0.5625.
        MatrixHelper.perspectiveM(projectionMatrix, 45.0f, ratio, near, far);
        // Multiplied as projection × view, so the view's -5 shift applies to vertices first.
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.translateM(viewMatrix, 0, 0.0f, 0.0f, -5f);
        //先做投影矩阵
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

        // Kept for subclasses that size particles to the surface.
        surfaceWidth = width;
        surfaceHeight = height;
    }
    protected int surfaceWidth, surfaceHeight;
    protected Bitmap particleBitmap;

    private long pauseOffset = 0;
}
