/*
 * Drives the download history screen against a Room row and a real file. The delete test gives the
 * row a path that points at an empty file in the store's music folder, then opens the activity and
 * waits for the row. It clicks the row, accepts the dialog, and checks four results: one
 * MusicParam event, the file gone, the table empty, and the empty view shown. Database calls go
 * through offMain because Room refuses main-thread queries by default. The second test lays a
 * RoundImageView out at 40×30 before giving it a colour resource.
 */
package com.music.beat.slideshow.music;

import static com.music.beat.slideshow.music.MusicTesting.offMain;
import static com.music.beat.slideshow.music.MusicTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.material.store.music.MaterialStore;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.music.bean.MusicDao;
import com.music.beat.slideshow.music.bean.MusicEntity;
import com.music.beat.slideshow.widget.RoundImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MusicHistoryTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from MusicTesting's initial state.
        MusicTesting.reset();
    }

    @Test
    public void confirmingADeleteRemovesTheRowAndTheFileAndTellsThePicker() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file name matches row.name, and row.path points at it, so the delete can reach the
        // file.
        final File file = new File(new MaterialStore(context).getMusicDir(), "Evening");
        file.getParentFile().mkdirs();
        // An empty file is enough; the test checks only that it exists and is later gone.
        new FileOutputStream(file).close();
        final MusicDao dao = MaterialDatabaseHolder.getInstance(context).getDatabase().musicDao();
        final MusicEntity row = new MusicEntity();
        row.uid = "Calm_Evening";
        row.name = "Evening";
        row.path = file.getPath();
        // offMain runs the insert away from the main thread and hands back the lambda's result,
        // here null.
        offMain(() -> {
            dao.insertAll(row);
            return null;
        });
        // Created before the actions whose MusicParam events the test reads from its params list.
        MusicTesting.Events events = new MusicTesting.Events();

        MusicHistoryActivity activity = Robolectric.buildActivity(MusicHistoryActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The row appears only after the activity's asynchronous load, so the test waits for it.
        waitFor("the history row", () -> list.getChildCount() == 1);
        assertEquals("Evening", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // The click goes to the row's click_layout, which opens the confirmation dialog.
        list.getChildAt(0).findViewById(R.id.click_layout).performClick();
        // Returns the most recently shown dialog, here the delete confirmation.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the delete", () -> events.params.size() == 1);
        // Both the id and the path of the deleted file are expected in the single event.
        assertEquals(33, events.params.get(0).id);
        assertEquals(file.getPath(), events.params.get(0).path);
        assertFalse(file.exists());
        assertTrue(offMain(dao::getAll).isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        // loading_view doubles as the empty view once the list has no rows.
        waitFor("the empty view", () -> activity.findViewById(R.id.loading_view).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.history_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCoverTakesAColourResourceAtItsOwnSize() {
        RoundImageView cover = new RoundImageView(RuntimeEnvironment.getApplication(), null);
        // A colour drawable has no intrinsic size, so the view is given bounds before the image is
        // set.
        cover.layout(0, 0, 40, 30);
        cover.setImageResource(R.color.transparent);
        assertNotNull(cover.getDrawable());
    }
}
