/*
 * Runs the recommend page: a pull-to-refresh KtvScrollableLayout whose header (recHeaderView)
 * scrolls away above recommend tabs owned by recommendController, with a bottom bar shown only
 * once the header has fully scrolled out. onViewCreated builds the views, the radio loader and the
 * live-play helper, and registers broadcasts and EventBus; onActivityCreated sets up the tabs;
 * onDestroyView releases what was registered. The two lifecycle pairs and onTabChanged keep
 * currentTab, resumed, fragmentPaused and visibleFlag in step. From these flags they drive
 * stay-time statistics, exposure tracking, header auto-scroll and the live-play helper. Events
 * reach the tabs only once recommendController.isInitialized() holds.
 */
package com.zaltatro.android.app.tabting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ads.statistics.AdUnionStatistics;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;
import com.zaltatro.android.advertise.tracker.AdMasterTracker;
import com.zaltatro.android.advertise.event.AdPageEvent;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.boot.state.BootNotifier;
import com.zaltatro.android.app.boot.state.BootStateManager;
import com.zaltatro.android.app.dynamicentry.delegate.DynamicEntryDelegate;
import com.zaltatro.android.app.dynamicentry.delegate.DynamicEntryHost;
import com.zaltatro.android.app.pair.DynamicEntryRefreshEvent;
import com.zaltatro.android.app.pair.ScrollToTopEvent;
import com.zaltatro.android.app.pair.LoginInfoEvent;
import com.zaltatro.android.app.personalfm.PersonalFmDataProvider;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.entry.TingDynamicEntryDelegate;
import com.zaltatro.android.app.tabting.recommend.NewSongTabFragment;
import com.zaltatro.android.app.tabting.recommend.RecAllTabFragment;
import com.zaltatro.android.app.tabting.recommend.RecPageFragment;
import com.zaltatro.android.app.tabting.recommend.RecommendTabController;
import com.zaltatro.android.app.tabting.recommend.data.NewSongDataManager;
import com.zaltatro.android.app.tabting.x.MaskAlphaListener;
import com.zaltatro.android.app.tabting.xrec.data.item.LivePlayEntity;
import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.app.tabting.x.event.TabChangeEvent;
import com.zaltatro.android.app.tabting.follow.TabTingReporter;
import com.zaltatro.android.app.tabting.x.view.KGXFlexiblePopupSwipeTabViewGroup;
import com.zaltatro.android.app.tabting.x.view.KGXRecSwipeTabViewGroup;
import com.zaltatro.android.app.tabting.card.viewholder.special.VideoCoverViewHolder;
import com.zaltatro.android.audiobook.event.AudioBookStateEvent;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.DynamicEntryEntity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.event.RedPackageEvent;
import com.zaltatro.android.common.event.ListStateEvent;
import com.zaltatro.android.common.event.ShortcutRefreshEvent;
import com.zaltatro.android.cpm.presenter.CommonCpmPresenter;
import com.zaltatro.android.launcher.Launcher;
import com.zaltatro.android.launcher.LauncherStateEvent;
import com.zaltatro.android.launcher.RightMenuBuilder;
import com.zaltatro.android.musiccircle.event.MaskChangeEvent;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentHelper;
import com.zaltatro.android.netmusic.bills.newsongpublish.NewSongPublishChecker;
import com.zaltatro.android.netmusic.discovery.dailybills.shortcut.ShortcutIconHelper;
import com.zaltatro.android.netmusic.discovery.flow.adapter.DiscoveryFlowAdapter;
import com.zaltatro.android.netmusic.discovery.flow.banner.BannerContract;
import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.android.netmusic.discovery.ui.DiscoverySubFragmentBase;
import com.zaltatro.android.netmusic.radio.protocol.fm.FmListLoader;
import com.zaltatro.android.netmusic.search.event.SearchBarKeywordEvent;
import com.zaltatro.android.netmusic.search.event.SearchKeywordChangedEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.security.AppInstallMonitor;
import com.zaltatro.android.shortvideo.provider.ShortVideoMainFuncProvider;
import com.zaltatro.android.splash.oneshot.OneShotController;
import com.zaltatro.android.splash.oneshot.OneShotCropCallback;
import com.zaltatro.android.skin.SkinRefreshHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.android.app.player.event.GoHotConfig;
import com.zaltatro.common.base.TabPositionListener;
import com.zaltatro.common.base.event.KanFollowNumEvent;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.event.CommonStateEvent;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.fxdialog.event.DelayedFollowChangeEvent;
import com.zaltatro.common.fxdialog.event.FollowChangeEvent;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker2;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.tips.EmptyViewHelper;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TabConfig;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.fanxing.event.LogChangeEvent;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.DownloadedChecker;
import com.zaltatro.framework.musicfees.musicv3.MusicFeeEvent;
import com.zaltatro.framework.musicfees.vip.VipDownloadEvent;
import com.zaltatro.framework.musicfees.vip.VipPageEvent;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.shortvideo.provider.SvDataProvider;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.ktv.android.main.widget.KtvMainPullToRefreshScrollableLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The recommend page fragment that sits inside an XTingMainFragment parent; several methods reach
 * that parent through getParentFragment(). Tab index 99 is the value every "recommend page active"
 * check compares against, both for currentTab and for the main container's current tab index.
 */
