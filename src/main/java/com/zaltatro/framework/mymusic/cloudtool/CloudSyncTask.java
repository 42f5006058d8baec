/*
 * Runs one cloud playlist synchronisation for the current user. execute first checks the static
 * running flag, cancellation, the network and the user id, then fetches the server version
 * overview. From that it either fetches the whole list collection through syncPlaylists or only
 * the changed lists through pullPlaylists. Both paths call syncTracks for each chosen list to
 * download and save its songs and store its sync version, and call updateLocalPlaylist to copy
 * server metadata into the matching local row. syncTracks writes report and errorMsg, and execute
 * and syncPlaylists read them afterwards, so report must be created before either path runs.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.musiccloud.bean.PlaylistHolder;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.apm.data.ApmData;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.api.UserLoginManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;
import com.zaltatro.framework.mymusic.CloudSyncState;
import com.zaltatro.framework.mymusic.cloudlist.CloudListInfo;
import com.zaltatro.framework.mymusic.cloud.entity.CloudSongInfo;
import com.zaltatro.framework.mymusic.cloudlist.SongBatch;
import com.zaltatro.framework.mymusic.cloudlist.SortedSongList;
import com.zaltatro.framework.mymusic.cloudlist.TaskInfo;
import com.zaltatro.framework.mymusic.cloudlist.TrackList;
import com.zaltatro.framework.mymusic.collectlist.CollectListFetcher;
import com.zaltatro.framework.mymusic.collectlist.CollectListHelper;
import com.zaltatro.framework.mymusic.collectlist.FileListFetcher;
import com.zaltatro.framework.mymusic.collectlist.VersionFetcher;
import com.zaltatro.framework.mymusic.cloudlist2.ApiResponse;
import com.zaltatro.framework.mymusic.cloudlist2.CollectOverviewResponse;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The sessionId inherited from CloudTask is fixed to the user id at construction; every
 * cancellation check, cover record and exposure record in this class uses it.
 */
public class CloudSyncTask extends CloudTask {
    /**
     * Shared by all instances: while it is true, any other execute returns at once. It is set
     * before the first network call and cleared only when the try block completes or an
     * IOException is caught.
     */
    public static volatile boolean running = false;
    /**
     * elapsedRealtime of the last run that started timing; it is compared against a 300000 ms
     * window to decide whether this run records timings.
     */
    private static long lastSyncTime = 0;
    /**
     * Static running total of song counts added by syncPlaylists and pullPlaylists; nothing in
     * this class resets it, so it grows across runs.
     */
    static int syncedCount = 0;
    /**
     * Written by syncTracks only for the list flagged deleteError: the server error message on
     * failure, or "0" on success. It is passed to onFavoriteSynced.
     */
    private String errorMsg;
    private boolean asyncCall;
    private boolean coverCheck;
    /**
     * Keys into report.extras: "1" holds the milliseconds spent resetting sync state, and "2"
     * holds the milliseconds spent building the TaskInfo.
     */
    private final String syncTypeFirst = "1";
    private final String syncTypeSecond = "2";
    private final String syncTypeThird = "3";
    /**
     * A new SyncReport is created on each execute; syncTracks writes state, errorType and
     * serverErrorCode into it.
     */
    SyncReport report = null;
    private Context context;

    /**
     * @param asyncCall  是否回调同步进度和结果
     * @param coverCheck 是否检查当前用户已记录过封面同步
     */
    public CloudSyncTask(boolean asyncCall, boolean coverCheck) {
        // Application context, used for device info, network checks and cover refreshes.
        this.context = KGCommonApplication.getContext();
        this.asyncCall = asyncCall;
        this.coverCheck = coverCheck;
        // Captured once, so a later change of user does not change the id this task checks for
        // cancellation.
        sessionId = UserPrefs.getValidUserId();
    }

    void log(String message) {
        if (DebugLog.isDebug)
            DebugLog.d("miraCloudSync", "CloudSyncThread-->log," + message);
    }

