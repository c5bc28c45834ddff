/*
 * Sets up an H.264 ("video/avc") MediaCodec encoder that takes its frames from an input Surface.
 * prepare() first checks for a device encoder that lists that MIME type with the surface color
 * format. It then configures size, a width-based bit rate, 25 fps and a key frame every 3 seconds,
 * creates the input surface between configure and start, and notifies the listener. Callers render
 * into getInputSurface(); stop() signals end of input, and release() frees the surface before the
 * base class release.
 */
package com.music.beat.slideshow.rhythm.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

@TargetApi(18)
public class MediaVideoEncoder extends MediaEncoder {

    private final int width;
    private final int height;

    private Surface inputSurface;

    public MediaVideoEncoder(MediaMuxer muxer, EncodeListener listener, int width, int height, EncoderMode encoderMode) {
        super(muxer, listener, encoderMode);

        this.width = width;
        this.height = height;

        init();
    }

    /**
     * <p>
     * 建议使用默认的计算方法，不建议自行修改
     * @return 视频编码比特率
     */
    private int calculateBitRate() {
        // Depends only on width: width × 1024 × 25 × 0.07, times 3 on Lollipop and newer or times
        // 4 before. Example: width 1280 gives about 6,881,280 on Lollipop+ and about 9,175,040 on
        // older releases.
        int bitRate;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bitRate = (int) (width * 1024.0f * 25.0f * 1.0f * 0.07f * 3.0f);
        } else {
            bitRate = (int) (width * 1024.0f * 25.0f * 1.0f * 0.07f * 4.0f);
        }

        // A nonzero remainder r mod 64 is added, so bitRate + r is returned; a remainder of 0
        // leaves the value as it is.
        int modify = bitRate % 64;
        if (modify != 0) {
            bitRate = bitRate + modify;
        }

        return bitRate;
    }

    @Override
    public boolean isRunning() {
        return super.isRunning();
    }


    /**
     * Only COLOR_FormatSurface is listed, so an encoder qualifies only if it accepts Surface
     * input.
     */
    protected static int[] surfaceColorFormats = {// for API>=18
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,};

    private static final boolean isSupportedColorFormat(int colorFormat) {
        final int n = surfaceColorFormats != null ? surfaceColorFormats.length : 0;
        for (int i = 0; i < n; i++) {
            if (surfaceColorFormats[i] == colorFormat) {
                return true;
            }
        }
        return false;
    }

    protected static final int selectColorFormat(final MediaCodecInfo codecInfo, final String mimeType) {
        int result = 0;
        MediaCodecInfo.CodecCapabilities caps;
        try {
            // Priority is raised for the capabilities query and set to NORM_PRIORITY in finally,
            // not back to whatever the thread had before.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            caps = codecInfo.getCapabilitiesForType(mimeType);
        } finally {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }
        int colorFormat;
        // Returns the first listed format found in surfaceColorFormats, or 0 after logging when
        // none matches.
        for (int i = 0; i < caps.colorFormats.length; i++) {
            colorFormat = caps.colorFormats[i];
            if (isSupportedColorFormat(colorFormat)) {
                if (result == 0)
                    result = colorFormat;
                break;
            }

        }
        if (result == 0)
            Log.e("MediaVideoEncoder", "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
        return result;
    }

    /**
     * select the first codec that match a specific MIME type
     *
     * @param mimeType
     * @return null if no codec matched
     */
    protected static final MediaCodecInfo selectCodecInfo(final String mimeType) {
        // Walks MediaCodecList in order and returns the first encoder listing the MIME type,
        // compared ignoring case, that also offers a surface color format.
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                final String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(mimeType)) {
                        if (selectColorFormat(codecInfo, mimeType) > 0) {
                            return codecInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void prepare() throws IOException {
        // Resets track, end-of-stream and muxer flags before a new codec is set up.
        trackIndex = -1;
        endOfStream = false;
        muxerStarted = false;
        // select the first codec that match a specific MIME type
        final MediaCodecInfo videoCodecInfo = selectCodecInfo("video/avc");
        // With no suitable encoder the method returns quietly: no codec or input surface is
        // created here and the listener is not told.
        if (videoCodecInfo == null) {
            Log.e("MediaVideoEncoder", "Unable to find an appropriate codec for video/avc");
            return;
        }

        final MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        // API >= 18
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, calculateBitRate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);

        // The codec is created by MIME type; the codec info found above only decides whether to go
        // on.
        mediaCodec = MediaCodec.createEncoderByType("video/avc");
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // get Surface for encoder input; this method can only be called between
        // configure and start
        inputSurface = mediaCodec.createInputSurface();
        mediaCodec.start();
        // An exception from the listener is logged and not rethrown, so prepare still completes.
        if (listener != null) {
            try {
                listener.onPrepared(this);
            } catch (final Exception e) {
                Log.e("MediaVideoEncoder", "prepare:", e);
            }
        }
    }

    @Override
    protected void release() {
        // The input surface is released and nulled before the base release, after which
        // getInputSurface returns null.
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        super.release();
    }

    @Override
    protected void stop() {
        try {
            if (mediaCodec != null) {
                // With Surface input, end of stream is signalled on the codec itself. A failure is
                // only printed, and endOfStream is set either way.
                mediaCodec.signalEndOfInputStream();// API >= 18
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        endOfStream = true;
    }


    public Surface getInputSurface() {
        return inputSurface;
    }
}
