package org.photoart.lib.filter.gpu.base;

import android.opengl.GLES20;
import android.opengl.Matrix;

import org.photoart.lib.filter.gpu.util.GlUtils;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Draws the input texture unchanged. Subclasses bring their own shaders; every vertex shader reads
 * the uniform transformMatrix, which holds the rotation and flips set with setRotation.
 * init, draw and release run on the GL thread; runOnDraw queues work for the next draw there.
 */
public class BaseFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " uniform mat4 transformMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Filled from any thread and drained on the GL thread, guarded by its own monitor.
     */
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    protected int programId;
    protected int positionAttribute;
    protected int textureCoordinateAttribute;
    protected int inputTextureUniform;
    protected int transformMatrixUniform;
    protected boolean isInitialized;
    protected int outputWidth, outputHeight;
    /**
     * Column-major 4x4 as android.opengl.Matrix expects; locked on itself because setRotation and
     * the GL thread both use it.
     */
    protected final float[] transformMatrix = new float[16];
    protected boolean enabled = true;
    protected boolean fromFrameBuffer;

    public BaseFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public BaseFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        // Identity until setRotation, so a new filter draws untransformed.
        Matrix.setIdentityM(transformMatrix, 0);
    }

    public void init() {
        // isInitialized turns true only after onInit, so subclass onInit code still sees false;
        // onInitialized runs after the flag is set.
        onInit();
        isInitialized = true;
        onInitialized();
    }

    public void onInit() {
        // A failed load gives program 0, and the locations read below are then -1.
        programId = GlUtils.loadProgram(vertexShader, fragmentShader);
        positionAttribute = GLES20.glGetAttribLocation(programId, "position");
        textureCoordinateAttribute = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        inputTextureUniform = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        // -1 when a shader lacks transformMatrix; GL ignores uploads to location -1.
        transformMatrixUniform = GLES20.glGetUniformLocation(programId, "transformMatrix");
    }

    public void onInitialized() {
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Deletes the program; the filter draws nothing until init runs again.
     */
    public void release() {
        // Cleared first so a draw after release returns before touching attributes.
        isInitialized = false;
        // GL ignores deleting program 0, so a second release has no GL effect.
        GLES20.glDeleteProgram(programId);
        programId = 0;
    }

    public void onSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Tells the filter whether its input is the previous stage's framebuffer or the group's input.
     */
    public void setFromFrameBuffer(boolean fromFrameBuffer) {
        this.fromFrameBuffer = fromFrameBuffer;
    }

    /**
     * Rotates the output by the given degrees about the centre, then mirrors it.
     */
    public void setRotation(int rotation, boolean flipHorizontal, boolean flipVertical) {
        // Locked because setRotation may run off the GL thread while uploadTransform reads the
        // matrix.
        synchronized (transformMatrix) {
            Matrix.setIdentityM(transformMatrix, 0);
            Matrix.rotateM(transformMatrix, 0, rotation, 0, 0, 1);
            // scaleM multiplies on the right, so each vertex is mirrored before it is rotated
            // about z through the quad's centre.
            Matrix.scaleM(transformMatrix, 0, flipHorizontal ? -1 : 1, flipVertical ? -1 : 1, 1);
        }
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The program is bound before the pending tasks, so tasks can set this program's uniforms.
        GLES20.glUseProgram(programId);
        // Pending tasks are drained even when the filter is not initialized.
        runPendingTasks();
        if (!isInitialized) {
            return;
        }
        // GL reads from the buffer's current position, so it is reset in case the buffer is
        // shared.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateAttribute);
        // With NO_TEXTURE nothing is bound here, and the draw samples whatever unit 0 already
        // holds.
        if (textureId != GlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(inputTextureUniform, 0);
        }
        onPreDraw();
        // Four vertices as a triangle strip, in CUBE's order.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(textureCoordinateAttribute);
        // Leaves no texture bound for the next filter.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Runs with this filter's program in use, right before the draw call.
     */
    protected void onPreDraw() {
        uploadTransform();
    }

    protected void uploadTransform() {
        synchronized (transformMatrix) {
            GLES20.glUniformMatrix4fv(transformMatrixUniform, 1, false, transformMatrix, 0);
        }
    }

    /**
     * Queues a task for the GL thread; it runs at the start of the next draw.
     */
    protected void runOnDraw(Runnable runnable) {
        synchronized (pendingTasks) {
            pendingTasks.addLast(runnable);
        }
    }

    /**
     * Runs the queued tasks in the order they were queued.
     */
    protected void runPendingTasks() {
        // The lock is dropped around each task, so a task may queue more; those run in this same
        // drain.
        while (true) {
            Runnable task;
            synchronized (pendingTasks) {
                if (pendingTasks.isEmpty()) {
                    return;
                }
                task = pendingTasks.removeFirst();
            }
            task.run();
        }
    }
}
