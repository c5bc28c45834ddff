/*
 * Stored music row: five public, nullable string columns.
 */
package com.music.beat.slideshow.music.bean;

public class MusicEntity {
    public String path;
    public String icon;
    public String name;
    public String uid;
    public String netPath;
}
