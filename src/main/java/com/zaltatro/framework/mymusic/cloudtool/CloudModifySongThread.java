/*
 * Uploads changed songs of a playlist to the cloud and mirrors the result in the local database.
 * execute works only with a network: it rereads the playlist, builds a SongUploadBuilder from its
 * favourite count, data version and last index, and adds each song that prepareSong accepts,
 * marking the rest with status 1. On upload status 144 it updates the song total, removes offline
 * type-11 rows for these songs, and calls replaceSongsInDb. That method resolves each song to a
 * KGMusic row, rewrites its playlist-song row through a delete batch and then an insert batch,
 * updates fees and posts events. saveSongsLocally stores the songs as offline type 11 for
 * position-2 playlists when opType is 2.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistOfflineDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.PlaylistSongTable;
import com.zaltatro.framework.database.batch.BatchDbUtils;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.mymusic.cloudlist.SongUploadBatch;
import com.zaltatro.framework.mymusic.cloudapi.playlist.SongUploadBuilder;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudModifySongThread extends CloudTask {

    private Playlist playlist;
    private List<CloudMusicItem> songs = new ArrayList<CloudMusicItem>();
    private Context context;
    /**
     * Filled only inside execute's loop; replaceSongsInDb posts it in CloudSongPage, so the list
     * is empty there if execute has not run first.
     */
    private List<Integer> fileIds = new ArrayList<Integer>();
    private int opType;
    private ArrayList<KGMusic> musicList = new ArrayList<KGMusic>();
    /**
     * When true, replaceSongsInDb also posts a DownloadBtn event after the rows are replaced.
     */
    private boolean notifyAfterUpdate;

    /**
     * The caller's list is kept by reference rather than copied, and it may be null; execute
     * returns early in that case.
     */
    public CloudModifySongThread(Playlist playlist, Context context, List<CloudMusicItem> songs, int opType) {
        super();
        this.playlist = playlist;
        this.context = context;
        this.songs = songs;
        this.opType = opType;
        sessionId = UserPrefs.getValidUserId();
    }

    /**
     * Single-song form that uses the application context and opType 2, the same opType for which
     * saveSongsLocally records offline rows.
     */
    public CloudModifySongThread(Playlist playlist, CloudMusicItem song) {
        super();
        this.playlist = playlist;
        this.context = KGCommonApplication.getContext();
        songs.add(song);
        opType = 2;
        sessionId = UserPrefs.getValidUserId();
    }

    @Override
    public void execute() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Reloading from the database makes the favourite count, data version and last index
            // current instead of relying on the passed object; if the playlist no longer exists
            // locally, nothing is uploaded.
            Playlist playlist_ = KGPlayListDao.getPlaylist(playlist.getListId());
            if (songs == null || playlist_ == null) {
                return;
            }
            int songAmount = playlist_.getFavoriteCount();
            int version = playlist_.getDataVersion();
            int lastIndex = KGPlayListDao.getLastIndex(playlist_.getListId());

            SongUploadBuilder builder = new SongUploadBuilder(UserPrefs.getValidUserId(), songAmount, version, playlist_.getListType(), 1);
            builder.setOpType(opType);
            builder.setLastIndex(lastIndex);

            int size = songs.size();
            for (int ii = 0; ii < size; ii++) {
                CloudMusicItem music = songs.get(ii);
                // The cloud file id is narrowed to int by the cast, so values outside the int
                // range wrap; the same int is used for fileIds, the weight lookup, the upload and
                // the delete selection.
                int fileId = (int) music.getCloudFileId();
                fileIds.add(fileId);

                // The song's weight is replaced by the weight stored for this file in this
                // playlist, so both the upload and the rewritten row carry the database value.
                int cloudWeight = PlaylistSongDao.getCloudWeight(playlist_.getListId(), fileId);
                music.setWeight(cloudWeight);

                String hashValue = music.getMusic().getHashValue();
                // An empty hash is only logged; the song still goes through prepareSong and may
                // still be uploaded.
                if (TextUtils.isEmpty(hashValue)) {
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("BLUE", "hashValue empty in CloudModifySongThread.run");
                    }
                }
                // Songs that prepareSong accepts go into the upload; rejected ones are marked with
                // status 1 locally under their current weight, and the playlist is recorded
                // through setWhichFlag.
                boolean flag = prepareSong(music);
                if (flag) {
                    builder.addSong(2
                            , fileId, hashValue, (int) music.getMusic().getDuration(), music.getMusic().getBitRate(), music.getWeight(), (short) music.getMusic().getFileType(),
                            music.getMusic().getDisplayName() + ".mp3", 1, music.getMusic().getAlbumId(),
                            music.getMusic().getAudioId(), music.getMusic().getFileSource(), music.getUploadSource(), music.getUploadTag(), false);

                    // The update flag and playlist name are written only while the flag is unset,
                    // so the first accepted song decides which playlist name is stored.
                    if (!SettingPreferences.getInstance()
                            .isPlaylistSongUpdateFlagSet()) {
                        SettingPreferences.getInstance().setPlaylistSongHasUpdate(
                                true);
                        SettingPreferences.getInstance().setWhichValue(
                                playlist_.getListName());
                    }
                } else {
                    PlaylistSongDao.updateSongStatus(playlist_.getListId(),
                            music.getMusic().getMusicId(), 1, music.getWeight());
                    SettingPreferences.getInstance().setWhichFlag(
                            playlist_.getListName(),
                            playlist_.getOname());
                }
            }
            SongUploadBatch batch = builder.build();

            // 144 is the success status of the upload
            if (batch != null && batch.getPriority() == 144) {
                // Song ids are collected in the same order as songs so the offline rows for
                // exactly these songs are removed.
                long[] sids = new long[songs.size()];
                for (int ii = 0; ii < sids.length; ii++) {
                    sids[ii] = songs.get(ii).getSongId();
                }

                KGPlayListDao.updateSongTotal(playlist_.getListId(), batch.getTotal());
                PlaylistOfflineDao.deleteSongs(11, sids, playlist_.getListId());
                replaceSongsInDb();
            } else {
                // On any other status, or a null batch, no local rows change and notifyResult is
                // called.
                notifyResult();
                if (DebugLog.DEBUG) {
                    DebugLog.debug("BLUE", "CloudModifySong failed");
                }
            }
        }

    }

    /**
     * Only position-2 playlists with opType 2 are stored offline, as type 11; execute clears these
     * rows after a successful upload.
     */
    public void saveSongsLocally() {
        if (playlist.getPosition() == 2 && opType == 2) {
            PlaylistOfflineDao.insertPlaylistSongs(11, songs, playlist);
        }
    }

    /**
     * Results by fix status: 0 tries FixMusicManager when a hash exists and returns true either
     * way, 1 returns true, any other value returns false, and a null KGMusic also returns false.
     */
    private boolean prepareSong(CloudMusicItem item) {
        boolean flag = true;
        KGMusic music = item.getMusic();

        if (music != null) {
            int ret = music.getFixStatus();
            if (ret == 0) {
                String hashValue = music.getHashValue();
                if (!TextUtils.isEmpty(hashValue)) {
                    FixMusicManager.fixSingleMusic(music);
                    music.getFixStatus();
                }
            } else if (ret != 1) {
                flag = false;
            }
        } else {
            flag = false;
        }
        item.setMusic(music);
        return flag;
    }

    /**
     * Returns false at once for a null or empty song list; otherwise it does the database work
     * below and ends by returning false.
     */
    public boolean replaceSongsInDb() {
        if (songs == null || songs.size() <= 0) {
            return false;
        }

        int size = songs.size();
        ContentValues[] cvs = new ContentValues[songs.size()];


        ArrayList<KGMusic> dbMusics = new ArrayList<KGMusic>(size);
        ArrayList<String> hashList = new ArrayList<String>();
        ArrayList<Long> mixIdList = new ArrayList<Long>();
        HashMap<String, KGMusic> dbMusicMap = new HashMap<String, KGMusic>();
        // Songs with a positive mix id are collected for lookup by mix id, and all others are
        // collected by their standard hash.
        for (CloudMusicItem item : songs) {
            KGMusic music = item.getMusic();
            if (music.getMixId() > 0) {
                mixIdList.add(music.getMixId());
            } else {
                hashList.add(music.getHashValue());
            }
        }


        if (mixIdList.size() > 0) {
            List<KGMusic> tmp = KGMusicDao.getMusicsByMixIds(mixIdList);
            if (tmp != null && !tmp.isEmpty()) {
                dbMusics.addAll(tmp);
            }
        }
        if (hashList.size() > 0) {
            List<KGMusic> tmp = KGMusicDao.getMusicsByMixIds(mixIdList);
            if (tmp != null && !tmp.isEmpty()) {
                dbMusics.addAll(tmp);
            }
        }


        // Each stored song is indexed by its standard, HQ and SQ hash so a lookup can match on any
        // of them; if two rows share a key, the later one replaces the earlier.
        for (KGMusic music : dbMusics) {
            if (!TextUtils.isEmpty(music.getHashValue())) {
                dbMusicMap.put(music.getHashValue(), music);
            }
            if (!TextUtils.isEmpty(music.getHqHash())) {
                dbMusicMap.put(music.getHqHash(), music);
            }
            if (!TextUtils.isEmpty(music.getSqHash())) {
                dbMusicMap.put(music.getSqHash(), music);
            }
        }
        long currentTime = System.currentTimeMillis();
        ArrayList<ContentProviderOperation> delSql = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> insertSql = new ArrayList<ContentProviderOperation>();
        for (int ii = 0; ii < songs.size(); ii++) {
            CloudMusicItem item = songs.get(ii);
            KGMusic music = item.getMusic();
            // The lookup key is only the incoming song's standard hash, but it can match a stored
            // row through that row's HQ or SQ hash.
            KGMusic orignal = dbMusicMap.get(music.getHashValue());

            long musicId = 0;
            if (orignal != null) {
                musicId = orignal.getMusicId();
                // The stored row is refreshed only when it matched on its own standard hash and
                // the incoming song supplies an HQ hash, SQ hash or album id the row lacks.
                // Example: stored HQ hash empty and incoming HQ hash set triggers
                // updateMusicNoOverride.
                if (orignal.getHashValue().equalsIgnoreCase(music.getHashValue())) {
                    if (!TextUtils.isEmpty(music.getHqHash()) && TextUtils.isEmpty(orignal.getHqHash()) ||
                            !TextUtils.isEmpty(music.getSqHash()) && TextUtils.isEmpty(orignal.getSqHash()) ||
                            music.getAlbumId() != 0 && orignal.getAlbumId() == 0) {
                        music.setMusicId(orignal.getMusicId());
                        KGMusicDao.updateMusicNoOverride(music, true);
                    }
                }

            } else {
                // Without a match the song is inserted as new music, and the returned id becomes
                // its music id.
                musicId = KGMusicDao.insertMusic(music);
            }
            music.setMusicId(musicId);


            int weight = item.getWeight();
            int fileId = (int) item.getCloudFileId();
            long addTime = item.getAddTime();
            if (DebugLog.DEBUG) {
                DebugLog.verbose("jdoe_replace", "addtime : " + addTime + "，  now：" + currentTime);
            }
            ContentValues cv = PlaylistSongDao.buildSongValues(playlist.getListId(), music.getMusicId(), fileId, weight);
            cv.put("addtime", addTime);
            cv.put("fee_album_id", music.getFeeAlbumId());
            cv.put("mix_id", music.getMixId());
            // Every row in this batch gets the same manual-operate timestamp, captured once before
            // the loop.
            cv.put("last_user_manual_operate_time", currentTime);
            cvs[ii] = cv;
            CloudMusicItem music2 = new CloudMusicItem();
            music2.setMusic(music);
            music2.setWeight(weight);
            // Each song's existing row is selected by cloud file id and playlist id, so the
            // following insert replaces it instead of adding a duplicate.
            delSql.add(ContentProviderOperation
                    .newDelete(PlaylistSongTable.playlistSongUri)
                    .withSelection(
                            "cloudfid = ? and plistid = ? "
                            , new String[]{fileId + "",
                                    playlist.getListId() + ""}).build());

            // insert sql
            insertSql.add(ContentProviderOperation.newInsert(
                    PlaylistSongTable.playlistSongUri).withValues(cv)
                    .build());

            DebugLog.verbose("rkLogPM--insert", "name :" + music.getDisplayName() + "--kgpm cloudfileId:" + music.getCloudFileId() + "--weight :" + weight);
        }
        int delete_count = 0;
        delete_count = BatchDbUtils.applyBatch(KGCommonApplication.getContext(), delSql).size();
        int insert_count = 0;
        // Inserts run only when the delete batch returns at least one result; when it returns
        // none, the new rows are not written.
        if (delete_count > 0) {
            insert_count = BatchDbUtils.applyBatch(KGCommonApplication.getContext(), insertSql).size();
        }
        if (DebugLog.DEBUG) {
            DebugLog.verbose("jdoe_cloud", "delete size : " + delete_count + " , insert:" + insert_count);
        }
        // Fees are refreshed for all songs, then CloudSongPage carries the playlist id, 2 and the
        // collected file ids.
        FeesManager.getInstance().updateFees(songs).execute();
        CloudSongPage event = new CloudSongPage(playlist.getListId(), 2, fileIds);
        EventBus.getDefault().post(event);
        if (notifyAfterUpdate) {
            EventBus.getDefault().post(new DownloadBtn());
        }
        return false;
    }

    public void setNotifyAfterUpdate(boolean notifyAfterUpdate) {
        this.notifyAfterUpdate = notifyAfterUpdate;
    }

}
