/*
 * Builds each particle effect through EffectFactory, places it inside a three-filter group, draws
 * a few frames, and then reads particle state back from the effect's store. Every effect starts
 * from one ParticleData template; only the id changes, or a single field is adjusted for a given
 * test. A reflection helper finds the store as the effect's own field whose type is a
 * ParticleSystem. The counting tests set the speed after the group has run init and size, then
 * draw. Other tests drive the stores ParticleBatch, FlowParticleEmitter and BurstParticles
 * directly, with chosen numbers so each expected position can be worked out by hand.
 */
package com.music.beat.slideshow.rhythm.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.music.beat.slideshow.rhythm.core.EffectFactory;
import com.music.beat.slideshow.rhythm.drift.DriftSparkleEffect;
import com.music.beat.slideshow.rhythm.effects.burst.BurstParticles;
import com.music.beat.slideshow.rhythm.effects.burst.BurstRenderer;
import com.music.beat.slideshow.rhythm.effects.flow.FlowRenderer;
import com.music.beat.slideshow.rhythm.effects.sparkle.SparkleRenderer;
import com.music.beat.slideshow.rhythm.effects.spiral.SpiralRenderer;
import com.music.beat.slideshow.rhythm.filter.FilterGroup;
import com.music.beat.slideshow.rhythm.filter.ParticleEffect;
import com.music.beat.slideshow.rhythm.flow.FlowParticleEmitter;
import com.music.beat.slideshow.rhythm.flow.FlowParticleSystem;
import com.music.beat.slideshow.rhythm.particle.bean.ParticleData;
import com.music.beat.slideshow.rhythm.particle.bitmap.BitmapParticleEffect;
import com.music.beat.slideshow.rhythm.particle.bitmap.ParticleBatch;
import com.music.beat.slideshow.rhythm.particle.texture.TextureParticleEffect;
import com.music.beat.slideshow.rhythm.spin.SpinSparkleEffect;
import com.music.beat.slideshow.rhythm.spin2.SpinParticleSystem;
import com.music.beat.slideshow.rhythm.sprite.SpriteParticleSystem;

import gles.toolkit.Color3;
import gles.toolkit.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.photoart.lib.filter.gpu.base.BaseFilter;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The GL particle effects as RhythmController runs them: built by EffectFactory, drawn inside the
 * filter group. GL calls are stand-ins under Robolectric; what is checked is the particle state on
 * the CPU side.
 */
