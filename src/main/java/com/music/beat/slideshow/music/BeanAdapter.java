/*
 * RecyclerView adapter that shows each bean's name and cover image in a shared item layout and
 * reports taps to an optional listener. It keeps the caller's list by reference, so removeItem
 * changes that same list. The click handler reads the list and the holder's position at tap time,
 * not at bind time.
 */
package com.music.beat.slideshow.music;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.music.bean.BaseBean;
import com.music.beat.slideshow.widget.RoundImageView;

import java.util.List;

public class BeanAdapter<T extends BaseBean> extends RecyclerView.Adapter<BeanAdapter.ItemViewHolder> {
    private List<T> beans;
    private ItemClickListener<T> listener;

    public BeanAdapter(List<T> beans) {
        this.beans = beans;
    }

    @Override
    public void onBindViewHolder(BeanAdapter.ItemViewHolder holder, int position) {
        if (beans != null) {
            T bean = beans.get(position);
            if (bean != null) {
                holder.nameText.setText(bean.getName());
                Glide.with(holder.itemView.getContext()).load(bean.getIconFileName()).into(holder.coverImage);
            }
        }
    }

    @Override
    public BeanAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_item_book, parent, false
            )
        );
    }

    /**
     * Finds the item by equals, removes only the first match and notifies just that index so the
     * list can animate the removal. A null item or one not in the list changes nothing.
     */
    public void removeItem(T item) {
        if (item != null) {
            int index = beans.indexOf(item);
            if (index >= 0) {
                beans.remove(index);
                notifyItemRemoved(index);
            }
        }
    }

    public void setItemClickListener(ItemClickListener<T> listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return beans != null ? beans.size() : 0;
    }

    /**
     * Inner, not static, so the click handler can read the adapter's current listener and list.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView coverImage;
        private TextView nameText;
        private View clickView;

        ItemViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.img_cover);
            nameText = itemView.findViewById(R.id.tv_name);
            clickView = itemView.findViewById(R.id.click_layout);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 while the layout is changing; the range check
                    // drops such taps, and also taps on a position the list no longer has.
                    int position = getAdapterPosition();
                    if (listener != null && beans != null && position >= 0 && position < beans.size()) {
                        listener.onItemClick(beans.get(position));
                    }
                }
            });
        }
    }

    public interface ItemClickListener<T extends BaseBean> {
        void onItemClick(T bean);
    }
}
