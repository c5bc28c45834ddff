/*
 * Shows a picker of music tracks in swipeable tabs and lets the user preview, trim, download and
 * choose one. onViewCreated reads device audio from MediaStore on a background thread into a local
 * group, then loadRemoteMusic appends groups fetched through Retrofit, and setupTabs builds one
 * tab and one RecyclerView page per group. Tapping a downloaded row starts a looping MediaPlayer
 * preview and opens a clip panel whose range fractions bound playback, seeking and the final
 * result. Confirming posts a MusicParam on EventBus and finishes the host activity. The player,
 * the playing path, the clip fractions and mMusicGroups are shared by the fragment, its panel and
 * every row holder.
 */
package com.music.beat.slideshow.music;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.lib.base.util.TaskExecutor;
import base.lib.core.data.remote.download.DownloadListener;
import base.lib.core.data.remote.download.DownloadManager;
import com.google.android.material.tabs.TabLayout;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.util.DurationFormatter;
import com.music.beat.slideshow.music.bean.MusicBean;
import com.music.beat.slideshow.music.bean.MusicGroupBean;
import com.music.beat.slideshow.music.bean.MusicMaterial;
import com.music.beat.slideshow.music.bean.MusicResponse;
import com.music.beat.slideshow.widget.CircularProgressView;
import com.music.beat.slideshow.widget.RoundImageView;
import com.music.beat.slideshow.widget.MusicClipView;
import com.cynefen.videoeditor.material.store.music.MaterialStore;
import com.cynefen.videoeditor.material.store.music.MusicEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.nordavia.lib.prefs.PreferenceUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MusicFragment extends BaseListFragment<MusicBean> implements ViewPager.OnPageChangeListener, MusicClipView.RangeListener {

    /**
     * Columns requested from MediaStore; onViewCreated looks up the columns it reads by name with
     * getColumnIndex, so their order here does not affect the reads.
     */
    public static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,                                // 0 音乐id
            MediaStore.Audio.Media.TITLE,                              // 1 音乐标题
            MediaStore.Audio.Media.ALBUM,                              // 2 专辑名
            MediaStore.Audio.Media.ALBUM_ID,                           // 3 专辑id
            MediaStore.Audio.Media.ARTIST,                             // 4 歌手名
            MediaStore.Audio.Media.IS_MUSIC,                           // 5 是否为Music
            MediaStore.Audio.Media.IS_RINGTONE,                        // 6 是否为来电铃声
            MediaStore.Audio.Media.IS_ALARM,                           // 7 是否为闹铃
            MediaStore.Audio.Media.DATA,                               // 8 文件路径
            MediaStore.Audio.Media.IS_NOTIFICATION,                    // 9 是否为通知铃声
            MediaStore.Audio.Media.DURATION,                           // 10 播放长度
            "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""
    };

    private View mClipTrack;
    private SeekBar mProgressSeekBar;
    /**
     * Placed before and after the quoted search text, so a full-string match with matches() works
     * as a substring test.
     */
    private final String mMatchAllRegex = ".*";
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private View mEmptyView;

    private ConstraintLayout mRootLayout;
    private View mPlayerPanelView;
    private MaterialStore mMusicStore;
    /**
     * Every group shown in the tabs: the local group, when present, is added first and remote
     * groups after it; search also reads this list.
     */
    private List<MusicGroupBean> mMusicGroups = new ArrayList();

    private MusicClipView mMusicClipView;
    private TextView mStartView;
    private TextView mEndView;
    /**
     * Clip bounds as fractions of the track length, from 0 to 1; every millisecond position is
     * derived as playerDuration times one of them.
     */
    private float mClipStart = 0;
    private float mClipEnd = 1f;

    /**
     * Row whose playing indicator is shown; clearPlayingState hides its indicator and drops it.
     */
    private MusicBeanAdapter.MusicViewHolder playingHolder;
    private MediaPlayer mediaPlayer;
    /**
     * Path of the track now loaded in the player; stopPlayback sets it to null, and row binding
     * compares against it to mark the playing row.
     */
    private String playingMusicPath;
    /**
     * Set together with playingMusicPath, but stopPlayback leaves it as it is, so confirmSelection
     * still applies the clip to that path after the preview is closed.
     */
    private String addMusicPath;
    /**
     * Length of the previewed track in milliseconds, set from the row's seconds before
     * playPreview; showClipPanel replaces a value of zero or less with 1000 when clip limiting is
     * on.
     */
    private float playerDuration;
    private View mLoadingView;
    private MusicSearch mMusicSearch;

    /**
     * Created with the no-argument constructor, so its callbacks run on the looper of the thread
     * that builds the fragment.
     */
    private Handler mHandler = new Handler();
    private Runnable progressRunnable;
    /**
     * Track shown in the clip panel; the panel's tv_reset button confirms this bean, and
     * stopPlayback clears it.
     */
    private MusicBean currentBean;
    //是否调整剪辑功能
    private boolean limitClip = false;

    /**
     * The progress task keeps playback inside the clip window and mirrors the position on the seek
     * bar as 0 to 100 of the clip, not of the whole track.
     */
    public MusicFragment() {
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && playerDuration > 0) {
                    // Example: playerDuration 200000 with clip 0.25 to 0.75 gives start 50000 and
                    // end 150000; at position 100000 the bar shows 50000 / 100000 * 100 = 50.
                    int start = (int) (playerDuration * mClipStart);
                    int end = (int) (playerDuration * mClipEnd);
                    // Reaching the clip end jumps back to the clip start, so the trimmed part
                    // loops even though the player itself loops the whole file.
                    if (mediaPlayer.getCurrentPosition() >= end) {
                        mediaPlayer.seekTo(start);
                    }

                    int progress = mediaPlayer.getCurrentPosition() - start;
                    int total = end - start;
                    if (mProgressSeekBar != null && total > 0) {
                        mProgressSeekBar.setProgress((int) (((float) progress) / total * 100));
                    }
                }
                // Reposts itself every 100 ms, so the loop runs until pausePlayback removes it
                // from the handler.
                mHandler.postDelayed(progressRunnable, 100);
            }
        };
    }

    /**
     * Hides the playing row's indicator, then stops and releases the player; the try guards only
     * the view update, so playback still stops if it throws.
     */
    private void clearPlayingState() {
        try {
            if (playingHolder != null) {
                playingHolder.playingIndicator.setVisibility(View.GONE);
                playingHolder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopPlayback();
    }

    /**
     * On the first run only, marked by an empty music_ff preference value, deletes the song
     * subfolder inside the store's music folder; the store itself is created on every call.
     */
    private void initLocalSongs() {
        try {
            Context context = getContext();
            mMusicStore = new MaterialStore(context);

            // A non-empty value means the cleanup already ran, so nothing more is done.
            String ff = PreferenceUtil.getString(context, "videoplus", "music_ff");
            if (!TextUtils.isEmpty(ff)) {
                return;
            }

            if (context == null || mMusicStore == null) {
                return;
            }

            // The flag is written before the deletion, so a failure while deleting does not make
            // the cleanup run again.
            PreferenceUtil.putString(context, "videoplus", "music_ff", "music_ff");

            File dir = new File(mMusicStore.getMusicDir() + "/song/");
            if (dir.exists()) {
                deleteRecursively(dir.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts milliseconds to mm:ss with two-digit padding; 75500 gives 75 s, shown as 01:15, and
     * minutes are not capped, so 3725000 gives 62:05.
     */
    private String formatTime(int time) {
        time /= 1000;
        int minute = time / 60;
        int second = time % 60;
        return (minute < 10 ? "0" + minute + ":" : minute + ":") + (second < 10 ? "0" + second : second);
    }

    private void onGroupSelected(int groupId) {
    }

    /**
     * Builds a MusicEntity for the chosen track, sends it with a start and end in milliseconds,
     * then closes the screen.
     */
    private void confirmSelection(MusicBean data) {
        if (data == null) {
            return;
        }

        MusicEntity musicEntity = new MusicEntity();
        musicEntity.setName(data.getName());
        musicEntity.setTime(data.getTime());
        musicEntity.setAlbum(data.getIconFileName());
        musicEntity.setUrl(getLocalPath(data));
        musicEntity.setType(35);
        // The bean's time is in seconds; a 120 s track gives 120000 ms.
        int durationMs = data.getTime() * 1000;
        // Only the track last passed to playPreview uses the clip: with clip 0.1 to 0.5 the 120000
        // ms track sends 12000 and 60000; any other track is sent whole, 0 to 120000.
        if (!TextUtils.isEmpty(addMusicPath) && addMusicPath.equals(musicEntity.getUrl())) {
            EventBus.getDefault().post(new MusicParam((int) (durationMs * mClipStart), (int) (durationMs * mClipEnd), musicEntity));
        } else {
            EventBus.getDefault().post(new MusicParam(0, durationMs, musicEntity));
        }

        onGroupSelected(data.getG_id());

        // Finishing the activity ends the picker after the event has been posted.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Removing the task stops the clip loop and seek bar updates along with the audio.
     */
    private void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        mHandler.removeCallbacks(progressRunnable);
    }

    /**
     * Posts the progress task right away, which also starts enforcing the clip window.
     */
    private void resumePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        mHandler.post(progressRunnable);
    }

    /**
     * Returns null when building the Retrofit service throws, which loadRemoteMusic treats like a
     * failed request.
     */
    private MusicApi createMusicApi() {
        Context context = getContext();
        try {
            return NetworkClient.getInstance(context).getRetrofit().create(MusicApi.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Requests the remote groups and then shows either the pager with every known group or the
     * empty view when there are none.
     */
    private void loadRemoteMusic() {
        MusicApi musicApi = createMusicApi();
        // Without a service, groups already loaded, such as the local group, are still shown as
        // tabs.
        if (musicApi == null) {
            if (mMusicGroups.size() > 0) {
                showContent();
                setupTabs(mMusicGroups);
            } else {
                showLoading();
            }
            return;
        }

        // A failed request falls back the same way as a missing service.
        musicApi.fetchMusicGroups().enqueue(new Callback<MusicResponse>() {
            @Override
            public void onFailure(Call<MusicResponse> call, Throwable t) {
                if (mMusicGroups.size() > 0) {
                    showContent();
                    setupTabs(mMusicGroups);
                } else {
                    showLoading();
                }
            }

            @Override
            public void onResponse(Call<MusicResponse> call, final Response<MusicResponse> res) {
                // Response handling runs on the background executor, so showContent and
                // showLoading must work off the main thread. They do this by posting to the views,
                // and setupTabs is posted to the main thread.
                // Remote groups are sorted among themselves and appended after the local group,
                // which stays at index 0.
                TaskExecutor.Background.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (res != null && res.body() != null) {
                            MusicResponse resBody = res.body();
                            if (resBody.getData() != null && resBody.getData().size() > 0) {
                                List<MusicGroupBean> groups = resBody.getData();
                                Collections.sort(groups);
                                mMusicGroups.addAll(groups);
                            }
                        }
                        if (mMusicGroups.size() > 0) {
                            showContent();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setupTabs(mMusicGroups);
                                }
                            });
                        } else {
                            showLoading();
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts a looping preview of the file at path and opens the clip panel; an empty path does
     * nothing.
     */
    private void playPreview(String path, String title, MusicBean data) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The old player is released first so only one preview plays.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        try {
            playingMusicPath = path;
            addMusicPath = path;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            // Looping lets the progress task rely on the player never stopping at the file end.
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    resumePlayback();
                    if (playingHolder != null) {
                        playingHolder.playingIndicator.setSelected(true);
                    }
                }
            });
            // Preparation is asynchronous; playback and the progress task begin in onPrepared, and
            // the indicator of the current playingHolder is then marked selected.
            mediaPlayer.prepareAsync();

            // The panel opens at once, before preparation ends; an exception from setDataSource
            // skips it.
            showClipPanel(title, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down playback: stops the progress task, releases the player, clears the playing path
     * and panel bean, and hides the panel.
     */
    private void stopPlayback() {
        pausePlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        mediaPlayer = null;
        playingMusicPath = null;
        currentBean = null;

        if (mPlayerPanelView != null) {
            mPlayerPanelView.setVisibility(View.GONE);
        }
    }

    private void setBusy(boolean busy) {
    }

    /**
     * Records the bean, shows the panel with the track title and resets the clip range view for
     * the new track.
     */
    private void showClipPanel(String title, MusicBean data) {
        currentBean = data;
        Context context = getContext();
        if (mRootLayout != null && context != null) {
            // The panel views and their listeners are looked up and wired only on the first call;
            // later calls reuse them.
            if (mPlayerPanelView == null) {
                mPlayerPanelView = mRootLayout.findViewById(R.id.vs_di);
                mProgressSeekBar = mPlayerPanelView.findViewById(R.id.seekbar);
                mMusicClipView = mPlayerPanelView.findViewById(R.id.clip_view);
                mMusicClipView.setListener(this);
                mStartView = mPlayerPanelView.findViewById(R.id.tv_start);
                mEndView = mPlayerPanelView.findViewById(R.id.tv_end);
                mClipTrack = mPlayerPanelView.findViewById(R.id.clip_track);
                //寻道
                mProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The bar's fraction is mapped into the clip window: with start 50000, end
                        // 150000 and progress 40 of 100, it seeks to 100000 * 0.4 + 50000 = 90000.
                        float progress = (float) seekBar.getProgress() / seekBar.getMax();
                        if (mediaPlayer != null && playerDuration > 0) {
                            int start = (int) (playerDuration * mClipStart);
                            int end = (int) (playerDuration * mClipEnd);
                            mediaPlayer.seekTo((int) ((end - start) * progress + start));
                        }
                    }
                });

                // Confirms the bean currently shown in the panel, using the clip range.
                mPlayerPanelView.findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmSelection(currentBean);
                    }
                });

                // Closing the panel stops the preview and clears the row indicator.
                mPlayerPanelView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            clearPlayingState();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mPlayerPanelView.setId(View.generateViewId());
            }

            // An empty title keeps the name shown before.
            if (!TextUtils.isEmpty(title)) {
                ((TextView) mPlayerPanelView.findViewById(R.id.player_name)).setText(title);
            }

            mPlayerPanelView.setVisibility(View.VISIBLE);
            if (mMusicClipView != null) {
                // When limiting is on, the clip view gets a third value equal to 25000 ms as a
                // fraction of the track; a 100000 ms track gives 0.25.
                if (limitClip) {
                    if (playerDuration <= 0) {
                        playerDuration = 1000;
                    }
                    mMusicClipView.setRangeLimited(0, 1, 25000.0F / playerDuration);
                } else {
                    mMusicClipView.setRange(0, 1);
                }
            }
        }
    }

    //加载并显示音乐分组
    private void setupTabs(List<MusicGroupBean> groups) {
        // Builds one custom tab and one pager page per group; it returns early when there are no
        // groups or the pager or tab layout is missing.
        if (groups == null || groups.size() <= 0) {
            return;
        }

        if (mViewPager == null) {
            return;
        }

        if (mTabLayout == null) {
            return;
        }

        // Listeners in both directions keep the selected tab and the visible page in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        for (int i = 0; i < groups.size(); ++i) {
            MusicGroupBean group = groups.get(i);
            TabLayout.Tab tab = mTabLayout.newTab();
            View tabView = LayoutInflater.from(mTabLayout.getContext()).inflate(R.layout.group_item, null);
            ImageView iconView = tabView.findViewById(R.id.iv_group_icon);
            TextView nameView = tabView.findViewById(R.id.tv_group_name);
            Context context = getContext();
            // Stops adding tabs once the host activity is destroyed, before any adapter is set.
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
            if (context != null) {
                Glide.with(context).load(group.getIcon()).into(iconView);
            }
            nameView.setText(group.getName());
            tab.setCustomView(tabView);
            mTabLayout.addTab(tab);
        }

        // The pager reads the same list object as mMusicGroups.
        mViewPager.setAdapter(new GroupPagerAdapter(groups));
        mViewPager.addOnPageChangeListener(this);
        mTabLayout.setScrollPosition(mViewPager.getCurrentItem(), 0.0F, true);
        // With two or more groups the pager opens on index 1; with a single group it stays on
        // index 0.
        if (groups.size() > 1) {
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * Gives the file path for a bean: a local bean's own URL field, otherwise the store's music
     * folder plus the bean's name; it returns null without a context, store or name, or when the
     * path would leave that folder.
     */
    @Override
    public String getLocalPath(MusicBean data) {
        if (data != null && data.isLocal()) {
            return data.getMusicNetUrl();
        }

        Context context = getContext();
        if (context == null) {
            return null;
        }

        if (mMusicStore == null) {
            return null;
        }

        if (data != null && !TextUtils.isEmpty(data.getName())) {
            File dir = new File(mMusicStore.getMusicDir());
            // The folder is created on demand so a later download can write into it.
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
            if (dir.exists()) {
                String path = dir.getAbsolutePath() + File.separator + data.getName();
                // A name such as ../a.mp3 canonicalizes outside the folder, so null is returned
                // for it.
                if (isInsideDir(dir, new File(path))) {
                    return path;
                }
            }
        }

        return null;
    }

    /**
     * Compares canonical paths and answers false when canonicalization throws.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // The trailing separator keeps a sibling such as /music2/a from passing as inside
            // /music.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Local beans count as downloaded; others count only when a file exists at their getLocalPath
     * path.
     */
    @Override
    public boolean isDownloaded(MusicBean data) {
        if (data != null && data.isLocal()) {
            return true;
        }
        String path = getLocalPath(data);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            return file.exists();
        }
        return false;
    }

    public boolean isClipEnabled() {
        return false;
    }

    /**
     * Read by showClipPanel the next time a preview opens.
     */
    public void setLimitClip(boolean limitClip) {
        this.limitClip = limitClip;
    }

    /**
     * Switches clip limiting the same way as setLimitClip.
     */
    public void setRhythm(boolean rhythm) {
        setLimitClip(rhythm);
    }

    public boolean isSearchShowing() {
        return mMusicSearch != null && mMusicSearch.getVisibility() == View.VISIBLE;
    }

    /**
     * Lists every group's tracks whose name holds the text (any case); an empty text hides the list.
     */
    public void search(String text) {
        if (mMusicSearch == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            mMusicSearch.setVisibility(View.GONE);
            return;
        }
        // Pattern.quote makes symbols in the text literal, so "a+b" matches only names containing
        // a+b; "love" matches "Lovely Day".
        Pattern pattern = Pattern.compile(mMatchAllRegex + Pattern.quote(text) + mMatchAllRegex, Pattern.CASE_INSENSITIVE);
        List<MusicBean> result = new ArrayList<>();
        for (MusicGroupBean group : mMusicGroups) {
            if (group.getConf() != null) {
                for (MusicBean bean : group.getConf()) {
                    if (bean != null && bean.getName() != null && pattern.matcher(bean.getName()).matches()) {
                        result.add(bean);
                    }
                }
            }
        }
        // Results are shown in the search view, which is handed this fragment along with the
        // matches.
        mMusicSearch.setBeanListView(this);
        mMusicSearch.setMusic(result);
        mMusicSearch.setVisibility(View.VISIBLE);
    }

    /**
     * Records the path, even when it is null or empty; a non-empty path also stops any preview and
     * clears the row indicator.
     */
    public void addPendingPath(String path) {
        addedPaths.add(path);
        setBusy(!TextUtils.isEmpty(path));
        if (!TextUtils.isEmpty(path)) {
            clearPlayingState();
        }
    }

    //ViewPageChangeListener
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    CopyOnWriteArrayList<String> addedPaths = new CopyOnWriteArrayList<>();

    /**
     * Stores the new clip fractions, moves and updates the two time labels, and seeks to the clip
     * start when the drag is finished.
     */
    @Override
    public void onRangeChanged(float low, float high, boolean finished) {
        mClipStart = low;
        mClipEnd = high;
        // Example: playerDuration 180000 with low 0.5 and high 0.75 gives 90000 and 135000, shown
        // as 01:30 and 02:15.
        int start = (int) (playerDuration * low);
        int end = (int) (playerDuration * high);
        if (mStartView != null && mEndView != null) {
            if (mClipTrack != null) {
                // The start label's left edge follows low and the end label's right edge follows
                // high across the track's width.
                int startX = (int) (mClipTrack.getWidth() * low);
                int endX = (int) (mClipTrack.getWidth() * high) - mEndView.getWidth();
                // When the labels would overlap, the start label is moved to 10 px left of the end
                // label's current position, and then the end label to 10 px right of the start
                // label; with widths 80 and the end label at 220, startX becomes 130.
                if (mStartView.getWidth() + startX >= mEndView.getX()) {
                    startX = (int) (mEndView.getX() - mStartView.getWidth() - 10);
                }
                if (endX <= startX + mStartView.getWidth()) {
                    endX = startX + mStartView.getWidth() + 10;
                }
                mStartView.setX(startX);
                mEndView.setX(endX);
            }

            mStartView.setText(formatTime(start));
            mEndView.setText(formatTime(end));
        }

        // Seeking only at the end of the drag avoids one seek for every move.
        if (finished) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(start);
            }
        }
    }

    /**
     * Any change of scroll state, including its start, posts a stop of the preview.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (mViewPager != null) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    clearPlayingState();
                }
            });
        }
    }

    /**
     * Shows the pager and tabs and hides the empty view, each through a post to that view.
     */
    @Override
    protected void showContent() {
        if (mViewPager != null) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setVisibility(View.VISIBLE);
                }
            });
        }

        if (mTabLayout != null) {
            mTabLayout.post(new Runnable() {
                @Override
                public void run() {
                    mTabLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        if (mEmptyView != null) {
            mEmptyView.post(new Runnable() {
                @Override
                public void run() {
                    mEmptyView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Hides the pager and tabs and shows the empty view, each through a post to that view.
     */
    @Override
    protected void showLoading() {
        if (mViewPager != null) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setVisibility(View.GONE);
                }
            });
        }

        if (mTabLayout != null) {
            mTabLayout.post(new Runnable() {
                @Override
                public void run() {
                    mTabLayout.setVisibility(View.GONE);
                }
            });
        }

        if (mEmptyView != null) {
            mEmptyView.post(new Runnable() {
                @Override
                public void run() {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Registers for MusicParam events for the whole life of the fragment; onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initLocalSongs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the root so showClipPanel can find the player panel inside it later.
        mRootLayout = (ConstraintLayout) inflater.inflate(R.layout.fragment_music, container, false);
        mViewPager = mRootLayout.findViewById(R.id.view_pager);
        mTabLayout = mRootLayout.findViewById(R.id.tab_layout);
        mEmptyView = mRootLayout.findViewById(R.id.no_data);
        mLoadingView = mRootLayout.findViewById(R.id.loading);
        mMusicSearch = mRootLayout.findViewById(R.id.music_search);
        return mRootLayout;
    }

    /**
     * Matches the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setBusy(false);
    }

    /**
     * For events with id 33 or 34, refreshes the rows of every page the pager currently holds as a
     * child view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicParam param) {
        if (param != null && (param.id == 33 || param.id == 34)) {
            if (mViewPager != null) {
                // Only pages the pager has instantiated are children; pages created later bind
                // fresh data anyway.
                int count = mViewPager.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = mViewPager.getChildAt(i);
                    if (child instanceof RecyclerView) {
                        RecyclerView recyclerView = (RecyclerView) child;
                        if (recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Leaving the screen stops the preview and releases the player.
     */
    @Override
    public void onStop() {
        super.onStop();
        clearPlayingState();
    }

    /**
     * Loads the local group and then the remote groups; setupTabs runs after the remote step.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        // Clearing first keeps groups from being added twice when the view is created again.
        mMusicGroups.clear();
        // Without a context the MediaStore query is skipped and only remote groups are loaded.
        if (context == null) {
            loadRemoteMusic();
            return;
        }
        // The MediaStore query runs off the main thread. The finally block closes the cursor and
        // always posts loadRemoteMusic back to mHandler, even after an exception, so remote groups
        // follow the local one.
        TaskExecutor.getDefault().execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, MediaStore.Audio.Media.DATA + " DESC");
                    if (cursor != null && cursor.getCount() > 0) {
                        // The local group gets a fixed id, sort number 1 and a bundled icon, and
                        // is only created when the query returns rows.
                        MusicGroupBean groupBean = new MusicGroupBean();
                        groupBean.setId(-123);
                        groupBean.setSort_num(1);
                        groupBean.setName("Local");
                        groupBean.setIcon("file:///android_asset/music/my/music_icon.png");
                        List<MusicBean> musics = new ArrayList<>();
                        groupBean.setConf(musics);
                        // The group is added before its row list is filled; the list is the same
                        // object, so rows added in the loop appear in the group.
                        mMusicGroups.add(groupBean);
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                            MusicBean bean = new MusicBean();
                            bean.setLocal(true);
                            bean.setG_id(groupBean.getId());
                            MusicMaterial material = new MusicMaterial();
                            material.setName(name);
                            material.setAlbum(path);
                            material.setData_url(path);
                            // The cast applies before the division, so 185432 ms becomes 185
                            // seconds.
                            material.setTime((int) duration / 1000);
                            bean.setMaterial(material);
                            musics.add(bean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed here so an empty or failing cursor is closed too.
                    if (cursor != null) {
                        cursor.close();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadRemoteMusic();
                        }
                    });
                }
            }
        });
    }

    //音乐分组
    class GroupPagerAdapter extends PagerAdapter {
        /**
         * The pager adapter builds one vertical list page per group; this list is the groups
         * passed to setupTabs.
         */
        private List<MusicGroupBean> groups;

        GroupPagerAdapter(List<MusicGroupBean> groups) {
            this.groups = groups;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new RecyclerView with its own MusicBeanAdapter for that group.
            RecyclerView recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext(), RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(new MusicBeanAdapter(groups.get(position)));
            container.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return recyclerView;
        }

        /**
         * Removes the page view, which instantiateItem returned as the page key.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                if (object instanceof View) {
                    container.removeView((View) object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Page keys are the views themselves, so identity is the match.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return groups != null ? groups.size() : 0;
        }
    }


    //    音乐item
    public class MusicBeanAdapter extends RecyclerView.Adapter<MusicBeanAdapter.MusicViewHolder> {

        /**
         * The group's own list object, so row positions refer to the same beans as the group and
         * search.
         */
        List<MusicBean> beans;
        //当前高亮的音乐位置
        private int selectedPosition = -1;


        /**
         * A null group leaves beans null, which getItemCount reports as zero rows.
         */
        MusicBeanAdapter(MusicGroupBean group) {
            if (group != null) {
                beans = group.getConf();
            }
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new MusicViewHolder(inflater.inflate(R.layout.item_music_bean, parent, false));
        }

        @Override
        public int getItemCount() {
            return beans != null ? beans.size() : 0;
        }

        //holder : 音乐item
        @Override
        public void onBindViewHolder(MusicViewHolder holder, int position) {
            // Fills a row's cover, title and duration, picks its button state and marks it if its
            // path is the one playing.
            MusicBean bean = beans.get(position);
            if (bean == null) {
                return;
            }

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_load_error)
                    .error(R.drawable.icon_load_error);

            Context context = holder.itemView.getContext();
            // Binding stops here once the activity is destroyed, since Glide needs a live
            // activity.
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }

            Glide.with(holder.itemView.getContext())
                    .load(bean.getIconFileName())
                    .apply(options)
                    .into(holder.coverImage);

            holder.titleText.setText(bean.getName());

            // The material time is in seconds, so it is converted to milliseconds for the
            // formatter.
            holder.durationText.setText(DurationFormatter.format(bean.getMaterial().getTime() * 1000));
            String path = getLocalPath(bean);
            // While a download is running the progress view shows; otherwise a downloaded row
            // shows confirm and a missing one shows the download button.
            if (isDownloaded(bean)) {
                if (!(DownloadManager.getInstance().isDownloading(bean.getMusicNetUrl()))) {
                    holder.progressView.setVisibility(View.GONE);
                    holder.confirmButton.setVisibility(View.VISIBLE);
                    holder.downloadButton.setVisibility(View.GONE);
                } else {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.confirmButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.downloadBean = bean;
                    // A row bound during a running download attaches this holder's listener under
                    // the row's local path, so progress follows the rebound view.
                    DownloadManager.getInstance().addListener(holder.downloadListener, path);
                }
            } else {
                if (!(DownloadManager.getInstance().isDownloading(bean.getMusicNetUrl()))) {
                    holder.progressView.setVisibility(View.GONE);
                    holder.confirmButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                } else {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.confirmButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.downloadBean = bean;
                    DownloadManager.getInstance().addListener(holder.downloadListener, path);
                }
            }

            // The bound holder becomes playingHolder, and its indicator is selected only while
            // audio is actually playing.
            if (!TextUtils.isEmpty(path) && path.equals(playingMusicPath)) {
                playingHolder = holder;
                holder.playingIndicator.setVisibility(View.VISIBLE);
                if (mediaPlayer != null) {
                    holder.playingIndicator.setSelected(mediaPlayer.isPlaying());
                }
            } else {
                holder.playingIndicator.setVisibility(View.GONE);
            }
        }

        //item
        class MusicViewHolder extends RecyclerView.ViewHolder {
            /**
             * Row views looked up once in the constructor.
             */
            RoundImageView coverImage;
            TextView titleText;
            TextView durationText;
            TextView confirmButton;
            View downloadButton;
            CircularProgressView progressView;
            View playingIndicator;
            // The bean whose download this holder's listener follows; the holder may show another
            // track by the time it ends.
            MusicBean downloadBean;

            /**
             * Each holder owns one listener. Success saves a record of downloadBean and then
             * refreshes that bean's row.
             */
            DownloadListener downloadListener = new DownloadListener() {
                // If downloadBean is not in this list, saveEntity returns -1 and that value is
                // passed to notifyItemChanged.
                @Override
                public void onSuccess() {
                    int position = saveEntity();
                    MusicBeanAdapter.this.notifyItemChanged(position);
                }

                @Override
                public void onFailed() {
                    // Refreshes the holder's current row so it shows the download button again.
                    MusicBeanAdapter.this.notifyItemChanged(getAdapterPosition());
                }

                @Override
                public void onProgress(int current, int total) {
                    // Shows a fraction from 0 to 1: 512 of 2048 bytes gives 0.25; float division
                    // means a total of 0 yields Infinity or NaN, not an exception.
                    if (progressView != null) {
                        progressView.setProgress(((float) current) / total);
                    }
                }

                @Override
                public void onStart() {
                    // Switches the row to the progress state as soon as the download starts.
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                    if (confirmButton != null) {
                        confirmButton.setVisibility(View.GONE);
                    }
                    if (downloadButton != null) {
                        downloadButton.setVisibility(View.GONE);
                    }
                }
            };

            /**
             * Wires the row tap, the play/pause indicator and the confirm button.
             */
            MusicViewHolder(View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.cover_image);
                titleText = itemView.findViewById(R.id.title_text);
                durationText = itemView.findViewById(R.id.duration_text);
                confirmButton = itemView.findViewById(R.id.player_confirm_btn);
                downloadButton = itemView.findViewById(R.id.download_btn);
                progressView = itemView.findViewById(R.id.progress_view);
                playingIndicator = itemView.findViewById(R.id.playing_indicator);

                // item点击事件监听:下载音乐或预览
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The position is checked because a row being removed or rebound reports
                        // -1.
                        int position = getAdapterPosition();
                        if (beans == null || position < 0 || position >= beans.size()) {
                            return;
                        }

                        MusicBean data = beans.get(position);
                        if (data == null) {
                            return;
                        }

                        String path = getLocalPath(data);
                        final DownloadManager downloadManager = DownloadManager.getInstance();
                        // Taps on a row whose download is running are ignored.
                        if (!downloadManager.isDownloading(data.getMusicNetUrl())) {
                            if (isDownloaded(data)) {
                                // Tapping the playing track stops it; tapping another downloaded
                                // track starts its preview.
                                if (!path.equals(playingMusicPath)) {
                                    // Seconds to milliseconds, set before playPreview so the clip
                                    // panel and progress task use the new length.
                                    playerDuration = data.getTime() * 1000;
                                    playPreview(path, data.getName(), data);
                                    // The previously selected row is refreshed so it drops its
                                    // highlight.
                                    int lastIndex = selectedPosition;
                                    selectedPosition = position;
                                    notifyItemChanged(lastIndex);
                                } else {
                                    stopPlayback();
                                }

                                // Rebinding the row lets its playing indicator follow the new
                                // playingMusicPath.
                                notifyItemChanged(position);
                            } else {
                                //下载
                                if (data.getMaterial() != null && !TextUtils.isEmpty(path)) {
                                    // The file is written to path plus .tmp and then moved to the
                                    // final path; downloadBean remembers which bean the listener
                                    // is for.
                                    downloadBean = data;
                                    downloadManager.download(true, itemView.getContext(), data.getMaterial().getData_url(), path + ".tmp", path, downloadListener);
                                }
                            }
                        }
                    }
                });

                // Toggles the shared player and keeps the indicator's selected state equal to
                // isPlaying.
                playingIndicator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                pausePlayback();
                            } else {
                                resumePlayback();
                            }
                            playingIndicator.setSelected(mediaPlayer.isPlaying());
                        }
                    }
                });

                // Confirms the row's bean directly; the clip applies only if it is the previewed
                // track.
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (beans == null || position < 0 || position >= beans.size()) {
                            return;
                        }

                        MusicBean data = beans.get(position);
                        confirmSelection(data);
                    }
                });
            }

            //保存音乐记录到数据库
            private int saveEntity() {
                // The downloaded bean's row is looked up before scheduling, so the background
                // insert and the returned index refer to it even if this holder shows another
                // track now. The index is returned immediately, without waiting for the insert.
                final int i = beans != null ? beans.indexOf(downloadBean) : -1;
                TaskExecutor.getDefault().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (beans != null && i >= 0 && i < beans.size()) {
                            MusicBean data = beans.get(i);
                            if (data != null) {
                                try {
                                    // The fully qualified name picks the database record type, not
                                    // the imported store type with the same simple name.
                                    com.music.beat.slideshow.music.bean.MusicEntity entity = new com.music.beat.slideshow.music.bean.MusicEntity();
                                    entity.uid = data.getUniqid();
                                    entity.icon = data.getIconFileName();
                                    entity.path = getLocalPath(data);
                                    entity.name = data.getName();
                                    if (data.getMaterial() != null) {
                                        entity.netPath = data.getMaterial().getData_url();
                                    }
                                    // The insert uses the application context, so the record is
                                    // saved even after the activity closes.
                                    MaterialDatabaseHolder.getInstance(itemView.getContext().getApplicationContext()).getDatabase().musicDao().insertAll(entity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                // The caller refreshes this index while the insert may still be running.
                return i;
            }
        }
    }

}
