/*
 * Checks how a filter group drives its filters under Robolectric, by reading a log of calls rather
 * than pixels. Each recording filter writes every init, size change and draw into one list shared
 * by the whole test, so one list shows the order of calls across the group. Two tests build a
 * group of three recorders and compare that log after init, one size change and one
 * drawWithFilters call; in the second, the first filter is disabled. Two more tests check single
 * filters: a strength filter whose setting lands only at its next draw, and a spectrum filter that
 * asks a callback for one bitmap per draw and recycles it.
 */
package com.music.beat.slideshow.rhythm.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.music.beat.slideshow.rhythm.filter.FilterGroup;
import com.music.beat.slideshow.rhythm.filter.SpectrumFilter;
import com.music.beat.slideshow.rhythm.filter.StrengthFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.photoart.lib.filter.gpu.base.BaseFilter;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The filter chain's rules that hold without a GL context (GL calls do nothing here): the group
 * hands init, size and each frame to its filters in order, and settings made off the GL thread
 * take effect at the next draw.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterChainTest {

    /**
     * Logs each lifecycle call under its own name. It still runs the base onInit and onSizeChanged
     * before logging. onDraw is replaced entirely, so all it does is record the texture id and the
     * cube buffer it was handed.
     */
    private static class RecordingFilter extends BaseFilter {
        private final String name;
        private final List<String> log;
        /**
         * The cube buffer of the latest draw, kept so a test can check by identity whether this
         * stage got the caller's buffer or some other one.
         */
        FloatBuffer drawnCube;

        RecordingFilter(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public void onInit() {
            super.onInit();
            log.add(name + " init");
        }

        @Override
        public void onSizeChanged(int width, int height) {
            super.onSizeChanged(width, height);
            log.add(name + " size " + width + "x" + height);
        }

        @Override
        public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            log.add(name + " draw " + textureId);
            drawnCube = cubeBuffer;
        }
    }

    /**
     * Four x,y corners make 8 floats of 4 bytes each, hence 32 bytes, held in a direct
     * native-order buffer. The position goes back to 0 so a reader starts at the first corner.
     */
    private static FloatBuffer quad() {
        FloatBuffer buffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1}).position(0);
        return buffer;
    }

    @Test
    public void groupInitsSizesAndDrawsItsFiltersInOrder() {
        List<String> log = new ArrayList<>();
        RecordingFilter first = new RecordingFilter("a", log);
        RecordingFilter second = new RecordingFilter("b", log);
        RecordingFilter last = new RecordingFilter("c", log);
        // The new ArrayList copies the elements, so the group gets a list of its own rather than
        // the fixed-size view that Arrays.asList returns.
        FilterGroup group = new FilterGroup(new ArrayList<BaseFilter>(Arrays.asList(first, second, last)));

        // Init comes before the size change, and the log expects every init before any size, each
        // pass in list order a, b, c.
        group.init();
        group.onSizeChanged(720, 1280);
        assertEquals(Arrays.asList("a init", "b init", "c init",
                "a size 720x1280", "b size 720x1280", "c size 720x1280"), log);

        log.clear();
        FloatBuffer cube = quad();
        group.drawWithFilters(7, cube, quad(), 720, 1280, false);
        assertEquals(3, log.size());
        // the first filter reads the picture; each later one reads the stage before it
        assertEquals("a draw 7", log.get(0));
        assertTrue(log.get(1).startsWith("b draw "));
        assertTrue(log.get(2).startsWith("c draw "));
        // A later stage must read some texture other than 7, and the middle and last stages must
        // read different ones. For example, substring(2) of "b draw 5" is "draw 5", so only the
        // texture part is compared.
        assertNotEquals("b draw 7", log.get(1));
        assertNotEquals(log.get(1).substring(2), log.get(2).substring(2));
        assertSame(cube, first.drawnCube);
        // Stages after the first draw with a cube buffer other than the caller's.
        assertNotSame(cube, second.drawnCube);
    }

    @Test
    public void aDisabledFirstFilterLeavesThePictureToTheFirstDrawnOne() {
        List<String> log = new ArrayList<>();
        // An instance initializer clears the inherited enabled field right after construction, so
        // the group receives this filter already disabled.
        RecordingFilter off = new RecordingFilter("a", log) {{ enabled = false; }};
        RecordingFilter second = new RecordingFilter("b", log);
        RecordingFilter last = new RecordingFilter("c", log);
        FilterGroup group = new FilterGroup(new ArrayList<BaseFilter>(Arrays.asList(off, second, last)));
        group.init();
        group.onSizeChanged(720, 1280);

        log.clear();
        FloatBuffer cube = quad();
        group.drawWithFilters(7, cube, quad(), 720, 1280, false);
        // Only two draws are logged, because the disabled filter is skipped. That makes b the
        // stage that reads texture 7 and the caller's cube.
        assertEquals(2, log.size());
        assertEquals("b draw 7", log.get(0));
        // c reads what b produced, not texture 7, so the chain still has two passes.
        assertNotEquals("c draw 7", log.get(1));
        assertSame(cube, second.drawnCube);
        assertNotSame(cube, last.drawnCube);
    }

    @Test
    public void strengthSetOffTheGlThreadAppliesAtTheNextDrawInOrder() {
        StrengthFilter filter = new StrengthFilter();
        // Strengths set before any draw are only queued, so getProgress still reports 2 rather
        // than either queued value.
        filter.setFilterStrength(1);
        filter.setFilterStrength(3);
        assertEquals(2, filter.getProgress());

        // The draw applies the queued settings in the order they were made, so the later 3
        // replaces the 1.
        filter.onDraw(0, quad(), quad());
        assertEquals(3, filter.getProgress());
    }

    @Test
    public void spectrumFilterTakesOneDrawerFramePerDrawAndFreesIt() {
        final List<Bitmap> frames = new ArrayList<>();
        SpectrumFilter filter = new SpectrumFilter();
        // Each renderFrame call makes a fresh 72x128 bitmap and keeps it in the list, so the test
        // can count the calls and later check that each bitmap was recycled.
        filter.setCallback(new SpectrumFilter.Callback() {
            @Override
            public Bitmap renderFrame() {
                Bitmap frame = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
                frames.add(frame);
                return frame;
            }
        });
        filter.init();
        filter.onDraw(1, quad(), quad());
        filter.onDraw(1, quad(), quad());

        // Two draws must have asked for exactly two frames, and the filter must have recycled both
        // of them.
        assertEquals(2, frames.size());
        assertTrue(frames.get(0).isRecycled());
        assertTrue(frames.get(1).isRecycled());
    }
}
