/*
 * Keeps one random texture-grid cell per particle for the spiral shader's a_Location attribute,
 * with the grid size given on each emit. The renderer calls this seven-argument emit, so the base
 * data and the cell land in the same ring slot. Each draw is bracketed by bindSprite and
 * unbindSprite.
 */
package com.music.beat.slideshow.rhythm.effects.spiral;

import com.music.beat.slideshow.rhythm.effects.BaseProgram;
import com.music.beat.slideshow.rhythm.effects.ParticleSystem;
import com.music.beat.slideshow.rhythm.effects.VertexBuffer;
import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import java.util.Random;

public class SpiralParticles extends ParticleSystem
{
    private final float[] positions;
    private final VertexBuffer positionBuffer;
    /**
     * Next ring slot; it wraps to 0 at maxParticles, so the oldest cell is overwritten.
     */
    private int cursor;
    private final Random random;
    
    public SpiralParticles(final int count) {
        super(count);
        this.random = new Random();
        this.positions = new float[count * 2];
        this.positionBuffer = new VertexBuffer(this.positions);
    }
    
    @Override
    public void bindSprite(final BaseProgram baseProgram) {
        super.bindSprite(baseProgram);
        // Two floats per particle at a stride of 8 bytes; the cast fails for any program other
        // than SpiralSprite.
        this.positionBuffer.setAttribPointer(0, ((SpiralSprite) baseProgram).getLocationHandle(), 2, 8);
    }
    
    @Override
    public void unbindSprite(final BaseProgram baseProgram) {
        super.unbindSprite(baseProgram);
        this.positionBuffer.disableAttribute(((SpiralSprite) baseProgram).getLocationHandle());
    }
    
    /**
     * This is an overload, not an override; the inherited five-argument emit leaves positions
     * untouched.
     */
    public void emit(final Vector3 vector3, final int color, final Color3 color3, final float startTime, final float size, final int rows, final int columns) {
        super.emit(vector3, color, color3, startTime, size);
        final int index = this.cursor * 2;
        final int cursor = this.cursor + 1;
        this.cursor = cursor;
        if (cursor == this.maxParticles) {
            this.cursor = 0;
        }
        // random cell of the texture grid
        this.positions[index] = this.random.nextInt(columns);
        this.positions[index + 1] = this.random.nextInt(rows);
        this.positionBuffer.updateData(this.positions, index, 2);
    }
}
