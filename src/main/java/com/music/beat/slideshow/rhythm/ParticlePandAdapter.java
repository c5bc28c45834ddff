/*
 * Supplies the group and item views for a PandRecyclerView that lists particle effects. The base
 * PandAdapter receives the particles grouped into lists, while this class keeps the matching
 * ParticleGroup list to draw each group's icon. Icons for both groups and particles are asset
 * paths loaded with Glide, and a selected particle is passed on to the listener set through
 * setSelectionListener.
 */
package com.music.beat.slideshow.rhythm;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.rhythm.particle.bean.Particle;
import com.music.beat.slideshow.rhythm.particle.bean.ParticleGroup;
import com.music.beat.slideshow.rhythm.view.ParticleListener;
import com.music.beat.slideshow.rhythm.view.pand.PandAdapter;
import com.music.beat.slideshow.rhythm.view.pand.PandRecyclerView;

import java.util.List;

public class ParticlePandAdapter extends PandAdapter<Particle> {

    /**
     * Indexed by the same groupIndex as itemsInGroups, so the two lists must line up entry for
     * entry.
     */
    private List<ParticleGroup> groups;
    private ParticleListener selectionListener;

    public ParticlePandAdapter(List<List<Particle>> itemsInGroups, List<ParticleGroup> groups, PandRecyclerView pandRecyclerView) {
        super(itemsInGroups, pandRecyclerView);
        this.groups = groups;
    }

    @Override
    protected void bindGroupItem(GroupViewHolder holder, int groupIndex, String groupItem) {
        // Any failure, such as a groupIndex beyond the end of groups, is printed and leaves the
        // icon unset instead of breaking the bind.
        try {
            ParticleGroup group = groups.get(groupIndex);
            Glide.with(holder.itemView.getContext())
                    .load("file:///android_asset/" + group.getIcon())
                    .into((ImageView) holder.getView(R.id.group_icon));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getGroupLayoutRes() {
        return R.layout.recycle_group_particle_fx_item;
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.recycle_child_particle_fx_item;
    }

    @Override
    protected void bindItem(ItemViewHolder holder, int groupIndex, Particle item) {
        // The asset path and name come from the Particle; a failure here leaves the icon or title
        // unset.
        try {
            Glide.with(holder.itemView.getContext())
                    .load("file:///android_asset/" + item.getIcon())
                    .into((ImageView) holder.getView(R.id.child_icon));
            ((TextView) holder.getView(R.id.child_title)).setText(item.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onItemSelected(int groupIndex, int position, Particle particle) {
        // Selections made before a listener is set are dropped.
        if (selectionListener != null) {
            selectionListener.onParticle(particle);
        }
    }

    public void setSelectionListener(ParticleListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
