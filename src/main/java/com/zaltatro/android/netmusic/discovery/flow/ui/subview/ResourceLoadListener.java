package com.zaltatro.android.netmusic.discovery.flow.ui.subview;

/**
 * Told by a banner slideshow whether the image of its banner could be loaded.
 */
public interface ResourceLoadListener {
    void onResourceLoaded(boolean loaded);
}
