/*
 * Base for a playlist detail page. readArguments copies the launch arguments into fields, and the
 * header and share getters answer from the loaded Playlist once setPlaylist has given one, falling
 * back to those fields while it is null. One ApmTracker times the page load: startStatTracking
 * creates and starts it, the step, event and state methods feed it only while it runs, and
 * finishStat picks a type from the source, sets success and state, reports and finishes it.
 * onDestroyView finishes any tracker still held. reportPlaylistTrace sends one playlist-open event
 * per instance, and uploadTrace saves the playlist to the recent-playlist store. Subclasses supply
 * the adapter and the stat source, and may supply the song list.
 */
package com.zaltatro.android.netmusic.bills.special.superior.ui;

import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.TrackInfo;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mymusic.localmusic.LocalMusicManager2;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.SpecialListAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.loader.BillPresenter;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.PlaylistProvider;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.data.record.ApmErrorParser;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.musicfees.vip.VipTypeUtils;
import com.zaltatro.framework.database.RecentPlaylistManager;
import com.zaltatro.framework.statistics.apm.ApmTracker;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.FunnelSourceUtil;

import java.util.List;

/**
 * 歌单详情页基类
 */
public abstract class BaseSpecialDetailFragment extends DelegateFragment implements PlaylistProvider {
    public final int pageMode = 1;
    public boolean hasNetData = false;// 标识是否详情请求有数据
    /**
     * Last load state given to the tracker. -1 means none has been set, and finishStat then forces
     * state 3 and leaves it at -1.
     */
    public int stateCode = -1;
    protected int position = -1;
    /**
     * Numeric playlist id from "specialid". It is the fallback for getCount2, getPeriod and
     * getShareInfo while no playlist or global id is available.
     */
    protected int specialId;
    protected int specialType = 0;
    protected int listCount;
    protected int playlistId;
    protected long userId;
    protected int countFromCloud;
    protected int playlistType;
    protected int sourceId;
    /**
     * From "source_last_page". A value of 1 makes readArguments copy the global id into
     * localCollectionId, and 2 makes setPlaylist register the playlist with LocalMusicManager2.
     */
    protected int sourceLastPage;
    /**
     * Chooses the report type in finishStat: "player" and "search" each get their own type, and
     * anything else gets the default.
     */
    protected String sourceNetDetail;
    protected String globalCollectionId;
    protected String localCollectionId;
    protected String playlistName;
    /**
     * Cover URL passed by the opener. getCoverUrl falls back to it, and uploadTrace prefers it
     * when it is non-empty.
     */
    protected String extraImageUrl;
    protected boolean fromSearch;
    protected boolean hasFlag = false;
    protected boolean playlistDrop;
    protected boolean showNewTag;
    protected boolean checkQueueDiff;
    protected boolean countFromCloudGuest;
    protected boolean hasSongInfo = false;
    /** The source path is the launcher's "key_identifier" (its "key_use_identifier_source"). */
    protected boolean useIdentifierSource;
    protected boolean hasTraced;// 是否上传playlist打开事件,打开后置为true
    protected String pageTitle = "";
    protected boolean needPlaylistMultiCount;
    protected boolean needReport;
    /**
     * Index from the discovery list, -1 when the argument is absent. Only a value of 0 or more is
     * added to the open event.
     */
    private int discoveryRecIndex = -1;
    protected BillPresenter presenter;
    public boolean autoPlay = false;
    public String fromHash = "";
    protected String reportInfo;
    protected String expContent;

    /**
     * Null until setPlaylist is called. Most getters below prefer its values and fall back to the
     * argument fields while it is null.
     */
    protected Playlist playlist;
    /** The signed-in viewer's VIP kind, read with the arguments; null when no user is signed in. */
    public VipInfo vipInfo;

    /** The VIP codes UserPrefs keeps for the viewer (VipTypeUtils reads them). */
    public static class VipInfo {
        public final int vipType;
        public final int musicVipType;

        public VipInfo(int vipType, int musicVipType) {
            this.vipType = vipType;
            this.musicVipType = musicVipType;
        }

        /** The music VIP alone, with no VIP membership. */
        public boolean isFreeVip() {
            return VipTypeUtils.isMusicVip(musicVipType) && !isPaidVip();
        }

