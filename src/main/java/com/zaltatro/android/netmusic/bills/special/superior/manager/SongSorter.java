/*
 * Reorders the song list supplied by a SortCallback according to an integer mode picked in a
 * BillSortDialog. Each dialog option stores its mode and, only when the mode changes, sorts a copy
 * of callback.getSongs() and returns it through onSortResult. The mode persists between dialog
 * showings, while setSortMode and resetSortMode change it without sorting.
 */
package com.zaltatro.android.netmusic.bills.special.superior.manager;

import android.content.Context;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.netmusic.bills.special.superior.dialog.BillSortDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SortUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Song Sorting
 */
public class SongSorter {
    /**
     * Starts at 0. Only 0, 5 and 4 select a sort branch; any other value hands the copy back in
     * its existing order.
     */
    private int sortMode;
    private SortCallback callback;
    private Context context;
    private BillSortDialog sortDialog;

    public SongSorter(SortCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public void setSortMode(int mode) {
        this.sortMode = mode;
    }

    public void showSortDialog() {
        // Any earlier dialog is dismissed before a new one replaces it, so only one is held at a
        // time.
        if (sortDialog != null) {
            sortDialog.dismiss();
        }

        sortDialog = new BillSortDialog(context, sortMode, new BillSortDialog.SortListener() {
            @Override
            public void onFirstOption() {
                // Picking the option that is already active returns early, with no re-sort and no
                // callback.
                if (sortMode == 0) return;
                sortMode = 0;
                sortSongs();
            }

            @Override
            public void onSecondOption() {
                if (sortMode == 5) return;
                sortMode = 5;
                sortSongs();
            }

            @Override
            public void onThirdOption() {
                if (sortMode == 4) return;
                sortMode = 4;
                sortSongs();
            }
        });
        sortDialog.show();
    }

    private void sortSongs() {
        List<KGMusicForUI> rawSongs = callback.getSongs();
        // Sorting a new ArrayList leaves the caller's list order untouched. The empty check runs
        // on the copy, so an empty list ends with no callback.
        ArrayList<KGMusicForUI> songsCopy = new ArrayList<>(rawSongs);
        if (CollectionUtils.isEmpty(songsCopy)) return;
        if (DebugLog.isDebug) {
            DebugLog.log("songsorter", "start sort mCurrentSort:" + sortMode);
        }
        if (sortMode == 0) {
            Collections.sort(songsCopy, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareSongs((KGMusicForUI) lhs, (KGMusicForUI) rhs);
                }

                public int compareSongs(KGMusicForUI a, KGMusicForUI b) {
                    // Ascending by getSortOrder: 3 against 7 gives signum(-4) = -1, so 3 comes
                    // first. Collections.sort is stable, so equal keys keep their earlier relative
                    // order.
                    return Long.signum(a.getSortOrder() - b.getSortOrder());
                }
            });
        } else if (sortMode == 5) {
            // Modes 5 and 4 hand the copy to SortUtils with a null second argument; the callback
            // then receives that same list.
            SortUtils.sortByPlayCount(songsCopy, (HashMap) null);
        } else if (sortMode == 4) {
            SortUtils.sortByUpdateTime(songsCopy, null);
        }

        if (DebugLog.isDebug) {
            DebugLog.log("songsorter", "end sort mCurrentSort:" + sortMode);
        }
        // The flag is always true, including when the mode matched no branch.
        callback.onSortResult(true, songsCopy);
    }

    /**
     * This only records mode 0; nothing is sorted until an option is picked.
     */
    public void resetSortMode() {
        setSortMode(0);
    }

    /**
     * getSongs supplies the input for each sort, and onSortResult receives the reordered copy.
     */
    public interface SortCallback {
        void onSortResult(boolean isAddStatus, List<KGMusicForUI> sortedList);

        List<KGMusicForUI> getSongs();
    }
}
