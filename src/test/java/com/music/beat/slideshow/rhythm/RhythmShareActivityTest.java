/*
 * Drives RhythmShareActivity with a real empty file at Movies/Music Beat Slideshow/Video_1.mp4,
 * passed as the "uri" extra. It checks the intents started by the share buttons, the thumbnail,
 * the theme cards and the home button. MediaScannerShadow is installed, and the share intent's
 * stream must equal its SCANNED value. Setup advances the main looper 1.5 s, so work posted during
 * startup has already run before any click.
 */
package com.music.beat.slideshow.rhythm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.music.beat.slideshow.MainActivity;
import com.music.beat.slideshow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerShadow.class)
public class RhythmShareActivityTest {
    private File video;
    private RhythmShareActivity activity;

    @Before
    public void setUp() throws Exception {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // as on a device, the public Movies folder lies in the external storage root
        ShadowEnvironment.setExternalStorageDirectory(movies.getParentFile().toPath());
        File dir = new File(movies, "Music Beat Slideshow");
        dir.mkdirs();
        video = new File(dir, "Video_1.mp4");
        // The file stays empty; the tests only need it to exist at that path.
        video.createNewFile();
        activity = Robolectric.buildActivity(RhythmShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RhythmShareActivity.class).putExtra("uri", video.getPath()))
                .setup().get();
        // Runs the callbacks scheduled during startup, so later reads of started activities see
        // only what the clicks cause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** The most recently started activity's intent (the interstitial tried after 1 s starts none). */
    private Intent nextStarted() {
        // Each call consumes one recorded start. A test that started two activities reads them
        // with two calls, in the order they were started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sharesTheVideoToTheChosenApp() {
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult any = shadowOf(activity).getNextStartedActivityForResult();
        // The share goes out through startActivityForResult with request code 10001.
        assertEquals(10001, any.requestCode);
        assertEquals(Intent.ACTION_SEND, any.intent.getAction());
        assertEquals("video/mp4", any.intent.getType());
        // With no package set, the gallery button leaves the target app to the user's choice.
        assertNull(any.intent.getPackage());
        assertEquals(MediaScannerShadow.SCANNED, any.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(activity.getString(R.string.share_text), any.intent.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.facebook).performClick();
        // Facebook's package is not installed in the shadow package manager, so the click only
        // shows a toast and starts nothing, as the next line checks.
        assertEquals("app not install", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Once Instagram's package is installed, its button targets that package explicitly.
        shadowOf(activity.getPackageManager()).installPackage(instagram);
        activity.findViewById(R.id.instagram).performClick();
        assertEquals("com.instagram.android", shadowOf(activity).getNextStartedActivityForResult().intent.getPackage());
    }

    @Test
    public void thumbnailOpensTheVideoThroughTheFileProvider() {
        activity.findViewById(R.id.thumbnail).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.music.beat.slideshow.fileprovider", uri.getAuthority());
        // Either spelling of the space in the folder name is accepted.
        assertTrue(uri.getPath(), uri.getPath().endsWith("/Music%20Beat%20Slideshow/Video_1.mp4")
                || uri.getPath().endsWith("/Music Beat Slideshow/Video_1.mp4"));
        // The read grant is what lets the viewing app open the FileProvider URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void themeCardsStartANewVideoAndHomeGoesBack() {
        RecyclerView cards = activity.findViewById(R.id.share);
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // A 4000 px tall layout makes sure the card at position 1 is bound and has a view holder.
        cards.layout(0, 0, 1080, 4000);
        // "Dolphin": style 3 of group 2
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A card click starts the picker with s_1 as the group and s_2 as the style. It then
        // starts MainActivity with CLEAR_TOP, which is read from the queue next.
        Intent photo = nextStarted();
        assertEquals(RhythmPhoto.class.getName(), photo.getComponent().getClassName());
        assertEquals(2, photo.getIntExtra("s_1", -1));
        assertEquals(3, photo.getIntExtra("s_2", -1));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        activity.findViewById(R.id.home).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Home starts MainActivity and also finishes the share screen.
        assertTrue(activity.isFinishing());
    }
}
