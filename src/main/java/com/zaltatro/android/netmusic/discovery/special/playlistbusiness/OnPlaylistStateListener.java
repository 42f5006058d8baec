/*
 * Callback for a playlist business result, flagged whether it came from network.
 */
package com.zaltatro.android.netmusic.discovery.special.playlistbusiness;

public interface OnPlaylistStateListener {
    void onStateChanged(PlaylistBusinessResult result, boolean fromNetwork);
}
