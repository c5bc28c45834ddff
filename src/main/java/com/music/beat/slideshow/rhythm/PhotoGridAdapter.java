/*
 * Fills a grid with photo and video thumbnails from a list of media items and reports taps to a
 * listener. Each cell loads its image with Glide at a third of the screen width, and video items
 * also show their formatted duration. The adapter only reads the list it was given.
 */
package com.music.beat.slideshow.rhythm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.util.DurationFormatter;

import org.nordavia.lib.util.ScreenUtil;

import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {

    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private List<RhythmPhoto.MediaItem> items;
    private OnPhotoClickListener listener;

    PhotoGridAdapter(List<RhythmPhoto.MediaItem> items, OnPhotoClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(RhythmPhoto.MediaItem item);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        RhythmPhoto.MediaItem item = items.get(position);
        // Decoding at a third of the screen width matches the three-column grid, e.g. a 1080 px
        // wide screen gives 360 px images.
        RequestOptions options = new RequestOptions()
                .override(ScreenUtil.getScreenWidth(holder.itemView.getContext())/3);
        Glide.with(holder.itemView.getContext()).load(item.getPath()).apply(options).into(holder.photoView);
        if (item instanceof RhythmPhoto.VideoItem) {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText(DurationFormatter.formatDuration((int) ((RhythmPhoto.VideoItem) item).getDuration()));
        } else {
            // Hiding the label matters because a recycled holder may still show a previous video's
            // duration.
            holder.labelView.setVisibility(View.GONE);
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_rhythm_photo_item, parent, false));
    }

    /**
     * Non-static so the click handler can read the adapter's items and listener.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView photoView;
        TextView labelView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photo);
            labelView = itemView.findViewById(R.id.label);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can return -1 (NO_POSITION) while the list is changing,
                    // so the range check below skips such taps.
                    int position = getAdapterPosition();
                    if (items != null && listener != null && position >= 0 && position < items.size()) {
                        listener.onPhotoClick(items.get(position));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
