/*
 * Robolectric tests of RhythmActivity. Each test opens the editor with a photo and theme indices,
 * crops, and then calls the renderer's GL callbacks by hand, reading private state by reflection.
 * They cover theme set-up, back handling, the beat response, the panels, music clips and export
 * through shadowed codecs and muxer. setUp writes a PNG and gives the bundled track's path a 28 s
 * duration in ShadowMediaPlayer; tearDown pauses the editor. The waits pump the main looper until
 * a condition holds, failing after 20 s.
 */
package com.music.beat.slideshow.rhythm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.material.store.music.MaterialStore;
import com.cynefen.videoeditor.material.store.music.MusicEntity;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.music.MusicParam;
import com.music.beat.slideshow.rhythm.core.RhythmController;
import com.music.beat.slideshow.rhythm.core.RhythmRenderer;
import com.music.beat.slideshow.rhythm.core.RhythmSurfaceView;
import com.music.beat.slideshow.rhythm.crop.CropView;
import com.music.beat.slideshow.rhythm.effect.LampEffect;
import com.music.beat.slideshow.rhythm.effect.RadialBarRenderer;
import com.music.beat.slideshow.rhythm.effects.burst.BurstRenderer;
import com.music.beat.slideshow.rhythm.filter.SpectrumFilter;
import com.music.beat.slideshow.rhythm.filter.StrengthFilter;
import com.music.beat.slideshow.rhythm.view.RhythmMusicAdjustBar;
import com.music.beat.slideshow.testing.DeviceVisualizerShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.greenrobot.eventbus.EventBus;
import org.photoart.lib.filter.gpu.base.BaseFilter;
import org.photoart.lib.filter.gpu.base.FilterGroup;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * The editor under Robolectric. There is no GL device, so the test stands in for the GL thread:
 * it calls the renderer's surface and frame callbacks itself (the GL calls do nothing here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceVisualizerShadow.class)
public class RhythmEditorTest {
    /**
     * The picture handed to the editor through the "rhythm_user" extra.
     */
    private File photo;
    private String spectre;
    /**
     * Set by each test that opens the editor, so tearDown can pause it; it is null when no editor
     * is open or the test destroyed it itself.
     */
    private ActivityController<RhythmActivity> editor;

    @Before
    public void setUp() throws Exception {
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A blank 300×400 bitmap written as PNG at full quality.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // where MaterialStore keeps the bundled track (its folder is fixed once per process)
        spectre = MaterialStore.baseDir + "/music/Spectre.mp3";
        // MediaInfo gives the track a 28000 ms duration and no preparation delay; clip fractions
        // in the tests are worked out against these 28 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(spectre), new ShadowMediaPlayer.MediaInfo(28000, 0));
    }

    /** Pausing the editor stops playback and any export, so no timer outlives the test. */
    @After
    public void tearDown() {
        if (editor != null) editor.pause();
    }

    private static void idle() {
        // Moves the main looper's clock 50 ms forward, running every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, true);
    }

