package com.zaltatro.android.albumsquare.square.content.inter;

/** Receives the number of drafts that AlbumDraftHelper.countDrafts found. */
public interface OnCountLoadListener {

    void onCountLoaded(int count);
}
