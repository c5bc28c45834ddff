package com.music.beat.slideshow.rhythm.drift;

import com.music.beat.slideshow.rhythm.particles.BaseProgram;
import com.music.beat.slideshow.rhythm.particles.ParticleSystem;
import com.music.beat.slideshow.rhythm.particles.VertexBuffer;
import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import java.util.Random;

/**
 * Particle system that also stores a texture atlas cell for each particle.
 */
public class DriftParticleSystem extends ParticleSystem {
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
    public DriftParticleSystem(int capacity) {
    	super(capacity);
        // Two floats per particle hold its atlas cell.
        mData = new float[capacity * 2];
        mVertexBuffer = new VertexBuffer(mData);
    }

	@Override
	public void bind(BaseProgram p_shaderProgram) {
		super.bind(p_shaderProgram);

        // The stride is 8 bytes. This cast requires a DriftSparkleTexture.
        this.mVertexBuffer.setAttributePointer(0,
    			((DriftSparkleTexture) p_shaderProgram)
    				.getLocationAttrib(), 2, 8);
	}

	@Override
	public void unbind(BaseProgram p_shaderProgram) {
		super.unbind(p_shaderProgram);

		mVertexBuffer.unbindAttribute(((DriftSparkleTexture) p_shaderProgram)
				 .getLocationAttrib());
	}

	public void addTexturedParticle(Vector3 p_Position, int p_color, Color3 p_Direction,
			float p_startTime, float p_lifetime, int rangeX, int rangeY) {
		super.addParticle(p_Position, p_color, p_Direction, p_startTime, p_lifetime);

		int newIdx = mNextIdx * 2;

        // This ring index wraps at capacity, like the base class's slots.
        if (++mNextIdx == this.capacity) {
            mNextIdx = 0;
        }

        // Write the texture buffer values into the VBO.
        mData[newIdx++] = mRandom.nextInt(rangeX);
        mData[newIdx] = mRandom.nextInt(rangeY);

		// newIdx - 1 goes back to the first of the two floats written.
		mVertexBuffer.writeVertices(mData, newIdx - 1, 2);
	}
}