    @Override
    public void execute() {
        // Runs before every guard, so the hint can appear even when the sync itself is skipped.
        CloudPlaylistManager.showLocalRecoveryHintIfNeeded();

        // Returns without any callback, unlike the network and user checks below.
        if (running || CloudPlaylistHelper.getInstance().isCancelled(sessionId)) {
            return;
        }
        log("realRun--asyncCall=" + asyncCall);
        // When offline or no user is logged in, the task reports "-1" only if asyncCall is set,
        // and running stays false.
        if (!UserPrefs.isNetworkReady() || !DisplayUtils.isNetworkAvailable(context) || UserPrefs.getValidUserId() <= 0) {
            if (asyncCall) {
                CloudPlaylistHelper.notifySyncResult(false, "-1");
            }
            return;
        }
        // running is set before notifySyncStart, so a second task started during the callback is
        // already rejected.
        running = true;
        if (asyncCall) {
            CloudPlaylistHelper.notifySyncStart();
        }
        // Example: lastSyncTime 1000000 and now 1200000 give 200000, which is inside the window,
        // so clearTask is false and no timings are recorded. Now 1400000 gives 400000, so
        // clearTask is true. A negative difference also counts as outside the window.
        long now = SystemClock.elapsedRealtime();
        long sinceLastSync = now - lastSyncTime;
        // 距上次统计不足5分钟时不再记录耗时
        boolean clearTask = !(sinceLastSync >= 0 && sinceLastSync < 300000);
        long t3 = System.currentTimeMillis();

        // startTime, the extras and the stats flag are touched only when clearTask is true; the
        // report object itself is always needed by syncTracks.
        report = new SyncReport();
        if (clearTask) {
            lastSyncTime = now;
            report.startTime = System.currentTimeMillis();
        }
        ArrayList<Playlist> needUpdateCoverPics = new ArrayList<Playlist>();
        boolean sucess = true;
        ArrayList<Playlist> emptyCoverPics = new ArrayList<Playlist>();
        // This starts from the persisted full-sync flag; the version comparison below can only
        // raise it, never clear it.
        boolean needPullPlaylist = CloudSyncState.needFullSync();
        // The success flag for this user is forced to false before any work; only later paths set
        // it back to true.
        CloudPlaylistPrefs.getInstance().addFlaggedUid(UserPrefs.getValidUserId());
        CloudPlaylistPrefs.getInstance().setSyncSucc(UserPrefs.getValidUserId(), false);
        CloudPlaylistHelper.getInstance().resetState();

        if (clearTask) report.extras.put(syncTypeFirst, String.valueOf(System.currentTimeMillis() - t3));

        // Counters and per-list song counts are cleared so that progress callbacks during this run
        // start from zero.
        UserPrefs.setSyncedTrackCount(0);
        UserPrefs.setSyncedListCount(0);
        CloudPlaylistHelper.syncedSongCounts.clear();
        long tmp_time = System.currentTimeMillis();
        new TaskInfo(UserPrefs.getValidUserId(), DisplayUtils.getAppVersion(context), DisplayUtils.getChannel(context));
        if (clearTask) report.extras.put(syncTypeSecond, String.valueOf(System.currentTimeMillis() - tmp_time));

        // 同步文件夹/歌单
        try {
            // The call runs synchronously on the calling thread; a network failure surfaces as the
            // IOException handled at the end of execute.
            ApiResponse<CollectOverviewResponse> versionInfo = VersionFetcher.fetchVersionCall().execute().body();
            // Posted before the response is checked, so listeners hear of it even when the
            // overview fetch fails.
            EventBus.getDefault().post(new playlistType());
            TrackList trackPlaylist = null;
            ArrayList<CloudListInfo> listOfCloudlistInfo;
            boolean playlistsSynced = false;

            // With a null response the result callback carries the code "-1".
            if (versionInfo == null || versionInfo.getStatus() != 1 || versionInfo.getData() == null) {
                if (asyncCall) {
                    CloudPlaylistHelper.notifySyncResult(false, versionInfo != null ? String.valueOf(versionInfo.getErrorCode()) : "-1");
                }
                CloudPlaylistPrefs.getInstance().setSyncSucc(UserPrefs.getValidUserId(), false);
            } else {
                sucess = true;
                // In the converted list, each Track's getSongId is used below as the server list
                // id and its getAlbumId as the server version.
                trackPlaylist = CollectListHelper.convertListInfo(versionInfo.getData());
                // Both DAO calls finish before any queryIdAndVersion below, so the version
                // comparisons read rows already adjusted by them.
                KGPlayListDao.removeStalePlaylists(KGPlayListDao.queryPlaylists(2, true), trackPlaylist.getTracks());
                KGPlayListDao.updateVersions(trackPlaylist.getTracks());
                int listsize = PreferenceManager2.getInstance().getMaxPlaylistCount();
                int nCloudListCount = trackPlaylist.getCount();
                if (nCloudListCount <= listsize) {
                    // Without track entries nothing can be compared, so the full fetch is chosen.
                    if (trackPlaylist.getTracks() == null) {
                        needPullPlaylist = true;
                    } else {
                        // The loop stops at the first list whose local version localData[1] is
                        // below the server version. Example: local 3 and server 5 set
                        // needPullPlaylist; local 5 and server 5 move on to the next list.
                        for (TrackList.Track track : trackPlaylist.getTracks()) {
                            if (track == null) {
                                continue;
                            }
                            int listid = track.getSongId();
                            int ss = track.getAlbumId();
                            int[] localData = KGPlayListDao.queryIdAndVersion(listid);
                            if (DebugLog.isDebug) {
                                DebugLog.debug("lenz_version", "id : " + listid + ", ss " + ss + "，ll " + localData[1]);
                            }
                            if (localData[1] < ss) {
                                needPullPlaylist = true;
                                break;
                            }
                        }
                    }
                    // Consulted only when no version is newer, as a last reason to pull.
                    if (!needPullPlaylist)
                        needPullPlaylist = CloudPlaylistHelper.hasPendingPull();
                }

                // Full path: fetch every list and reconcile. Otherwise pullPlaylists handles the
                // case where the overview shows no list is out of date.
                if (nCloudListCount > listsize || needPullPlaylist) {
                    CloudPlaylistHelper.setFavoriteInitialized(false);
                    SortedSongList fileList = CollectListFetcher.fetchCollectLists(UserPrefs.getValidUserId(), 2);
                    // A null result or any status other than 144 marks the run unsuccessful and
                    // leaves local playlists as they are.
                    if (fileList == null || fileList.getStatus() != 144) {
                        sucess = false;
                    } else {
                        listOfCloudlistInfo = fileList.getItems();
                        CloudPlaylistPrefs.getInstance().setAllListFetched(UserPrefs.getValidUserId());
                        // An empty or null list leaves playlistsSynced false, so the tracklist
                        // version below is not stored.
                        if (listOfCloudlistInfo != null && listOfCloudlistInfo.size() != 0) {
                            int syncCount = syncPlaylists(listOfCloudlistInfo, needUpdateCoverPics, emptyCoverPics);

                            if (DebugLog.isDebug) DebugLog.debug("kpd", "syncCount:" + syncCount + "needUpdateCoverPics:" + needUpdateCoverPics.size());
                            // Applies only on a timed run in which every list had its songs
                            // fetched; the cover refresh is then narrowed to lists with empty
                            // covers. Example: 5 lists and syncCount 5 switch to emptyCoverPics,
                            // while syncCount 3 keeps needUpdateCoverPics.
                            if (clearTask && syncCount == listOfCloudlistInfo.size()) {
                                if (DebugLog.isDebug) DebugLog.debug("hjtCover", "syncCount:" + syncCount + "needUpdateCoverPics:" + needUpdateCoverPics.size());
                                for (Playlist pl : emptyCoverPics) {
                                    DebugLog.d("hjtCover", "首次同步，仅同步空封面歌单：" + pl.getListName());
                                }
                                needUpdateCoverPics = emptyCoverPics;
                            }
                            playlistsSynced = true;
                        }
                    }
                } else {
                    // On this path the success flag is persisted directly. On the full path it is
                    // left to what syncTracks and syncPlaylists last wrote.
                    sucess = pullPlaylists(context, needUpdateCoverPics, trackPlaylist);
                    CloudPlaylistPrefs.getInstance().setSyncSucc(UserPrefs.getValidUserId(), sucess);
                }
                // The stats flag is cleared only when timing was recorded and the sync succeeded.
                if (clearTask && sucess) {
                    CommonStats.getInstance().setFlag(10044, false);
                }

                // Called on both paths, including a failed full fetch; errorMsg is still null if
                // no favourite list went through syncTracks.
                CloudPlaylistHelper.onFavoriteSynced(sucess, errorMsg);
                // 发出本地存储完毕的标志
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.cloud_music_saved"));

                ArrayList<String> sentIds = SettingPreferences.getInstance().getCoverSentUserIds();
                if (coverCheck && sentIds.contains(String.valueOf(sessionId))) {
                    if (DebugLog.isDebug)
                        DebugLog.debug("kpd", "needUpdateCoverPics.size() :" + needUpdateCoverPics.size());
                } else {
                    SettingPreferences.getInstance().addCoverSentUserId(String.valueOf(sessionId));
                }
                CoverUpdater.refreshPlaylistCovers(context, needUpdateCoverPics);
                // The per-list counts collected by syncTracks are dropped once the covers have
                // been refreshed.
                CloudPlaylistHelper.syncedSongCounts.clear();

                if (asyncCall) {
                    CloudPlaylistHelper.notifySyncResult(sucess, report.errorCode);
                }
            }

            // versionInfo is non-null whenever playlistsSynced is true, because that flag is set
            // only in the branch with valid data. If the network is no longer ready, the stored
            // version is reset to 0 whatever the outcome.
            if (UserPrefs.isNetworkReady()) {
                if (playlistsSynced) {
                    PreferenceManager2.getInstance().setTracklistVersion(versionInfo.getData().getTotalVer());
                }
            } else {
                PreferenceManager2.getInstance().setTracklistVersion(0);
            }

            // Other runtime exceptions escape without reaching this line or the catch, so only
            // these two exits clear running.
            running = false;
        } catch (IOException e) {
            e.printStackTrace();
            if (asyncCall) {
                CloudPlaylistHelper.notifySyncResult(false, "-1");
            }
            running = false;
        }
    }

