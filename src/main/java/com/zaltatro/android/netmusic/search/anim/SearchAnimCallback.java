package com.zaltatro.android.netmusic.search.anim;

import android.graphics.Bitmap;

import com.zaltatro.android.netmusic.search.anim.model.SearchAnimItem;

/**
 * Shows the animation of a search result item that was acted on.
 */
public interface SearchAnimCallback {
    void showAnimItem(SearchAnimItem item, Bitmap bitmap);
}
