/*
 * Exercises the music picker MusicActivity against a catalogue server, a fake media provider and
 * Robolectric's media player. setUp registers one local 50 s track, LOCAL, in both the provider
 * and ShadowMediaPlayer. open starts the activity with the rhythm extra and waits for three tabs:
 * Local plus one tab per server group. row polls every pager page for a title. previewAndConfirm
 * plays LOCAL's preview and confirms it. Together they show that only rhythm mode caps the clip:
 * 0..25000 ms against the whole 50000. Other tests cover several flows: downloads landing in the
 * store's music folder and in Room, the search box and back key, list heights, and a download
 * whose row was recycled.
 */
package com.music.beat.slideshow.music;

import static com.music.beat.slideshow.music.MusicTesting.offMain;
import static com.music.beat.slideshow.music.MusicTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cynefen.videoeditor.material.store.music.MaterialStore;
import com.cynefen.videoeditor.material.store.music.MusicEntity;
import com.google.android.material.tabs.TabLayout;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.adapter.MusicListAdapter;
import com.music.beat.slideshow.musiclist.MusicListManager;
import com.music.beat.slideshow.rhythm.view.RhythmMusicBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import materialserver.MaterialServer;

@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {
    /**
     * Not a real file; only the fake provider and ShadowMediaPlayer know this path.
     */
    private static final String LOCAL = "/storage/emulated/0/Music/Long.mp3";

    @Before
    public void setUp() throws Exception {
        MusicTesting.reset();
        System.setProperty("material.server", MusicTesting.server());
        // "media" is the MediaStore authority, so the app's media queries reach FakeMedia.
        Robolectric.setupContentProvider(MusicTesting.FakeMedia.class, "media");
        // One row, LOCAL titled Long with 50000, the same 50 s length the media player is told.
        MusicTesting.FakeMedia.rows.add(new Object[]{LOCAL, "Long", 50000L});
        // Duration 50000 ms with no preparation delay, so the preview's length is known as soon as
        // it is prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LOCAL), new ShadowMediaPlayer.MediaInfo(50000, 0));
    }

    @After
    public void tearDown() {
        System.clearProperty("material.server");
    }

    private MusicActivity open(boolean rhythm) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class).putExtra("rhythm", rhythm);
        final MusicActivity activity = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
        final TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Three tabs means the Local tab plus the server's groups have loaded.
        waitFor("the tabs", () -> tabs.getTabCount() == 3);
        return activity;
    }

    /** The row showing title on one of the pager's pages. */
    private static View row(final MusicActivity activity, final String title) throws Exception {
        // A one-element array carries the view out of the lambda, whose captured locals must be
        // effectively final.
        final View[] found = new View[1];
        waitFor("row " + title, () -> {
            ViewPager pager = activity.findViewById(R.id.view_pager);
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Assumes every page in the pager is a RecyclerView.
                RecyclerView list = (RecyclerView) pager.getChildAt(i);
                for (int j = 0; j < list.getChildCount(); j++) {
                    TextView name = list.getChildAt(j).findViewById(R.id.title_text);
                    if (title.equals(name.getText().toString())) {
                        found[0] = list.getChildAt(j);
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void opensWithTheLocalTabThenOneTabPerServerGroup() throws Exception {
        MusicActivity activity = open(false);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_group_name)).getText().toString());
        }
        assertEquals("[Local, Calm, Dance]", names.toString());
        // The pager opens on the first server group, index 1, not on Local.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        View evening = row(activity, "Evening");
        // Row durations use m:ss, so the test expects 0:03 here, while the preview panel's end
        // label uses mm:ss (00:25).
        assertEquals("0:03", ((TextView) evening.findViewById(R.id.duration_text)).getText().toString());
        assertEquals(View.VISIBLE, evening.findViewById(R.id.download_btn).getVisibility());
    }

    @Test
    public void tappingAnOnlineRowDownloadsItAndRecordsIt() throws Exception {
        final MusicActivity activity = open(false);
        // Clicking the row itself starts the download.
        row(activity, "Evening").performClick();
        // The download is named after the track title, with no extension.
        final File file = new File(new MaterialStore(activity).getMusicDir(), "Evening");
        waitFor("the download", file::exists);
        // The size must equal the stub's byte count, so a truncated copy fails.
        assertEquals(new File("stubs/materialserver/tracks/Calm/Evening.mp3").length(), file.length());
        // Once the file exists, nothing may remain at its path with .tmp appended.
        assertFalse(new File(file.getPath() + ".tmp").exists());

        final MaterialDatabase db = MaterialDatabaseHolder.getInstance(activity).getDatabase();
        // offMain throws a checked exception, so inside the condition it is rethrown unchecked.
        waitFor("the Room row", () -> {
            try {
                return offMain(() -> db.musicDao().getAll()).size() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Fully qualified because the imported MusicEntity is the store's type, not this Room
        // entity.
        com.music.beat.slideshow.music.bean.MusicEntity saved = offMain(() -> db.musicDao().getAll()).get(0);
        assertEquals("Calm_Evening", saved.uid);
        assertEquals(file.getPath(), saved.path);
        assertEquals(MusicTesting.server() + "/files/Calm/Evening.mp3", saved.netPath);
        waitFor("the use button", () -> {
            try {
                // The row is looked up again because its holder can be rebound while the test
                // waits.
                return row(activity, "Evening").findViewById(R.id.player_confirm_btn).getVisibility() == View.VISIBLE;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Previews the local 50 s track, waits for the clip window and confirms it from the panel. */
    private MusicParam previewAndConfirm(MusicActivity activity, MusicTesting.Events events, String end) throws Exception {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(0);
        View local = row(activity, "Long");
        // a page change stops any preview: let the pager settle first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Starts the preview and shows the player panel.
        local.performClick();
        // the panel takes a new id once shown; its children keep theirs
        final View panel = (View) activity.findViewById(R.id.player_name).getParent();
        assertEquals(View.VISIBLE, panel.getVisibility());
        final TextView endLabel = panel.findViewById(R.id.tv_end);
        // The end label fills in only after the player reports the clip window. It should read
        // 00:25 in rhythm mode and 00:50 otherwise.
        waitFor("the clip window", () -> end.equals(endLabel.getText().toString()));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // tv_reset confirms the clip. It must finish the activity and send exactly one MusicParam.
        panel.findViewById(R.id.tv_reset).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, events.params.size());
        return events.params.get(0);
    }

    @Test
    public void confirmingAPreviewSendsTheClipToTheEditorsMusicStrip() throws Exception {
        MusicActivity activity = open(true);
        // The strip is built in the test and given a listener, so it can observe where the
        // confirmed clip goes.
        RhythmMusicBar strip = new RhythmMusicBar(activity);
        final List<String> added = new ArrayList<>();
        strip.setRhythmMusic(new MusicListAdapter.MusicListener() {
            @Override
            public void onMusicSelected(int position, MusicEntity entity) {
            }

            @Override
            public void onMusicAdded(int position, MusicEntity entity, int start, int end) {
                // Records each addition as "position name url start..end", for example 1 Long
                // <LOCAL> 0..25000.
                added.add(position + " " + entity.getName() + " " + entity.getUrl() + " " + start + ".." + end);
            }

            @Override
            public void onPlusClicked() {
            }

            @Override
            public void onSelectedAgain() {
            }
        });
        MusicTesting.Events events = new MusicTesting.Events();

        // Rhythm mode caps the 50 s track, so the window ends at 00:25.
        MusicParam param = previewAndConfirm(activity, events, "00:25");

        assertEquals(35, param.music.getType());
        // The clip is the first 25 s of the 50 s track, added at position 1.
        assertEquals("[1 Long " + LOCAL + " 0..25000]", added.toString());
        assertEquals(LOCAL, MusicListManager.getInstance().getSlotMusic(20).getUrl());
    }

    @Test
    public void onlyTheEditorCapsTheClipAt25Seconds() throws Exception {
        // page 0 and pageSize 25000 are the same 0..25000 span the strip received.
        MusicParam capped = previewAndConfirm(open(true), new MusicTesting.Events(), "00:25");
        assertEquals(0, capped.page);
        assertEquals(25000, capped.pageSize);

        // After the reset, the local row is added back before the second, non-rhythm run.
        MusicTesting.reset();
        MusicTesting.FakeMedia.rows.add(new Object[]{LOCAL, "Long", 50000L});
        // Without rhythm the whole 50 s is kept: end label 00:50, pageSize 50000.
        MusicParam whole = previewAndConfirm(open(false), new MusicTesting.Events(), "00:50");
        assertEquals(50000, whole.pageSize);
    }

    @Test
    public void theListAndTheSearchResultsKeepTheirHeightAroundAPreview() throws Exception {
        MusicActivity activity = open(false);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(0);
        View local = row(activity, "Long");
        // Lets the page change settle before the preview starts, as in previewAndConfirm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        local.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager must keep a height while the panel is shown, after Close, and for search
        // results.
        assertTrue("while the panel shows", pager.getHeight() > 0);
        activity.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("after Close", pager.getHeight() > 0);

        ((EditText) activity.findViewById(R.id.search_input)).setText("OUN");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("search results", activity.findViewById(R.id.music_search).getHeight() > 0);
    }

    @Test
    public void searchListsMatchingTracksAndAResultCanBeDownloadedAndUsed() throws Exception {
        final MusicActivity activity = open(false);
        EditText input = activity.findViewById(R.id.search_input);
        final MusicSearch search = activity.findViewById(R.id.music_search);
        final RecyclerView results = (RecyclerView) search.getChildAt(0);

        // Typing alone shows the results view; no submit is needed.
        input.setText("OUN");
        assertEquals(View.VISIBLE, search.getVisibility());
        waitFor("the result row", () -> results.getChildCount() == 1);
        View bounce = results.getChildAt(0);
        // A query in capitals should match Bounce, so the search is expected to ignore case.
        assertEquals("Bounce", ((TextView) bounce.findViewById(R.id.select_filter_text)).getText().toString());

        MusicTesting.Events events = new MusicTesting.Events();
        // Clicking a result downloads the track and sends one event.
        bounce.performClick();
        waitFor("the download", () -> events.params.size() == 1);
        File file = new File(new MaterialStore(activity).getMusicDir(), "Bounce");
        assertEquals(34, events.params.get(0).id);
        assertEquals(file.getPath(), events.params.get(0).path);
        assertTrue(file.exists());
        // bt_status appears once the download has finished.
        waitFor("the use button", () -> results.getChildAt(0).findViewById(R.id.bt_status).getVisibility() == View.VISIBLE);

        // Using the result sends a second event and finishes the activity.
        results.getChildAt(0).findViewById(R.id.bt_status).performClick();
        MusicParam used = events.params.get(1);
        // The test expects a clip length of 3000 ms for this track.
        assertEquals(3000, used.pageSize);
        assertEquals(file.getPath(), used.music.getUrl());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClearsASearchBeforeItLeavesAndAnEmptyQueryHidesTheResults() throws Exception {
        MusicActivity activity = open(false);
        EditText input = activity.findViewById(R.id.search_input);
        MusicSearch search = activity.findViewById(R.id.music_search);

        // "zzz" matches nothing, but the results view still shows.
        input.setText("zzz");
        assertEquals(View.VISIBLE, search.getVisibility());
        // The first back press only clears the query and hides the results.
        activity.findViewById(R.id.back).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, search.getVisibility());
        assertFalse(activity.isFinishing());

        // With no query left, back leaves the activity.
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDownloadRecordsItsOwnTrackAfterItsRowScrolledAway() throws Exception {
        // a catalogue of one long group, Calm (T00..T11), and Dance
        File tracks = Files.createTempDirectory("tracks").toFile();
        File tone = new File("stubs/materialserver/tracks/Calm/Evening.mp3");
        new File(tracks, "Calm").mkdir();
        new File(tracks, "Dance").mkdir();
        Files.copy(tone.toPath(), new File(tracks, "Dance/Bounce.mp3").toPath());
        for (int t = 0; t < 12; t++) {
            Files.copy(tone.toPath(), new File(tracks, String.format("Calm/T%02d.mp3", t)).toPath());
        }
        // Replaces the server set in setUp with one serving this catalogue.
        System.setProperty("material.server", MaterialServer.start(tracks, 0));
        MusicActivity activity = open(false);
        View first = row(activity, "T00");
        RecyclerView list = (RecyclerView) first.getParent();
        // With no view cache, a row that scrolls off goes straight to the pool and is rebound to
        // another track.
        list.setItemViewCacheSize(0);
        first.performClick();
        // the row scrolls away and its holder shows other tracks before the download ends
        list.scrollBy(0, 12 * first.getHeight());

        final MaterialDatabase db = MaterialDatabaseHolder.getInstance(activity).getDatabase();
        waitFor("the Room row", () -> {
            try {
                return offMain(() -> db.musicDao().getAll()).size() > 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // every listener on the download has scheduled its insert by now
        Thread.sleep(500);
        List<String> uids = new ArrayList<>();
        for (com.music.beat.slideshow.music.bean.MusicEntity saved : offMain(() -> db.musicDao().getAll())) {
            uids.add(saved.uid);
        }
        // Only T00 is recorded, though its holder was rebound to another track during the
        // download.
        assertEquals("[Calm_T00]", uids.toString());
    }

    @Test
    public void aVolumeKeyLeavesTheSearchAlone() throws Exception {
        MusicActivity activity = open(false);
        EditText input = activity.findViewById(R.id.search_input);
        input.setText("zzz");

        // Calls the key handler directly, with no focus or dispatch involved.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

        assertEquals("zzz", input.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.music_search).getVisibility());
    }

    @Test
    public void downloadedOpensTheHistory() throws Exception {
        MusicActivity activity = open(false);
        activity.findViewById(R.id.downloaded).performClick();
        // Robolectric records the started intent instead of opening the history screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MusicHistoryActivity.class.getName(), next.getComponent().getClassName());
    }
}
