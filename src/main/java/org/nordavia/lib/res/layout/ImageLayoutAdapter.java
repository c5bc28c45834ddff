package org.nordavia.lib.res.layout;

/**
 * Supplies the images of a DMResImageLayout.
 */
public interface ImageLayoutAdapter {
}
