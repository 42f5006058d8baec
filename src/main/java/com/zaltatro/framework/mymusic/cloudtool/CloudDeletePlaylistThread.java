/*
 * Deletes a playlist on the cloud and keeps the local database in step. deleteFromLocal runs first
 * on the local side: for a position-2 playlist it records an offline row of type 5, it drops
 * downloads for permission 1, and it queues a DeleteRequest when the list has songs. execute then
 * calls CollectListWriter.deleteList with the version read from PreferenceManager2.getUserId. On
 * success it removes that type-5 offline row and broadcasts the result, and it advances the stored
 * version only when the server's previous version matches the one sent; otherwise it calls
 * notifyResult.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistOfflineDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.LoseMusicStatistics;
import com.zaltatro.framework.mymusic.collectlist.CollectListWriter;
import com.zaltatro.framework.mymusic.cloudlist2.ApiException;
import com.zaltatro.framework.mymusic.cloudlist2.VersionResponse;

import rx.functions.Action1;

import java.util.List;

public class CloudDeletePlaylistThread extends CloudTask {
    private Playlist playlist;
    private Context context;
    /** Who started the delete (the sync's own deletes name themselves). */
    private Initiator initiator;

    public void setInitiator(Initiator initiator) {
        this.initiator = initiator;
    }

    /**
     * Binds the task to the application context and to the user valid at construction time through
     * sessionId, so a later account switch does not change which user the task belongs to.
     */
    public CloudDeletePlaylistThread(Playlist playlist) {
        super();
        context = KGCommonApplication.getContext();
        this.playlist = playlist;
        sessionId = UserPrefs.getValidUserId();
    }

    @Override
    public void execute() {
        // The value from getUserId serves as the local version: it is sent with the request and
        // compared with the response, and it is final so the callbacks see the value as it was
        // when the request was sent.
        final int ver = PreferenceManager2.getInstance().getUserId();
        CollectListWriter.deleteList(ver, playlist.getFavoriteCount(), playlist.getListType()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onSuccess((VersionResponse) o);
            }

            public void onSuccess(VersionResponse resp) {
                DebugLog.info("CloudDeletePlayListThread", "删除歌单 从服务器库删除--id:" + playlist.getListId() + ",listId:" + playlist.getFavoriteCount() + ",name:" + playlist.getListName());
                // Removes the type-5 offline row that deleteFromLocal inserts for position-2
                // playlists, but only once the server has confirmed the delete.
                PlaylistOfflineDao.deletePlaylistRows(playlist.getListId(), 5);
                DebugLog.info("CloudDeletePlayListThread", "删除歌单成功--id:" + playlist.getListId() + ",listId:" + playlist.getFavoriteCount() + ",name:" + playlist.getListName());
                Intent intent = new Intent("com.zaltatro.android.collect_service_finish");
                intent.putExtra("method", "deleteList");
                intent.putExtra("listid", playlist.getFavoriteCount());
                BroadcastHelper.sendBroadcast(intent);
                // Example: local version 7, response preTotalVer 7 and totalVer 8 stores 8 and
                // broadcasts success; with preTotalVer 6 the versions are out of step, so the
                // stored value stays 7 and notifyResult runs instead.
                if (ver == resp.getPreTotalVer()) {
                    PreferenceManager2.getInstance().setUserId(resp.getTotalVer());
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.cloud_music_delete_success"));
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
                // Errors other than 30215 are only logged at debug level and trigger no rerun.
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug("CloudDeletePlayListThre", e.getMessage());
                }
            }
        });
    }


    /**
     * Returns true only when KGPlayListDao reports at least one song, which is also the only case
     * that sends a DeleteRequest; a null playlist or an empty list gives false.
     */
    public boolean deleteFromLocal(Initiator initiator) {
        boolean result = false;
        if (playlist != null) {
            // Songs are read before anything is removed so the DeleteRequest can carry them.
            List<CloudMusicItem> local_songs = PlaylistSongDao.getPlaylistSongs(playlist.getListId(), "");
            final int count = KGPlayListDao.getSongCount(playlist.getListId());
            if (DebugLog.DEBUG) {
                DebugLog.verbose("jdoe_fav", "count : " + count);
            }
            DebugLog.info("CloudDeletePlayListThread", "删除歌单 从数据库删除--id:" + playlist.getListId() + ",listId:" + playlist.getFavoriteCount());
            // For position 2 the delete is also stored offline as type 5, which execute clears
            // after the server confirms, and the favourite count statistics are saved
            // asynchronously.
            if (playlist.getPosition() == 2) {
                PlaylistOfflineDao.insertPlaylist(5, playlist);
                LoseMusicStatistics.saveMyFavNumAsync(LoseMusicStatistics.TYPE_ALL);
            }
            if (playlist != null && playlist.getPermission() == 1) {
                DownloadManager2.getInstance().removePlaylistDownloads(playlist.getListId());
            }
            // An empty playlist sends no request, but its offline row and download removal above
            // still take effect.
            if (count > 0)
                RequestPacket.send(new RequestPacket.DeleteRequest(initiator, 1, playlist, local_songs));

            if (count > 0) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

}
