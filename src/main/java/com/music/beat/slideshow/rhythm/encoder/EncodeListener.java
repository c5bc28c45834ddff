package com.music.beat.slideshow.rhythm.encoder;

/**
 * Hears when an encoder's codec is ready for input and when its drain thread has ended.
 */
public interface EncodeListener {
    void onPrepared(MediaEncoder encoder);

    /**
     * Called on the drain thread, after the codec has been released.
     */
    void onStopped(MediaEncoder encoder);
}
