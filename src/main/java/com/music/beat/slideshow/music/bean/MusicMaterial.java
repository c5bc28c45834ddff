package com.music.beat.slideshow.music.bean;

import java.io.Serializable;

/**
 * The track of a MusicBean; time is in seconds, data_url is the mp3 and album the cover.
 */
public class MusicMaterial implements Serializable {
    /**
     * Serializable with no serialVersionUID, so Java derives one from the class shape; adding,
     * removing or renaming fields breaks reading older serialized copies.
     */
    private String name;
    private String album;
    private int time;
    private String data_url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getData_url() {
        return data_url;
    }

    public void setData_url(String data_url) {
        this.data_url = data_url;
    }
}
