/*
 * Holds one category's id, name, icon, sort position and its track list conf. compareTo lets a
 * list of groups be sorted by sort_num.
 */
package com.music.beat.slideshow.music.bean;

import java.util.List;

/**
 * One music category from the server; the snake_case field names match the JSON keys.
 */
public class MusicGroupBean implements Comparable<MusicGroupBean> {
    private int id;
    private String name;
    private String icon;
    private int sort_num;
    private List<MusicBean> conf;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSort_num() {
        return sort_num;
    }

    public void setSort_num(int sort_num) {
        this.sort_num = sort_num;
    }

    public List<MusicBean> getConf() {
        return conf;
    }

    public void setConf(List<MusicBean> conf) {
        this.conf = conf;
    }

    @Override
    public int compareTo(MusicGroupBean o) {
        // Orders by sort_num ascending: 2 against 5 gives a negative value, so 2 sorts first. A
        // null other counts as equal.
        return o != null ? Integer.compare(sort_num, o.getSort_num()) : 0;
    }
}
