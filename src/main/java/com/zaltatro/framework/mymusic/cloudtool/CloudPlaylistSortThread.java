/*
 * Sends the user's playlist order to the cloud. addPlaylists collects the playlists, writes them
 * locally, keeps the id of the one with share count 2 in defaultListId, and in syncMode 2 stores
 * them offline as type 3. execute then sends a SortEntry of favourite count and share count for
 * each playlist whose favourite count is positive. On success it clears the type-3 offline rows,
 * rewrites the playlists locally and broadcasts; the stored version moves forward only when the
 * server's previous version equals the one sent.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Intent;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistOfflineDao;
import com.zaltatro.framework.mymusic.collectlist.CollectListWriter;
import com.zaltatro.framework.mymusic.cloudlist2.ApiException;
import com.zaltatro.framework.mymusic.cloudlist2.CollectVersionSummary;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class CloudPlaylistSortThread extends CloudTask {

    /**
     * Accumulates across addPlaylists calls without removing duplicates, and every collected
     * playlist takes part in the next execute.
     */
    private List<Playlist> playlists = new ArrayList<Playlist>();
    private int syncMode;
    private int defaultListId;

    /**
     * sessionId records the user valid at construction; syncMode decides only whether addPlaylists
     * stores offline rows.
     */
    public CloudPlaylistSortThread(int syncMode) {
        super();
        this.syncMode = syncMode;
        sessionId = UserPrefs.getValidUserId();
    }


    void log(String message) {
        if (DebugLog.DEBUG) {
            DebugLog.debug("samCloudSync", "CloudPlayListSortThread-->log,"
                    + message);
        }
    }

    @Override
    public void execute() {
        log("realRun");
        if (playlists != null && playlists.size() > 0) {

            // The getUserId value acts as the local version for the request and the later
            // comparison, and it is final so the callbacks keep the value that was sent.
            final int ver = PreferenceManager2.getInstance().getUserId();

            List<CollectListWriter.SortEntry> lists = new ArrayList<CollectListWriter.SortEntry>();
            for (Playlist p : playlists) {
                // Playlists with a favourite count of zero or less are left out of the request; if
                // none remain, no request is made at all.
                if (p.getFavoriteCount() > 0) {
                    CollectListWriter.SortEntry entry = new CollectListWriter.SortEntry(p.getFavoriteCount(), p.getShareCount());
                    lists.add(entry);
                }
            }
            if (lists.size() <= 0) {
                return;
            }

            CollectListWriter.sortLists(ver, lists).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    onSuccess((CollectVersionSummary) o);
                }

                public void onSuccess(CollectVersionSummary resp) {
                    // Removes the type-3 offline rows that addPlaylists writes in syncMode 2,
                    // before saving the playlists locally again.
                    PlaylistOfflineDao.deletePlaylists(playlists, 3);
                    KGPlayListDao.updatePlaylists(playlists);
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.myplaylist_sort_success"));
                    // Example: sent version 4 with preTotalVer 4 and totalVer 5 stores 5; a
                    // preTotalVer other than 4 leaves the stored version unchanged and calls
                    // notifyResult.
                    if (ver == resp.getPreTotalVer()) {
                        PreferenceManager2.getInstance().setUserId(resp.getTotalVer());
                    } else {
                        notifyResult();
                    }
                }
            }, new Action1() {
                @Override
                public void call(Object o) {
                    onError((Throwable) o);
                }

                public void onError(Throwable e) {
                    // error 30215: reset the local version and run again
                    if (e instanceof ApiException && ((ApiException) e).errorCode == 30215) {
                        PreferenceManager2.getInstance().setUserId(0);
                        notifyResult();
                    }
                    // Errors other than 30215 are only logged, and the offline rows remain.
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.debug("CloudPlayListSortThread", e.getMessage());
                    }
                }
            });
        }
    }

    public void addPlaylists(List<Playlist> lps) {
        if (lps != null) {
            playlists.addAll(lps);
            // Writes the whole accumulated list, not just the lists from this call, so earlier
            // playlists are saved again.
            KGPlayListDao.updatePlaylists(playlists);
            for (Playlist p : playlists) {
                // If several playlists have share count 2, the last one in list order wins.
                if (p.getShareCount() == 2) {
                    defaultListId = p.getListId();
                }
            }
            if (syncMode == 2) {
                PlaylistOfflineDao.insertPlaylists(3,
                        playlists);
            }
        }
    }
}