        /** A current VIP membership. */
        public boolean isPaidVip() {
            return VipTypeUtils.isVip(vipType);
        }
    }

    /** Set once the first list result has arrived (setDataResult). */
    private boolean dataArrived;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Copies the current reportInfo and needReport onto the playlist, so readArguments must
     * already have run for them to carry over. Passing null just clears the field. With source
     * type 2 the playlist is also handed to LocalMusicManager2.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        if (this.playlist != null) {
            this.playlist.setReportInfo(reportInfo);
            this.playlist.setNeedReport(needReport);
            if (isSourceTypeTwo()) {
                LocalMusicManager2.getInstance().addPlaylist(playlist);
            }
        }
    }

    @Override
    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Gives an empty string, not null, while no playlist is set.
     */
    public String getAvatarUrl() {
        String result;
        if (playlist != null) {
            result = playlist.getUserAvatar();
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Uses the playlist's icon URL when it exists and is non-empty, otherwise extraImageUrl, which
     * may be null.
     */
    public String getCoverUrl() {
        if (this.playlist != null) {
            if (!StringUtils.isEmpty(this.playlist.getIconUrl())) {
                return this.playlist.getIconUrl();
            }
        }
        return extraImageUrl;
    }

    public boolean hasPlaylist() {
        return playlist != null;
    }

    public int getListCount() {
        return listCount;
    }

    public void setListCount(int listCount) {
        this.listCount = listCount;
    }

    @Override
    public int getPeriod() {
        // Gives the playlist's origin id once it is loaded, and specialId before that.
        return this.playlist == null ? specialId : playlist.getOriginId();
    }

    public String getOriginName() {
        // Gives an empty string until a playlist is set.
        return this.playlist == null ? "" : playlist.getOname();
    }

    @Override
    public long getFavCount() {
        // Gives the playlist's object id, or userId while no playlist is set.
        return this.playlist == null ? userId : playlist.getObjectId();
    }

    /**
     * 类型
     */
    public int getListTypeValue() {
        // Gives the playlistType argument until the playlist is loaded.
        return this.playlist == null ? playlistType : playlist.getListType();
    }

    @Override
    public int getCount2() {
        // Takes the first positive value of the playlist's type flag and its special id, then
        // falls back to the specialId field. For example, type flag 0 with special id 7 gives 7,
        // and no playlist at all gives specialId.
        if (this.playlist != null) {
            if (playlist.getTypeFlag() > 0)
                return playlist.getTypeFlag();
            else if (playlist.getSpecialId() > 0)
                return playlist.getSpecialId();
        }
        return specialId;
    }

    /**
     * globalColId
     */
    @Override
    public String getTitle() {
        // Gives the playlist's global id when it is non-empty, otherwise the globalCollectionId
        // field, which may itself be null or empty.
        return (playlist == null || TextUtils.isEmpty(playlist.getGlobalId()))
                ? globalCollectionId : playlist.getGlobalId();
    }

    public String getSourceTitle() {
        // 收藏的歌单
        if (isCollectedPlaylist()) {
            // Only a collected playlist with a non-empty song source uses that source. Every other
            // case falls through to getTitle. The isCollectedPlaylist check may query the local
            // playlist table.
            if (this.playlist != null && !TextUtils.isEmpty(this.playlist.getSongSource())) {
                return this.playlist.getSongSource();
            }
        }
        return getTitle();
    }

    public void setGlobalCollectionId(String globalCollectionId) {
        // Keeps the field and the loaded playlist in step, so getTitle and getShareInfo give the
        // same id after the change.
        if (this.playlist != null) {
            this.playlist.setGlobalId(globalCollectionId);
        }
        this.globalCollectionId = globalCollectionId;
    }

    public int getSourceFlag() {
        // Gives the playlist's source when it is positive. It gives 1 when no playlist is set or
        // the source is 0 or less.
        return (playlist == null || playlist.getSource() <= 0) ? 1 : playlist.getSource();
    }

    /**
     * 是否是收藏的歌单
     */
    public boolean isCollectedPlaylist() {
        // playlistDrop alone makes this true. Otherwise the third part of getTitle, parsed as a
        // long, must equal the signed-in user's id. The local playlist table is then looked up by
        // global id, or by getCount2 when the global id is empty, and only a stored row with share
        // status above 0 counts.
        boolean isCollectedPlaylist = false;
        if (playlistDrop) {
            isCollectedPlaylist = true;
        } else if (UserPrefs.hasValidUser() && GlobalIdUtils.parseThirdLong(getTitle()) == UserPrefs.getValidUserId()) {
            String globalCollectionId = getTitle();
            int specialId = getCount2();
            boolean validId = !TextUtils.isEmpty(globalCollectionId);
            Playlist specialItem = KGPlayListDao.queryPlaylist(validId, validId ? globalCollectionId : String.valueOf(specialId));
            isCollectedPlaylist = specialItem != null && specialItem.getShareStatus() > 0 ? true : false;
        }

        return isCollectedPlaylist;
    }

    public String getPlaylistName() {
        // Gives the list name once it is loaded and non-empty, otherwise the playlistName
        // argument.
        return (this.playlist == null || StringUtils.isEmpty(this.playlist.getListName()))
                ? playlistName : playlist.getListName();
    }

    /** The module the songs queued from this page are credited to: the page's source path. */
    public String getModuleName() {
        return getSourcePath();
    }

    /** The playlist's name as the page shows it (see getSpecialKey). */
    /** The report info the opener gave (KEY_REPORT_INFO), which the page's exposures carry as their trace id. */
    public String getTraceId() {
        return reportInfo;
    }

    /** The id a cloud request names this playlist by: its global collection id, else its special id. */
    public String getRequestId() {
        return getShareInfo();
    }

    /** The id the songs of this playlist are shared under: its global collection id, else its special id. */
    public String getShareInfo() {
        // Reads only the fields and ignores the loaded playlist, unlike getTitle. For example, an
        // empty global id with specialId 42 gives "42".
        return !TextUtils.isEmpty(globalCollectionId) ? globalCollectionId : String.valueOf(specialId);
    }

    public String getSpecialTitle() {
        return getSpecialKey();
    }

    public BillPresenter getPresenter() {
        return presenter;
    }

    /** The name the page shows and files the playlist's songs under (a subclass may show another). */
    public String getSpecialKey() {
        return getPlaylistName();
    }

    /** Where the playlist was opened from (the source's page kind: 1, 2, 3, 5 ...). */
    public int getSourceType() {
        return sourceLastPage;
    }

    /** The user the playlist belongs to. */
    public long getPlaylistUserId() {
        return userId;
    }

    /** The playlist's id among its user's lists (argument "playlist_id"). */
    public int getPlaylistId() {
        return playlistId;
    }

    /** The songs the page shows: those that getMusicList gives, unless a subclass keeps its own. */
    public List<KGMusicForUI> getSongList() {
        return getMusicList();
    }

    /** Whether no list data has arrived yet since the page opened. */
    public boolean isFirstLoad() {
        return !dataArrived;
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isCheckQueueDiff() {
        return checkQueueDiff;
    }

    public boolean isSourceTypeOne() {
        return sourceLastPage == 1;
    }

    public boolean isSourceTypeTwo() {
        return sourceLastPage == 2;
    }

    public boolean isShowNewTag() {
        return showNewTag;
    }

    /**
     * Every read dereferences getArguments(), so arguments must be set before this runs. Int keys
     * read without a default give 0 when missing, and strings give null.
     */
    protected void readArguments() {
        playlistName = getArguments().getString("playlist_name");
        playlistType = getArguments().getInt("playlist_type");
        userId = getArguments().getLong("list_user_id");
        specialId = getArguments().getInt("specialid");
        globalCollectionId = getArguments().getString("global_collection_id");
        showNewTag = getArguments().getBoolean("show_new_tag");
        sourceLastPage = getArguments().getInt("source_last_page");
        playlistDrop = getArguments().getBoolean("playlist_is_drop");
        countFromCloudGuest = getArguments().getBoolean("count_from_cloud_guest");
        extraImageUrl = getArguments().getString("extra_image_url");
        fromSearch = getArguments().getBoolean("is_from_search", false);
        // Defaults to -1 when the key is absent.
        countFromCloud = getArguments().getInt("count_from_cloud", -1);
        playlistId = getArguments().getInt("playlist_id", 0);
        sourceId = getArguments().getInt("source_id", -1);
        sourceNetDetail = getArguments().getString("source_net_detail");
        autoPlay = getArguments().getBoolean("isauto_play", false);
        checkQueueDiff = getArguments().getBoolean("is_check_queue_diff", false);
        fromHash = getArguments().getString("from_hash");
        needPlaylistMultiCount = getArguments().getBoolean("need_playlist_multi_count");
        discoveryRecIndex = getArguments().getInt("key_from_discovery_rec_index", -1);
        // guestListEntity is replaced only when the key is present, so it otherwise keeps its null
        // default.
        if (getArguments().containsKey("personal_center_list_data_")) {
            guestListEntity = getArguments().getParcelable("personal_center_list_data_");
        }
        // Must follow the source_last_page read. Only source type 1 copies the global id into
        // localCollectionId.
        if (isSourceTypeOne())
            localCollectionId = globalCollectionId;
        specialType = getArguments().getInt("special_type", 0);
        useIdentifierSource = getArguments().getBoolean("key_use_identifier_source", false);

        // Debug builds only: a toast flags an entry point that passed no global collection id.
        if (DebugLog.isDebug) {// 记录未传globalId的入口
            if (TextUtils.isEmpty(globalCollectionId)) {
                ToastUtils.show(getContext(), false, "这个入口跳转歌单详情页没有带入歌单全局id，请补全");
            }
        }

        reportInfo = getArguments().getString("KEY_REPORT_INFO");
        // Takes a snapshot of the VIP codes at read time, so later changes in UserPrefs are not
        // picked up here. It is null when no user is signed in.
        vipInfo = UserPrefs.hasValidUser() ? new VipInfo(UserPrefs.getVipType(), UserPrefs.getMusicVipType()) : null;
        expContent = getArguments().getString("BUNDLE_KEY_EXP_CONTENT");
        // Only the int 1 turns reporting on; a missing key reads as 0.
        needReport = getArguments().getInt("KEY_NEED_REPORT") == 1;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        this.fragmentVisible = false;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        this.fragmentVisible = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    /**
     * Null until startStatTracking runs. Most stat methods return early unless it exists and is
     * running.
     */
    private ApmTracker statTracker;
    /**
     * Set by onStatRestart while the app is in the background. The next onStatResume that finds
     * the tracker running consumes it once.
     */
    private boolean pendingStatRestart;
    private boolean resumed = true;
    private boolean fragmentVisible = true;
    private boolean sceneFlag = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends any tracker still held when the view goes away, including one that finishStat
        // already finished.
        if (statTracker != null) {
            statTracker.finish(false);
        }
    }

    public void startStatTracking() {
        // Each call makes a new tracker for the playlist page metric, starts it and sets its flag
        // to 0.
        statTracker = new ApmTracker(ApmDataEnum.APM_TING_PLAYLIST);
        statTracker.start();
        statTracker.setFlag(0);
    }

    public void stopStatTracking() {
        if (statTracker != null && statTracker.isRunning()) {
            statTracker.stop();
        }
    }

    public void onStatRestart() {
        // Acts only while the activity is in the background. It marks the restart as pending and
        // applies the start/stop pair and start state 5 to an existing tracker, so the next
        // onStatResume repeats that pair before resuming.
        if (SystemUtils.isBackground(getActivity())) {
            pendingStatRestart = true;
            if (statTracker != null) {
                statTracker.start();
                statTracker.stop();
                statTracker.setStartState(5);
                statTracker.setFlag(0);
            }
        }

    }

    public void onStatResume() {
        if (statTracker != null) {
            // A tracker that is not running is left alone, and the pending flag stays set for a
            // later resume.
            if (statTracker.isRunning()) {
                if (pendingStatRestart) {
                    pendingStatRestart = false;
                    statTracker.start();
                    statTracker.stop();
                    statTracker.resume();
                    statTracker.setStartState(5);
                } else {
                    statTracker.resume();
                }
                statTracker.setFlag(0);
            }
        }


    }

    public void setDataResult(boolean netOk, List<CloudMusicItem> list) {
        // Set before the tracker check, so isFirstLoad turns false even when no statistics are
        // running.
        dataArrived = true;
        if (statTracker == null || !statTracker.isRunning()) {
            return;
        }
        // hasNetData is true only when netOk is true and the list is non-empty. For example, netOk
        // with an empty list stores false here and records a network success with no data.
        this.hasNetData = netOk && list != null && list.size() > 0;
        statTracker.setNetResult(netOk, list != null && list.size() > 0);
        statTracker.onDataLoaded();
    }

    public void markStateThree() {
        if (statTracker == null || !statTracker.isRunning()) {
            return;
        }
        // Same effect as setLoadState(3).
        stateCode = 3;
        statTracker.setLoadState(stateCode);
    }

    /** Records how the page's load ended (for example 1 when it failed) in the running statistics. */
    public void setLoadState(int state) {
        if (statTracker == null || !statTracker.isRunning()) {
            return;
        }
        stateCode = state;
        statTracker.setLoadState(stateCode);
    }

    /** The page's first start: the running statistics note when the page first showed. */
    protected void initOnFirstStart() {
        if (statTracker != null && statTracker.isRunning()) {
            statTracker.markFirstStart();
        }
    }

    public void recordStep(int step) {
        if (statTracker == null || !statTracker.isRunning()) {
            return;
        }
        // Step 26 flushes pending data before the step itself is recorded.
        if (step == 26) {
            statTracker.flush();
        }
        statTracker.recordStep(step);
    }

    public void recordEvent(int step, int key) {
        recordEventWithExtra(step, key, null);
    }

    public void recordEventWithExtra(int step, int key, String extra) {
        if (statTracker == null || !statTracker.isRunning()) {
            return;
        }

        // Here the key, not the step, is compared with 26 to trigger a flush.
        if (key == 26) {
            statTracker.flush();
        }

        // An empty or null extra is replaced by the description ApmErrorParser gives for the key.
        if (TextUtils.isEmpty(extra)) {
            extra = ApmErrorParser.parse(key, "").getErrorDesc();
        }
        statTracker.recordError(step, key, extra);
    }

    public void flushStat() {
        if (statTracker != null) {
            statTracker.flush();
        }
    }

    public void setStatFlag(int flag) {
        if (statTracker != null) {
            statTracker.setFlag(flag);
        }
    }

    protected void finishStat(boolean netOk) {
        if (statTracker == null || !statTracker.isRunning()) {
            return;
        }

        // Type comes from sourceNetDetail: "player" gives 24, "search" gives 22, and anything
        // else, including empty, gives 23.
        int type = 23;
        if (!StringUtils.isEmpty(sourceNetDetail)) {
            if ("player".equals(sourceNetDetail)) { // 播放器页面
                type = 24;
            } else if ("search".equals(sourceNetDetail)) { // 搜索页面
                type = 22;
            }
        }

        boolean netSucc = false;
        // If list data had arrived but netOk is false, success is still reported as true, the
        // mismatch goes to ExceptionReporter and hasNetData is cleared. Otherwise netOk is used as
        // given.
        if (hasNetData && !netOk) {
            netSucc = true;
            ExceptionReporter.getInstance().report(11914166, UserPrefs.getUserIdAsInt(), "mNetResult is true and succeed is false");
            hasNetData = false;
        } else {
            netSucc = netOk;
        }

        // When no load state was ever set, the tracker gets state 3 and the gap is reported, while
        // stateCode stays -1.
        if (stateCode < 0) {
            statTracker.setLoadState(3);
            ExceptionReporter.getInstance().report(11914166, UserPrefs.getUserIdAsInt(), "state2 is null");
            stateCode = -1;
        }
        // Success and type are set before report, and finish(false) comes last.
        statTracker.setSucceed(netSucc);
        statTracker.setType(type);
        statTracker.report();
        statTracker.finish(false);
    }

    public void uploadTrace(int quality) {
        // Fills a TrackInfo for the recent-playlist store. Channels take getCount2 when it is
        // positive, otherwise getPeriod. The artist name holds extraImageUrl when it is set,
        // otherwise getCoverUrl. quality goes into bitrate and the current time into start time.
        TrackInfo trackInfo = new TrackInfo();
        if (getCount2() > 0) {
            trackInfo.setChannels(getCount2());
        } else {
            trackInfo.setChannels(getPeriod());
        }
        trackInfo.setFilePath(getPlaylistName());
        trackInfo.setSampleRate(2);
        trackInfo.setCodec(3);
        if (TextUtils.isEmpty(extraImageUrl)) {
            trackInfo.setArtistName(getCoverUrl());
        } else {
            trackInfo.setArtistName(extraImageUrl);
        }

        // Only a loaded playlist that reports itself as collected gets retry count 5.
        if (playlist != null && playlist.isCollected()) {
            trackInfo.setRetryCount(5);
        }

        trackInfo.setSequence(getCount2());
        trackInfo.setLabel(getTitle());
        trackInfo.setModifiedTime(getFavCount());
        trackInfo.setHash(getOriginName());
        trackInfo.setDuration(UserPrefs.getValidUserId());
        trackInfo.setBitrate(quality);
        trackInfo.setStartTime(System.currentTimeMillis());
        trackInfo.setPriority(TrackInfo.FLAG_ONE);
        trackInfo.setStatus(getCount2());
        RecentPlaylistManager.savePlaylist(trackInfo, true);
    }

    public boolean isSceneFlag() {
        return sceneFlag;
    }

    public void setSceneFlag(boolean sceneFlag) {
        this.sceneFlag = sceneFlag;
    }public abstract int getStatSource();

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    public abstract SpecialListAdapter getAdapter();

    /**
     * The base returns null, so getSongList gives null unless a subclass overrides one of them.
     */
    public List<KGMusicForUI> getMusicList() {
        return null;
    }

    @Override
    public String getCloudIdentifySourceName() {
        return getPlaylistName();
    }

    /**
     * Maps the page path to a funnel source id and stores it in traceModel only when the id is
     * positive and the model is non-null. The id is returned either way, so a caller can pass null
     * and still read it.
     */
    public int fillFunnelSource(DownloadTraceModel traceModel) {
        int funnelSource;
        String path = getPagePath();

        funnelSource = FunnelSourceUtil.getSourceId(path);
        if (funnelSource > 0 && traceModel != null) {
            traceModel.setFunnelSource(funnelSource);
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("FunnelStatisticsListenPartUtil",
                    "pagePath=" + path + ", funnelSourceId=" + funnelSource);
        }
        return funnelSource;
    }

    /**
     * Filled by readArguments only when the bundle holds it.
     */
    public GuestSpecialListEntity guestListEntity = null;
    /** The label a share of the playlist carries; empty unless the page was opened with one. */
    public String shareSource = "";

    /** Whether the playlist's songs may come from the cache; a page that must show fresh songs answers false. */
    public boolean isCacheEnabled() {
        return true;
    }

    /** Whether the user started a song from the page's list by tapping it. */
    protected boolean userClicked;

    public void setUserClicked(boolean userClicked) {
        this.userClicked = userClicked;
    }

    /** The page's songs were queued to play, count of them; a page that keeps recent playlists records it. */
    public void onPlayListQueued(int count) {
    }

    /** The special id a share of the playlist names. */
    public int getShareListId() {
        return getCount2();
    }

    /** The global collection id a share of the playlist names. */
    public String getShareListName() {
        return getTitle();
    }

    /** The user a share of the playlist names as its owner. */
    public long getShareCover() {
        return getFavCount();
    }

    /** The origin list id a share of the playlist names. */
    public int getShareAuthor() {
        return getPeriod();
    }

    /**
     * 上报歌单打开事件，每个页面实例只上报一次
     */
    public void reportPlaylistTrace() {
        // hasTraced is set before the event is built and sent, so any later call returns here.
        if (hasTraced) {
            return;
        }

        // The category is the second part of the global id, or -1 without one. A value of -1 sends
        // an empty svar1, and the event falls back to specialId for the collection id.
        int categoryId = !TextUtils.isEmpty(globalCollectionId) ? GlobalIdUtils.parseSecondPart(globalCollectionId) : -1;
        hasTraced = true;
        StatisticsEvent traceTask = new EasyTraceTask(EasyTraceKeys.PLAYLIST_OPEN)
                .setGlobalCollectionId(!TextUtils.isEmpty(globalCollectionId) ? globalCollectionId : String.valueOf(specialId))
                .setFo(getSourcePath())
                .setSvar1(categoryId > -1 ? String.valueOf(categoryId) : "")
                .setIvarr2(String.valueOf(getStatSource()));
        // A negative index, including the -1 default, leaves ivar1 unset.
        if (discoveryRecIndex >= 0) {
            traceTask.setIvar1(String.valueOf(discoveryRecIndex));
        }
        StatisticsReporter.report(traceTask);
    }

}
