/*
 * Abstract class with no members and no behaviour of its own.
 */
package com.music.beat.slideshow.rhythm.core;

public abstract class RhythmBase {
}