@RunWith(RobolectricTestRunner.class)
public class ParticleEffectsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The buffer is never filled, and allocateDirect zeroes it, so all 8 floats are 0. The same
     * buffer serves as both the cube and the texture coordinates of every draw.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    /**
     * The template's numbers feed the checks below. countPerTime 2 is the batch per emission and
     * timeInterval 4 the frames between emissions at speed 1. pointSize 20 with sizeRange 10
     * matches the sizes from 20 to under 30 that the p8 check accepts, and circleR 0.3 is the
     * radius p3 shoots along.
     */
    private static ParticleData data(String id) {
        ParticleData data = new ParticleData();
        data.setParticle(id);
        data.setBitmap("");
        data.setPointSize(20);
        data.setSizeRange(10);
        data.setRotateSpeed(1);
        data.setCountPerTime(2);
        data.setTimeInterval(4);
        data.setRows(2);
        data.setCols(2);
        data.setCount(100);
        data.setCircleR(0.3f);
        return data;
    }

    /** The group RhythmController hands the renderer, sized like a portrait surface. */
    private FilterGroup group(ParticleEffect effect) {
        List<BaseFilter> filters = new ArrayList<>();
        // Plain filters on both sides mean the effect is neither the first nor the last stage of
        // the chain.
        filters.add(new BaseFilter());
        filters.add(effect);
        filters.add(new BaseFilter());
        FilterGroup group = new FilterGroup(filters);
        // Init comes before the size change, so every filter is set up before it learns the
        // 720x1280 surface.
        group.init();
        group.onSizeChanged(720, 1280);
        return group;
    }

    private void draw(FilterGroup group, int frames) {
        for (int i = 0; i < frames; i++) {
            // Texture id 1, with the zeroed quad passed as both the cube and the texture
            // coordinates.
            group.onDraw(1, quad, quad);
        }
    }

    /** The effect's particle store: its one field that holds a ParticleSystem. */
    private static ParticleSystem store(ParticleEffect effect) throws Exception {
        // getDeclaredFields lists only fields declared on the effect's own class, not inherited
        // ones. The first field whose type is ParticleSystem or a subclass is returned; if there
        // is none, the AssertionError below is thrown.
        for (Field field : effect.getClass().getDeclaredFields()) {
            if (ParticleSystem.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return (ParticleSystem) field.get(effect);
            }
        }
        throw new AssertionError("no particle store in " + effect.getClass());
    }

    /** Float i of the store's particle data (11 a particle: x,y,z, r,g,b, direction, start, size). */
    private static float stored(ParticleSystem store, int i) {
        return store.buffer.getFloat(i);
    }

    private int countAfter(String id, float speed, int frames) throws Exception {
        // Each call builds a fresh effect and group, so counts never carry over from one call to
        // the next.
        ParticleEffect effect = EffectFactory.createParticleEffect(context, data(id));
        FilterGroup group = group(effect);
        // Speed is set only after init and size have run, right before the frames are drawn.
        effect.setSpeed(speed);
        draw(group, frames);
        // count is how many particles the store holds after the last frame.
        return store(effect).count;
    }

    @Test
    public void everyParticleIdBecomesTheOneGlEffectAndEmitsInTheGroup() throws Exception {
        // Index i holds the class expected for id p(i+1), so the ids run from p1 to p11 in this
        // order.
        Class<?>[] expected = {SpinSparkleEffect.class, BurstRenderer.class, SpinParticleSystem.class,
                FlowParticleSystem.class, SparkleRenderer.class, FlowRenderer.class, BitmapParticleEffect.class,
                TextureParticleEffect.class, SpriteParticleSystem.class, DriftSparkleEffect.class, SpiralRenderer.class};
        for (int i = 0; i < expected.length; i++) {
            String id = "p" + (i + 1);
            ParticleEffect effect = EffectFactory.createParticleEffect(context, data(id));
            assertEquals(id, expected[i], effect.getClass());
            FilterGroup group = group(effect);
            draw(group, 3);
            ParticleSystem store = store(effect);
            assertTrue(id + " emits on its first frame", store.count > 0);
            // Each particle has 11 floats, so particle p covers indexes p*11 to p*11+10, and none
            // of them may be NaN.
            for (int p = 0; p < store.count; p++) {
                for (int k = 0; k < 11; k++) {
                    assertFalse(id + " particle " + p, Float.isNaN(stored(store, p * 11 + k)));
                }
            }
            // released with the group, the effect is built again when the group is
            group.release();
            assertFalse(effect.isInitialized());
            // This repeats the init-then-size order of group(), then one frame, which must leave
            // the effect initialized again.
            group.init();
            group.onSizeChanged(720, 1280);
            draw(group, 1);
            assertTrue(effect.isInitialized());
        }
    }

    @Test
    public void emissionFollowsTheFrameIntervalAndTheBeatSpeed() throws Exception {
        // a batch of 2 on the first frame, then every interval / speed + 0.5 frames (4.5 at speed 1, 1 at 8)
        for (String id : new String[]{"p4", "p9", "p10"}) {
            // At speed 1, the 6 is three batches of 2.
            assertEquals(id, 6, countAfter(id, 1, 10));
            assertEquals(id, 22, countAfter(id, 8, 10));
        }
        // p3, p7 and p8 take the beat on the GL thread and let it fall back towards 1
        assertEquals(10, countAfter("p3", 1, 10));
        assertTrue(countAfter("p3", 8, 10) > 10);
        for (String id : new String[]{"p7", "p8"}) {
            assertEquals(id, 6, countAfter(id, 1, 10));
            // For p7 and p8, speed 2 still gives 6 in ten frames, so only the larger speed shows
            // up in their count.
            assertEquals(id, 6, countAfter(id, 2, 10));
            assertTrue(id, countAfter(id, 8, 10) > 6);
        }
    }

    @Test
    public void theRingBufferOverwritesTheOldestParticle() throws Exception {
        // Capacity 3, fed four particles whose x runs from 0.1 to 0.4.
        ParticleBatch batch = new ParticleBatch(3);
        for (int i = 1; i <= 4; i++) {
            batch.emit(new Vector3(i / 10f, 0, 0), Color.RED, new Color3(0, 0, 0), 0, 10, 2, 2);
        }
        // The fourth emission wraps to slot 0 and replaces x 0.1 with 0.4, while slots 1 and 2
        // keep 0.2 and 0.3. The count stays at the capacity of 3.
        assertEquals(3, batch.count);
        assertEquals(0.4f, stored(batch, 0), 1e-6f);
        assertEquals(0.2f, stored(batch, 11), 1e-6f);
        assertEquals(0.3f, stored(batch, 22), 1e-6f);

        // p1 keeps 50 particles however many it has emitted
        assertEquals(50, countAfter("p1", 8, 40));
    }

    @Test
    public void particlesMoveByDirectionTimesElapsedTimeTimesSpeed() {
        FlowParticleEmitter linear = new FlowParticleEmitter(4);
        linear.emitWithRange(new Vector3(0.1f, 0.5f, 0), Color.WHITE, new Color3(0.2f, -0.4f, 0.1f), 0, 20, 2, 2);
        // The move is direction * 2 * 0.5, which here is the direction itself: x 0.1 + 0.2 = 0.3,
        // y 0.5 - 0.4 = 0.1, z 0 + 0.1 = 0.1.
        linear.update(2f, 0.5f);
        assertEquals(0.3f, stored(linear, 0), 1e-6f);
        assertEquals(0.1f, stored(linear, 1), 1e-6f);
        assertEquals(0.1f, stored(linear, 2), 1e-6f);

        // burst climbs a wavy column: z grows by speed * dt * 0.2, x sways about the column's x
        BurstParticles burst = new BurstParticles(4);
        // Here the Color3 is not a colour: it carries the climb speed 0.2, the angle 90 and 0.5,
        // the x the column sways about.
        burst.emit(new Vector3(0, -2, 0), Color.BLACK, new Color3(0.2f, 90f, 0.5f), 0, 20);
        burst.update(2f, 0.25f);
        // z is 0.2 * 2 * 0.25 = 0.1.
        assertEquals(0.1f, stored(burst, 2), 1e-6f);
        assertEquals(0.5f - 0.1f * (float) Math.sin(1.0), stored(burst, 0), 1e-5f);
        assertEquals(0.1f - 1.9f, stored(burst, 1), 1e-5f);
    }

    @Test
    public void eachBurstParticleClimbsByItsOwnSpeedAndAngle() {
        BurstParticles burst = new BurstParticles(4);
        burst.emit(new Vector3(0, -2, 0), Color.BLACK, new Color3(0.2f, 90f, 0.5f), 0, 20);
        // The second particle's Color3 gives speed 0.4, angle 0 and column 0.
        burst.emit(new Vector3(0, -2, 0), Color.BLACK, new Color3(0.4f, 0f, 0f), 0, 20);
        burst.update(2f, 0.25f);
        // the second climbs 0.4 * 2 * 0.25 along the x axis (angle 0), its wave on y
        assertEquals(0.2f, stored(burst, 11 + 2), 1e-6f);
        // Both z and x of this particle read 0.2, which is 0.4 * 2 * 0.25.
        assertEquals(0.2f, stored(burst, 11), 1e-6f);
        assertEquals(0.1f * (float) Math.sin(2.0) - 1.9f, stored(burst, 11 + 1), 1e-5f);
    }

    @Test
    public void p7AndP8ReportTheirParticlesToTheCallback() throws Exception {
        for (String id : new String[]{"p7", "p8"}) {
            ParticleData data = data(id);
            // Reports are switched on only by this flag. The silent p7 below is built without it
            // and must report nothing.
            data.setNeedParticlePos(true);
            ParticleEffect effect = EffectFactory.createParticleEffect(context, data);
            final List<List<Float>> reports = new ArrayList<>();
            effect.setCallback(new ParticleEffect.ParticleCallback() {
                @Override
                public void setSpectrum(List<Float> positions) {
                    reports.add(positions);
                }
            });
            // One frame gives one report, holding three floats for each particle in the store.
            draw(group(effect), 1);
            assertEquals(id, 1, reports.size());
            List<Float> triples = reports.get(0);
            assertEquals(id, 3 * store(effect).count, triples.size());
            for (int i = 0; i < triples.size(); i += 3) {
                float x = triples.get(i);
                assertTrue(id, x >= -1 && x <= 1);
                if (id.equals("p7")) {
                    // spawned on the bottom edge, reported with its opaque colour
                    assertEquals(-1.01f, triples.get(i + 1), 1e-6f);
                    // The third float of a p7 triple is an ARGB colour held as a float. Cast back
                    // to int, its top byte must be 0xFF.
                    assertEquals(0xFF, ((int) (float) triples.get(i + 2)) >>> 24);
                } else {
                    // spawned on the top edge, reported with its point size
                    assertEquals(0.99f, triples.get(i + 1), 1e-6f);
                    float size = triples.get(i + 2);
                    assertTrue(size >= 20 && size < 30);
                }
            }
        }

        ParticleEffect silent = EffectFactory.createParticleEffect(context, data("p7"));
        final List<List<Float>> none = new ArrayList<>();
        silent.setCallback(new ParticleEffect.ParticleCallback() {
            @Override
            public void setSpectrum(List<Float> positions) {
                none.add(positions);
            }
        });
        // Two frames still bring no report, because this data left the position flag unset.
        draw(group(silent), 2);
        assertTrue(none.isEmpty());
    }

    @Test
    public void theGroupHandsEachEffectTheSurfaceSize() {
        final float[] seen = new float[2];
        // The anonymous effect only records the width and height that drawFrame is called with, so
        // the test sees what the group passes down.
        ParticleEffect effect = new ParticleEffect(context) {
            @Override
            protected void drawFrame(float time, float width, float height, boolean paused) {
                seen[0] = width;
                seen[1] = height;
            }
        };
        draw(group(effect), 1);
        assertEquals(Arrays.toString(seen), 720f, seen[0], 0);
        assertEquals(1280f, seen[1], 0);
    }

    @Test
    public void p3ShootsFromAnOffCentreCircleAlongItsRadius() throws Exception {
        ParticleData data = data("p3");
        // The circle centre moves off the origin to (0.5, -0.2), and every particle must start
        // exactly there.
        data.setCircleX(0.5f);
        data.setCircleY(-0.2f);
        ParticleEffect effect = EffectFactory.createParticleEffect(context, data);
        draw(group(effect), 1);
        ParticleSystem store = store(effect);
        // With this template, one frame gives p3 six particles.
        assertEquals(6, store.count);
        for (int p = 0; p < store.count; p++) {
            assertEquals(0.5f, stored(store, p * 11), 1e-6f);
            assertEquals(-0.2f, stored(store, p * 11 + 1), 1e-6f);
            float dx = stored(store, p * 11 + 6);
            float dy = stored(store, p * 11 + 7);
            // Floats 6 and 7 are the particle's direction. Their length must equal the 0.3 radius,
            // so each particle leaves the centre along a radius.
            assertEquals(0.3f, (float) Math.hypot(dx, dy), 1e-5f);
        }
    }
}