@FragmentId(id = 332983949)
public class TingMainFragment extends DelegateFragment
        implements View.OnClickListener, DynamicEntryHost, XTingMainFragment.TabSelectionListener, RecPageFragment,
        BannerContract.PlayFlowListener, DiscoverySubFragmentBase.FragmentHost, TabPositionListener, SkinAware,
        ScrollableHelper.ScrollableContainer {

  /**
   * Read once when the class loads, so a later config change has no effect until the process
   * restarts. With the default of 2 hours the value is 2 × 3,600,000 = 7,200,000 ms.
   */
  public static final long REC_REFRESH_INTERVAL = TimeUnit.HOURS.toMillis(
      MiniConfigManager.getInstance().getConfig(ConfigKeys.TING_REC_REFRESH_HOURS, 2));

  /**
   * Created eagerly but unusable until init() runs in setupRecommendTabs, which can come well
   * after the view exists. Every call on it therefore sits behind isInitialized().
   */
  RecommendTabController recommendController = new RecommendTabController();

  /**
   * Each non-null entry is released by recycleTabs when the view is destroyed.
   */
  private ArrayList<AdProcessReleasable> mAdProcessReleasables = new ArrayList<>(3);
  /**
   * Starts at 99, so the page counts as the active recommend tab until onTabChanged reports
   * another index.
   */
  private int currentTab = 99;
  private TextView tipTextView;
  private EmptyViewHelper tipBar;
  private CommonCpmPresenter mCommonCpmPresenter;
  private DynamicEntryDelegate mDynamicEntryDelegate;
  private RecommendFollowHelper livePlayDelegate;
  private ArrayMap<String, Object> mAlphaParams = new ArrayMap<>(3);
  /**
   * Recorded in onViewCreated and later handed to recommendController.init, so the tabs know
   * whether they are being rebuilt from saved state.
   */
  private boolean restoredFromState = false;

  /**
   * Written only by setScrollDisabled and read in onScroll, where a true value together with a
   * fully scrolled header re-enables tab swiping.
   */
  private boolean scrollDisabled = false;

  private KtvMainPullToRefreshScrollableLayout pullRefreshLayout;
  public KtvScrollableLayout scrollableLayout;
  private rx.subscriptions.CompositeSubscription mCompositeSubscription;
  private ImageView maskImage;
  /**
   * Set on each touch action to whether the header is fully scrolled out (currentY >= maxY).
   * onFragmentResume starts the header's auto-scroll only while it is false.
   */
  private boolean headerAtTop;
  /**
   * True from onFragmentResume until onFragmentPause. onResume unhides the live-play helper only
   * while it holds, and its value at setup time is passed to recommendController.init.
   */
  private boolean visibleFlag;

  /**
   * 利用系统“无意义”的id进行标识
   */
  private static final int fakeRefreshingTag = android.R.id.list;

  /**
   * A pull-down counts as real only when the layout carries no "fakeRefreshing" tag. A tagged pull
   * is swallowed once, and the tag is cleared so the next pull is traced as PULL_DOWN_REFRESH.
   */
  private PullToRefreshBase.OnRefreshListener2<TingScrollableLayout> fakeRefreshListener =
      new PullToRefreshBase.OnRefreshListener2<TingScrollableLayout>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<TingScrollableLayout> refreshView) {
          Object tag = refreshView.getTag(fakeRefreshingTag);
          if (tag instanceof String && "fakeRefreshing".equals(tag)) {
            // Resetting to "" rather than removing the tag keeps the String check false for the
            // next pull.
            refreshView.setTag(fakeRefreshingTag, "");
            return;
          }
          StatisticsReporter.trace(EasyTraceEvent.PULL_DOWN_REFRESH);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<TingScrollableLayout> refreshView) {
        }
      };

  /**
   * Package-private so the bottom-bar click listener can post work on this view and hide it.
   */
  View bottomBarView;
  private RadioSongLoader songDataLoader;
  /**
   * The radio callback opens the player only while this is set, and clears it first, so one
   * request opens the player at most once.
   */
  private boolean pendingShowPlayer;
  /**
   * These four timestamps are static, so they are shared by every instance in the process. The
   * three session times are set together one second after onActivityCreated; lastResumeTime is
   * also refreshed in onResume while tab 99 is current.
   */
  public static long lastResumeTime;
  public static long newSongTime;
  public static long lastSessionTime;
  public static long lastLaunchTime;
  protected DiscoverySubFragmentBase.FragmentHost ownerCallback;
  /**
   * Start of the current stay on the recommend tab in wall-clock ms, or 0 when no stay is being
   * timed. recordStayStart only starts timing from 0, and sendStayTimeStat puts it back to 0, so
   * the two must alternate.
   */
  private long stayBeginTime;
  /**
   * Stops a second send for the same stay when several pause paths call sendStayTimeStat in a row.
   */
  private boolean stayTimeSent;
  private TabTingReporter recTabHelper;
  private XTingRecHeaderView recHeaderView;
  private View topBarView;
  /**
   * The first onFragmentResume on tab 99 skips the check-start-video broadcast; every later one
   * sends it.
   */
  private boolean skipVideoCheck = true;

  /**
   * Preloads the right menu's data when the fragment is constructed, before any view exists, so
   * the menu has data ready by the time it is opened.
   */
  public TingMainFragment() {
    DebugLog.d("launcher", "TingMainFragment Constructor");
    RightMenuBuilder.init(KGCommonApplication.getContext());
    RightMenuBuilder.getInstance().getLoader().preload();
  }

  /**
   * Copies the search bar keyword into the search main keyword. It runs when the view is ready, on
   * both keyword events and each time tab 99 becomes current, so the two stay equal.
   */
  private void refreshPreferenceCache() {
    String keyword = AudioEffectPreferences.getInstance().getSearchBarKeyWord();
    AudioEffectPreferences.getInstance().setSearchMainKeyWord(keyword);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.bda, container, false);
  }

  /**
   * The order matters: ownerCallback must be set before initViews, because initViews builds
   * songDataLoader from ownerCallback.getOwnerFragment(). restoredFromState must be recorded
   * before the tabs are set up. livePlayDelegate is created only after initViews, which is why the
   * pull-to-refresh listener null-checks it.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    EasyTraceEvent event = new EasyTraceEvent(15125,
            "发现-推荐", "曝光", "各页面有效曝光");
    enableExposeFragmentDelegate(new EasyTraceTask(event));

    long startTime = SystemClock.elapsedRealtime();
    DebugLog.d("Launcher", "TingMainFragment onViewCreated start");
    onViewReady(view);
    this.ownerCallback = this;
    registerReceivers();
    restoredFromState = savedInstanceState != null;
    initViews();
    enableListDelegate(null);
    refreshLauncherConfig();
    handleTabIndex(SettingPreferences.getInstance().getMusicZoneUnreadCount());
    // The live-play result may arrive off the main thread, so it is handed to the header on the
    // main thread, and only if the header still exists.
    this.livePlayDelegate = new RecommendFollowHelper(new SafeHandler(), new RecommendFollowHelper.RecommendResultListener() {
      @Override
      public void onResult(final LivePlayEntity data) {
        ThreadUtils.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            if (TingMainFragment.this.recHeaderView != null) {
              TingMainFragment.this.recHeaderView.setLivePlayListDate(data);
            }
          }
        });
      }
    });
    // The splash one-shot ad is carried into the song-list header only when the launching intent
    // flags it and the controller's entity targets the song-list head.
    if (recHeaderView != null && getActivity().getIntent().getBooleanExtra("extra_key_have_oneshot", false)) {
      final OneShotAdEntity entity = OneShotController.getInstance().getAdEntity();
      if (entity != null && entity.isSongListHead()) {
        // With sequence 1, the header image stays invisible until the splash is skipped, then is
        // tagged as a video cover and shown. For any other sequence the bitmap is only swapped.
        // The overlay is then removed after 300 ms or 200 ms respectively.
        final boolean needDelayShow = entity.sequence == 1;
        recHeaderView.setOneShotAd(entity, new OneShotCropCallback() {
          @Override
          public void adjustCropRect(final ImageView dst, Rect rect) {
            if (needDelayShow) {
              dst.setVisibility(View.INVISIBLE);
            }
            Log.i("FirstFaceCallback", "onFirstFace ts:" + SystemClock.elapsedRealtime());
            OneShotController.getInstance().startAnimate(rect, dst, new OneShotController.OneShotCallback() {
              @Override public void onSplashSkipped(WindowManager wm, View dialog) {
                DisplayUtils.setFullScreen(getActivity(), false);
                if (needDelayShow) {
                  dst.setTag(VideoCoverViewHolder.coverTag);
                  dst.setImageBitmap(OneShotController.getInstance().getBackgroundBitmap());
                  dst.setVisibility(View.VISIBLE);
                } else {
                  dst.setImageBitmap(OneShotController.getInstance().getBackgroundBitmap());
                }

                // The exposure is reported through three channels only once the splash is skipped
                // and the image is in place, not when the ad entity is first set.
                AdMasterTracker.getInstance().trackExpose(entity.extraData);
                AdUnionStatistics.reportAsync(new AdSysUnionEntity(
                    entity.aid, "expose",
                    "shot_song_list_head"));
                StatisticsReporter.report(new StatisticsEvent(getContext(), EasyTraceKeys.ONE_SHOT_AD_EXPOSE).setSvar1("" + entity.aid));
                OneShotController.getInstance().removeViewDelayed(needDelayShow ? 300L : 200L);
              }

              @Override public void onAnimFinished(WindowManager wm, View dialog) {

              }
            });
          }
        });
      }
    }
    DebugLog.d("Launcher", "TingMainFragment onViewCreated end in " + (SystemClock.elapsedRealtime() - startTime) + " ms");
  }

  private void onViewReady(View view) {
    refreshPreferenceCache();
  }

  public void onEventMainThread(SearchKeywordChangedEvent event) {
    refreshPreferenceCache();
  }

  public void onEventMainThread(SearchBarKeywordEvent event) {
    if (DebugLog.DEBUG) {
      DebugLog.d("TingMainFragment", "search bar keyword ting main " + event.getKeyword());
    }
    refreshPreferenceCache();
  }


  /**
   * Moves the bottom bar's bottom margin to match whether the fee bar is shown, then forwards the
   * event to the playing-bar delegate if one exists.
   */
  public void onEventMainThread(MusicFeeEvent event) {
    if (bottomBarView != null) {
      FrameLayout.LayoutParams playerBarParams = (FrameLayout.LayoutParams) bottomBarView.getLayoutParams();
      playerBarParams.bottomMargin = PlayerUtils.getBottomBarOffset(getContext(), true, event.isBarShown(), false);
    }
    if (getDelegate() != null && getDelegate().getPlayingBarDelegate() != null) {
      getDelegate().getPlayingBarDelegate().onMusicFeeEvent(event);
    }
  }

  /**
   * Uses onEvent rather than onEventMainThread, so it may run on the posting thread; the
   * navigation is therefore pushed to the UI thread.
   */
  public void onEvent(VipPageEvent event) {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        NavigationUtils.startMainFragmentContainer(TingMainFragment.this);
      }
    });
  }

  /**
   * vip音质下载的时候，判断是否已经下载过
   */
  public void onEventMainThread(final VipDownloadEvent event) {
    // Only type 2 is handled. The downloaded check runs on the io scheduler and its answer returns
    // on the main thread, where an already downloaded song gets a toast and any other song is
    // downloaded at the event's quality.
    if (2 == event.getType()) {
      if (DebugLog.DEBUG) {
        DebugLog.print("ting-log-download", "event.getKgMusic():" + event.getMusic().getDisplayName());
      }
      new DownloadedChecker().isDownloaded(event.getMusic().getHashValue()).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
        @Override
        public void call(Boolean aBoolean) {
          if (aBoolean) {
            ToastUtils.showToast(KGCommonApplication.getContext(), "歌曲已下载");
          } else {
            downloadMusicNoSelector(new KGMusic[]{event.getMusic()}, event.getQuality(), false);
          }
        }
      });
    }
  }

  /**
   * Downloads the songs in the quality picked on the VIP page (a quality level's value), with no
   * quality selector, for this page. A song that must be bought, or that asks for a VIP the user
   * doesn't hold, is left out with a toast, as on the page's other downloads; a song without a
   * file of that quality is left out. flag is the caller's own mark and changes nothing here.
   */
  private void downloadMusicNoSelector(KGMusic[] musics, int quality, boolean flag) {
    // An empty or null list does nothing, not even a toast.
    if (musics == null || musics.length == 0) {
      return;
    }
    if (!DownloadManager2.isAvailable()) {
      showToast("下载服务未就绪，请稍后再试");
      return;
    }
    // One holder, built from this page's key and source path, is shared by every download in the
    // batch.
    FileHolder holder = FileHolderFactory.createDownloadHolder(Initiator.create(getPageKey(), getSourcePath()));
    QualityLevel level = QualityLevel.fromValue(quality);
    // Counts songs refused for fees; null entries and songs without a file at the requested
    // quality are skipped without being counted.
    int refused = 0;
    for (KGMusic music : musics) {
      if (music == null) {
        continue;
      }
      // A song passes when the fee checker allows it, or when it is a VIP song and the current
      // user is a VIP.
      boolean allowed = MusicFeesChecker2.canDownload(music.getPrivilege(), music.getPayType())
          || (MusicFeeUtils.isVipSong(music.getPrivilege()) && MusicFeeUtils.isVipUser());
      if (!allowed) {
        refused++;
        continue;
      }
      // A missing file, or one with an empty hash, means no file at that quality, so nothing is
      // queued for that song.
      KGFile file = music.toKGSong().getQualityInfo(level);
      if (file == null || TextUtils.isEmpty(file.getHash())) {
        continue;
      }
      DownloadManager2.download(file, holder, false, false);
    }
    // Example: 3 songs with all 3 refused gives the all-refused message, while 1 of 3 refused
    // gives the partial one. A null entry still counts toward musics.length, so [null, refused]
    // gives the partial message.
    if (refused > 0) {
      showToast(refused == musics.length ? "歌曲需要购买后才能下载" : "部分歌曲需要购买后才能下载");
    }
  }

  /**
   * Sets up the subscription holder, the delayed session timestamps, the new-song check and the
   * short-video providers, then builds the recommend tabs.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Unsubscribed in unregisterReceivers when the view is destroyed.
    mCompositeSubscription = new rx.subscriptions.CompositeSubscription();
    SafeHandler safeHandler = new SafeHandler();
    // Delayed by 1000 ms so the timestamps and the shortcut refresh come after the first screen
    // rather than during it.
    safeHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        newSongTime = PreferenceStore.getNewSongRefreshElapsedRealtime("首页/发现/推荐/瀑布流/新歌");
        lastLaunchTime = System.currentTimeMillis();
        lastResumeTime = System.currentTimeMillis();
        lastSessionTime = System.currentTimeMillis();
        ShortcutIconHelper.refreshShortcut(getContext());
      }
    }, 1000);
    new NewSongPublishChecker().scheduleCheck();
    registerSvProviders();
    mCommonCpmPresenter = CommonCpmPresenter.getInstance(this);
    // The recommend tabs are built only after boot tasks finish, so recommendController can stay
    // uninitialized long after the view exists; every isInitialized() guard in this class depends
    // on that.
    // A start that has already finished calls no listener again, so the tabs are set up at once.
    if (BootStateManager.getInstance().isBootCompleted()) {
      setupRecommendTabs();
      return;
    }
    BootStateManager.getInstance().addListener(new BootNotifier.Listener() {
      @Override
      public void onBootCompleted() {
        // The listener removes itself on its first call, so the tabs are built at most once by
        // this path.
        BootStateManager.getInstance().removeListener(this);
        // Boot may finish after the fragment has left its activity; building tabs then would need
        // a view and child fragment manager that are gone.
        if (!isAdded() || isDetached()) {
          return;
        }
        setupRecommendTabs();
      }
    });
  }

  private void registerSvProviders() {
    SvDataProvider.getInstance().registeredProvider("IRecDataProvider", new PersonalFmDataProvider());
    SvDataProvider.getInstance().registeredProvider("ISvInvokMainFuncProvider", new ShortVideoMainFuncProvider());
  }

  /**
   * Tears down what onViewCreated and setupRecommendTabs set up.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (DebugLog.DEBUG) {
      DebugLog.print("ting-log", "TingMainFragment onDestroyView---");
    }
    if (recommendController.isInitialized()) {
      // Clearing the mask listener keeps the controller from calling setMaskAlpha on this fragment
      // after its views are destroyed.
      recommendController.setMaskAlphaListener((MaskAlphaListener) null);
      recommendController.dismissDialogs();
    }
    unregisterReceivers();
    recycleTabs();
    if (livePlayDelegate != null) {
      livePlayDelegate.release();
    }
    if (recHeaderView != null) {
      recHeaderView.release();
    }
  }

  private void handleTabIndex(int musicZoneUnreadCount) {
  }

  @Override
  public ListDelegate getListDelegate() {
    return super.getListDelegate();
  }

  /**
   * Only entries whose key is "red_package" and which carry a non-empty target are shown through
   * the dynamic-entry delegate.
   */
  public void onEventMainThread(RedPackageEvent event) {
    DynamicEntryEntity.DataEntity entity = event.getEntry();
    if (entity != null && !TextUtils.isEmpty(entity.getKey()) && !TextUtils.isEmpty(entity.getTarget())
        && entity.getKey().equals("red_package")) {
      getDynamicEntryDelegate().showEntry(entity);
    }
  }

  /**
   * On the first such event, exposure is marked pending and tried at once; initialExposeDone keeps
   * later events from doing it again.
   */
  public void onEventMainThread(PopupMenuFactory event) {
    if (!initialExposeDone) {
      exposePending = true;
      updateExposeState();
      initialExposeDone = true;
    }
  }

  public void onEventMainThread(ScrollToTopEvent event) {
    scrollListToTop();
  }

  public DiscoveryFlowAdapter getAdapterStub() {
    return null;
  }

  @Override
  public DelegateFragment getOwnerFragment() {
    return this;
  }

  public void onEventMainThread(DynamicEntryRefreshEvent event) {
    getDynamicEntryDelegate().refresh();
  }

  /**
   * The fragment is notified of the selection for every tab except the one at the index of key
   * "f".
   */
  public void onEventMainThread(TabChangeEvent event) {
    if (event != null && recommendController.isInitialized()) {
      boolean notifyFragment = false;
      if (event.tabIndex != TabConfig.indexOfKey("f")) {
        notifyFragment = true;
      }
      recommendController.onTabSelected(event.tabIndex, notifyFragment);
    }
  }

  /**
   * Runs when the parent hides this page. fragmentPaused must be set before updateExposeState, so
   * exposure stops and stays pending. The stay time is sent here.
   */
  @Override
  public void onFragmentPause() {
    super.onFragmentPause();
    visibleFlag = false;
    fragmentPaused = true;
    if (recHeaderView != null) {
      recHeaderView.stopAutoScroll();
    }
    sendStayTimeStat();
    // Only the recommend tab (99) is paused inside the controller; on another tab it is already
    // inactive.
    if (currentTab == 99 && recommendController.isInitialized()) {
      recommendController.pauseCurrentTab();
    }

    UserPrefs.setRecPageFlag(0);
    if (livePlayDelegate != null) {
      livePlayDelegate.setHidden(true);
    }
    updateExposeState();

    if (recTabHelper != null) {
      recTabHelper.onFragmentPause();
    }
    if (recHeaderView != null) {
      recHeaderView.onPause();
    }
    if (livePlayDelegate != null) {
      livePlayDelegate.onPause();
    }
  }

  /**
   * Runs on the system resume. The stay timer and the resumed flag come first so that
   * updateExposeState further down sees this page as resumed.
   */
  @Override
  public void onResume() {
    super.onResume();
    recordStayStart();
    resumed = true;
    // The live-play helper is shown again only when this page is both on tab 99 and visible inside
    // its parent.
    if (livePlayDelegate != null && currentTab == 99 && visibleFlag) {
      livePlayDelegate.setHidden(false);
    }
    if (recommendController.isInitialized()) {
      recommendController.showCurrentTab();
    }
    if (currentTab == 99) {
      lastResumeTime = System.currentTimeMillis();
    }

    // Pausing before resumeShow restarts the presenter's display even when it was already showing.
    if (mCommonCpmPresenter != null) {
      mCommonCpmPresenter.pause();
      mCommonCpmPresenter.resumeShow();
    }
    updateExposeState();
    if (recTabHelper != null) {
      recTabHelper.onResume();
    }

    if (recHeaderView != null) {
      recHeaderView.onResume(currentTab == 99);
    }
  }

  /**
   * On devices that need it, the layout is nudged by 1 px half a second after the change, so it
   * lays itself out again at the new size.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (DisplayUtils.needFixLayoutOnConfigChange()) {
      if (scrollableLayout != null) {
        scrollableLayout.postDelayed(new Runnable() {
          @Override
          public void run() {
            scrollableLayout.scrollBy(0, 1);
          }
        }, 500);
      }
    }
  }

  /**
   * 当前是否处于推荐tab
   */
  public boolean isTabActive() {
    // Reads currentTab, which only onTabChanged changes after construction.
    return currentTab == 99;
  }

  /**
   * Mirrors onFragmentPause for the system pause: the stay time is sent, resumed is cleared and
   * the current tab is hidden. Clearing resumed before updateExposeState makes exposure stop and
   * stay pending.
   */
  @Override
  public void onPause() {
    super.onPause();
    sendStayTimeStat();
    resumed = false;
    if (recommendController.isInitialized()) {
      recommendController.hideCurrentTab();
    }
    if (recHeaderView != null) {
      recHeaderView.stopAutoScroll();
    }
    if (livePlayDelegate != null) {
      livePlayDelegate.setHidden(true);
    }
    updateExposeState();
    if (recTabHelper != null) {
      recTabHelper.onPause();
    }
    if (recHeaderView != null) {
      recHeaderView.onPause();
    }
    if (livePlayDelegate != null) {
      livePlayDelegate.onPause();
    }
  }

  /**
   * Runs when the parent shows this page. visibleFlag and fragmentPaused are set before
   * recordStayStart, because that method will not start a stay while fragmentPaused is true.
   */
  @Override
  public void onFragmentResume() {
    super.onFragmentResume();
    if (livePlayDelegate != null && currentTab == 99) {
      livePlayDelegate.setHidden(false);
    }
    visibleFlag = true;
    fragmentPaused = false;
    recordStayStart();
    if (currentTab == 99 && recommendController.isInitialized()) {
      recommendController.resumeCurrentTab();
    }
    if (currentTab == 99) {
      if (skipVideoCheck) {
        skipVideoCheck = false;
      } else {
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.tingvideo_checkstartvideo"), true);
      }
      if (mCommonCpmPresenter != null) {
        mCommonCpmPresenter.pause();
        mCommonCpmPresenter.resumeShow();
      }
    }
    // The header only auto-scrolls while it is at least partly on screen (headerAtTop false) and
    // this page is on tab 99.
    if (!headerAtTop) {
      if (recHeaderView != null && currentTab == 99) {
        recHeaderView.startAutoScroll();
      }
    }
    updateExposeState();
    if (recTabHelper != null) {
      recTabHelper.onFragmentResume();
    }
    if (recHeaderView != null) {
      recHeaderView.onResume(currentTab == 99);
    }
  }

  public void onEventMainThread(MaskChangeEvent event) {
    this.setMaskAlpha(event.masked);
  }

  /**
   * Set by the first PopupMenuFactory event so that its one-time exposure step runs once.
   */
  boolean initialExposeDone = false;

  /**
   * True when exposure should start at the next point where every condition in updateExposeState
   * holds.
   */
  protected boolean exposePending = false;

  /**
   * Starts exposure only if it is pending, the fragment is neither paused nor non-resumed, and the
   * container shows tab 99; otherwise it stops it. Example: on tab 99 but fragmentPaused is true,
   * so exposure stops and the pending flag is kept, ready for the next resume. If stopped only
   * because the container is on another tab, the flag is left as it was.
   */
  private void updateExposeState() {
    if (exposePending && !fragmentPaused && resumed &&
        getMainFragmentContainer().getCurrentTabIndex() == 99) {
      getExposeFragmentDelegate().startExpose();
      exposePending = false;
    } else {
      getExposeFragmentDelegate().stopExpose();
      if (fragmentPaused || !resumed) {
        exposePending = true;
      }
    }
  }

  /**
   * Scrolling in the parent is blocked while the parent is mid-swipe or this page's header has not
   * fully scrolled out; a parent of another type never blocks.
   */
  public boolean isParentScrollBlocked() {
    Fragment f = getParentFragment();
    if (!(f instanceof XTingMainFragment)) {
      return false;
    }
    return ((XTingMainFragment) f).isSwiping() || isNotAtMaxY();
  }

  public void onEventMainThread(FollowChangeEvent event) {
    // The first notify of a follow change is ignored here; the delayed variant below is handled
    // instead.
    if (event != null && event.isFirstNotify()) {
      if (DebugLog.DEBUG) {
        DebugLog.print("ting-log", "ting收到第一次的通知return--");
      }
      return;
    }
    handleFollowChange(event);
  }

  /**
   * Both follow-change events end here and pass the follow count to the tabs once they exist.
   */
  private void handleFollowChange(FollowChangeEvent event) {
    if (event != null && recommendController.isInitialized()) {
      if (DebugLog.DEBUG) {
        DebugLog.print("ting-log", "FollowChangeEvent--" + event.getFollowNum());
      }
      recommendController.onPageStateChanged(event.getFollowNum());
    }
  }

  /**
   * A login event with user info refreshes the live-play helper, and any non-null event is
   * re-posted as a logged-in change.
   */
  public void onEventMainThread(LoginInfoEvent event) {
    if (livePlayDelegate != null && event != null && event.getUserInfo() != null) {
      livePlayDelegate.onUserInfoChanged();
    }
    if (event != null) {
      EventBus.getDefault().post(new LogChangeEvent(true));
    }
  }

  public void onEventMainThread(DelayedFollowChangeEvent event) {
    if (DebugLog.DEBUG) {
      DebugLog.print("ting-log", "ting收到延时的通知--");
    }
    handleFollowChange(event);
    // The fragment registers for sticky events, so the delayed event is removed once handled;
    // otherwise it would be delivered again on the next registration.
    EventBus.getDefault().removeStickyEvent(event);
  }

  public void onEventMainThread(LauncherStateEvent event) {
    if (recHeaderView != null) {
      recHeaderView.onLauncherStateChanged(event.getState());
    }
  }

  public void onEventMainThread(KanFollowNumEvent event) {
    if (event != null && recommendController.isInitialized()) {
      if (DebugLog.DEBUG) {
        DebugLog.print("ting-log", "KanFollowNumEvent--" + event.getFollowNum());
      }
      recommendController.onPageStateChanged(event.getFollowNum());
    }

  }

  /**
   * Once the tabs exist, the controller's answer is returned and the fragment's default handling
   * is skipped, even when the controller returns false.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (recommendController.isInitialized()) {
      return recommendController.dispatchKeyDown(keyCode, event);
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Writes into the fragment's arguments, so it needs a non-null arguments bundle. The identifier
   * becomes the banner path plus the given title, and the tab title is not appended.
   */
  public void setCustomIdentifier(String identifier) {
    //标识是否以tabTitle结尾
    this.getArguments().putBoolean("key_identifier_append_title", false);
    //自定义identifier
    this.getArguments().putString("key_custom_identifier", "首页/banner大图/" + identifier);
  }

  @Override
  public void startFragmentWithTitle(String title, Class<? extends Fragment> fragmentClass, Bundle bundle) {
    setCustomIdentifier(title);
    startFragment(fragmentClass, bundle);
  }

  /**
   * Builds the statistics path from the one-based banner index, so index 0 becomes banner 1, then
   * plays the banner's radio. songDataLoader is created in initViews, so this needs the view to
   * exist.
   */
  @Override
  public void onBannerClick(View view, int fallbackRawX, int fallbackRawY, int index) {
    // 埋点逻辑
    String title = "首页/banner大图" + (index + 1);
    songDataLoader.setSourcePath(ownerCallback.getOwnerFragment().getSourcePath() + "/" + title + "/电台");
    songDataLoader.playRadio(view, fallbackRawX, fallbackRawY, 5);
  }

  public void onEventMainThread(ShortcutRefreshEvent event) {
    ShortcutIconHelper.refreshShortcut(getApplicationContext());
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPullModeChanged(int index, PullToRefreshBase.Mode mode) {

  }

  @Override
  public void onOverlayToggled(boolean isShowing) {
  }

  @Override
  public void onPlayerOverlayToggled(boolean isShowing) {

  }

  @Override
  public void onRefreshRequested() {

  }

  @Override
  public void onClick(View view) {
  }

  /**
   * Looks up the views, builds the header and pull-to-refresh wiring, and creates the radio
   * loader. Order matters: maskImage must be found before setMaskAlpha, and pullRefreshLayout
   * before applyLoadingStyle and setupHeaderScroll, which use it and scrollableLayout.
   */
  private void initViews() {
    topBarView = $(R.id.jgb);
    bottomBarView = $(R.id.jgd);
    maskImage = (ImageView) $(R.id.jge);
    // The bar starts hidden only because the scroll listener sets its visibility; here it only
    // gets a white background and its default bottom margin.
    bottomBarView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    setMaskAlpha(false);
    FrameLayout.LayoutParams playerBarParams = (FrameLayout.LayoutParams) bottomBarView.getLayoutParams();
    playerBarParams.bottomMargin = PlayerUtils.getBottomBarOffset(getContext(), false, false, false);
    bottomBarView.setOnClickListener(new TingMainFragment$13(this));
    pullRefreshLayout = (KtvMainPullToRefreshScrollableLayout) findViewById(R.id.jgc);
    scrollableLayout = pullRefreshLayout.getRefreshableView();
    scrollableLayout.setTag("TingMainFragment");
    applyLoadingStyle();
    setupHeaderScroll();
    pullRefreshLayout.setPullScrollListener(new PullToRefreshBase.OnPullScrollListener() {
      @Override
      public void onPullScroll(int scrollY, boolean isScrollOutToLeft) {
      }
    });

    pullRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<KtvScrollableLayout>() {

      @Override
      public void onPullDownToRefresh(PullToRefreshBase<KtvScrollableLayout> refreshView) {
        // With no network, or in offline mode, the spinner is closed after 250 ms. With a network,
        // this listener only clears the header's ad and refreshes live play; the spinner is closed
        // through completeRefresh or showRefreshError.
        if (checkNetworkAvailable(true)) {
          if (recHeaderView != null) {
            recHeaderView.setAdVisibility(View.GONE, true);
            recHeaderView.setOneShotAd(null, null);
          }
          if (livePlayDelegate != null) {
            livePlayDelegate.refresh();
          }

        } else {
          completeRefresh(false, 250);
        }
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<KtvScrollableLayout> view) {

      }
    });

    pendingShowPlayer = false;
    // The loader's three callbacks hand finished song lists to the playback service. Each one
    // builds an initiator from this page's key and a path suffix chosen by where the songs came
    // from.
    songDataLoader = new RadioSongLoader(ownerCallback.getOwnerFragment(), new RadioSongLoader.RadioSongLoadListener() {
      @Override
      public void onGetSongDataComplete(KGSong[] songs) {
        if (songs != null && songs.length > 0) {
          String path = getPagePath();
          // Checked in this order and only the first match is appended, so a loader that is both
          // from guess and from related gets ",94".
          if (songDataLoader.isFromGuess()) {
            path += ",94";
          } else if (songDataLoader.isFromRelated()) {
            path += ",95";
          } else if (songDataLoader.isFromGuide()) {
            path += ",112";
          }
          Initiator initiator = Initiator.create(getPageKey()).appendPath(path);
          PlaybackServiceUtil.playAll(getActivity(), songs, -1, -3L, initiator, getContext().getMusicFeesDelegate());

        }
      }

      @Override
      public void onGetRadioSongDataComplete(KGSong[] songs, int artId, int secondId, final Channel channel) {
        // A missing channel is built from artId and secondId. A channel without a cover takes the
        // image of the first item of a fetched FM list, and keeps no cover if the fetch fails or
        // is empty.
        Channel channelObj = channel;
        if (channelObj == null || TextUtils.isEmpty(channel.getCoverUrl())) {
          if (channelObj == null) {
            channelObj = new Channel();
            channelObj.setChannelId(artId);
            channelObj.setFmType(secondId);
          }
          FmListLoader.FmListResult result = new FmListLoader(getActivity()).fetchFmList(artId, secondId);
          if (result != null && result.isSuccess() && result.items.size() > 0) {
            channelObj.setCoverUrl(result.items.get(0).imgUrl);
          }
        }
        Initiator initiator = Initiator.create(getPageKey()).appendPath(getPagePath() + ",90");
        PlaybackServiceUtil.setCurrentChannel(channelObj, initiator);
        PlaybackServiceUtil.playRadio(getContext(), songs, 0, artId, -4L, initiator, getContext().getMusicFeesDelegate());

        // show player fragment
        postOnUiThread(new Runnable() {

          @Override
          public void run() {
            if (pendingShowPlayer) {
              pendingShowPlayer = false;
              if (!isPlayerFragmentShowing()) {
                showPlayerFragment(false);
              }
            }
          }
        });
      }

      @Override
      public void onGetSubSongDataComplete(KGSong[] songs, long obtainSubTime, int subType) {
        if (songs != null && songs.length > 0) {

          String path = getPagePath();
          if (songDataLoader.isFromGuess()) {
            path += ",94";
          } else if (songDataLoader.isFromRelated()) {
            path += ",95";
          } else if (songDataLoader.isFromGuide()) {
            path += ",112";
          }
          Initiator initiator = Initiator.create(getPageKey()).appendPath(path);
          PlaybackServiceUtil.playAllWithSubInfo(getActivity(), songs, -1, -3L, initiator, getContext().getMusicFeesDelegate(),
              obtainSubTime, subType);
        }
      }
    }, ownerCallback.getOwnerFragment().getSourcePath());
    initTipView();

  }

  private void showRecommendTip() {
    tipBar.showTip("为你推荐了新的个性化内容");
  }

  /**
   * Passing true sets the mask image to 0.3 alpha; false sets it fully opaque.
   */
  private void setMaskAlpha(boolean visible) {
    maskImage.setAlpha(visible ? 0.3f : 1f);
  }

  private void initTipView() {
    tipTextView = (TextView) findViewById(R.id.ggv);
    tipBar = new EmptyViewHelper(tipTextView);
  }

  /**
   * Acts only while a pull-from-start refresh is running: the spinner is closed and the error
   * shown in the tip bar; otherwise the error is dropped.
   */
  @Override
  public void showRefreshError(String str) {
    if (pullRefreshLayout.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START && pullRefreshLayout
        .isRefreshing()) {
      pullRefreshLayout.onRefreshComplete();
      tipBar.showTip(str);
    }
  }

  /**
   * Does nothing unless a pull-from-start refresh is running. A positive delay closes the spinner
   * later, and autoTabRefresh adds the new-content tip; 0 or a negative delay closes it at once.
   */
  @Override
  public void completeRefresh(final boolean autoTabRefresh, long delay) {
    if (pullRefreshLayout.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START && pullRefreshLayout
        .isRefreshing()) {
      if (delay > 0) {
        pullRefreshLayout.postDelayed(new Runnable() {
          @Override
          public void run() {
            pullRefreshLayout.onRefreshComplete();
            if (autoTabRefresh) {
              showRecommendTip();
            }
          }
        }, delay);
      } else {
        pullRefreshLayout.onRefreshComplete();
        if (autoTabRefresh) {
          showRecommendTip();
        }
      }
    }
  }

  /**
   * Called from onActivityCreated, at once or after boot. It needs getView(), scrollableLayout and
   * recHeaderView already set by onViewCreated.
   */
  private void setupRecommendTabs() {
    recommendController.init(this, getView(), getChildFragmentManager(), scrollableLayout, restoredFromState,
        recHeaderView, visibleFlag);
    recommendController.setMaskAlphaListener(new MaskAlphaListener() {
      @Override
      public void onMaskChanged(boolean visible) {
        setMaskAlpha(visible);
      }
    });
    // The reporter is built only when key "a" is loaded and module "e" is enabled. The fragment at
    // key "a"'s index is cast to RecAllTabFragment.
    if (TabConfig.isKeyLoaded("a") && TabConfig.ModuleConfig.isEnabled("e")) {
      recTabHelper = new TabTingReporter((RecAllTabFragment) recommendController.getFragment(TabConfig.indexOfKey("a")));
    }
    recHeaderView.getKGXRecSwipeTabViewGroup().setScrollTopCallback(new KGXRecSwipeTabViewGroup.ScrollTopCallback() {
      @Override
      public void onScrollToTop() {
      }
    });
    recHeaderView.getKGXRecSwipeTabViewGroup().setShowMoreView(false);
    recHeaderView.getKGXRecSwipeTabViewGroup().setKeepSelectedItemMiddle(true);
    // Opening the tab popup first scrolls the header to its middle if it is in the upper half; the
    // popup receives 100.
    recHeaderView.getKGXRecSwipeTabViewGroup().setPopupWindowOpenListener(
        new KGXFlexiblePopupSwipeTabViewGroup.PopupWindowOpenListener() {
          @Override
          public int onPopupWindowOpen() {
            scrollHalfway();
            return 100;
          }
        });
    // Exposure may have been pending from earlier lifecycle calls, so it is tried again now that
    // the tabs exist.
    updateExposeState();
    new AppInstallMonitor(KGCommonApplication.getContext(), "com.zaltatro.shortvideoapp");
  }

  public void refreshParentState() {
    Fragment f = getParentFragment();
    if (!(f instanceof XTingMainFragment)) {
      return;
    }
    XTingMainFragment fragment = (XTingMainFragment) f;
    fragment.scrollToTop();
  }

  public void notifyParentFragment() {
    Fragment f = getParentFragment();
    if (!(f instanceof XTingMainFragment)) {
      return;
    }
    XTingMainFragment fragment = (XTingMainFragment) f;
    fragment.resetScrollPosition();
  }

  /**
   * The parent scrolls to top at once, while this page's own layout scrolls on its next
   * message-loop pass.
   */
  public void scrollListToTop() {
    refreshParentState();
    scrollableLayout.post(new Runnable() {
      @Override
      public void run() {
        scrollableLayout.scrollTop();
      }
    });
  }

  /**
   * Scrolls to the middle only from the upper half. Example: maxY 600 and curY 250 is below 300,
   * so it scrolls; curY 400 leaves it where it is.
   */
  public void scrollHalfway() {
    if (isInUpperHalf()) {
      scrollableLayout.post(new Runnable() {
        @Override
        public void run() {
          scrollableLayout.scrollToMiddle();
        }
      });
    }
  }

  public boolean isNotAtMaxY() {
    return scrollableLayout.mCurY < scrollableLayout.getMaxY();
  }

  /**
   * Uses integer division, so maxY 601 gives a threshold of 300.
   */
  public boolean isInUpperHalf() {
    DebugLog.d("tabTrace", "curY:" + scrollableLayout.mCurY + " ** ktvScrollableLayout.getMaxY():" + scrollableLayout
        .getMaxY());
    return scrollableLayout.mCurY < (scrollableLayout.getMaxY() / 2);
  }

  /**
   * Skinning applies only when the parent is an XTingMainFragment. The loading colors are set only
   * for the default skin, so other skins keep what SkinRefreshHelper applied.
   */
  private void applyLoadingStyle() {
    if (pullRefreshLayout == null) {
      return;
    }
    if (isFromXTingMainFragment()) {
      SkinRefreshHelper.applySkin(pullRefreshLayout);
      XCommonLoadingLayout loadingLayout = ((XCommonLoadingLayout) pullRefreshLayout.getHeaderLayout().findViewById(R.id.fbx));
      if (loadingLayout != null) {
        loadingLayout.setViewSize(0);
        if (SkinUtils.isDefaultSkin()) {
          loadingLayout.setLoadingColors(getResources().getColor(R.color.a6w), Color.WHITE, getResources().getColor(R.color.a6v),
              getResources().getDrawable(R.drawable.lw));
        }
      }
    }
  }

  /**
   * 添加滚动的头部HeaderView
   */
  private void setupHeaderScroll() {
    // The header's content view is inserted at index 0 of the pull-to-refresh layout, and the
    // scroll range is capped at the header's scroll height. The header is fully gone exactly when
    // currentY reaches that maxY.
    recHeaderView = new XTingRecHeaderView(getContext());
    recHeaderView.setupWith(this, scrollableLayout, topBarView);
    pullRefreshLayout.addView(recHeaderView.getContentView(), 0);
    scrollableLayout.setMaxY(recHeaderView.getScrollMaxY(), true);
    if (DebugLog.DEBUG) {
      Log.e("scrolltrace_setMaxY", "getScrollMaxY: " + recHeaderView.getScrollMaxY());
    }
    scrollableLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
      // Runs on every scroll step. The tabs get the scroll first, then the bottom bar and
      // live-play pause follow whether the header has fully scrolled out.
      @Override
      public void onScroll(int currentY, int maxY, int scrollY) {
        if (DebugLog.DEBUG) {
          Log.e("scrolltrace_onScroll", "currentY: " + currentY + " ; maxY: " + maxY + " ; moveY: " + scrollY);
        }
        if (recommendController.isInitialized()) {
          recommendController.dispatchTabScroll(currentY, maxY, scrollY);
        }
        // Example: maxY 600 and currentY 600 shows the bar; currentY 599 hides it.
        bottomBarView.setVisibility(currentY >= maxY ? View.VISIBLE : View.GONE);
        recHeaderView.isParentScrolling();
        recHeaderView.cancelLongPress();
        if (livePlayDelegate != null) {
          livePlayDelegate.setPausedByPage(currentY >= maxY);
        }

        if (recommendController.isInitialized()) {
          if (currentY >= maxY && scrollDisabled) {
            recommendController.enableSwipe();
          }
        }
      }

      // Touch handling keeps headerAtTop current and restarts the header's auto-scroll whenever
      // part of it is visible. Touches go on to the tabs only while the header is still partly
      // shown and the tabs exist.
      @Override
      public void onAction(MotionEvent customMotionEvent, int currentY, int maxY, int scrollY) {
        bottomBarView.setVisibility(currentY >= maxY ? View.VISIBLE : View.GONE);
        headerAtTop = currentY >= maxY;
        if (!headerAtTop) {
          recHeaderView.startAutoScroll();
          recHeaderView.scrollToToday();
        }

        if (DebugLog.DEBUG)
          Log.e("scrolltrace_onAction", "currentY: " + currentY + " ; maxY: " + maxY + " ; moveY: " + scrollY);
        if (!recommendController.isInitialized() || currentY >= maxY) {
          return;
        }

        recommendController.dispatchTabTouch(customMotionEvent, currentY, maxY, scrollY);
      }
    });

    scrollableLayout.setOnCustomListener(new KtvScrollableLayout.OnCustomListener() {

      // Reports the resting position to the tabs once scrolling has fully stopped, not on each
      // step.
      @Override
      public void onRealStop(int currentY, int maxY) {
        if (recommendController != null && recommendController.isInitialized()) {
          recommendController.onTabScrollChanged(currentY, maxY);
        }
      }

      // Returning false keeps the layout from scrolling past its minimum.
      @Override
      public boolean canExceedMinY(int currentY, int maxY, int scrollY, float[] velocity) {
        return false;
      }
    });
  }

  /**
   * True once the layout has scrolled away from 0, so the page takes the touch only when the
   * header is not fully shown.
   */
  public boolean canInterceptTouch() {
    if (DebugLog.DEBUG)
      Log.e("scrolltrace_canIntercept", "ktvScrollableLayout.mCurY：" + scrollableLayout.mCurY);
    return scrollableLayout != null && scrollableLayout.mCurY != 0;
  }

  @Override
  public View getScrollableView() {
    return pullRefreshLayout;
  }

  /**
   * Code 0 always re-enables the parent's scrolling; any other code sets it from disableScroll. A
   * parent that is not an XTingMainFragment is left alone.
   */
  @Override
  public void requestParentDisableScroll(int code, boolean disableScroll) {
    Fragment f = getParentFragment();
    if (!(f instanceof XTingMainFragment)) {
      return;
    }
    XTingMainFragment fragment = (XTingMainFragment) f;
    if (code == 0) {
      fragment.setScrollDisabled(false);
      if (DebugLog.DEBUG) {
        Log.e("scrolltrace", "setDisableScroll false1");
      }
    } else {
      if (disableScroll) {
        fragment.setScrollDisabled(true);
        if (DebugLog.DEBUG) {
          Log.e("scrolltrace", "setDisableScroll true");
        }
      } else {
        fragment.setScrollDisabled(false);
        if (DebugLog.DEBUG) {
          Log.e("scrolltrace", "setDisableScroll false2");
        }
      }
    }

  }

  /**
   * A full skin change re-applies the launcher skin and the pull-to-refresh loading colors.
   */
  @Override
  protected void onSkinAllChanged() {
    super.onSkinAllChanged();
    refreshLauncherConfig();
    applyLoadingStyle();
  }

  private void refreshLauncherConfig() {
    Launcher.getInstance(getContext()).updateSkin();
  }

  @Override
  public String getIdentifier() {
    return "首页/发现/推荐";
  }

  @Override
  public String getSourcePath() {
    return "首页/发现/推荐/";
  }

  /**
   * Created on first use, so the red-package and refresh events work even if they arrive before
   * anything else asks for the delegate.
   */
  public DynamicEntryDelegate getDynamicEntryDelegate() {
    if (mDynamicEntryDelegate == null) {
      mDynamicEntryDelegate = new TingDynamicEntryDelegate(this, this);
    }
    return mDynamicEntryDelegate;
  }

  /**
   * Registering with registerSticky also delivers any sticky events already posted, such as a
   * pending delayed follow change, as soon as this runs.
   */
  private void registerReceivers() {
    IntentFilter filter = new IntentFilter("android.intent.action.cloudmusic.success");
    filter.addAction("com.zaltatro.android.action.local_audio_change");
    filter.addAction("com.zaltatro.android.action.cache_complete");
    filter.addAction("com.zaltatro.android.clear_song_cache");
    filter.addAction("com.zaltatro.android.cloud_music_saved");
    filter.addAction("com.zaltatro.android.music.tingvideo_checkstartvideo");
    filter.addAction("com.zaltatro.android.music.tingvideo_startvideo");
    filter.addAction("com.zaltatro.android.music.metachanged");
    filter.addAction("com.zaltatro.android.music.playstatechanged");
    filter.addAction("com.zaltatro.android.music.playerror");
    filter.addAction("android.kugou.fm.playdata.complete.init");
    filter.addAction("com.zaltatro.android.update_fav_btn_state");
    filter.addAction("com.zaltatro.android.update_audio_list");
    filter.addAction("com.zaltatro.android.cloud_music_delete_success");
    filter.addAction("com.zaltatro.android.user_logout");
    filter.addAction("com.zaltatro.android.user_login_success");
    filter.addAction("action_login_activity_finish");

    BroadcastHelper.registerReceiver(this.actionReceiver, filter);
    EventBus.getDefault().registerSticky(this);
  }

  /**
   * Undoes registerReceivers and ends the rx subscriptions; it is called from onDestroyView.
   */
  private void unregisterReceivers() {

    if (this.actionReceiver != null) {
      BroadcastHelper.unregisterReceiver(this.actionReceiver);
    }

    EventBus.getDefault().unregister(this);

    if (mCompositeSubscription != null && !mCompositeSubscription.isUnsubscribed()) {
      mCompositeSubscription.unsubscribe();
    }

  }

  private void recycleTabs() {
    for (AdProcessReleasable ap : mAdProcessReleasables) {
      if (ap != null) {
        ap.release();
      }
    }
  }

  /**
   * Broadcasts are sorted into groups: song and list changes, video start (ignored), cloud music
   * saved, login or logout, and login screen closed.
   */
  private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ("android.intent.action.cloudmusic.success".equals(action)
          || "com.zaltatro.android.music.metachanged".equals(action)
          || "com.zaltatro.android.music.playstatechanged".equals(action)
          || "com.zaltatro.android.update_audio_list".equals(action)
          || "com.zaltatro.android.update_fav_btn_state".equals(action)
          || "com.zaltatro.android.cloud_music_delete_success".equals(action)) {
        // A change raised by the new-song tab, or raised with "*", does not refresh the tabs; any
        // other value, including none, does.
        String raise = intent.getStringExtra("fav_raise");
        if (recommendController.isInitialized()) {
          if (!NewSongTabFragment.TAG.equals(raise) && !"*".equals(raise)) {
            recommendController.refreshTabs();
          }
        }

      } else if (TextUtils.equals("com.zaltatro.android.music.tingvideo_checkstartvideo", action) ||
          TextUtils.equals("com.zaltatro.android.music.tingvideo_startvideo", action)) {
        // 不做处理
      } else if ("com.zaltatro.android.cloud_music_saved".equals(action)) {
        // 延时开始
        rx.Observable.timer(DisplayUtils.shouldDelayBackgroundWork() ? 20000L : 0L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io()).subscribe(new Action1<Long>() {
          @Override
          public void call(Long aLong) {
            new NewSongPublishChecker().checkNow();
          }

        });
      } else if ("com.zaltatro.android.user_login_success".equals(action)
          || "com.zaltatro.android.user_logout".equals(action)) {
        if (recommendController.isInitialized()) {
          recommendController.refreshLiveTab();
        }
        if ("com.zaltatro.android.user_login_success".equals(action)) {
          if ("login_from_meet_by_accident_by_home_page".equals(intent.getStringExtra("source"))) {
            MeetByAccidentHelper.start(TingMainFragment.this, 2);
          }

          // When the key_login_type flag is set, the current tab, the header tab and the new-song
          // manager are not refreshed; the logged-in change and the live-play update still happen.
          boolean loginFromAlbum = intent.getBooleanExtra("key_login_type", false);
          if (!loginFromAlbum) {
            if (recommendController.isInitialized()) {
              recommendController.refreshCurrentTab(true);
            }
            if (recHeaderView != null) {
              recHeaderView.refreshTab();

            }
            NewSongDataManager.getInstance().onStart();
          }


          EventBus.getDefault().post(new LogChangeEvent(true));

          if (livePlayDelegate != null) {
            livePlayDelegate.onUserInfoChanged();
          }
        } else {
          if (livePlayDelegate != null) {
            livePlayDelegate.reset();
          }
          if (recHeaderView != null) {
            recHeaderView.refreshTab();
          }

          EventBus.getDefault().post(new LogChangeEvent(false));

          if (recommendController.isInitialized()) {
            recommendController.refreshCurrentTab(false);
          }
          NewSongDataManager.getInstance().onStop();
        }
        // Both login and logout end by refreshing the shortcut icon.
        ShortcutIconHelper.refreshShortcut(getApplicationContext());

      } else if ("action_login_activity_finish".equals(action)) {
        if (recHeaderView != null) {
          recHeaderView.onLoginActivityFinished();
        }
      }

    }

  };



  /**
   * resumed starts true and fragmentPaused false, so the page counts as active before any
   * lifecycle call changes them.
   */
  private boolean fragmentPaused = false;
  private boolean resumed = true;

  static {
    // Loads the font off the main thread when this class is first loaded, so it is ready before
    // the page draws.
    BackgroundExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        AkrobatFont.getInstance();
      }
    });

  }

  /**
   * Records the parent's tab. Entering 99 starts the stay timer, refreshes the keyword and shows
   * the presenter and live play. Leaving it hides live play and sends the stay time. AdPageEvent
   * carries 1 for tab 99 and 2 for any other; tab 1 also refreshes the shortcut.
   */
  @Override
  public void onTabChanged(int tabIndex) {
    currentTab = tabIndex;
    if (currentTab == 99) {
      recordStayStart();
      refreshPreferenceCache();
      if (mCommonCpmPresenter != null) {
        mCommonCpmPresenter.pause();
        mCommonCpmPresenter.resumeShow();
      }

      if (livePlayDelegate != null) {
        livePlayDelegate.setHidden(false);
      }

    } else {
      if (livePlayDelegate != null) {
        livePlayDelegate.setHidden(true);
      }
      sendStayTimeStat();
    }

    if (tabIndex == 99) {
      EventBus.getDefault().post(new AdPageEvent(1));
    } else {
      EventBus.getDefault().post(new AdPageEvent(2));
    }
    if (tabIndex == 1) {
      ShortcutIconHelper.refreshShortcut(getApplicationContext());
    }

  }

  @Override
  public DelegateFragment getDelegateFragment() {
    return this;
  }

  /**
   * A missing network is checked first and gets a toast; offline mode comes second and gets a
   * dialog. Both return false, and showTips only controls the message.
   */
  @Override
  public boolean checkNetworkAvailable(boolean showTips) {
    if (!DisplayUtils.isNetworkAvailable(this.getContext())) {
      if (showTips) {
        ToastUtils.showToastRes(getContext(), R.string.c2a);
      }
      return false;
    }
    if (!EnvManager.isOnline()) {
      if (showTips) {
        DisplayUtils.showOfflineModeDialog(getContext());
      }
      return false;
    }
    return true;
  }

  @Override
  public void updateSkin() {
    refreshLauncherConfig();
    if (recommendController.isInitialized()) {
      recommendController.onSkinChanged();
    }
    applyLoadingStyle();
    if (recHeaderView != null) {
      recHeaderView.updateSkin();
    }
  }

  /**
   * Stores the flag and switches the controller's swipe state once the tabs exist; before that
   * only the flag is kept.
   */
  public void setScrollDisabled(boolean yeah) {
    this.scrollDisabled = yeah;
    if (recommendController.isInitialized()) {
      if (yeah) {
        recommendController.enableSwipe();
      } else {
        recommendController.disableSwipe();

      }
    }
  }

  /**
   * Leaving the first main tab calls setScrollDisabled(false).
   */
  @Override
  public void onTabSelectedChanged(boolean isFirstTab) {
    if (!isFirstTab) {
      DebugLog.d("tabTrace", "主tab切换，不可点击了");
      setScrollDisabled(false);
    }
  }

  public void onEventMainThread(AudioBookStateEvent event) {
    return;
  }

  public void onEventMainThread(GoHotConfig event) {
    return;
  }

  public void onEventMainThread(CommonStateEvent event) {
    return;
  }

  public void onEventMainThread(ListStateEvent event) {
    return;
  }

  @Override
  public void onHeaderScroll(float offsetX, float offset, float kuwoBarHeight, float headerHeight, int animatorTag,
                             float scrollY) {
  }


  /**
   * Starts timing only when no stay is already timed, the container is on tab 99 and the fragment
   * is not paused. Repeated calls during one stay keep the first start time.
   */
  private void recordStayStart() {
    if (DebugLog.DEBUG) {
      DebugLog.trace("TingMainFragment", "TimeStat recordTimeStat: ");
    }
    if (stayBeginTime == 0 && getMainFragmentContainer().getCurrentTabIndex() == 99 && !fragmentPaused) {
      stayTimeSent = false;
      stayBeginTime = System.currentTimeMillis();
      if (DebugLog.DEBUG) {
        DebugLog.trace("TingMainFragment", "TimeStat recordTimeStat: mStayBeginTime = " + stayBeginTime);
      }
    }
  }

  private void sendStayTimeStat() {
    if (DebugLog.DEBUG) {
      DebugLog.trace("TingMainFragment", "TimeStat sendStayTimeStat: ");
    }
    // Sends at most once per stay and only after recordStayStart has run; clearing stayBeginTime
    // lets the next stay start.
    if (!stayTimeSent && stayBeginTime > 0) {
      stayTimeSent = true;

      // Truncates to tenths of a second: 12,345 ms → 12345 / 100 = 123 → 123 / 10.0 = "12.3".
      String time = String.valueOf((System.currentTimeMillis() - stayBeginTime) / 100 / 10.0);
      BackgroundServiceUtil.trace(
          new EasyTraceTask(EasyTraceEvent.REC_STAY_TIME).setIvarr2(time));
      stayBeginTime = 0;
      if (DebugLog.DEBUG) {
        DebugLog.trace("TingMainFragment", "TimeStat sendStayTimeStat: time: " + time);
      }
    }
  }

  /**
   * Returns the parent to its first page when it supports that. The parent is cast to
   * XTingMainFragment before the type check. If swiping is off, the controller then asks its
   * parent not to intercept touches.
   */
  public void resetToTopTab() {
    XTingMainFragment f = (XTingMainFragment) getParentFragment();
    if (f instanceof SwipeViewPage.ParentPageCallback) {
      ((SwipeViewPage.ParentPageCallback) f).resetToFirstPage();
    }

    if (recommendController.isInitialized() && !recommendController.isSwipeEnabled()) {
      recommendController.disallowParentIntercept();
    }

  }

  /**
   * Returns 0 before the header exists.
   */
  public int getHeaderHeight() {
    return recHeaderView != null ? recHeaderView.getContentHeight() : 0;
  }

  /** The height the recommend tabs' lists show in (the header's content below its tab row); 0 before the header is created. */
  public int getVisibleHeight() {
    return recHeaderView != null ? recHeaderView.getRecContentHeight() : 0;
  }
}
