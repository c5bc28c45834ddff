package org.photoart.lib.filter.gpu.base;

/**
 * A BaseFilter whose subclasses draw in their own onDraw and skip onPreDraw; it keeps the program,
 * sampler and state under the names those subclasses use, and uploads transformMatrix when the
 * pending tasks run (its subclasses run them right after glUseProgram).
 */
public class ShaderFilter extends BaseFilter {
    protected int program;
    protected int textureUniform;
    protected boolean initialized;

    public ShaderFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void init() {
        super.init();
        // Copied after super.init, so it turns true only once the whole init has run.
        initialized = isInitialized;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Taken after the base built the program, so they match programId and inputTextureUniform.
        program = programId;
        textureUniform = inputTextureUniform;
    }

    @Override
    public void release() {
        super.release();
        initialized = false;
        program = 0;
    }

    @Override
    protected void runPendingTasks() {
        super.runPendingTasks();
        // Before init transformMatrixUniform still holds 0, which can be a real uniform location,
        // so the upload waits for init.
        if (initialized) {
            uploadTransform();
        }
    }
}
