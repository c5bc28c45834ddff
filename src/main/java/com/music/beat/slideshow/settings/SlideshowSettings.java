/*
 * Holds one public, mutable slideshow position value.
 */
package com.music.beat.slideshow.settings;

public class SlideshowSettings {
    public int position;
}
