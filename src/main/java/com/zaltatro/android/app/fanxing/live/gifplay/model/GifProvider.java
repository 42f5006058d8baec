package com.zaltatro.android.app.fanxing.live.gifplay.model;

import java.util.List;

/**
 * A list page whose visible cards may play animated covers; GifPlayManager asks it which are on
 * screen.
 */
public interface GifProvider {

    List<GifItem> getVisibleGifItems();
}
