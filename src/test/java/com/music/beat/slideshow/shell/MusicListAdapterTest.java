/*
 * Robolectric tests for MusicListAdapter on a horizontal RecyclerView strip laid out at 1000 by
 * 200 px. Setup creates an empty file named after the track "Stored" in MaterialStore's music
 * folder, so that track is present on disk. Listener callbacks are appended to calls, and
 * iv_top_info visibility tells which positions show the selection mark. Tests tap thumbnails by
 * adapter position and check the callback order, the mark's position, and that taps during a
 * pending data change are dropped.
 */
package com.music.beat.slideshow.shell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.material.store.music.MaterialStore;
import com.cynefen.videoeditor.material.store.music.MusicEntity;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.adapter.MusicListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicListAdapterTest {
    /**
     * Listener events in the order they fire; onMusicAdded adds nothing.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The adapter is given this very list: after replaceOrAddEntity the test reads the new entry
     * back from it.
     */
    private final List<MusicEntity> tracks = new ArrayList<>();
    private File stored;
    private RecyclerView strip;
    private MusicListAdapter adapter;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        tracks.add(track("Store", 33));
        tracks.add(track("Stored", 34));
        // The file name is the track name plus .mp3, matching the second track; createNewFile
        // makes an empty file, and tearDown deletes it.
        stored = new File(new MaterialStore(activity).getMusicDir(), "Stored.mp3");
        stored.getParentFile().mkdirs();
        stored.createNewFile();

        strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        activity.setContentView(strip);
        adapter = new MusicListAdapter(activity, tracks, strip);
        adapter.setListener(new MusicListAdapter.MusicListener() {
            @Override
            public void onMusicSelected(int position, MusicEntity entity) {
                calls.add("selected " + entity.getName());
            }

            @Override
            public void onMusicAdded(int position, MusicEntity entity, int localOffset, int onlineOffset) {
            }

            @Override
            public void onPlusClicked() {
                calls.add("plus");
            }

            @Override
            public void onSelectedAgain() {
                calls.add("again");
            }
        });
        strip.setAdapter(adapter);
        // Without this layout the strip has no children, so tap() would find no view holders.
        layout();
    }

    @After
    public void tearDown() {
        stored.delete();
    }

    @Test
    public void plusOpensTheLibraryAndAStoredTrackIsSelectedThenTappedAgain() {
        // Adapter position 0 acts as the plus tile; position 1 is the track named Stored. Its
        // first tap selects it, and a second tap on the selected track reports "again".
        tap(0);
        tap(1);
        tap(1);

        assertEquals(List.of("plus", "selected Stored", "again"), calls);
        assertEquals(List.of(1), markedPositions());
    }

    @Test
    public void addingAPickedTrackMovesTheOnlySelectionToIt() {
        tap(1);

        // Replaces index 1 in the shared list; the relayout rebinds so the mark can be read from
        // the new views.
        adapter.replaceOrAddEntity(1, track("Picked", 35));
        layout();

        assertEquals(List.of(1), markedPositions());
        assertEquals("Picked", tracks.get(1).getName());
    }

    @Test
    public void aTapWhileTheListIsUpdatingIsIgnored() {
        // Data is marked changed with no layout after it; child 1 is reached directly because
        // tap() looks the holder up by adapter position, which is not settled until the next
        // layout.
        adapter.notifyDataSetChanged();
        strip.getChildAt(1).findViewById(R.id.thumb_image_view).performClick();

        assertEquals(List.of(), calls);
    }

    private void tap(int position) {
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumb_image_view).performClick();
    }

    /**
     * Only attached children are checked, so an item scrolled off the strip would not count.
     */
    private List<Integer> markedPositions() {
        List<Integer> marked = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            View child = strip.getChildAt(i);
            if (child.findViewById(R.id.iv_top_info).getVisibility() == View.VISIBLE) {
                marked.add(strip.getChildAdapterPosition(child));
            }
        }
        return marked;
    }

    private void layout() {
        // Runs posted work first, then measures and lays out at a fixed size so every child is
        // bound before assertions.
        shadowOf(Looper.getMainLooper()).idle();
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 200);
    }

    private static MusicEntity track(String name, int type) {
        MusicEntity entity = new MusicEntity();
        entity.setName(name);
        entity.setType(type);
        entity.setUrl("music/" + name + ".mp3");
        entity.setAlbum("music/happiness/icon.png");
        return entity;
    }
}
