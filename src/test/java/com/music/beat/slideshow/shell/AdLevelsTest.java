/*
 * Exercises the ad levels under Robolectric in tests where at most one unit fills, and that fill
 * is forced by hand. Each test resets the ad singletons, builds a resumed activity, and fetches
 * the remote config either directly or through AdManager.start. It then drives a banner,
 * interstitial or native level. Results are read after idling the main looper, from the log lines
 * under the FlurryAgent tag that begin with "event levelAd ", so each failed or filled unit shows
 * up as one event in order. A shared AdListener records each onAdLoaded, so its list size counts
 * the fills.
 */
package com.music.beat.slideshow.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.music.beat.slideshow.ad.AdManager;
import com.music.beat.slideshow.ad.AdmobNativeAd;
import com.music.beat.slideshow.ad.NativeAdListener;
import com.music.beat.slideshow.ad.RemoteConfigManager;
import com.music.beat.slideshow.ad.c.AdLevelManager;
import com.music.beat.slideshow.ad.c.BannerLevel;
import com.music.beat.slideshow.ad.c.InterstitialLevel;
import com.music.beat.slideshow.ad.c.NativeLevel;
import com.music.beat.slideshow.interstitial.InterstitialAdHelper;
import com.music.beat.slideshow.interstitial.InterstitialAdLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdLevelsTest {
    private Application app;
    private Activity activity;
    private final List<String> loaded = new ArrayList<>();
    private final AdListener listener = new AdListener() {
        @Override
        public void onAdLoaded() {
            loaded.add("loaded");
        }
    };

    @Before
    public void setUp() throws Exception {
        // The singletons keep state between tests, so they are reset before each one.
        ShellTesting.resetAdSingletons();
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume before it is handed to the
        // ad calls.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void startFetchesTheConfigCountsTheStartAndKeepsTheRateSettings() {
        AdManager.getInstance(app).start(activity);
        idle();

        // One counted start. The rate settings come back as stored strings: the config JSON and a
        // daily maximum of "1".
        assertEquals(1, AdLevelManager.getAdCount(app));
        assertEquals("{\"enable\":true}", app.getSharedPreferences("rate_config", 0).getString("RateConfig", null));
        assertEquals("1", app.getSharedPreferences("rate_config", 0).getString("vpsv_rate_max_times_per_day", null));
    }

    @Test
    public void bannerTriesEachUnitOfItsLevelThenStops() {
        RemoteConfigManager.getInstance(app).fetchConfig(activity);
        BannerLevel banner = AdLevelManager.getInstance().getBannerLevel("GALLERY_BANNER");
        assertNotNull(banner);
        // A position name that does not exist gives null rather than a level.
        assertNull(AdLevelManager.getInstance().getBannerLevel("NO_SUCH_POSITION"));

        banner.loadBanner(activity, listener);
        idle();

        // Two units give the two failure events fail0 and fail1 and then nothing more, and the
        // listener never hears a load.
        assertEquals(List.of("{BannerLevel=fail0}", "{BannerLevel=fail1}"), levelEvents());
        assertEquals(0, loaded.size());
    }

    @Test
    public void interstitialWaitsForItsStartCountThenWalksItsUnits() {
        RemoteConfigManager.getInstance(app).fetchConfig(activity);
        InterstitialLevel level = AdLevelManager.getInstance().getInterstitialLevel("BACK_INTER");

        level.loadAd(app);
        idle();
        // Before any start is counted, loading the level logs no event at all.
        assertEquals(0, levelEvents().size());

        // One counted start is enough for the next load to walk both units.
        AdLevelManager.incrementAdCount(app);
        level.loadAd(app);
        idle();
        assertEquals(List.of("{InterstitialLevel=fail0}", "{InterstitialLevel=fail1}"), levelEvents());
        assertFalse(level.isLoaded());
    }

    @Test
    public void helperShowsNothingWhenNoInterstitialFilled() {
        AdManager.getInstance(app).start(activity);
        InterstitialAdLoader.load(activity);
        idle();

        // With both units failed there is nothing to show, so show returns false.
        assertFalse(new InterstitialAdHelper(true, true).show(activity));
        assertEquals(List.of("{InterstitialLevel=fail0}", "{InterstitialLevel=fail1}"), levelEvents());
    }

    @Test
    public void nativeAdTriesEachUnitAndNeverAttaches() {
        RemoteConfigManager.getInstance(app).fetchConfig(activity);
        NativeLevel level = AdLevelManager.getInstance().getNativeLevel("SHARE_NATIVE");

        level.loadNative(activity, listener);
        idle();

        assertEquals(List.of("{NativeLevel=fail0}", "{NativeLevel=fail1}"), levelEvents());
        assertFalse(level.getNativeAd().getIsSuccess());
        assertEquals(0, loaded.size());
    }

    @Test
    public void aNativeLevelThatFilledStartsFromItsFirstUnitOnTheNextLoad() throws Exception {
        RemoteConfigManager.getInstance(app).fetchConfig(activity);
        NativeLevel level = AdLevelManager.getInstance().getNativeLevel("SHARE_NATIVE");
        level.loadNative(activity, listener);
        // the ad service fills the first unit
        Field callback = AdmobNativeAd.class.getDeclaredField("loadListener");
        callback.setAccessible(true);
        ((NativeAdListener) callback.get(level.getNativeAd())).onAdLoaded();

        level.loadNative(activity, listener);
        idle();

        // The next load begins again at unit 0 and fails through both units, so the events run
        // success_0, fail0, fail1, and the listener has counted the single fill.
        assertEquals(List.of("{NativeLevel=success_0}", "{NativeLevel=fail0}", "{NativeLevel=fail1}"), levelEvents());
        assertEquals(1, loaded.size());
    }

    @Test
    public void levelWithZeroPercentNeverLoads() {
        // A level built with a zero percent around its single unit tries no unit, so it logs no
        // event.
        new BannerLevel(0, new String[] {"unit"}, 0).loadBanner(activity, listener);
        idle();
        assertEquals(0, levelEvents().size());
    }

    private static void idle() {
        // Runs every task queued on the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> levelEvents() {
        List<String> events = new ArrayList<>();
        // Only log lines under FlurryAgent that begin with the levelAd prefix count. The prefix is
        // cut off, so each event reads like {BannerLevel=fail0}.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            if (item.msg.startsWith("event levelAd ")) {
                events.add(item.msg.substring("event levelAd ".length()));
            }
        }
        return events;
    }
}
