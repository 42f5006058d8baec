package com.zaltatro.android.app.additionalui;

import android.text.TextUtils;

import com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter;

/**
 * The playing bar's avatar as the main screen's extra UI hands it on: a new avatar picture of the
 * song playing, a reload, or back to the default picture.
 */
public class PlayerStateCallback {
    private final AdditionalUiController ui;

    public PlayerStateCallback(AdditionalUiController ui) {
        this.ui = ui;
    }

    /** The avatar of the song playing is at url (a file or an address). */
    public void updateAvatar(String url) {
        loadAvatar(true, url);
    }

    /** Loads the avatar at url; without one the bar shows its default picture. */
    public void loadAvatar(boolean force, String url) {
        PlayingBarPresenter bar = ui.getPlayingBar();
        if (bar == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            bar.resetAvatarToDefault();
        } else {
            bar.loadAlbumImage(url, force, true);
        }
    }

    public void clearAvatar() {
        PlayingBarPresenter bar = ui.getPlayingBar();
        if (bar != null) {
            bar.resetAvatarToDefault();
        }
    }
}
