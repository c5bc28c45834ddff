/*
 * Builds the music list shown to callers and records which music is assigned to slot positions,
 * all through one lazily created shared instance. Each getMusicList call rebuilds one reused list:
 * two built-in entries first, then whatever the repository returns. Slot assignments live in a
 * separate map that setSlotMusic filters and getSlotMusic reads.
 */
package com.music.beat.slideshow.musiclist;

import com.cynefen.videoeditor.material.store.music.MusicEntity;
import com.cynefen.videoeditor.material.store.music.MusicRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicListManager {
    private static MusicListManager instance;
    private List<MusicEntity> musicList = new ArrayList<>();
    private Map<Integer, MusicEntity> slotMusic = new HashMap<>();

    public static MusicListManager getInstance() {
        if (instance == null) {
            synchronized (MusicListManager.class) {
                if (instance == null)
                    instance = new MusicListManager();
            }
        }
        return instance;
    }

    public MusicEntity getSlotMusic(int slotPos) {
        // Returns null for any slot never given music.
        return slotMusic.get(slotPos);
    }

    public List<MusicEntity> getMusicList() {
        // Clearing first stops entries piling up across calls; the same list object is returned
        // each time, so lists from earlier calls change too.
        musicList.clear();
        addBuiltinEntries();
        addStoreEntries();
        return musicList;
    }

    private void addBuiltinEntries() {
        MusicEntity storeEntity = new MusicEntity();
        storeEntity.setName("STORE");
        storeEntity.setAlbum("music/my/plus_my_music_icon.png");
        storeEntity.setUrl("music/my/plus_my_music_icon.png");
        musicList.add(storeEntity);

        MusicEntity spectreEntity = new MusicEntity();
        spectreEntity.setName("Spectre");
        spectreEntity.setAlbum("music/happiness/icon.png");
        spectreEntity.setType(34);
        spectreEntity.setUrl("music/happiness/spectre.mp3");
        spectreEntity.setTime(28);
        musicList.add(spectreEntity);
    }

    private void addStoreEntries() {
        musicList.addAll(MusicRepository.getInstance().getMusicList());
    }

    // Only slots 17 to 20 take music, and only entries of type 35.
    public void setSlotMusic(int slotPos, MusicEntity musicEntity) {
        // A null entity throws only when slotPos is in range, since the range check runs first;
        // rejected calls are silently ignored.
        if (slotPos >= 17 && slotPos <= 20 && musicEntity.getType() == 35)
            slotMusic.put(slotPos, musicEntity);
    }
}
