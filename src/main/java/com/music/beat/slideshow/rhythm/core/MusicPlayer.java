/*
 * Plays an audio file from a start offset and reports its loudness to a PlaybackListener while it
 * plays. play builds a MediaPlayer, hooks a Visualizer and an Equalizer to its audio session, and
 * prepares it asynchronously. Once prepared, it seeks, starts and arms a Timer that calls
 * onLimitReached after the clip length, capped at 25 seconds. Each FFT capture is reduced to one
 * level value. release frees these resources and queues visualizer releases on a single background
 * thread.
 */
package com.music.beat.slideshow.rhythm.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.text.TextUtils;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicPlayer {

    private float level;
    private boolean prepared = false;
    private Visualizer visualizer;
    private Equalizer equalizer;
    private Timer timer;
    private ExecutorService executor;
    private MediaPlayer player;
    /**
     * Wall-clock time of the last play setup. Inside play the parameter of the same name shadows
     * this field and is an offset into the track in milliseconds.
     */
    private long startTime = 0;

    public MusicPlayer() {
        // One worker thread, so visualizer releases run one at a time and off the caller's thread.
        executor = Executors.newSingleThreadExecutor();
    }

    public int getPosition() {
        // Before preparation finishes, and after release clears the player, the position is 0.
        if (player != null && prepared) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public boolean isPlaying() {
        return (player != null && player.isPlaying());
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void play(String path, Context context, PlaybackListener listener, int startTime, int endTime) {
        try {
            prepared = false;
            level = 0;
            // An empty path returns here with prepared false and no new player built.
            if (TextUtils.isEmpty(path)) return;

            player = new MediaPlayer();

            player.setDataSource(path);

            try {
                // The previous visualizer is taken out of the field before its release is queued,
                // so the new one can be assigned at once without waiting for that release.
                Visualizer oldVisualizer = visualizer;
                visualizer = null;
                executor.execute(() -> {
                    try {
                        if (oldVisualizer != null) oldVisualizer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            visualizer = new Visualizer(player.getAudioSessionId());
            int captureSize = Visualizer.getCaptureSizeRange()[1];
            visualizer.setCaptureSize(captureSize);
            this.startTime = System.currentTimeMillis();

            // Captures FFT data only (waveform false, fft true) at half the maximum capture rate,
            // on the largest capture size the device allows.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i) {

                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                    if (listener != null) {
                        // In the Visualizer FFT layout, bytes[4] and bytes[5] are the real and
                        // imaginary parts of the bin at index 2, so this is that bin's magnitude.
                        // Because the bytes are signed, it reaches about 181, so the normalized
                        // value reaches about 1.41; bytes 64 and 48 give 80 and 0.625.
                        float value = (float) Math.hypot(bytes[4], bytes[5]);
                        if (value < 0) value = 127;
                        float normalized = (value / 128.0f);
                        listener.onLevel(normalized);
                        listener.onWaveform(bytes);
                    }
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);

            visualizer.setEnabled(true);


            equalizer = new Equalizer(0, player.getAudioSessionId());
            equalizer.setEnabled(true);

            // Clip length in ms for the limit timer: a start of 10000 and an end of 50000 give
            // 40000, which the 25000 cap below cuts to 25 seconds.
            int duration = endTime - startTime;

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    mp.seekTo(startTime);
                    mp.start();

                    // A timer from an earlier preparation is cancelled so that one limit callback
                    // at most is pending. The limit is counted from the moment of preparation, not
                    // from the call to play.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    timer = new Timer();
                    // playback is capped at 25 seconds
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLimitReached();
                            }
                        }
                    }, duration > 25000 ? 25000 : duration);

                }
            });

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("tag", "error:" + what + "  " + extra);
                    // Returning false makes MediaPlayer go on to call the completion listener,
                    // which does nothing here.
                    return false;
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });

            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A player, visualizer or equalizer built before the failure is not left allocated.
            release();
        }
    }

    /**
     * Each resource is freed in its own try block so that a failure on one does not skip the
     * others. prepared is not reset, but getPosition returns 0 once player is null.
     */
    public void release() {
        try {
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            player = null;
        }
        try {
            Visualizer old = visualizer;
            visualizer = null;

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (old != null) old.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (equalizer != null) {
                equalizer.release();
                equalizer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface PlaybackListener {
        void onLevel(float level);

        void onWaveform(byte[] bytes);

        void onLimitReached();
    }
}
