/*
 * Robolectric test that clicks the four setting buttons in order on one SettingActivity. Share
 * starts a chooser wrapping a SEND intent whose text is AppInfo's link. Open link starts an intent
 * wrapping a VIEW of the same link. Contact starts a SENDTO to AppInfo's mail address with the
 * subject "Contact us!", and back finishes the activity.
 */
package com.music.beat.slideshow.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.music.beat.slideshow.R;
import com.music.beat.slideshow.SettingActivity;
import com.music.beat.slideshow.util.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void buttonsShareOpenTheLinkMailAndGoBack() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        activity.findViewById(R.id.setting_share).performClick();
        // getNextStartedActivity removes the intent it returns, so each check reads the intent
        // from the click just before it.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(AppInfo.getLink(), shared.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.setting_open_link).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // Only the wrapped intent is checked; the outer intent's action is not asserted.
        Intent view = open.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppInfo.getLink(), view.getDataString());

        activity.findViewById(R.id.setting_contact).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + AppInfo.getEmail(), mail.getDataString());
        assertEquals("Contact us!", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.findViewById(R.id.setting_back).performClick();
        // Back is clicked last because it finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
