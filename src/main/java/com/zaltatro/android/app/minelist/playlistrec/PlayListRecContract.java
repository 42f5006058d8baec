package com.zaltatro.android.app.minelist.playlistrec;

import com.zaltatro.android.mymusic.MyMusicUtils;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;

import java.util.ArrayList;
import java.util.List;

/** The recommended playlists under the user's own lists: the screen and what loads them. */
public interface PlayListRecContract {

    interface View2 {
        /** Nothing to show: the load failed, found no network, or another load was running. */
        void showError();

        /**
         * Shows a batch of recommendations.
         *
         * @param pages 2 when more recommendations wait than one batch holds, else 1
         */
        void showRecList(ArrayList<DiscoveryRecRequest.RecPlaylistItem> list, MyMusicUtils.ListPageInfo pageInfo, int pages);

        /** The play counts of the shown lists have arrived. */
        void onSpecialsReady();
    }

    interface Presenter {
        /** The module and APM value the request reports; set before the first load. */
        void init(int moduleId, int apmValue);

        void load();

        /** Shows the next batch of the recommendations already loaded. */
        void refresh();

        List<DiscoveryRecRequest.RecPlaylistItem> getRecList();

        void clearRecList();

        /** A load was refused because another ran, or the last one found no network. */
        boolean isPendingOrNoNetwork();

        /** The lists the user has seen, so the next loads skip them for a while. */
        void onItemsShown(ArrayList<DiscoveryRecRequest.RecPlaylistItem> items);

        void release();
    }
}