    /**
     * Full reconciliation. It reorders the server lists, deletes local type-2 playlists that have
     * no server match, and flags lists for upload. Then, for each filtered server list, it decides
     * whether to fetch songs, updates or inserts the row, and calls syncTracks. It returns the
     * number of lists whose songs were fetched, the count so far on cancellation, or 0 when the
     * name lookup throws.
     */
    private int syncPlaylists(ArrayList<CloudListInfo> listOfCloudlistInfo,
                              ArrayList<Playlist> needUpdateCoverPics, ArrayList<Playlist> emptyCoverPics) {
        List<CloudListInfo> listOfFavour = new ArrayList<CloudListInfo>();
        List<CloudListInfo> listOfOthers = new ArrayList<CloudListInfo>();
        // Type 0 lists come first, with the one titled 我喜欢 moved to the front. Example: [A type 0,
        // 我喜欢 type 0, B type 3] becomes [我喜欢, A, B].
        for (CloudListInfo cloudListInfo : listOfCloudlistInfo) {
            if (cloudListInfo.getType() == 0) {
                if (cloudListInfo.getTitle().equals("我喜欢"))
                    listOfFavour.add(0, cloudListInfo);
                else
                    listOfFavour.add(cloudListInfo);
            } else {
                listOfOthers.add(cloudListInfo);
            }
        }
        UserPrefs.setSyncedTrackCount(0);
        UserPrefs.setSyncedListCount(0);
        // The caller's list is rebuilt in place, so execute compares the return value against the
        // same number of entries.
        listOfCloudlistInfo.clear();
        for (CloudListInfo cloudListInfo : listOfFavour) {
            listOfCloudlistInfo.add(cloudListInfo);
        }
        for (CloudListInfo cloudListInfo : listOfOthers) {
            listOfCloudlistInfo.add(cloudListInfo);
        }
        List<Playlist> listOfLocal = KGPlayListDao.queryPlaylistsByType(2);
        List<Playlist> listOfServer;
        {
            List<Integer> deleteIds = new ArrayList<Integer>();
            // A local playlist matches a server entry when the server getType equals the local
            // getFavoriteCount. Matched rows take the server modify time, and unmatched rows are
            // deleted locally.
            for (Playlist ll : listOfLocal) {
                boolean deleted = true;
                for (CloudListInfo cloudListInfo : listOfCloudlistInfo) {
                    if (cloudListInfo.getType() == ll.getFavoriteCount()) {
                        if (CloudPlaylistManager.shouldUploadPlaylist(ll, cloudListInfo)) {
                            deleteIds.add(cloudListInfo.getType());
                        }
                        ll.setModifyTime(cloudListInfo.getModifyTime());
                        deleted = false;
                        break;
                    }
                }
                if (deleted) {
                    KGPlayListDao.deletePlaylist((long) ll.getListId());
                    DebugLog.d("BLUE", "Playlist removed by other devices: " + ll.getListId() + ", " + ll.getListName());
                }
            }
            List<Playlist> temp = new ArrayList<Playlist>();
            for (CloudListInfo cloudListInfo : listOfCloudlistInfo) {
                Playlist startSync = cloudListInfo.toPlaylist();
                // Server copies of lists that shouldUploadPlaylist approved are marked needUpload
                // before filtering.
                if (deleteIds.contains(startSync.getFavoriteCount())) {
                    startSync.setNeedUpload(true);
                }
                temp.add(startSync);
            }
            listOfServer = CloudPlaylistHelper.getInstance().filterPlaylists(temp);
        }
        {
            // Writes the modify times set during the matching loop back to the database.
            KGPlayListDao.updatePlaylists(listOfLocal);
        }
        boolean exposureTrackerReported = ExposureTracker.isRecorded(String.valueOf(sessionId));
        int nCount = 0; // 记录同步了几个播放列表
        for (Playlist cloudListInfo : listOfServer) {
            // A cancel returns the count so far and skips both the exposure record and the success
            // flag at the end.
            if (CloudPlaylistHelper.getInstance().isCancelled(sessionId))
                return nCount;
            // 查找数据库
            int[] localData = KGPlayListDao.queryIdAndVersion(cloudListInfo.getFavoriteCount());
            // localData[0] is used below as the local list id and localData[1] as the stored
            // version.
            boolean needUpdateSong = (localData[1] < cloudListInfo.getVersion() || !exposureTrackerReported);

            boolean needUpdate = needUpdateSong;
            // With current versions, songs are still fetched when the local copy looks far too
            // short. Example: count 20 and total 60 give 50 < 60, so the songs are fetched; total
            // 50 gives 50 ≥ 50, so they are skipped; count 0 with total 5 is fetched; count 0 with
            // total 0 is skipped.
            if (!needUpdateSong) {
                int count = PlaylistSongDao.getSongCount(localData[0]);
                int total = cloudListInfo.getSongCount();
                if ((count != 0 || total <= 0) && (count * 2 + 10) >= total) {
                    needUpdate = false;
                } else {
                    needUpdate = true;
                }
            }
            // Hidden lists, and source 1 lists whose syncType is not 2, never fetch songs, but
            // their rows are still written below.
            if (cloudListInfo.isHidden() || (cloudListInfo.getSource() == 1 && cloudListInfo.getSyncType() != 2))
                needUpdate = false;
            boolean isFavor = cloudListInfo.getListName().equals("我喜欢");
            if (isFavor) {
                PreferenceManager2.getInstance().setFavoriteSynced(false);
                PreferenceManager2.getInstance().setFavoriteSongId(-1L);
                CloudPlaylistHelper.setFavoriteInitialized(true);
            }
            // A positive local id means the row exists and is updated in place.
            if (localData[0] > 0) {
                cloudListInfo.setListId(localData[0]);
                KGPlayListDao.updatePlaylist(cloudListInfo, true);
            } else {
                // A failing name lookup aborts the whole reconciliation with 0, so execute sees
                // zero synced lists.
                long id_old = -1;
                try {
                    id_old = KGPlayListDao.queryIdByName(cloudListInfo.getListName());
                } catch (Exception e) {
                    DebugLog.e(e);
                    //添加bug跟踪
                    CrashReporter.reportException(e);
                    return 0;
                }
                if (cloudListInfo.getType() == 0) {
                    ExceptionReporter.getInstance().report(11205839, "UID:" + UserPrefs.getValidUserId() + ",Name:" + cloudListInfo.getListName() + ",Listid:" + cloudListInfo.getFavoriteCount());
                }
                // 同名歌单对应本地已有的播放列表
                if (cloudListInfo.getType() == 0 && id_old > 0) {
                    cloudListInfo.setListId((int) id_old);
                    KGPlayListDao.updatePlaylist(cloudListInfo, true);
                    if (DebugLog.isDebug) DebugLog.print("本地已经存在同名列表--" + cloudListInfo.getListName());
                } else {

                    cloudListInfo.setSyncStatus(-1);
                    boolean isUpdate = id_old > 0;
                    if (!isUpdate) id_old = -1;
                    CloudPlaylistManager.markShortPlaylist(cloudListInfo);
                    long insertId = KGPlayListDao.insertPlaylist(cloudListInfo, true);
                    if (DebugLog.isDebug) DebugLog.print("插入数据的ID是--" + insertId);
                    if (isUpdate) {
                        ExceptionReporter.getInstance().report(11284940, DisplayUtils.getDeviceInfo(context) + "loginSucc:" + (UserLoginManager.loginState == 1) + ",putSucc:" + UserLoginManager.userInfoSaved + ",UID:" + UserPrefs.getValidUserId() + ",Name:" + cloudListInfo.getListName() + ",old:" + id_old + ",id:" + insertId);
                    }
                }
            }
            // Re-queried on every iteration so that updateLocalPlaylist can see a row inserted
            // just above.
            List<Playlist> listOfSyncPlaylist = KGPlayListDao.queryPlaylistsByType(2);
            updateLocalPlaylist(listOfSyncPlaylist, cloudListInfo);
            if (needUpdate) {
                boolean success = false;
                boolean isFavour = cloudListInfo.getListName().equals("我喜欢");
                // syncTracks returns -1 on failure; that becomes success false and is clamped to 0
                // for the counts.
                int countSong = syncTracks(context, cloudListInfo.getFavoriteCount(),
                        cloudListInfo.getVersion(), cloudListInfo.getListId(),
                        cloudListInfo.getSource(), isFavour);
                ++nCount;
                success = countSong >= 0;
                countSong = Math.max(0, countSong);

                // An empty non-favourite list is queued for deletion only when its type is 2.
                if (!isFavour && success && countSong == 0) {
                    CloudDeletePlaylistThread deleteThread = new CloudDeletePlaylistThread(cloudListInfo);
                    deleteThread.setInitiator(Initiator.create(8388608L));
                    if (cloudListInfo.getType() == 2) {
                        CloudSyncDispatcher.getInstance().dispatch(3, cloudListInfo.getListId(), deleteThread);
                    }
                }
                cloudListInfo.setSongCount(countSong); // 直接修改，而不从数据库读取
                CoverUpdater.addPlaylistToCoverUpdateList(context, needUpdateCoverPics, cloudListInfo);
                CoverUpdater.addToCoverUpdateList(context, emptyCoverPics, cloudListInfo, true);
                // Only lists that were fetched add to the static total.
                syncedCount += countSong;
                if (isFavour) {
                    // report.state is "0" once any syncTracks call in this run has failed, so an
                    // earlier failed list also keeps the tip unmarked.
                    if (!"0".equals(report.state)) {
                        if (!PreferenceManager2.getInstance().isFavoriteTipShown()) {
                            PreferenceManager2.getInstance().setFavoriteTipShown(true);
                        }
                    }
                    CloudPlaylistHelper.onFavoriteSynced(success, errorMsg);
                }
                CloudPlaylistHelper.hasSyncedSongs = true;
                // The progress callback and the per-list event are posted only when the caller
                // asked for callbacks.
                if (CloudSyncTask.this.asyncCall) {
                    CloudPlaylistHelper.notifySyncProgress();
                    EventBus.getDefault().post(new PlaylistHolder(cloudListInfo));
                }
                if (cloudListInfo.getListName().equals("我喜欢")) {
                    PreferenceManager2.getInstance().setFavoriteSynced(false);
                    PreferenceManager2.getInstance().setFavoriteSongId(-1L);
                }
            }
        }
        if (!exposureTrackerReported) {
            ExposureTracker.record(String.valueOf(sessionId));
        }
        // When no list needed songs, the run counts as successful; otherwise the flag keeps
        // whatever the last syncTracks call wrote.
        if (nCount == 0)
            CloudPlaylistPrefs.getInstance().setSyncSucc(UserPrefs.getValidUserId(), true);
        return nCount;
    }

