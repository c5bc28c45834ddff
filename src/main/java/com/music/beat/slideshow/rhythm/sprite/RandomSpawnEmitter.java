/*
 * Particle system that gives each particle a random integer cell (x, y) in a grid, alongside the
 * base per-particle attributes. The cells are kept in a parallel float array that is mirrored into
 * its own vertex buffer. Slots are reused as a ring of capacity entries. bind and unbind attach
 * and detach this buffer on the shader's a_Location attribute, so they must bracket the draw.
 */
package com.music.beat.slideshow.rhythm.sprite;

import com.music.beat.slideshow.rhythm.effect.BaseProgram;
import com.music.beat.slideshow.rhythm.effect.ParticleSystem;
import com.music.beat.slideshow.rhythm.effect.VertexBuffer;

import java.util.Random;

import gles.toolkit.Color3;
import gles.toolkit.Vector3;

public class RandomSpawnEmitter extends ParticleSystem {
   // slot of the next particle; its position starts at index * 2.
   private int index;

   private final Random random = new Random();

   private final float[] positions;
   private final VertexBuffer positionVertexBuffer;
   public RandomSpawnEmitter(int capacity) {
      super(capacity);
      // Two floats per slot: the cell column, then the cell row.
      this.positions = new float[2 * capacity];
      this.positionVertexBuffer = new VertexBuffer(this.positions);
   }

   @Override
   public void bind(BaseProgram shader) {
      super.bind(shader);
      // Offset 0, two components and a stride of 8 bytes (two 4-byte floats) match the layout of
      // positions.
      this.positionVertexBuffer.setVertexAttribPointer(0, ((TexturedPointSprite)shader).getLocation(), 2, 8);
   }

   @Override
   public void unbind(BaseProgram shader) {
      super.unbind(shader);
      this.positionVertexBuffer.disableVertexAttribArray(((TexturedPointSprite)shader).getLocation());
   }

   /**
    * Add a particle to buffer.
    * */
   public void emit(Vector3 position, int color, Color3 directionVector, float particleStartTime, float particleSize, int cellsX, int cellsY) {
      super.addParticle(position, color, directionVector, particleStartTime, particleSize);
      final int offset = this.index * 2;

      this.index++;

      // Wraps after the last slot, so with capacity 3 the slots run 0, 1, 2, 0, and the newest
      // particle overwrites the oldest cell.
      if (this.index == maxParticleCount) {
         this.index = 0;
      }

      // nextInt needs a positive bound; a grid of 0 cells throws here.
      this.positions[offset] = this.random.nextInt(cellsX);
      this.positions[offset + 1] = this.random.nextInt(cellsY);
      // Uploads only the two floats just written, starting at offset.
      this.positionVertexBuffer.updateBuffer(this.positions, offset, 2);
   }
}
