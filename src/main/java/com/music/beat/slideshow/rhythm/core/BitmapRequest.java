package com.music.beat.slideshow.rhythm.core;

/**
 * What BitmapLoader should load: the target size in pixels and the image path, read from the app
 * assets when fromAssets is set, else from the file system.
 */
public class BitmapRequest {
    public float width;
    public float height;
    public String path;
    /**
     * The fields are public and not final, so everyone holding this request sees any later change
     * to it.
     */
    public boolean fromAssets;

    public BitmapRequest(float width, float height, String path, boolean fromAssets) {
        this.width = width;
        this.height = height;
        this.path = path;
        this.fromAssets = fromAssets;
    }
}
