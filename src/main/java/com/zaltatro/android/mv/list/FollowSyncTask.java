/*
 * Syncs the user's locally followed MVs with the server as a priority-2 task. getParams reads the
 * follows of the current valid user and collects the getStatus value of each MV as its id. execute
 * sends those ids through FollowSyncRequester and marks exactly those ids as synced, but only when
 * the reply status is 1. The optional listener is held weakly and receives the result in onResult.
 */
package com.zaltatro.android.mv.list;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.environment.UserPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FollowSyncTask implements SyncContract.SyncTask {
    /**
     * Null when no listener was given; that case, or a cleared reference, makes onResult a no-op.
     */
    private WeakReference<SyncContract.SyncCallback> listenerRef;

    public FollowSyncTask(SyncContract.SyncCallback listener) {
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        }
    }

    @Override
    public List<Integer> getParams() {
        ArrayList<MV> favorites = FlowZoneUtils.queryFollows(UserPrefs.getValidUserId());
        if (favorites != null && favorites.size() > 0) {
            ArrayList<Integer> ids = new ArrayList<Integer>();
            for (MV mv : favorites) {
                ids.add(mv.getStatus());
            }

            return ids;
        }

        // Returning null rather than an empty list leads execute to its status -1 path.
        return null;
    }

    @Override
    public SyncResult execute(List<Integer> ids) {
        if (null == ids || ids.size() == 0) {
            // A null or empty id list yields a status -1 result without any request being made.
            return new SyncResult(-1);
        }

        FollowSyncRequester collectRequester = new FollowSyncRequester();
        SyncResult result = collectRequester.sync(ids);
        if (result != null && result.getStatus() == 1) {
            FlowZoneUtils.markFollowsSynced(UserPrefs.getValidUserId(), ids);
        }

        return result;
    }

    @Override
    public void onResult(SyncResult result) {
        SyncContract.SyncCallback listener = getListener();
        if (listener != null) {
            listener.onSyncResult(result);
        }
    }

    public SyncContract.SyncCallback getListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
