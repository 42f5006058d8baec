/*
 * Decides what the player page's top panel shows for the current song and keeps it in step with
 * playback and page events. Each refresh resets the tri-state flags and checks a chain of blocking
 * filters. It then starts two independent streams: a repeating live-bubble query (showRecallPanel
 * into scheduleQueryEntity) and a one-shot content query (loadStarAlbum into buildAdResult), which
 * picks a star live announcement, an ad record, a comment ad or a banner in that priority. Both
 * streams write shared fields (pendingShown, fanxingShown, pendingAd, bannerShown, fanxingResult)
 * on the main thread, and showPendingPanel and postBubbleStatus act only once the fields they read
 * are settled. cancelAndClose and release tear the queries down.
 */
package com.zaltatro.android.app.player.toppop;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ksplugin.DisplayIntervalUtil;
import com.zaltatro.android.adjump.AdUnifiedJumper;
import com.zaltatro.android.ads.model.bean.PlayerBannerResult;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.lockscreen.LockScreenPresenter;
import com.zaltatro.android.app.player.PlayerContract;
import com.zaltatro.android.app.player.PlayerCountHelper;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.domain.PlayerDomainBase;
import com.zaltatro.android.app.player.domain.ad.AdDbHelper;
import com.zaltatro.android.app.player.domain.ad.AdManager;
import com.zaltatro.android.app.player.domain.ad.model.AdItem;
import com.zaltatro.android.app.player.domain.ad.model.AdRecordHelper;
import com.zaltatro.android.app.player.domain.func.data.MarginChangedEvent;
import com.zaltatro.android.app.player.domain.func.data.PanelRefreshEvent;
import com.zaltatro.android.app.player.domain.func.data.PlayPauseEvent;
import com.zaltatro.android.app.player.domain.func.data.PlayerStopEvent;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.PlayerVisibilityEvent;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.toppop.banner.PlayerAdSelecter;
import com.zaltatro.android.app.player.toppop.banner.PlayerAdStorageDealer;
import com.zaltatro.android.app.player.toppop.banner.PlayerBannerStatistics;
import com.zaltatro.android.app.player.toppop.banner.PopConfig;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentADForPlayPage;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentAdUtil;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentBottomAdView;
import com.zaltatro.android.app.player.toppop.filter.ShowFilter;
import com.zaltatro.android.app.player.toppop.manager.TopPopPosition;
import com.zaltatro.android.app.player.toppop.record.UniqueRecord;
import com.zaltatro.android.app.player.toppop.record.UniqueRecordDao;
import com.zaltatro.android.app.player.toppop.state.StateFlags;
import com.zaltatro.android.audiobook.livepandent.LiveSwitchFlags;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.gifcomment.search.VisibilityChangedRelativeLayout;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.netmusic.PlayerTraceReporter;
import com.zaltatro.android.netmusic.discovery.helper.DiscoveryHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import android.support.percent.PercentRelativeLayout;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.audioad.AudioAdManager;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.AdRecordStatTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.CornerTransformation;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 播放页头部气泡控制器
 */
public class TopPopPanelController extends PlayerDomainBase {
    /**
     * 影响气泡逻辑的状态
     */
    private Boolean fanxingShown = null;//直播是否已显示
    /**
     * Both this and fanxingShown are tri-state: null means the matching query has not answered
     * since the last resetState. postBubbleStatus waits for both, and reportLiveEntryResult and
     * reportLiveEntryCancel wait for this one.
     */
    Boolean pendingShown = null;//气泡是否已显示

    TopPopLayout layout;
    /**
     * Must be a PlayerFragment, because the cover filter in initRecallRules casts it
     * unconditionally whenever the filter chain is evaluated.
     */
    DelegateFragment fragment;
    private PlayerContract playerControl;
    /**
     * Shared singleton that runs the actual lookups; per-song results are kept in bannerCache,
     * keyed by the current song's author id names.
     */
    private TopPopQueryHelper bannerSource = TopPopQueryHelper.getInstance();
    /**
     * Shared cache: getListener and setListener hold one PanelAdResult per song, and the live
     * results are cached per query entity. clearListener is called after the user acts on a pop,
     * so the next buildAdResult queries afresh instead of reusing the old result.
     */
    TopPopDataKeeper bannerCache = TopPopDataKeeper.getInstance();

    /**
     * Last result produced by buildAdResult. It is written on an io thread inside the synchronized
     * block and read on the main thread by hasValidCommentAd, showCommentAd and getStarCmtData; it
     * may be the same object that bannerCache holds.
     */
    private PanelAdResult adResult;

    /**
     * True from scheduleQueryEntity until reportLiveEntryCancel. While it is false, each polling
     * tick restarts the APM timing, and reportLiveEntryStart tags the sample "1" or "2" from it.
     */
    private boolean liveFromPanel = false;
    /**
     * Set once loadStarAlbum has an answer or an error. With the preload switch on,
     * showPendingPanel refuses to show the live bubble until then, so a star live announcement can
     * still take precedence.
     */
    boolean bannerShown = false;//广告信息是否已加载完成
    /**
     * True when loadStarAlbum showed a star live announcement, an ad record or a comment ad;
     * startBannerQuery then returns early so a banner never covers them. A banner, or nothing at
     * all, sets it back to false.
     */
    boolean hasHigherContent = false;//是否显示过比较靠前的信息

    /**
     * Created on the constructing thread's Looper, so the constructor must run on a Looper thread.
     * It carries the preload callback, the delayed polling restart and the 5-second banner hide;
     * removeCallbacksAndMessages(null) in several places cancels all of them at once.
     */
    private final Handler handler;

    /**
     * Set true when showCommentAd shows the bottom comment ad and false on a song-switch refresh;
     * exposed through getDismissed.
     */
    private boolean dismissed = false;
    /**
     * Looked up lazily on the first successful showCommentAd, which also attaches its listeners
     * and bottom margin once.
     */
    private CommentBottomAdView commentAdView;

    /**
     * Star live announcement chosen for the current song. With the preload switch on, it
     * suppresses the live bubble in showPendingPanel while valid, and while it is set
     * resetLiveTracker leaves liveTracker running.
     */
    AdItem pendingAd;
    /**
     * bannerTracker is the tracker attached to the live bubble through the UI listener in
     * showPendingPanel; liveTracker follows pendingAd.
     */
    private TopPopReporter bannerTracker;
    TopPopReporter liveTracker;
    /**
     * Row limit passed to UniqueRecordDao.trim once per controller, on a background thread.
     */
    private final int maxCount = 30;
    /**
     * Copy of the last query given to scheduleQueryEntity. It is volatile because the polling map
     * runs on an io thread and compares against it to drop ticks of a superseded query, while the
     * main thread replaces it.
     */
    private volatile FanxingQueryEntity currentQuery = null;
    /**
     * Filter chain built in initRecallRules: isBlocked closes the whole panel, while the
     * canShowFlag checks gate the individual content kinds.
     */
    ShowFilter recallManager = new ShowFilter();

    /**
     * The filters must exist before the first refreshPanel, which is why initRecallRules runs
     * here. The trim of stored album records runs asynchronously and does not delay construction.
     */
    public TopPopPanelController(TopPopLayout layout, DelegateFragment fragment, PlayerContract control) {
        this.fragment = fragment;
        this.layout = layout;
        this.playerControl = control;

        handler = new Handler();
        initRecallRules();
        initAlbumCache();
        bannerTracker = new TopPopReporter();
        liveTracker = new TopPopReporter();
    }

