/*
 * Adds songs to a cloud playlist in two phases: execute(Initiator, boolean) writes them to the
 * local playlist song table and the offline cache, on the calling thread or a background executor,
 * and the no-argument execute() then uploads them. The upload reloads the playlist from the
 * database, takes its cloud id (getFavoriteCount) and data version, and collects the entries that
 * may go to the cloud. It passes them to CollectFileWriter.sortFiles, whose Rx success callback
 * clears offline rows, stores the new list version and refreshes the cover. The error callback
 * resets the add-music state for one API error code. The constructor and saveMusicsToLocalPlaylist
 * both change musicList in place, so the upload sees only what survives them.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.filemanager.hash.QualityHashUtil;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistOfflineDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.collectlist.CollectFileWriter;
import com.zaltatro.framework.mymusic.cloudlist2.ApiException;
import com.zaltatro.framework.mymusic.cloudlist2.CloudListResponse;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 添加歌曲至列表的同步线程
 */
public class AddMusicsToPlaylistTask extends CloudTask{

    /**
     * The caller's own list object: the constructor removes items from it and
     * saveMusicsToLocalPlaylist may replace its contents, so the caller sees both changes.
     */
    private final List<CloudMusicItem> musicList;
    private Playlist playlist;
    private final Context context;

    /**
     * Maps an item's hashCode() to its new index. While it is null, the local save keeps every
     * item for the offline cache.
     */
    private HashMap<Integer, Integer> indexByHash;

    private CloudMusicModel model;
    private Initiator initiator;

    public AddMusicsToPlaylistTask(List<CloudMusicItem> musicList, Playlist playlist) {
        this.musicList = musicList;
        this.playlist = playlist;
        // sessionId is inherited from CloudTask and is fixed to the user who was valid when the
        // task was built.
        this.sessionId = UserPrefs.getValidUserId();
        this.context = KGCommonApplication.getContext();
        //保护可能存在的空值
        if (this.musicList != null) {
            // An explicit Iterator is needed because it.remove() is the only way to drop entries
            // while walking the list; list.remove inside a for-each would throw
            // ConcurrentModificationException.
            for (Iterator<CloudMusicItem> it = this.musicList.iterator(); it.hasNext(); ) {
                CloudMusicItem item = it.next();
                // Null entries are kept; only items whose music hash is empty are removed. For
                // example, [A(hash "x"), B(hash "")] becomes [A].
                if (item != null && TextUtils.isEmpty(item.getMusic().getHashValue())) {//检测hash是否为空
                    it.remove();

                    String err = "got empty hash value , " + item.getMusic().getDisplayName();
                    if (DebugLog.enabled) {
                        DebugLog.d("BLUE-CloudAddMusicsToListThread", "got empty hash value, " + err);
                    }
                }
            }
        }
    }

