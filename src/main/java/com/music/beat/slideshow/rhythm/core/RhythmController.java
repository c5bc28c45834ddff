/*
 * Drives the music-reactive preview and its video export. start tears down any previous run, then
 * builds a filter chain of the strength filter, particle effects and spectrum filter, loads the
 * base image, creates the drawers and plays the music with this controller as listener. A render
 * loop then polls until the surface, player and recorder are ready, after which a Timer requests a
 * frame every 40 ms. Audio levels set particle speed and filter boost, and spectrum updates feed
 * the drawers in renderFrame. export restarts the run into a temporary file that
 * onRecordingFinished moves into the export folder.
 */
package com.music.beat.slideshow.rhythm.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.music.beat.slideshow.rhythm.effect.RhythmDrawer;
import com.music.beat.slideshow.rhythm.filter.FilterGroup;
import com.music.beat.slideshow.rhythm.filter.ParticleEffect;
import com.music.beat.slideshow.rhythm.filter.SpectrumFilter;
import com.music.beat.slideshow.rhythm.filter.StrengthFilter;
import com.music.beat.slideshow.rhythm.particle.bean.Particle;

import org.photoart.lib.filter.gpu.base.BaseFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class RhythmController implements MusicPlayer.PlaybackListener, SpectrumFilter.Callback, VideoRecorder.Callback, ParticleEffect.ParticleCallback {

    private Context context;
    private RhythmSurfaceView surfaceView;

    private MusicPlayer player;
    private StrengthFilter baseFilter;
    private SpectrumFilter effectFilter;
    /**
     * Effects built by start, kept so onLevel can set their speed.
     */
    private List<ParticleEffect> particleEffects = new ArrayList<>();
    private List<RhythmDrawer> drawers = new ArrayList<>();
    private Timer timer;
    private RhythmRenderer renderer;
    private int filterStrength = 2;
    private String musicPath;
    private String baseBitmapPath;
    private Particle particle;
    private RhythmCallback callback;
    /**
     * Last spectrum from SpectrumFilter. Being copy-on-write, it lets renderFrame's drawers
     * iterate a snapshot while setSpectrum replaces the contents.
     */
    private CopyOnWriteArrayList<Float> spectrum = new CopyOnWriteArrayList<>();
    /**
     * Raw level from the player, passed to every drawer in renderFrame.
     */
    private float level;
    private String tempPath;
    private VideoRecorder videoRecorder;
    private String exportDir;
    private String fileName;
    private int startTime;
    private int endTime;
    /**
     * Bound to the looper of the thread that constructs the controller; the render loop and the
     * deferred stop in onLimitReached run there.
     */
    private Handler handler = new Handler();
    /**
     * Polls every 40 ms until the surface is ready, the music is prepared and, while recording,
     * the recorder is ready. It then starts a Timer that requests a render and a tick every 40 ms,
     * which is 25 per second. Once the Timer runs, it does not repost itself.
     */
    private Runnable renderLoop = new Runnable() {
        @Override
        public void run() {
            if (surfaceView != null &&
                    surfaceView.isReady() &&
                    player != null && player.isPrepared() && isPlaybackReady()) {
                // Replaces the timer field, so the next stop cancels this timer.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (surfaceView != null) surfaceView.requestRender();
                        if (callback != null) callback.onTick();

                    }
                }, 0, 40);
            } else {
                handler.postDelayed(renderLoop, 40);
            }
        }
    };


    public RhythmController(RhythmSurfaceView surfaceView, Context context) {
        this.context = context;
        try {
            // A failure here leaves exportDir set or null but does not stop construction; a folder
            // that cannot be made only fails the export's final move, which reports no saved file.
            exportDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                    .getAbsolutePath() + File.separator + context.getResources().getString(2131689503);
            File dir = new File(exportDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (surfaceView != null) {
            this.surfaceView = surfaceView;
            this.renderer = surfaceView.getRenderer();
        }
        player = new MusicPlayer();
        timer = new Timer();
        videoRecorder = new VideoRecorder(this);
    }

    /**
     * Playback waits for the recorder only while the recorder is active; otherwise nothing blocks
     * it.
     */
    public boolean isPlaybackReady() {
        if (videoRecorder != null && videoRecorder.isActive()) {
            return videoRecorder.isReady();
        }
        return true;
    }

    public void start(Particle particle, String musicPath, int startTime, int endTime, String baseBitmapPath, boolean forExport) {
        try {
            // Cancels the previous timer, player, render loop and drawers first, so calling start
            // again restarts cleanly.
            stop();
            this.musicPath = musicPath;
            this.particle = particle;
            this.baseBitmapPath = baseBitmapPath;
            this.startTime = startTime;
            this.endTime = endTime;
            if (surfaceView != null) {
                // Filter order is fixed: the strength filter first, then the particle effects in
                // descriptor order, then the spectrum filter, with a plain BaseFilter last.
                List<BaseFilter> filters = new ArrayList<>();
                baseFilter = new StrengthFilter();
                filters.add(baseFilter);
                // The stored strength goes to each new strength filter, so a value set before
                // start, or between runs, carries over.
                baseFilter.setFilterStrength(filterStrength);
                if (particle != null && particle.getParticles() != null) {
                    particleEffects.clear();
                    for (int i = 0; i < particle.getParticles().size(); i++) {
                        ParticleEffect effect = EffectFactory.createParticleEffect(context, particle.getParticles().get(i));
                        if (effect != null) {
                            effect.setCallback(this);
                            filters.add(effect);
                            particleEffects.add(effect);
                        }
                    }
                }

                effectFilter = new SpectrumFilter();
                filters.add(effectFilter);
                filters.add(new BaseFilter());
                effectFilter.setCallback(this);
                FilterGroup filterGroup = new FilterGroup(filters);
                surfaceView.setFilterGroup(filterGroup, forExport);
                BitmapRequest request = new BitmapRequest(540, 960, baseBitmapPath, false);
                BitmapLoader loader = new BitmapLoader();
                surfaceView.setBaseBitmap(loader.loadBitmap(context, request));
                drawers.clear();
                if (particle != null && particle.getDrawer() != null) {
                    for (int i = 0; i < particle.getDrawer().length; i++) {
                        RhythmDrawer drawer = EffectFactory.createDrawer(particle.getDrawer()[i]);
                        if (drawer != null) drawers.add(drawer);
                    }
                }
            }

            // The controller is its own player listener, so it receives the levels and the
            // clip-limit callback.
            if (player != null)
                player.play(musicPath, context, RhythmController.this, startTime, endTime);
            handler.post(renderLoop);
            if (callback != null) callback.onStarted();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup is undone by stopping again.
            stop();
        }
    }

    public int getPosition() {
        return player != null ? player.getPosition() : 0;
    }

    public int getFilterProgress() {
        return baseFilter != null ? baseFilter.getProgress() : 0;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Each step has its own try block so that one failure does not skip the rest. The player is
     * released but kept, so the next start reuses the same MusicPlayer.
     */
    public void stop() {
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (player != null) {
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (renderLoop != null) {
                handler.removeCallbacks(renderLoop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            for (RhythmDrawer drawer : drawers) {
                drawer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            drawers.clear();
            if (callback != null) callback.onStopped();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFilterStrength(int filterStrength) {
        this.filterStrength = filterStrength;
        if (baseFilter != null) baseFilter.setFilterStrength(filterStrength);
    }

    public void setCallback(RhythmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLevel(float level) {
        // Levels below 0.1 count as 0, and levels from 0.35 up switch particles to speed 8 and
        // boost the strength filter; in between, speed is 1. The field keeps the raw value for
        // renderFrame while the floored value goes to the callback: 0.05 is stored as 0.05 and
        // reported as 0, and 0.5 gives speed 8.
        this.level = level;
        if (level < 0.1f) level = 0;
        float speed = 1;
        if (level >= 0.35f) {
            speed = 8;
        }
        if (particleEffects != null) {
            for (int i = 0; i < particleEffects.size(); i++) {
                particleEffects.get(i).setSpeed(speed);
            }
        }
        if (baseFilter != null) baseFilter.setBoosted(speed == 8);
        if (callback != null) callback.onLevel(level);
    }

    @Override
    public Bitmap renderFrame() {

        // Each call draws every drawer onto a fresh transparent 720x1280 bitmap, the same size
        // export records at.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (drawers != null) {
            // Iterates a copy, so a stop that clears drawers during this pass does not disturb it.
            ArrayList<RhythmDrawer> renderDrawers = new ArrayList<>(drawers);
            for (int i = 0; i < renderDrawers.size(); i++) {
                RhythmDrawer drawer = renderDrawers.get(i);
                if (drawer != null) drawer.draw(canvas, level, context, spectrum);
            }
        }
        return bitmap;
    }

    @Override
    public void setSpectrum(List<Float> spectrum) {
        // Null or empty input keeps the previous spectrum.
        if (spectrum != null && spectrum.size() > 0) {
            this.spectrum.clear();
            this.spectrum.addAll(spectrum);
        }
    }

    @Override
    public void onWaveform(byte[] bytes) {
    }

    @Override
    public void onLimitReached() {
        // This arrives on the player's Timer thread. While recording, the clip limit ends the
        // recording and keeps the file; otherwise stop is posted to the handler's thread.
        if (videoRecorder != null && videoRecorder.isActive()) {
            endRecording(false);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            });
        }
    }

    @Override
    public void onRecordingFinished() {
        // Runs on the view's UI thread. After a successful move, the preview is stopped and the
        // callback receives exportDir/Video_<millis>.mp4.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                // Only the temporary path set by export() and ending in "tmp" is renamed;
                // endRecording(true) clears tempPath so a dropped export is not saved.
                if (!TextUtils.isEmpty(tempPath)
                        && !TextUtils.isEmpty(fileName)
                        && tempPath.endsWith("tmp")) {
                    try {
                        File tempFile = new File(tempPath);
                        if (tempFile.exists()) {
                            String outPath = exportDir + File.separator + fileName + ".mp4";
                            // A failed move (no export folder, another volume) saves nothing: null.
                            if (!tempFile.renameTo(new File(outPath))) outPath = null;
                            stop();
                            if (callback != null) callback.onVideoSaved(outPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void export() {
        // Needs a renderer, so nothing is exported when the controller was built without a surface
        // view.
        if (renderer == null || videoRecorder == null) return;
        stop();
        // Waits 100 ms after stop before arming the recorder and restarting for export; this
        // Handler uses the caller's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                renderer.setVideoRecorder(videoRecorder);
                renderer.setRecording(true);
                // fileName is reused by onRecordingFinished for the final .mp4 name, and until
                // then the .tmp file sits in the external cache.
                fileName = "Video_" + System.currentTimeMillis();
                tempPath = context.getExternalCacheDir() + File.separator + fileName + ".tmp";
                // The recorder starts before start(), so isPlaybackReady holds the render loop
                // until the recorder reports ready.
                videoRecorder.start(new File(tempPath), 720, 1280, musicPath, startTime);
                start(particle, musicPath, startTime, endTime, baseBitmapPath, true);
            }
        }, 100);
    }

    public void endRecording(boolean discard) {
        if (discard) tempPath = null;
        // The renderer stops feeding frames before the recorder itself is stopped.
        if (renderer != null) renderer.setRecording(false);
        if (videoRecorder != null) videoRecorder.stop(discard);
    }

    public interface RhythmCallback {
        /** outPath is null when the recording could not be moved into the export folder. */
        void onVideoSaved(String outPath);

        void onStopped();

        void onLevel(float level);

        void onStarted();

        void onTick();
    }
}
