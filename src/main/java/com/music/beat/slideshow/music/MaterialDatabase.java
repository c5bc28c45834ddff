/*
 * Room database type that exposes the music DAO through one abstract accessor.
 */
package com.music.beat.slideshow.music;

import androidx.room.RoomDatabase;

import com.music.beat.slideshow.music.bean.MusicDao;

public abstract class MaterialDatabase extends RoomDatabase {
    public abstract MusicDao musicDao();
}
