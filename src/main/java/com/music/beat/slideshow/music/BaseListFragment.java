/*
 * Base fragment that inflates a shared list layout holding a loading view and a vertical
 * RecyclerView, and lets subclasses switch between the two and delete files from disk. Subclasses
 * fix the bean type T, implement BeanListView's per-bean lookups, and set the adapter field
 * themselves. Both views are null until onCreateView has run, so the show methods do nothing
 * before then.
 */
package com.music.beat.slideshow.music;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.beat.slideshow.R;
import com.music.beat.slideshow.music.bean.BaseBean;

import java.io.File;

public abstract class BaseListFragment<T extends BaseBean> extends Fragment implements BeanListView<T> {
    private View loadingView;
    protected RecyclerView recyclerView;
    protected BeanAdapter<T> adapter;

    /**
     * Deletes a single file, or a directory tree depth-first: children go before their parent
     * because File.delete fails on a directory that is not empty. A null or empty path and a path
     * that does not exist return at once. Any exception is printed and swallowed, so the caller
     * gets no sign of a partial delete.
     */
    protected void deleteRecursively(String dirPath) {
        try {
            if (TextUtils.isEmpty(dirPath)) {
                return;
            }

            File file = new File(dirPath);
            if (!file.exists()) {
                return;
            }

            if (file.isFile()) {
                file.delete();
                return;
            }

            if (file.isDirectory()) {
                String[] children = file.list();
                for (String name : children) {
                    deleteRecursively(file.getAbsolutePath() + File.separator + name);
                }

                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loading view and shows the list. Each change is posted to the view's queue instead
     * of applied directly, so it runs on the UI thread after any change already queued and the
     * method can be called off the main thread. showLoading does the reverse.
     */
    protected void showContent() {
        if (loadingView != null) {
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            });
        }

        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    protected void showLoading() {
        if (loadingView != null) {
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.VISIBLE);
                }
            });
        }

        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Tries the inflater's context, then the fragment's context, then its activity. With none of
     * them it falls back to Fragment's default, which leaves loadingView and recyclerView null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        if (context == null) {
            context = getContext();
        }

        if (context == null) {
            context = getActivity();
        }

        View root;

        if (context != null) {
            // Passes false because the fragment manager attaches the returned view to the
            // container itself.
            root = inflater.inflate(R.layout.layout_base_list, container, false);
            loadingView = root.findViewById(R.id.loading_view);

            recyclerView = root.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        } else {
            root = super.onCreateView(inflater, container, savedInstanceState);
        }

        return root;
    }
}
