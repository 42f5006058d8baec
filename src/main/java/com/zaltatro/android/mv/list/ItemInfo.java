package com.zaltatro.android.mv.list;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.common.player.manager.Initiator;

import java.util.ArrayList;

/** The contract between an MV list page and its {@link MvListPresenter}. */
public interface ItemInfo {

    /** The page side: what the presenter loads and reports reaches it here, on the main thread. */
    interface MvListView {
        /** The server's version of the list. */
        void onVersionLoaded(int version);

        /** The key of the list's source, which the stored MVs are read under. */
        String getSourceKey();

        /** Holds the list back until the page has started for the first time. */
        void waitForFragmentFirstStart();

        void showMvs(ArrayList<MV> mvs);

        void onMvsSaved(ArrayList<MV> mvs);

        /** How many MVs were added to the playlist. */
        void onPlaylistAdded(Integer count);

        void onCollected(int index);

        /** Who starts what the page plays. */
        Initiator getInitiator();

        void onSyncResult(SyncResult result);

        /**
         * The MV's local files: quality -1 none usable, 2 available, 0 high only, 1 low only, with
         * the entity that lists them.
         */
        void onCollectState(int quality, MV mv, MvSelectDialog.MvSelectEntity entity);
    }
}
