/*
 * An op bar listing music in a horizontal RecyclerView built from MusicListManager's list. The
 * track last saved for slot 20 is inserted at position 1. The bar listens on the EventBus for
 * MusicParam events from inflation until dismiss. Each chosen track is saved to slot 20, placed at
 * position 1 in the adapter and reported to the MusicListener as added at 1.
 */
package com.music.beat.slideshow.rhythm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.beat.slideshow.adapter.MusicListAdapter;
import com.music.beat.slideshow.adapter.spacing.SpacingItemDecoration;
import com.music.beat.slideshow.musiclist.MusicListManager;
import com.music.beat.slideshow.music.MusicParam;
import com.music.beat.slideshow.widget.opbar.NormalOpBar;
import com.cynefen.videoeditor.material.store.music.MusicEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.nordavia.lib.util.ScreenUtil;

public class RhythmMusicBar extends NormalOpBar implements View.OnClickListener
{

    /**
     * Created in initList. It is null before inflation, which setCurSelectedPos and setRhythmMusic
     * check for.
     */
    private MusicListAdapter musicAdapter;

    private MusicListAdapter.MusicListener musicListener;
    /**
     * Last track received through onMessageEvent.
     */
    private MusicEntity selectedMusic;

    public RhythmMusicBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public RhythmMusicBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RhythmMusicBar(Context context)
    {
        super(context);
    }


    private void initList()
    {
        RecyclerView recyclerView = findViewById(2131296690);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        // The same 15dp value is passed as all three spacing arguments of the decoration.
        int space = ScreenUtil.dip2px(getContext(), 15f);
        SpacingItemDecoration spaceItemDecoration = new SpacingItemDecoration(space, space, space);
        recyclerView.addItemDecoration(spaceItemDecoration);

        List<MusicEntity> musicList = MusicListManager.getInstance().getMusicList();
        // A new list, so the insert below leaves the manager's list as it was.
        List<MusicEntity> tmpMusicList = new ArrayList<>();
        if (musicList != null) {
            tmpMusicList.addAll(musicList);
        }

        // 加载本页中上一次已经选择好的音乐信息
        MusicEntity selected = MusicListManager.getInstance().getSlotMusic(20);
        if (selected != null) {
            // Puts the saved track right after the first entry; with an empty list it goes to
            // position 0 instead.
            if (tmpMusicList.size() > 0) {
                tmpMusicList.add(1, selected);
            }
            else {
                tmpMusicList.add(selected);
            }
        }

        musicAdapter = new MusicListAdapter(getContext(), tmpMusicList, recyclerView);
        recyclerView.setAdapter(musicAdapter);
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread whatever thread posts the event, so adapter
     * updates are allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicParam musicParam)
    {
        if (musicParam != null && musicParam.music != null) {
            selectedMusic = musicParam.music;

            // 存储当前选择的音乐
            MusicListManager.getInstance().setSlotMusic(20, selectedMusic);

            if (musicAdapter != null) {
                // Position 1 is the slot initList gives the saved track, so a new choice takes the
                // same place.
                musicAdapter.replaceOrAddEntity(1, musicParam.music);
            }

            if (musicListener != null) {
                musicListener.onMusicAdded(1, musicParam.music, musicParam.page, musicParam.pageSize);
            }
        }
    }

    @Override
    protected void onLeftClick()
    {
        dismiss();
    }

    @Override
    protected void onRightClick()
    {
        dismiss();
    }

    @Override
    protected void inflateLayout(Context context)
    {
        LayoutInflater.from(context).inflate(2131493014, this, true);

        initList();

        bindViews();

        try {
            // A failed registration, such as registering the same subscriber twice, is caught and
            // printed, and inflation carries on.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected String getTitle()
    {
        return "Music";
    }

    public void setCurSelectedPos(int pos)
    {
        if (musicAdapter != null){
            // Marks pos as selected and redraws only that row.
            musicAdapter.setSelectedPosition(pos);
            musicAdapter.notifyItemChanged(pos);
        }
    }

    public void setRhythmMusic(MusicListAdapter.MusicListener musicListener)
    {
        // Kept for onMessageEvent and handed to the adapter only if it already exists.
        this.musicListener = musicListener;
        if (musicAdapter != null) {
            musicAdapter.setListener(musicListener);
        }
    }

    @Override
    public void onClick(View v)
    {
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        // Unregisters after the parent dismiss, so no further music events reach the hidden bar.
        EventBus.getDefault().unregister(this);
    }
}
