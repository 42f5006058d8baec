package com.zaltatro.android.mv.list;

import java.util.List;

/**
 * The background syncs of the MV lists with the server: the full care list (MvSyncTask), and the
 * favourites added and taken out on this phone that wait to be sent (CollectSyncTask,
 * FollowSyncTask). MvManager runs the queued tasks one after another.
 */
public interface SyncContract {

    interface SyncTask {
        /** The ids the task sends, or null when there is nothing to send. */
        List<Integer> getParams();

        /** Runs the sync on the calling (worker) thread and returns the server's answer. */
        SyncResult execute(List<Integer> params);

        /** Hands the answer of execute on to whoever waits for it. */
        void onResult(SyncResult result);

        /**
         * 1 for the favourites added, 2 for those taken out, 3 for the care list and 4 for the care list with
         * a full download; queued tasks of one priority replace each other.
         */
        int getPriority();
    }

    interface SyncCallback {
        void onSyncResult(SyncResult result);
    }
}