    /** Runs the main looper (moving its clock on when advance is set) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition, boolean advance) throws Exception {
        // The 20 s limit is checked before each round. Without advance, only tasks already due run
        // and the clock stays put; the sleep gives worker threads time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (advance) idle();
            else shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Extras: the photo path, then the theme group and item as s_1 and s_2. setup runs the
     * activity up to resumed, and the wait ends once the bottom container holds a child, which is
     * the crop view.
     */
    private RhythmActivity openEditor(int group, int item) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RhythmActivity.class)
                .putExtra("rhythm_user", photo.getPath()).putExtra("s_1", group).putExtra("s_2", item);
        editor = Robolectric.buildActivity(RhythmActivity.class, intent).setup();
        final RhythmActivity activity = editor.get();
        final ViewGroup bottom = activity.findViewById(R.id.acts_rhythm_bottom_container);
        waitFor(() -> bottom.getChildCount() > 0);
        return activity;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text; returns null if
     * none matches.
     */
    private static View button(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return child;
            if (child instanceof ViewGroup) {
                View found = button((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Crops with OK and lets the surface come up: the renderer's callbacks stand in for GL. */
    private RhythmRenderer cropAndShow(RhythmActivity activity) throws Exception {
        ViewGroup bottom = activity.findViewById(R.id.acts_rhythm_bottom_container);
        // OK confirms the crop and empties the bottom container.
        button(bottom, "OK").performClick();
        assertEquals(0, bottom.getChildCount());
        RhythmSurfaceView surface = activity.findViewById(R.id.acts_rhythm_player);
        RhythmRenderer renderer = surface.getRenderer();
        // Stands in for the GL thread: surface creation, a 360×640 size and one frame, then 50 ms
        // of looper time for the main-thread work they post.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 360, 640);
        renderer.onDrawFrame(null);
        idle();
        return renderer;
    }

    private static List<BaseFilter> filters(RhythmRenderer renderer) throws Exception {
        // Reads the renderer's private filter group and then the filter list inside it.
        FilterGroup group = field(renderer, "filterGroup");
        return field(group, "filters");
    }

    private static List<?> drawers(RhythmActivity activity) throws Exception {
        // The drawers live on the activity's private "player" object.
        return field(field(activity, "player"), "drawers");
    }

    @Test
    public void themeOpensCropsAndPreviewsItsParticle() throws Exception {
        // theme "Music": group 0, item 1
        final RhythmActivity activity = openEditor(0, 1);
        // Opening the editor copies the bundled Spectre to the path MaterialStore uses.
        assertTrue("Spectre prepared from the assets", new File(spectre).exists());
        assertTrue(((ViewGroup) activity.findViewById(R.id.acts_rhythm_bottom_container)).getChildAt(0) instanceof CropView);

        RhythmRenderer renderer = cropAndShow(activity);
        List<BaseFilter> filters = filters(renderer);
        // Theme (0, 1) builds four filters in a fixed order; the last must be exactly BaseFilter,
        // not a subclass.
        assertEquals(4, filters.size());
        assertTrue(filters.get(0) instanceof StrengthFilter);
        assertTrue(filters.get(1) instanceof BurstRenderer);
        assertTrue(filters.get(2) instanceof SpectrumFilter);
        assertEquals(BaseFilter.class, filters.get(3).getClass());
        assertEquals(1, drawers(activity).size());
        assertTrue(drawers(activity).get(0) instanceof RadialBarRenderer);
        // The crop is written to a file whose path the activity keeps.
        String cropped = field(activity, "croppedPath");
        assertTrue(new File(cropped).exists());

        // playback starts once the surface, the player and the timer are up
        final View progress = activity.findViewById(R.id.acts_rhythm_progress);
        waitFor(() -> progress.getVisibility() == View.GONE);

        // half a second after the first crop the list shows the theme's particle selected
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView list = activity.findViewById(R.id.acts_rhythm_recyclerView);
        // A RecyclerView creates no item views until it is measured and laid out, so it is given
        // 1080×200 exactly.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        View selected = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only item views with a title are counted, and at most one of them may be selected.
            if (list.getChildAt(i).isSelected() && list.getChildAt(i).findViewById(R.id.child_title) != null) {
                assertTrue("one item selected", selected == null);
                selected = list.getChildAt(i);
            }
        }
        assertNotNull(selected);
        assertEquals("Music", ((TextView) selected.findViewById(R.id.child_title)).getText().toString());
    }

    @Test
    public void cancellingTheFirstCropLeavesTheEditor() throws Exception {
        RhythmActivity activity = openEditor(0, 0);
        // Cancelling the first crop leaves no picture to edit, so the activity finishes.
        button((ViewGroup) activity.findViewById(R.id.acts_rhythm_bottom_container), "Cancel").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesThePanelThenAsksBeforeLeaving() throws Exception {
        RhythmActivity activity = openEditor(0, 1);
        cropAndShow(activity);
        ViewGroup top = activity.findViewById(R.id.acts_rhythm_top_container);
        // Opens the filter panel in the top container; the first back closes it without leaving.
        activity.findViewById(R.id.acts_rhythm_filter).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, top.getChildCount());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The confirm button of the exit dialog; the idle that follows lets the finish run.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Destroyed here and set to null, so tearDown does not pause a destroyed activity.
        editor.pause().stop().destroy();
        editor = null;
    }

    @Test
    public void beatSpeedsTheEffectsAndZoomsThePicture() throws Exception {
        RhythmActivity activity = openEditor(0, 1);
        RhythmRenderer renderer = cropAndShow(activity);
        RhythmController controller = field(activity, "player");
        BurstRenderer effect = (BurstRenderer) filters(renderer).get(1);
        StrengthFilter strength = (StrengthFilter) filters(renderer).get(0);

        // A level of 0.5 counts as a beat: after the next frame, the burst speed is 8 and the
        // strength filter's texture coordinates move inward, so the first one is above 0.
        controller.onLevel(0.5f);
        renderer.onDrawFrame(null);
        // field returns the boxed Float; the cast unboxes it for the float comparison.
        assertEquals(8f, (float) (Float) field(effect, "speedScale"), 0f);
        FloatBuffer zoom = field(strength, "texCoordBuffer");
        assertTrue("zoomed on the beat", zoom.get(0) > 0f);

        controller.onLevel(0.3f);
        // The wait is real time, not looper time, and after 250 ms with a level of 0.3 the next
        // frame shows speed 1 and the zoom back at 0.
        Thread.sleep(250);
        renderer.onDrawFrame(null);
        assertEquals(1f, (float) (Float) field(effect, "speedScale"), 0f);
        assertEquals("zoom over", 0f, zoom.get(0), 0f);
    }

    @Test
    public void panelsRestartThePreview() throws Exception {
        RhythmActivity activity = openEditor(0, 1);
        RhythmRenderer renderer = cropAndShow(activity);
        RhythmController controller = field(activity, "player");
        ViewGroup top = activity.findViewById(R.id.acts_rhythm_top_container);

        // Effect panel: component E1 (p2 with the Lamp drawer) replaces the particle's parts
        activity.findViewById(R.id.acts_rhythm_particle).performClick();
        RecyclerView components = top.getChildAt(0).findViewById(R.id.rv_particle);
        // Laid out first, so that view holders exist for the positions clicked.
        layout(components);
        components.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(drawers(activity).get(0) instanceof LampEffect);
        // operate_right confirms the effect and closes the panel.
        top.getChildAt(0).findViewById(R.id.operate_right).performClick();
        assertEquals(0, top.getChildCount());

        // filter style 3 goes to the strength filter
        activity.findViewById(R.id.acts_rhythm_filter).performClick();
        top.getChildAt(0).findViewById(R.id.rhythm_filter_3).performClick();
        // The filter progress is read after a frame is drawn.
        renderer.onDrawFrame(null);
        assertEquals(3, controller.getFilterProgress());
        // Back closes the open filter panel.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, top.getChildCount());

        // music strip: pick Spectre, tap it again for the clip bar, keep 7 s..14 s of its 28 s
        activity.findViewById(R.id.acts_rhythm_music).performClick();
        RecyclerView tracks = top.getChildAt(0).findViewById(R.id.rhythm_music_list);
        layout(tracks);
        // Position 1 is Spectre. The first tap picks it, and the second opens the clip bar as the
        // last child of the top container.
        tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumb_image_view).performClick();
        tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumb_image_view).performClick();
        RhythmMusicAdjustBar clip = (RhythmMusicAdjustBar) top.getChildAt(top.getChildCount() - 1);
        // Fractions of the 28 s track: 0.25 gives 7000 ms and 0.5 gives 14000 ms.
        clip.onRangeChanged(0.25f, 0.5f, false);
        clip.findViewById(R.id.operate_right).performClick();
        assertEquals(7000, (int) (Integer) field(activity, "rangeStart"));
        assertEquals(14000, (int) (Integer) field(activity, "rangeEnd"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle, playback has moved to the clip start, so the position falls between 7000
        // and 8000 ms.
        assertTrue(controller.getPosition() >= 7000 && controller.getPosition() < 8000);
    }

    @Test
    public void trackAddedInTheMusicPickerPlaysItsClip() throws Exception {
        RhythmActivity activity = openEditor(0, 1);
        cropAndShow(activity);
        RhythmController controller = field(activity, "player");
        String track = new File(activity.getCacheDir(), "mine.mp3").getPath();
        // The file need not exist; ShadowMediaPlayer answers for the path with a 60 s duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(60000, 0));
        activity.findViewById(R.id.acts_rhythm_music).performClick();

        // what the music picker posts for a local track cut to 3 s..9 s
        MusicEntity entity = new MusicEntity();
        entity.setName("mine");
        entity.setType(35);
        entity.setUrl(track);
        entity.setTime(60);
        // A MusicParam carries the clip start and end in ms; the activity receives it through the
        // default EventBus.
        EventBus.getDefault().post(new MusicParam(3000, 9000, entity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(track, field(activity, "musicPath"));
        assertTrue(controller.getPosition() >= 3000 && controller.getPosition() < 4000);
    }

    @Test
    public void aTrackAddedAfterTheDefaultDownloadFailedIsKept() throws Exception {
        // With the copy deleted and a folder in the way of its .tmp file, preparing the default
        // track fails.
        new File(spectre).delete();
        // a folder where the copy of the default track goes, so its download fails
        assertTrue(new File(spectre.replace(".mp3", ".tmp")).mkdirs());
        // Opened without s_1 and s_2, so no theme is chosen.
        editor = Robolectric.buildActivity(RhythmActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RhythmActivity.class).putExtra("rhythm_user", photo.getPath())).setup();
        // getLatestDialog must be non-null here, so this waits for a dialog that has been shown to
        // close again.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        MusicEntity entity = new MusicEntity();
        entity.setType(35);
        entity.setUrl(new File(editor.get().getCacheDir(), "mine.mp3").getPath());
        // Called directly with clip 3000..9000 ms; the added url is still in musicPath afterwards,
        // not replaced by the failed default.
        editor.get().onMusicAdded(1, entity, 3000, 9000);
        assertEquals(entity.getUrl(), field(editor.get(), "musicPath"));
    }

    private static void layout(View view) {
        // Measures and lays out at exactly 1080×300.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 300);
    }

    @Test
    public void clipsUnderTwoSecondsAreRefused() throws Exception {
        RhythmActivity activity = openEditor(0, 1);
        RhythmMusicAdjustBar clip = new RhythmMusicAdjustBar(activity);
        final int[] confirmed = {-1, -1};
        clip.setMusicAdjust((start, end) -> {
            confirmed[0] = start;
            confirmed[1] = end;
        });
        // The duration is given in seconds: with 28, a fraction of 0.5 is 14000 ms.
        clip.setMusicDuration(28);
        // 0.5..0.55 is 14000..15400 ms, 1.4 s long: it is refused with a toast and the callback is
        // not called.
        clip.onRangeChanged(0.5f, 0.55f, false);
        clip.findViewById(R.id.operate_right).performClick();
        assertEquals("The music too short", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, confirmed[0]);

        // 0.5..0.6 is 14000..16800 ms, 2.8 s long, so it is passed to the callback.
        clip.onRangeChanged(0.5f, 0.6f, false);
        clip.findViewById(R.id.operate_right).performClick();
        assertEquals(14000, confirmed[0]);
        assertEquals(16800, confirmed[1]);
    }

    private static void addVideoEncoder() {
        // Registers an AVC encoder for 720×1280 with surface input in the codec list, so the
        // export finds one.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 720, 1280);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .build())
                .build());
        // The shadow encoder uses 1024-byte buffers and copies each input to the output unchanged.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
    }

    /** Opens the theme with the clip start..end ms, saves, and draws frames until the share screen starts. */
    private Intent export(int start, int end) throws Exception {
        addVideoEncoder();
        final RhythmActivity activity = openEditor(0, 1);
        final RhythmRenderer renderer = cropAndShow(activity);
        // Sets the music clip before saving.
        activity.onAdjustConfirmed(start, end);
        idle();

        activity.findViewById(R.id.acts_rhythm_save_btn).performClick();
        final Intent[] share = new Intent[1];
        // A frame is drawn on each round until the editor starts another activity.
        // getNextStartedActivity takes that intent, and it is returned.
        waitFor(() -> {
            renderer.onDrawFrame(null);
            share[0] = shadowOf(activity).getNextStartedActivity();
            return share[0] != null;
        });
        return share[0];
    }

    @Test
    public void exportSavesTheClipToMoviesAndOpensTheShareScreen() throws Exception {
        // A 1.5 s clip from the track's start.
        Intent share = export(0, 1500);
        RhythmActivity activity = editor.get();
        assertEquals(RhythmShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("uri");
        // The video lands in Movies/<app name>/ as Video_ followed by digits and .mp4.
        assertTrue(path, Pattern.matches(".*/Movies/" + activity.getString(R.string.app_name) + "/Video_\\d+\\.mp4", path));
        assertTrue(new File(path).exists());
        // No .tmp file is left in the external cache once the export has finished.
        File[] temp = activity.getExternalCacheDir().listFiles((dir, name) -> name.endsWith(".tmp"));
        assertEquals("the temp file was moved", 0, temp.length);
    }

    @Test
    public void withoutAMoviesFolderThePreviewPlaysAndTheExportSavesNothing() throws Exception {
        // the app's folder links to storage that is not mounted, so it cannot be made
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // The link points at a path that does not exist, so the app's folder under Movies cannot
        // be created.
        Files.createSymbolicLink(new File(movies, RuntimeEnvironment.getApplication().getString(R.string.app_name)).toPath(),
                new File(movies, "unmounted").toPath());
        addVideoEncoder();
        final RhythmActivity activity = openEditor(0, 1);
        final RhythmRenderer renderer = cropAndShow(activity);
        // The preview still builds the theme's four filters.
        assertEquals(4, filters(renderer).size());
        activity.onAdjustConfirmed(0, 1500);
        idle();
        activity.findViewById(R.id.acts_rhythm_save_btn).performClick();
        waitFor(() -> {
            renderer.onDrawFrame(null);
            // peek leaves any started activity in place, so the assertNull below still sees it.
            return shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null;
        });
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
    }

    /** The device's muxer as the host has it (samples go to the file as they come), with the mime of each track added. */
    @Implements(android.media.MediaMuxer.class)
    public static class MuxerTracksShadow extends ShadowMediaMuxer {
        /**
         * Static, cleared before each use; it records the mimes in the order the tracks were
         * added.
         */
        static final List<String> mimes = new CopyOnWriteArrayList<>();

        @Implementation
        protected static int nativeAddTrack(long muxer, String[] keys, Object[] values) {
            // keys and values are parallel arrays; the value at the KEY_MIME index is recorded
            // before the call is handed on to the host's muxer.
            mimes.add((String) values[Arrays.asList(keys).indexOf(MediaFormat.KEY_MIME)]);
            return ShadowMediaMuxer.nativeAddTrack(muxer, keys, values);
        }
    }

    @Test
    @Config(shadows = MuxerTracksShadow.class)
    public void exportEncodesTheMusicFromTheClipStartToAac() throws Exception {
        // An MP3 decoder and an AAC encoder that copy input to output unchanged, with 1600- and
        // 1000-byte buffers.
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(1600, 1600, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(1000, 1000, (in, out) -> out.put(in)));
        // 4 s of 8 kHz mono MP3; the host's codecs pass bytes through, so they stand for 16-bit PCM (16000 a second)
        byte[] music = new byte[64000];
        // A repeating pattern with period 251. 16000 leaves a remainder of 187 when divided by
        // 251, so bytes taken from a wrong start would not match.
        for (int i = 0; i < music.length; i++) music[i] = (byte) (i % 251);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(spectre), MediaFormat.createAudioFormat("audio/mpeg", 8000, 1), music);
        MuxerTracksShadow.mimes.clear();

        // The clip starts at 1000 ms: at 16000 bytes a second, that is byte 16000 of the track.
        Intent share = export(1000, 2500);
        // The audio track is added to the muxer before the video track.
        assertEquals("[audio/mp4a-latm, video/avc]", MuxerTracksShadow.mimes.toString());
        byte[] audio = Files.readAllBytes(new File(share.getStringExtra("uri")).toPath());
        assertTrue(audio.length > 0);
        // The whole output file matches the music from byte 16000 on, for as many bytes as the
        // file has.
        assertArrayEquals("the music from 1 s on", Arrays.copyOfRange(music, 16000, 16000 + audio.length), audio);
    }

    @Test
    public void exportProgressCountsTheTwentyFiveSecondsRecorded() throws Exception {
        addVideoEncoder();
        final RhythmActivity activity = openEditor(0, 1);
        cropAndShow(activity);
        // a 50 s track chosen whole; the recording still ends after 25 s
        activity.onAdjustConfirmed(0, 50000);
        idle();
        activity.findViewById(R.id.acts_rhythm_save_btn).performClick();
        final RhythmController controller = field(activity, "player");
        // Waits until the inner player of the controller is prepared before moving the clock.
        waitFor(() -> field(field(controller, "player"), "prepared"));
        // half of the recorded time has passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12500));
        final TextView percent = activity.findViewById(R.id.rhythm_loading_text);
        // Without advance the clock stays at 12.5 s while the percentage text is polled.
        waitFor(() -> percent.getText().toString().startsWith("47."), false);
    }
}
