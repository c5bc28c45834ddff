/*
 * Shows a horizontal strip of particle effects inside an operation bar, lets the user tap one, and
 * reports the choice to a listener. inflateLayout builds the RecyclerView and its adapter, and
 * setParticles supplies the list. The adapter reads that list straight from the outer field on
 * every count and bind. A tap updates selectedIndex, repaints the old and new rows, and scrolls
 * the tapped cell toward the screen centre. The left and right bar buttons both only dismiss the
 * bar.
 */
package com.music.beat.slideshow.rhythm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.adapter.spacing.SpacingItemDecoration;
import com.music.beat.slideshow.rhythm.particle.bean.Components;
import com.music.beat.slideshow.widget.opbar.NormalOpBar;

import org.nordavia.lib.util.ScreenUtil;

import java.util.List;

public class RhythmParticleView extends NormalOpBar{
    /**
     * The adapter reads this field directly rather than a copy, so replacing it needs setParticles
     * to trigger a refresh.
     */
    private List<Components> particles;
    private ParticleAdapter adapter;
    private ParticleSelectListener listener;
    /**
     * Adapter position of the highlighted item; -1 means nothing is highlighted, and setParticles
     * does not reset it.
     */
    private int selectedIndex = -1;
    private RecyclerView recyclerView;
    /**
     * Measured once in inflateLayout and used as the reference width when centring a tapped item.
     */
    private int screenWidth;
    public RhythmParticleView(Context context) {
        super(context);
    }

    public RhythmParticleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RhythmParticleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLeftClick() {
        dismiss();
    }

    @Override
    protected void onRightClick() {
        dismiss();
    }

    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_rhythm_particle, this, true);
        recyclerView = findViewById(R.id.rv_particle);

        screenWidth = ScreenUtil.getScreenWidth(context);
        int spacing = ScreenUtil.dp2px(context, 2.0f);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, spacing,spacing));
        // Horizontal and not reversed, so adapter positions run left to right.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ParticleAdapter();
        recyclerView.setAdapter(adapter);

        bindViews();
    }

    @Override
    protected String getTitle() {
        return "Effect";
    }

    public interface ParticleSelectListener {
        void onItemSelected(Components item);
    }

    public void setSelectListener(ParticleSelectListener listener) {
        this.listener = listener;
    }

    public void setParticles(List<Components> particles) {
        this.particles = particles;
        // The adapter is null until inflateLayout has run; the list is still stored, and the
        // adapter sees it once it exists because it reads the field itself.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class ParticleAdapter extends RecyclerView.Adapter<ParticleAdapter.ParticleViewHolder> {


        @Override
        public void onBindViewHolder(@NonNull ParticleViewHolder holder, int position) {
            Components item = particles.get(position);
            // Icon values are asset-relative paths, so they are prefixed to form an android_asset
            // URI that Glide can load.
            Glide.with(holder.itemView.getContext())
                    .load("file:///android_asset/" + item.getIcon())
                    .into(holder.thumbnail);

            // Both branches are needed because holders are recycled, and a reused view must not
            // keep a previous row's selected state.
            if (selectedIndex == position) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
            // One-based label, for example position 0 shows "E1".
            holder.label.setText("E" + (position + 1));
        }

        @NonNull
        @Override
        public ParticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ParticleViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_particle_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return particles != null ? particles.size() : 0;
        }

        class ParticleViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            TextView label;

            ParticleViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.iv_thumbnail);
                label = itemView.findViewById(R.id.tv_particle_index);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        // The listener only gets an item when the position lies inside the current
                        // list and a listener is set.
                        if (particles != null && position >= 0 && position < particles.size() && listener != null) {
                            listener.onItemSelected(particles.get(position));
                        }
                        // 更新选中状态
                        int lastSelected = selectedIndex;
                        selectedIndex = position;
                        ParticleAdapter.this.notifyItemChanged(lastSelected);
                        // selectedIndex was just set to position; this repaints the newly
                        // tapped row so onBindViewHolder marks it selected.
                        ParticleAdapter.this.notifyItemChanged(selectedIndex);
                        if (recyclerView != null) {
                            // The scroll distance puts the item's centre at half the screen width,
                            // measured from the item's left edge in the RecyclerView: with left
                            // 600, width 100 and screen 1080, it scrolls 600 - 540 + 50 = 110 px
                            // to the right.
                            recyclerView.smoothScrollBy((int)(itemView.getLeft() - screenWidth / 2.0f + itemView.getWidth() / 2.0f), 0);
                        }
                    }
                });
            }
        }
    }
}
