package com.zaltatro.framework.mymusic.cloudtool;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongTable;
import com.zaltatro.framework.mymusic.cloudlist2.CloudListResponse;
import com.zaltatro.framework.mymusic.collectlist.CollectFileWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

/**
 * Puts a playlist's songs in a new order: execute() writes the order into the list's rows at once;
 * run(), handed to CloudSyncDispatcher, sends the same order to the cloud list and keeps the
 * version that the server answers. A song's place is its entry in the position map (by the item's
 * hashCode), else its place in the list.
 */
public class SortPlaylistTask implements Runnable {
    private static final String TAG = "SortPlaylistTask";

    private final List<CloudMusicItem> items;
    private final Playlist playlist;
    private final long sessionId;
    private HashMap<Integer, Integer> positionMap = new HashMap<Integer, Integer>();
    private boolean notifyChange = true;

    public SortPlaylistTask(List<CloudMusicItem> items, Playlist playlist) {
        this.items = items;
        this.playlist = playlist;
        this.sessionId = UserPrefs.getValidUserId();
    }

    public void setPositionMap(HashMap<Integer, Integer> positionMap) {
        if (positionMap != null) {
            this.positionMap = positionMap;
        }
    }

    /** Whether the list's observers hear of the new order. */
    public void setNotifyChange(boolean notifyChange) {
        this.notifyChange = notifyChange;
    }

    private int positionOf(int index) {
        Integer position = positionMap.get(items.get(index).hashCode());
        return position == null ? index : position;
    }

    /** Writes the order into the list's rows; false when nothing was written. */
    public boolean execute() {
        if (items == null || items.isEmpty() || playlist == null) {
            return false;
        }
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        int updated = 0;
        for (int i = 0; i < items.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("cloudfileorderweight", positionOf(i));
            values.put("updatetime", System.currentTimeMillis());
            updated += resolver.update(PlaylistSongTable.playlistSongUri, values, "_id = ? AND plistid = ?",
                    new String[]{String.valueOf(items.get(i).getPlaylistSongId()), String.valueOf(playlist.getListId())});
        }
        if (updated > 0 && notifyChange) {
            resolver.notifyChange(PlaylistSongTable.playlistSongUri, null);
        }
        return updated > 0;
    }

    /** Sends the order to the cloud list (its id is the playlist's favoriteCount), while the same user is signed in. */
    @Override
    public void run() {
        if (sessionId != UserPrefs.getValidUserId() || items == null || playlist == null) {
            return;
        }
        List<CollectFileWriter.FileSortEntry> entries = new ArrayList<CollectFileWriter.FileSortEntry>();
        for (int i = 0; i < items.size(); i++) {
            entries.add(new CollectFileWriter.FileSortEntry((int) items.get(i).getCloudId(), positionOf(i)));
        }
        final int listId = playlist.getListId();
        try {
            CollectFileWriter.sortFiles(playlist.getFavoriteCount(), playlist.getDataVersion(), entries)
                    .toBlocking().forEach(new Action1<CloudListResponse>() {
                        @Override
                        public void call(CloudListResponse response) {
                            if (response != null) {
                                KGPlayListDao.updateDataVersion(listId, response.getListVer());
                            }
                        }
                    });
        } catch (Exception e) {
            DebugLog.e(TAG, "sort failed: " + e);
        }
    }
}
