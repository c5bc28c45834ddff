/*
 * Exercises the RhythmPhoto picker under Robolectric against a fake media store registered before
 * each test. Each test opens the activity with an intent and waits until the loader has filled the
 * tab strip or shown the empty text. It then lays out the first tab's grid and clicks the first
 * cell. The assertions check the editor intent the picker starts or the result it returns. The
 * fake store serves three rows: two photos with absolute paths in two folders, and one with a
 * relative path that the grid is expected to leave out.
 */
package com.music.beat.slideshow.rhythm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.music.beat.slideshow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RhythmPhotoTest {

    /** The device's media store: two photos in two folders and one row without a file path. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection, so its columns come in the order the
            // loader asked for. The projection may only name the seven columns listed below; any
            // other name makes indexOf return -1.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The sortOrder argument is ignored, so rows are always served in this order, which is
            // also descending date_modified.
            for (Object[] row : new Object[][]{
                    {1, "/sdcard/DCIM/Camera/newest.jpg", "11", "Camera", 0, 2048, 1700000300L},
                    {2, "relative/skipped.jpg", "12", "Download", 0, 2048, 1700000200L},
                    {3, "/sdcard/Download/older.jpg", "12", "Download", 0, 2048, 1700000100L}}) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    // Each value is picked by finding the requested column in the fixed list of
                    // seven names. For example, a projection of {"_data", "_id"} turns the first
                    // row into "/sdcard/DCIM/Camera/newest.jpg", 1.
                    builder.add(row[java.util.Arrays.asList("_id", "_data", "bucket_id", "bucket_display_name",
                            "orientation", "_size", "date_modified").indexOf(column)]);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A media store without rows. */
    public static class EmptyMediaStoreProvider extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The requested columns are kept, so the loader can still resolve column indices while
            // finding zero rows.
            return new MatrixCursor(projection);
        }
    }

    @Before
    public void setUp() {
        // Registered before every test under the "media" authority used by MediaStore URIs, so the
        // activity's image queries reach this provider. The empty-store test registers another
        // provider for the same authority afterwards.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    private RhythmPhoto open(Intent intent) throws Exception {
        // setup() runs create, start and resume, which starts the media load. The load completes
        // asynchronously, so the loop alternates 50 ms of looper time with 20 ms of real sleep
        // until a tab appears. It fails after 8 s of wall-clock time.
        RhythmPhoto activity = Robolectric.buildActivity(RhythmPhoto.class, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tableLayout);
        long end = System.currentTimeMillis() + 8000;
        while (tabs.getTabCount() == 0) {
            assertTrue("media not loaded", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return activity;
    }

    /** Taps the first photo of the first tab. */
    private static void tapFirstPhoto(RhythmPhoto activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager1);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        RecyclerView grid = (RecyclerView) pager.getChildAt(0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Two items in the first tab means the row with the relative path was not added.
        assertEquals(2, grid.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition only finds a holder after layout, which is why the
        // pager and grid are measured and laid out at 1080x1920 first.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void photoOpensTheEditorWithTheTheme() throws Exception {
        RhythmPhoto activity = open(new Intent(RuntimeEnvironment.getApplication(), RhythmPhoto.class)
                .putExtra("s_1", 4).putExtra("s_2", 2));
        TabLayout tabs = activity.findViewById(R.id.tableLayout);
        // One "Recent" tab, then one tab per folder name. "Download" appears once even though two
        // rows carry bucket 12.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Recent", tabs.getTabAt(0).getText().toString());
        assertEquals("Camera", tabs.getTabAt(1).getText().toString());
        assertEquals("Download", tabs.getTabAt(2).getText().toString());

        tapFirstPhoto(activity);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(RhythmActivity.class.getName(), editor.getComponent().getClassName());
        // The first cell holds the row with the largest date_modified (1700000300), which is also
        // the first row served.
        assertEquals("/sdcard/DCIM/Camera/newest.jpg", editor.getStringExtra("rhythm_user"));
        assertEquals(4, editor.getIntExtra("s_1", -1));
        assertEquals(2, editor.getIntExtra("s_2", -1));
    }

    @Test
    public void aReloadShowsEachPhotoOnce() throws Exception {
        // A second cursor from the same provider is handed to onLoadFinished through loader 18, as
        // a reload would be. The later count of two shows the photos were not added a second time.
        RhythmPhoto activity = open(new Intent(RuntimeEnvironment.getApplication(), RhythmPhoto.class));
        // what the loader delivers when the media store changes
        activity.onLoadFinished(LoaderManager.getInstance(activity).getLoader(18), activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "bucket_id",
                        "bucket_display_name", "orientation", "_size", "date_modified"}, null, null, null));
        tapFirstPhoto(activity); // Recent still holds the two photos
    }

    @Test
    public void photoIsReturnedToTheEditorInResultMode() throws Exception {
        RhythmPhoto activity = open(new Intent(RuntimeEnvironment.getApplication(), RhythmPhoto.class)
                .putExtra("rhythm_user_result", true));
        // With "rhythm_user_result" set, a tap returns the path with RESULT_OK and finishes the
        // picker instead of opening the editor.
        tapFirstPhoto(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("/sdcard/DCIM/Camera/newest.jpg", shadowOf(activity).getResultIntent().getStringExtra("rhythm_user"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyMediaStoreShowsTheEmptyText() throws Exception {
        // Registered before the activity is built, so the loader's query reaches the empty
        // provider and gets zero rows.
        Robolectric.setupContentProvider(EmptyMediaStoreProvider.class, "media");
        ActivityController<RhythmPhoto> picker = Robolectric.buildActivity(RhythmPhoto.class,
                new Intent(RuntimeEnvironment.getApplication(), RhythmPhoto.class).putExtra("s_2", 2).putExtra("s_1", 4)).setup();
        TextView empty = picker.get().findViewById(R.id.tv_empty);
        long end = System.currentTimeMillis() + 8000;
        // Same polling as open(), but it waits for tv_empty, since no tabs will ever appear.
        while (empty.getVisibility() != View.VISIBLE) {
            assertTrue("empty text not shown", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(picker.get().getString(R.string.media_empty), empty.getText().toString());
        picker.pause().stop().destroy(); // the loader closes its cursor
    }
}
