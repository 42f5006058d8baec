/*
 * Backs a tab that pages through short videos tied to the song now playing, keeping the loaded
 * pages in one synchronized list whose positions match the view's page indexes. A reload runs
 * updateSvDataWithCheck, then updateSvData, then resetSvData and getCurrentSvData, and finally
 * loadNewSvCCVideo, which fetches the first page through the shared SvCCVideoPresenter and fills
 * both the list and the view. After that, prefetchNextSv posts loadMoreRunnable, which calls
 * loadMoreData and loadMoreCCData to append further pages until its caps are reached. Watch time
 * for each line is summed in two maps by accumulatePlayRecord, and saveRecord drains and reports
 * those sums. Event-bus handlers follow tab swipes and player events and send statistics to two
 * reporting services.
 */
package com.zaltatro.android.app.player.shortvideo.presenter;

import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.PlayerVisibleEvent;
import com.zaltatro.android.app.player.domain.func.data.SvStateEvent;
import com.zaltatro.android.app.player.domain.func.data.TopAlphaEvent;
import com.zaltatro.android.app.player.domain.func.data.ViewConfig;
import com.zaltatro.android.app.player.domain.func.equalizer.SvPlayerController;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.shortvideo.event.ActiveState;
import com.zaltatro.android.app.player.shortvideo.event.ToggleEvent;
import com.zaltatro.android.app.player.shortvideo.event.TrackCompleteEvent;
import com.zaltatro.android.app.player.shortvideo.event.VideoDataEvent;
import com.zaltatro.android.app.player.shortvideo.event.misc.GuideHiddenEvent;
import com.zaltatro.android.app.player.shortvideo.event.misc.MaskHideEvent;
import com.zaltatro.android.app.player.shortvideo.cache.PlayRecordManager;
import com.zaltatro.android.app.player.shortvideo.cache.PlayTraceManager;
import com.zaltatro.android.app.player.shortvideo.cache.SvApmManager;
import com.zaltatro.android.app.player.shortvideo.cctab.view.CcTabController;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCMusicSwitchInfo;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord.CcVideoAdPresenter;
import com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord.SvCCVideoPresenter;
import com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord.SvPlayRecordReporter;
import com.zaltatro.android.app.player.shortvideo.delegate2.LyricStateChecker;
import com.zaltatro.android.app.player.shortvideo.delegate2.ScrollGuideController;
import com.zaltatro.android.app.player.shortvideo.entity.AdRequest;
import com.zaltatro.android.app.player.shortvideo.entity.SVPlayRecordEntity;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.player.shortvideo.fragment.PlayerCCTabLayout;
import com.zaltatro.android.app.player.shortvideo.manager.SvAdPlayRecordManager;
import com.zaltatro.android.app.player.shortvideo.playrate.PlayRatePresenter;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.player.shortvideo.report.FlagUtils;
import com.zaltatro.android.app.player.shortvideo.report.ShortVideoReporter;
import com.zaltatro.android.app.player.shortvideo.report.VideoTypeHelper;
import com.zaltatro.android.app.player.sv.SvModeUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.youngmode.YoungModeCheckEvent;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.common.youngmode.YoungModeShowEvent;
import com.zaltatro.fanxing.core.util.DateUtils2;
import com.zaltatro.fanxing.core.util.PreferenceUtils;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.database.ShortVideoHistoryDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.shortvideo.rx.SimpleErrorAction;
import com.zaltatro.shortvideo.util.SvNetChangeListener;
import com.zaltatro.svplayer.log.IPlayerLog;
import com.zaltatro.svplayer.statistics.AppBulidConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlayerCCTabPresenter
        extends BasePresenter<PlayerCCTabLayout>
        implements SvPlayerController, SvNetChangeListener.INetChangeCallback {
    /**
     * Registered in the constructor and unregistered in onDestroy; it calls back into
     * onNetChanged.
     */
    private final SvNetChangeListener netChangeListener;
    /**
     * Set through setTitle and from switch info in checkMusicSvSwitch. loadNewSvCCVideo compares a
     * snapshot of it against the current value to drop results that arrive after it changed.
     */
    private String chuanId;
    /**
     * Written only through setMuted. While true, resetSliceSvData keeps chuanId instead of
     * clearing it.
     */
    private boolean svDataLoaded;
    /**
     * Synchronized list whose positions match the view's page indexes. It is cleared when each new
     * load starts and only appended by load-more. requestProgress holds its lock while it iterates
     * on an io thread.
     */
    private List<SvCCVideo> svCCVideos = Collections.synchronizedList(new ArrayList<SvCCVideo>());
    /**
     * True only after the first-page fetch returned at least one video. resetSliceSvData and
     * resetSvData clear it, and isSvDataAvailable, isSvCCDataLoaded and onNetChanged read it.
     */
    private boolean hasSvCCData;
    private boolean isPageFirst = true;
    /**
     * Set by setLooping. While true, checkMusicSvSwitch turns the play flag off and fetches
     * nothing.
     */
    private boolean isSvDisabled = false;
    /**
     * Before each fetch, the previous subscription of the same kind is unsubscribed, so only the
     * newest request can deliver. onDestroy cancels all five, and resetSvData cancels all of them
     * except musicSwitchSubscription.
     */
    private Subscription loadMoreSubscription;
    private Subscription newSvSubscription;
    private Subscription metaSubscription;
    private Subscription resetSubscription;
    private Subscription musicSwitchSubscription;
    /**
     * prefetchNextSv posts this on the view's UI handler. Removing any pending copy first
     * collapses repeated prefetch calls into one run.
     */
    private Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            loadMoreData();
        }
    };
    /**
     * Counts prefetch posts since the last first-page load. loadNewSvCCVideo resets it to 0, and
     * prefetchNextSv stops at 3.
     */
    int prefetchCount = 0;
    /**
     * Stops a second load-more fetch from starting while one is in flight. It is cleared on
     * success, on error and by both reset paths, so a lost result cannot block loading forever.
     */
    private boolean isLoadingMore;
    private boolean isActive = false;
    /**
     * Counts how many times updateState has put off a progress update because the position was
     * negative. resetSliceSvData resets it.
     */
    private int checkPositionCount;
    /**
     * Read from the "sv_cc_new_flag" preference (default true) in loadSvCCNewFlag.
     * reportPlaySource writes the preference back to false.
     */
    private boolean newSvCCFlag = false;
    /**
     * Running totals per entity.line: sec values here and fix-sec values in lineFixSecMap.
     * accumulatePlayRecord adds to them and saveRecord removes an entry when it reports that line.
     * Both maps are cleared when a new song loads and after a final report.
     */
    private ArrayMap<String, Integer> lineSecMap = new ArrayMap<>();
    private ArrayMap<String, Integer> lineFixSecMap = new ArrayMap<>();
    /**
     * Last info handed to reportPlaySource, kept so reportPendingPlaySource can send it later once
     * long-audio mode is on. resetSvData clears it.
     */
    private SvVideoInfoEntity.DataBean pendingSvInfo = null;
    /**
     * Wrapper captured when a load starts. saveRecord prefers it over the live wrapper, so records
     * that arrive after the song changes are still checked against the song they belong to.
     */
    private KGMusicWrapper currentMusicWrapper = null;
    /**
     * currentPageIndex and previousPageIndex are kept up to date by swipe events of type 1 and
     * passed into switch reports.
     */
    private int currentPageIndex = 0;
    private int previousPageIndex = 0;
    /**
     * True only while page 1 is selected after coming from page 3. While it is set, a
     * PlayerVisibleEvent reports a page exit with 3.
     */
    private boolean lyricsPageShown;
    private boolean pendingVideoPlay;
    /**
     * Set when updateSvDataWithCheck finds the player not scrollable. hideLoading then retries the
     * reload through setPrepared(true).
     */
    private boolean needSwitchSvMode;
    /**
     * Injected by setPlayerFragment and read only to hold back a mode switch while its mode guide
     * view is showing.
     */
    private PlayerFragment playerFragment;

    /**
     * Registers a network listener, so onDestroy must run for it to be unregistered.
     */
    public PlayerCCTabPresenter(PlayerCCTabLayout view) {
        super(view);
        // Resets the lyric line mode to 0 each time a presenter is built. PlayerEvent types 1, 2
        // and 3 change it later.
        SettingPreferences.getInstance().setKgShortVideoNewLyricLineMode(0);
        initAppBuildConfig();
        netChangeListener = new SvNetChangeListener(view.getContext(), this);
        netChangeListener.register();
    }

    @Override
    public void stopPlayback() {
        // Reloads only when Wi-Fi preload applies and the play source is 1. The reload waits 2000
        // ms, and attachment and long-audio state are checked again when it runs, since either can
        // change during the delay.
        if (SvModeUtils.shouldPreloadOnWifi()
                && PlayerSettings.getCcPlaySource() == 1) {
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                public void run() {
                    if (attached && !PlayerSettings.isLongAudio()) {
                        updateSvDataWithCheck(false);
                    }
                }
            }, 2000L);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (PlayerSettings.isCcPlayFlag()
                && url != "KuqunMode" && url != "NotInit") {
        }
    }

    /**
     * Stores the argument as isSvDisabled, which checkMusicSvSwitch treats as a block on
     * switching.
     */
    @Override
    public void setLooping(boolean isDisabled) {
        this.isSvDisabled = isDisabled;
    }

    /**
     * Does nothing unless pageSelectIndex is below the list size and a view is attached. It pauses
     * the adapter and reports the view's current slice info to both trackers. Ivar3 is "1" only
     * when room_id is above 0.
     */
    public void reportSvUpDown(boolean isUp, int pageSelectIndex) {
        if ((this.svCCVideos.size() > pageSelectIndex) && (getView() != null)) {
            getView().pauseAdapter();
            SvVideoInfoEntity.DataBean oneSliceSvInfo = getView().getOneSliceSvInfo();
            if (DebugLog.isLogEnabled()) {
                DebugLog.d("PlayerCCTabPresenter", "statistiscSvUpDown: "
                        + ((oneSliceSvInfo == null) ? "cur data null" : oneSliceSvInfo.toString()));
            }
            if (oneSliceSvInfo != null) {
                String videoId = oneSliceSvInfo.video_id;
                String mixId = oneSliceSvInfo.mixsongid;
                StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(),
                        EasyTraceKeys.SV_PAGE_SWITCH)
                        .put("scid_albumid", String.valueOf(mixId))
                        .setSvar1(VideoTypeHelper.getTypeName(oneSliceSvInfo.dataType))
                        .setSvar2(oneSliceSvInfo.video_id)
                        .setIvar1((oneSliceSvInfo.isStar) ? "1" : "0")
                        .setIvarr2(String.valueOf(oneSliceSvInfo.room_id))
                        .setIvar3((oneSliceSvInfo.room_id > 0) ? "1" : "0")
                        .setAbsSvar6(String.valueOf(oneSliceSvInfo.subtype))
                        .setAbsSvar5(oneSliceSvInfo.line));
                UmsAgent.onEventWithBuilder("dk_ting_player_sv_page_switch", UmsAgent.EventParams.create()
                        .put("scid_albumid", String.valueOf(mixId))
                        .put("short_video_type", String.valueOf(oneSliceSvInfo.dataType))
                        .put("subtype", String.valueOf(oneSliceSvInfo.subtype))
                        .put("video_id", videoId)
                        .put("tag_id", oneSliceSvInfo.line));
            }
        }
    }

    public boolean isLyricsPageShown() {
        return this.lyricsPageShown;
    }

    /**
     * Hides the loading view only when the player can scroll, then hands off to the guarded
     * load-more path.
     */
    public void loadMoreData() {
        if (DebugLog.debug) {
            DebugLog.d("PlayerCCTabPresenter", "loadMoreData: getCurrentItem()=" + getView().getCurrentItem());
        }
        if (getView().isPlayerScrollable()) {
            getView().setLoadingVisible(false);
        }
        loadMoreCCData();
    }

    /**
     * Appends the next page for the current song. It needs a wrapper with a non-zero mix id, and
     * it fetches only when the shared presenter reports another page.
     */
    private void loadMoreCCData() {
        // Guard against overlapping load-more fetches. isLoadingMore becomes true only once a
        // fetch has actually started.
        if (isLoadingMore) {
            if (DebugLog.isLogEnabled()) {
                DebugLog.d("PlayerCCTabPresenter", "loadMoreCCData now return: ");
            }
            return;
        }
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if ((wrapper != null) && (wrapper.getMixId() != 0L)) {
            // Built from the current song plus chuanId, so later pages use the same id as the
            // first page.
            AdRequest svSliceVideoParm = AdRequest.from(wrapper).withChuanId(this.chuanId);
            if (DebugLog.debug) {
                DebugLog.d("PlayerCCTabPresenter", "loadMoreCCData: svSliceVideoParm:" + svSliceVideoParm.toString());
            }
            SvCCVideoPresenter presenter = SvCCVideoPresenter.getInstance();
            if (presenter.getHasNextPage()) {
                // Cancels any earlier load-more, so two pages cannot arrive and be appended out of
                // order.
                RxUtils.unsubscribeAll(new Subscription[]{this.loadMoreSubscription});
                this.isLoadingMore = true;
                this.loadMoreSubscription = presenter.fetchVideoList(false, svSliceVideoParm)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<SvCCVideo>>() {
                            public void call(List<SvCCVideo> svccvideo) {
                                if (DebugLog.isLogEnabled()) {
                                    DebugLog.d("PlayerCCTabPresenter", "loadMoreCCData svccvideo : " + svccvideo.size());
                                }
                                if (svccvideo != null) {
                                    // Added to the list before the view gets them, so getVideoAt
                                    // and the view's page positions stay aligned. prefetchNextSv
                                    // may then chain another load until its caps are reached.
                                    PlayerCCTabPresenter.this.svCCVideos.addAll(svccvideo);
                                    PlayerCCTabPresenter.this.getView().setMoreCCData(svccvideo);
                                    PlayerCCTabPresenter.this.prefetchNextSv();
                                }
                                PlayerCCTabPresenter.this.isLoadingMore = false;
                                EventBus.getDefault().post(new GuideHiddenEvent());
                            }
                        }, new SimpleErrorAction() {
                            // Reports APM code "1" and clears isLoadingMore, so a later prefetch
                            // or scroll can try again.
                            public void call(Throwable throwable) {
                                super.call(throwable);
                                if (DebugLog.isLogEnabled()) {
                                    DebugLog.d("PlayerCCTabPresenter", "call: " + throwable.toString());
                                }
                                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_ting_player_sv_play_apm", "", "1", "");
                                StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SV_PLAY_APM).setSvar1("1"));
                                PlayerCCTabPresenter.this.isLoadingMore = false;
                            }
                        });
            }
            return;
        }
        // Reached when there is no wrapper or its mix id is 0. Nothing is fetched and only a debug
        // log is written.
        if (DebugLog.debug) {
            DebugLog.d("PlayerCCTabPresenter", "loadMoreCCData: wrapper:" + wrapper + ",mixid:" + ((wrapper != null) ? wrapper.getMixId() : 0));
        }
    }

    /**
     * Locks the presenter, not the list. A negative or out-of-range position returns null instead
     * of throwing.
     */
    @Override
    public synchronized SvCCVideo getVideoAt(int position) {
        if ((this.svCCVideos != null) && (position >= 0)) {
            if (position < this.svCCVideos.size()) {
                return this.svCCVideos.get(position);
            }
        }
        return null;
    }

    /**
     * Reports whether the view's loading view is showing.
     */
    @Override
    public boolean isPlaying() {
        return getView().isLoadViewShowing();
    }

    /**
     * Joins ids with commas; for example ["a","b","c"] gives "a,b,c". A null or empty list gives
     * "". The counter i only marks that the first id has been written, so no comma comes before
     * it.
     */
    public String joinVideoIds(ArrayList<String> videovideoIds) {
        if ((videovideoIds != null) && (!videovideoIds.isEmpty())) {
            StringBuilder builder = new StringBuilder();
            int i = 0;
            for (String id : videovideoIds) {
                if (i != 0) {
                    builder.append(",");
                }
                builder.append(id);
                i = 1;
            }
            String videoIds = builder.toString();
            if (DebugLog.debug) {
                DebugLog.i("abc-log-banner", "videoStr:" + videoIds);
            }
            return videoIds;
        }
        return "";
    }

    /**
     * The result is cold: nothing runs until it is subscribed. The first map runs on an io thread,
     * queues fetches for segments that are not yet valid and emits the segment index. The second
     * map runs on the main thread, where it pushes that index and the playback position to the
     * view.
     */
    @Override
    public Observable<Integer> requestProgress(final int curVisibleFragmentIndex, final int curVisibleSegIndex) {
        return Observable.just(Integer.valueOf(curVisibleFragmentIndex)).map(new Func1<Integer, Integer>() {
            public Integer call(Integer curVisibleFragmentIndex) {
                // Collects segments still to load: up to four from the visible video, one from each nearby video.
                List<SvCCSegmentVideoInfo> needLoad = new ArrayList<>();
                // Load-more appends to the list on the main thread while this runs on io, so the
                // scan holds the list's own lock.
                synchronized (PlayerCCTabPresenter.this.svCCVideos) {
                // The window runs from one video before the visible one to seven after it, limited
                // by the list size. With visible index 5 and 20 videos it scans 4 to 12. Each
                // video is scanned from curVisibleSegIndex upward.
                for (int i = curVisibleFragmentIndex - 1; (i < curVisibleFragmentIndex + 8) && (PlayerCCTabPresenter.this.svCCVideos != null) && (i < PlayerCCTabPresenter.this.svCCVideos.size()); i++) {
                    int segLen = i == curVisibleFragmentIndex ? 4 : 1;
                    SvCCVideo fragment = PlayerCCTabPresenter.this.getSvCCVideoSafe(i);
                    if (fragment != null) {
                        for (int j = curVisibleSegIndex; (j < fragment.getSize()) && (segLen > 0); j++) {
                            SvCCSegmentVideoInfo slice = fragment.getSegVideoInfo(j);
                            // Null or already-valid slices are skipped without using up the
                            // per-video quota.
                            if ((slice != null) && (!slice.isValid())) {
                                needLoad.add(slice);
                                segLen--;
                            }
                        }
                    }
                }
                }
                if (DebugLog.isLogEnabled()) {
                    DebugLog.d("PlayerCCTabPresenter", "curVisibleFragmentIndex: " + curVisibleFragmentIndex + ",curVisibleSegIndex=" + curVisibleSegIndex + ",needLoad size=" + needLoad.size() + ",run in main=" + (Looper.myLooper() == Looper.getMainLooper()));
                }
                SvCCVideoPresenter.getInstance().fetchMoreSegments(needLoad);
                return Integer.valueOf(curVisibleSegIndex);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Integer, Integer>() {
            public Integer call(Integer curVisibleSegIndex) {
                if (DebugLog.isLogEnabled()) {
                    DebugLog.d("PlayerCCTabPresenter", "run in main: " + (Looper.myLooper() == Looper.getMainLooper()));
                }
                // The view may have detached during the io hop, so progress is pushed only while a
                // view is attached.
                if (PlayerCCTabPresenter.this.getView() != null) {
                    PlayerCCTabPresenter.this.getView().onPlayProgress(curVisibleSegIndex, PlaybackServiceUtil.getCurrentPosition());
                }
                return curVisibleSegIndex;
            }
        });
    }

    /**
     * Bounds-checked read, so scanning the window past the list end yields null rather than an
     * exception.
     */
    private SvCCVideo getSvCCVideoSafe(int index) {
        if ((this.svCCVideos != null) && (index >= 0) && (index < this.svCCVideos.size())) {
            return this.svCCVideos.get(index);
        }
        return null;
    }

    public void updateSvLoading(boolean load) {
        getView().showLoadingView(load, -1);
    }

    /**
     * Same as setSvPageState with isPlay fixed to false.
     */
    @Override
    public void onPlayResult(boolean update, int errcode) {
        getView().uploadLoadViewState(update, false, errcode);
    }

    public void setSvPageState(boolean update, boolean isPlay, int errCode) {
        getView().uploadLoadViewState(update, isPlay, errCode);
    }

    /**
     * Starts a fresh first-page load. The list is emptied and the prefetch cap reset first, so
     * pages from the previous song cannot mix with the new ones.
     */
    private void loadNewSvCCVideo(KGMusicWrapper wrapper) {
        if (this.svCCVideos != null) {
            this.svCCVideos.clear();
        }
        this.prefetchCount = 0;
        RxUtils.unsubscribeAll(new Subscription[]{this.newSvSubscription});
        SvCCVideoPresenter presenter = SvCCVideoPresenter.getInstance();
        final long mixId = wrapper.getMixId();
        presenter.setMixInfo(mixId, 0);
        final AdRequest request = AdRequest.from(wrapper).withChuanId(this.chuanId);
        // The playback position at request time is used below to pick the segment whose play
        // source is reported.
        request.position = PlaybackServiceUtil.getCurrentPosition();
        // Snapshot taken at request time. If setTitle changes chuanId before the result arrives,
        // the result is treated as stale.
        final String requestChuanId = this.chuanId;
        if (PlayerSettings.isLongAudio()) {
            onPlayResult(true, 1);
        }
        this.newSvSubscription = presenter.fetchVideoList(true, request)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (DebugLog.isLogEnabled()) {
                            DebugLog.d("PlayerCCTabPresenter", "getNewSvCCVideo doOnUnsubscribe: mHasSvCCData=" + PlayerCCTabPresenter.this.hasSvCCData + ",isPlaying=" + PlaybackServiceUtil.isPlaying());
                        }

                        if ((!PlayerCCTabPresenter.this.hasSvCCData) || (!PlaybackServiceUtil.isPlaying())) {
                            PlayerCCTabPresenter.this.updateSvLoading(false);
                        }
                    }

                })
                .subscribe(new Action1<List<SvCCVideo>>() {
                    public void call(List<SvCCVideo> videos) {
                        PlayerCCTabPresenter.this.hasSvCCData = ((videos != null) && (videos.size() > 0));

                        String currentChuanId = PlayerCCTabPresenter.this.getCurrentId();
                        // The result is stale only when the current id is non-empty and differs
                        // from the snapshot. In that case the tab is reset, the no-data path runs,
                        // and APM code "6" is reported with the mix id.
                        if (((!TextUtils.isEmpty(currentChuanId)) && (!TextUtils.equals(currentChuanId, requestChuanId)))) {
                            PlayerCCTabPresenter.this.playNext();
                            PlayerCCTabPresenter.this.handlerNoSvSliceData();
                            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_ting_player_sv_play_apm", "", "6", "" + mixId);
                            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SV_PLAY_APM).setSvar1("6").setScidAlbumid("" + mixId));
                            if (DebugLog.debug) {
                                DebugLog.d("PlayerCCTabPresenter", "getNewSvCCVideo mChuanId not same mChuanId:" + currentChuanId + ",chuanID+" + requestChuanId);
                            }
                            return;
                        }
                        // Data path: video is enabled, views are set up, and ViewConfig carries
                        // the first-row video ids joined by commas.
                        if (PlayerCCTabPresenter.this.hasSvCCData) {
                            PlayerSettings.setCcEnabled(true);
                            PlayerCCTabPresenter.this.getView().initViews();
                            PlayerCCTabPresenter.this.getView().initLoadingView();
                            ArrayList<String> videoIds = SvCCVideoPresenter.getInstance().getFirstRowVideoIds();
                            EventBus.getDefault().post(new ViewConfig(true, PlayerCCTabPresenter.this.joinVideoIds(videoIds)));
                            if (DebugLog.debug) {
                                DebugLog.i("PlayerCCTabPresenter", "getNewSvCCVideo isSvShow=" + PlayerSettings.isLongAudioEnabled() + ",isSvModeOpen" + PlayerSettings.isLongAudio() + ",isSvHasData" + PlayerSettings.isCcEnabled());
                            }
                            if (DebugLog.isLogEnabled()) {
                                DebugLog.d("PlayerCCTabPresenter", "svccvideo size : " + videos.size());
                            }

                            if (DebugLog.isLogEnabled()) {
                                DebugLog.i("PlayerCCTabPresenter", "svCCVideos: " + JsonUtils.toJson(videos));
                            }
                            // Order matters here: the list is filled before the view receives it,
                            // then the adapter is reset and page 0 selected, so the view starts at
                            // the first video.
                            PlayerCCTabPresenter.this.svCCVideos.addAll(videos);
                            PlayerCCTabPresenter.this.getView().setCCData(PlayerCCTabPresenter.this.svCCVideos);
                            PlayerCCTabPresenter.this.getView().resetAdapter();
                            PlayerCCTabPresenter.this.getView().setViewPageIndex(0);
                            PlayerCCTabPresenter.this.loadSvCCNewFlag();
                            SvCCVideo ccVideo = PlayerCCTabPresenter.this.svCCVideos.get(0);
                            if (ccVideo != null) {
                                // Finds the segment of the first video that matches the
                                // request-time position, so the reported play source matches what
                                // is about to play.
                                int index = SvCCVideo.findIndex(ccVideo, request.position, true, true);
                                SvCCSegmentVideoInfo info = ccVideo.getSegVideoInfo(index);
                                if (info != null) {
                                    PlayerCCTabPresenter.this.reportPlaySource(info.getCurPlayVideoInfo());
                                }
                            }
                            boolean isLongAudio = PlayerSettings.isLongAudio();
                            // Extra pages are fetched ahead only in long-audio mode; otherwise
                            // they come from loadMoreData.
                            if (isLongAudio) {
                                PlayerCCTabPresenter.this.prefetchNextSv();
                            }
                        } else {
                            if (DebugLog.debug) {
                                DebugLog.i("PlayerCCTabPresenter", "getNewSvCCVideo no data");
                            }
                            // An empty result resets the tab, falls back to the no-data state and
                            // reports APM code "6".
                            PlayerCCTabPresenter.this.playNext();
                            PlayerCCTabPresenter.this.handlerNoSvSliceData();
                            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_ting_player_sv_play_apm", "", "6", "" + mixId);
                            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SV_PLAY_APM).setSvar1("6").setScidAlbumid("" + mixId));
                        }

                        // Posted after both the data and the empty branches. The stale branch
                        // returns before reaching it.
                        EventBus.getDefault().post(new SvStateEvent((short) 3));
                        EventBus.getDefault().post(new GuideHiddenEvent());
                    }
                }, new SimpleErrorAction() {

                    // Reports APM code "1" for the failure, then falls back to the no-data state
                    // and also reports code "6" with the mix id.
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        if (DebugLog.debug) {
                            DebugLog.i("PlayerCCTabPresenter", "getNewSvCCVideo Error" + throwable.getMessage());
                        }
                        DebugLog.logException(throwable);
                        throwable.printStackTrace();
                        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_ting_player_sv_play_apm", "", "1", "");
                        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SV_PLAY_APM).setSvar1("1"));
                        PlayerCCTabPresenter.this.handlerNoSvSliceData();
                        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_ting_player_sv_play_apm", "", "6", "" + mixId);
                        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SV_PLAY_APM).setSvar1("6").setScidAlbumid("" + mixId));
                    }
                });
    }

    /**
     * Posts a load-more only while fewer than 13 videos are held and fewer than 3 prefetches have
     * run. For example, with 10 videos and a count of 2, it posts and the count becomes 3; later
     * calls do nothing until a new first-page load resets the count.
     */
    public void prefetchNextSv() {
        if ((this.svCCVideos.size() < 13) && (this.prefetchCount < 3)) {
            this.prefetchCount++;
            getView().getUIHandler().removeCallbacks(this.loadMoreRunnable);
            getView().getUIHandler().postDelayed(this.loadMoreRunnable, 10L);
        }
    }

    /**
     * Chooses between a real load and the no-data state. The list is emptied first, so even the
     * no-data paths leave it empty.
     */
    private void getCurrentSvData() {
        if (this.svCCVideos != null) {
            this.svCCVideos.clear();
        }
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (DebugLog.debug) {
            DebugLog.d("PlayerCCTabPresenter", "getCurrentSvData start");
        }
        if (wrapper == null) {
            if (DebugLog.debug) {
                DebugLog.d("PlayerCCTabPresenter", "getCurrentSvData curKGMusicWrapper is null");
            }
            handlerNoSvSliceData();
            return;
        }
        long mixId = wrapper.getMixId();
        if (DebugLog.debug) {
            DebugLog.d("PlayerCCTabPresenter", "getCurrentSvData: mixId=" + mixId + ",pos=" + PlaybackServiceUtil.getCurrentPosition());
        }
        if (mixId == 0L) {
            handlerNoSvSliceData();
            return;
        }
        // Applies after the mix-id check, so a song with no mix id is rejected before network
        // state is looked at.
        if (shouldSkipSvLoad()) {
            handlerNoSvSliceData();
            return;
        }
        // A new song starts its per-line totals from zero and becomes the wrapper saveRecord
        // checks against.
        this.lineSecMap.clear();
        this.lineFixSecMap.clear();
        this.currentMusicWrapper = wrapper;
        SvPlayRecordReporter.getInstance().setMusicWrapper(wrapper);
        PlayRatePresenter.getInstance().setMusic(PlaybackServiceUtil.getCurrentPosition(), wrapper);
        loadNewSvCCVideo(wrapper);
    }

    /**
     * True when there is no network or the connection is mobile, so loads proceed only on a
     * non-mobile connection.
     */
    private boolean shouldSkipSvLoad() {
        return (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) || (NetworkUtils.isMobileNetwork(KGApplication.getContext()));
    }

    /**
     * Acts only on a page change with non-null segment info. The recommend view gets the segment's
     * video info and the slice id is marked as played.
     */
    @Override
    public void updateSegment(int position, boolean changePage, SvCCSegmentVideoInfo segmentinfo) {
        if ((changePage) && (segmentinfo != null)) {
            getView().updateRecommendView(segmentinfo.getCurPlayVideoInfo());
            SvAdPlayRecordManager.getInstance().markPlayed(segmentinfo.getSlice_id());
        }
    }

    /**
     * Shared fallback when no video can be shown: video is disabled, the mask and loading view are
     * hidden, the adapter and player are reset through playNext, and ViewConfig(false, null) tells
     * listeners there is nothing to show.
     */
    public void handlerNoSvSliceData() {
        if (DebugLog.debug) {
            DebugLog.i("PlayerCCTabPresenter", "handlerNoSvSliceData");
        }
        ShortVideoReporter.reportPlayStay(3);
        PlayerSettings.setCcEnabled(false);
        EventBus.getDefault().post(new MaskHideEvent());
        updateSvLoading(false);
        getView().resetAdapter();
        playNext();
        EventBus.getDefault().post(new ViewConfig(false, null));
    }

    /**
     * Maps the view's current page to the list. A page outside the list gives null.
     */
    @Override
    public SvCCVideo getCurrentVideo() {
        int index = getView().getCurrentItem();
        if ((index > -1) && (index < this.svCCVideos.size())) {
            return this.svCCVideos.get(index);
        }
        return null;
    }

    /**
     * Returns the second element of getDimensions for the current playback position, or 0 when
     * that array is null.
     */
    @Override
    public long getCurrentPosition() {
        int[] indexAndPos = getDimensions(PlaybackServiceUtil.getCurrentPosition());
        if (indexAndPos == null) {
            return 0L;
        }
        return indexAndPos[1];
    }

    @Override
    public SvVideoInfoEntity.DataBean getVideoInfo() {
        return getView().getOneSliceSvInfo();
    }

    @Override
    public void release() {
        getView().pausePlayback();
    }

    @Override
    public void resetPlayer() {
        getView().refreshSvByDrag();
    }

    @Override
    public void showLoading() {
        getView().switchSvPlayState();
    }

    /**
     * Defaults to {-1, 0} when the list is empty or the view's page is outside it. Otherwise the
     * current video converts the position into its own index-and-position pair.
     */
    @Override
    public int[] getDimensions(long position) {
        int[] indexAndPos = new int[]{-1, 0};
        if ((this.svCCVideos == null) || (this.svCCVideos.isEmpty())) {
            return indexAndPos;
        }
        int index = getView().getCurrentItem();
        if ((index > -1) && (index < this.svCCVideos.size())) {
            SvCCVideo svCCVideo = this.svCCVideos.get(index);
            if (svCCVideo != null) {
                indexAndPos = svCCVideo.getIndexAndPos(position);
            }
        }
        return indexAndPos;
    }

    @Override
    public int getIndex() {
        return getView().getCurrentItem();
    }

    /**
     * A finished track is passed on as state 0 with isFromSvTrackEnd true.
     */
    public void onEventMainThread(TrackCompleteEvent event) {
        if (DebugLog.debug) {
            DebugLog.d("PlayerCCTabPresenter", "onEventMainThread SvPlayTrackCompleteEvent oneSliceSvInfo=");
        }
        if (event == null) {
            return;
        }
        synShortVideo(0, true);
    }

    /**
     * Builds a flag set from the buffering notices and forwards it with isFromSvTrackEnd false.
     * With neither notice set, it still posts state 0.
     */
    public void updateSvStateFlags(boolean bufferingStart, boolean bufferingEnd) {
        int action = 0;

        // Flag values 1, 2 and 4 are merged with FlagUtils.addFlags. Value 4 is added only on
        // buffering end, and only when the view reports it came from a play track.
        if (bufferingStart) {
            action = FlagUtils.addFlags(action, 1);
        }

        if (bufferingEnd) {
            action = FlagUtils.addFlags(action, 2);
            boolean hasData = getView().isFromPlayTrack();
            if (hasData) {
                action = FlagUtils.addFlags(action, 4);
            }
        }

        synShortVideo(action, false);
    }

    public boolean isSvDataAvailable() {
        return this.hasSvCCData;
    }

    /**
     * Posts SvStateEvent type 2 carrying the state. Locking the presenter orders these posts with
     * the other synchronized methods, such as saveRecord.
     */
    private void synShortVideo(int state, boolean isFromSvTrackEnd) {
        synchronized (this) {
            if (DebugLog.isLogEnabled()) {
                DebugLog.d("PlayerCCTabPresenter", "synShortVideo: state=" + state + ",isFromSvTrackEnd=" + isFromSvTrackEnd);
            }
            EventBus.getDefault().post(new SvStateEvent((short) 2, Integer.valueOf(state), isFromSvTrackEnd));
            return;
        }
    }

    /**
     * Returns false, which skips the update, only when the position is negative, the state is
     * positive, fewer than five skips have happened and the view has a UI handler. The counter
     * grows only when the first two conditions hold, so calls 1 to 5 with counter values 0 to 4
     * skip, and the sixth goes ahead with the negative position.
     */
    private boolean shouldCheckPosition(int state, boolean isFromSvTrackEnd, long currentPosition) {
        if ((currentPosition < 0L) && (state > 0) && (this.checkPositionCount++ < 5)) {
            if (DebugLog.debug) {
                DebugLog.d("PlayerCCTabPresenter", "checkCurrentPosition currentPosition :" + currentPosition + ",state:" + state + ",checkCurrentPositionCount:" + this.checkPositionCount);
            }
            if (getView().getUIHandler() != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void updateState(int state, boolean isFromSvTrackEnd) {
        // A negative position is first replaced by the value from getCurrentPositionSafe(false).
        // Only a value that is still negative can lead to a skip.
        long currentPosition = PlaybackServiceUtil.getCurrentPosition();
        if (currentPosition < 0L) {
            currentPosition = PlaybackServiceUtil.getCurrentPositionSafe(false);
            if (DebugLog.debug) {
                DebugLog.d("PlayerCCTabPresenter", "synShortVideoPts currentPosition :" + currentPosition + ",state:" + state);
            }
        }
        if (!shouldCheckPosition(state, isFromSvTrackEnd, currentPosition)) {
            return;
        }
        getView().updateProgress(currentPosition);
    }

    /**
     * When no info is passed, the view's current slice is used. For ad-type slices, the ad
     * presenter is asked to search by parsed mix id and video id.
     */
    private void checkAndRemoveAlreadyPlayAd(SvVideoInfoEntity.DataBean oneSliceSvInfo) {
        if ((getView() != null) && (oneSliceSvInfo == null)) {
            oneSliceSvInfo = getView().getOneSliceSvInfo();
        }
        if ((DebugLog.debug) && (oneSliceSvInfo != null)) {
            DebugLog.e("PlayerCCTabPresenter", "checkAndRemoveAlreadyPlayAd:" + oneSliceSvInfo.toString());
        }
        if ((oneSliceSvInfo != null) && (VideoTypeHelper.isAdType(oneSliceSvInfo.dataType))) {
            CcVideoAdPresenter.getInstance().searchAds(NumberParser2.parseLong(oneSliceSvInfo.mixsongid), oneSliceSvInfo.video_id);
        }
    }

    /**
     * Ignored while the player cannot scroll. Otherwise the ad check always runs, and the later
     * checks only decide whether pendingVideoPlay is cleared.
     */
    public void onEventMainThread(VideoDataEvent event) {
        if (event == null) {
            return;
        }
        if (!getView().isPlayerScrollable()) {
            return;
        }
        checkAndRemoveAlreadyPlayAd(event.videoData);
        if (ScrollGuideController.hasShownGuide()) {
            if (DebugLog.debug) {
                DebugLog.i("ShortVideoUpPromptDelegate", "addShortVideoNonUpSlidePlayCount  周期内已显示");
            }
            this.pendingVideoPlay = false;
            return;
        }
        if (!PlaybackServiceUtil.isPlaying()) {
            if (DebugLog.debug) {
                DebugLog.i("ShortVideoUpPromptDelegate", "isPlaying false");
            }
            return;
        }
        if (!this.pendingVideoPlay) {
            if (DebugLog.debug) {
                DebugLog.i("ShortVideoUpPromptDelegate", "not setVideoAndPlay");
            }
            return;
        }
        this.pendingVideoPlay = false;
        if (DebugLog.debug) {
            DebugLog.i("ShortVideoUpPromptDelegate", "onEventMainThread ShortVideoPlayEvent");
        }
    }

    /**
     * Resets with resetChuan true, so chuanId is cleared unless svDataLoaded is set.
     */
    @Override
    public void playNext() {
        resetSliceSvData(true);
    }

    /**
     * Tears down playback state but leaves svCCVideos as it is; callers that need an empty list
     * clear it themselves. The shared SvCCVideoPresenter is reset too, which drops its paging
     * state.
     */
    public void resetSliceSvData(boolean resetChuan) {
        if (DebugLog.debug) {
            DebugLog.d("PlayerCCTabPresenter", "resetSliceSvData");
        }
        ShortVideoReporter.setCurrentData(null);
        SvCCVideoPresenter.getInstance().reset();
        if (getView() != null) {
            getView().resumeAdapter();
            getView().clearLoadingMask();
            getView().stopAndReleaseSvPlayer();
        }
        EventBus.getDefault().post(new ActiveState());
        SvAdPlayRecordManager.getInstance().clear();
        // Clears chuanId only when asked and svDataLoaded is false. A cleared id makes any
        // in-flight first-page result skip the stale check.
        if ((resetChuan) && (!this.svDataLoaded)) {
            setTitle("");
        }
        this.checkPositionCount = 0;
        this.hasSvCCData = false;
        this.isLoadingMore = false;
    }

    /**
     * Cancels every fetch, including the music-switch check, and unregisters the network listener
     * registered in the constructor.
     */
    @Override
    public void onDestroy() {
        if (DebugLog.debug) {
            DebugLog.i("PlayerCCTabPresenter", "onDestroy");
        }
        this.isActive = false;
        RxUtils.unsubscribeAll(new Subscription[]{this.metaSubscription, this.resetSubscription, this.newSvSubscription, this.loadMoreSubscription, this.musicSwitchSubscription});
        if (this.netChangeListener != null) {
            this.netChangeListener.unregister();
        }
        PlayRecordManager.getInstance().clearHistory();
    }

    /**
     * Hands out the live synchronized list, not a copy. Callers see later changes and must hold
     * the list's lock while iterating it.
     */
    @Override
    public List<SvCCVideo> getVideoList() {
        return this.svCCVideos;
    }

    /**
     * Clears all loaded video state ahead of a reload. The music-switch subscription is left
     * running, so a pending switch check can still complete.
     */
    private void resetSvData(boolean isFromMetaChange) {
        if (DebugLog.debug) {
            DebugLog.i("PlayerCCTabPresenter", "resetSvData isFromMetaChange: start" + isFromMetaChange);
        }
        RxUtils.unsubscribeAll(new Subscription[]{this.metaSubscription, this.resetSubscription, this.newSvSubscription, this.loadMoreSubscription});
        if (this.svCCVideos != null) {
            // Visibility is set before the list is emptied, and only when the list exists.
            getView().setVideoVisible(isFromMetaChange);
            this.svCCVideos.clear();
        }
        getView().stopAndReleaseSvPlayer();
        setSvPageState(false, true, -1);
        getView().initLoadingView();
        // Flushes play history on a background thread, so a reload does not wait for database
        // writes.
        updateSvPlayHistory();
        this.isLoadingMore = false;
        this.hasSvCCData = false;
        SvApmManager.getInstance().reset();
        PlayTraceManager.getInstance().reset();
        // Removes any pending message 81 from the view's handler so it cannot act on the old data.
        getView().getUIHandler().removeMessages(81);
        this.pendingSvInfo = null;
        if (DebugLog.debug) {
            DebugLog.i("PlayerCCTabPresenter", "resetSvData isFromMetaChange: end" + isFromMetaChange);
        }
    }

    public boolean isSvCCDataLoaded() {
        return this.hasSvCCData;
    }

    /**
     * When the dialog is needed it posts both the show and check events. Either way it returns
     * whether the dialog is needed.
     */
    public boolean checkNeedYoungWarn() {
        boolean shouldShowDialog = YoungModeManager.shouldShowDialog();
        if (DebugLog.debug) {
            DebugLog.d("xyq_youngmode", "needShowYoungWarn 播放页短视频是否显示弹窗 " + shouldShowDialog);
        }
        if (shouldShowDialog) {
            EventBus.getDefault().post(new YoungModeShowEvent());
            if (DebugLog.debug) {
                DebugLog.d("PlayerCCTabPresenter", " needShowYoungWarn true");
            }
            EventBus.getDefault().post(new YoungModeCheckEvent());
        }
        return shouldShowDialog;
    }

    public boolean isSvDataLoaded() {
        return this.svDataLoaded;
    }

    /**
     * Stores the argument as svDataLoaded, which controls whether resetSliceSvData keeps chuanId.
     */
    @Override
    public void setMuted(boolean loaded) {
        this.svDataLoaded = loaded;
    }

    /**
     * Always resets first. Video is then either loaded for the current song or replaced by the
     * no-data state while long audio, playback or radio is active.
     */
    public void updateSvData(boolean isFromMetaChange) {
        if (DebugLog.debug) {
            DebugLog.i("PlayerCCTabPresenter", "updateSvData isFromMetaChange:" + isFromMetaChange + "  getCCPlaySource = " + PlayerSettings.getCcPlaySource());
        }

        resetSvData(isFromMetaChange);

        if ((isFromMetaChange) && (getView() != null)) {
            getView().resumeAdapter();
        }

        if ((LongAudioUtils.isLongAudioActive())
                || (LongAudioUtils.isPlaybackRunning())
                || (PlaybackServiceUtil.isRadioPlaying())) {
            // APM code "7" is reported only for the long-audio case, not for playback or radio.
            if (LongAudioUtils.isLongAudioActive()) {
                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_ting_player_sv_play_apm", "", "7", "");
                StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SV_PLAY_APM).setSvar1("7"));
            }
            handlerNoSvSliceData();
        } else {
            getCurrentSvData();
            getView().updateLyricData();
        }
    }

    /**
     * Asks the server whether the current song should switch mode. Any blocking condition or a
     * missing mix id turns the play flag off without a fetch.
     */
    public void checkMusicSvSwitch(final int delayTimeout, final boolean isFromMetaChange) {
        if (DebugLog.debug) {
            DebugLog.i("PlayerCCTabPresenter", "checkMusicSvSwitch");
        }
        if ((LongAudioUtils.isLongAudioActive())
                || (LongAudioUtils.isPlaybackRunning())
                || (PlaybackServiceUtil.isRadioPlaying())
                || (YoungModeManager.shouldShowDialog())
                || (PlayerSettings.isCurrentSongToastShown())
                || (this.isSvDisabled)) {
            PlayerSettings.setCcPlayFlag(false);
            return;
        }
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if ((wrapper == null) || (wrapper.getMixId() <= 0L)) {
            PlayerSettings.setCcPlayFlag(false);
            return;
        }
        SvCCVideoPresenter presenter = SvCCVideoPresenter.getInstance();
        RxUtils.unsubscribeAll(new Subscription[]{this.musicSwitchSubscription});
        final long mixId = wrapper.getMixId();
        // A fetch longer than delayTimeout ms fails through SimpleErrorAction, and the flag is
        // left as it was.
        this.musicSwitchSubscription = presenter.fetchMusicSwitch(mixId)
                .timeout(delayTimeout, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SvCCMusicSwitchInfo.SwitchInfo>() {
                    public void call(final SvCCMusicSwitchInfo.SwitchInfo info) {
                        KGMusicWrapper curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                        long curMixId = curKGMusicWrapper != null ? curKGMusicWrapper.getMixId() : 0;
                        // The song may have changed during the fetch. A result for another mix id
                        // only turns the flag off.
                        if (mixId != curMixId) {
                            PlayerSettings.setCcPlayFlag(false);
                            return;
                        }
                        // A null info or an empty lvid changes nothing.
                        if ((info != null) && (!TextUtils.isEmpty(info.lvid))) {
                            if (!PlayerSettings.isLongAudio()) {
                                // The switch waits 500 ms and is dropped if the mode guide view is
                                // showing by then, so it does not compete with the guide.
                                ThreadUtils.postToMainThreadDelayed(new Runnable() {
                                    public void run() {
                                        if (((playerFragment == null) || (playerFragment.getModeGuideView() == null) || (!playerFragment.getModeGuideView().isShowing()))) {
                                            PlayerCCTabPresenter.this.chuanId = info.lvid;
                                            PlayerSettings.setSwitchInfo(info);
                                            PlayerCCTabPresenter.this.switchSvMode(true, true);
                                        }
                                    }

                                }, 500L);
                            } else {
                                // Already in long-audio mode, so the switch info is cleared and
                                // the flag turned off instead.
                                PlayerSettings.setSwitchInfo(null);
                                PlayerSettings.setCcPlayFlag(false);
                            }
                        }
                    }

                }, new SimpleErrorAction());
    }

    /**
     * The argument is used directly as the page index.
     */
    @Override
    public void seekTo(int indexAndPos) {
        getView().setViewPageIndex(indexAndPos);
    }

    /**
     * Runs off the main thread: pending history is flushed to the database before old entries for
     * the current user are trimmed.
     */
    private void updateSvPlayHistory() {
        if (DebugLog.debug) {
            DebugLog.d("PlayerCCTabPresenter", "updateSvPlayHistory");
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {

            public void run() {
                if (DebugLog.debug) {
                    DebugLog.d("PlayerCCTabPresenter", "updateSvPlayHistory start");
                }
                PlayRecordManager.getInstance().flushHistoryToDatabase();
                ShortVideoHistoryDao.trimHistory(UserPrefs.getValidUserId());
            }
        });
    }

    /**
     * Same as setControlsVisible with hideVideoView true, so chuanId may be cleared.
     */
    @Override
    public void setPrepared(boolean isFullScreen) {
        setControlsVisible(isFullScreen, true);
    }

    /**
     * No-op unless video mode is supported. hideVideoView is passed as resetChuan, and a pending
     * message 81 is removed only on the full-screen path before the checked reload.
     */
    @Override
    public void setControlsVisible(boolean isFullScreen, boolean hideVideoView) {
        if (!ContributeBtnManager.isSupportSvMode()) {
            return;
        }

        if (DebugLog.debug) {
            DebugLog.d("PlayerCCTabPresenter", "updateSliceSvData isFromMetaChange:" + isFullScreen);
        }


        if (getView().isPlayerScrollable()) {
            getView().setLoadingVisible(isFullScreen);
        }

        resetSliceSvData(hideVideoView);
        if (isFullScreen) {
            getView().getUIHandler().removeMessages(81);
        }
        updateSvDataWithCheck(isFullScreen);
    }

    /**
     * Reloads only while the player can scroll. Otherwise it records the request in
     * needSwitchSvMode so hideLoading can retry it.
     */
    public void updateSvDataWithCheck(boolean isFromMetaChange) {
        if (DebugLog.debug) {
            DebugLog.d("PlayerCCTabPresenter", "updateSvDataWithCheck isFromMetaChange:" + isFromMetaChange);
        }
        if (checkCanSwitchSvMode()) {
            if (DebugLog.debug) {
                DebugLog.d("PlayerCCTabPresenter", "updateSvDataWithCheck checkCanSwitchSvMode true");
            }
            this.needSwitchSvMode = false;
            updateSvData(isFromMetaChange);
        } else {
            if (DebugLog.debug) {
                DebugLog.d("PlayerCCTabPresenter", "updateSvDataWithCheck checkCanSwitchSvMode false");
            }
            this.needSwitchSvMode = true;
        }
    }

    /**
     * Retries a reload that was put off, but only in long-audio mode.
     */
    @Override
    public void hideLoading() {
        if ((PlayerSettings.isLongAudio()) && (this.needSwitchSvMode)) {
            setPrepared(true);
        }
    }

    /**
     * True only when an adapter exists and it reports its empty state.
     */
    @Override
    public boolean isFullScreen() {
        return (getView().getShortVideoAdapter() != null) && (getView().getShortVideoAdapter().isEmptyState());
    }

    /**
     * Decided only by the view's scrollable controller.
     */
    private boolean checkCanSwitchSvMode() {
        return getView().getPlayerScrollableController().isScrollable();
    }

    /**
     * Re-reads the preference on each successful first-page load and passes the value on to the
     * play-record reporter.
     */
    private void loadSvCCNewFlag() {
        this.newSvCCFlag = ((Boolean) PreferenceUtils.get(KGCommonApplication.getContext(), "sv_cc_new_flag", Boolean.valueOf(true))).booleanValue();
        SvPlayRecordReporter.getInstance().setOnline(this.newSvCCFlag);
    }

    public boolean isNewSvCCFlagSet() {
        return this.newSvCCFlag;
    }

    @Override
    public void refresh() {
        getView().refreshRecommend();
    }

    @Override
    public void setTitle(String title) {
        this.chuanId = title;
        if (DebugLog.debug) {
            DebugLog.d("PlayerCCTabPresenter", "setChuanId: chuanId:" + title);
        }
    }

    @Override
    public String getCurrentId() {
        return this.chuanId;
    }

    /**
     * Reloads only when no data is loaded, long-audio mode is on and Wi-Fi is connected, so a
     * network change never replaces videos already shown.
     */
    @Override
    public void onNetChanged() {
        boolean isDataExist = isSvCCDataLoaded();
        boolean isLongAudio = PlayerSettings.isLongAudio();
        boolean isWifiConnected = NetworkUtils.isWifiConnected(KGApplication.getContext());
        if ((!isDataExist) && (isLongAudio) && (isWifiConnected)) {
            updateSvDataWithCheck(false);
        }
    }

    public void setPlayerFragment(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    /**
     * Fills the shared build-config singleton with fixed values each time a presenter is built.
     */
    public void initAppBuildConfig() {
        AppBulidConfig.getInstance()
                .debug(false)
                .applicatinId("com.zaltatro.common")
                .buildType("release")
                .flavor("")
                .versionCode(1)
                .versionName("1.0");
    }


    /**
     * Adds each record to the per-line totals and reports a line once it is finished. For example,
     * records for line "a" with sec 3 and sec 5, each with action 4, build a total of 8; a
     * following record with sec 2 and action 2 raises it to 10, and 10 is reported.
     */
    @Override
    public synchronized void saveRecord(boolean metaDataChanged, int action, SVPlayRecordEntity entity) {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        // After a meta change, or once a wrapper has been captured, the captured wrapper is used
        // even when it is null, which then ends the call.
        if ((metaDataChanged) || (this.currentMusicWrapper != null)) {
            wrapper = this.currentMusicWrapper;
        }
        if ((wrapper == null) || (entity == null)) {
            return;
        }
        // Only MV or long-type records with a non-empty line are counted.
        if ((!VideoTypeHelper.isMvOrLongType(entity.dataType)) || (TextUtils.isEmpty(entity.line))) {
            return;
        }
        accumulatePlayRecord(entity);
        // Action 4 without a meta change only adds to the totals.
        if ((!metaDataChanged) && (action == 4)) {
            if (DebugLog.isLogEnabled()) {
                DebugLog.d("PlayerCCTabPresenter", "statisticsPlayString return: " + metaDataChanged + ",action=" + action + ",dataType=" + entity.dataType + ",line=" + entity.line);
            }
            return;
        }
        // The total already includes this record, because accumulatePlayRecord ran above. The
        // entity's own values are used only when no total is stored.
        Integer sec = this.lineSecMap.remove(entity.line);
        if (sec == null) {
            sec = Integer.valueOf(entity.sec);
        }
        Integer fixSec = this.lineFixSecMap.remove(entity.line);
        if (fixSec == null) {
            fixSec = Integer.valueOf(getFixSec(entity));
        }
        long songTimeMS = PlayRatePresenter.getInstance().getPlayTimeMs();
        // The totals were already removed, so a record rejected here still drops that line's sums.
        if ((sec.intValue() <= 0) || (wrapper.getDuration() <= 0L) || (entity.mixsongid != wrapper.getMixId())) {
            if (DebugLog.isLogEnabled()) {
                DebugLog.d("PlayerCCTabPresenter", "statisticsPlayString return: sec=" + sec + ",metaDataChanged" + metaDataChanged + ",action=" + action + ",dataType=" + entity.dataType + ",entity.mixsongid=" + entity.mixsongid + ",song.getDuration=" + wrapper.getDuration() + ",song.getMixId=" + wrapper.getMixId() + ",line=" + entity.line);
            }
            return;
        }
        String songTimeSec = String.valueOf(wrapper.getDuration());
        UmsAgent.onEventWithBuilder("dk_ting_player_sv_play_string", UmsAgent.EventParams.create()
                .put("scid_albumid", String.valueOf(entity.mixsongid))
                .put("song_timelength", songTimeSec)
                .put("short_video_type", String.valueOf(entity.dataType))
                .put("sec", String.valueOf(sec.intValue()))
                .put("sec_fix", String.valueOf(fixSec.intValue()))
                .put("song_fix", String.valueOf(songTimeMS))
                .put("enterpos", CcTabController.getBlankClickFlag())
                .put("source", String.valueOf(PlayerSettings.getCcPlaySource()))
                .put("tag_id", entity.line));

        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SV_PLAY_STRING)
                .put("scid_albumid", String.valueOf(entity.mixsongid))
                .put("fo", wrapper.getFo())
                .setSt(songTimeSec)
                .setSpt(String.valueOf(sec.intValue()))
                .setIvar1(String.valueOf(fixSec.intValue()))
                .setIvarr2(String.valueOf(songTimeMS))
                .setSvar1(VideoTypeHelper.getTypeName(entity.dataType))
                .setAbsSvar3(String.valueOf(PlayerSettings.getCcPlaySource()))
                .setAbsSvar5(entity.line));
        if (DebugLog.isLogEnabled()) {
            DebugLog.e("PlayerCCTabPresenter", "statisticsPlayString ok metaDataChanged: " + metaDataChanged + ",action=" + action + ",dataType=" + entity.dataType + ",line=" + entity.line + ",sec=" + sec + ",fixSec=" + fixSec + ",mixid=" + entity.mixsongid + ",mCurMusicWrapper.mixid=" + (this.currentMusicWrapper == null ? 0L : this.currentMusicWrapper.getMixId()));
        }

        PlayRatePresenter.getInstance().sendPlayRate(sec.intValue(), entity.line, entity.mixsongid);
        // After a meta change or action 2, the captured wrapper, totals and play-rate state are
        // reset, so the next song starts clean.
        if ((metaDataChanged) || (action == 2)) {
            this.currentMusicWrapper = null;
            SvPlayRecordReporter.getInstance().setMusicWrapper(null);
            this.lineSecMap.clear();
            this.lineFixSecMap.clear();
            PlayRatePresenter.getInstance().reset();
        }
    }

    /**
     * Negative sec values count as 0. An exception is printed and swallowed, which can leave the
     * fix-sec map without this record.
     */
    public synchronized void accumulatePlayRecord(SVPlayRecordEntity entity) {
        if (entity == null) {
            return;
        }
        try {
            Integer totalSec = this.lineSecMap.get(entity.line);
            int sec = Math.max(entity.sec, 0);
            if (totalSec != null) {
                sec += totalSec.intValue();
            }
            this.lineSecMap.put(entity.line, Integer.valueOf(sec));

            Integer totalFixSec = this.lineFixSecMap.get(entity.line);
            int fixSec = getFixSec(entity);
            if (totalFixSec != null) {
                fixSec += totalFixSec.intValue();
            }
            this.lineFixSecMap.put(entity.line, Integer.valueOf(fixSec));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers sliceMs only when it exceeds sec by less than 500; otherwise it returns sec. Both
     * are first clamped at 0. With sec 3000: sliceMs 3400 gives 3400, sliceMs 3600 gives 3000, and
     * sliceMs 2900 gives 3000.
     */
    private int getFixSec(SVPlayRecordEntity entity) {
        if (entity == null) {
            return 0;
        }
        int fixSec = Math.max(entity.sliceMs, 0);
        int sec = Math.max(entity.sec, 0);
        if (DebugLog.isLogEnabled()) {
            DebugLog.d("PlayerCCTabPresenter", "getFixSec: fixSec=" + fixSec + ",sec=" + sec);
        }
        if ((fixSec > sec) && (fixSec - sec < 500)) {
            return fixSec;
        }
        return sec;
    }

    /**
     * saveRecord checks against this wrapper and prefers it over the live one.
     */
    public void setCurrentMusicWrapper(KGMusicWrapper wrapper) {
        this.currentMusicWrapper = wrapper;
    }

    /**
     * The info is always kept in pendingSvInfo, but it is reported only in long-audio mode with a
     * current wrapper and non-null info. It stays set after reporting until resetSvData clears it.
     */
    private void reportPlaySource(SvVideoInfoEntity.DataBean playVideoInfo) {
        this.pendingSvInfo = playVideoInfo;
        if (!PlayerSettings.isLongAudio()) {
            return;
        }
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if ((wrapper == null) || (playVideoInfo == null)) {
            return;
        }
        String source = String.valueOf(PlayerSettings.getCcPlaySource());
        String newType = isNewSvCCFlagSet() ? "1" : "0";
        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "dk_ting_player_sv_play_source", "", source, newType,
                UmsAgent.EventParams.create()
                        .put("scid_albumid", String.valueOf(playVideoInfo.mixsongid))
                        .put("video_id", playVideoInfo.video_id)
                        .put("short_video_type", String.valueOf(playVideoInfo.dataType))
                        .put("tag_id", playVideoInfo.line)
                        .toEscapedJson());

        // Only the preference is cleared here. The in-memory flag keeps its value until
        // loadSvCCNewFlag reads the preference again.
        if (this.newSvCCFlag) {
            PreferenceUtils.put(KGCommonApplication.getContext(), "sv_cc_new_flag", Boolean.valueOf(false));
        }

        if (DebugLog.isLogEnabled()) {
            DebugLog.e("PlayerCCTabPresenter", "reportPlaySource ok metaDataChanged: " + ",dataType=" + playVideoInfo.dataType + ",line=" + playVideoInfo.line);
        }
    }

    public void reportPendingPlaySource() {
        if (this.pendingSvInfo != null) {
            reportPlaySource(this.pendingSvInfo);
        }
    }

    /**
     * Maps the click into two code strings. Up: with video enabled, "11"/"1" when recommendations
     * are allowed, otherwise "21"/"11"; with video disabled, "12"/"2" or "22"/"12". Down: svar1 is
     * "31" or "32", and ivar4 uses the 2x code on the first click and the 3x code afterwards.
     */
    public void reportSvButtonClick(boolean up, boolean needReport) {
        if (!needReport) {
            return;
        }
        boolean ccEnabled = PlayerSettings.isCcEnabled();
        String svar1;
        String ivar4;
        if (up) {
            boolean allowRec = !PreferenceManager2.getInstance().isAssetRecClosed();
            if (ccEnabled) {
                svar1 = allowRec ? "11" : "21";
                ivar4 = allowRec ? "1" : "11";
            } else {
                svar1 = allowRec ? "12" : "22";
                ivar4 = allowRec ? "2" : "12";
            }
        } else {
            boolean firstClick = !PreferenceManager2.getInstance().isSvButtonShown();
            if (ccEnabled) {
                svar1 = "31";
                ivar4 = firstClick ? "21" : "31";
            } else {
                svar1 = "32";
                ivar4 = firstClick ? "22" : "32";
            }
            // The first down click is recorded, so later clicks report the 3x ivar4 code.
            if (firstClick) {
                PreferenceManager2.getInstance().markSvButtonShown();
            }
        }
        SvVideoInfoEntity.DataBean oneSliceSvInfo = getVideoInfo();
        long mixId = PlaybackServiceUtil.getCurrentMixId();
        EasyTraceTask traceEvent = new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SV_SWITCHER_CLICK)
                .put("scid_albumid", String.valueOf(mixId));
        traceEvent.setIvar4(ivar4);
        // Video fields, including the _exp entries, are added only when slice info exists;
        // otherwise the trace carries just the mix id and ivar4.
        if (oneSliceSvInfo != null) {
            traceEvent.putAll(oneSliceSvInfo._exp)
                    .setSvar1(VideoTypeHelper.getTypeName(oneSliceSvInfo.dataType))
                    .setSvar2(oneSliceSvInfo.video_id)
                    .setIvar1((oneSliceSvInfo.isStar) ? "1" : "0")
                    .setIvarr2(String.valueOf(oneSliceSvInfo.room_id))
                    .setIvar3(String.valueOf(oneSliceSvInfo.live_type))
                    .setAbsSvar5(oneSliceSvInfo.line);
        }
        StatisticsReporter.report(traceEvent);
        UmsAgent.onEventWithBuilder("dk_ting_player_sv_button_switcher_click", UmsAgent.EventParams.create()
                .put("scid_albumid", String.valueOf(mixId))
                .put("svar1", svar1));
    }

    /**
     * Type 1 carries the new position, a boolean and the last position as arguments 0, 1 and 2.
     * Type 2 carries a type and a current position.
     */
    public void onEventMainThread(PlayerSwipeTabViewPagerLayout.SwipeTabEvent event) {
        if ((getView() == null) || (!ContributeBtnManager.isSupportSvMode())) {
            return;
        }
        switch (event.getWhat()) {
            case 1:
                int position = ((Integer) event.getArgument(0)).intValue();
                int lastPosition = ((Integer) event.getArgument(2)).intValue();
                // A repeated selection of the same page is ignored, so previousPageIndex keeps the
                // page that was really left.
                if (position == this.currentPageIndex) {
                    return;
                }
                this.previousPageIndex = this.currentPageIndex;
                this.currentPageIndex = position;
                boolean scrollSvPage = 0 == this.currentPageIndex;
                boolean scrollLyricPage = (1 == this.currentPageIndex) && (lastPosition == 3);
                // A switch with code 2 is reported only when moving from page 3 to page 1 and
                // argument 1 is true.
                if ((!scrollSvPage) && (scrollLyricPage) && (((Boolean) event.getArgument(1)).booleanValue())) {
                    ShortVideoReporter.reportSwitch(2, this.previousPageIndex);
                }
                this.isPageFirst = scrollSvPage;
                this.lyricsPageShown = scrollLyricPage;
                // Off the lyric page, the exit code is 1 for page 0 and 2 for any other page.
                if (!this.lyricsPageShown) {
                    reportPageExit(this.currentPageIndex == 0 ? 1 : 2);
                }
                break;
            case 2:
                Integer type = (Integer) event.getArgument(0);
                int cur = ((Integer) event.getArgument(1)).intValue();
                if (type != null) {
                    // A switch with code 1 is reported only for type 1 with current position 3.
                    if ((1 == type.intValue()) && (cur == 3)) {
                        ShortVideoReporter.reportSwitch(1, this.previousPageIndex);
                    }
                }
                break;
        }
    }

    public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
        if (getView() == null) {
            return;
        }
        switch (event.getWhat()) {
            case 2:
            // Types 2 and 3 set lyric line mode 1 and post ToggleEvent(false); type 1 does the
            // reverse. Each reports a lyrics click.
            case 3:
                SettingPreferences.getInstance().setKgShortVideoNewLyricLineMode(1);
                EventBus.getDefault().post(new ToggleEvent(false));
                reportLyricsClick(1);
                break;
            case 1:
                SettingPreferences.getInstance().setKgShortVideoNewLyricLineMode(0);
                EventBus.getDefault().post(new ToggleEvent(true));
                reportLyricsClick(2);
                break;
            case 31:
                if (!PlayerSettings.isLongAudio()) {
                    return;
                }

                // Reported at most once per day.
                if (!DateUtils2.isSameDayAsNow(
                        (Long) PreferenceUtils.get(KGApplication.getContext(), "sv_cc_lyric_report_time", Long.valueOf(0L)))) {
                    boolean isLyricUnavailable = LyricStateChecker.isLyricUnavailable();
                    PreferenceUtils.put(KGApplication.getContext(), "sv_cc_lyric_report_time", Long.valueOf(System.currentTimeMillis()));
                    // The tag is "3" when lyrics are unavailable, otherwise "1" when the entry is
                    // shown and "2" when it is not.
                    String tag = isLyricUnavailable ? "3" : PlayerSettings.isShowCcEntry() ? "1" : "2";
                    UmsAgent.onEventWithThreeParams(KGApplication.getContext(), "dk_ting_player_sv_lyrics", null, tag,
                            "",
                            UmsAgent.EventParams.create().put("enterpos",
                                    CcTabController.getBlankClickFlag()).toEscapedJson());

                    StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SV_LYRICS_SHOW).setSvar1(tag));
                }
                break;
        }
    }

    /**
     * Static, so it can report without a presenter. It does nothing outside long-audio mode, and
     * the tag is the number as text.
     */
    public static void reportLyricsClick(int lrc) {
        if (!PlayerSettings.isLongAudio()) {
            return;
        }

        String tag = lrc + "";
        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(),
                EasyTraceKeys.SV_LYRICS_CLICK).setSvar1(tag));

        UmsAgent.onEventWithThreeParams(KGApplication.getContext(), "dk_ting_player_sv_lyrics_click", null, tag,
                "",
                UmsAgent.EventParams.create().put("enterpos",
                        CcTabController.getBlankClickFlag()).toEscapedJson());
    }

    public void onEventMainThread(PlayerVisibleEvent event) {
        if ((getView() == null) || (!ContributeBtnManager.isSupportSvMode())) {
            return;
        }
        if (this.lyricsPageShown) {
            reportPageExit(3);
        }
    }

    /**
     * Sends the view's current slice info along with the exit code.
     */
    private void reportPageExit(int pageSelect) {
        ShortVideoReporter.reportSwitchExit(getView().getOneSliceSvInfo(), pageSelect);
    }

    /**
     * Opening is refused while the young-mode dialog is needed, and the show event is posted
     * instead. Otherwise the play source becomes 13 when open and 1 when closed, and the top alpha
     * is set to 1 or 0 to match.
     */
    public void switchSvMode(boolean isOpen, boolean checkVisibility) {
        if ((isOpen) && (YoungModeManager.shouldShowDialog())) {
            EventBus.getDefault().post(new YoungModeShowEvent());
            return;
        }

        PlayerSettings.setCcPlayFlag(isOpen);
        if (isOpen) {
            PlayerSettings.setCcPlaySource(13);
        } else {
            PlayerSettings.setCcPlaySource(1);
        }

        PlayerEventBus.post(new TopAlphaEvent((short) 6, isOpen ? 1.0F : 0.0F));
    }

    /**
     * Comes from the view, not from the field set by setPlayerFragment, and is null when no view
     * is attached.
     */
    @Override
    public PlayerFragment getPlayerFragment() {
        PlayerCCTabLayout view = getView();
        return view != null ? view.getPlayerFragment() : null;
    }

    public void onSvRelease() {

    }

    /**
     * Routes the video player's IPlayerLog calls to DebugLog at matching levels. Each tag is
     * prefixed with "svPlayerTag ", and nothing is written unless DebugLog.debug is set.
     */
    public static class SvPlayerLogger
            implements IPlayerLog {
        private final String logTag;

        public SvPlayerLogger() {
            this.logTag = "svPlayerTag";
        }

        @Override
        public void e(String clazz, String msg) {
            if (DebugLog.debug) {
                DebugLog.e("svPlayerTag " + clazz, msg);
            }
        }

        @Override
        public void d(String clazz, String msg) {
            if (DebugLog.debug) {
                DebugLog.d("svPlayerTag " + clazz, msg);
            }
        }

        @Override
        public void i(String clazz, String msg) {
            if (DebugLog.debug) {
                DebugLog.i("svPlayerTag " + clazz, msg);
            }
        }

        @Override
        public void w(String clazz, String msg) {
            if (DebugLog.debug) {
                DebugLog.w("svPlayerTag " + clazz, msg);
            }
        }

        @Override
        public void v(String clazz, String msg) {
            if (DebugLog.debug) {
                DebugLog.v("svPlayerTag " + clazz, msg);
            }
        }
    }
}
