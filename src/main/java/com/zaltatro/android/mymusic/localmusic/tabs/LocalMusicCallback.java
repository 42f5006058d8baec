package com.zaltatro.android.mymusic.localmusic.tabs;

/**
 * A tab page of the local music screen (LocalAudiosMainFragment): told to draw itself again when
 * the skin changes, while it has a view.
 */
public interface LocalMusicCallback {
    void onSkinChanged();
}
