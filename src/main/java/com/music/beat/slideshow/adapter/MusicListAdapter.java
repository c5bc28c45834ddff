/*
 * Shows music entries as rounded thumbnails with titles in a RecyclerView, keeps track of one
 * selected entry, and starts a download through MaterialStore when an entry that isn't on the
 * device yet is tapped. Each bind resets the row and hands the holder's DownloadListener to the
 * store with the entity's URL. Progress callbacks then update that row, and success or failure
 * rebinds it. The selection lives in two shared fields, selectedPosition and selectedHolder, which
 * taps, replaceOrAddEntity, clearSelection and binding all update. Position 0 acts as a plus entry
 * that reports onPlusClicked and is never selected.
 */
package com.music.beat.slideshow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.lib.core.data.remote.download.DownloadListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.widget.CircularProgressView;
import com.music.beat.slideshow.widget.GlideRoundTransform;
import com.cynefen.videoeditor.material.store.music.MaterialStore;
import com.cynefen.videoeditor.material.store.music.MusicEntity;

import java.util.List;

import org.nordavia.lib.prefs.PreferenceUtil;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicViewHolder> {
    private Context context;
    private MaterialStore materialStore;
    private List<MusicEntity> musicList;
    /**
     * -1 means no entry is selected; it is compared with each bound position and each tapped
     * position.
     */
    private int selectedPosition = -1;
    /**
     * The holder that was last marked as selected, so its marker and title colour can be reset
     * directly without a rebind.
     */
    private MusicViewHolder selectedHolder = null;
    private MusicListener listener;
    /**
     * Applied to every row's frame on each bind.
     */
    private int itemBackgroundRes = R.drawable.round_solid_with_border;
    /**
     * Both colours stay white if the constructor can't read the colour resources.
     */
    private int defaultTextColor = Color.WHITE;
    private int selectedTextColor = Color.WHITE;

    public interface MusicListener {
        void onMusicSelected(int position, MusicEntity entity);

        void onMusicAdded(int position, MusicEntity entity, int localOffset, int onlineOffset);

        void onPlusClicked();

        void onSelectedAgain();
    }

    /**
     * Only the views of selectedHolder are reset here and no rebind is requested; selectedHolder
     * keeps its reference until a later bind or tap replaces it.
     */
    public void clearSelection() {
        if (selectedHolder != null) {
            selectedHolder.selectedMarker.setVisibility(View.GONE);
            selectedHolder.titleView.setTextColor(defaultTextColor);
        }

        selectedPosition = -1;
    }

    /**
     * The list is held by reference, so later changes to it appear once the adapter is notified;
     * MaterialStore is created once per adapter.
     */
    public MusicListAdapter(Context context, List<MusicEntity> musicList, RecyclerView recyclerView) {
        this.context = context;
        this.musicList = musicList;
        this.materialStore = new MaterialStore(context);

        try {
            defaultTextColor = context.getResources().getColor(R.color.music_item_text_default);
            selectedTextColor = context.getResources().getColor(R.color.music_item_text_selected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches for the first type 35 entry. If one exists, it is replaced in place whatever
     * position is given, and no null check is made on entity. Otherwise a non-null entity is
     * inserted when 0 <= position <= size. For example, 5 entries with no type 35 and position 1
     * give an insert at 1 that shifts the later rows down. In both cases the new index becomes the
     * selection and only that row is notified to rebind.
     */
    public void replaceOrAddEntity(int position, MusicEntity entity) {
        if (musicList == null) {
            return;
        }

        int index = -1;
        for (int i = 0; i < musicList.size(); i++) {
            if (musicList.get(i).getType() == 35) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            musicList.set(index, entity);

            clearSelection();
            selectedPosition = index;
            notifyItemChanged(index);
        } else {
            if (entity != null && position >= 0 && position <= musicList.size()) {
                musicList.add(position, entity);

                clearSelection();
                selectedPosition = position;
                notifyItemInserted(position);
            }
        }
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        return new MusicViewHolder(inflater.inflate(R.layout.item_music, parent, false));
    }

    @Override
    public void onBindViewHolder(final MusicViewHolder holder, int position) {
        // The corner radius is taken from the item width dimension, and the options are rebuilt on
        // every bind.
        float roundPixelSize = context.getResources().getDimension(R.dimen.music_item_width);
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.image_default_background_dark)
                .transform(new GlideRoundTransform(roundPixelSize));

        MusicEntity entity = musicList.get(position);
        holder.titleView.setText(entity.getName());
        // Position 0 and type 34 entries load their album as a relative path inside the app's
        // assets, while other entries load the album value as given. Position 0 shows the built-in
        // plus icon until the "store_music" preference under "newfun" is set, which the first tap
        // on position 0 does.
        if (position == 0 || entity.getType() == 34) {
            if (position == 0) {
                String storeMusicFlag = PreferenceUtil.getString(holder.itemView.getContext(), "newfun",
                        "store_music");
                if (TextUtils.isEmpty(storeMusicFlag)) {
                    Glide.with(context).load("file:///android_asset/music/my/plus_my_music_icon_n.png")
                            .apply(options).into(holder.thumbnail);
                } else {
                    Glide.with(context).load("file:///android_asset/" + entity.getAlbum())
                            .apply(options).into(holder.thumbnail);
                }
            } else {
                Glide.with(context).load("file:///android_asset/" + entity.getAlbum())
                        .apply(options).into(holder.thumbnail);
            }
        } else {
            Glide.with(context).load(entity.getAlbum()).apply(options).into(holder.thumbnail);
        }

        holder.frameView.setBackgroundResource(itemBackgroundRes);

        // reset views
        materialStore.bindListener(holder.progressListener, entity.getUrl());
        holder.progressContainer.setVisibility(View.GONE);
        holder.selectedMarker.setVisibility(View.GONE);
        holder.titleView.setTextColor(defaultTextColor);

        // show progress if is downloading
        if (materialStore.isDownloading(entity)) {
            holder.progressContainer.setVisibility(View.VISIBLE);
        }

        // make as selected if it is selected
        if (selectedPosition == position) {
            holder.selectedMarker.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(selectedTextColor);
            selectedHolder = holder;
        }
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView titleView;
        private View progressContainer;
        private CircularProgressView progressView;
        private View selectedMarker;
        private View frameView;

        /**
         * One listener per holder. Success and failure rebind the row at its current adapter
         * position, and the bind then hides the progress view unless the store still reports a
         * download. Progress is shown as a fraction, for example 250 of 1000 gives 0.25.
         */
        private DownloadListener progressListener = new DownloadListener() {
            @Override
            public void onSuccess() {
                notifyItemChanged(getAdapterPosition());
            }

            @Override
            public void onProgress(int processed, int total) {
                // Binding hides the container, so the first progress or start callback shows it
                // again.
                if (progressContainer.getVisibility() == View.GONE) {
                    progressContainer.setVisibility(View.VISIBLE);
                }

                progressView.setProgress((float) processed / total);
            }

            @Override
            public void onFailure() {
                notifyItemChanged(getAdapterPosition());
            }

            @Override
            public void onStart() {
                if (progressContainer.getVisibility() == View.GONE) {
                    progressContainer.setVisibility(View.VISIBLE);
                }
            }
        };

        public MusicViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.thumb_image_view);
            titleView = itemView.findViewById(R.id.text_title);
            progressContainer = itemView.findViewById(R.id.layout_progress_container);
            progressView = itemView.findViewById(R.id.circle_progress_view);
            selectedMarker = itemView.findViewById(R.id.iv_top_info);
            frameView = itemView.findViewById(R.id.layout_thumbnail_container);

            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are checked in this order: the plus entry, a running download, a
                    // missing download, a repeat tap, and finally a new selection.
                    int position = getAdapterPosition();
                    // While the list updates the position is not known yet (-1); the tap is
                    // ignored then.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MusicEntity clickEntity = musicList.get(position);

                    if (clickEntity == null) {
                        return;
                    }

                    // The plus entry writes the preference so that later binds show its album
                    // thumbnail. It clears the selection and returns without ever becoming
                    // selected.
                    if (position == 0) {
                        try {
                            PreferenceUtil.putString(thumbnail.getContext(), "newfun", "store_music", "store_music");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        clearSelection();
                        // notify that the plus item was clicked
                        if (listener != null) {
                            listener.onPlusClicked();
                        }

                        return;
                    }

                    // do nothing if it is downloading
                    if (materialStore.isDownloading(clickEntity)) {
                        return;
                    }

                    // do download if it is not downloaded
                    if (!materialStore.isDownloaded(clickEntity) && clickEntity.getType() != 35) {
                        materialStore.download(clickEntity, progressListener,context);
                        return;
                    }

                    // clicked on the same item
                    if (selectedPosition == position) {
                        if (listener != null) {
                            listener.onSelectedAgain();
                        }
                        return;
                    }

                    // show selection
                    if (selectedHolder != null) {
                        selectedHolder.selectedMarker.setVisibility(View.GONE);
                        selectedHolder.titleView.setTextColor(defaultTextColor);
                    }
                    selectedPosition = position;
                    selectedHolder = MusicViewHolder.this;
                    selectedMarker.setVisibility(View.VISIBLE);
                    titleView.setTextColor(selectedTextColor);

                    // notify
                    if (listener != null) {
                        listener.onMusicSelected(position, musicList.get(position));
                    }

                }
            });
        }
    }

    /**
     * Only stores the index; rows show the marker the next time they are bound.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setListener(MusicListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return musicList != null ? musicList.size() : 0;
    }
}
