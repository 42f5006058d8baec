/*
 * Removes a batch of songs from a playlist's cloud list on a background thread, then notifies the
 * UI on the main thread. deleteCloudMusic sorts each song down one of several paths. Songs with a
 * positive cloud flag only get their state row updated. Songs in scan state 2 are handled apart.
 * The rest are deleted from the playlist table, reported and broadcast. Songs with a usable local
 * copy are also gathered and handed to CloudMusicUtil. The running Subscription is kept in a field
 * so release() can cancel delivery to the view.
 */
package com.zaltatro.android.mymusic.playlist.cloudremove;

import com.zaltatro.common.player.manager.Initiator;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.FileHolderManager;
import com.zaltatro.common.preferences.SettingPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.scan.ScanStateHelper;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CloudDeletePresenter implements CloudDeleteContract.Presenter {
    private CloudDeleteContract.View view;
    /**
     * Holds only the most recent deleteCloudMusic chain, since each call overwrites it; release()
     * cancels that one.
     */
    private Subscription subscription;

    public CloudDeletePresenter(CloudDeleteContract.View view) {
        this.view = view;
    }

    @Override
    public void deleteCloudMusic(Playlist playlist, final ArrayList<KGMusicForUI> songs) {
        // The map body runs on the io scheduler, so every DAO write, file check and the broadcast
        // happen off the main thread; only the final callback moves to the main thread.
        subscription =
                Observable.just((Object) null)
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<Object, ArrayList<KGMusicForUI>>() {
                            @Override
                            public ArrayList<KGMusicForUI> call(Object o) {
                                // result collects the songs deleted through the normal path and is
                                // what reaches the subscriber; localFiles collects songs with a
                                // local copy, ids the playlist song ids to delete, and mix and
                                // hash the identifiers placed in the broadcast.
                                ArrayList<KGMusicForUI> result = new ArrayList<>();
                                ArrayList<KGMusicForUI> localFiles = new ArrayList<>();
                                ArrayList<Long> ids = new ArrayList<>();
                                // Called once over the whole batch before any per-song scan state
                                // is read in the loop.
                                ScanUtil.setupLocalMark(songs, false);
                                List<String> mix = new ArrayList<>();
                                List<String> hash = new ArrayList<>();
                                // Built by concatenation as one entry plus a comma per deleted
                                // song, for example "A - X,B," when the second song lacks a singer
                                // or song name and falls back to its display name.
                                String snStr = "";
                                for (KGMusicForUI song : songs) {
                                    // Scan state 2 takes a separate path: these songs are never
                                    // added to result, ids, mix, hash or snStr, so they are left
                                    // out of the statistic count and the broadcast.
                                    boolean isSyncing = ScanStateHelper.getScanState(song, 0) == 2;
                                    if (isSyncing) {
                                        // Fresh per song, so each deleteSongs call below removes
                                        // at most this one song's row; when mixId is not positive
                                        // it is called with an empty list.
                                        ArrayList<Long> ids2 = new ArrayList<>();
                                        if (song.getCloudFlag() > 0) {
                                            PlaylistSongDao.updateSongState(playlist.getListId(), song.getSongId(), 0,
                                                    song.getCloudVersion());
                                        } else {
                                            if (song.getMixId() > 0) {
                                                ids2.add(song.getPlaylistSongId());
                                                // Marked with -100 and queued for CloudMusicUtil the
                                                // same way as songs with a verified local copy
                                                // further down.
                                                song.setDeleteFlag(-100);
                                                localFiles.add(song);
                                                if (DebugLog.isDebug)
                                                    DebugLog.log("zhpu_cloud_delete",
                                                            "2 mixid:" + song.getMixId() + ",musichash:" + song.getHash());
                                            }

                                            PlaylistSongDao.deleteSongs((long) playlist.getListId(), ids2);
                                        }
                                        continue;
                                    }

                                    if (DebugLog.isDebug)
                                        DebugLog.log("zhpu_cloud_delete", "name:" + song.getDisplayName() + ",mixid:" + song.getMixId()
                                                + ",hash:" + song.getHash() + ", fileid:" + song.getFileId());

                                    // A positive cloud flag means only the song's state row is set
                                    // to 0 with its cloud version; the song is not deleted here or
                                    // counted.
                                    if (song.getCloudFlag() > 0) {
                                        PlaylistSongDao.updateSongState(playlist.getListId(), song.getSongId(), 0,
                                                song.getCloudVersion());
                                        continue;
                                    }
                                    // take mix id and hash from an existing local copy of the song
                                    for (KGFile file : FileHolderManager.getFilesByHash(song.getHash(), FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue())) {
                                        if (DebugLog.isDebug)
                                            DebugLog.log("zhpu_cloud_delete", file.toString());
                                        long mixId = file.getMixId();
                                        String hash2 = file.getMusicHash();
                                        // A local file qualifies only with a positive mix id, a
                                        // non-empty music hash and a path that exists on disk; the
                                        // break makes the first match win, so later files with the
                                        // same hash are not checked.
                                        if (mixId <= 0 || TextUtils.isEmpty(hash2) || !isLocalFile(file.getFilePath()))
                                            continue;
                                        if (DebugLog.isDebug)
                                            DebugLog.log("zhpu_cloud_delete", "mixid:" + mixId + ",musichash:" + hash2
                                                    + ",filepath:" + file.getFilePath());

                                        // Overwrites the song's own ids, so the mix-or-hash choice
                                        // below uses the local copy's values; such a song ends up
                                        // both in localFiles and deleted through ids.
                                        song.setMixId(mixId);
                                        song.setHash(hash2);
                                        song.setDeleteFlag(-100);
                                        localFiles.add(song);
                                        break;
                                    }

                                    // Each deleted song goes into exactly one bucket: a positive
                                    // mix id into mix as a string, otherwise its hash into hash.
                                    if (song.getMixId() > 0) {
                                        mix.add(song.getMixId() + "");
                                    } else {
                                        hash.add(song.getHash());
                                    }
                                    result.add(song);
                                    ids.add(song.getPlaylistSongId());
                                    snStr += (TextUtils.isEmpty(song.getSingerName()) || TextUtils.isEmpty(song.getSongName())) ? song.getDisplayName() : song.getSingerName() + " - " + song.getSongName();
                                    snStr += ",";
                                }

                                // Skipped when no song had a local copy; view.getHostFragment() is
                                // read here, on the io thread, to build the Initiator and the fees
                                // delegate.
                                if (localFiles.size() > 0) {
                                    CloudMusicModel cloudMusicModel = new CloudMusicModel(false, true, null, null, false);
                                    CloudMusicUtil.getInstance().playMusicList(Initiator.create(view.getHostFragment().getPageKey()), true, localFiles, playlist, cloudMusicModel, view.getHostFragment().getMusicFeesDelegate());
                                }

                                // The report, the favourites-flag reset and the broadcast all need
                                // this count to be positive, so an empty songs list, or a batch
                                // where every song took an earlier continue, produces none of
                                // them.
                                int cnt = PlaylistSongDao.deleteSongs((long) playlist.getListId(), ids);
                                if (cnt > 0) {
                                    EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CLOUD_SONG_DELETE);
                                    task.setIvar1(String.valueOf(cnt)).setSn(snStr);
                                    StatisticsReporter.report(task);
                                    // Only a type 0 playlist with this fixed name clears the
                                    // my-fav synced preference; the same test fills the is_my_fav
                                    // extra below.
                                    if (playlist.getListType() == 0 && "我喜欢".equals(playlist.getListName())) {
                                        SettingPrefs.getInstance().setMyFavSynced(false);
                                    }
                                    // Receivers get the mix ids and the hash-only ids as separate
                                    // String arrays, plus the playlist id as a long.
                                    Intent intent_del_success = new Intent("com.zaltatro.android.cloud_music_delete_success");
                                    intent_del_success.putExtra("is_my_fav", playlist.getListName().equals("我喜欢") && playlist.getListType() == 0);
                                    intent_del_success.putExtra("del_cloud_mixids", mix.toArray(new String[mix.size()]));
                                    intent_del_success.putExtra("del_cloud_mixid_is_0_only_hash", hash.toArray(new String[hash.size()]));
                                    intent_del_success.putExtra("playlistId", (long) playlist.getListId());
                                    BroadcastHelper.sendBroadcast(intent_del_success);
                                }

                                return result;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ArrayList<KGMusicForUI>>() {
                            @Override
                            public void call(ArrayList<KGMusicForUI> kgMusics) {
                                onDeleteFinished(kgMusics);
                            }

                            // The list passed in is not read; this method only posts the event and
                            // tells the view.
                            public void onDeleteFinished(ArrayList<KGMusicForUI> kgMusics) {
                                // Pages that list the user's playlists reload their song counts.
                                EventBus.getDefault().post(new CloudRemoveEvent());
                                view.onCloudDeleteFinished();
                            }
                        });
    }


    @Override
    public void release() {
        // Skips the call when no delete was started or the chain is already unsubscribed, so
        // calling release repeatedly is harmless.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Returns false for a null or empty path without touching the file system; otherwise wraps the
     * path in LocalFile and reports whether it exists.
     */
    private boolean isLocalFile(String filepath) {
        File f = null;
        if (!TextUtils.isEmpty(filepath)) {
            f = new LocalFile(filepath);
        }
        return (f != null && f.exists());
    }
}
