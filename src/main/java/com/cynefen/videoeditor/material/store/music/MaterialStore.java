package com.cynefen.videoeditor.material.store.music;

import android.content.Context;

import base.lib.core.App;
import base.lib.core.data.cache.FileCache;
import base.lib.core.data.remote.download.DownloadListener;
import base.lib.core.data.remote.download.DownloadManager;

import java.io.File;
import java.io.IOException;

public class MaterialStore extends FileCache {

    public static final String baseDir = App.context.getExternalFilesDir(null).getPath();
    private String musicDir;

    public MaterialStore(Context context) {
        super(context, new File(new StringBuilder(baseDir).append("/music/").toString()), "music.config");
        musicDir = new StringBuilder(baseDir).append("/music/").toString();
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
        StringBuilder sb = new StringBuilder();
        sb.append(getMusicDir()).append(entity.getName()).append(".mp3");
        return sb.toString();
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
        StringBuilder sb = new StringBuilder();
        sb.append(getMusicDir()).append(entity.getName()).append(".mp3");
        if (!isInMusicDir(sb.toString())) {
            return false;
        }
        return new File(sb.toString()).exists();
    }

    private boolean isInMusicDir(String path) {
        try {
            String base = new File(getMusicDir()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void download(MusicEntity entity, DownloadListener downloadListener, Context context) {
        if (entity != null) {
            DownloadManager manager = DownloadManager.getInstance();
            boolean isMusicType = entity.getType() == 33;
            String url = entity.getUrl();
            StringBuilder tempBuilder = new StringBuilder();
            tempBuilder.append(getMusicDir()).append(entity.getName()).append(".tmp");
            String tempPath = tempBuilder.toString();
            StringBuilder mp3Builder = new StringBuilder();
            mp3Builder.append(getMusicDir()).append(entity.getName()).append(".mp3");
            if (!isInMusicDir(tempPath) || !isInMusicDir(mp3Builder.toString())) {
                return;
            }
            manager.download(isMusicType, context, url, tempPath, mp3Builder.toString(), downloadListener);
        }
    }
}
