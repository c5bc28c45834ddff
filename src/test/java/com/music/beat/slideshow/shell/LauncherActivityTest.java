/*
 * Robolectric tests for the app's start: the application itself sets the shared context holders,
 * and LauncherActivity runs a timed splash. Each splash check drives the main looper to a set
 * number of milliseconds after onCreate, so every step in the splash timeline is checked at its
 * exact boundary. Leaving early must cancel the pending launch of MainActivity, and the privacy
 * link must open a VIEW intent.
 */
package com.music.beat.slideshow.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.common.app.AppContextHolder;
import com.music.beat.slideshow.MainActivity;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.activity.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * Uptime read right after onCreate; idleTo measures every checkpoint from it, so successive
     * calls only advance the remaining gap (idleTo(999) then idleTo(1000) advances 1 ms).
     */
    private long created;

    @Before
    public void setUp() throws Exception {
        // the catalogue preload goes to a closed local port
        System.setProperty("material.server", "http://127.0.0.1:9");
        // Reset before any activity is built, so the ad code does not reuse objects bound to an
        // earlier test's application.
        ShellTesting.resetAdSingletons();
        // the slide-in animation's frames would otherwise run at once and move the clock past 1500 ms
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Cleared so later test classes in the same JVM do not inherit the closed port.
        System.clearProperty("material.server");
    }

    @Test
    public void startUpSetsTheContextHolder() {
        // No activity is built here, so the application's own startup must have set both holders
        // to the same object.
        assertSame(RuntimeEnvironment.getApplication(), AppContextHolder.context);
        assertSame(AppContextHolder.context, base.lib.core.App.context);
    }

    @Test
    public void splashSwapsFramesSlidesInAndOpensHomeAt2300Ms() {
        // Only create() runs, so the clock read next marks onCreate as time zero for idleTo.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).create().get();
        created = SystemClock.uptimeMillis();
        ImageView gif = activity.findViewById(R.id.gif_splash);
        View slide = activity.findViewById(R.id.splash_slide_view);

        // 999 and 1000 bracket the moment the slide view appears; the first frame must still show
        // at 1000.
        idleTo(999);
        assertEquals(View.INVISIBLE, slide.getVisibility());
        idleTo(1000);
        assertEquals(View.VISIBLE, slide.getVisibility());
        assertEquals(0xFFFF7043, centreColour(gif));
        idleTo(1500);
        assertEquals(0xFF42A5F5, centreColour(gif));

        // One millisecond before 2300 nothing may be started; at 2300 MainActivity is launched and
        // the splash finishes.
        idleTo(2299);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        idleTo(2300);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheSplashEarlyCancelsTheHomeLaunch() {
        // The activity is destroyed before any splash delay expires; idling 3000 ms then passes
        // the 2300 ms mark, so a still-pending launch would show up.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().pause().stop().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void privacyLinkOpensTheBrowser() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        activity.findViewById(R.id.tv_privacy).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the path is asserted, not the scheme or host.
        assertEquals("/policy/privacy.html", intent.getData().getPath());
    }

    /** The splash frames are plain placeholders: frame one orange, frame two blue. */
    private static int centreColour(ImageView view) {
        // Assumes the ImageView holds a BitmapDrawable; another drawable type would throw
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Runs the main looper up to ms after onCreate. */
    private void idleTo(long ms) {
        // Duration is created + ms minus now; with created 5000 and now 5600, idleTo(1000) idles
        // 400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + ms - SystemClock.uptimeMillis()));
    }
}
