package com.zaltatro.android.mymusic.playlist;

import android.os.Bundle;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiczone.CreatePlaylistFragment;

/** Opens the pages of the user's own playlists. */
public class PlaylistHelper {

    /** Opens the page that creates a playlist, from {@code fragment}, with its arguments. */
    public static void openCreatePlaylist(DelegateFragment fragment, Bundle args) {
        if (fragment == null || !fragment.isAlive()) {
            return;
        }
        fragment.startFragment(CreatePlaylistFragment.class, args);
    }
}
