/*
 * Keeps downloaded music as .mp3 files in a music folder under the app's external files directory,
 * building on FileCache with its own store key and config file. Paths are built as folder plus
 * entity name plus extension. isDownloaded and download both check that those paths stay inside
 * the folder before touching the file or DownloadManager.
 */
package com.cynefen.videoeditor.material.store.music;

import android.content.Context;

import base.lib.core.App;
import base.lib.core.data.cache.FileCache;
import base.lib.core.data.remote.download.DownloadListener;
import base.lib.core.data.remote.download.DownloadManager;

import java.io.File;
import java.io.IOException;

public class MaterialStore extends FileCache {

    /**
     * Read once when the class loads, so App.context must already be set before MaterialStore is
     * first used.
     */
    public static final String baseDir = App.context.getExternalFilesDir(null).getPath();
    private String musicDir;

    public MaterialStore(Context context) {
        super(context, new File(baseDir + "/music/"), "music.config");
        // Ends with a slash, so callers append a file name directly; for example, the name "song"
        // gives <baseDir>/music/song.mp3.
        musicDir = baseDir + "/music/";
    }

    @Override
    protected String getStoreKey() {
        return "key_music_store";
    }

    public void bindListener(DownloadListener listener, String url) {
        DownloadManager.getInstance().registerListener(listener, url);
    }

    public String getMusicDir() {
        return musicDir;
    }

    public String getLocalPath(MusicEntity entity) {
        return getMusicDir() + entity.getName() + ".mp3";
    }


    public boolean isDownloading(MusicEntity entity) {
        if (entity != null) {
            return DownloadManager.getInstance().isDownloading(entity.getUrl());
        }
        return false;
    }

    public boolean isDownloaded(MusicEntity entity) {
        if (entity == null) {
            return false;
        }
        String mp3Path = getMusicDir() + entity.getName() + ".mp3";
        if (!isInMusicDir(mp3Path)) {
            return false;
        }
        return new File(mp3Path).exists();
    }

    private boolean isInMusicDir(String path) {
        try {
            String base = new File(getMusicDir()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Canonical paths resolve ".." and links, so a name like "../x" lands outside the
            // folder and fails. Adding the separator also rejects a sibling folder such as music2,
            // whose path shares the same prefix.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void download(MusicEntity entity, DownloadListener downloadListener, Context context) {
        if (entity != null) {
            DownloadManager manager = DownloadManager.getInstance();
            boolean remote = entity.getType() == 33;
            String url = entity.getUrl();
            String tempPath = getMusicDir() + entity.getName() + ".tmp";
            String mp3Path = getMusicDir() + entity.getName() + ".mp3";
            if (!isInMusicDir(tempPath) || !isInMusicDir(mp3Path)) {
                return;
            }
            manager.download(remote, context, url, tempPath, mp3Path, downloadListener);
        }
    }
}
