/*
 * Loads a playlist detail page in two parallel streams, playlist info and its songs, and reports
 * each result to the fragment and the PlaylistActionListener. Each stream reads from the network
 * or from PlaylistCache, does its work on an io thread and delivers on the main thread. loadData
 * picks the first source by fragment.isFirstLoad(): network first on a first load, cache first
 * otherwise. A failed source falls back to the other only under the opposite isFirstLoad() value,
 * so the two never call each other in a loop. Shared flags (playlistLoaded, netSongsLoaded,
 * playlistFromCache, songsFromCache, hasCachedSongs) decide which callback hands songs to the
 * view.
 */
package com.zaltatro.android.netmusic.bills.special.superior.loader;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import c.b_2;
import c.s;

import com.google.gson.Gson;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.config.AppConfig;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.musiczone.playlist.PlaylistInfoProtocol;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.netmusic.bills.classfication.fetch.SpecialSongFetcher;
import com.zaltatro.android.netmusic.bills.special.superior.action.PlaylistCache;
import com.zaltatro.android.netmusic.bills.special.superior.entity.PlaylistNewResult;
import com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialPlaylistInfo;
import com.zaltatro.android.netmusic.bills.special.superior.ui.BaseSpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.PlaylistActionListener;
import com.zaltatro.android.share.countersign.CountersignHelper;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds the identifiers of one playlist page and rewrites them when the server or cache returns a
 * redirected playlist, so later song loads use the new ids. Every running Rx load is kept in a
 * field so unsubscribeAll can cancel it.
 */
public class SpecialDetailPresenter implements BillPresenter {
    private BaseSpecialDetailFragment fragment;
    private PlaylistActionListener view;
    /**
     * Numeric playlist id. It can be replaced by the loaded playlist's special id, and it serves
     * as the fallback identifier when globalId is empty.
     */
    private int listId;
    /**
     * String id used as the cache key for playlist songs and handed to SpecialSongFetcher.
     * loadData can fill it from listId, and loading playlist info can replace it with a redirected
     * id.
     */
    private String globalId;
    private String sourceTag;
    private String sourceName;
    /**
     * Set once a song load delivers a non-empty list. When the playlist info then arrives, the
     * stored songList is delivered again.
     */
    private boolean netSongsLoaded;
    /**
     * Gate checked by the songs callback: until playlist info (network or cache) has loaded, song
     * results are only stored and not passed to the view.
     */
    private boolean playlistLoaded;
    private Subscription netSongsSubscription;
    private Subscription playlistNetSubscription;
    private Subscription playlistCacheSubscription;
    private Subscription songsCacheSubscription;
    private Subscription shareSubscription;
    private int sourceType;
    /**
     * When true, the network info request and the empty-info check get an empty string instead of
     * globalId, so the server relies on listId and playlistId.
     */
    private boolean useGlobalIdOnly = false;
    private GuestSpecialListEntity guestSpecialList = null;
    private long playlistId;
    private int musicSource;
    private int sortType;

    /**
     * 获取到的歌单
     */
    private Playlist playlist = null;
    /**
     * True after cached playlist info was shown. Later network failures then keep the cached page
     * instead of showing an error.
     */
    private boolean playlistFromCache;
    /**
     * Last non-empty song list, from network or cache. fetchPlaylistFromNet passes it back into
     * loadSongs once the playlist is known.
     */
    private List<KGMusicForUI> songList;

    private int selectedIndex = -1;
    /**
     * Also read by the song-load callback to choose between an empty-page result and a cache
     * fallback. It is true only after a successful response.
     */
    public boolean hasCachedSongs = false;
    /**
     * True after cached songs were shown. It stops the network song callbacks from starting a
     * second cache load or reporting an error over the cached list.
     */
    private boolean songsFromCache;
    /**
     * Passed to the first-page song request and the info request, and it gates the
     * PLAYLIST_INFO_ERROR reports.
     */
    private boolean statisticsEnabled;
    private boolean aiRecommend;
    /**
     * Computed from the cache id in loadPlaylistFromCache and passed to
     * PlaylistCache.cachePlaylist. It stays false until loadPlaylistFromCache has run.
     */
    private boolean isGlobalCollectionId;

    /**
     * Only stores its arguments. No load starts until loadData or another load method is called.
     */
    public SpecialDetailPresenter(BaseSpecialDetailFragment fragment, PlaylistActionListener view, int listId,
                                  String globalId, String sourceTag, String sourceName, int sourceType,
                                  GuestSpecialListEntity specialListEntity,
                                  long playlistId,
                                  int sortType) {
        this.fragment = fragment;
        this.view = view;
        this.listId = listId;
        this.globalId = globalId;
        this.sourceTag = sourceTag;
        this.sourceName = sourceName;
        this.sourceType = sourceType;
        this.guestSpecialList = specialListEntity;
        this.playlistId = playlistId;
        this.sortType = sortType;
        // With no arguments bundle, musicSource keeps its default 0. With a bundle that lacks the
        // key, it takes AppConfig.DEFAULT_MUSIC_SOURCE. The value is stamped on every fetched song
        // in fetchSongs.
        if (fragment.getArguments() != null) {
            musicSource = fragment.getArguments().getInt("key_music_source", AppConfig.DEFAULT_MUSIC_SOURCE);
        }
    }

