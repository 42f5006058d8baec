/*
 * Loads a playlist's songs, either from the local database or from a remote service, turns them
 * into UI song objects stamped with the playlist's identifiers, and hands them to the view. It
 * also drives sharing. The constructor reads all identifiers from the fragment's arguments once.
 * loadData runs loadSongs on an IO thread: it resolves playlistId, picks a local or remote source
 * and stores a successful result in the songs field, which the main-thread subscriber then passes
 * to the view. share picks a special-collection share, a countersign dialog or a plain playlist
 * share, depending on sourceType, listType and the ids.
 */
package com.zaltatro.android.netmusic.bills.special.superior.loader;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.config.AppConfig;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.PlaylistUtils;
import com.zaltatro.android.mymusic.LocalSongSaver;
import com.zaltatro.android.mymusic.playlist.CloudSyncNotifier;
import com.zaltatro.android.mymusic.playlist.EncryptedMusicChecker;
import com.zaltatro.android.netmusic.bills.classfication.fetch.SpecialSongFetcher;
import com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialPlaylistInfo;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.PlaylistActionListener;
import com.zaltatro.android.share.countersign.CountersignHelper;
import com.zaltatro.android.share.countersign.entity.CountersignParams;
import com.zaltatro.android.share.countersign.utils.CounterSignUtils;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.mymusic.cloudlist.CloudListRequest;
import com.zaltatro.framework.mymusic.cloudlist.SongBatch;
import com.zaltatro.framework.mymusic.cloudlist.SongTransParam;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ExtendTrace;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 数据加载web上的普通歌单，我喜欢的音乐，列表
 */
@Deprecated
public class SpecialBillPresenter implements BillPresenter {
    private PlaylistActionListener mView;
    private DelegateFragment fragment;
    /**
     * Kept so a repeated loadData cancels the load still in progress.
     */
    Subscription subscription;
    private int listId;
    private int cloudListId;
    private long cloudUserId;
    private int specialId;
    private int listSource;
    private long listUserId;
    private int listType;
    private String listUserName;
    private String globalCollectionId;
    private String playlistName;
    private int sourceType;
    private int playlistId;
    private Playlist playlist;
    private List<KGMusicForUI> songs;
    /**
     * Set only for a logged-in user whose playlist row exists; a positive value makes
     * non-discovery loads read from the local database.
     */
    private int cachedPlaylistId;
    private boolean fromPersonalCenter;
    private int musicLibId;
    private boolean fromDiscovery;
    private int musicSource;
    private String statisKey;

    public SpecialBillPresenter(DelegateFragment fragment, PlaylistActionListener view) {
        this.fragment = fragment;
        mView = view;
        this.fragment = fragment;

        // Integer keys read without a default become 0 when absent; musicSource falls back to the
        // app's default source.
        listId = getArguments().getInt("list_id", 0);
        cloudListId = getArguments().getInt("cloudListId", 0);
        cloudUserId = getArguments().getLong("cloudUserId", 0);
        playlistName = getArguments().getString("playlist_name");
        sourceType = getArguments().getInt("source_type");
        listUserId = getArguments().getLong("list_user_id");
        listType = getArguments().getInt("list_type");
        listSource = getArguments().getInt("list_source");
        listUserName = getArguments().getString("list_user_name");
        playlistId = getArguments().getInt("playlist_id", 0);
        specialId = getArguments().getInt("specialid");
        globalCollectionId = getArguments().getString("global_collection_id");
        fromPersonalCenter = getArguments().getBoolean("from_personal_center", false);
        musicLibId = getArguments().getInt("musiclib_id");
        fromDiscovery = getArguments().getBoolean("from_discovery");
        musicSource = getArguments().getInt("key_music_source", AppConfig.DEFAULT_MUSIC_SOURCE);

    }

    public Bundle getArguments() {
        return fragment.getArguments();
    }

    public AbsBaseActivity getActivity() {
        return fragment.getContext();
    }

