package com.music.beat.slideshow.rhythm.core;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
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
import com.music.beat.slideshow.rhythm.encoder.WindowSurface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Records one MP4: the H.264 video the renderer draws into the encoder's input surface, stamped
 * with the music's position, and the music from the clip start, encoded to AAC, for as long as the
 * recording ran. stop(false) ends and keeps the file, stop(true) drops it; either may come
 * from another thread than the GL one.
 */
public class VideoRecorder implements EncodeListener {
    private static final String TAG = "VideoRecorder";
    /**
     * Each codec wait is at most 10 ms, so the loop keeps cycling through input, decode and
     * encode.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * The player plays at most 25 s, so no more music is encoded.
     */
    private static final long MAX_AUDIO_US = 25000000L;
    /**
     * AAC's sampling frequency indices, for the track's AudioSpecificConfig.
     */
    private static final List<Integer> AAC_SAMPLE_RATES = Arrays.asList(96000, 88200, 64000, 48000, 44100,
            32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350);

    private final Callback callback;
    private MediaMuxer muxer;
    private MediaVideoEncoder encoder;
    private Thread audioThread;
    private List<byte[]> audioFrames;
    private List<MediaCodec.BufferInfo> audioInfos;
    /**
     * -1 means the file has no audio track.
     */
    private int audioTrack = -1;
    private boolean active;
    private volatile boolean ready;
    private boolean discard;
    private int clipStartMs;
    private long lastFrameNanos;
    private int width;
    private int height;
    private long durationUs;
    private MediaEncoderHost host;
    private WindowSurface windowSurface;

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
        // Every field is reset, so one recorder can make several recordings one after another.
        ready = false;
        discard = false;
        audioTrack = -1;
        audioThread = null;
        clipStartMs = startMs;
        lastFrameNanos = -1;
        try {
            // openAudio adds its track to this muxer, so the muxer must exist first.
            muxer = new MediaMuxer(out.getAbsolutePath());
            openAudio(musicPath, startMs);
            active = true;
            encoder = new MediaVideoEncoder(muxer, this, width, height, EncoderMode.MEDIA_RECORD);
            if (!encoder.isRunning()) {
                Log.e(TAG, "no video encoder");
                active = false;
                muxer.stop();
            }
        } catch (IOException e) {
            Log.e(TAG, "start failed", e);
            active = false;
        }
    }

    /**
     * Adds an AAC track for the music's first audio track to the muxer, and starts encoding it
     * from the clip start on a thread of its own, which then releases the extractor.
     */
    private void openAudio(String musicPath, final int startMs) {
        // No music path gives a video-only file.
        if (TextUtils.isEmpty(musicPath)) return;
        final MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(musicPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                final MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    // Seeking to the previous sync point starts decoding at or before the clip
                    // start; encodeAudio drops the part before it.
                    extractor.seekTo(startMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    final MediaFormat aac = aacFormat(format);
                    // The track is added before the audio thread starts, and writeAudio writes to
                    // this index.
                    audioTrack = muxer.addTrack(aac);
                    // The audio thread fills these lists; writeAudio reads them only after join.
                    final List<byte[]> frames = audioFrames = new ArrayList<>();
                    final List<MediaCodec.BufferInfo> infos = audioInfos = new ArrayList<>();
                    audioThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                encodeAudio(extractor, format, aac, startMs * 1000L, frames, infos);
                            } catch (Exception e) {
                                Log.e(TAG, "audio encoding failed", e);
                            } finally {
                                // Once the thread is started, it alone releases the extractor; the
                                // return below skips the release at the end.
                                extractor.release();
                            }
                        }
                    }, "AudioEncoder");
                    audioThread.start();
                    return;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "no audio from " + musicPath, e);
        }
        // Reached when there is no audio track or setup failed.
        extractor.release();
    }

    /**
     * AAC LC at the track's sample rate and channel count, with the AudioSpecificConfig the MP4
     * track needs as csd-0.
     */
    private static MediaFormat aacFormat(MediaFormat track) {
        int rate = track.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = track.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int index = AAC_SAMPLE_RATES.indexOf(rate);
        // Thrown for rates AAC cannot signal; openAudio catches it and the recording has no audio.
        if (index < 0) throw new IllegalArgumentException("no AAC sample rate " + rate);
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels);
        aac.setInteger(MediaFormat.KEY_AAC_PROFILE, profile);
        aac.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        aac.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{
                (byte) (profile << 3 | index >> 1), (byte) ((index & 1) << 7 | channels << 3)}));
        return aac;
    }

    /**
     * Audio thread: decodes the music to 16-bit PCM and encodes the clip window, at most 25 s,
     * to AAC frames kept in memory until the video is complete. PCM time is counted in bytes from
     * the first decoded buffer, so what the seek left before the clip start is dropped.
     */
    private static void encodeAudio(MediaExtractor extractor, MediaFormat track, MediaFormat aac, long startUs,
                                    List<byte[]> frames, List<MediaCodec.BufferInfo> infos) throws IOException {
        MediaCodec decoder = MediaCodec.createDecoderByType(track.getString(MediaFormat.KEY_MIME));
        MediaCodec encoder = null;
        try {
            decoder.configure(track, null, null, 0);
            decoder.start();
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(aac, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            // 16-bit PCM is 2 bytes per channel; stereo at 44100 Hz gives a 4-byte frame and
            // 176,400 bytes per second.
            int frameSize = 2 * aac.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            long bytesPerSecond = (long) frameSize * aac.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            MediaCodec.BufferInfo decoded = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo encoded = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean lastPcm = false;
            boolean pcmDone = false;
            int pcmIndex = -1;
            ByteBuffer pcm = null;
            long at = 0;
            long from = -1;
            long to = 0;
            while (true) {
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
                        // A negative size means the track has ended; an empty buffer then carries
                        // END_OF_STREAM to the decoder.
                        inputDone = size < 0;
                        // getSampleTime returns -1 once the track has ended, hence the clamp to 0.
                        decoder.queueInputBuffer(in, 0, Math.max(size, 0), Math.max(extractor.getSampleTime(), 0),
                                inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        extractor.advance();
                    }
                }
                if (pcmIndex < 0 && !pcmDone) {
                    pcmIndex = decoder.dequeueOutputBuffer(decoded, TIMEOUT_US);
                    if (pcmIndex >= 0) {
                        pcm = decoder.getOutputBuffer(pcmIndex);
                        lastPcm = (decoded.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        if (from < 0) {
                            // Bytes from the first decoded buffer to the clip start, rounded down
                            // to whole frames; start 10,000,000 µs and buffer at 9,950,000 µs give
                            // 8,820 bytes at 176,400 B/s. A first buffer past the start gives 0.
                            from = Math.max(0, (startUs - decoded.presentationTimeUs) * bytesPerSecond / 1000000 / frameSize * frameSize);
                            // 25 s of PCM after from, e.g. 4,410,000 bytes at 176,400 B/s.
                            to = from + MAX_AUDIO_US * bytesPerSecond / 1000000;
                        }
                        // Skipping can span several buffers until at reaches from.
                        int skip = (int) Math.min(pcm.remaining(), Math.max(0, from - at));
                        pcm.position(pcm.position() + skip);
                        at += skip;
                        // An emptied buffer is released, except the last one, which still has to
                        // pass END_OF_STREAM to the encoder.
                        if (!pcm.hasRemaining() && !lastPcm) {
                            decoder.releaseOutputBuffer(pcmIndex, false);
                            pcmIndex = -1;
                        }
                    }
                }
                if (pcmIndex >= 0) {
                    int in = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer input = encoder.getInputBuffer(in);
                        // Limited by the encoder's room and the bytes left in the window; it can
                        // be 0 for the final buffer.
                        int size = (int) Math.min(Math.min(pcm.remaining(), input.remaining()), Math.max(0, to - at));
                        // Limiting a duplicate leaves pcm's own limit intact.
                        ByteBuffer part = pcm.duplicate();
                        part.limit(part.position() + size);
                        input.put(part);
                        // Time from bytes since the clip start, taken before at advances; 176,400
                        // bytes in gives 1,000,000 µs.
                        long timeUs = Math.max(0, at - from) * 1000000 / bytesPerSecond;
                        pcm.position(pcm.position() + size);
                        at += size;
                        // Input ends at the 25 s window or when the decoded music ends.
                        pcmDone = at >= to || (lastPcm && !pcm.hasRemaining());
                        encoder.queueInputBuffer(in, 0, size, timeUs, pcmDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        if (pcmDone || !pcm.hasRemaining()) {
                            decoder.releaseOutputBuffer(pcmIndex, false);
                            pcmIndex = -1;
                        }
                    }
                }
                int out = encoder.dequeueOutputBuffer(encoded, TIMEOUT_US);
                if (out >= 0) {
                    // Config buffers are skipped because csd-0 is already in the track format.
                    if ((encoded.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && encoded.size > 0) {
                        byte[] frame = new byte[encoded.size];
                        encoder.getOutputBuffer(out).get(frame);
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        // Offset 0 because the frame was copied into its own array; every AAC
                        // frame is marked a key frame.
                        info.set(0, encoded.size, encoded.presentationTimeUs, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                        frames.add(frame);
                        infos.add(info);
                    }
                    encoder.releaseOutputBuffer(out, false);
                    // The only normal exit is the encoder's END_OF_STREAM; errors propagate to the
                    // thread's handler.
                    if ((encoded.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
                }
            }
        } finally {
            decoder.release();
            if (encoder != null) encoder.release();
        }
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
    public void stop(boolean discard) {
        MediaVideoEncoder stopping;
        synchronized (this) {
            if (!active) return;
            active = false;
            this.discard = discard;
            // Recorded length from the music's position, e.g. position 13,500 ms with start 10,000
            // ms gives 3,500,000 µs; writeAudio drops audio past it.
            durationUs = (callback.getPosition() - clipStartMs) * 1000L;
            stopping = encoder;
        }
        // Called outside the lock because onStopped, on the drain thread, takes the same lock.
        stopping.requestStop();
    }

    /**
     * GL thread: draws one frame into the encoder's input surface through the preview's EGL
     * context, stamped with the music's position in the clip, so that it lines up with the audio.
     * A frame whose position is not past the last one's is left out.
     */
    public synchronized void drawFrame(Runnable draw) {
        // Frames are taken only between onPrepared and stop.
        if (!active || !ready || encoder == null || encoder.getInputSurface() == null) return;
        // E.g. position 10,040 ms with start 10,000 ms stamps the frame at 40,000,000 ns.
        long nanos = (callback.getPosition() - clipStartMs) * 1000000L;
        // The millisecond position can repeat between frames; skipping keeps presentation times
        // strictly increasing.
        if (nanos <= lastFrameNanos) return;
        lastFrameNanos = nanos;
        // Created on the first frame, on the GL thread, and reused for the rest of the recording.
        if (windowSurface == null) {
            host = new MediaEncoderHost();
            windowSurface = new WindowSurface(host, encoder.getInputSurface(), false);
        }
        windowSurface.makeCurrent();
        draw.run();
        windowSurface.setPresentationTime(nanos);
        windowSurface.swapBuffers();
        // The view's context is made current again so the renderer's next draws reach the screen.
        host.makeViewCurrent();
    }

    /**
     * GL thread: drops the EGL surface of a finished recording.
     */
    public synchronized void releaseSurface() {
        // Kept while a recording is active, since drawFrame still needs it.
        if (windowSurface != null && !active) {
            windowSurface.release();
            windowSurface = null;
            host = null;
        }
    }

    @Override
    public void onPrepared(MediaEncoder encoder) {
        // Encoder callback, off the GL thread; hence the volatile flag.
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
                // Audio is written only for a kept file, and only now that the video track is
                // complete.
                if (keep) writeAudio();
            } catch (Exception e) {
                Log.e(TAG, "audio copy failed", e);
            }
            try {
                // The muxer is stopped even if writing audio failed.
                muxer.stop();
            } catch (Exception e) {
                Log.e(TAG, "muxer stop failed", e);
            }
        }
        // The callback runs outside the lock.
        if (keep && callback != null) callback.onRecordingFinished();
    }

    /**
     * Waits for the audio thread, then writes the AAC frames of the time the recording ran.
     */
    private void writeAudio() throws InterruptedException {
        if (audioThread == null || audioTrack < 0) return;
        // Can block until the audio thread has encoded up to 25 s.
        audioThread.join();
        for (int i = 0; i < audioInfos.size(); i++) {
            MediaCodec.BufferInfo info = audioInfos.get(i);
            // Frames are in time order, so the first one past the recorded length ends the copy.
            if (info.presentationTimeUs > durationUs) break;
            muxer.writeSampleData(audioTrack, ByteBuffer.wrap(audioFrames.get(i)), info);
        }
    }

    public interface Callback {
        void onRecordingFinished();

        /**
         * The music's position in the track, in milliseconds.
         */
        int getPosition();
    }
}