    public Context getContext() {
        return fragment.getContext();
    }

    /**
     * Entry point. It normalizes the identifiers and then starts the right load for the
     * presenter's state.
     */
    @Override
    public void loadData() {
        // Example: globalId "" and listId 123 gives globalId "123" and useGlobalIdOnly true. A
        // non-empty globalId keeps its value, and useGlobalIdOnly follows GlobalIdUtils.isLocalId.
        if (!TextUtils.isEmpty(globalId) || listId > 0) { //存在歌单标识
            //若无标识，使用全局id替代获取
            if (TextUtils.isEmpty(globalId) && listId > 0) {
                globalId = String.valueOf(listId);
                useGlobalIdOnly = true;
            } else {
                useGlobalIdOnly = GlobalIdUtils.isLocalId(globalId);
            }
            // With playlist info already held, only the songs are reloaded. This skips the info
            // request and its cache fallback.
            if (this.playlist == null) {
                if (fragment.isFirstLoad()) {
                    fetchPlaylistFromNet();//先加载网络歌单,网络歌单失败后再加载缓存
                } else {
                    loadPlaylistFromCache();
                }
            } else {
                loadSongs(null);
            }
        } else {
            // Reached when there is neither a globalId nor a positive listId. After 500 ms the
            // view gets a successful result with no songs. The Handler binds to the calling
            // thread's looper, so this path needs a looper thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.onSongsLoaded(true, null, false);
                }
            }, 500);
        }
    }

    /**
     * 加载歌单信息
     */
    public void fetchPlaylistFromNet() {
        if (!TextUtils.isEmpty(globalId)) {//有全局id
            // Captured before the request, so caching and transform2Playlist use the id the
            // request was made with, even after globalId is redirected below.
            final String requestId = globalId;
            // Song loading is not held back until the info arrives. Its callback keeps the list
            // and waits for playlistLoaded.
            loadSongs(null);
            // Only reports a statistic. The request below is still sent even when the check finds
            // no usable identifier.
            if (PlaylistActions.isEmptyPlaylistInfo(useGlobalIdOnly ? "" : requestId, listId, playlistId)) {
                //无任何参数,肯定get失败
                EasyTraceEvent easyTraceEvent = new EasyTraceEvent(16379, "歌单信息接口", "统计",
                        "获取失败");
                EasyTraceTask easyTraceTask = new EasyTraceTask(easyTraceEvent);
                easyTraceTask.setFo(fragment.getSourcePath());
                StringBuilder builder = new StringBuilder();
                // svar1 lists the missing ids. Both playlistId and listId at or below 0 give
                // "1,2", only listId missing gives ",2", and only playlistId missing gives "1".
                if (playlistId <= 0) {
                    builder.append("1");
                }
                if (listId <= 0) {
                    builder.append(",2");
                }
                easyTraceTask.setSvar2(String.valueOf(playlistId));
                easyTraceTask.setGlobalCollectionId(String.valueOf(listId));
                easyTraceTask.setSvar1(builder.toString());
                StatisticsReporter.report(easyTraceTask);
            }

            final long startTime = System.currentTimeMillis();
            final PlaylistInfoProtocol protocol = new PlaylistInfoProtocol();
            // The map step runs on Schedulers.io(), so the blocking call and the wait below stay
            // off the main thread.
            playlistNetSubscription = Observable.just((Object) null).map(new Func1<Object, PlaylistNewResult>() {
                @Override
                public PlaylistNewResult call(Object o) {
                    final b_2<PlaylistNewResult> call = protocol.fetchPlaylistInfo(fragment, useGlobalIdOnly ?
                            "" : requestId, listId, playlistId, getStatisticsEnabled(), fragment.getSourcePath());
                    try {
                        final s<PlaylistNewResult> execute = call.a();
                        // Called after the request has executed and before the value is returned,
                        // so the main-thread callback runs only after this call returns.
                        fragment.waitForFragmentFirstStart();
                        // The payload is returned only when both checks on the executed call pass.
                        // Otherwise, and on IOException, null goes to the success callback's
                        // failure branch instead of onError.
                        if (execute.c() && execute.d() != null) {
                            return execute.d();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PlaylistNewResult>() {
                @Override
                public void call(PlaylistNewResult result) {
                    long endTime = System.currentTimeMillis();
                    if (DebugLog.isLoggable()) {
                        DebugLog.logInfo("PlaylistTime", "歌单信息接口 请求结束，总数据时间：" + (endTime - startTime));
                    }
                    // A response counts only with status 1. Any other status, or null, falls to
                    // the cache fallback at the end.
                    if (result != null && result.status == 1) {
                        // Caches the raw response under the request id, keyed by the same
                        // post-guide flag that loadPlaylistFromCache reads back, so the next
                        // non-first load can show it.
                        PlaylistCache.cachePlaylist(requestId, isGlobalCollectionId, listId, result, PlaylistActions.isPostGuideEnabled() ? 1 : 0);
                        if (CollectionUtils.isNotEmpty(result.data) && result.data.get(0) != null) {
                            playlistLoaded = true;
                            Playlist playlist = result.data.get(0).transform2Playlist(requestId);
                            SpecialDetailPresenter.this.playlist = playlist;
                            if (!TextUtils.isEmpty(playlist.getGlobalId())) {
                                // Redirect: the server's global id replaces the requested one and
                                // turns off useGlobalIdOnly. Later song loads then fetch and cache
                                // by the new id.
                                globalId = playlist.getGlobalId();//歌单重定向
                                useGlobalIdOnly = false;
                            }
                            if (playlist.getSpecialId() > 0) {
                                listId = playlist.getSpecialId();
                            }
                            // A playlistId given by the caller is kept. The server's object id
                            // fills it only when it is still unset.
                            if (playlistId <= 0 && playlist.getObjectId() > 0) {
                                playlistId = playlist.getObjectId();
                            }
                            if (playlist.isPinned()) {
                                // Cached songs are cleared under the original request id, and the
                                // view is asked to refresh.
                                PlaylistCache.clearPlaylistMusic(requestId);
                                if (getStatisticsEnabled()) {
                                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PLAYLIST_INFO_ERROR).setSvar2(globalId).setSvar1("data is private"));
                                }
                                view.onRefresh();
                                if (DebugLog.isDebug) {
                                    DebugLog.logDebug("SpecialLoad", "get playlist net fail,reason:data is private");
                                }
                            } else if (playlist.isSyncFlag()) {
                                if (DebugLog.isDebug) {
                                    DebugLog.logDebug("SpecialLoad", "get playlist net success,published");
                                }
                                if (DebugLog.isDebug) {
                                    DebugLog.logDebug("special_load", "special is pub " + netSongsLoaded + " " + playlistLoaded);
                                }
                                // The songs callback returned early while playlistLoaded was
                                // false. Passing the stored list back through loadSongs skips the
                                // network and lets that callback deliver it now.
                                if (netSongsLoaded) {
                                    DebugLog.logDebug("special_trace", "loadsong " + (songList == null ? true : false));
                                    loadSongs(songList);
                                }

                                view.onPlaylistUpdated(playlist, false);
                            } else {
                                if (getStatisticsEnabled()) {
                                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PLAYLIST_INFO_ERROR).setSvar2(globalId).setSvar1("data is unPublished"));
                                }
                                view.onLoadStart();
                                if (DebugLog.isDebug) {
                                    DebugLog.logDebug("SpecialLoad", "get playlist net fail,reason:data is unPublished");
                                }

                            }
                        } else {
                            view.onLoadStart();
                            if (getStatisticsEnabled()) {
                                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PLAYLIST_INFO_ERROR).setSvar2(globalId).setSvar1("data is null"));
                            }
                            if (DebugLog.isDebug) {
                                DebugLog.logDebug("SpecialLoad", "get playlist net fail,reason:data is null");
                            }

                        }
                    } else {
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("SpecialLoad", "get playlist net fail,reason:result is null or status not 1");
                        }
                        // If cached info is already on screen, a failed network response is
                        // ignored. Otherwise a first load falls back to the cache, and a later
                        // load shows the error state, because the cache was already tried first.
                        if (!playlistFromCache) {
                            fragment.recordEventWithExtra(22, result == null ? -1 : result.error_code, "E2");
                            if (fragment.isFirstLoad()) {
                                loadPlaylistFromCache();
                            } else {
                                fragment.hideLoading();
                                fragment.setLoadState(1);
                                view.onSongsLoaded(false, null, false);
                            }
                        }

                    }

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // With cached info shown, only the song list is refreshed. A network error
                    // never replaces a cached page.
                    if (playlistFromCache) {
                        loadSongs(null);
                    } else {
                        int errorCode = -1;
                        // Non-Exception throwables keep error code -1.
                        if (throwable instanceof Exception) {
                            errorCode = ExceptionCodeUtil.getErrorCode((Exception) throwable);
                        }
                        fragment.recordEvent(21, errorCode);
                        // Same fallback rule as a failed response: a first load tries the cache,
                        // and a later load ends in the error state.
                        if (fragment.isFirstLoad()) {
                            loadPlaylistFromCache();
                        } else {
                            fragment.hideLoading();
                            fragment.setLoadState(1);
                            view.onSongsLoaded(false, null, false);
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("SpecialLoad", "get playlist net fail,reason: throwable and no cache");
                        }
                    }
                }
            });
        }
    }


    /**
     * Fetches songs (fromNet empty) or parses a cached song JSON (fromNet non-empty) and turns
     * each item into a KGMusicForUI with page and playlist metadata. Returns null on failure and
     * also when the result has no songs, so callers see an empty playlist as null.
     */
    private List<KGMusicForUI> loadSongsFromServer(String fromNet) {
        String statis_from = fragment.getSourcePath();
        // The AI suffix is added before the owner/guest suffix below, so both can end up in the
        // statistics path.
        if (aiRecommend) {
            statis_from = statis_from + "/AI推荐歌单"; //ai推荐歌单写死
        }
        if (DebugLog.isDebug)
            DebugLog.logDebug("NetSpecialData", "MSG_LOADDATA_WORK");

        List<CloudMusicItem> songs = new ArrayList<>();
        if (DebugLog.isDebug)
            DebugLog.logDebug("NetSpecialData", "load from server");
        boolean success = false;
        // A cached JSON string bypasses the connectivity check. Without one, both network
        // availability and EnvManager.isOnline() are required, otherwise step 26 is recorded and
        // nothing is fetched.
        if ((DisplayUtils.isNetworkAvailable(fragment.getContext()) && EnvManager.isOnline()) ||
                !TextUtils.isEmpty(fromNet)) {
            fragment.startStatTracking();
            // A guest list with a non-zero user id gets one of two suffixes, chosen by whether
            // that id matches the signed-in user.
            if (guestSpecialList != null && guestSpecialList.getUserId() != 0) {
                if (guestSpecialList.getUserId() == UserPrefs.getValidUserId()) {
                    statis_from = statis_from + "$%&主态";
                } else {
                    statis_from = statis_from + "$%&客态";
                }
            }
            // Bundles the current ids, title and sort type for fetchSongs, which sets the page
            // mode on it for each request.
            SpecialPlaylistInfo playlistInfo = new SpecialPlaylistInfo();
            playlistInfo.setGlobalCollectionId(globalId);
            playlistInfo.setSpecialId(listId);
            playlistInfo.setTitle(sourceName);
            playlistInfo.setUserId(playlistId);
            playlistInfo.setType(sortType);
            playlistInfo.setCoverUrl(fragment.getSourcePath());
            List<CloudMusicItem> fetchedSongs = fetchSongs(listId, statis_from, sourceTag, fromNet, playlistInfo);
            if (fetchedSongs != null && fetchedSongs.size() > 0) {
                songs = fetchedSongs;
                success = true;
            }
            // The fragment gets the raw outcome, and an empty list on failure, before the UI
            // conversion.
            fragment.setDataResult(success, songs);
        } else {
            success = false;
            fragment.recordStep(26);
        }
        fragment.stopStatTracking();
        if (DebugLog.isDebug)
            DebugLog.logDebug("NetSpecialData", "done loading");

        List<KGMusicForUI> songs_ui = new ArrayList<>();
        // Items opened from search are marked "6" and all others "1". The flag comes from the
        // statis_from_search_key argument.
        String displaySource = "1";
        if (fragment.getArguments() != null && fragment.getArguments().getBoolean("statis_from_search_key")) {
            displaySource = "6";
        }
        boolean hasSourceName = !TextUtils.isEmpty(sourceName);
        String origName = "";
        String iconUrl = "";
        String listName = "";
        int source = -1;
        // Playlist fields are copied only when playlist info has already loaded. Songs fetched
        // before that are filled in later by applyPlaylistInfo.
        if (playlist != null) {
            origName = playlist.getOname();
            iconUrl = playlist.getIconUrl();
            listName = playlist.getListName();
            source = playlist.getSource();
        }
        // On failure songs is the empty list from above, so this loop adds nothing.
        for (int i = 0; i < songs.size(); i++) {
            KGMusicForUI musicForUI = new KGMusicForUI(songs.get(i).getMusic());
            musicForUI.setExtraInfo(songs.get(i).getMusic().getExtraInfo());
            musicForUI.setTraceSource(songs.get(i).getTraceSource());
            musicForUI.setTraceTag(songs.get(i).getTraceTag());
            musicForUI.setDisplaySource(displaySource);//统计时,区分是来自搜索内页,还是普通页
            musicForUI.setAttachInfo(songs.get(i).getMusic().getAttachInfo());
            // Every item converted here gets the same fixed sourceFrom value.
            musicForUI.sourceFrom = 1013;
            if (!TextUtils.isEmpty(origName)) {
                musicForUI.setOname(origName);
            }
            if (!TextUtils.isEmpty(iconUrl)) {
                musicForUI.setIconUrl(iconUrl);
            }
            if (!TextUtils.isEmpty(listName)) {
                musicForUI.setListName(listName);
            }
            // An item's own special id is kept when positive, otherwise listId fills it. Likewise,
            // sourceName fills only a blank source name.
            if (musicForUI.getSpecialId() <= 0) {
                musicForUI.setSpecialId(listId);
            }
            if (hasSourceName && TextUtils.isEmpty(musicForUI.getSourceName())) {
                musicForUI.setSourceName(sourceName);
            }
            if (source != -1) {
                musicForUI.setSource(source);
            }
            // Runs after all field updates, so the synced source info includes the playlist values
            // set above.
            musicForUI.syncSourceInfo();
            songs_ui.add(musicForUI);
            if (DebugLog.isDebug)
                DebugLog.logVerbose("music-source", "musicForUI sourceHash:" + musicForUI.getSourceHash());
        }
        if (success) {
            if (!hasSourceName && !TextUtils.isEmpty(sourceName)) {
                for (KGMusicForUI musicForUI : songs_ui) {
                    musicForUI.setSourceName(sourceName);
                }
            }
            return songs_ui;
        } else {
            return null;
        }

    }

    /**
     * Makes one request for the first page and then more until the total is reached, or parses
     * cached JSON. Returns an empty list for an invalid id, null when no result was produced or
     * conversion throws, and the converted list otherwise. This runs on the calling io thread.
     */
    public List<CloudMusicItem> fetchSongs(int listId, String fo1, String fo2,
                                           String fromNet, SpecialPlaylistInfo playlistInfo) {
        //判断合法性
        List<CloudMusicItem> songs = new ArrayList<>();
        // Empty list, not null: loadSongsFromServer treats it as a failed fetch, but no error
        // event is recorded.
        if (listId == 0 && TextUtils.isEmpty(globalId)) {
            if (DebugLog.isDebug) {
                DebugLog.logDebug("SpecialLoad", "get songs fail,reason:listId is 0 and globalId is null");
            }
            return songs;
        }
        SpecialSongFetcher fetcher = new SpecialSongFetcher(globalId);
        fetcher.setAiRecommend(aiRecommend);
        fetcher.setCacheEnabled(fragment.isCacheEnabled());
        // Mode is set to 0 on the fetcher, while playlistInfo's mode carries the page number of
        // each request.
        fetcher.setMode(0);
        AlbumSongsResult result = null;
        try {
            if (TextUtils.isEmpty(fromNet)) {
                playlistInfo.setMode(1);
                // Only this first-page request may report statistics. The follow-up pages below
                // always pass false.
                result = fetcher.requestBills(0, listId, -1, 1, fo1, "1", true,
                        getStatisticsEnabled(), playlistInfo);//上报统计.仅第1次加载
                if (result != null && result.isSuccess() && result.getSongs() != null && result.getSongs().size() > 0) {
                    if (DebugLog.isDebug)
                        DebugLog.logDebug("SpecialLoad", "get songs response success");
                    int page = 1;

                    // Example: total 250 with 100 songs per page fetches pages 2 and 3 and stops
                    // at 250. An empty or null page ends the loop early, leaving a partial list.
                    while (result.getSongs().size() < result.getTotal()) {
                        page++;
                        playlistInfo.setMode(page);
                        // A new fetcher for each page. It gets no aiRecommend or cache setting,
                        // unlike the first-page fetcher.
                        SpecialSongFetcher loadMoreSongsFetcher = new SpecialSongFetcher(globalId);
                        AlbumSongsResult moreResult = loadMoreSongsFetcher.requestBills(0, listId, -1,
                                page, fo1, "1", true, false, playlistInfo);
                        if (moreResult == null || moreResult.getSongs() == null ||
                                moreResult.getSongs().size() == 0) {
                            break;
                        } else {
                            result.getSongs().addAll(moreResult.getSongs());
                        }
                    }

                } else if (result != null && result.isSuccess()) {
                    if (DebugLog.isDebug)
                        DebugLog.logDebug("SpecialLoad", "get songs fail,reason:songs is null");
                    // Success with no songs records event 25 with the server's code. A failed or
                    // null response records 24, with -2 and an empty type when there was no
                    // response at all.
                    fragment.recordEventWithExtra(25, result.getErrorCode(), result.getErrorType());
                } else {
                    if (DebugLog.isDebug)
                        DebugLog.logDebug("SpecialLoad", "get songs fail,reason:response is null");
                    fragment.recordEventWithExtra(24, result == null ? -2 : result.getErrorCode(),
                            result == null ? "" : result.getErrorType());
                }
            } else {
                // Parses the cached JSON instead of making a request. No paging or failure events
                // on this path.
                result = fetcher.loadCachedBill(fromNet, fo1, "1");
            }

        } catch (Exception e) {
            DebugLog.logException(e);
            int errCode = ExceptionCodeUtil.getErrorCode(e);
            ExceptionReporter.getInstance().report(11914166, UserPrefs.toIntLegacy(UserPrefs.getValidUserId()), e.getMessage());
            fragment.recordEvent(23, errCode);
            if (DebugLog.isDebug) {
                DebugLog.logDebug("SpecialLoad", "get songs fail,reason:" + e.getMessage());
            }
        }

        try {
            if (result != null) {
                // Set from the network load's io thread and reset by loadSongs. The songs callback
                // reads it to tell an empty success from a failure.
                boolean responseSuccess = result.isSuccess();
                // Only a network response updates hasCachedSongs. Parsing cached JSON leaves it as
                // loadSongs set it.
                if (TextUtils.isEmpty(fromNet)) {
                    hasCachedSongs = responseSuccess;
                }
                List<KGSong> list = result.getSongs();
                for (int i = 0; i < list.size(); i++) {
                    // Each song is tagged with the source tag and converted with the statistics
                    // path, then gets its extra, attach and music-source fields.
                    list.get(i).setSourceTag(fo2);
                    CloudMusicItem cloudMusicItem = list.get(i).toCloudMusicItem(fo1);
                    cloudMusicItem.getMusic().setExtraInfo(list.get(i).getExtraInfo());
                    cloudMusicItem.getMusic().setExtraTag(list.get(i).getExtraTag());
                    cloudMusicItem.getMusic().setAttachInfo(list.get(i).getAttachInfo());
                    cloudMusicItem.getMusic().setMusicSource(musicSource);
                    songs.add(cloudMusicItem);
                }
                // A successful response with an empty list clears the songs cached under the
                // current globalId, so a later cache load cannot bring them back.
                if (responseSuccess && CollectionUtils.isEmpty((Collection<?>) list)) {//清空列表需清数据缓存
                    PlaylistCache.clearPlaylistMusic(globalId);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            if (DebugLog.isDebug) {
                DebugLog.logDebug("SpecialLoad", "get songs fail,reason:" + e.getMessage());
            }
            return null;
        }
        return songs;


    }

    /**
     * 分享歌单
     */
    @Override
    public void share(View view) {
        // Cancels a share still in progress, so two taps do not open two share flows.
        RxUtils.unsubscribe(shareSubscription);
        if (!DisplayUtils.checkNetwork(getContext())) {
            return;
        }
        final BaseSpecialDetailFragment detailFragment = this.fragment;
        if (detailFragment == null) {
            return;
        }
        if (detailFragment.getPlaylist() == null) {
            return;
        }
        fragment.showProgressDialog();

        // The review check runs on an io thread. Both the result and the error callback dismiss
        // the dialog.
        shareSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return PlaylistActions.isUnderReview(fragment.getPlaylist());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean underReview) {
                        fragment.dismissProgressDialog();
                        if (underReview) {
                            ToastUtils.show(fragment.getContext(), "歌单正在审核中，无法分享");
                        } else if (PlaylistActions.checkCanShare(fragment.getContext(), fragment.getPlaylist())) {
                            ExtendTrace trace = new ExtendTrace();
                            trace.setName(fragment.getSourcePath());
                            trace.setPageType(1);
                            trace.setShareType(1);

                            // The intro is read again because the playlist can change while the
                            // review check runs. A null playlist gives an empty intro.
                            String intro = "";
                            if (detailFragment.getPlaylist() != null) {
                                intro = detailFragment.getPlaylist().getIntro();
                            }
                            Initiator initiator = Initiator.create(fragment.getPageKey());
                            CountersignHelper.share(getContext(), initiator, detailFragment.getShareListId(), detailFragment.getShareListName(),
                                    ShareUtils.shareSpecialBillShareList(detailFragment.getActivity(),
                                            detailFragment.getShareListId(),
                                            detailFragment.getShareListName(),
                                            detailFragment.getPlaylist().getListName(),
                                            intro, "", detailFragment.getShareCover(),
                                            detailFragment.getShareAuthor(),
                                            detailFragment.getSourcePath(),
                                            detailFragment.getPlaylist().getOname(),
                                            detailFragment.shareSource,
                                            detailFragment.getPlaylist().isCollected(),
                                            trace),
                                    null, detailFragment.getSourcePath());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        fragment.dismissProgressDialog();
                    }
                });
    }

    /**
     * Loads songs from the network (cachedSongs null) or re-delivers a list already held, then
     * decides what the view shows. When the data is empty, this depends on the playlist's state
     * and on whether the cache has been tried.
     */
    private void loadSongs(final List<KGMusicForUI> cachedSongs) {
        // Reset before the io work, so a value left from an earlier load is not taken for this
        // load's response.
        hasCachedSongs = false;
        if (DebugLog.isDebug)
            DebugLog.logDebug("special_trace", "loadsong " + DebugLog.getStackInfo());

        // Only a fresh network load cancels the previous song request. Re-delivering a list leaves
        // that subscription running and replaces the field.
        if (cachedSongs == null) {
            RxUtils.unsubscribe(netSongsSubscription);
        }
        netSongsSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new Func1<Object, List<KGMusicForUI>>() {
                    @Override
                    public List<KGMusicForUI> call(Object o) {
                        List<KGMusicForUI> songs = cachedSongs;
                        if (songs == null) {
                            songs = loadSongsFromServer("");//null表示数据仍为空
                            fragment.waitForFragmentFirstStart();
                        }
                        return songs;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<KGMusicForUI>>() {
                    @Override
                    public void call(List<KGMusicForUI> songs_ui) {
                        // Only a non-empty list marks the load as done and is stored for
                        // re-delivery once the playlist info arrives.
                        if (songs_ui != null && songs_ui.size() > 0) {
                            netSongsLoaded = true;
                            if (DebugLog.isDebug) {
                                DebugLog.logDebug("SpecialLoad", "get playlist net success");
                            }
                            hasCachedSongs = true;
                            songList = songs_ui;
                        }
                        // Without playlist info, nothing reaches the view here.
                        // fetchPlaylistFromNet calls loadSongs again with songList when the info
                        // arrives.
                        if (!playlistLoaded){
                            return;
                        }
                        // Stamps the now-known playlist metadata onto the songs before any branch
                        // below hands them on.
                        applyPlaylistInfo(songs_ui);
                        if (playlist.isPinned()) {
                            view.onRefresh();
                        } else if ((playlist.isCollected()) && (songs_ui == null || songs_ui.size() == 0)
                                && hasCachedSongs && !songsFromCache) {//全无数据,显示空页面,用于类似 空歌单或全过滤的情况
                            view.onLoadEnd();
                            if (DebugLog.isDebug) {
                                DebugLog.logDebug("SpecialLoad", "get playlist net fail,reason:multi list is null or size = 0");
                            }
                        } else if ((songs_ui == null || songs_ui.size() <= 0) && (songsFromCache || fragment.isFirstLoad() && !hasCachedSongs)) {
                            if (!songsFromCache) {
                                loadSongsFromCache();
                            }
                        } else {
                            // Every remaining case is delivered as is, including an empty
                            // successful response on a playlist that is not collected. Step 28 is
                            // recorded for empty lists.
                            view.onSongsLoaded(hasCachedSongs, songs_ui, false);
                            if (DebugLog.isDebug) {
                                DebugLog.logDebug("SpecialLoad", "get playlist net fail,reason:multi list is null or size = 0 and has cache songs");
                            }
                            if (songs_ui == null || songs_ui.size() == 0) {
                                fragment.recordStep(28);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.logException(throwable);
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("SpecialLoad", "get songs net fail,reason:" + (throwable != null ? throwable.getMessage() : "throwable is null"));
                        }
                        // If cached songs are already shown, the error is only logged. Otherwise a
                        // first load tries the cache, and a later load reports failure.
                        if (!songsFromCache) {
                            if (fragment.isFirstLoad()) {
                                loadSongsFromCache();
                            } else {
                                view.onSongsLoaded(false, null, false);
                            }
                            fragment.recordStep(27);
                        }
                    }
                });

    }

    public void setAiRecommend(boolean aiRecommend) {
        this.aiRecommend = aiRecommend;
    }

    /**
     * 使用新的全局id重新加载
     */
    public void reloadWithGlobalId(String specialId) {
        // Points the presenter at a new global id. Cached songs and a fresh network load then
        // start together.
        globalId = specialId;
        useGlobalIdOnly = false;
        loadSongsFromCache();
        loadSongs(null);
    }

    /**
     * Reads the song JSON cached under globalId and converts it with the same code as network
     * results. globalId is read on the io thread when the work runs.
     */
    public void loadSongsFromCache() {
        // Reset before loading, so the network callbacks do not think a cache list is on screen
        // until this load succeeds.
        songsFromCache = false;
        songsCacheSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(
                new Func1<Object, List<KGMusicForUI>>() {
                    @Override
                    public List<KGMusicForUI> call(Object o) {
                        String json = PlaylistCache.getCachedPlaylistMusic(globalId);
                        if (TextUtils.isEmpty(json)) {
                            if (DebugLog.isDebug) {
                                DebugLog.logDebug("SpecialLoad", "get songs cache fail,reason:json is null");
                            }
                            return null;
                        }
                        // A non-empty string takes the cache branch in loadSongsFromServer, which
                        // also bypasses its connectivity check.
                        return loadSongsFromServer(json);

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<KGMusicForUI>>() {
                    @Override
                    public void call(List<KGMusicForUI> songs_ui) {
                        if (songs_ui != null && songs_ui.size() > 0) {
                            if (DebugLog.isDebug) {
                                DebugLog.logDebug("SpecialLoad", "get songs cache success");
                            }
                            songsFromCache = true;
                            songList = songs_ui;
                            // The last argument marks the list as coming from cache. On a load
                            // that is not the first, the network request follows to refresh it.
                            view.onSongsLoaded(true, songs_ui, true);
                            if (!fragment.isFirstLoad()) {
                                fetchPlaylistFromNet();
                            }
                        } else {
                            // A missing cache ends a first load with a failure. A later load goes
                            // on to the network, which is its remaining source.
                            if (!fragment.isFirstLoad()) {
                                fetchPlaylistFromNet();
                            } else {
                                view.onSongsLoaded(false, null, false);
                            }
                            if (DebugLog.isDebug) {
                                DebugLog.logDebug("SpecialLoad", "get songs cache fail,reason:list is null or size = 0");
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (!fragment.isFirstLoad()) {
                            fetchPlaylistFromNet();
                        } else {
                            view.onSongsLoaded(false, null, false);
                        }
                        DebugLog.logException(throwable);
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("SpecialLoad", "get songs cache fail,reason:" + (throwable != null ? throwable.getMessage() : "throwable is null"));
                        }
                    }
                });
    }

    /**
     * Reads cached playlist info and, if it is published, goes on to cached songs. Each failure
     * branch sends a later load to the network and ends a first load with a failure, so the
     * network and cache paths do not call each other in a loop.
     */
    public void loadPlaylistFromCache() {
        if (DebugLog.isDebug)
            DebugLog.logDebug("special_trace", "loadcache " + DebugLog.getStackInfo());
        // Captured so the cache read and transform2Playlist use the id from before any redirect
        // below.
        final String cacheId = globalId;
        isGlobalCollectionId = GlobalIdUtils.isLocalId(cacheId);
        playlistFromCache = false;
        playlistCacheSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, PlaylistNewResult>() {
            @Override
            public PlaylistNewResult call(Object o) {
                // The post-guide flag is part of the key and must match the flag passed to
                // PlaylistCache.cachePlaylist, or a cached entry is not found.
                String json = PlaylistCache.getCachedPlaylist(cacheId, PlaylistActions.isPostGuideEnabled() ? 1:0);
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                return new Gson().fromJson(json, PlaylistNewResult.class);

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PlaylistNewResult>() {
            @Override
            public void call(PlaylistNewResult result) {
                if (result != null && result.status == 1) {
                    if (CollectionUtils.isNotEmpty(result.data) && result.data.get(0) != null) {
                        playlistLoaded = true;
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("SpecialLoad", "get playlist cache success");
                        }
                        // Set before the branches below. A failed network response afterwards then
                        // leaves this cached page in place.
                        playlistFromCache = true;
                        Playlist playlist = result.data.get(0).transform2Playlist(cacheId);
                        SpecialDetailPresenter.this.playlist = playlist;
                        if (!TextUtils.isEmpty(playlist.getGlobalId())) {
                            globalId = playlist.getGlobalId();//歌单重定向
                            useGlobalIdOnly = false;
                        }
                        // Unlike the network path, this path does not fill playlistId from the
                        // cached object id.
                        if (playlist.getSpecialId() > 0) {
                            listId = playlist.getSpecialId();
                        }
                        // A pinned cached playlist is refreshed from the network on later loads.
                        // On a first load, where the network has already been tried, the view is
                        // asked to refresh instead.
                        if (playlist.isPinned()) {
                            if (!fragment.isFirstLoad()) {
                                fetchPlaylistFromNet();
                            } else {
                                view.onRefresh();
                            }
                            if (DebugLog.isDebug) {
                                DebugLog.logDebug("SpecialLoad", "get playlist cache fail,reason:data is private");
                            }
                        } else if (playlist.isSyncFlag()) {
                            if (DebugLog.isDebug) {
                                DebugLog.logDebug("SpecialLoad", "playlist published");
                            }
                            // Cached songs are requested before the view gets the playlist, which
                            // is flagged as coming from cache.
                            loadSongsFromCache();
                            view.onPlaylistUpdated(playlist, true);
                        } else {
                            if (!fragment.isFirstLoad()) {
                                fetchPlaylistFromNet();
                            } else {
                                view.onSongsLoaded(false, null, false);
                            }
                            if (DebugLog.isDebug) {
                                DebugLog.logDebug("SpecialLoad", "get playlist cache fail,reason:playlist is unpublished");
                            }
                        }
                    } else {
                        // Bad data and an unreadable entry take the same fallback.
                        // loadSongsFromCache does not run here, so no songs come from this path.
                        if (!fragment.isFirstLoad()) {
                            fetchPlaylistFromNet();
                        } else {
                            fragment.hideLoading();
                            view.onSongsLoaded(false, null, false);
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("SpecialLoad", "get playlist cache fail,reason:data is null");
                        }
                    }
                } else {
                    if (!fragment.isFirstLoad()) {
                        fetchPlaylistFromNet();
                    } else {
                        fragment.hideLoading();
                        view.onSongsLoaded(false, null, false);
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.logDebug("SpecialLoad", "get playlist cache fail,reason:null or status not 1");
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (!fragment.isFirstLoad()) {
                    fetchPlaylistFromNet();
                } else {
                    fragment.hideLoading();
                    view.onSongsLoaded(false, null, false);
                }
                DebugLog.logException(throwable);
                if (DebugLog.isDebug) {
                    DebugLog.logDebug("SpecialLoad", "get playlist cache fail,reason:" + (throwable != null ? throwable.getMessage() : "throwable is null"));
                }
            }
        });

    }

    /**
     * Cancels the playlist, song, cache and share loads that are held in fields.
     */
    public void unsubscribeAll() {
        RxUtils.unsubscribe(netSongsSubscription, playlistCacheSubscription, songsCacheSubscription, shareSubscription);
        RxUtils.unsubscribe(playlistNetSubscription);
    }

    public boolean getStatisticsEnabled() {
        return statisticsEnabled;
    }

    /**
     * The flag controls first-page song statistics, the info request's statistics and the
     * PLAYLIST_INFO_ERROR reports.
     */
    public void setStatisticsEnabled(boolean isClearVisitor) {
        this.statisticsEnabled = isClearVisitor;
    }

    /**
     * Copies the loaded playlist's icon, list name, global id and original name onto each song,
     * and only non-empty values overwrite. Special id and source are always set, so a missing
     * value can overwrite a song's own. Null items are skipped, and nothing happens when the
     * playlist is null or the list is empty.
     */
    private void applyPlaylistInfo(List<KGMusicForUI> songs_ui) {
        if (playlist != null && CollectionUtils.isNotEmpty(songs_ui)) {
            String iconUrl = playlist.getIconUrl();
            String name = playlist.getListName();
            String specialId = playlist.getGlobalId();
            int source = playlist.getSource();
            String origName = playlist.getOname();

            for (KGMusicForUI m : songs_ui) {
                if (m == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(iconUrl)) {
                    m.setIconUrl(iconUrl);
                }
                if (!TextUtils.isEmpty(name)) {
                    m.setListName(name);
                }
                if (!TextUtils.isEmpty(specialId)) {
                    m.setGlobalId(specialId);
                }
                if (!TextUtils.isEmpty(origName)) {
                    m.setOname(origName);
                }
                m.setSpecialId(playlist.getSpecialId());
                m.setSource(source);
                m.syncSourceInfo();
            }
        }
    }
}
