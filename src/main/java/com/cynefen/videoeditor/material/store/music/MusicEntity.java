package com.cynefen.videoeditor.material.store.music;

/**
 * One track of the editor's music strip. type 33 = store track, 34 = bundled asset track, 35 = a
 * track picked on the device (url is then a local file path). time is in seconds.
 */
public class MusicEntity {
    private int id;
    private String name;
    private String album;
    private String url;
    private int type;
    private int time;

    public void setId(int id) {
        this.id = id;
    }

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

    public String getUrl() {
        return url;
    }

    /**
     * For type 35 this is a local file path rather than a remote address.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTime() {
        return time;
    }

    /**
     * Seconds, not milliseconds: a three-minute track is 180.
     */
    public void setTime(int time) {
        this.time = time;
    }
}