    @Override
    public void execute() {
        // 如果网络异常，就中止接下来的操作。
        if (NetworkUtils.isNetworkAvailable(context)) {
            // With no network the method does nothing, and the songs stay only as saved locally.
            if (DebugLog.enabled) {
                DebugLog.print("BLUE-CloudAddMusicsToListThread", "歌曲修改--数量:" + musicList.size());
            }

            // Holds the music id of every item, including items that will not be uploaded, so each
            // offline-cache delete below clears all of them.
            long[] kugouIdArr = new long[musicList.size()];
            for (int j = 0; j < kugouIdArr.length; j++) {
                kugouIdArr[j] = musicList.get(j).getMusic().getMusicId();
            }

            // The stored playlist, not the one passed in, supplies the cloud id and version for
            // the upload.
            final Playlist localPlaylist = KGPlayListDao.getPlaylistById((long) playlist.getListId());
            // 如果本地列表不存在，就从缓存中删掉这首歌，然后退出。
            if (localPlaylist == null) {
                // When the playlist no longer exists locally, the cached rows for these ids are
                // deleted and nothing is uploaded.
                PlaylistOfflineDao.deleteSongs(-1,
                        kugouIdArr, playlist.getListId());
                return;
            }

            // 本地列表还没有云端id时，沿用传入列表的值
            if (localPlaylist.getFavoriteCount() == 0) {
                // Cloud id and data version are copied together, so sortFiles gets a matching
                // pair.
                localPlaylist.setFavoriteCount(playlist.getFavoriteCount());
                localPlaylist.setDataVersion(playlist.getDataVersion());
            }
            // 这里做一个保护，id不存在时，不联网操作。
            if (localPlaylist.getFavoriteCount() == 0) {
                return;
            }

            final List<CollectFileWriter.FileSortEntry> adds = new ArrayList<CollectFileWriter.FileSortEntry>();
            KGMusic music;

            // Only songs whose hash passes DisplayUtils.matches("mp3", …) are looked at; others
            // are neither uploaded nor added as local songs. An uploadable song becomes an entry
            // of fileId and weight.
            for (int i = 0, len = musicList.size(); i < len; i++) {
                music = musicList.get(i).getMusic();
                if (DisplayUtils.matches("mp3", music.getHashValue())) {
                    if (CloudMusicUtil.decideKGMusicCanUpload(music)) {
                        adds.add(new CollectFileWriter.FileSortEntry(musicList.get(i).getFileId(), musicList.get(i).getWeight()));
                    } else {
                        // A song that decideKGMusicCanUpload rejects still goes to the cloud when
                        // it has a 320 or SQ hash. Only when both lookups are empty is it traced
                        // and kept as a local-only song.
                        if (TextUtils.isEmpty(QualityHashUtil.getHqHash(music.getHashValue())) // 320
                                && TextUtils.isEmpty(QualityHashUtil.getSqHash(music.getHashValue()))) { // sq
                            BackgroundServiceUtil.trace(new EasyTraceTask(context,
                                    EasyTraceEvent.CANNOT_UPLOAD_SONG));

                            // 从本地库中添加缓存歌曲
                            PlaylistSongDao.addLocalSong(localPlaylist.getListId(),
                                    music.getMusicId(), 1, musicList.get(i).getWeight());

                            // After a local-only add, the playlist's name and oname are recorded
                            // in the settings.
                            SettingPreferences.getInstance().setWhichFlag(
                                    localPlaylist.getListName(), localPlaylist.getOname());
                        } else {
                            adds.add(new CollectFileWriter.FileSortEntry(musicList.get(i).getFileId(), musicList.get(i).getWeight()));
                        }
                    }
                }
            }
            // With nothing to upload, the else branch still clears the offline rows for every id.
            if (adds.size() > 0) {
                CollectFileWriter
                        .sortFiles(localPlaylist.getFavoriteCount(),
                                localPlaylist.getDataVersion(), adds)
                        .subscribe(new rx.functions.Action1() {
                            @Override
                            public void call(Object o) {
                                // sortFiles emits a CloudListResponse, hence the cast.
                                onSyncSuccess((CloudListResponse) o);
                            }

                            public void onSyncSuccess(CloudListResponse l2) {
                                // Offline rows are deleted on every success response, before the
                                // version check.
                                PlaylistOfflineDao.deleteSongs(-1, kugouIdArr,
                                        localPlaylist.getListId());

                                // The response is applied only if its previous-list version equals
                                // the local data version, or the server reports 0 while the local
                                // version is 1. Local 5 with preListVer 5 is applied; local 5 with
                                // preListVer 4 is ignored.
                                if (localPlaylist.getDataVersion() == l2
                                        .getPreListVer() || (l2.getPreListVer() == 0 && localPlaylist.getDataVersion() == 1)) {
                                    // A count of 0 or less resets the add-music state and
                                    // notifies, yet the version and cover updates below still run.
                                    if (l2.getCount() <= 0) {
                                        // 没有添加成功就清掉
                                        PreferenceManager2.getInstance().setAddMusicState(0);
                                        notifyResult();
                                    }
                                    // 成功就保存
                                    if (enabled) {
                                        // The new list version is stored only when the inherited
                                        // enabled flag is set.
                                        KGPlayListDao.updateListVersion(
                                                localPlaylist.getListId(),
                                                l2.getListVer());
                                    }
                                    // The list named "我喜欢" and private lists only get their cover
                                    // flagged stale and a refresh broadcast; the other lists get
                                    // their cover rebuilt through CoverUpdater.
                                    if ("我喜欢".equals(localPlaylist.getListName()) || localPlaylist.isPrivate()) {
                                        if (DebugLog.enabled) {
                                            DebugLog.d("wwhCover", "歌曲同步云端，更新我喜欢封面，发送广播");
                                        }
                                        PreferenceManager2.getInstance().setFavCoverUpToDate(false);
                                        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.refresh_fav_cover"));
                                    } else {
                                        CoverUpdater.updateCoverForPlaylist(localPlaylist, false);
                                    }

                                    if (DebugLog.enabled) {
                                        DebugLog.print("BLUE-CloudAddMusicsToListThread", "歌曲重新排序同步收藏列表成功:"
                                                + localPlaylist.getDataVersion());
                                    }
                                }
                            }
                        }, new rx.functions.Action1() {
                            @Override
                            public void call(Object o) {
                                onSyncError((Throwable) o);
                            }

                            public void onSyncError(Throwable e) {
                                // Only an ApiException with code 30215 resets the add-music state.
                                // Every other error is only logged, and the offline rows stay.
                                if ((e instanceof ApiException)
                                        && ((ApiException) e).errorCode == 30215) {
                                    PreferenceManager2.getInstance().setAddMusicState(
                                            0);// 没有添加成功就清掉
                                    notifyResult();
                                }

                                if (DebugLog.isDebug()) {
                                    DebugLog.d("BLUE-CloudAddMusicsToListThread", e.getMessage());
                                }
                            }
                        });
            } else {
                PlaylistOfflineDao.deleteSongs(
                        -1,
                        kugouIdArr, localPlaylist.getListId());
            }
        }
    }

