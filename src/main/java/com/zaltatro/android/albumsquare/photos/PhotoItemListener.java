package com.zaltatro.android.albumsquare.photos;

/**
 * What the photo grid's items report to their screen, each with the item's adapter position.
 */
public interface PhotoItemListener {

    void onAddPhoto(int position);

    void onPhotoClick(int position);

    void onPhotoCrop(int position);

    void onPhotoDelete(int position);
}
