package com.music.beat.slideshow.music;

import com.cynefen.videoeditor.material.store.music.MusicEntity;

/**
 * Holds either a paging request (page, pageSize, music) or an id/path pair; the constructor used
 * decides which fields are set.
 */
public class MusicParam {

    public int id;
    public String path;

    public int page;
    public int pageSize;
    public MusicEntity music;

    public MusicParam(int page, int pageSize, MusicEntity music) {
        this.page = page;
        this.pageSize = pageSize;
        this.music = music;
    }

    public MusicParam(int id, String path) {
        this.id = id;
        this.path = path;
    }
}
