/*
 * Keeps one random cell of a 4x4 texture grid per particle, next to the base particle data, and
 * feeds it to the burst shader's a_Location attribute. emit writes the base particle and its cell
 * into the same ring slot. bindSprite and unbindSprite must bracket each draw, so the attribute is
 * enabled only while drawing.
 */
package com.music.beat.slideshow.rhythm.effects.burst;

import com.music.beat.slideshow.rhythm.effects.BaseProgram;
import com.music.beat.slideshow.rhythm.effects.ParticleSystem;
import com.music.beat.slideshow.rhythm.effects.VertexBuffer;
import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import java.util.Random;

public class BurstParticles extends ParticleSystem
{
    private final float[] positions;
    private final VertexBuffer positionBuffer;
    /**
     * Next slot to write; it wraps to 0 at maxParticles, so new emits overwrite the oldest cell.
     */
    private int cursor;
    private final Random random;
    
    public BurstParticles(final int count) {
        super(count);
        this.random = new Random();
        this.positions = new float[count * 2];
        this.positionBuffer = new VertexBuffer(this.positions);
    }
    
    @Override
    public void emit(final Vector3 vector3, final int color, final Color3 color3, final float startTime, final float size) {
        super.emit(vector3, color, color3, startTime, size);
        // The slot index is taken before the increment: with maxParticles 50, the emit at cursor
        // 49 writes floats 98 and 99, then resets cursor to 0.
        final int index = this.cursor * 2;
        final int cursor = this.cursor + 1;
        this.cursor = cursor;
        if (cursor == this.maxParticles) {
            this.cursor = 0;
        }
        // random cell of the 4x4 texture grid
        this.positions[index] = this.random.nextInt(4);
        this.positions[index + 1] = this.random.nextInt(4);
        // Only the two floats just written are uploaded.
        this.positionBuffer.updateData(this.positions, index, 2);
    }
    
    @Override
    public void bindSprite(final BaseProgram baseProgram) {
        super.bindSprite(baseProgram);
        // A stride of 8 bytes is two packed floats per particle; the cast throws
        // ClassCastException for any program other than BurstSprite.
        this.positionBuffer.setAttribPointer(0, ((BurstSprite) baseProgram).getLocationHandle(), 2, 8);
    }
    
    @Override
    public void unbindSprite(final BaseProgram baseProgram) {
        super.unbindSprite(baseProgram);
        this.positionBuffer.disableAttribute(((BurstSprite) baseProgram).getLocationHandle());
    }
}
