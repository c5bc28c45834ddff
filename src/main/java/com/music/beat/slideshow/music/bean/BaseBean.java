package com.music.beat.slideshow.music.bean;

import java.io.Serializable;

/**
 * Serializable base for list items carrying a display name and an icon path; subclasses may
 * override the getters to compute them instead.
 */
public class BaseBean implements Serializable {
    private String iconFileName;
    private String name;

    public String getIconFileName() {
        return iconFileName;
    }

    public String getName() {
        return name;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public void setName(String name) {
        this.name = name;
    }
}
