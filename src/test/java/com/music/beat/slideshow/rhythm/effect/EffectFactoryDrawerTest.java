package com.music.beat.slideshow.rhythm.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.music.beat.slideshow.rhythm.core.EffectFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The drawers as RhythmController uses them: built by key, each frame drawn on a fresh 720x1280
 * bitmap with the beat level. The drawer package is instrumented so its clock is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.music.beat.slideshow.rhythm.effect")
public class EffectFactoryDrawerTest {

    /**
     * Each key with the class EffectFactory must build for it.
     */
    private static final Object[][] KEYS = {
            {"MusicWave", PartyRenderer.class}, {"LoveWords", LoveHeartRenderer.class},
            {"music", RadialBarRenderer.class}, {"water", WaterEffect.class},
            {"cloud", CloudEffect.class}, {"Lamp", LampEffect.class}, {"Radio", RadioEffect.class},
            {"heart", MusicXEffect.class}, {"emoji", EqualizerEffect.class},
            {"ParticleLine", ParticleLineEffect.class}, {"BirthdayCake", CakeEffect.class},
            {"HeartTwo", HeartBeatEffect.class}, {"HeartFour", HeartEffect.class},
            {"BirthdayParty", PartyEffect.class}, {"Elephant", ElephantEffect.class},
            {"Dolphin", MoonDolphinEffect.class}, {"BirthdayLight", FlagEffect.class},
            {"ParticleLine2", BarEqualizerRenderer.class}, {"HeartFive", DashedBarsEffect.class},
            {"GradientFrame", GradientRingEffect.class}, {"Yeah", YeahEffect.class},
            {"HeatOne", FlowerEffect.class}, {"JumpLine", JumpLineEffect.class},
            {"JumpRect", ColorBarsEffect.class}, {"NightCar", CarRenderer.class},
    };

    /** Drawers that swell on a beat, with the lowest level that starts a swell. */
    private static final Object[][] PULSES = {
            {"MusicWave", 0.35f}, {"LoveWords", 0.3f}, {"Lamp", 0.35f}, {"heart", 0.35f},
            {"BirthdayCake", 0.35f}, {"HeartTwo", 0.35f}, {"HeartFour", 0.35f},
            {"BirthdayParty", 0.3f}, {"Elephant", 0.35f}, {"BirthdayLight", 0.35f},
            {"HeartFive", 0.35f}, {"Yeah", 0.35f}, {"HeatOne", 0.35f}, {"NightCar", 0.35f},
    };