    /**
     * 只在本地保存。
     */
    public boolean saveMusicsToLocalPlaylist() {
        // Returns false for a null or empty list, and then writes nothing.
        if (musicList != null && musicList.size() > 0) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // 将歌曲添加到本地库
            for (int i = 0, len = musicList.size(); i < len; i++) {
                // Null entries survive the constructor, so they are skipped here.
                if (musicList.get(i) == null) {
                    continue;
                }
                // One insert operation per item; all of them are applied in a single batch.
                ops.add(PlaylistSongDao.buildInsertOperation(playlist.getListId(),
                        musicList.get(i).getMusicId(), musicList.get(i).getCloudId(), musicList.get(i).getWeight()));
            }
            // The database insert uses every non-null item before the index filter below. Items missing
            // from indexByHash are therefore in the playlist but not in the offline cache.
            PlaylistSongDao.applyBatch(context, ops);
            // 改了序号之后的数据重新排序
            if (indexByHash != null) {
                List<CloudMusicItem> tempList = new ArrayList<CloudMusicItem>();
                for (int i = 0, len = musicList.size(); i < len; i++) {
                    CloudMusicItem cloudMusicItem = musicList.get(i);
                    if (cloudMusicItem != null) {
                        // The key is the item's hashCode(), so the map must be built from the
                        // hashCode of these same objects. With map {h(A)→0} and list [A, B], the
                        // list becomes [A], with A at index 0.
                        Integer index = indexByHash.get(cloudMusicItem.hashCode());
                        if (index != null) {
                            tempList.add(cloudMusicItem);
                            cloudMusicItem.setIndex(index);
                        }
                    }
                }
                // The contents are replaced in place, so a later execute() uploads only the
                // indexed items.
                musicList.clear();
                musicList.addAll(tempList);
            }
            // 将歌曲添加到缓存表
            PlaylistOfflineDao.insertPlaylistSongs(
                    7,
                    musicList, playlist);

            // Returns true once the batch and the cache insert have been issued; their outcome is
            // not checked.
            return true;
        }
        return false;
    }

    public void setIndexByHash(HashMap<Integer, Integer> indexByHash) {
        this.indexByHash = indexByHash;
    }

    /** The playlist has no room left for these songs (see CloudMusicUtil.canAddToPlaylist). */
    public boolean isOutOfSpace() {
        // A null or empty list never counts as out of space.
        return musicList != null && !musicList.isEmpty()
                && !CloudMusicUtil.canAddToPlaylist(playlist, musicList.size(), false);
    }

    /** Where the songs were favourited from, for the favourite's trace. */
    public void setModel(CloudMusicModel model) {
        this.model = model;
    }

    public CloudMusicModel getModel() {
        return model;
    }

    /**
     * Adds the songs to the local playlist, on the calling thread or, with async, in the
     * background; the upload to the cloud runs later through execute().
     */
    public void execute(Initiator initiator, boolean async) {
        // The initiator is stored before either branch.
        this.initiator = initiator;
        if (!async) {
            saveMusicsToLocalPlaylist();
            return;
        }
        // In async mode the method returns before the save runs, so its boolean result is lost.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveMusicsToLocalPlaylist();
            }
        });
    }
}
