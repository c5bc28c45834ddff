/*
 * Backs a list widget with an array of ResourceItems, one TextView cell each, plus a set of
 * positions marked as loading. showLoading and hideLoading edit that set and ask the list to
 * rebind. getView reads the set to dim those cells.
 */
package org.nordavia.lib.resource.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.nordavia.lib.res.ResourceItem;

import java.util.HashSet;
import java.util.Set;

/**
 * One cell per resource, showing its name; a cell whose content is loading is dimmed.
 */
public class ResourceAdapter extends BaseAdapter {
    private final Context context;
    private final ResourceItem[] items;
    /**
     * Keyed by position, not by item; marking a position twice still leaves one entry.
     */
    private final Set<Integer> loading = new HashSet<>();

    public ResourceAdapter(Context context, ResourceItem[] items) {
        this.context = context;
        this.items = items;
    }

    public void showLoading(int position) {
        loading.add(position);
        notifyDataSetChanged();
    }

    public void hideLoading(int position) {
        // The int is boxed, so this removes that position's value; removing a position that is not
        // marked does nothing.
        loading.remove(position);
        notifyDataSetChanged();
    }

    public void stopLoading(int position) {
        hideLoading(position);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView, and every property set below is
        // reset on reuse so nothing from a previous position carries over.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(items[position].getName());
        // Alpha is set on every bind, so a recycled view that was dimmed goes back to 1 when its
        // new position is not loading.
        view.setAlpha(loading.contains(position) ? 0.4f : 1f);
        return view;
    }
}
