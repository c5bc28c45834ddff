/*
 * Robolectric test of BaseActivity's progress dialog on an empty subclass. Repeated showProgress
 * calls reuse one showing dialog with the message "process" and a 0.2 dim. A back press leaves
 * that dialog showing, and dismissProgress hides it. The next showProgress after that creates a
 * different dialog.
 */
package com.music.beat.slideshow.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.music.beat.slideshow.R;
import com.music.beat.slideshow.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogTest {

    /**
     * Empty subclass so the test exercises BaseActivity's progress handling with no other
     * behaviour.
     */
    public static class Screen extends BaseActivity {
    }

    @Test
    public void showProgressKeepsOneBlockingDialogUntilDismissed() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        screen.showProgress();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("process", ((TextView) dialog.findViewById(R.id.tv_progress_message)).getText().toString());
        assertEquals(0.2f, dialog.getWindow().getAttributes().dimAmount, 0.001f);
        // The dialog stays up after back, so it cannot be cancelled that way.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        screen.showProgress();
        assertSame(dialog, ShadowDialog.getLatestDialog());

        screen.dismissProgress();
        assertFalse(dialog.isShowing());
        // After a dismiss, a fresh dialog is created rather than the old one being shown again.
        screen.showProgress();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
    }
}
