/*
 * Per-bean queries for a local file path and download state.
 */
package com.music.beat.slideshow.music;

import com.music.beat.slideshow.music.bean.BaseBean;

public interface BeanListView<T extends BaseBean> {
    String getLocalPath(T bean);
    boolean isDownloaded(T bean);
}
