/*
 * Maps each adapter row to either a group icon or an item of the single open group, and keeps the
 * open group and the selected item as shared state. Every change to openGroup, selectedGroup or
 * selectedItem is followed by notifyDataSetChanged so the row mapping is rebuilt. selectGroup and
 * selectItem then scroll the attached PandRecyclerView to the row worked out under the new state.
 * Click listeners capture their group or index when the row is bound, so they depend on that full
 * rebind after each change.
 */
package com.music.beat.slideshow.rhythm.view.pand;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A two-level list in one row: one icon per group, and the items of the open group shown right
 * after its icon. Tapping a group opens it (or closes it when open); tapping an item selects it and
 * reports it through onItemSelected.
 */
public abstract class PandAdapter<T extends Groupable> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_ITEM = 1;

    private final List<List<T>> itemsInGroups;
    private final PandRecyclerView recyclerView;
    /**
     * -1 means no group is open; at most one group is open at a time.
     */
    private int openGroup = -1;
    /**
     * Selected group and the item's position within it; -1 until selectItem accepts one. Kept
     * apart from openGroup, so the highlight comes back when its group is reopened.
     */
    private int selectedGroup = -1;
    private int selectedItem = -1;

    public PandAdapter(List<List<T>> itemsInGroups, PandRecyclerView recyclerView) {
        this.itemsInGroups = itemsInGroups;
        this.recyclerView = recyclerView;
    }

    protected abstract void bindGroupItem(GroupViewHolder holder, int groupIndex, String groupItem);

    protected abstract int getGroupLayoutRes();

    protected abstract int getItemLayoutRes();

    protected abstract void bindItem(ItemViewHolder holder, int groupIndex, T item);

    protected abstract void onItemSelected(int groupIndex, int position, T item);

    private int groupCount() {
        // A null list counts as zero groups.
        return itemsInGroups == null ? 0 : itemsInGroups.size();
    }

    private List<T> itemsOf(int group) {
        // Any out-of-range index, including -1, gives null, which callers treat as "no such
        // group".
        return group >= 0 && group < groupCount() ? itemsInGroups.get(group) : null;
    }

    private int openItemCount() {
        List<T> items = itemsOf(openGroup);
        return items == null ? 0 : items.size();
    }

    /**
     * Row of a group's icon: groups after the open one move right by its item count.
     */
    private int groupRow(int group) {
        // Example: with group 1 open holding 3 items, group 2 sits at row 5 (2 + 3), while groups
        // 0 and 1 keep rows 0 and 1.
        return openGroup >= 0 && group > openGroup ? group + openItemCount() : group;
    }

    /**
     * Inverse of groupRow: returns the group whose icon is at the row, or -1 for a row holding an
     * item of the open group. Example: with group 1 open holding 3 items, rows 2 to 4 give -1 and
     * row 5 gives group 2.
     */
    private int groupAtRow(int row) {
        if (openGroup < 0 || row <= openGroup) return row;
        int items = openItemCount();
        if (row <= openGroup + items) return -1;
        return row - items;
    }

    @Override
    public int getItemCount() {
        // Example: 4 groups with group 1 open holding 3 items gives 7 rows.
        return groupCount() + openItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Deriving the type from groupAtRow keeps it consistent with the branch onBindViewHolder
        // takes for the same row.
        return groupAtRow(position) >= 0 ? TYPE_GROUP : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_GROUP) {
            return new GroupViewHolder(inflater.inflate(getGroupLayoutRes(), parent, false));
        }
        return new ItemViewHolder(inflater.inflate(getItemLayoutRes(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int group = groupAtRow(position);
        if (group >= 0) {
            List<T> items = itemsOf(group);
            // The label comes from the group's first item; an empty group or a null first item
            // passes null to bindGroupItem.
            String name = items != null && items.size() > 0 && items.get(0) != null ? items.get(0).groupName() : null;
            bindGroupItem((GroupViewHolder) holder, group, name);
            holder.itemView.setSelected(group == openGroup);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the open group closes it but keeps the selected item; tapping
                    // another group opens it through selectGroup, which also scrolls.
                    if (openGroup == group) {
                        openGroup = -1;
                        notifyDataSetChanged();
                    } else {
                        selectGroup(group);
                    }
                }
            });
            return;
        }
        // Item rows start right after the open group's icon at row openGroup, because groups
        // before it are not shifted. Example: with group 1 open, row 3 is item 1.
        final int index = position - openGroup - 1;
        final int itemGroup = openGroup;
        final T item = itemsOf(itemGroup).get(index);
        bindItem((ItemViewHolder) holder, itemGroup, item);
        // Highlighted only when both the group and the index match the stored selection.
        holder.itemView.setSelected(itemGroup == selectedGroup && index == selectedItem);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is updated first, so by the time onItemSelected runs the stored state
                // already points at this item.
                selectItem(itemGroup, index);
                onItemSelected(itemGroup, index, item);
            }
        });
    }

    /**
     * Opens the group and scrolls its icon into view.
     */
    public void selectGroup(int group) {
        // An index with no group list is ignored, and the open group stays as it was.
        if (itemsOf(group) == null) return;
        openGroup = group;
        notifyDataSetChanged();
        // The row is computed after openGroup changes, so it reflects the new layout.
        if (recyclerView != null) recyclerView.scrollToPosition(groupRow(group));
    }

    /**
     * Marks the item as the selected one and opens its group; it does not report the item.
     */
    public void selectItem(int group, int position) {
        List<T> items = itemsOf(group);
        // An out-of-range position leaves all state unchanged.
        if (items == null || position < 0 || position >= items.size()) return;
        selectedGroup = group;
        selectedItem = position;
        openGroup = group;
        notifyDataSetChanged();
        // Example: selecting item 3 of group 2 opens group 2, whose icon stays at row 2, so the
        // list scrolls to row 6.
        if (recyclerView != null) recyclerView.scrollToPosition(groupRow(group) + 1 + position);
    }

    /**
     * A holder that finds its views once by id.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * Caches each view found by id, so findViewById runs once per id for a holder.
         */
        private final SparseArray<View> views = new SparseArray<>();

        public GroupViewHolder(View itemView) {
            super(itemView);
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }

    /**
     * Adds nothing to its parent; it gives item rows a distinct holder type for the cast in
     * onBindViewHolder.
     */
    public static class ItemViewHolder extends GroupViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
