/*
 * Runs MusicPlayer on Robolectric's media player, with DeviceVisualizerShadow in place of the
 * device visualizer, against a registered 60 s track. Each test plays a clip window given in
 * milliseconds and waits on a latch that onLimitReached counts down. Real elapsed time then shows
 * when the player stopped the clip.
 */
package com.music.beat.slideshow.rhythm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import com.music.beat.slideshow.testing.DeviceVisualizerShadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceVisualizerShadow.class)
public class MusicPlayerTest {

    @Test
    public void playsFromTheClipStartAndStopsAtTheLimit() throws Exception {
        String path = "/sdcard/track.mp3";
        // MediaInfo(60000, 0) registers a 60 s duration with no preparation delay, so preparing
        // completes at the next looper idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        CountDownLatch limit = new CountDownLatch(1);
        MusicPlayer player = new MusicPlayer();
        long before = System.currentTimeMillis();
        player.play(path, RuntimeEnvironment.getApplication(), new MusicPlayer.PlaybackListener() {
            @Override public void onLevel(float level) { }
            @Override public void onWaveform(byte[] bytes) { }
            @Override public void onLimitReached() { limit.countDown(); }
        }, 10000, 10300);
        // Idling the main looper delivers the prepared callback, so playback starts and the
        // position has already been set to the clip start of 10000.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPrepared());
        assertTrue(player.isPlaying());
        assertEquals(10000, player.getPosition());
        assertTrue(limit.await(5, TimeUnit.SECONDS));
        // The 300 ms window from 10000 to 10300 must pass in real time before the limit fires.
        assertTrue(System.currentTimeMillis() - before >= 300);
        // After release, isPlaying must report false.
        player.release();
        assertFalse(player.isPlaying());
    }

    @Test
    public void aLongClipIsCutAt25Seconds() throws Exception {
        String path = "/sdcard/long.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        CountDownLatch limit = new CountDownLatch(1);
        MusicPlayer player = new MusicPlayer();
        long before = System.currentTimeMillis();
        player.play(path, RuntimeEnvironment.getApplication(), new MusicPlayer.PlaybackListener() {
            @Override public void onLevel(float level) { }
            @Override public void onWaveform(byte[] bytes) { }
            @Override public void onLimitReached() { limit.countDown(); }
        }, 5000, 45000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(limit.await(40, TimeUnit.SECONDS));
        long elapsed = System.currentTimeMillis() - before;
        assertTrue(elapsed >= 25000 && elapsed < 40000);
        player.release();
    }
}