    /**
     * 同步播放列表歌曲
     */
    int syncTracks(Context context, int serverListId, int versionOnClSrv,
                   int localListId, int type, boolean deleteError) {
        // Fetches one list's songs, saves them under localListId and records the list's sync
        // version. It returns the server total, or -1 on failure. deleteError is passed true only
        // for 我喜欢 and decides whether errorMsg is written.
        FileListFetcher fileListFetcher = new FileListFetcher(
                UserPrefs.getValidUserId(), serverListId, versionOnClSrv, 0, type);
        SongBatch songBatch = fileListFetcher.loadCurrentUserFiles();

        int countSong = 0, countShortSong = 0;

        // On failure the stored sync version is set to 0, so the next comparison no longer sees
        // this list as current.
        if (songBatch == null || songBatch.getStatus() != 144) {
            report.state = "0";
            report.errorType = "5";
            if (songBatch != null) {
                if (deleteError) errorMsg = songBatch.getErrorMsg();
                report.serverErrorCode = songBatch.getErrorCode();
            }
            KGPlayListDao.updateSyncVersion(localListId, 0);
            return -1;
        } else {
            // The returned count is the server total, not the number of entries in this batch.
            countSong = songBatch.getTotal();
            // Entries with an empty hash are counted as short songs, which saveSongs is not
            // expected to store; each element must be a CloudSongInfo for the cast to succeed.
            for (int ii = 0; ii < songBatch.getSongs().size(); ii++) {
                if (TextUtils.isEmpty(((CloudSongInfo) songBatch.getSongs().get(ii)).getHash())) {
                    countShortSong++;
                }
            }
            // The flag stays false while saving and becomes true only when every song is accounted
            // for.
            CloudPlaylistPrefs.getInstance().setSyncSucc(UserPrefs.getValidUserId(), false);

            int up = CloudPlaylistHelper.saveSongs(context, localListId, songBatch);
            CloudPlaylistHelper.syncedSongCounts.put(localListId, countSong);
            if (deleteError) {
                errorMsg = "0";
            }
            // 未保存全部歌曲时不记录版本
            if (countSong > (up + countShortSong)) {
                KGPlayListDao.updateSyncVersion(localListId, 0);
            } else {
                CloudPlaylistPrefs.getInstance().setSyncSucc(UserPrefs.getValidUserId(), true);
                KGPlayListDao.updateSyncVersion(localListId, songBatch.getVersion());
            }
            // The stored song count is corrected to the real batch size whenever the server count
            // differs.
            if (songBatch.getSongCount() != songBatch.getSongs().size()) {
                KGPlayListDao.updateSongCount(localListId, songBatch.getSongs().size());
            }
            FeesManager.updateFeeInfo(songBatch.getSongs());
        }
        return countSong;
    }

