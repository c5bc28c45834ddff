package com.music.beat.slideshow.rhythm.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A codec whose output a thread of its own drains into the muxer: the track is added and the muxer
 * started when the codec reports its output format, and the thread ends at the end-of-stream buffer.
 */
public abstract class MediaEncoder implements Runnable {
    private static final String TAG = "MediaEncoder";
    private static final long TIMEOUT_US = 10000;
    /**
     * Empty polls accepted after end of input (about a second): a codec that was never fed may
     * never hand back its end-of-stream buffer.
     */
    private static final int MAX_IDLE_AFTER_END = 100;

    protected MediaCodec mediaCodec;
    protected int trackIndex = -1;
    /**
     * Written by stop on the caller's thread and read by the drain thread.
     */
    protected volatile boolean endOfStream;
    protected boolean muxerStarted;
    protected EncodeListener listener;
    protected final MediaMuxer muxer;
    protected final EncoderMode encoderMode;
    private volatile boolean running;

    public MediaEncoder(MediaMuxer muxer, EncodeListener listener, EncoderMode encoderMode) {
        this.muxer = muxer;
        this.listener = listener;
        this.encoderMode = encoderMode;
    }

    /**
     * Prepares the codec, then starts the drain thread when a codec was made.
     */
    protected void init() {
        try {
            prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare failed", e);
        }
        // When prepare throws or leaves mediaCodec null, no thread starts, running stays false and
        // onStopped never fires.
        if (mediaCodec != null) {
            running = true;
            new Thread(this, getClass().getSimpleName()).start();
        }
    }

    public boolean isRunning() {
        return running;
    }

    protected abstract void prepare() throws IOException;

    /**
     * Ends the input; the drain thread then finishes the stream and releases the codec.
     */
    protected void stop() {
        // In run this flag only starts the count of empty polls toward MAX_IDLE_AFTER_END.
        endOfStream = true;
    }

    /**
     * Asks the encoder to end its stream.
     */
    public void requestStop() {
        stop();
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int idleAfterEnd = 0;
        try {
            while (true) {
                int result = drain(info);
                if (result < 0) break;
                // The count is a total, not a run: output between empty polls does not reset it.
                if (endOfStream && result == 0 && ++idleAfterEnd > MAX_IDLE_AFTER_END) {
                    Log.w(TAG, "no end-of-stream buffer from the codec");
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "drain failed", e);
        }
        // Reached after the end-of-stream buffer, the idle limit or an exception alike, so the
        // codec is freed before the listener hears of it.
        release();
        running = false;
        if (listener != null) listener.onStopped(this);
    }

    /**
     * Takes one output buffer from the codec. Returns -1 at end of stream, 0 when nothing came and
     * 1 otherwise.
     */
    private int drain(MediaCodec.BufferInfo info) {
        int index = mediaCodec.dequeueOutputBuffer(info, TIMEOUT_US);
        if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
            return 0;
        }
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = mediaCodec.getOutputFormat();
            // The output format arrives once per codec, before any data; the muxer wrapper ignores
            // start calls after the first.
            trackIndex = muxer.addTrack(format);
            muxer.start();
            muxerStarted = true;
            return 1;
        }
        // Other negative codes carry no buffer; they count as activity, not as an empty poll.
        if (index < 0) {
            return 1;
        }
        ByteBuffer data = mediaCodec.getOutputBuffer(index);
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // The codec data already went to the muxer inside the output format.
            info.size = 0;
        }
        // Samples that arrive before the muxer has started are dropped.
        if (info.size > 0 && muxerStarted && data != null) {
            // Limits the buffer to the bytes the codec reported as valid.
            data.position(info.offset);
            data.limit(info.offset + info.size);
            muxer.writeSampleData(trackIndex, data, info);
        }
        // Every dequeued buffer goes back to the codec, whether it was written or not.
        mediaCodec.releaseOutputBuffer(index, false);
        return (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ? -1 : 1;
    }

    /**
     * Stops and frees the codec; called by the drain thread once it ends.
     */
    protected void release() {
        if (mediaCodec != null) {
            try {
                // A stop failure is only logged, so release still frees the codec.
                mediaCodec.stop();
            } catch (Exception e) {
                Log.e(TAG, "codec stop failed", e);
            }
            mediaCodec.release();
            mediaCodec = null;
        }
    }
}
