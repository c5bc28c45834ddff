package com.music.beat.slideshow.rhythm.core;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import com.music.beat.slideshow.rhythm.encoder.EncodeListener;
import com.music.beat.slideshow.rhythm.encoder.EncoderMode;
import com.music.beat.slideshow.rhythm.encoder.MediaEncoder;
import com.music.beat.slideshow.rhythm.encoder.MediaEncoderHost;
import com.music.beat.slideshow.rhythm.encoder.MediaMuxer;
import com.music.beat.slideshow.rhythm.encoder.MediaVideoEncoder;
import com.music.beat.slideshow.rhythm.encoder.ReleasableSurfaceEncoder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records one MP4: the H.264 video the renderer draws into the encoder's input surface, and the
 * music's audio copied from the clip start for as long as the recording ran. setPaused(false) ends
 * and keeps the file, setPaused(true) drops it; either may come from another thread than the GL one.
 */
public class VideoRecorder implements EncodeListener {
    private static final String TAG = "VideoRecorder";

    private final Callback callback;
    private MediaMuxer muxer;
    private MediaVideoEncoder encoder;
    private MediaExtractor extractor;
    private int audioTrack = -1;
    private boolean active;
    private volatile boolean ready;
    private boolean discard;
    private long startNanos;
    private int width;
    private int height;
    private long durationUs;
    private MediaEncoderHost host;
    private ReleasableSurfaceEncoder windowSurface;

    public VideoRecorder(Callback callback) {
        this.callback = callback;
    }

    public synchronized boolean isActive() {
        return active;
    }

    /**
     * True once the encoder can take frames.
     */
    public boolean isReady() {
        return ready;
    }

    public synchronized void start(File out, int width, int height, String musicPath, int startMs) {
        this.width = width;
        this.height = height;
        ready = false;
        discard = false;
        audioTrack = -1;
        try {
            muxer = new MediaMuxer(out.getAbsolutePath());
            openAudio(musicPath, startMs);
            active = true;
            startNanos = System.nanoTime();
            encoder = new MediaVideoEncoder(muxer, this, width, height, EncoderMode.MEDIA_RECORD);
            if (!encoder.isRunning()) {
                Log.e(TAG, "no video encoder");
                active = false;
                releaseAudio();
                muxer.stop();
            }
        } catch (IOException e) {
            Log.e(TAG, "start failed", e);
            active = false;
            releaseAudio();
        }
    }

    /**
     * Adds the music's first audio track to the muxer, read from the clip start.
     */
    private void openAudio(String musicPath, int startMs) {
        if (TextUtils.isEmpty(musicPath)) return;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(musicPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    extractor.seekTo(startMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    audioTrack = muxer.addTrack(format);
                    return;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "no audio from " + musicPath, e);
        }
        releaseAudio();
    }

    /**
     * Frame size of the current or last recording.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Ends the recording: false keeps the file and reports it through the callback, true drops it.
     */
    public void setPaused(boolean discard) {
        MediaVideoEncoder stopping;
        synchronized (this) {
            if (!active) return;
            active = false;
            this.discard = discard;
            durationUs = (System.nanoTime() - startNanos) / 1000;
            stopping = encoder;
        }
        stopping.requestStop();
    }

    /**
     * GL thread: draws one frame into the encoder's input surface through the preview's EGL
     * context, stamped with the time since the recording started.
     */
    public synchronized void drawFrame(Runnable draw) {
        if (!active || !ready || encoder == null || encoder.getInputSurface() == null) return;
        if (windowSurface == null) {
            host = new MediaEncoderHost();
            windowSurface = new ReleasableSurfaceEncoder(host, encoder.getInputSurface(), false);
        }
        windowSurface.makeCurrent();
        draw.run();
        windowSurface.setPresentationTime(System.nanoTime() - startNanos);
        windowSurface.swapBuffers();
        host.makeViewCurrent();
    }

    /**
     * GL thread: drops the EGL surface of a finished recording.
     */
    public synchronized void releaseSurface() {
        if (windowSurface != null && !active) {
            windowSurface.release();
            windowSurface = null;
            host = null;
        }
    }

    @Override
    public void onPrepared(MediaEncoder encoder) {
        ready = true;
    }

    /**
     * Drain thread: the video is complete, so the audio goes in and the file is closed.
     */
    @Override
    public void onStopped(MediaEncoder stopped) {
        boolean keep;
        synchronized (this) {
            keep = !discard;
            ready = false;
            try {
                if (keep) writeAudio();
            } catch (Exception e) {
                Log.e(TAG, "audio copy failed", e);
            }
            releaseAudio();
            try {
                muxer.stop();
            } catch (Exception e) {
                Log.e(TAG, "muxer stop failed", e);
            }
        }
        if (keep && callback != null) callback.onRecordingFinished();
    }

    private void writeAudio() {
        if (extractor == null || audioTrack < 0) return;
        ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long firstUs = -1;
        while (true) {
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) break;
            long sampleUs = extractor.getSampleTime();
            if (firstUs < 0) firstUs = sampleUs;
            long timeUs = sampleUs - firstUs;
            if (timeUs > durationUs) break;
            info.set(0, size, timeUs, (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(audioTrack, buffer, info);
            if (!extractor.advance()) break;
        }
    }

    private void releaseAudio() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    public interface Callback {
        void onRecordingFinished();
    }
}