    /**
     * Incremental path. It rechecks each track's version and returns true with no network call
     * when none is newer. Otherwise it fetches the full collection and processes only lists whose
     * local version is older. Rows are updated or inserted in batches after the loop, unlike
     * syncPlaylists, which writes each list as it goes. It returns false on fetch failure or
     * cancellation.
     */
    private boolean pullPlaylists(Context context,
                                  ArrayList<Playlist> needUpdateCoverPics, TrackList version) {
        boolean needPullPlaylist = false;
        // getTracks is non-null here, because execute takes the full path when it is null.
        for (TrackList.Track track : version.getTracks()) {
            if (track == null) {
                continue;
            }
            int listid = track.getSongId();
            int ss = track.getAlbumId();
            int[] localData = KGPlayListDao.queryIdAndVersion(listid);
            if (localData[1] < ss) {
                needPullPlaylist = true;
                break;
            }
        }
        if (!needPullPlaylist)
            return true;
        {
            SortedSongList playlist = CollectListFetcher.fetchCollectLists(UserPrefs.getValidUserId(), 2);
            if (playlist == null || playlist.getStatus() != 144) {
                return false;
            }
            ArrayList<CloudListInfo> listOfCloudlistInfo = playlist.getItems();
            CloudPlaylistPrefs.getInstance().setAllListFetched(UserPrefs.getValidUserId());
            // A null item list counts as zero lists, so the loop is skipped and the method returns
            // true.
            int nCloudListCount = listOfCloudlistInfo == null ? 0 : listOfCloudlistInfo.size();

            ArrayList<Playlist> listOfPlaylistWithoutId = new ArrayList<Playlist>();
            ArrayList<Playlist> listOfPlaylistWithId = new ArrayList<Playlist>();
            // The local snapshot is taken once, so rows inserted after the loop are not in it.
            List<Playlist> listOfSyncPlaylist = KGPlayListDao.queryPlaylistsByType(2);

            for (int i = 0; i < nCloudListCount; ++i) {
                if (CloudPlaylistHelper.getInstance().isCancelled(sessionId))
                    return false;
                // 查找数据库
                Playlist from = listOfCloudlistInfo.get(i).toPlaylist();
                int[] localData = KGPlayListDao.queryIdAndVersion(from.getFavoriteCount());
                // Lists with a current version are skipped entirely: no metadata copy, no cover
                // entry and no song fetch.
                if (localData[1] < from.getVersion()) {
                    if (localData[0] > 0) {
                        from.setListId(localData[0]);
                        listOfPlaylistWithId.add(from);
                    } else {
                        listOfPlaylistWithoutId.add(from);
                    }
                    updateLocalPlaylist(listOfSyncPlaylist, from);
                    boolean isFavour = from.getListName().equals("我喜欢");
                    CoverUpdater.addPlaylistToCoverUpdateList(context, needUpdateCoverPics, from);
                    int countSong = syncTracks(context, from.getFavoriteCount(), from.getVersion(),
                            from.getListId(), from.getSource(), isFavour);
                    boolean success = countSong >= 0;
                    countSong = Math.max(0, countSong);
                    from.setSongCount(countSong);

                    if (!isFavour && success && countSong == 0) {
                        CloudDeletePlaylistThread deleteThread = new CloudDeletePlaylistThread(from);
                        deleteThread.setInitiator(Initiator.create(8388608L));
                        if (from.getType() == 2) {
                            CloudSyncDispatcher.getInstance().dispatch(3, from.getListId(), deleteThread);
                        }
                    }
                    if (isFavour) {
                        CloudPlaylistHelper.onFavoriteSynced(success, errorMsg);
                    }
                    syncedCount += countSong;
                }
            }

            // Both casts require filterPlaylists to return an ArrayList; each group is written
            // only when non-empty.
            listOfPlaylistWithId = (ArrayList<Playlist>) CloudPlaylistHelper.getInstance().filterPlaylists(listOfPlaylistWithId);
            if (listOfPlaylistWithId.size() > 0) {
                KGPlayListDao.updatePlaylists(listOfPlaylistWithId);
            }
            listOfPlaylistWithoutId = (ArrayList<Playlist>) CloudPlaylistHelper.getInstance().filterPlaylists(listOfPlaylistWithoutId);
            if (listOfPlaylistWithoutId.size() > 0) {
                KGPlayListDao.insertPlaylists(listOfPlaylistWithoutId);
            }
        }
        return true;
    }

