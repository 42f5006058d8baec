package com.zaltatro.android.app.minelist.playlistrec;

import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;

/** A recommended playlist's row, as its list hears of it. */
public interface ItemInfo {

    /** Hears the taps on a recommended playlist's row. */
    interface Listener {
        void onItemClick(DiscoveryRecRequest.RecPlaylistItem item);

        void onItemLongClick(DiscoveryRecRequest.RecPlaylistItem item);
    }
}
