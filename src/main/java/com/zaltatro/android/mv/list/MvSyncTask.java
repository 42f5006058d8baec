/*
 * Runs a chain of sync tasks, then can fetch the whole cared-MV list and store it. execute first
 * runs each added task in order. A status of 1 clears the pending state for a priority-1 task and
 * marks sync done for a priority-2 task. With needSync, a failed fetch turns sync off; a success
 * resets the state, saves the list, stores the version as the token and turns sync on. onResult
 * delivers the result to the callback, or posts a count event if the callback is gone.
 */
package com.zaltatro.android.mv.list;

import com.zaltatro.android.userCenter.event.PlaylistCountEvent;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.android.mv.list.SyncContract.SyncCallback;
import com.zaltatro.android.mv.list.SyncContract.SyncTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MvSyncTask implements SyncContract.SyncTask {
    /**
     * Held weakly, so a pending task does not keep the callback's owner alive.
     */
    private WeakReference<SyncCallback> callbackRef;
    /**
     * Tasks run, in the order added, at the start of execute.
     */
    private List<SyncTask> callbacks;
    private boolean needSync;

    public MvSyncTask(boolean needSync, WeakReference<SyncCallback> callbackRef) {
        this.callbackRef = callbackRef;
        this.needSync = needSync;
        this.callbacks = new ArrayList();
    }

    @Override
    public List<Integer> getParams() {
        return null;
    }

    /**
     * Null is ignored; the method returns this so additions can be chained.
     */
    public MvSyncTask addCallback(SyncTask task) {
        if (task != null) {
            this.callbacks.add(task);
        }
        return this;
    }

    @Override
    public SyncResult execute(List<Integer> list) {
        if (this.callbacks != null && this.callbacks.size() > 0) {
            for (SyncTask task : this.callbacks) {
                List<Integer> params = task.getParams();
                SyncResult execute = task.execute(params);
                if (execute != null && execute.getStatus() == 1) {
                    // Only priorities 1 and 2 update sync bookkeeping; this class reports 3 or 4.
                    if (task.getPriority() == 1) {
                        FlowZoneUtils.clearSyncPending(UserPrefs.getValidUserId());
                    } else if (task.getPriority() == 2) {
                        FlowZoneUtils.markSyncDone(UserPrefs.getValidUserId());
                    }
                }
            }
        }
        // Stays null when needSync is false, and is returned as null.
        SyncResult fetchAllPages = null;
        if (this.needSync) {
            fetchAllPages = fetchAllPages();
            if (fetchAllPages == null || fetchAllPages.getStatus() != 1) {
                PreferenceManager2.getInstance().setSyncEnabled(false);
            } else {
                FlowZoneUtils.resetSyncState(UserPrefs.getValidUserId());
                FlowZoneUtils.saveSyncedList(UserPrefs.getValidUserId(), fetchAllPages.getMvs());
                PreferenceManager2.getInstance().setSyncToken(String.valueOf(fetchAllPages.getVersion()));
                PreferenceManager2.getInstance().setSyncEnabled(true);
            }
        }
        return fetchAllPages;
    }

    private SyncResult fetchAllPages() {
        CareMvListFetcher fetcher = new CareMvListFetcher();
        SyncResult fetchCareMvs = fetcher.fetchCareMvs(1, 100);
        boolean hasData = fetchCareMvs != null && fetchCareMvs.getStatus() == 1 && fetchCareMvs.getMvs() != null && fetchCareMvs.getMvs().size() > 0;
        int i = 1;
        boolean hasMore = hasData;
        while (hasMore) {
            hasMore = false;
            // Keeps fetching 100-item pages while the first page's total exceeds the pages read
            // times 100, merging each page into the first list. For example, a total of 250
            // fetches pages 1, 2 and 3. An empty or failed page stops the loop and keeps what was
            // already merged. A failed first page is returned as is.
            if (fetchCareMvs.getTotalCount() > i * 100) {
                i++;
                SyncResult fetchCareMvs2 = fetcher.fetchCareMvs(i, 100);
                if (fetchCareMvs2 != null && fetchCareMvs2.getStatus() == 1 && fetchCareMvs2.getMvs() != null && fetchCareMvs2.getMvs().size() > 0) {
                    hasData = true;
                } else {
                    hasData = false;
                }
                hasMore = hasData;
                if (hasMore) {
                    fetchCareMvs.getMvs().addAll(fetchCareMvs2.getMvs());
                }
            }
        }
        return fetchCareMvs;
    }

    public SyncCallback getCallback() {
        return this.callbackRef == null ? null : this.callbackRef.get();
    }

    @Override
    public void onResult(SyncResult response) {
        SyncCallback callback = getCallback();
        if (callback != null) {
            callback.onSyncResult(response);
        } else if (response != null && response.getTotalCount() > 0) {
            PlaylistCountEvent playCountEvent = new PlaylistCountEvent();
            playCountEvent.setCount(response.getTotalCount());
            playCountEvent.setType(3);
            EventBus.getDefault().post(playCountEvent);
        }
    }

    @Override
    public int getPriority() {
        // 4 when the full fetch runs, otherwise 3.
        return this.needSync ? 4 : 3;
    }
}
