package com.music.beat.slideshow.rhythm.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MP4 file shared by the encoders of a recording. Tracks must all be added before start();
 * samples written before start() or after stop() are dropped.
 */
public class MediaMuxer {
    private final android.media.MediaMuxer muxer;
    private boolean started;
    private boolean stopped;

    public MediaMuxer(String path) throws IOException {
        muxer = new android.media.MediaMuxer(path, android.media.MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Only valid before start: the platform muxer rejects new tracks once it has started.
     */
    public synchronized int addTrack(MediaFormat format) {
        return muxer.addTrack(format);
    }

    public synchronized void start() {
        // Starts at most once, and never after stop.
        if (started || stopped) return;
        muxer.start();
        started = true;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void writeSampleData(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Drops the sample silently rather than throwing.
        if (!started || stopped) return;
        muxer.writeSampleData(trackIndex, buffer, info);
    }

    /**
     * Finishes the file and frees the muxer; safe to call more than once.
     */
    public synchronized void stop() {
        if (stopped) return;
        // Marked first so a stop that throws is not attempted again; the platform muxer is
        // released either way.
        stopped = true;
        try {
            if (started) muxer.stop();
        } finally {
            started = false;
            muxer.release();
        }
    }
}
