package com.zaltatro.android.netmusic.album.hbshare.callback;

/**
 * Told when the red-packet share prompt that follows a purchase starts and ends, so the page can
 * hold back its own popups meanwhile.
 */
public interface HbShareCallback {
    void onShareStart();

    void onShareFinish();
}