    /**
     * Clears the list before adding, so calling it again does not duplicate filters. Each
     * condition is evaluated live whenever the chain is checked, not captured here, so state
     * changes between refreshes are seen.
     */
    private void initRecallRules() {
        recallManager.clearFilters();
        recallManager.addFilter(new ShowFilter.FilterCondition() {
            @Override
            public boolean isBlocking() {
                // Blocks while an audio ad is current.
                return AudioAdManager.getInstance().getCurrentAd() != null;
            }

            @Override
            public String getName() {
                return "AudioAdRecall";
            }
        });
        recallManager.addFilter(new ShowFilter.FilterCondition() {
            @Override
            public boolean isBlocking() {
                return DiscoveryHelper.isOnlineHornShowing();
            }

            @Override
            public String getName() {
                return "OnlineHorn";
            }
        });
        recallManager.addFilter(new ShowFilter.FilterCondition() {
            @Override
            public boolean isBlocking() {
                // Blocks while the player fragment reports a cover or an ad on screen.
                PlayerFragment playerFragment = (PlayerFragment) fragment;
                return playerFragment.isCoverOrAdShowing();
            }

            @Override
            public String getName() {
                return "AudioAd";
            }
        });
        recallManager.addFilter(new ShowFilter.FilterCondition() {
            @Override
            public boolean isBlocking() {
                return PlayerSettings.isLongAudioEnabled();
            }

            @Override
            public String getName() {
                return "SvShow";
            }
        });
        recallManager.addFilter(new ShowFilter.FilterCondition() {
            @Override
            public int getFlag() {
                // Never blocks; it restricts by mask instead. With long audio active the mask is
                // 0b0000_1010 (values 2 and 8) when the star pendant switch is on, or 0b0000_1000
                // (8 only) when it is off. Otherwise it is 0b0001_1111, setting 1, 2, 4, 8 and 16,
                // the same numbers that appear in the canShowFlag method names.
                if (LongAudioUtils.isLongAudioActive()) {
                    return LiveSwitchFlags.isStarPandentEnabled() ? 0b0000_1010 : 0b0000_1000;
                } else {
                    return 0b0001_1111;
                }
            }

            @Override
            public boolean isBlocking() {
                return false;
            }

            @Override
            public String getName() {
                return "LongAudioMode";
            }
        });
        recallManager.addFilter(new ShowFilter.FilterCondition() {
            @Override
            public boolean isBlocking() {
                // Blocks only in the Run background style.
                return PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run;
            }

            @Override
            public String getName() {
                return "RunningMode";
            }
        });
        recallManager.addFilter(new ShowFilter.FilterCondition() {
            @Override
            public boolean isBlocking() {
                // Blocks only when PlayerSettings.blurLevel is exactly 3; any other level passes.
                return PlayerSettings.blurLevel == 3;
            }

            @Override
            public String getName() {
                return "LYRIC_XFULL";
            }
        });

        recallManager.addFilter(new ShowFilter.FilterCondition() {
            @Override
            public boolean isBlocking() {
                // Blocks while the short-video anchor guide is showing; loadStarAlbum and
                // showPendingPanel check the same flag separately.
                return ShortVideoGuideForAnchorLayout.isShowing();
            }

            @Override
            public String getName() {
                return "chuanchuan_guide";
            }
        });
    }

    /**
     * 头部view可用性
     *
     * @param enabled
     */
    public void setImportantForAccessibility(boolean enabled) {
        // NO_HIDE_DESCENDANTS hides the layout together with its whole subtree from accessibility
        // services, not just the container.
        layout.setImportantForAccessibility(enabled
                ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    @Override
    protected String getTag() {
        return this.getClass().getSimpleName();
    }


    /**
     * Only logs; the mini and extra-full modes leave the panel as it is, while showFullMode hides
     * the content pop.
     */
    public void showMiniMode() {
        if (DebugLog.isDebugEnabled) DebugLog.debug("TopPopPanelController", "showMiniMode");
    }

    public void showFullMode() {
        if (DebugLog.isDebugEnabled) DebugLog.debug("TopPopPanelController", "showFullMode");
        if (layout != null) {
            layout.setLeftLayoutVisible(false);
        }
    }

    public void showXFullMode() {
        if (DebugLog.isDebugEnabled) DebugLog.debug("TopPopPanelController", "showXFullMode");
    }

    public void showMiniModeByKey(String key) {
        if (DebugLog.isDebugEnabled) DebugLog.debug("TopPopPanelController", "showMiniMode");
    }

    /**
     * 切歌后重新计算气泡显隐
     */
    public void refreshPanel(boolean needReport) {
        // Runs on every refresh, so both tri-state flags read as undecided until the new queries
        // answer.
        resetState();
        // needReport marks a real song switch: it also clears the previous song's UI and trackers
        // and drops every pending handler task.
        if (needReport) {
            layout.resetOnSongSwitch();
            hideCommentAdView();
            this.setDismissed(false);
            handler.removeCallbacksAndMessages(null);
            resetLiveTracker();
            resetBannerTracker();
            layout.setFxListEnabled(false);
        }

        // The blocking check runs before any query, so a blocked state cancels all subscriptions
        // and closes every pop rather than only skipping new ones.
        if (recallManager.isBlocked()) {
            cancelAndClose();
            return;
        }

        // The live-bubble query and the content query run in parallel. Flag 1 gates only the live
        // bubble; loadStarAlbum applies its own flags inside buildAdResult.
        if (recallManager.canShowFlag1()) {
            showRecallPanel(needReport);
        }

        loadStarAlbum(needReport);
    }


    /**
     * hasHigherContent and adResult are left as they are; loadStarAlbum replaces them when its
     * result arrives.
     */
    private void resetState() {
        fanxingShown = null;
        pendingShown = null;
        bannerShown = false;
        pendingAd = null;
        fanxingResult = null;
    }

    /**
     * 更新顶部间距
     *
     * @param event
     */
    public void onEventMainThread(MarginChangedEvent event) {
        // The margin values come from margins rather than the event: offsetY in long-audio mode,
        // offsetX otherwise. Posting to the layout applies the change on its next UI pass, after
        // pending layout work.
        if (layout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            layout.post(new Runnable() {
                @Override
                public void run() {
                    if (LongAudioUtils.isLongAudioActive()) {
                        ViewGroup.MarginLayoutParams.class.cast(layout.getLayoutParams()).topMargin = margins.offsetY;
                    } else {
                        ViewGroup.MarginLayoutParams.class.cast(layout.getLayoutParams()).topMargin = margins.offsetX;
                    }
                    layout.requestLayout();
                }
            });
        }
    }

    /**
     * When enabled, flags.count becomes the stored long-audio offset and is applied at once, so
     * later MarginChangedEvent handling reuses it. When disabled, offsetY is kept but the offsetX
     * margin is applied.
     */
    public void onEventMainThread(final StateFlags flags) {
        if (layout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            layout.post(new Runnable() {
                @Override
                public void run() {
                    if (flags.enabled) {
                        if (DebugLog.isDebugEnabled) {
                            DebugLog.info("TopPopPanelController", "event.topAlbumViewHeight:" + flags.count);
                        }
                        margins.offsetY = flags.count;
                        ViewGroup.MarginLayoutParams.class.cast(layout.getLayoutParams()).topMargin = margins.offsetY;
                        layout.requestLayout();
                    } else {
                        ViewGroup.MarginLayoutParams.class.cast(layout.getLayoutParams()).topMargin = margins.offsetX;
                        layout.requestLayout();
                    }
                }
            });
        }
    }

    /**
     * A refresh event closes the panel rather than re-running refreshPanel, so it stays closed
     * until the next refreshPanel or restoreState.
     */
    public void onEventMainThread(PanelRefreshEvent event) {
        cancelAndClose();
    }

    /**
     * Pausing or resuming keeps the content pop; only its title is refreshed and the live bubble
     * animates away.
     */
    public void onEventMainThread(PlayPauseEvent event) {
        layout.refreshTitle();
        layout.animateDismissZhibo();
    }

    /**
     * Stopping playback cancels every query and pending task as well as closing the panel.
     */
    public void onEventMainThread(PlayerStopEvent event) {
        cancelAndClose();
    }

    /**
     * 顶部间距集合
     */
    private DragOffset margins = new DragOffset();

    /**
     * Each loadStarAlbum call unsubscribes the previous one, so a late result for an old song
     * cannot be shown.
     */
    Subscription starAlbumSubscription;

    private void loadStarAlbum(final boolean needReport) {
        // Clearing the handler here also cancels the banner auto-hide and any scheduled polling
        // restart left from the previous song.
        handler.removeCallbacksAndMessages(null);
        if (starAlbumSubscription != null) {
            starAlbumSubscription.unsubscribe();
        }

        // buildAdResult runs on an io thread and emits once without completing; the fragment
        // binding ends the stream at DESTROY.
        starAlbumSubscription = Observable.create(new Observable.OnSubscribe<PanelAdResult>() {
            @Override
            public void call(Subscriber<? super PanelAdResult> subscriber) {
                subscriber.onNext(buildAdResult(needReport, new AdCallback() {
                    @Override
                    public void onAdLoaded(final PanelAdResult result) {
                        // With the preload switch on, the live bubble does not wait for the whole
                        // content query. onAdLoaded fires as soon as the announcement step is
                        // done, and the posted task sets bannerShown and pendingAd so
                        // showPendingPanel can decide between announcement and live bubble early.
                        // Without the switch this callback does nothing.
                        if (ConfigManager.getInstance()
                                .getBoolean(FanxingKeys.PLAYER_LIVE_PRELOAD)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    bannerShown = true;

                                    if ((result.adItem != null && result.adItem.isValid()) &&
                                            AdManager.getInstance().isEnabled() && !ShortVideoGuideForAnchorLayout.isShowing()) {
                                        pendingAd = result.adItem;
                                    }
                                    showPendingPanel();
                                }
                            });
                        }
                    }

                    // Only onAdLoaded is acted on here; the other two stages are ignored.
                    @Override
                    public void onAdSkipped(PanelAdResult result) {

                    }

                    @Override
                    public void onAdFailed(PanelAdResult result) {

                    }
                }));
            }
        }).compose(fragment.bindUntilEvent(FragmentLifecycleEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PanelAdResult>() {
                    @Override
                    public void call(final PanelAdResult s) {
                        // Set before any early return so showPendingPanel is no longer held back,
                        // even when nothing is shown.
                        bannerShown = true;
                        // Drops a result delivered after loadStarAlbum or cancelSubscriptions has
                        // already unsubscribed this stream.
                        if (starAlbumSubscription != null && starAlbumSubscription.isUnsubscribed()) {
                            if (DebugLog.isDebugEnabled) {
                                DebugLog.info("starAlbumSubscription", "starAlbumSubscription unsubscribe,return ");
                            }
                            return;
                        }

                        // Returning here leaves pendingShown null and skips showCommentAd and
                        // postBubbleStatus, so the combined bubble event and the APM reports keep
                        // waiting.
                        if (ShortVideoGuideForAnchorLayout.isShowing()) {//有浮层的时候不显示
                            return;
                        }

                        // Branches are tried in a fixed priority: star live announcement (position
                        // 2), ad record (4), comment ad (16), banner (8), else nothing (1). Only
                        // the first match is shown, and the first three set hasHigherContent so
                        // startBannerQuery stays off.
                        if ((s.adItem != null && s.adItem.isValid()) && AdManager.getInstance().isEnabled()) {
                            pendingShown = true;
                            pendingAd = s.adItem;
                            hasHigherContent = true;

                            StatisticsReporter.report(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.STAR_LIVE_POP_SHOW).setSvar1(s.adItem.starId));
                            // If the live bubble is on screen when this pop takes the slot, the
                            // no-bubble dismiss statistic is sent.
                            if (layout.isZhiboShowing()) {
                                noBubbleAction.onAction();
                            }
                            TopPopPosition.getInstance().setPosition(2, true);
                            layout.showSongPop(s.adItem,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                DataCollector.getInstance().onViewClick(view);
                                            } catch (Throwable ignored) {
                                            }
                                            // Entering from long-audio mode uses a different
                                            // Source; the room id is set only when present,
                                            // otherwise entry goes by star id alone.
                                            Source source = !LongAudioUtils.isLongAudioActive()
                                                    ? Source.TING_STAR_LIVE : Source.KG_LONG_RADIO_FOR_PLAYER_STAR;
                                            LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain()
                                                    .setLiveRoomType(LiveRoomType.PC)
                                                    .setSource(source);
                                            if (!TextUtils.isEmpty(s.adItem.roomId)) {
                                                builder.setRoomIdFromLong(Long.valueOf(s.adItem.roomId));
                                            }
                                            builder.setStarId(s.adItem.starId).enter(KGCommonApplication.getContext());

                                            // After opening the live room, a playing song is
                                            // paused.
                                            if (PlaybackServiceUtil.isPlaying()) {
                                                PlaybackServiceUtil.pause();
                                            }

                                            //新增明星直播弹窗的统计：
                                            StatisticsReporter.report(
                                                    new EasyTraceTask(fragment.getContext(), EasyTraceEvent.STAR_LIVE_POP_CLICK)
                                                            .setSvar1(s.adItem.starId)
                                            );
                                            if (layout.isZhiboShowing()) {
                                                bannerAction.onAction();
                                            }
                                            TopPopReporter.reportClick(s.adItem);
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                DataCollector.getInstance().onViewClick(view);
                                            } catch (Throwable ignored) {
                                            }
                                            // Closing the announcement disables AdManager, which
                                            // the announcement lookup, this branch and the
                                            // pendingAd checks all require.
                                            hideTopPop();
                                            PlayerEventBus.post(new PlayerEvent((short) 33, false));

                                            AdManager.getInstance().setEnabled(false);
                                            liveTracker.finishShow(true);

                                            // With preload on, clearing pendingAd removes the
                                            // block in showPendingPanel, so the live-bubble query
                                            // starts again now instead of waiting for the next
                                            // song.
                                            if (ConfigManager.getInstance()
                                                    .getBoolean(FanxingKeys.PLAYER_LIVE_PRELOAD)) {
                                                pendingShown = false; //已经叉掉，可以把气泡显示出来
                                                pendingAd = null;//置空了，就不会出通告
                                                if (recallManager.canShowFlag1()) {
                                                    showRecallPanel(needReport);
                                                }
                                            }
                                        }
                                    });

