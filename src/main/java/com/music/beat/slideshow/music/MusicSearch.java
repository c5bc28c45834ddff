/*
 * Shows search results as a vertical list inside a frame, each row with a cover, title, duration
 * and one of three status views. setMusic replaces the results, and the attached BeanListView
 * supplies each bean's local path and downloaded state. Tapping a row that is neither downloaded
 * nor downloading starts a download, and the row's listener drives its progress view. On
 * completion the bean is written to the history database and an event is posted. Tapping the
 * status button of a row posts the chosen music and finishes the hosting activity.
 */
package com.music.beat.slideshow.music;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.lib.base.util.TaskExecutor;
import base.lib.core.data.remote.download.DownloadListener;
import base.lib.core.data.remote.download.DownloadManager;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.music.bean.MusicBean;
import com.music.beat.slideshow.util.DurationFormatter;
import com.music.beat.slideshow.widget.CircularProgressView;
import com.music.beat.slideshow.widget.RoundImageView;
import com.cynefen.videoeditor.material.store.music.MusicEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MusicSearch extends FrameLayout {
    /**
     * The adapter reads this list directly; it is cleared and refilled in place rather than
     * replaced.
     */
    private List<MusicBean> musicList = new ArrayList<>();
    private SearchAdapter adapter;
    /**
     * Optional. While null, every row counts as not downloaded and taps cannot start downloads,
     * because the local path is empty.
     */
    private BeanListView<MusicBean> beanListView;

    public MusicSearch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public MusicSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        // The list fills the whole frame.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new SearchAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setBeanListView(BeanListView<MusicBean> beanListView) {
        this.beanListView = beanListView;
    }

    public void setMusic(List<MusicBean> list) {
        // A null or empty list clears the results, and the full refresh rebinds every visible row.
        musicList.clear();
        if (list != null && list.size() > 0) {
            musicList.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video_music, parent, false));
        }

        @Override
        public void onBindViewHolder(SearchViewHolder holder, int position) {
            MusicBean musicBean = musicList.get(position);
            if (musicBean == null) {
                return;
            }
            RequestOptions options = new RequestOptions()
                    .placeholder(R.color.transparent)
                    .error(R.color.transparent);
            Context context = holder.itemView.getContext();
            // Glide cannot start a load for a destroyed activity, so binding stops there.
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
            Glide.with(holder.itemView.getContext())
                    .load(musicBean.getIconFileName())
                    .apply(options)
                    .into(holder.coverImage);
            holder.titleView.setText(musicBean.getName());
            // The material time is multiplied by 1000 for the formatter; a time of 95 is passed as
            // 95000.
            holder.durationView.setText(DurationFormatter.format(musicBean.getMaterial().getTime() * 1000));
            // Without a BeanListView the path is empty, and the listener below is registered under
            // that empty key.
            String path = beanListView != null ? beanListView.getLocalPath(musicBean) : "";
            // The downloaded and not-downloading case shows the status button. The not-downloaded
            // and not-downloading case shows the download mark. Anything downloading falls
            // through to the progress view.
            if (beanListView != null && beanListView.isDownloaded(musicBean)) {
                if (!DownloadManager.getInstance().isDownloading(musicBean.getMusicNetUrl())) {
                    holder.progressView.setVisibility(View.GONE);
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.downloadedView.setVisibility(View.GONE);
                    return;
                }
            } else {
                if (!DownloadManager.getInstance().isDownloading(musicBean.getMusicNetUrl())) {
                    holder.progressView.setVisibility(GONE);
                    holder.statusView.setVisibility(GONE);
                    holder.downloadedView.setVisibility(VISIBLE);
                    return;
                }
            }
            // Reached only while the net URL is downloading, whether or not a local file already
            // exists.
            holder.progressView.setVisibility(VISIBLE);
            holder.statusView.setVisibility(GONE);
            holder.downloadedView.setVisibility(GONE);
            // The listener is registered under the local path, while isDownloading is
            // queried by net URL.
            holder.downloadBean = musicBean;
            // Re-registered on each bind, so a recycled row receives progress for the download it
            // now shows.
            DownloadManager.getInstance().registerListener(holder.progressListener, path);
        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        class SearchViewHolder extends RecyclerView.ViewHolder {
            RoundImageView coverImage;
            TextView titleView;
            TextView durationView;
            TextView statusView;
            View downloadedView;
            CircularProgressView progressView;
            View extraView;
            // The bean whose download progressListener follows; the list may hold other results
            // by the time it ends.
            MusicBean downloadBean;

            SearchViewHolder(View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.select_image);
                titleView = itemView.findViewById(R.id.select_filter_text);
                durationView = itemView.findViewById(R.id.duration_text);
                statusView = itemView.findViewById(R.id.bt_status);
                downloadedView = itemView.findViewById(R.id.checked_view);
                progressView = itemView.findViewById(R.id.progress_bar);
                extraView = itemView.findViewById(R.id.extra_image);

                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at tap time, so a row rebound after setMusic maps
                        // to its current bean; NO_POSITION (-1) is rejected.
                        int position = getAdapterPosition();
                        if (musicList == null || position < 0 || position >= musicList.size()) {
                            return;
                        }
                        MusicBean musicBean = musicList.get(position);
                        if (musicBean == null) {
                            return;
                        }
                        String path = beanListView != null ? beanListView.getLocalPath(musicBean) : "";
                        // These checks ignore taps while a download is in progress or when the
                        // item is already downloaded, which prevents duplicate downloads.
                        if (DownloadManager.getInstance().isDownloading(musicBean.getMusicNetUrl())) {
                            return;
                        }
                        if (beanListView != null && beanListView.isDownloaded(musicBean)) {
                            return;
                        }
                        // An empty path means no BeanListView or no name, so there is nowhere to
                        // save the file.
                        if (musicBean.getMaterial() == null || TextUtils.isEmpty(path)) {
                            return;
                        }
                        downloadBean = musicBean;
                        // Fetches the material's data URL, passing DownloadManager both path +
                        // .tmp and path (for example song.mp3.tmp and song.mp3), with this
                        // holder's listener for callbacks.
                        DownloadManager.getInstance().download(true,
                                itemView.getContext(),
                                musicBean.getMaterial().getData_url(),
                                path + ".tmp",
                                path,
                                progressListener);
                    }
                });

                statusView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        if (musicList == null || position < 0 || position >= musicList.size()) {
                            return;
                        }
                        MusicBean bean = musicList.get(position);
                        // Builds a store MusicEntity that points at the local file. The posted
                        // duration is the bean time times 1000, so 30 gives 30000, and type 35 is
                        // passed along unchanged.
                        MusicEntity entity = new MusicEntity();
                        entity.setName(bean.getName());
                        entity.setTime(bean.getTime());
                        entity.setAlbum(bean.getIconFileName());
                        entity.setUrl(beanListView != null ? beanListView.getLocalPath(bean) : "");
                        entity.setType(35);
                        int duration = bean.getTime() * 1000;
                        EventBus.getDefault().post(new MusicParam(0, duration, entity));
                        Context context = getContext();
                        // The screen closes only when the view's context is an activity.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
            }

            /**
             * One listener per holder, used both by row taps and by bind-time registration;
             * completion reads downloadBean to know which bean finished.
             */
            DownloadListener progressListener = new DownloadListener() {
                @Override
                public void onComplete() {
                    int index = insertEntity();
                    // Refreshes the row at the bean's position in the current results, which may
                    // differ from this holder's position.
                    SearchAdapter.this.notifyItemChanged(index);
                }

                @Override
                public void onFailed() {
                    // Rebinds the holder's current position so its status views are chosen again.
                    SearchAdapter.this.notifyItemChanged(getAdapterPosition());
                }

                @Override
                public void onProgress(int currentSize, int fullSize) {
                    if (progressView != null) {
                        // Progress is the fraction of the full size; 250 of 1000 gives 0.25.
                        progressView.setProgress((float) currentSize / fullSize);
                    }
                }

                @Override
                public void onStart() {
                    if (progressView != null) {
                        // Switches the row to its progress state as soon as the download starts,
                        // before any rebind.
                        progressView.setVisibility(VISIBLE);
                    }
                    if (statusView != null) {
                        statusView.setVisibility(GONE);
                    }
                    if (downloadedView != null) {
                        downloadedView.setVisibility(GONE);
                    }
                }
            };

            // Stores the downloaded music in the history database and returns the item's position
            private int insertEntity() {
                // The downloaded bean is recorded even if the results changed meanwhile; its
                // position, -1 once it left the results, is returned for the refresh.
                final MusicBean musicBean = downloadBean;
                // The position is read on the calling thread; the database write runs later on a
                // worker.
                int position = musicList.indexOf(musicBean);
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (beanListView == null || musicBean == null) {
                            return;
                        }
                        try {
                            // Fully qualified because the store's MusicEntity is imported under
                            // the same simple name.
                            com.music.beat.slideshow.music.bean.MusicEntity entity = new com.music.beat.slideshow.music.bean.MusicEntity();
                            entity.uid = musicBean.getUniqid();
                            entity.icon = musicBean.getIconFileName();
                            entity.path = beanListView.getLocalPath(musicBean);
                            entity.name = musicBean.getName();
                            if (musicBean.getMaterial() != null) {
                                // The data URL is saved as netPath only when the bean has
                                // material.
                                entity.netPath = musicBean.getMaterial().getData_url();
                            }
                            MaterialDatabaseHolder.getInstance(itemView.getContext().getApplicationContext()).getDatabase().musicDao().insertAll(entity);
                            // Posted only after the insert returns without throwing, carrying the
                            // saved local path.
                            EventBus.getDefault().post(new MusicParam(34, entity.path));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return position;
            }
        }
    }
}
