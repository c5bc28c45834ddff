/*
 * Robolectric tests for MainActivity's theme grid and its back handling. Each test gets a new
 * activity after the ad singletons are reset, and the looper is drained so the grid is laid out
 * before tiles are looked up by position. A tile opens RhythmPhoto only when all three permissions
 * are held or are all granted in the result callback. Otherwise it asks for them with request code
 * 0 and opens nothing. The extras s_1 and s_2 carry values tied to the tapped tile.
 */
package com.music.beat.slideshow.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.beat.slideshow.MainActivity;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.rhythm.RhythmPhoto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Order matters: the grant arrays passed to onRequestPermissionsResult line up with these
     * entries.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private MainActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        ShellTesting.resetAdSingletons();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains posted work so the adapter's items are bound and findViewByPosition finds views.
        shadowOf(Looper.getMainLooper()).idle();
        grid = activity.findViewById(R.id.rv_themes);
    }

    @Test
    public void gridShowsTheThemesSizedByTheirRatio() {
        assertEquals(22, grid.getAdapter().getItemCount());
        View first = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("Music", ((TextView) first.findViewById(R.id.tv_theme_title)).getText().toString());
        // Tile width is half the screen minus 10 dp, and height is width divided by the 0.582
        // ratio; at 320 px and density 1 that gives 150 by (int)(150 / 0.582) = 257.
        int width = activity.getResources().getDisplayMetrics().widthPixels / 2
                - Math.round(10 * activity.getResources().getDisplayMetrics().density);
        assertEquals(width, first.getLayoutParams().width);
        assertEquals((int) (width / 0.582F), first.getLayoutParams().height);
    }

    @Test
    public void tileWithPermissionsHeldOpensThePhotoPickerWithCategoryAndStyle() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);

        // For position 2, s_1 is 2 and s_2 is 3; for position 0 they are 0 and 1, so in both cases
        // shown s_2 is one more than the tile position.
        grid.getLayoutManager().findViewByPosition(2).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RhythmPhoto.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("s_1", -1));
        assertEquals(3, intent.getIntExtra("s_2", -1));
    }

    @Test
    public void tileWithoutPermissionsAsksAndOpensOnlyOnGrant() {
        // With nothing granted, the tap must request all three permissions with code 0 instead of
        // opening the picker.
        grid.getLayoutManager().findViewByPosition(0).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(PERMISSIONS.length, request.requestedPermissions.length);
        assertNull(nextPhotoPicker());

        // One denial among three results is enough to open nothing.
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertNull(nextPhotoPicker());
        // a late grant does not replay the denied tap
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[3]);
        assertNull(nextPhotoPicker());

        // an activity takes one permission request at a time, so the granted case runs on a new one
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(R.id.rv_themes)).getLayoutManager().findViewByPosition(0).performClick();
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[3]);
        Intent intent = nextPhotoPicker();
        assertEquals(RhythmPhoto.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("s_1", -1));
        assertEquals(1, intent.getIntExtra("s_2", -1));
    }

    @Test
    public void backShowsTheHintAndASecondPressWithinTwoSecondsLeaves() {
        // No looper time passes between the two presses, so the second falls well inside the
        // two-second window.
        pressBack();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        pressBack();
        assertTrue(activity.isFinishing());
    }

    /** Skips the permission dialog's own intent. */
    private Intent nextPhotoPicker() {
        // Consumes started intents in order, dropping any not aimed at RhythmPhoto; returns null
        // once the queue is empty.
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(RhythmPhoto.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    private void pressBack() {
        // onKeyDown must return true, showing the activity consumed the back key itself.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }
}