                            liveTracker.reportShow(s.adItem);
                        } else if (s.recordItem != null) {
                            // pendingAd is cleared because an ad record is not an announcement,
                            // which leaves the live bubble free to show alongside it.
                            pendingShown = true;
                            pendingAd = null;//置空了，就不会出通告
                            hasHigherContent = true;

                            AdRecordStatTask recordTask = new AdRecordStatTask(fragment.getContext(), EasyTraceEvent.AD_RECORD_POP_SHOW);
                            recordTask.setSvar2(String.valueOf(0L)).setSvar1(AdRecordHelper.getStatName(s.recordItem));
                            recordTask.setAdExtra(AdRecordHelper.getStatExtra(s.recordItem));
                            StatisticsReporter.report(recordTask);

                            if (layout.isZhiboShowing()) {
                                noBubbleAction.onAction();
                            }

                            // reported is true when the result came from bannerCache, so an album
                            // record's show count grows once per fresh query, not on every restore
                            // of the same song.
                            if (!s.reported) {
                                if (!TextUtils.isEmpty(s.recordItem.getUniqueKey())) {
                                    recordAdRecord(s.recordItem);
                                }
                            }

                            TopPopPosition.getInstance().setPosition(4, true);
                            layout.showItemPop(s.recordItem,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                DataCollector.getInstance().onViewClick(view);
                                            } catch (Throwable ignored) {
                                            }
                                            // Album ads are removed from the local ad store on
                                            // click, and the per-song cache is cleared so the
                                            // result is not served again.
                                            if (layout.isZhiboShowing()) bannerAction.onAction();
                                            if (s.recordItem.isAlbumAd()) {
                                                hideTopPop();
                                                bannerCache.clearListener();
                                                AdDbHelper.removeAd(s.recordItem.getUniqueKey());
                                            }
                                            AdRecordHelper.handleClick(s.recordItem);
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                DataCollector.getInstance().onViewClick(view);
                                            } catch (Throwable ignored) {
                                            }
                                            // Closing also disables AdManager and removes the
                                            // record by its key for every record, while the click
                                            // path removes only album ads.
                                            hideTopPop();
                                            bannerCache.clearListener();
                                            PlayerEventBus.post(new PlayerEvent((short) 33, false));

                                            AdManager.getInstance().setEnabled(false);
                                            AdDbHelper.removeAd(s.recordItem.getUniqueKey());
                                        }
                                    });
                        } else if (hasValidCommentAd()) {// CmtBottomAd
                            // The condition checks the adResult field, which buildAdResult set to
                            // the emitted value unless a later call has replaced it.
                            pendingShown = true;
                            pendingAd = null;
                            hasHigherContent = true;

                            if (layout.isZhiboShowing()) {
                                noBubbleAction.onAction();
                            }

                            //评论广告展示统计
                            CommentAdUtil.reportExposure(s.commentAd, EasyTraceKeys.CMT_AD_EXPOSE);

                            TopPopPosition.getInstance().setPosition(16, true);
                            layout.showAdPop(s.commentAd,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                DataCollector.getInstance().onViewClick(v);
                                            } catch (Throwable ignored) {
                                            }
                                            CommentAdUtil.reportExposure(s.commentAd, EasyTraceKeys.CMT_AD_CLICK);

                                            // When jumping is not allowed, the click is still
                                            // reported but the pop stays and nothing else happens.
                                            if (!MusicZoneUtils.checkCanJump(fragment.getContext(), true)) {
                                                return;
                                            }

                                            CommentAdUtil.handleAdClick(fragment, s.commentAd);
                                            // Blacklisting the id keeps buildAdResult and the
                                            // validity checks from offering this comment ad again.
                                            CommentAdUtil.addToBlackList(s.commentAd.getId());
                                            hideTopPop();
                                            bannerCache.clearListener();
                                            PlayerEventBus.post(new PlayerEvent((short) 33, false));
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                DataCollector.getInstance().onViewClick(v);
                                            } catch (Throwable ignored) {
                                            }
                                            CommentAdUtil.reportExposure(s.commentAd, EasyTraceKeys.CMT_AD_CLOSE);

                                            hideTopPop();
                                            bannerCache.clearListener();
                                            PlayerEventBus.post(new PlayerEvent((short) 33, false));

                                            // The close path also blacklists the ad and counts it
                                            // toward the monthly limit; these writes run off the
                                            // main thread.
                                            BackgroundExecutor.runAsync(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CommentAdUtil.addToBlackList(s.commentAd.getId());
                                                    CommentAdUtil.recordBottomAdShown();
                                                    CommentAdUtil.incrementMonthlyCount();
                                                }
                                            });
                                        }
                                    });
                        } else if (s.bannerBean != null && s.bannerBean.isValid()) {//显示一级页banner
                            // A banner leaves hasHigherContent false, so a later startBannerQuery
                            // may still replace it.
                            pendingShown = true;
                            pendingAd = null;
                            hasHigherContent = false;

                            if (layout.isZhiboShowing()) noBubbleAction.onAction();
                            showBannerAd(s.bannerBean);
                        } else {
                            // With nothing to show, position 1 is recorded and pendingShown
                            // becomes false, so postBubbleStatus can fire once the live answer
                            // arrives.
                            hasHigherContent = false;
                            TopPopPosition.getInstance().setPosition(1, true);
                            layout.dismissLeftLayout();
                            pendingShown = false;
                            pendingAd = null;
                        }
                        // The bottom comment ad is separate from the top pop chosen above;
                        // showCommentAd applies its own checks and may show in addition.
                        showCommentAd();
                        postBubbleStatus();
                        // Finishes the announcement tracker only when no announcement was chosen
                        // this time.
                        resetLiveTracker();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // With preload on, an error counts as finished loading so a waiting live
                        // bubble is not held back indefinitely; pendingShown stays null.
                        if (ConfigManager.getInstance()
                                .getBoolean(FanxingKeys.PLAYER_LIVE_PRELOAD)) {//出错也算加载完成了
                            bannerShown = true;
                            showPendingPanel();
                        }
                        DebugLog.logError(throwable);
                    }
                });

    }

    /**
     * With the comment ad switch on, validity means isStarLandValid, otherwise isValid. Both
     * variants also require the monthly allowance and a non-blacklisted id, and it returns false
     * before the first buildAdResult.
     */
    final boolean hasValidCommentAd() {
        if (adResult == null) return false;
        if (CommentAdUtil.isCmtAdEnabled()) {
            return CommentAdUtil.isMonthlyAdAllowed()
                    && adResult.commentAd != null
                    && adResult.commentAd.isStarLandValid()
                    && !CommentAdUtil.isInBlackList(adResult.commentAd.getId());
        } else {
            return CommentAdUtil.isMonthlyAdAllowed()
                    && adResult.commentAd != null
                    && adResult.commentAd.isValid()
                    && !CommentAdUtil.isInBlackList(adResult.commentAd.getId());
        }
    }

    public boolean getDismissed() {
        return dismissed;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    /**
     * Returns null when no query has run yet or the current result has no comment ad.
     */
    public CommentADForPlayPage.StatCmtData getStarCmtData() {
        if (adResult != null && adResult.commentAd != null) {
            return adResult.commentAd.getStar_cmt_data();
        }
        return null;
    }

    /**
     * Shows the bottom comment ad near the seek bar. It needs a valid, non-blacklisted ad, the
     * switch on with valid comment data, and canShowCmtBottomAd; if any check fails it returns
     * with no side effects. Once shown, the id is blacklisted at once, so this path shows each
     * comment ad at most once.
     */
    final void showCommentAd() {
        if (adResult == null) return;
        if (adResult.commentAd == null
                || !adResult.commentAd.isValid()
                || CommentAdUtil.isInBlackList(adResult.commentAd.getId())
                || !(CommentAdUtil.isCmtAdEnabled() && adResult.commentAd.isCmtDataValid())
                || !CommentAdUtil.canShowCmtBottomAd()) {
            return;
        }

        // 记录一次展示
        CommentAdUtil.updateBottomAdShowTimes(true);

        CommentAdUtil.reportCmtClick(adResult.commentAd.getStar_cmt_data());

        // Marks the panel dismissed; refreshPanel(true) clears it again.
        setDismissed(true);

        CommentAdUtil.addToBlackList(adResult.commentAd.getId());

        // The view and its listeners are set up once; later calls reuse them and only refresh
        // colours, text, icon and position.
        if (commentAdView == null) {
            commentAdView = (CommentBottomAdView) fragment.findViewById(R.id.lh1);
            updateCommentAdMargin();
            commentAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable ignored) {
                    }

                    if (!MusicZoneUtils.checkCanJump(fragment.getContext(), true)) {
                        return;
                    }

                    PlayerEventBus.post(new PlayerEvent((short) 98, "播放页评论入口运营位"));
                    bannerCache.clearListener();
                    // A click hides the view and cancels its animation after clearing the per-song
                    // cache, so the next query starts fresh.
                    PlayerUtils.hideViews(commentAdView);
                    if (commentAdView != null) commentAdView.cancelAnimation();
                }
            });
            commentAdView.setChangedInterface(new VisibilityChangedRelativeLayout.OnVisibilityChangedListener() {
                @Override
                public void onVisibilityChanged(int dstPos) {
                    // Whenever the view becomes GONE, the per-song cache is cleared as well.
                    if (dstPos == View.GONE && bannerCache != null) {
                        bannerCache.clearListener();
                    }
                }
            });
        }
        commentAdView.updateColors();

        // Translations are reset before measuring, so offsets from a previous show do not skew the
        // screen positions read below.
        commentAdView.setTranslationX(0);
        commentAdView.getArrow().setTranslationX(0);

        // Follows the seek bar's vertical translation when that view exists.
        View seekbar = fragment.findViewById(R.id.co5);
        if (seekbar != null) {
            commentAdView.setTranslationY(seekbar.getTranslationY());
        }

        commentAdView.setupText(adResult.commentAd.getStar_cmt_data().getShort_content());

        commentAdView.setupIcon(adResult.commentAd.getPicurl());

        commentAdView.startAnimation();

        // measure(0, 0) passes UNSPECIFIED specs, giving the view's wrapped size for the centring
        // maths below without waiting for a layout pass.
        commentAdView.measure(0, 0);

        final View anchorView = fragment.findViewById(R.id.lg0);
        if (anchorView != null) {
            // After 300 ms the view is centred over the anchor and clamped to the screen; 300 ms
            // later the arrow is shifted to point at the anchor's centre. Example: an anchor at
            // x=900 that is 100 wide has centre 950. A 400-wide view wants 750, a 1080 screen caps
            // it at 680, and the arrow then moves by 950 minus its own centre.
            commentAdView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] anchorLocs = new int[2];
                    anchorView.getLocationOnScreen(anchorLocs);
                    final int anchorCenterX = anchorLocs[0] + anchorView.getMeasuredWidth() / 2;//锚点控件的中心点
                    int translationX = Math.max(anchorCenterX - commentAdView.getMeasuredWidth() / 2, 0);
                    int deviceWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
                    // The inner min keeps the limit at 0 when the view is wider than the screen,
                    // so translationX never goes negative.
                    translationX = Math.min(translationX, deviceWidth - Math.min(deviceWidth, commentAdView.getMeasuredWidth()));
                    commentAdView.setTranslationX(translationX);
                    commentAdView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int[] arrowLocs = new int[2];
                            commentAdView.getArrow().getLocationOnScreen(arrowLocs);
                            int arrowCenterX = arrowLocs[0] + commentAdView.getArrow().getMeasuredWidth()
                                    / 2;
                            int translationX = anchorCenterX - arrowCenterX;
                            commentAdView.getArrow().setTranslationX(translationX);
                        }
                    }, 300);
                }
            }, 300);
        }
    }

    /**
     * Sets the bottom margin as a percent of the parent, taken from one of three fraction
     * resources by density scale: 0, 1 or any other value. The params must be
     * PercentRelativeLayout's or the cast fails.
     */
    private void updateCommentAdMargin() {
        PercentRelativeLayout.LayoutParams lp = (PercentRelativeLayout.LayoutParams) commentAdView
                .getLayoutParams();

        //根据密度配置底部margin
        int densityType = PlayerSettings.getDensityScale();
        float density = 0.0f;
        switch (densityType) {
            case 0:
                density = fragment.getResources().getFraction(R.fraction.h, 1, 1);
                break;
            case 1:
                density = fragment.getResources().getFraction(R.fraction.i, 1, 1);
                break;
            default:
                density = fragment.getResources().getFraction(R.fraction.j, 1, 1);
                break;
        }

        lp.getPercentLayoutInfo().bottomMarginPercent = density;

        commentAdView.setLayoutParams(lp);
    }

    /**
     * Separate from starAlbumSubscription; each startBannerQuery call replaces it.
     */
    private Subscription bannerSubscription;

    /**
     * Local-only banner lookup for callers outside refreshPanel. The previous query is cancelled
     * even when hasHigherContent makes the call return early, so a stale banner cannot arrive
     * after a higher-priority pop.
     */
    public void startBannerQuery() {
        if (bannerSubscription != null) {
            bannerSubscription.unsubscribe();
        }

        if (hasHigherContent) {
            if (DebugLog.isDebugEnabled) DebugLog.info("TopPopPanelController", "have higher content.startBannerLocalQuery return");
            return;
        }

        bannerSubscription = Observable.create(new Observable.OnSubscribe<PlayerBannerResult.PlayerBannerBean>() {
            @Override
            public void call(Subscriber<? super PlayerBannerResult.PlayerBannerBean> subscriber) {
                // queryLocalBanner returns null when canShowPanel fails; the null is emitted and
                // only logged below.
                subscriber.onNext(queryLocalBanner());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PlayerBannerResult.PlayerBannerBean>() {
                    @Override
                    public void call(PlayerBannerResult.PlayerBannerBean bean) {
                        if (bean != null && bean.isValid()) {
                            showBannerAd(bean);
                        } else {
                            if (DebugLog.isDebugEnabled)
                                DebugLog.info("TopPopPanelController", "startBannerLocalQuery show error.because playerBannerBean not valid");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.logError(throwable);
                    }
                });
    }

    /**
     * Loads the banner image as a bitmap before showing anything, and nothing is shown if loading
     * fails. The 270x46 dp override with center crop and 46 dp corners sizes the image for the
     * pop.
     */
    final void showBannerAd(final PlayerBannerResult.PlayerBannerBean bean) {
        if (DebugLog.isDebugEnabled) DebugLog.info("TopPopPanelController", "showBannerAdWithGlideLoad");
        final AbsBaseActivity context = fragment.getContext();
        // glide加载
        final int radius = DisplayUtil.dip2px(context, 46);
        com.bumptech.glide.Glide.with(context)
                .load(bean.getBanner()).asBitmap()
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                        new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                        new CornerTransformation(context, radius, radius)})
                .override(DisplayUtil.dip2px(context, 270)
                        , DisplayUtil.dip2px(context, 46))
                .into(new com.bumptech.glide.request.target.SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                        showBannerImage(bean, (Bitmap) resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable drawable) {
                        super.onLoadFailed(e, drawable);
                    }
                });
    }

    /**
     * 显示一级banner
     *
     * @param bean
     * @param bitmap
     */
    private void showBannerImage(final PlayerBannerResult.PlayerBannerBean bean, Bitmap bitmap) {
        // The daily cap is checked only after the image has loaded, and a passing check already
        // counts one show.
        if (shouldSkipBanner(bean)) return;

        TopPopPosition.getInstance().setPosition(8, true);
        PlayerBannerStatistics.onExpose(bean, layout.isZhiboShowing());
        // Each show is recorded in PlayerAdStorageDealer, whose records selectBanner receives
        // through getRecords.
        PlayerAdStorageDealer.getInstance().recordShow(bean);
        layout.showBitmapPop(bitmap,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().onViewClick(view);
                        } catch (Throwable ignored) {
                        }
                        PlayerBannerStatistics.onClick(bean);
                        // Uses the activity held by MediaActivity.instance, not the fragment's
                        // context.
                        AdUnifiedJumper.jumpFromPlayerBanner(
                                MediaActivity.instance.get(),
                                view,
                                bean);
                        hideTopPop();
                        bannerCache.resetListenerResult();
                        PlayerAdStorageDealer.getInstance().recordClick(bean);

                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().onViewClick(view);
                        } catch (Throwable ignored) {
                        }
                        hideTopPop();
                        bannerCache.resetListenerResult();
                        // Stores the current interval mark; canShowPanel then refuses banners
                        // while DisplayIntervalUtil reports that mark as within its interval.
                        PreferenceManager2.getInstance().setBannerCloseMark(DisplayIntervalUtil.getCurrentMark());
                        PlayerBannerStatistics.onClose(bean);
                        PlayerAdStorageDealer.getInstance().recordClickClose(bean);
                    }
                });

        //5秒后自动隐藏一级页banner
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 5 seconds after the banner shows; any removeCallbacksAndMessages(null)
                // before then cancels this hide.
                hideTopPop();
            }
        }, 1000 * 5);
    }

    /**
     * skip StarFont banner if shown more than 10 times in one day
     */
    private boolean shouldSkipBanner(PlayerBannerResult.PlayerBannerBean bean) {
        // Only banners redirecting to StarFont are capped; any other banner is never skipped here.
        // The stored reset time is the next local midnight after the first show of a day.
        if (bean.getRedirect().equals("StarFont")) {
            // 限制StarFont广告每天的展示次数

            long timeStamp = Calendar.getInstance().getTimeInMillis();

            if (timeStamp < AudioEffectPreferences.getInstance().getStarFontResetTime()) {
                // The call that starts a new day passes and stores count 1. After that, counts 1
                // through 9 each pass and increment, and count 10 is refused. That makes 10 shows
                // before the cap applies.
                if (AudioEffectPreferences.getInstance().getStarFontShowCount() >= 10) {
                    //超过10次，不显示
                    return true;
                } else {
                    int count = AudioEffectPreferences.getInstance().getStarFontShowCount();
                    AudioEffectPreferences.getInstance().setStarFontShowCount(count + 1);

                    return false;
                }

            } else {
                //第二天
                Calendar calendar = Calendar.getInstance();
                // Builds local midnight of the next day in the default time zone. Example: a first
                // show at 15:00 stores 00:00 the next day, and any show at or after that moment
                // takes this branch again and restarts the count.
                calendar.add(Calendar.DATE, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                AudioEffectPreferences.getInstance().setStarFontResetTime(calendar.getTimeInMillis());
                AudioEffectPreferences.getInstance().setStarFontShowCount(1);

                return false;
            }


        }
        return false;
    }

    /**
     * Keeps the announcement tracker running while pendingAd is set; otherwise finishes it with
     * the default reason.
     */
    final void resetLiveTracker() {
        if (pendingAd == null) {
            liveTracker.finishShowDefault();
        }
    }

    private void resetBannerTracker() {
        bannerTracker.finishShowDefault();
    }

    /*
     专辑id   此广告ID
     */
    private void recordAdRecord(final AdRecordHelper.AdRecord record) {

        // Counts shows of album ads only, off the main thread. The first show inserts a row with
        // count 1, and later shows add 1 and stamp the time. When the count reaches the configured
        // maximum (default 5), the row and the stored ad are both deleted, so with the default the
        // fifth show is the last; a maximum of 1 removes the ad on its first show.
        if (!record.isAlbumAd()) {
            DebugLog.debug("TopPopPanelController", "only record ad zhuanji");
            return;
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String uniqueKey = record.getUniqueKey();
                if (TextUtils.isEmpty(uniqueKey)) {
                    DebugLog.debug("TopPopPanelController", "record to db cacel,because uniqueKey null!");
                    return;
                }

                UniqueRecord uniqueRecord = UniqueRecordDao.query(uniqueKey);

                if (uniqueRecord == null) {
                    uniqueRecord = new UniqueRecord(uniqueKey, record.getAdId(), 1);
                    UniqueRecordDao.insert(uniqueRecord);
                } else {
                    uniqueRecord.count += 1;//这是要修改的次数
                    uniqueRecord.time = System.currentTimeMillis();//这是要修改的时间
                    UniqueRecordDao.update(uniqueRecord);
                }

                // Read on every call, so a config change applies from the next show.
                int showCount = ConfigManager.getInstance().getInt(AppConstants.AD_RECORD_MAX_SHOW_COUNT, 5);
                if (uniqueRecord.count >= showCount) {
                    UniqueRecordDao.delete(uniqueRecord.key);
                    AdDbHelper.removeAd(uniqueRecord.key);//达到展示上限，清理这个专辑
                }
            }
        });
    }

    private void initAlbumCache() {
        // Runs once per controller; trimming to maxCount keeps the record table bounded however
        // many albums are seen.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UniqueRecordDao.trim(maxCount);
            }
        });
    }

    /**
     * Same selection as the song-switch branch of buildAdResult, but with none of the
     * higher-priority lookups. It uses the stored ads of the current valid user and the show
     * records, so repeated calls change with recordShow updates.
     */
    private PlayerBannerResult.PlayerBannerBean queryLocalBanner() {
        if (!canShowPanel()) {
            if (DebugLog.isDebugEnabled) DebugLog.print("banner不满足展示条件，queryLocalBannerBean return null");
            return null;
        }
        PlayerAdSelecter.SongRelatedInfo songInfo = PlayerAdSelecter.SongRelatedInfo.buildFromPlayback(bannerSource.getAuthorIdNames(false), bannerSource.getArtistNames());
        PlayerAdStorageDealer.LocalAdCache adCache = PlayerAdStorageDealer.getInstance().getAdCache(UserPrefs.getValidUserId());
        List<PlayerBannerResult.PlayerBannerBean> list = PlayerAdStorageDealer.getInstance().getStoredAds(adCache.userId);
        return PlayerAdSelecter.getInstance().selectBanner(songInfo, list, PlayerAdStorageDealer.getInstance().getRecords());
    }

    /*
        依次查询直播通告、广告、评论广告和一级页banner，结果按歌曲缓存
     */
    private PanelAdResult buildAdResult(boolean needReport, AdCallback adCallback) {
        // Synchronized on the controller because adResult and bannerCache are shared between
        // overlapping io-thread runs from successive refreshes.
        synchronized (this) {
            // A cached result for the same author names skips every lookup below except the
            // banner, which is recomputed on each call.
            adResult = bannerCache.getListener(bannerSource.getAuthorIdNames(false));
            // get cached ad from banner data keeper
            boolean advertiseQueryed = false, bannerQueryed = false, commentQueryed = false;
            // The three queried flags are true only on a fresh query, and the banner pre-filter
            // below relies on them, so a cached result always counts as having no higher content.
            if (adResult == null) {
                adResult = new PanelAdResult();
                // The announcement is looked up only when ads are enabled and flag 2 passes. The
                // onAdLoaded call right after lets the preload path react before the slower steps.
                if (AdManager.getInstance().isEnabled()
                        && recallManager.canShowFlag2()) {
                    adResult.adItem = bannerSource.getLyricPageBanner();
                    advertiseQueryed = true;
                }

                if (adCallback != null) adCallback.onAdLoaded(adResult);
                // ad
                if (!isAdItemValid(adResult.adItem)
                        && recallManager.canShowFlag4()) {
                    // The ad record is tried only when there is no valid announcement and flag 4
                    // passes.
                    adResult.recordItem = bannerSource.queryBannerAd();
                    bannerQueryed = true;
                }

                // onAdFailed is called after the record step whatever its outcome.
                if (adCallback != null) adCallback.onAdFailed(adResult);

                //评论广告开关打开，或者通告与广告都为空
                if ((CommentAdUtil.isCmtAdEnabled() || (!isAdItemValid(adResult.adItem)
                        && !isRecordValid(adResult.recordItem)))
                        && recallManager.canShowFlag16()
                        && CommentAdUtil.canShowAd()) {
                    // The comment ad is queried when its switch is on, or as a fallback when
                    // neither announcement nor record is valid; flag 16 and
                    // CommentAdUtil.canShowAd must also pass. A blacklisted result is dropped but
                    // still counts as queried.
                    adResult.commentAd = bannerSource.getCommentAd();
                    if (adResult.commentAd != null && CommentAdUtil.isInBlackList(adResult.commentAd.getId())) {
                        adResult.commentAd = null;//在黑名单中
                    }
                    commentQueryed = true;
                }

                // save
                bannerCache.setListener(bannerSource.getAuthorIdNames(false), adResult);
            } else {
                // Marks the result as served from cache, which stops loadStarAlbum from counting
                // the record show again. All three callbacks then fire in a row.
                adResult.reported = true;
                if (adCallback != null) {
                    adCallback.onAdLoaded(adResult);
                    adCallback.onAdFailed(adResult);
                    adCallback.onAdSkipped(adResult);
                }
            }

            // banner
            if (canShowPanel()) {
                PlayerAdSelecter.SongRelatedInfo songInfo =
                        PlayerAdSelecter.SongRelatedInfo.buildFromPlayback(
                                bannerSource.getAuthorIdNames(false), bannerSource.getArtistNames());
                PlayerAdStorageDealer.LocalAdCache adCache = PlayerAdStorageDealer.getInstance().getAdCache(
                        UserPrefs.getValidUserId());
                // On a song switch the banner is selected synchronously from stored ads, without
                // the priority pre-filter.
                if (needReport) {
                    List<PlayerBannerResult.PlayerBannerBean> list = PlayerAdStorageDealer.getInstance().getStoredAds(adCache.userId);
                    adResult.bannerBean = PlayerAdSelecter.getInstance().selectBanner(songInfo, list, PlayerAdStorageDealer.getInstance().getRecords());
                } else {
                    // pre banner filter
                    boolean commentHighLevel = commentQueryed && isCommentAdValid(adResult.commentAd);
                    // A comment ad counts as higher content only if it was queried this time and
                    // is valid, and not when its switch is on with valid comment data.
                    if (CommentAdUtil.isCmtAdEnabled() && adResult != null && adResult.commentAd != null
                            && adResult.commentAd.isCmtDataValid()) {
                        commentHighLevel = false;
                    }
                    // && binds tighter than ||, so this reads as three alternatives. Example: a
                    // fresh query that found only a valid record gives true, so the banner is
                    // fetched asynchronously.
                    boolean hasHighLevel = advertiseQueryed && isAdItemValid(adResult.adItem)
                            || bannerQueryed && isRecordValid(adResult.recordItem)
                            || commentHighLevel;

                    // With nothing higher, the banner is fetched synchronously so it is part of
                    // the emitted result.
                    if (!hasHighLevel) {
                        // no higher ad
                        adResult.bannerBean = bannerSource.getBanner(songInfo, adCache);
                    } else {
                        // async load
                        final PanelAdResult asyncResult = adResult;
                        // The async banner is written into the same object later, possibly before
                        // or after it is emitted and cached, so later reads of the cached result
                        // can see it.
                        bannerSource.getBannerAsync(songInfo, adCache, new TopPopQueryHelper.BannerCallback() {
                            @Override
                            public void onBanner(PlayerBannerResult.PlayerBannerBean bean) {
                                asyncResult.bannerBean = bean;
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                DebugLog.logError(throwable);
                            }
                        });
                    }
                }
            }

            // Checked again after the banner step, so a close mark or flag change meanwhile still
            // clears the banner, including one kept in a cached result.
            if (!canShowPanel()) {
                adResult.bannerBean = null;
            }
            return adResult;
        }
    }

    /**
     * All three must hold: pop enabled for the valid user, the last banner close mark outside its
     * interval, and flag 8. It gates banners only; the other content kinds use their own flags.
     */
    private boolean canShowPanel() {
        return PopConfig.isPopEnabled(UserPrefs.getValidUserId())
                && !DisplayIntervalUtil.isWithinInterval(PreferenceManager2.getInstance().getBannerCloseMark())
                && recallManager.canShowFlag8();
    }

    private boolean isAdItemValid(AdItem adItem) {
        return adItem != null && adItem.isValid();
    }

    private boolean isCommentAdValid(CommentADForPlayPage page) {
        return page != null && page.isValid();
    }

    private Subscription recallSubscription;

    /**
     * Starts or resumes polling for the live bubble. A blocked state or a failed flag 1 closes the
     * panel, but a disabled LockScreenPresenter only skips the query and leaves any visible pops
     * as they are.
     */
    public void showRecallPanel(final boolean needReport) {
        if (recallManager.isBlocked()) {
            cancelAndClose();
            return;
        }

        if (!recallManager.canShowFlag1()) {
            cancelAndClose();
            return;
        }

        if (!LockScreenPresenter.isEnabled()) {
            DebugLog.debug("TopPopPanelController", "广告被关闭过，不展示");
            return;
        }

        if (recallSubscription != null) {
            recallSubscription.unsubscribe();
        }

        // The query entity is built on an io thread from playback state, and the stream emits once
        // without completing.
        recallSubscription = Observable.create(new Observable.OnSubscribe<FanxingQueryEntity>() {
            @Override
            public void call(Subscriber<? super FanxingQueryEntity> subscriber) {
                subscriber.onNext(buildPlayQuery());
            }
        }).compose(fragment.bindUntilEvent(FragmentLifecycleEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Action1<FanxingQueryEntity>() {
                    @Override
                    public void call(final FanxingQueryEntity entity) {
                        // After a song switch, polling starts at once without the cache, so the
                        // first answer comes from a fresh query.
                        if (needReport) {
                            startIntervalQuery(entity, false);
                            return;
                        }

                        // For the same song as the running poll with a non-empty cached list, the
                        // cached result is shown at once and polling is restarted later through
                        // the handler with the cache allowed, instead of querying again now.
                        if (currentQuery != null && currentQuery.isSameQuery(entity)) {
                            FanxingQueryV3Result cache = bannerCache.getCachedResult(entity);
                            if (cache != null && cache.getList().size() > 0) {
                                DebugLog.debug("TopPopPanelController", "currentFxQueryEntity is requesting! do nothing");
                                fanxingShown = true; // 直播已显示
                                fanxingResult = bannerCache.getCachedResult(entity);
                                reportLiveEntryResult();
                                showPendingPanel();
                                postBubbleStatus();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!LockScreenPresenter.isEnabled()) {
                                            if (fanxingSubscription != null) {
                                                fanxingSubscription.unsubscribe();
                                            }
                                            DebugLog.debug("TopPopPanelController", "广告被关闭过，不轮播展示");
                                        }
                                        startIntervalQuery(entity, true);
                                    }
                                }, getRetryDelay());
                                return;
                            }
                        }

                        // Otherwise a new poll starts at once and accepts a cached result that is
                        // still fresh enough.
                        startIntervalQuery(entity, true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.logError(throwable);
                    }
                });
    }

    /**
     * retry only decides whether cached results may be used; the first tick is always immediate.
     */
    private void startIntervalQuery(FanxingQueryEntity entity, boolean retry) {
        scheduleQueryEntity(entity, 0, retry);
    }

    //保存播放页上一次请求的数据
    private FanxingQueryV3Result fanxingResult;
    //当前请求的数据
    private Subscription fanxingSubscription = null;

    /**
     * 定时查询直播气泡
     */
    private void scheduleQueryEntity(final FanxingQueryEntity entity, long delay, final boolean enableCache) {
        // Each call replaces the running poll, so only one is active at a time.
        if (fanxingSubscription != null) fanxingSubscription.unsubscribe();

        liveFromPanel = true;

        //记录一份请求参数当做待查参数
        currentQuery = FanxingQueryEntity.copyOf(entity);

        // currentQuery is replaced before timing starts, so reportLiveEntryStart tags the sample
        // with the new hash and source.
        reportLiveEntryStart();

        // The first tick comes after delay seconds (0 here, so immediately), then one every
        // getRetryDelay() seconds until unsubscribed or the fragment is destroyed. Example: a
        // configured interval of 0 or 1 gives ticks at 0, 30 and 60 seconds.
        fanxingSubscription = Observable.interval(delay, getRetryDelay(), TimeUnit.SECONDS)
                .map(new Func1<Long, FanxingQueryV3Result>() {
                    @Override
                    public FanxingQueryV3Result call(Long aLong) {
                        // After reportLiveEntryCancel has run, each new tick opens a fresh APM
                        // timing.
                        if (!liveFromPanel) reportLiveEntryStart();
                        FanxingQueryV3Result result = null;

                        if (enableCache) {
                            // With the cache allowed, a result returned by
                            // getCachedResultWithinTtl with factor 0.8 is used as is; only a
                            // missing one leads to the synchronous query below.
                            result = bannerCache.getCachedResultWithinTtl(entity, 0.8f);
                        }
                        if (result == null) {
                            result = bannerSource.queryPopDialogBubble(entity);//同步
                            // Only valid results are cached, so an empty answer is queried again
                            // on the next tick.
                            if (result != null && result.isValid()) {
                                bannerCache.cacheCurrent(entity, result);
                            }
                        }

                        // Drops the result if a newer query replaced currentQuery meanwhile; the
                        // null reaches the subscriber and is handled like a failed answer.
                        if (entity.isSameQuery(currentQuery)) {//说明最新的待查请求和originquery一致了
                            return result;
                        } else {
                            return null;
                        }
                    }
                })
                .compose(fragment.bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())//以上内容在子线程，以下内容在主线程
                .subscribe(new Action1<FanxingQueryV3Result>() {
                    @Override
                    public void call(final FanxingQueryV3Result fanxingQueryV3Result) {
                        // A disabled LockScreenPresenter stops polling entirely and leaves
                        // fanxingShown as it was.
                        if (!LockScreenPresenter.isEnabled()) {
                            if (fanxingSubscription != null) {
                                fanxingSubscription.unsubscribe();
                            }
                            DebugLog.debug("TopPopPanelController", "广告被关闭过，不轮播展示");
                        } else if (fanxingQueryV3Result != null && fanxingQueryV3Result.isValid()) {

                            //直播气泡展示上报
                            sendLiveShowedStat(fanxingQueryV3Result.getList().get(0));
                            // Only the first list entry is reported as shown; the whole result is
                            // kept in fanxingResult for showPendingPanel.
                            fanxingShown = true;
                            fanxingResult = fanxingQueryV3Result;

                            reportLiveEntryResult();//直播气泡展示成功

                            showPendingPanel();
                        } else {//直播气泡返回失败了
                            // A failed or empty answer hides the live bubble and marks
                            // fanxingShown false, but polling continues.
                            layout.animateDismissZhibo();
                            fanxingShown = false;//标记直播未展示

                            reportLiveEntryResult();

                            EventBus.getDefault().post(new PlayerVisibilityEvent(false));
                        }
                        // Runs in every branch, so once pendingShown is settled this answer posts
                        // the combined state.
                        postBubbleStatus();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.logError(throwable);
                    }
                });
    }

    /**
     * Shows the live bubble from fanxingResult and is called by both streams. It returns without
     * showing when there is no valid result, when preload is on and the content query has not
     * finished, or when a valid announcement is pending. In that last case it also stops the
     * handler tasks, the recall query and polling, so the announcement keeps the slot until
     * refreshPanel or its close button restarts them.
     */
    private void showPendingPanel() {
        if (fanxingResult == null || !fanxingResult.isValid()) {
            reportLiveEntryCancel();
            return;
        }

        if (layout == null) {
            return;
        }

        if (ConfigManager.getInstance()
                .getBoolean(FanxingKeys.PLAYER_LIVE_PRELOAD)) {
            if (!bannerShown) {
                return;//歌曲切换后，尚未获取完广告的信息
            }

            //有通告，不展示直播
            if ((pendingAd != null && pendingAd.isValid())
                    && AdManager.getInstance().isEnabled()
                    && !ShortVideoGuideForAnchorLayout.isShowing()) {
                handler.removeCallbacksAndMessages(null);
                if (recallSubscription != null) {
                    recallSubscription.unsubscribe();
                }
                if (fanxingSubscription != null) {
                    fanxingSubscription.unsubscribe();
                }
                reportLiveEntryCancel();
                return;
            }
        }

        // If a content pop is on screen, the no-bubble dismiss statistic is sent before the live
        // bubble takes over.
        if (layout.isLeftLayoutShowing()) noBubbleAction.onAction();
        // The listener is replaced on each show and times the bubble's exposure through
        // bannerTracker.
        layout.setUiListener(new TopPopLayout.PopUiListener() {
            @Override
            public void onDismissed() {
                if (bannerTracker != null) {
                    bannerTracker.finishShowDefault();
                }

                if (layout != null) {
                    layout.setFxListEnabled(false);
                }
            }

            @Override
            public void onBubbleClick() {
                if (bannerTracker != null) {
                    bannerTracker.reportShow(fanxingResult);
                }
            }

            @Override
            public void onPlayClick() {
                if (bannerTracker != null) {
                    bannerTracker.finishShowDefault();
                }
            }

            @Override
            public void onCloseClick() {
                if (bannerTracker != null) {
                    bannerTracker.reportShow(fanxingResult);
                }
            }
        });
        layout.showZhiboPop(fanxingResult,
                TopPopClickController.createBubbleClickListener(fragment, bubbleAction,
                        new PopResultListener() {
                            @Override
                            public void onResult(FanxingValidResult item) {
                                TopPopReporter.reportClickWithSong(fanxingResult, item, "live");
                            }
                        }),
                new FxBubbleLayoutNew.StateListener() {
                    @Override
                    public void onStateChanged(int newState) {
                        // State 32 is reported as a bubble click.
                        if (32 == newState) {
                            TopPopReporter.reportClick(fanxingResult);
                        }
                    }
                },
                TopPopClickController.createCloseClickListener(fragment, layout.getZhiboLayout(), new DismissCallback() {
                    @Override
                    public void onDismiss() {
                        // Closing the bubble also stops polling, so it does not come back until
                        // the next showRecallPanel.
                        EventBus.getDefault().post(new PlayerVisibilityEvent(false));

                        if (bannerTracker != null) {
                            bannerTracker.finishShow(true);
                        }
                        if (layout != null) {
                            layout.setFxListEnabled(true);
                        }
                        if (fanxingSubscription != null) {
                            fanxingSubscription.unsubscribe();
                        }
                    }
                }));

        // The live-entry timing is closed once the bubble is shown, and the visible state is
        // posted last.
        reportLiveEntryCancel();

        EventBus.getDefault().post(new PlayerVisibilityEvent(true));
    }

    // 直播入口开始计时
    private void reportLiveEntryStart() {
        // Starts timing the live-entry APM sample. Params are added only when currentQuery is set,
        // with sap "1" for the start in scheduleQueryEntity and "2" for ticks after a cancel.
        ApmReporter2.getInstance().markStart(ApmDataEnum.APM_FX_PLAYER_LIVE_ENTRY, -2L);
        ApmReporter2.getInstance().markStart(ApmDataEnum.APM_FX_PLAYER_LIVE_ENTRY, -2L);

        if (currentQuery != null) {
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_FX_PLAYER_LIVE_ENTRY, "hash", currentQuery.hash);
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_FX_PLAYER_LIVE_ENTRY, "source", currentQuery.getSource());
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_FX_PLAYER_LIVE_ENTRY, "sap", liveFromPanel ? "1" : "2");
        }
    }

    //直播气泡请求有了结果
    private void reportLiveEntryResult() {
        // Skipped until loadStarAlbum has set pendingShown, so no sample is reported while a
        // refresh's content query is still running; success comes from fanxingShown.
        if (pendingShown == null) return;

        ApmReporter2.getInstance().setSuccess(ApmDataEnum.APM_FX_PLAYER_LIVE_ENTRY, fanxingShown);
        ApmReporter2.getInstance().markEnd(ApmDataEnum.APM_FX_PLAYER_LIVE_ENTRY, -2L);
        ApmReporter2.getInstance().report(ApmDataEnum.APM_FX_PLAYER_LIVE_ENTRY, -2L);
    }

    // 结束直播入口计时
    private void reportLiveEntryCancel() {
        // Reports the sample and clears liveFromPanel, so the next polling tick starts a new
        // timing.
        if (pendingShown == null) return;

        if (ConfigManager.getInstance()
                .getBoolean(FanxingKeys.PLAYER_LIVE_PRELOAD)
                && fanxingShown != null) {
            ApmReporter2.getInstance().report(ApmDataEnum.APM_FX_PLAYER_LIVE_ENTRY, -2L);
        } else {
            ApmReporter2.getInstance().report(ApmDataEnum.APM_FX_PLAYER_LIVE_ENTRY, -2L);
        }

        liveFromPanel = false;
    }

    /**
     * 恢复播放页气泡状态
     */
    public void restoreState() {

        // Resumes announcement timing for a pending announcement, then recomputes the panel
        // without the song-switch resets, so the cached per-song result is reused.
        if (liveTracker != null && pendingAd != null) {
            liveTracker.reportShow(pendingAd);
        }

        refreshPanel(false);
    }

    /**
     * 用户可视状态改变
     *
     * @param isVisibleToUser
     */
    public void setVisibleToUser(boolean isVisibleToUser) {
        // When hidden, both trackers finish and the fx list is disabled; when visible, only the
        // announcement timing resumes.
        if (DebugLog.isDebugEnabled) {
            DebugLog.info("xyz-log-event", "isVisibleToUser:" + isVisibleToUser);
        }
        if (isVisibleToUser) {
            if (liveTracker != null && pendingAd != null) {
                liveTracker.reportShow(pendingAd);
            }
        } else {
            if (bannerTracker != null) {
                bannerTracker.finishShowDefault();
            }

            if (layout != null) {
                layout.setFxListEnabled(false);
            }

            if (liveTracker != null) {
                liveTracker.finishShowDefault();
            }
        }
    }

    /**
     * 评论广告的纵向偏移
     */
    public void setCommentAdTranslationY(float y1, float y2) {
        // Applies y2 as the view's vertical translation; nothing happens before showCommentAd has
        // created the view.
        if (commentAdView != null) {
            commentAdView.setTranslationY(y2);
        }
    }

    /**
     * Stops all queries and handler tasks and hides the live bubble; unlike closePanel, the
     * content pop is not dismissed here.
     */
    public void release() {
        cancelSubscriptions();
        layout.dismissZhibo();
        layout.pauseBubble();
        if (liveTracker != null) {
            liveTracker.finishShowDefault();
        }
    }

    private void cancelSubscriptions() {
        // Clears every handler task, including the banner auto-hide and the delayed polling
        // restart, then all four subscriptions.
        handler.removeCallbacksAndMessages(null);
        if (recallSubscription != null) {
            recallSubscription.unsubscribe();
        }
        if (fanxingSubscription != null) {
            fanxingSubscription.unsubscribe();
        }
        if (starAlbumSubscription != null) {
            starAlbumSubscription.unsubscribe();
        }
        if (bannerSubscription != null) {
            bannerSubscription.unsubscribe();
        }
    }

    /**
     * 两个气泡状态都已确定时，发送气泡展示事件
     **/
    final void postBubbleStatus() {
        // Waits until both flags are known, then posts event 33 with whether either pop is shown.
        // Example: pendingShown false with fanxingShown still null posts nothing; when the live
        // answer sets fanxingShown true, true is posted.
        if (pendingShown != null && fanxingShown != null) {
            PlayerEventBus.post(new PlayerEvent((short) 33, pendingShown || fanxingShown));
        }
    }

    public boolean isLiveVisible() {
        if (layout == null) return false;
        return PlayerUtils.isVisible(layout.getLeftLayout())
                || PlayerUtils.isVisible(layout.getZhiboLayout());
    }

    private void sendLiveShowedStat(FanxingValidResult result) {
        if (result == null) {
            DebugLog.debug("TopPopPanelController", "doSendEnterLiveShowedStatist return because RoomResult null");
            return;
        }
        // svar2 joins display name, play duration and SDK level with '#'. The statistic is sent
        // only when the registered player fragment is a PlayerFragment, but the trace exposure is
        // sent every time.
        int count = PlayerCountHelper.getInstance().getCount(true);
        String kgmusic = PlaybackServiceUtil.getDisplayName();

        DelegateFragment playerFragment = PlayerSettings.getFragment();
        if (playerFragment instanceof PlayerFragment) {
            StatisticsReporter.report(
                    new EasyTraceTask(fragment.getContext(), EasyTraceEvent.LIVE_BUBBLE_SHOW)
                            .setSvar1(count + "")
                            .setSvar2(kgmusic + "#"
                                    + PlaybackServiceUtil.getCurrentMusicPlayDuration() + "#" + Build.VERSION.SDK_INT
                            )
                            .setIvarr2(((PlayerFragment) playerFragment).isInMusicTab() ? "在前置页面" : "不在前置页面")
                            .setAbsSvar3("3")
            );
        }
        PlayerTraceReporter.traceExpose(result, kgmusic);
    }

    public FanxingQueryEntity buildPlayQuery() {
        // Built from the playback service's current song and the player's source with the fixed
        // page tag "play_lyric_page"; showRecallPanel and polling compare these entities with
        // isSameQuery.
        String source = playerControl.getSource();
        long artistId = PlaybackServiceUtil.getCurrentArtistId();
        long albumId = PlaybackServiceUtil.getCurrentAlbumId();
        String hashValue = PlaybackServiceUtil.getHashvalue();
        return new FanxingQueryEntity(source, artistId, albumId,
                hashValue, "play_lyric_page");
    }

    public void hideTopPop() {
        layout.setLeftLayoutVisible(false);
    }

    public void hideCommentAdView() {
        PlayerUtils.hideViews(commentAdView);
        if (commentAdView != null) commentAdView.cancelAnimation();
    }

    private void cancelAndClose() {
        // Unlike closePanel alone, this also cancels all queries and pending tasks, so nothing
        // reappears until the next refresh.
        cancelSubscriptions();
        closePanel();
    }

    public void closePanel() {
        // Hides both pops and the comment ad and posts the invisible state, while any running
        // queries keep going.
        layout.dismissLeftLayout();
        layout.dismissZhibo();
        hideCommentAdView();
        EventBus.getDefault().post(new PlayerVisibilityEvent(false));
    }

    @Override
    public void onResume() {
        super.onResume();
        layout.resumeBubble();
    }

    public static int getRetryDelay() {
        // Any configured value of 1 or less becomes 30; for example 0 gives 30 and 45 stays 45.
        int delay = ConfigManager.getInstance().getInt(AppConstants.FX_QUERY_INTERVAL);
        return delay <= 1 ? 30 : delay;
    }

    public void refreshBanner() {
        if (bannerSource != null) {
            // Clears only the query helper's cache; the per-song results in bannerCache are
            // untouched.
            bannerSource.clearCache();
        }
    }

    private boolean isRecordValid(AdRecordHelper.AdRecord recordItem) {
        // Only null is checked, so any non-null record counts as valid in the priority decisions.
        return recordItem != null;
    }

    // 广告查询各阶段的回调
    private interface AdCallback {
        /**
         * On a fresh query, onAdLoaded comes after the announcement step and onAdFailed after the
         * record step, and onAdSkipped is not called. For a cached result all three come in a row.
         */
        public void onAdLoaded(PanelAdResult result);

        public void onAdSkipped(PanelAdResult result);

        public void onAdFailed(PanelAdResult result);
    }

    /**
     * Sends the no-bubble dismiss statistic when a content pop replaces a showing live bubble, or
     * the bubble replaces a showing content pop.
     */
    TopPopDismissible noBubbleAction = new TopPopDismissible() {
        @Override
        public void onAction() {
            //无气泡层消失
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PLAYER_POP_NO_BUBBLE_DISMISS));
        }
    };

    /**
     * Passed to the live bubble's click listener; it reports a dismiss only while the content pop
     * is showing.
     */
    private TopPopDismissible bubbleAction = new TopPopDismissible() {
        @Override
        public void onAction() {
            //有气泡，气泡消失
            if (layout != null && layout.isLeftLayoutShowing()) {
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PLAYER_POP_DISMISS)
                        .setSvar1("气泡"));
            }
        }
    };

    /**
     * Used when a content pop is clicked while the live bubble is showing.
     */
    TopPopDismissible bannerAction = new TopPopDismissible() {
        @Override
        public void onAction() {
            //一级页banner消失
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PLAYER_POP_DISMISS)
                    .setSvar1("banner"));
        }
    };

    //头部气泡的查询结果
    public static class PanelAdResult {
        /**
         * One result per song, cached in bannerCache. loadStarAlbum displays at most one of these
         * kinds, with bannerBean used only when none of the first three qualifies.
         */
        public AdItem adItem;
        public AdRecordHelper.AdRecord recordItem;
        public CommentADForPlayPage commentAd;
        public PlayerBannerResult.PlayerBannerBean bannerBean;
        /**
         * True once the result has been served from cache, which stops the record show from being
         * counted twice.
         */
        public boolean reported = false;
    }

    public interface DismissCallback {
        public void onDismiss();
    }
}