    @Override
    public void loadData() {
        // Cancels any earlier load so that only the newest result reaches the view.
        RxUtils.unsubscribe(subscription);
        subscription = rx.Observable
                .just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1<Object, Object>() {
                    @Override
                    public Object call(Object param) {
                        loadSongs();
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Passes the songs field, which loadSongs replaces only on success; after
                        // a failed load the view gets the previous result, or null on the first
                        // load. The last argument is 0 for a playlist of type 3 and -1 otherwise.
                        mView.onSongsAdded(playlist, songs, playlist != null && playlist.getType() == 3 ? 0 : -1);
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable param) {
                        // On an exception the view is told there is nothing: null playlist, null
                        // songs and -1.
                        mView.onSongsAdded(null, null, -1);
                    }
                });
    }

    /**
     * 请求收藏专辑数据
     */
    private List<KGMusicForUI> loadSongs() {
        if (DebugLog.isDebug)
            DebugLog.logInfo("LoadlSpecailData", "MSG_LOADDATA_WORK");
        // Resolves the local playlist id in two steps: by list owner, list id, type 2 and source,
        // then by name.
        if (playlistId == 0) {
            playlistId = KGPlayListDao.findPlaylistId(this.listUserId, this.listId, 2,
                    this.listSource);
        }
        if (playlistId == 0) {
            // 按歌单名称查找
            Playlist collectionSong = KGPlayListDao.getPlaylistByName(playlistName, 2);
            if (collectionSong != null)
                playlistId = collectionSong.getListId();
        }

        // Null when no matching row exists, including when playlistId stayed 0.
        this.playlist = KGPlayListDao.getPlaylistById((long) playlistId);

        // For a logged-out user cachedPlaylistId keeps its previous value.
        if (UserPrefs.getUserId() > 0) {
            if (this.playlist != null) {
                cachedPlaylistId = this.playlist.getListId();
            } else if (KGPlayListDao.getPlaylistById((long) playlistId) != null) {
                cachedPlaylistId = KGPlayListDao.getPlaylistById((long) playlistId).getListId();
            }
        }

        List<CloudMusicItem> songs = new ArrayList<CloudMusicItem>();
        boolean isSuccess = true;
        // Reads locally for sourceType 0 or 1, or for a non-discovery list that a logged-in user
        // has cached; e.g. sourceType 2, fromDiscovery false, cachedPlaylistId 15 and user 100
        // loads locally.
        if (sourceType == 0
                || sourceType == 1
                || (!fromDiscovery && cachedPlaylistId > 0 && UserPrefs.getUserId() > 0)) {
            // 从本地获取列表
            if (DebugLog.isDebug)
                DebugLog.logInfo("LoadlSpecailData", "load from local");
            songs = loadLocalSongs(playlistId);
        } else {
            if (DebugLog.isDebug)
                DebugLog.logInfo("LoadlSpecailData", "load from server");
            // Without a network the list stays empty and the load counts as failed.
            if (DisplayUtils.isNetworkAvailable(getActivity())) {
                // 从网络获取列表
                List<CloudMusicItem> remoteSongs;
                // Discovery lists are fetched as special collections by specialId; others as
                // personal cloud lists by listId.
                if (fromDiscovery) {
                    remoteSongs = loadCloudSongs(listUserId, specialId,
                            statisKey);
                } else {
                    remoteSongs = loadPersonalSongs(listUserId, listId,
                            statisKey);
                }
                // Null marks failure; an empty list, as returned for zero ids, still counts as
                // success.
                if (remoteSongs != null) {
                    songs = remoteSongs;
                } else {
                    isSuccess = false;
                }
            } else {
                isSuccess = false;
            }
        }

        if (DebugLog.isDebug)
            DebugLog.logInfo("LoadlSpecailData", "done loading");
        List<KGMusicForUI> result = new ArrayList<KGMusicForUI>();
        // "6" when the arguments flag a search origin, otherwise "1" for a nonzero listType, else
        // an empty string.
        String statisticSource = fragment.getArguments() != null
                && fragment.getArguments().getBoolean("statis_from_search_key") ? "6"
                : listType != 0 ? "1" : "";
        // Copies each item's fields into a new UI song. applyPlaylistInfo runs last, so its
        // cloudListId, listSource and musicLibId replace the values copied here.
        for (int i = 0; i < songs.size(); i++) {
            KGMusicForUI newSong = new KGMusicForUI(songs.get(i).getMusic());
            newSong.setIsAdd(songs.get(i).getIsAdd());
            newSong.setIsMusic(songs.get(i).getIsMusic());
            newSong.setSongId(songs.get(i).getSongId());
            newSong.setClickSource(songs.get(i).getClickSource());
            newSong.setStatisticSource(statisticSource);
            newSong.setCloudListId(songs.get(i).getCloudListId());
            newSong.setListSource(songs.get(i).getListSource());
            newSong.setMixId(songs.get(i).getMixId());
            newSong.setMusicLibId(songs.get(i).getMusicLibId());
            newSong.setFileId(songs.get(i).getFileId());
            newSong.setSortWeight(songs.get(i).getSortWeight());
            newSong.setAddTime(songs.get(i).getAddTime());
            newSong.setFeeType(songs.get(i).getFeeType());
            newSong.setLastModifyTime(songs.get(i).getLastModifyTime());
            newSong.setMixId(songs.get(i).getMusicMixId());
            applyPlaylistInfo(newSong);
            result.add(newSong);
        }
        // Runs on every outcome; after a failure the list checked is empty.
        EncryptedMusicChecker.checkEncryptedMusicList(result, playlistId);
        // Only a successful load replaces the songs field; failure returns null and keeps the
        // previous value.
        if (isSuccess) {
            this.songs = result;
            return result;
        }
        return null;
    }

    /**
     * Stamps every song with this presenter's playlist identifiers and a source tag built from
     * listType, musicLibId and playlistName.
     */
    private void applyPlaylistInfo(KGMusicForUI song) {
        song.setPlaylistId(playlistId);
        song.setListUserId(this.listUserId);
        song.setListId(this.listId);
        song.setCloudListId(cloudListId);
        song.setListType(listType);
        song.setListSource(this.listSource);
        song.setPlaylistName(this.playlistName);
        song.setMusicLibId(musicLibId);
        song.setListUserName(this.listUserName);
        song.sourceTag = PlaylistUtils.buildSourceTag(listType, musicLibId, playlistName);
    }

    /**
     * 从本地取出列表
     */
    private List<CloudMusicItem> loadLocalSongs(int playlistId) {
        // From the personal center, a fixed suffix is appended to the source path passed to the
        // query.
        String sourcePath = fragment.getSourcePath();
        List<CloudMusicItem> songs = PlaylistSongDao.getPlaylistSongs(playlistId,
                fromPersonalCenter ? sourcePath + "$%&主态" : sourcePath);

        // Song details are filled before the fee lookup, which then runs with load(true).
        PlaylistSongDao.fillSongInfo(songs);

        FeesManager.getInstance().updateFees(songs).load(true);
        return songs;
    }

    /**
     * 从网络获取精选歌单列表
     */
    public List<CloudMusicItem> loadCloudSongs(long userId, int id,
                                               String statKey) {
        List<CloudMusicItem> result = new ArrayList<CloudMusicItem>();
        // Zero ids yield an empty list, which callers treat as success rather than failure.
        if (userId == 0 || id == 0)
            return result;

        SpecialSongFetcher albumCollectFetch = new SpecialSongFetcher();
        SpecialPlaylistInfo specialPlaylistInfo = new SpecialPlaylistInfo();
        specialPlaylistInfo.setSpecialId(id);
        specialPlaylistInfo.setGlobalCollectionId(globalCollectionId);
        specialPlaylistInfo.setUserId(listUserId);
        specialPlaylistInfo.setType(listType);
        specialPlaylistInfo.setSourcePath(getSourcePath());
        AlbumSongsResult songResult = null;
        try {
            // A thrown request is logged and leaves songResult null, so the method returns null.
            songResult = albumCollectFetch.requestBills(0, id, -1, 1, statKey,
                    "1", false, false, specialPlaylistInfo);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        if (songResult != null) {
            try {
                List<KGSong> songs = songResult.getSongs();
                for (int i = 0; i < songs.size(); i++) {
                    CloudMusicItem task = songs.get(i).toCloudMusicItem(statKey);
                    // Items without a music object are still added, only without a music source.
                    if (task.getMusic() != null) {
                        task.getMusic().setMusicSource(musicSource);
                    }
                    result.add(task);
                }
                // Any exception while converting discards the partial list and falls through to
                // return null.
                return result;
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return null;
    }

    /**
     * 从网络取出列表
     */
    public List<CloudMusicItem> loadPersonalSongs(long userId, int id,
                                                  String statKey) {
        List<CloudMusicItem> result = new ArrayList<CloudMusicItem>();
        // Zero ids only log in debug builds and return the empty list, which counts as success.
        if (userId == 0 || id == 0) {
            if (DebugLog.isDebug)
                DebugLog.logDebug("test", "传入的数据userId或listId为0==" + userId
                        + "," + id);
        } else {
            SystemClock.currentThreadTimeMillis();
            CloudListRequest request = new CloudListRequest(userId, id, 0,
                    sourceType, 1);
            SongBatch batch = request.fetchAllFiles(UserPrefs.getUserId());

            SystemClock.currentThreadTimeMillis();
            // Only status 144 counts as success; a null batch or any other status returns null.
            // Status 144 with no song list returns an empty list.
            if (batch != null && batch.getStatus() == 144) {
                List<SongTransParam> params = batch.getSongs();
                if (params != null) {
                    List<KGMusic> infoList = new ArrayList<KGMusic>();
                    for (int i = 0; i < params.size(); ++i) {
                        CloudMusicItem task = params.get(i).createTask(statKey);
                        KGMusic track = task.getMusic();
                        track.setMusicSource(musicSource);
                        result.add(task);
                        infoList.add(track);
                    }
                    // Fetched tracks are written to the music table in one batch before the list
                    // is returned.
                    KGMusicDao.insertMusics(infoList);
                }
            } else {
                return null;
            }
        }
        return result;
    }

    @Override
    public void share(View v) {

        // Without a valid user or a network connection the method returns without sharing.
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        if (!DisplayUtils.checkNetworkWithToast(getActivity()))
            return;

        final Initiator initiator = Initiator.create(fragment.getPageKey());
        String pic = "";
        String thumbPic = "";
        // Without a loaded playlist, both pictures stay empty strings.
        if (null != playlist) {
            // 传入大的image，内部使用时做缩小
            pic = playlist.getUrl(0);
            thumbPic = StringUtils.getResizedUrl(playlist.getUrl(0), 0);
        }

        final ExtendTrace mFtrace = new ExtendTrace();
        mFtrace.setName(getSourcePath());
        mFtrace.setPageType(1);
        mFtrace.setShareType(1);

        // 是否为精选集
        if (sourceType == 3 && specialId > 0) {
            ShareUtils.shareSpecialBill(getActivity(), initiator, specialId,
                    globalCollectionId, playlistName, pic,
                    thumbPic, listUserId, listId, getSourcePath(),
                    listUserName, null, mFtrace);
        } else {
            boolean isLogined = UserPrefs.hasValidUser();

            // Local lists of source 0 with listType 0 or 1 get a countersign share dialog.
            if (sourceType == 0 && isLogined
                    && (listType == 0 || listType == 1)) {
                // 我喜欢和普通列表在此处去创建口令。
                final String sharePic = pic;
                // The local id is mapped to its cloud id on the IO thread, and the dialog is shown
                // on the main thread.
                rx.Observable
                        .just(Integer.valueOf(playlistId))
                        .map(new rx.functions.Func1<Integer, Integer>() {
                            @Override
                            public Integer call(Integer id) {
                                // 获取对应id歌单的真实id
                                Integer realId = KGPlayListDao
                                        .queryCloudListId((long) id.intValue());
                                return realId;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1<Integer>() {
                            @Override
                            public void call(Integer id) {
                                boolean isCollect = playlist != null ? playlist.isCollected() : false;
                                // A null cloud id becomes 0 in the countersign params. The share
                                // list type is "5" when playlistName equals the literal in the
                                // code, otherwise "4".
                                CountersignHelper.showShareDialog(getActivity(),
                                        initiator,
                                        new CountersignParams(id == null ? 0L : id.intValue(), globalCollectionId, listType,
                                                listUserName, cloudUserId),
                                        ShareUtils
                                                .shareTypePlayListShareList(
                                                        getActivity(), playlistName,
                                                        CounterSignUtils.formatImageUrl(sharePic),
                                                        null,
                                                        cloudUserId,
                                                        id, globalCollectionId,
                                                        isCollect, getSourcePath(), listType, listUserName, mFtrace)
                                                .setShareFrom("2")
                                                .setShareListType("我喜欢".equals(playlistName) ? "5" : "4"),
                                        null,
                                        playlist != null ? playlist.getCreateUserId() : 0L,
                                        playlist != null ? playlist.getOriginId() : 0,
                                        false);
                            }
                        });

                // 记录歌单分享操作
                CloudSyncNotifier.getInstance().notifyOperation(listType, playlistName, 8);
            } else if (!(((sourceType != 0 && sourceType != 1) || listType != 0)
                    && listUserId != 0 && listId != 0 && listSource != 2)) {
                // Reached when sourceType is 0 or 1 with listType 0, or when listUserId or listId
                // is 0, or when listSource is 2; e.g. sourceType 1 and listType 0. The cloud id is
                // looked up first and shared with cloudUserId.
                final String sharePic = pic;
                final String shareThumbPic = thumbPic;
                rx.Observable
                        .just(Integer.valueOf(playlistId))
                        .map(new rx.functions.Func1<Integer, Integer>() {
                            @Override
                            public Integer call(Integer id) {
                                // 获取对应id歌单的真实id
                                Integer realId = KGPlayListDao.queryCloudListId((long) id.intValue());
                                return realId;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1<Integer>() {
                            @Override
                            public void call(Integer id) {
                                ShareUtils.sharePlayList(getActivity(), initiator, playlistName, sharePic, shareThumbPic, cloudUserId, id, getSourcePath());
                            }
                        });
            } else {
                // Remaining cases share directly with listUserId and listId and no database
                // lookup; e.g. sourceType 2, listType 1, listUserId 5, listId 9, listSource 1.
                ShareUtils.sharePlayList(getActivity(), initiator, playlistName, pic, thumbPic, listUserId, listId, getSourcePath());
            }
        }
    }

    public String getSourcePath() {
        return this.fragment.getSourcePath();
    }
}
