package com.zaltatro.android.app.player;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.eq.data.EqItemStore;
import com.zaltatro.android.app.eq.privilege.EqPrivilegeHelper;
import com.zaltatro.android.app.eq.widget.EffectShareDialog;
import com.zaltatro.android.app.eq.widget.EqPanel;
import com.zaltatro.android.app.eq.widget.EqSimpleDialog;
import com.zaltatro.android.app.player.comment.PlayerCommentController;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.func.AuthorFollowManager;
import com.zaltatro.android.app.player.domain.func.data.PanelRefreshEvent;
import com.zaltatro.android.app.player.domain.func.view.BottomFuncView;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.PlayerModeGuideView;
import com.zaltatro.android.app.player.domain.func.view.PlayerXFullLyricView;
import com.zaltatro.android.app.player.domain.func.view.TitleFuncView;
import com.zaltatro.android.app.player.domain.lyric.view.PlayerFrontLyric;
import com.zaltatro.android.app.player.domain.menu.font.util.FontFileUtils;
import com.zaltatro.android.app.player.domain.presenter.PlayerDomainPresenter;
import com.zaltatro.android.app.player.domain.radio.PlayerRadioPanel;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.app.player.event.EffectChangeEvent;
import com.zaltatro.android.app.player.helper.ImageAnimHelper;
import com.zaltatro.android.app.player.font.FontDownloader;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerRealLyricLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.musicpkg.PlayerListenPanel;
import com.zaltatro.android.app.player.onlinehorn.PlayerOnlineHornPanel;
import com.zaltatro.android.app.player.shortvideo.adapter.ShortVideoAdapter;
import com.zaltatro.android.app.player.shortvideo.cache.PlayIntentHandler;
import com.zaltatro.android.app.player.shortvideo.fragment.PlayerCCTabLayout;
import com.zaltatro.android.app.player.shortvideo.event.misc.GuideShownEvent;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.player.shortvideo.report.ShortVideoReporter;
import com.zaltatro.android.app.player.view.DoubleClickView;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerFloatingButtonLayout;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.view.SafePopupWindow;
import com.zaltatro.android.app.player.view.SimilarSongTipsView;
import com.zaltatro.android.app.player.view.TipPopup;
import com.zaltatro.android.app.player.widget.AuthorFollowDialog;
import com.zaltatro.android.app.player.widget.EqualizerWidget;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.PromotingSharingView;
import com.zaltatro.common.base.KGPage;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.events.ModeSwitchEvent;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.config.SkinConfig;
import com.zaltatro.common.skinpro.engine.SkinEngine;
import com.zaltatro.common.skinpro.color.SkinResourceHolder;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.manager.SkinResourceCallback;
import com.zaltatro.common.skinpro.statistics.SkinTechReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.framework.common.utils.SingerImageLoader;
import com.zaltatro.framework.database.PlayerSettingDao;
import com.zaltatro.framework.init.DelayInitTask;
import com.zaltatro.framework.lyric.model.language.LyricLanguage;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.event.playback.PlaybackNotifier;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.PlayerSettingEntity;
import com.zaltatro.ktv.android.download.core.KtvDownloadHelper;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 135191141)
@FragmentConfig(type = 0)
public class PlayerFragment extends KGLazyFragment implements
        FontDownloader.FontDownloadView, FontListPresenter.FontListView, PlayerViewProvider, PlayerPageHost,
        ListenPromptBarDelegate.PageResumeListener, KGPage, RadioSongLoader.RadioSongLoadListener {

    /**
     * Static, so the value is shared by every PlayerFragment instance and outlives any single one.
     */
    public static PlayerCommentController commentController;
    public static boolean debugEnabled;
    private View contentView;
    private LyricFailLayout lyricFailLayout;
    private ViewGroup contentContainer;
    private DoubleClickView doubleClickView;
    private long lastResumeTime;
    private PlayerPercentRelativeLayout.LayoutCallback swipeTabListener;
    private LyricFailLayout.Callback lyricFailCallback;
    private PlayerPercentRelativeLayout percentLayout;
    private LyricSelectView.OnSelectListener lyricSelectListener;
    private PlayerDomainPresenter domainPresenter;
    private rx.l lyricSubscription;
    private rx.l blurSubscription;
    private PlayerRefHandler playerHandler;
    private PlayerMessageHandler handler;
    private PlayerInstructionHandler audioIdInstructor;
    private FragmentReceiver playStateReceiver;
    private LyricSelectView lyricSelectView;
    private LongSparseArray<String> lyricTextCache;
    private IPlayerPresenter playerPresenter;
    private SingerImageLoader networkHelper;
    private View contentView2;
    private PlayIntentHandler shortVideoController;
    SimilarSongTipsView similarSongTipsView;
    boolean isSimilarSongShown;
    boolean isTabSwitching;
    int[] intBuffer;
    private KtvDownloadHelper ktvDownloadHelper;
    private Bitmap skinBitmap;
    private boolean isSoundEffectLoading;
    private EqualizerWidget equalizerWidget;
    private EqSimpleDialog eqSimpleDialog;
    private rx.l subscription;
    private SafePopupWindow lyricViewHolder;
    private ArrayList<AuthorBaseInfo> authorInfoList;
    private EqPanel eqPanel;
    private EqPrivilegeHelper eqPrivilege;
    private PlayerModeGuideView modeGuideView;
    /**
     * Volatile makes a newly assigned list visible across threads. The list's contents get no such
     * guarantee.
     */
    private volatile List<AuthorFollowEntity> authorFollowList;
    private KeyValueStore appearCountCache;
    private PlayerStatusHolder authorFollowHelper;
    private ShortVideoAdapter shortVideoAdapter;
    private AuthorFollowDialog authorFollowAdapter;
    private AuthorFollowManager followOperation;
    private rx.l mvSubscription;
    private FontListPresenter fontManager;
    private String currentLyricHash;
    private boolean hasCustomSkin;
    public CtrlFuncView ctrlFuncView;
    private FontDownloader fontPresenter;
    public PlayerImageLayout imageLayout;
    private rx.l floatWindowManager;
    Intent lyricSelectIntent;
    private PlayerFloatAdLayout floatAdLayout;
    private TitleFuncView titleFuncView;
    private EffectShareDialog effectShareDialog;
    private boolean isStateRestored;
    private PlayerSwipeTabViewPagerLayout swipeTabLayout;
    private PlayerXFullLyricView fullLyricView;
    private boolean isWaitingForLayout;

    public boolean isActive = false;
    private boolean isPaused = false;
    private int themeColor = 0;
    private int baseColor = -1;
    private int lastAuthorIndex = -1;
    private int lastIndex = -1;
    private TipPopup coverDelegate = null;
    private TipPopup lyricOffsetToast = null;
    private String currentHash = null;
    private String currentPath = null;
    private boolean isFirstLoad = false;
    private boolean blurPending = false;
    private boolean isBlurBackground = false;
    private boolean isActive2 = true;
    private boolean hasLoadedLyric = false;
    private Bitmap albumBitmap = null;
    private Bitmap backgroundBitmap = null;
    private Bitmap blurredBitmap = null;
    private boolean isAnimationEnabled = true;
    private boolean isSkinChanged = false;
    private boolean autoPlay = true;
    private int fromSource = 1;
    private int authorTabMode = 1;
    private boolean isEqEnabled = true;
    private boolean canHandleBack = true;

    private EffectShareDialog.OnEffectListener effectsCallback = new EffectShareDialog.OnEffectListener() {
        @Override
        public void onEffectReset() {

        }

        @Override
        public void onEffectSelected(final String key, final String valueText, final int param,
                                     final int type, final Object extra) {
            // The effect is applied on an io thread and the result code is handled on the main
            // thread. A non-numeric valueText in cases 2, 3 and 5 makes Integer.valueOf throw,
            // which reaches only the error action and shows no toast.
            Observable.just((Object) null)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Object, Integer>() {
                        @Override
                        public Integer call(Object o) {
                            // Code 1, also used for unknown types, shows no toast. Codes 2 to 8
                            // each map to one message in the subscriber below.
                            int test = 1;
                            switch (type) {
                                case 1:
                                    test = EqItemStore.applyByType(type, 0,
                                            param, extra);
                                    break;
                                case 2:
                                    test = EqItemStore.applyByType(type, Integer.valueOf(valueText), 0, null);
                                    break;
                                case 3:
                                    // Key has the form "<id>-<suffix>"
                                    String[] keys = key.split("-");
                                    // Only a key that splits into exactly two parts is applied.
                                    // Any other count, including a key with no dash or with extra
                                    // dashes, yields code 5.
                                    if (keys.length == 2) {
                                        test = EqItemStore.applyByKey(keys[0], Integer.valueOf(valueText));
                                    } else {
                                        test = 5;
                                    }

                                    break;
                                case 4:
                                    test = EqItemStore.applyByType(type, 0, param, null);
                                    break;
                                case 5:
                                    test = EqItemStore.applyByType(type, Integer.valueOf(valueText), param, null);
                                    break;
                                default:
                                    test = 1;
                                    break;
                            }
                            return test;

                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer t) {
                            // t is unboxed for each comparison. Codes outside 2 to 8 show nothing.
                            if (t == 3) {
                                showToast("下载音效失败");
                            } else if (t == 2) {
                                showToast("加载失败,请稍后重试");
                            } else if (t == 4) {
                                showToast("分享的音效需要豪华VIP特权");
                            } else if (t == 7) {
                                showToast("分享的音效需要音乐包特权");
                            } else if (t == 6) {
                                showToast("明星音效需要播放本明星歌曲时才生效");
                            } else if (t == 5) {
                                showToast("无法使用该音效");
                            } else if (t == 8) {
                                showToast("下载音效失败，请关闭仅WiFi后重试");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable t) {
                            t.printStackTrace();
                        }
                    });
        }
    };


    private EqSimpleDialog.OnEffectChangeListener effectProgressCallback = new EqSimpleDialog.OnEffectChangeListener() {

        @Override
        public void onEffectReset() {

        }

        @Override
        public void onEffectChanged(int type, int value) {
            // Effect changes are not applied here. They are posted as an EffectChangeEvent for bus
            // subscribers to handle.
            EventBus.getDefault().post(new EffectChangeEvent("分享", type, value));
        }
    };


    private GuideShownEvent shortVideoCallback = new GuideShownEvent();

    /**
     * Resets the round image animation with zero delay. It needs the music tab and its photo
     * switcher to exist when it runs.
     */
    Runnable resetRoundImageRunnable = new Runnable() {
        @Override
        public void run() {
            ImageAnimHelper.resetAnimation(getPlayerMusicTab().getPhotoSwitcher().getRoundImageView(), 0L);
        }
    };


    private DoubleClickView.OnClickCallback doubleClickCallback = new DoubleClickView.OnClickCallback() {
        @Override
        public void onDoubleClick() {
            // A double click switches the lyric mode only when blurLevel is 3; at any other level
            // it does nothing.
            if (PlayerSettings.blurLevel == 3) {
                switchLyricMode();
            }
        }

        @Override
        public void onSingleClick() {

        }

    };

    private boolean isNeedRefreshAd = false;
    private boolean isLoadingLyric = false;
    private boolean isFromNotification = false;
    private boolean allowBackgroundTrace = true;
    private String lastPlayMode = "";
    private boolean isAutoScroll = true;
    private boolean isMiniPlayer = false;
    private LyricLanguage lyricLanguage = LyricLanguage.Origin;

    boolean isLyricEnabled = true;
    private boolean isRefreshPending = false;
    private boolean isPageVisible = false;


    private final SkinEngine.SkinChangeListener skinCallback = new SkinEngine.SkinChangeListener() {
        @Override
        public void onSkinLoaded(Resources resources, String key, SkinResourceHolder holder,
                                 SkinResourceCallback callback) {
            // Each callback unregisters itself, so a single registration sends at most one trace
            // event, whichever of load or switch comes first.
            SkinManager.getInstance().removeCallback(PlayerFragment.this.skinCallback);
            SkinTechReporter.getInstance().addField(SkinConfig.TRACE_PREFIX + "3",
                    "inner_version", holder.getInnerVersion());

            SkinTechReporter.getInstance().send(SkinConfig.TRACE_PREFIX + "3");
        }

        @Override
        public void onSkinSwitched(String help, int result,
                                   SkinResourceHolder holder) {
            SkinManager.getInstance().removeCallback(PlayerFragment.this.skinCallback);
            SkinTechReporter.getInstance().addField(SkinConfig.TRACE_PREFIX + "3", "inner_version", holder.getInnerVersion());
            SkinTechReporter.getInstance().addExtra(SkinConfig.TRACE_PREFIX + "3", "4",
                    String.valueOf(holder.getCode()));
            SkinTechReporter.getInstance().send(SkinConfig.TRACE_PREFIX + "3");

        }
    };


    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            // getListenPanel reapplies its panel settings as a side effect. The update is skipped
            // when the panel is absent from the layout.
            if (getListenPanel() != null) {
                updatePanelStatus();
            }
        }
    };


    public String currentLyricText = null;

    /**
     * Volatile so a change made on one thread is seen by code running on others.
     */
    private volatile boolean isDestroying = false;

    /**
     * Fixed at construction from this instance's hash code.
     */
    private final String instanceTag = String.valueOf(hashCode());

    private String currentSongInfo = "";

    private Bundle savedState = null;

    private PlaybackNotifier.Listener playbackListener = new PlaybackNotifier.Listener() {
    };

    private int lyricDisplayMode = 2;
    private boolean isFavorite = false;
    private boolean isLyricSwitching = false;
    private boolean isLoadingLyric2 = false;
    private boolean isAnimating = false;
    private boolean isAuthorPageEnabled = false;
    private int currentPageIndex = 0;
    private volatile boolean isLoadingLyric3 = false;
    private boolean isAutoRotate = true;
    private boolean isFirstStart = true;
    private String currentSourcePath = null;
    private boolean isAuthorPanelPending = false;
    private ViewStub emptyViewStub = null;
    private PromotingSharingView sharingView = null;
    private View emptyView = null;

    private PlayIntentHandler.Callback shortVideoCallback2 = new PlayIntentHandler.Callback() {
        @Override
        public void onPlayRequested(String source, boolean byAuto, int type) {
            handleShortVideo(source, byAuto, type);
        }

    };

    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {
        @Override
        public void onPositionChanged(int position) {
            getPlayerMusicTab().getLyricViewDelegate().setTabPosition(position);
        }
    }

    public boolean isReady() {
        return isPaused;
    }

    private void logMessage(String message) {
        if (DebugLog.DEBUG) {
            DebugLog.d("playerFramework", "KGLazyFragment-->log," + message);
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // Registers this instance with PlayerSettings before any view is created.
        PlayerSettings.setFragment(this);
        setContentLayout(R.layout.c6i);
        enableRxLifeDelegate();
        // The swipe pager has to exist before initViews and the presenter. getPlayerMusicTab
        // dereferences swipeTabLayout with no null check, so anything reaching it before this line
        // throws.
        initSwipeTabViewPager();
        initViews();
        playerPresenter = new PlayerPresenter(this);
        initListeners();
        bindListeners();
        // Runs after listeners are bound, so callbacks triggered by onStart can reach them.
        playerPresenter.onStart();
        playerPresenter.refreshKuqunMode(false);
        playerPresenter.postCtrlFuncEvent(false, PlaybackServiceUtil.getPlayMode());

        // Posted rather than run inline, so fullLyricView is added after the current creation
        // pass. addView at index 3 needs percentLayout to hold at least three children by then, or
        // it throws IndexOutOfBoundsException.
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                fullLyricView = new PlayerXFullLyricView(getContext());
                percentLayout.addView(fullLyricView, 3, new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                initPlaybackState();
                refreshClimaxPoint();
            }
        });
        // Remaining setup runs 500 ms after creation
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            // The short video report runs before applyShortVideoTabSetting, so it reads the tab
            // state before switchSvTab may change the current tab.
            @Override
            public void run() {
                refreshLyricViews();
                updateBufferingState();
                refreshLyricView();
                updateLyricViewSelection(true);
                resetPlayerUi();
                // The delayed init task starts only after the 500 ms delayed block has run.
                DelayInitTask.getInstance().start();
                updateShortVideoMode();
                applyShortVideoTabSetting();
            }
        }, 500L);

        if (DebugLog.DEBUG) {
            int widthPX = DisplayUtils.getScreenWidth();
            DebugLog.log("PlayerFragment", "onCreateViewLazy: screenWidth=" + widthPX + " screenHeight=" + DisplayUtils.getScreenHeight()
                    + " screenWDP=" + DisplayUtils.pxToDp(getContext(), (float) widthPX) + " getSysModel=" + DisplayUtils.getSysModel()
                    + " getScreenHwRatio" + DisplayUtils.getScreenHwRatio());
        }
        // Both font presenters are assigned at the end of creation and stay null until then.
        fontManager = new FontListPresenter(this);
        fontPresenter = new FontDownloader(getContext(), this);
    }

    /**
     * Reports 2 only when not in special playback mode, the short video tab is preferred, the
     * player is ready and the pager has exactly three tabs. Every other case reports 1, including
     * a null pager.
     */
    private void updateShortVideoMode() {
        if (!PlaybackServiceUtil.isSpecialPlaybackMode() && PreferenceManager2.getInstance().isShortVideoTabPreferred()
                && ContributeBtnManager.isPlayerReady()) {
            if (getSwipeTabViewPager() != null && getSwipeTabViewPager().getTabLength() == 3) {
                ShortVideoReporter.reportPlayNew(2);
            } else {
                ShortVideoReporter.reportPlayNew(1);
            }
        } else {
            ShortVideoReporter.reportPlayNew(1);
        }
    }

    /**
     * Special playback mode always turns off auto-show. The tab switch still depends only on the
     * preference, readiness and a three-tab pager.
     */
    private void applyShortVideoTabSetting() {
        if (PlaybackServiceUtil.isSpecialPlaybackMode()) {
            PreferenceManager2.getInstance().setShortVideoAutoShow(false);
        }
        if (PreferenceManager2.getInstance().isShortVideoTabPreferred() && ContributeBtnManager.isPlayerReady()
                && getSwipeTabViewPager() != null && getSwipeTabViewPager().getTabLength() == 3) {
            switchSvTab(true, false, 9);
        }
    }

    /**
     * Subscriber for ModeSwitchEvent. The work is posted again through a Handler built on the
     * delivering thread, so it runs after the current event dispatch. Auto-show is always cleared,
     * but the pager is reset to the first page only when the player is ready and the pager exists.
     */
    public void onEventMainThread(ModeSwitchEvent event) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                PreferenceManager2.getInstance().setShortVideoAutoShow(false);
                if (ContributeBtnManager.isPlayerReady() && getSwipeTabViewPager() != null) {
                    getSwipeTabViewPager().setCurrentItem(0);
                }
            }
        });
    }

    /**
     * Reads the font setting off the main thread. A font id of -1, a missing font file or a failed
     * Typeface.createFromFile all deliver null, and null is still passed to the lyric views.
     * Errors in the chain are dropped without logging.
     */
    private void loadCustomFont() {
        Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, Typeface>() {
            @Override
            public Typeface call(String s) {
                PlayerSettingEntity global = PlayerSettingDao.query();
                if (global.getFontId() != -1 && FontFileUtils.isFontFileExists(global.getFontId())) {
                    String fontPath = FontFileUtils.getFontPath(FontFileUtils.getFontName(global.getFontId()));
                    UserPrefs.setLyricFontId(global.getFontId());
                    Typeface typeface = null;
                    try {
                        typeface = Typeface.createFromFile(fontPath);
                    } catch (Exception e) {
                        DebugLog.e(e);
                    }
                    return typeface;
                } else {
                    return null;
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Typeface>() {
            @Override
            public void call(Typeface t) {
                getPlayerMusicTab().getLyricViewDelegate().setTypeface(t);
                if (getShortVideoLyricView() != null) {
                    getShortVideoLyricView().setLyricFont(t);
                }
                getPlayerMusicTab().getLyricViewDelegate().refresh();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable t) {
            }
        });
    }

    /**
     * A null song clears singer info, but only while the menu is visible. Otherwise a stored image
     * path is shown directly; without one the image is loaded.
     */
    private void updateSongArt(KGMusicWrapper result, final boolean animate) {
        if (result == null) {
            if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible())
                PlayerMenuController.getInstance().clearSingerInfo();
            return;
        }
        String uri = networkHelper.getImagePath(true, result.getSingerName(), result.getDisplayName(), result.getHashValue());
        if (!TextUtils.isEmpty(uri)) {
            if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible())
                PlayerMenuController.getInstance().showSingerName(uri, animate);
        } else {
            Bitmap bmp = networkHelper.loadImage(true, true,
                    result.getSingerName(), result.getDisplayName(), result.getHashValue(),
                    new AsyncImageLoader.ImageLoadCallback() {
                        @Override
                        public void imageLoaded(Bitmap bmp, String imagePath) {
                            if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible())
                                PlayerMenuController.getInstance().showSingerImage(bmp, animate);
                        }
                    }, 15000);

            // loadImage may return a bitmap at once and may also call back later, so the image can
            // be shown twice. Menu visibility is checked again at each point because the menu may
            // close while loading.
            if (bmp != null) {
                if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible())
                    PlayerMenuController.getInstance().showSingerImage(bmp, animate);
            }
        }
    }

    /**
     * In the foreground the refresh is posted to the seekbar's queue and runs on the UI thread.
     * Otherwise only a broadcast is sent, and the refresh happens when its receiver acts on it.
     */
    private void refreshClimaxPoint() {
        if (MediaActivity.foreground) {
            ctrlFuncView.getSeekbar().post(new Runnable() {
                @Override
                public void run() {
                    ctrlFuncView.refreshClimaxPoint();
                }
            });
        } else {
            Intent intent = new Intent("com.zaltatro.android.action.notify_refresh_climax_point_again");
            BroadcastHelper.sendBroadcast(intent, true);
        }
    }

    /**
     * Looked up once and cached, so setPlayerFragment is called only on the first access.
     */
    @Override
    public TitleFuncView getTitleFuncView() {
        if (titleFuncView == null) {
            titleFuncView = (TitleFuncView) $(R.id.cta);
            titleFuncView.setPlayerFragment(this);
        }
        return titleFuncView;
    }

    @Override
    public PlayerSwipeTabViewPagerLayout getSwipeTabViewPager() {
        return swipeTabLayout;
    }

    @Override
    public ViewStub getFirstViewStub() {
        return (ViewStub) $(R.id.kk_);
    }

    @Override
    public BottomFuncView getBottomFuncView() {
        return (BottomFuncView) $(R.id.co5);
    }

    @Override
    public CtrlFuncView getCtrlFuncView() {
        return ctrlFuncView;
    }

    public PlayerFrontLyric getPlayerFrontLyric2() {
        return getPlayerMusicTab().getPlayerFloatingButtonLayout().getPlayerFrontLyric();
    }

    @Override
    public PlayerRadioPanel getRadioPanel() {
        return (PlayerRadioPanel) $(R.id.csj);
    }

    @Override
    public ViewStub getSecondViewStub() {
        return (ViewStub) $(R.id.lgo);
    }

    /**
     * Not cached: every call looks the panel up again and resets auto height and panel mode 0.
     * Callers such as refreshRunnable therefore reapply these settings each time.
     */
    public PlayerListenPanel getListenPanel() {
        PlayerListenPanel listenPanel = (PlayerListenPanel) $(R.id.f6u);
        if (listenPanel != null) {
            listenPanel.setAutoHeight(true);
            listenPanel.setPanelMode(0, this);
        }
        return listenPanel;
    }

    @Override
    public PlayerOnlineHornPanel getOnlineHornPanel() {
        PlayerOnlineHornPanel onlineHornPanel = (PlayerOnlineHornPanel) $(R.id.lgj);
        return onlineHornPanel;
    }

    /**
     * Throws NullPointerException if called before initSwipeTabViewPager. getPlayerCCTab below
     * returns null in that case instead.
     */
    @Override
    public PlayerMusicTabLayout getPlayerMusicTab() {
        return swipeTabLayout.getPlayerMusicPage();
    }

    /**
     * Returns null only when the music page itself is null. A null swipeTabLayout still throws
     * through getPlayerMusicTab.
     */
    public PlayerRealLyricLayout getFakeTopLyricLayout() {
        if (getPlayerMusicTab() != null) {
            return getPlayerMusicTab().getFakeTopFrameLayout();
        }
        return null;
    }

    public PlayerFloatingButtonLayout getFloatingButtonLayout() {
        if (getPlayerMusicTab() != null) {
            return getPlayerMusicTab().getPlayerFloatingButtonLayout();
        }
        return null;
    }

    @Override
    public void requestPanelRefresh() {
        EventBus.getDefault().post(new PanelRefreshEvent());
    }

    @Override
    public PlayerCCTabLayout getPlayerCCTab() {
        return swipeTabLayout == null ? null : swipeTabLayout.getPlayerVideoPage();
    }
}
