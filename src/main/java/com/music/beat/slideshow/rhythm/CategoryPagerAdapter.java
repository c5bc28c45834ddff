/*
 * Builds one ViewPager page per photo category, each page a three-column RecyclerView grid backed
 * by a PhotoGridAdapter over that category's media items. The constructor copies the map's keys
 * into a sorted list. That list's order fixes both page positions and page titles, so getCount,
 * getPageTitle and instantiateItem all index the same list. Taps on a photo in any page go to the
 * single listener passed in.
 */
package com.music.beat.slideshow.rhythm;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategoryPagerAdapter extends PagerAdapter {

    /**
     * Sorted category keys; pager position N maps to categories.get(N), which is then looked up in
     * photosByCategory.
     */
    private List<String> categories = new ArrayList<>();
    private Map<String, List<RhythmPhoto.MediaItem>> photosByCategory;
    private PhotoGridAdapter.OnPhotoClickListener listener;

    public CategoryPagerAdapter(Map<String, List<RhythmPhoto.MediaItem>> photosByCategory,
                                PhotoGridAdapter.OnPhotoClickListener listener) {
        this.photosByCategory = photosByCategory;
        this.listener = listener;
        if (photosByCategory != null) {
            final Set<String> list = photosByCategory.keySet();
            try {
                categories.addAll(list);
                // "Recent" in any letter case sorts first and the rest sort by case-sensitive
                // String order, e.g. keys {"Travel", "recent", "Art"} become ["recent", "Art",
                // "Travel"]; if either name is empty the pair compares as equal.
                Collections.sort(categories, new Comparator<String>() {
                    @Override
                    public int compare(String s, String s2) {
                        if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s2)) {
                            if (s.equalsIgnoreCase("Recent")) return -1;
                            if (s2.equalsIgnoreCase("Recent")) return 1;
                            return s.compareTo(s2);
                        }
                        return 0;
                    }
                });
            } catch (Exception e) {
                // A failure while copying or sorting is printed and leaves the list as far as it
                // got, rather than stopping construction.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The page object is the RecyclerView itself, so it is detached from whatever parent it
        // currently has.
        if (view instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) view;
            ViewParent parent = rv.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rv);
            }
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position >= 0 && position < categories.size())
            return categories.get(position);
        // Positions outside the category list fall back to the base class title.
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A position out of range, or a null map, gives a grid with no adapter, i.e. an empty
        // page; a category key mapped to null still gets an adapter, which reports zero items.
        RecyclerView rv = new RecyclerView(container.getContext());
        rv.setLayoutManager(new GridLayoutManager(container.getContext(), 3, RecyclerView.VERTICAL, false));
        if (photosByCategory != null && position >= 0 && position < categories.size()) {
            rv.setAdapter(new PhotoGridAdapter(photosByCategory.get(categories.get(position)), listener));
        }
        container.addView(rv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return rv;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because instantiateItem returns the very view it added to the
        // container.
        return view == o;
    }
}
