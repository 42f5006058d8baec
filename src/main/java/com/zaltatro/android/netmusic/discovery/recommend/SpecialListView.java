package com.zaltatro.android.netmusic.discovery.recommend;

import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;

import java.util.ArrayList;

/** A list of playlists that SpecialPresenter fills with the recommended playlists, a page at a time. */
public interface SpecialListView {
    void onSongsLoaded(boolean hasNextData, ArrayList<DiscoveryRecRequest.RecPlaylistItem> songs);
}
