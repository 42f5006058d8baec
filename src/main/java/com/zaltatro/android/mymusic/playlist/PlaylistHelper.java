package com.zaltatro.android.mymusic.playlist;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiczone.CreatePlaylistFragment;

/**
 * Opens the pages of the user's own playlists; an instance shows one playlist row of the "mine"
 * list (its view, and the list's song count, id and place in the user's order) while it is
 * enabled.
 */
public class PlaylistHelper {

    private View contentView;
    private boolean enabled = true;

    /** Opens the page that creates a playlist, from {@code fragment}, with its arguments. */
    public static void openCreatePlaylist(DelegateFragment fragment, Bundle args) {
        if (fragment == null || !fragment.isAlive()) {
            return;
        }
        fragment.startFragment(CreatePlaylistFragment.class, args);
    }

    /** A disabled helper shows nothing. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Shows the row's view for the playlist with these numbers. */
    public void show(View contentView, int count, int listId, int orderId) {
        this.contentView = contentView;
        update(count, orderId, listId);
        if (contentView != null && enabled) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /** The playlist's numbers changed; the row's view keeps them as its tag. */
    public void update(int count, int orderId, int listId) {
        if (contentView != null) {
            contentView.setTag(new int[]{count, listId, orderId});
        }
    }

    public void hide() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }
}
