/*
 * Runs a chain of GPU filters for one frame: each enabled stage renders into a framebuffer whose
 * texture becomes the next stage's input, and the last enabled filter is drawn afterwards into
 * whatever framebuffer is then bound, which is framebuffer 0 once any stage has drawn.
 * Intermediate stages write either their own framebuffer by list index or, with loopFrameBuffers,
 * alternate between the first two framebuffers. Particle effects get the offset and reverse flag
 * before they draw. Input-aware filters are also handed the caller's original texture and
 * coordinates for the length of each draw, and an optional callback fires once per frame before
 * the final draw.
 */
package com.music.beat.slideshow.rhythm.effects;

import android.opengl.GLES20;
import android.util.Log;

import com.music.beat.slideshow.rhythm.filter.ParticleEffect;

import org.photoart.lib.filter.gpu.base.BaseFilter;
import org.photoart.lib.filter.gpu.base.FilterGroup;
import org.photoart.lib.filter.gpu.base.InputAwareFilter;

import java.nio.FloatBuffer;
import java.util.List;

public class ParticleFilterGroup extends FilterGroup {
    public interface Callback {
        void onFinished();
    }
    Callback callback = null;
    public ParticleFilterGroup(List<BaseFilter> filters) {
        super(filters);
    }
    @Override
    protected int findLastEnabledIndex() {
        // Scans backwards so the highest index wins; returns -1 for a null list or when no
        // non-null filter is enabled, and drawWithFilters then skips the final draw.
        if(this.filters != null) {
            for(int i = this.filters.size() - 1; i >= 0; --i) {
                BaseFilter filter = this.filters.get(i);
                if(filter != null && filter.isEnabled()) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Texture the next stage samples: it starts as the caller's textureId, then becomes the
     * framebuffer texture the previous stage wrote.
     */
    private int inputTexture;


    public void drawWithFilters(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, float offsetX, float offsetY, boolean reverse) {
        // runPendingTasks() is called before the initialized and framebuffer checks, so it runs
        // even on frames that draw nothing.
        runPendingTasks();
        if(isInitialized() && this.frameBuffers != null && frameBufferTextures != null) {
            List<BaseFilter> filters = this.filters;
            if(filters == null) {
                return;
            } else {
                this.inputTexture = textureId;
                // Starting with useSecondBuffer true makes the first looped stage write
                // framebuffer 0 and the next one framebuffer 1.
                useSecondBuffer = true;
                // Locks the list object read above, then reads the field again inside; a null or
                // empty list ends the call without drawing.
                synchronized (filters) {
                    List<BaseFilter> currentFilters = this.filters;
                    if(currentFilters == null) {
                        return;
                    }

                    if(currentFilters.size() == 0) {
                        return;
                    }
                    boolean isDrew = false;
                    int lastFilterIndex = findLastEnabledIndex();//这里有可能有多个滤镜, 其中之一在进行粒子滤镜
                    if(debug)
                        Log.i("Test", "GPUImageView高或宽大于图片时加暗角等会对背景产生影响，估计由于先使用cubeBuffer, textureBuffer造成的");
                    int i;
                    //把每个滤镜都过一遍, 除了最后一个
                    for(i = 0; i < currentFilters.size() - 1; ++i) {
                        BaseFilter filter = currentFilters.get(i);
                        if(filter instanceof ParticleEffect) {
                            ((ParticleEffect)filter).setOffset(offsetX, offsetY);
                            ((ParticleEffect)filter).setReverse(reverse);
                        }
                        if(i != lastFilterIndex)
                            if(filter != null && filter.isEnabled()) {
                                // Without looping, stage i writes frameBuffers[i] by list index,
                                // so disabled filters leave their slots unused. A stage past the
                                // array ends the whole call, and the final filter is then not
                                // drawn either. Example: two framebuffers and enabled filters 0 to
                                // 3, so filter 2 meets i >= 2 and the frame stops.
                                if( !loopFrameBuffers && i >= this.frameBuffers.length) {
                                    return;
                                }

                                if( !loopFrameBuffers) {
                                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffers[i]);
                                } else {
                                    if(this.frameBuffers.length > 0) {
                                        // Ping-pong: the flag picks the buffer to write. With a
                                        // single framebuffer every stage writes framebuffer 0.
                                        if( !this.useSecondBuffer  && this.frameBuffers.length > 1) {
                                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffers[1]);
                                        } else {
                                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffers[0]);
                                        }
                                    }
                                }
                                filter.setRotation(rotation, flipHorizontal, this.flipVertical);
                                // Each intermediate framebuffer is cleared with the group clear
                                // color before its stage draws.
                                GLES20.glClearColor(this.clearColor[0], this.clearColor[1], this.clearColor[2], this.clearColor[3]);
                                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                                // Only the first drawn filter reads the caller's texture with the
                                // caller's coordinates. Later stages read a framebuffer texture
                                // with the group's own buffers.
                                if( !isDrew) {
                                    filter.setFromFrameBuffer(false);
                                    if(filter instanceof InputAwareFilter) {
                                        ((InputAwareFilter)filter).setInput(textureId, cubeBuffer, textureBuffer, true);
                                    }

                                    filter.onDraw(this.inputTexture, cubeBuffer, textureBuffer);
                                    isDrew = true;
                                } else {
                                    filter.setFromFrameBuffer(true);
                                    // Input-aware filters still receive the caller's original
                                    // texture here, while onDraw samples the previous stage's
                                    // texture with glCubeBuffer and glTextureBuffer.
                                    if(filter instanceof InputAwareFilter) {
                                        ((InputAwareFilter)filter).setInput(textureId, cubeBuffer, textureBuffer, true);
                                    }

                                    filter.onDraw(this.inputTexture, glCubeBuffer, glTextureBuffer);
                                }

                                // Resets the input to -1 with the flag false once the draw is
                                // done.
                                if(filter instanceof InputAwareFilter) {
                                    ((InputAwareFilter)filter).setInput(-1, cubeBuffer, textureBuffer, false);
                                }

                                // Unbinding after every stage means the final filter renders to
                                // framebuffer 0 and not to an intermediate buffer.
                                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                                if( !loopFrameBuffers) {
                                    this.inputTexture = this.frameBufferTextures[i];
                                } else if(this.frameBuffers.length > 0) {
                                    if( this.useSecondBuffer || this.frameBuffers.length <= 1) {
                                        this.useSecondBuffer = false;
                                        this.inputTexture = this.frameBufferTextures[0];
                                        continue;
                                    }

                                    this.useSecondBuffer = true;
                                    this.inputTexture = this.frameBufferTextures[1];
                                }
                            }
                    }

                    // Runs only when some filter is enabled. The callback fires every such frame
                    // before the last filter draws, not after it.
                    if(lastFilterIndex >= 0 && lastFilterIndex < currentFilters.size()){
                        if(callback != null)
                            callback.onFinished();
                        BaseFilter filter = currentFilters.get(lastFilterIndex);
                        if(filter instanceof ParticleEffect) {
                            ((ParticleEffect)filter).setOffset(offsetX, offsetY);
                            ((ParticleEffect)filter).setReverse(reverse);
                        }
                        if(filter != null) {
                            filter.setRotation(rotation, flipHorizontal, this.flipVertical);
                            // Clears color and depth of the bound target, then clears color again
                            // with the group clear color. If clearColor is null or shorter than 4,
                            // only the clear color state is set to opaque black and no second
                            // clear happens.
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                            if(this.clearColor != null && this.clearColor.length >= 4) {
                                GLES20.glClearColor(this.clearColor[0], this.clearColor[1], this.clearColor[2], this.clearColor[3]);
                                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                            } else {
                                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
                            }

                            // isDrew is set once any filter was drawn in the loop.
                            if( !isDrew) {
                                // When nothing drew in the loop, the last filter reads the
                                // caller's texture with the caller's coordinates, as a sole stage
                                // would.
                                filter.setFromFrameBuffer(false);
                                if(filter instanceof InputAwareFilter) {
                                    ((InputAwareFilter)filter).setInput(textureId, cubeBuffer, textureBuffer, true);
                                }

                                filter.onDraw(this.inputTexture, cubeBuffer, textureBuffer);
                            } else {
                                filter.setFromFrameBuffer(true);
                                if(filter instanceof InputAwareFilter) {
                                    ((InputAwareFilter)filter).setInput(textureId, cubeBuffer, textureBuffer, true);
                                }
                                filter.onDraw(this.inputTexture, glCubeBuffer, glTextureBuffer);
                            }

                            if(filter instanceof InputAwareFilter) {
                                ((InputAwareFilter)filter).setInput(-1, cubeBuffer, textureBuffer, false);
                            }
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Hands the particle effects the surface size as their offset, and no reverse.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        drawWithFilters(textureId, cubeBuffer, textureBuffer, outputWidth, outputHeight, false);
    }
}