    /**
     * 更新本地播放列表
     *
     * @param listOfSyncPlaylist 本地播放列表
     * @param cloudListInfo      服务器播放列表信息
     */
    private void updateLocalPlaylist(List<Playlist> listOfSyncPlaylist, Playlist cloudListInfo) {
        // Only the first local row with a matching positive getFavoriteCount is updated and saved;
        // a value of zero or less never matches.
        for (Playlist playlist : listOfSyncPlaylist) {
            if (playlist.getFavoriteCount() == cloudListInfo.getFavoriteCount() && playlist.getFavoriteCount() > 0) {
                playlist.setServerListId(cloudListInfo.getFavoriteCount());
                playlist.setUserId(cloudListInfo.getUserId());
                playlist.setListName(cloudListInfo.getListName());
                playlist.setCreateTime(cloudListInfo.getCreateTime());
                playlist.setUpdateTime(cloudListInfo.getUpdateTime());
                playlist.setIntro(cloudListInfo.getIntro());
                playlist.setSyncStatus(cloudListInfo.getSyncStatus());
                playlist.setSyncType(cloudListInfo.getSyncType());
                playlist.setPublishTime(cloudListInfo.getPublishTime());
                playlist.setCollectType(cloudListInfo.getCollectType());
                // This repeats the setSyncStatus call above, and the later setSyncType call
                // does the same; the server list's sync status and sync type are what get saved.
                playlist.setSyncStatus(cloudListInfo.getSyncStatus());
                playlist.setPrivacy(cloudListInfo.getPrivacy());
                playlist.setGlobalId(cloudListInfo.getGlobalId());
                playlist.setDefaultList(cloudListInfo.getDefaultListFlag());
                playlist.setSourceType(cloudListInfo.getSourceType());
                playlist.setSyncType(cloudListInfo.getSyncType());
                // Default lists take only the server song count. Non-default lists with a nonzero
                // collectType also take collect count, name, song count and a nonzero modify time.
                // Any other list keeps its local song count.
                if (playlist.isDefaultList()) {
                    playlist.setSongCount(cloudListInfo.getSongCount());
                } else if (cloudListInfo.getCollectType() != 0) {
                    playlist.setCollectCount(cloudListInfo.getCollectCount(-1));
                    playlist.setListName(cloudListInfo.getListName());
                    if (cloudListInfo.getModifyTime() != 0)
                        playlist.setModifyTime(cloudListInfo.getModifyTime());
                    playlist.setSongCount(cloudListInfo.getSongCount());
                }
                // The cover version only moves forward. Example: local 3 with server 2 stays 3.
                if (playlist.getCoverVersion() < cloudListInfo.getCoverVersion())
                    playlist.setCoverVersion(cloudListInfo.getCoverVersion());
                playlist.setTags(cloudListInfo.getTags());
                playlist.setNeedUpload(cloudListInfo.isNeedUpload());
                playlist.setOriginId(cloudListInfo.getOriginId());
                KGPlayListDao.updatePlaylist(playlist, true);
                break;
            }
        }
    }

    /**
     * The ApmData fields state, errorType, errorCode, startTime and extras used above are
     * inherited; serverErrorCode is filled from a failed song batch.
     */
    private class SyncReport extends ApmData {
        private String reportType = "2";
        int serverErrorCode = 0;
    }
}
