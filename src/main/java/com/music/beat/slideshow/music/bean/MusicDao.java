package com.music.beat.slideshow.music.bean;

import java.util.List;

/**
 * Stored music rows: read all, insert a batch, delete one.
 */
public interface MusicDao {
    List<MusicEntity> getAll();

    void insertAll(MusicEntity... entities);

    void delete(MusicEntity entity);
}
