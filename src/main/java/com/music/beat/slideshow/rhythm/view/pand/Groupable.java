package com.music.beat.slideshow.rhythm.view.pand;

/**
 * An item of a PandAdapter list that names the group it belongs to.
 */
public interface Groupable {
    /**
     * PandAdapter labels a group with its first item's groupName.
     */
    String groupName();
}
