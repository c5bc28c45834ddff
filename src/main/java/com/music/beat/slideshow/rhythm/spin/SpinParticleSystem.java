package com.music.beat.slideshow.rhythm.spin;

import com.music.beat.slideshow.rhythm.particles.BaseProgram;
import com.music.beat.slideshow.rhythm.particles.ParticleSystem;
import com.music.beat.slideshow.rhythm.particles.VertexBuffer;
import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import java.util.Random;

/**
 * Particle system that also stores a texture atlas cell for each particle.
 */
public class SpinParticleSystem extends ParticleSystem {
    /** Array to hold the texture cell of each particle. */
    private final float[] mData;

    /** Vertex buffer that contains the texture cell of each particle. */
    private final VertexBuffer mVertexBuffer;

    /** Simple random number generator. */
    private final Random mRandom = new Random();

    /**
     * Index to the next texture buffer value that will be replaced.
     */
    private int mNextIdx;

    /**
     * Initializes a particle system with a specific capacity.
     *
     * @param capacity Maximum number of particles that can be emitted.
     */
    public SpinParticleSystem(int capacity) { 
    	super(capacity);
        // Two floats per particle hold its atlas cell (column and row, each 0..3); the fragment
        // shader divides by 4.
        mData = new float[capacity * 2];
        mVertexBuffer = new VertexBuffer(mData);
    }

    /**
     * Adds a particle to the system and gives it a random cell of the
     * 4x4 texture atlas.
     */
	@Override
	public void addParticle(
			Vector3 position, int color, Color3 direction,
			float startTime, float lifetime) {

        // mNextIdx is expected to follow the base class's own ring index so that cell data lines
        // up with particle slots. Both wrap at capacity.
        super.addParticle(position, color, direction, startTime, lifetime);
		int offset = mNextIdx * 2;

        // When the ring is full, the oldest particle's cell is overwritten.
        if (++mNextIdx == this.capacity) {
            mNextIdx = 0;
        }

        // Write the texture buffer values into the VBO.
        mData[offset++] = mRandom.nextInt(4);
        mData[offset] = mRandom.nextInt(4);
		// offset - 1 goes back to the first of the two floats just written.
		mVertexBuffer.writeVertices(mData, offset - 1, 2);
	}

	@Override
	public void bind(BaseProgram shaderProgram) {
		super.bind(shaderProgram);
		
        // The stride is 8 bytes, two floats per particle. This cast requires a SpinSparkleTexture.
        mVertexBuffer.setAttributePointer(
                0,
                ((SpinSparkleTexture) shaderProgram).getLocationAttrib(),
                2, 8);
	}

	@Override
	public void unbind(BaseProgram shaderProgram) {
		super.unbind(shaderProgram);
		
        mVertexBuffer.unbindAttribute(((SpinSparkleTexture) shaderProgram)
				 .getLocationAttrib());
	}
}