    /** Drawers whose bars, lines or waves grow with the level itself. */
    private static final String[] LEVEL_DRIVEN = {
            "emoji", "ParticleLine", "ParticleLine2", "JumpRect", "JumpLine", "music", "Radio"};

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Beat clocks start at 0; a minute in, an untouched clock is long past any swell.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    }

    /**
     * A fresh transparent bitmap each time, so painted pixels come only from this frame.
     */
    private Bitmap frame(RhythmDrawer drawer, float level) {
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // The list for the last argument is new and empty on every frame.
        drawer.draw(new Canvas(bitmap), level, context, new CopyOnWriteArrayList<Float>());
        return bitmap;
    }

    private static int painted(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int count = 0;
        for (int pixel : pixels) {
            // Any alpha above zero counts, since the bitmap starts fully transparent.
            if (pixel >>> 24 != 0) count++;
        }
        return count;
    }

    @Test
    public void eachKeyYieldsItsDrawer() {
        for (Object[] key : KEYS) {
            RhythmDrawer drawer = EffectFactory.createDrawer((String) key[0]);
            // Comparing classes, not calling on the drawer, so an unknown key fails the assertion
            // instead of throwing.
            assertSame((String) key[0], key[1], drawer == null ? null : drawer.getClass());
        }
        // Null, empty and unknown keys all give no drawer.
        assertNull(EffectFactory.createDrawer(null));
        assertNull(EffectFactory.createDrawer(""));
        assertNull(EffectFactory.createDrawer("HeartThree"));
    }

    /**
     * Every frame from silence to the loudest level draws without an error (the drawers catch
     * and print their own failures, such as a missing image), and every drawer shows something
     * once the music is loud.
     */
    @Test
    public void everyDrawerDrawsEachFrameFromSilenceToLoud() {
        // Kept so stderr is restored in the finally block even when a draw throws.
        PrintStream err = System.err;
        for (Object[] key : KEYS) {
            RhythmDrawer drawer = EffectFactory.createDrawer((String) key[0]);
            // The levels run from silence to beyond 1, and include 0.34, just under the most
            // common swell threshold.
            for (float level : new float[]{0f, 0.2f, 0.34f, 0.5f, 0.6f, 1.4f}) {
                ByteArrayOutputStream printed = new ByteArrayOutputStream();
                System.setErr(new PrintStream(printed));
                Bitmap bitmap;
                try {
                    bitmap = frame(drawer, level);
                } finally {
                    System.setErr(err);
                }
                // Drawers print their caught failures to stderr, so any output at all fails the
                // test.
                assertEquals(key[0] + " at " + level, "", printed.toString());
                if (level >= 0.5f) {
                    assertTrue(key[0] + " at " + level, painted(bitmap) > 0);
                }
                // 40 ms between frames, as at 25 frames a second.
                ShadowSystemClock.advanceBy(Duration.ofMillis(40));
            }
            // Each drawer is released once all of its levels are drawn.
            drawer.release();
        }
    }

    /**
     * A level just under a drawer's threshold draws the same frame as silence; the threshold
     * swells it; half a second of silence later it is back at rest.
     */
    @Test
    public void pulseDrawersSwellOnTheBeatOnlyAndSettle() {
        for (Object[] pulse : PULSES) {
            String key = (String) pulse[0];
            float threshold = (Float) pulse[1];
            // Three separate drawers, so the frame drawn on one cannot set off the beat clock of
            // another.
            RhythmDrawer quiet = EffectFactory.createDrawer(key);
            RhythmDrawer under = EffectFactory.createDrawer(key);
            RhythmDrawer beat = EffectFactory.createDrawer(key);
            Bitmap quietFrame = frame(quiet, 0f);
            // A level 0.01 under the threshold must leave the frame identical to silence.
            assertTrue(key, frame(under, threshold - 0.01f).sameAs(quietFrame));
            assertFalse(key, frame(beat, threshold).sameAs(quietFrame));

            // Half a second on, the swell started by the threshold must be over.
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            assertTrue(key, frame(beat, 0f).sameAs(frame(quiet, 0f)));
        }
    }

    /** GradientFrame draws its ring in silence and a larger one on a loud beat. */
    @Test
    public void gradientFrameRingGrowsOnALoudBeat() {
        int quiet = painted(frame(EffectFactory.createDrawer("GradientFrame"), 0f));
        int loud = painted(frame(EffectFactory.createDrawer("GradientFrame"), 1f));
        assertTrue(quiet + " < " + loud, quiet > 0 && quiet < loud);
    }

    @Test
    public void levelDrivenDrawersGrowWithTheLevel() {
        for (String key : LEVEL_DRIVEN) {
            // A new drawer for each level, so nothing from the low frame carries into the high
            // one.
            int low = painted(frame(EffectFactory.createDrawer(key), 0.1f));
            int high = painted(frame(EffectFactory.createDrawer(key), 0.5f));
            assertTrue(key + ": " + low + " < " + high, low < high);
        }
        RhythmDrawer calm = EffectFactory.createDrawer("water");
        RhythmDrawer rough = EffectFactory.createDrawer("water");
        // Water is required only to draw a different frame at the higher level, not to paint more
        // pixels.
        assertFalse(frame(calm, 0.1f).sameAs(frame(rough, 0.5f)));
    }

    /** The 21 bars of ParticleLine2 react alike on both sides of the centre bar. */
    @Test
    public void barEqualizerIsSymmetric() {
        // The width splits into 73 item widths; bar i is centred at 6.5 + 3i of them and bar 20 -
        // i mirrors it, e.g. i = 0 gives x = 64 and x = 655.
        float itemSize = 720 / 73.0f;
        for (float level : new float[]{0.2f, 0.5f, 0.95f}) {
            Bitmap bitmap = frame(EffectFactory.createDrawer("ParticleLine2"), level);
            // Bars 0 to 9 are paired with 20 to 11; the centre bar 10 has no partner.
            for (int i = 0; i < 10; i++) {
                assertEquals("bar " + i + " at " + level,
                        columnHeight(bitmap, (int) (itemSize * (6.5f + 3 * i))),
                        columnHeight(bitmap, (int) (itemSize * (6.5f + 3 * (20 - i)))));
            }
        }
    }

    /** A canvas that keeps each bitmap drawn into a rectangle, with that rectangle. */
    private static class RecordingCanvas extends Canvas {
        final List<Bitmap> bitmaps = new ArrayList<>();
        final List<RectF> rects = new ArrayList<>();

        RecordingCanvas() {
            super(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            bitmaps.add(bitmap);
            // The rectangle is copied, since the drawer may reuse its own between calls.
            rects.add(new RectF(dst));
            super.drawBitmap(bitmap, src, dst, paint);
        }
    }

    /** The cake is drawn half the width wide and keeps its picture's aspect ratio. */
    @Test
    public void cakeKeepsItsAspectRatio() {
        RecordingCanvas canvas = new RecordingCanvas();
        EffectFactory.createDrawer("BirthdayCake").draw(canvas, 0f, context, new CopyOnWriteArrayList<Float>());
        // The cake is the second bitmap drawn into a rectangle.
        RectF cake = canvas.rects.get(1);
        Bitmap picture = canvas.bitmaps.get(1);
        // Half of the 720-pixel canvas width.
        assertEquals(360f, cake.width(), 0.01f);
        assertEquals((float) picture.getWidth() / picture.getHeight(), cake.width() / cake.height(), 1e-3f);
    }

    /** The mirrored cloud made for a frame is freed once it is drawn; the cloud itself is kept. */
    @Test
    public void cloudFreesItsMirroredCopyEachFrame() {
        RecordingCanvas canvas = new RecordingCanvas();
        EffectFactory.createDrawer("cloud").draw(canvas, 0.5f, context, new CopyOnWriteArrayList<Float>());
        // Two bitmaps: the cloud, then the mirrored copy made for this frame.
        assertEquals(2, canvas.bitmaps.size());
        assertFalse(canvas.bitmaps.get(0).isRecycled());
        assertTrue(canvas.bitmaps.get(1).isRecycled());
    }

    private static int columnHeight(Bitmap bitmap, int x) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            if (bitmap.getPixel(x, y) >>> 24 != 0) count++;
        }
        return count;
    }
}
