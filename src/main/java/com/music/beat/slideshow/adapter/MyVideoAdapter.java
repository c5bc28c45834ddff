/*
 * Lists videos with their name and a cover loaded by Glide from each video's path, and reports the
 * path of the tapped video to the Listener. The raw list is cast to MyVideo both on bind and on
 * click, so each element must be a MyVideo.
 */
package com.music.beat.slideshow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.music.beat.slideshow.R;

import java.util.List;

public class MyVideoAdapter extends RecyclerView.Adapter<MyVideoAdapter.MyVideoHolder> {
    /**
     * Raw list; each element is cast to MyVideo when it is read.
     */
    private List videos;
    private MyVideoAdapter.Listener listener;

    class MyVideoHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView album;

        public MyVideoHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_title);
            album = itemView.findViewById(R.id.iv_cover);

            // The click reads the holder's current adapter position at click time, so it follows
            // later moves in the list; while the list updates it is -1 and the tap is ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.click(((MyVideo) videos.get(getAdapterPosition())).getPath());
                    }
                }
            });
        }
    }

    @Override
    public MyVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated from the parent's context without attaching it, because
        // RecyclerView attaches the row itself.
        return new MyVideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_video, parent, false));
    }

    @Override
    public void onBindViewHolder(MyVideoHolder holder, int position) {
        MyVideo video = (MyVideo) videos.get(position);
        holder.name.setText(video.getName());
        // The request is tied to the ImageView, and the video's file path is used as the image
        // source for the cover.
        Glide.with(holder.album).load(video.getPath()).into(holder.album);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return videos == null ? 0 : videos.size();
    }

    public interface Listener {
        public void click(String path);
    }

    public static class MyVideo {
        private String name;
        private String path;
        private int duration;

        public int getDuration() {
            return duration;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
