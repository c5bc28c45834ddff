/*
 * Body returned by MusicApi.fetchMusicGroups and filled in by the Gson converter: status, message,
 * server time and the MusicGroupBean list in data. Gson matches JSON keys to these field names. A
 * body without a data key leaves the list null, so callers should check it.
 */
package com.music.beat.slideshow.music.bean;

import java.util.List;

public class MusicResponse {
    private String msg;
    private int status;
    private int server_time;
    private List<MusicGroupBean> data;

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public int getServer_time() {
        return server_time;
    }

    public List<MusicGroupBean> getData() {
        return data;
    }

    public void setData(List<MusicGroupBean> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setServer_time(int server_time) {
        this.server_time = server_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
