/*
 * Mode MediaVideoEncoder passes to its base class constructor.
 */
package com.music.beat.slideshow.rhythm.encoder;

public enum EncoderMode {
    MEDIA_RECORD, MEDIA_PUSH
}
