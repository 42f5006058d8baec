/*
 * Holds a width, height and spacing; GalleryOptions keeps one as its crop config.
 */
package com.zaltatro.android.gallery;

public class GalleryConfig {

    public int width;

    public int height;

    public int spacing;
}
