/*
 * Lists music recorded as downloaded. It reads rows from the music table on a worker thread and
 * binds them to a BeanAdapter on the UI thread. Each row's local file is placed under the material
 * store's music directory by name. Tapping a row asks for confirmation before deleting it.
 * Deletion removes the database row and the file on a worker thread, posts a MusicParam event with
 * the path, and drops the item from the adapter right away.
 */
package com.music.beat.slideshow.music;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.common.lib.base.util.TaskExecutor;
import com.music.beat.slideshow.music.bean.MusicBean;
import com.music.beat.slideshow.music.bean.MusicEntity;
import com.music.beat.slideshow.music.bean.MusicMaterial;
import com.music.beat.slideshow.util.ConfirmDialog;
import com.cynefen.videoeditor.material.store.music.MaterialStore;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicFragmentHistory extends BaseListFragment<MusicBean> implements BeanAdapter.ItemClickListener<MusicBean> {

    private MaterialStore materialStore;

    @Override
    public String getLocalPath(MusicBean musicBean) {
        Context context = getContext();
        if (context == null || materialStore == null) {
            return null;
        }
        // A bean without a name has no file name to build, so it gets no local path.
        if (musicBean == null || TextUtils.isEmpty(musicBean.getName())) {
            return null;
        }
        File parentFile = new File(materialStore.getMusicDir());
        if (!parentFile.exists() || !parentFile.isDirectory()) {
            // Creates the music directory on demand; if that fails, the exists check below returns
            // null.
            parentFile.mkdirs();
        }
        if (parentFile.exists()) {
            // Example: name song.mp3 under a music directory of /x/music gives /x/music/song.mp3.
            // The file itself may not exist yet.
            return parentFile.getAbsolutePath() + File.separator + musicBean.getName();
        }
        return null;
    }

    @Override
    public boolean isDownloaded(MusicBean musicBean) {
        String path = getLocalPath(musicBean);
        if (!TextUtils.isEmpty(path)) {
            // A null or empty path, as for an unnamed bean or a fragment without a store, counts
            // as not downloaded.
            return new File(path).exists();
        }
        return false;
    }

    @Override
    public void onItemClick(final MusicBean bean) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        if (bean == null) {
            return;
        }
        new ConfirmDialog(new ConfirmDialog.OnConfirmListener()
        {
            @Override
            public void onConfirm() {
                // The path is read while the fragment is attached; the worker may run after it
                // leaves, when getLocalPath returns null.
                final String path = getLocalPath(bean);
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The entity carries the bean's uid, which is the table's primary key,
                            // plus the path captured before the worker started.
                            MusicEntity entity = new MusicEntity();
                            entity.uid = bean.getUniqid();
                            entity.icon = bean.getIconFileName();
                            entity.path = path;
                            entity.name = bean.getName();
                            MaterialDatabaseHolder.getInstance(context).getDatabase().musicDao().delete(entity);
                            // The file is removed after the row; an exception from either step is
                            // only logged and skips the event.
                            deleteRecursively(entity.path);
                            // Posted only when the delete and the file removal both return without
                            // throwing.
                            EventBus.getDefault().post(new MusicParam(33, entity.path));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                if (adapter != null) {
                    // The item leaves the list right away, without waiting for the worker.
                    adapter.removeItem(bean);
                }
                if (adapter != null && adapter.getItemCount() <= 0) {
                    // The loading state also stands in for an empty list, as it does in
                    // onViewCreated.
                    showLoading();
                }
            }
        }, context, "sure to delete?").show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before rows are bound, since getLocalPath and isDownloaded return null or
        // false without it.
        materialStore = new MaterialStore(getContext());
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<MusicEntity> musicEntityList = null;
                try {
                    // Runs on a worker thread. A failure leaves the list null, which is handled
                    // like an empty table.
                    musicEntityList = MaterialDatabaseHolder.getInstance(getContext()).getDatabase().musicDao().getAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No rows, or no recycler view, leaves the fragment in its loading state, and no
                // adapter is set.
                if (musicEntityList == null || musicEntityList.size() <= 0 || recyclerView == null) {
                    showLoading();
                    return;
                }
                final List<MusicBean> beans = new ArrayList<>();
                for (MusicEntity entity : musicEntityList) {
                    // Rebuilds a bean from the stored name, icon and uid. The local path is later
                    // derived again from the name; the path column is not read here.
                    MusicBean musicBean = new MusicBean();
                    MusicMaterial material = new MusicMaterial();
                    material.setName(entity.name);
                    material.setAlbum(entity.icon);
                    musicBean.setMaterial(material);
                    musicBean.setUniqid(entity.uid);
                    beans.add(musicBean);
                }
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        showContent();
                        adapter = new BeanAdapter<>(beans);
                        adapter.setItemClickListener(MusicFragmentHistory.this);
                        recyclerView.setAdapter(adapter);
                    }
                };
                // Moves the adapter swap onto the UI thread, through the activity or, once the
                // fragment is detached, through the recycler view.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(runnable);
                } else {
                    recyclerView.post(runnable);
                }
            }
        });
    }
}
