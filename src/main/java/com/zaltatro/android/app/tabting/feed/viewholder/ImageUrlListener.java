/*
 * Callback interface that hands one image URL string to its implementer.
 */
package com.zaltatro.android.app.tabting.feed.viewholder;

public interface ImageUrlListener {
    void onImageUrl(String imgUrl);
}
