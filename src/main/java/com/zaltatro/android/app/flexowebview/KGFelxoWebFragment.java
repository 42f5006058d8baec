/*
 * Hosts a web page inside a framework fragment. It reads its launch options from the arguments
 * bundle, sets up the title bar, player bar space and web view layout, and loads the page URL once
 * the fragment has started. A logic proxy created in onAttach receives lifecycle calls and calls
 * bridged from the page (superCalled, onActivityResult, resume, finish, destroy). In the other
 * direction, the page drives the title colours, status bar, player bar and input panels through
 * the callback methods here. Methods named onEventMainThread take EventBus events on the main
 * thread and reload the page, run JavaScript callbacks or change the layout. onAttach must run
 * before onCreate and onViewCreated, because both rely on mProxy and on the parsed arguments.
 */
package com.zaltatro.android.app.flexowebview;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.ads.adstat.bi.AdStayEntity;
import com.zaltatro.android.ads.adstat.bi.AdStayTracker;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.boot.splash.SplashClickStayTracker;
import com.zaltatro.android.app.child.ChildModeManager;
import com.zaltatro.android.app.child.PlaceholderEvent;
import com.zaltatro.android.app.pair.IntPair;
import com.zaltatro.android.app.flexowebview.event.FlexoMsgEvent;
import com.zaltatro.android.app.flexowebview.event.FlexoRefreshEvent;
import com.zaltatro.android.app.flexowebview.input.WebInputController;
import com.zaltatro.android.app.flexowebview.uploadaudio.LocalAudio;
import com.zaltatro.android.app.flexowebview.uploadaudio.SingleTaskHolder;
import com.zaltatro.android.app.flexowebview.uploadaudio.UploadAudioTask;
import com.zaltatro.android.app.flexowebview.uploadaudio.UploadAudioUtils;
import com.zaltatro.android.app.flexowebview.uploadaudio.event.AudioSelectedEvent;
import com.zaltatro.android.app.flexowebview.uploadaudio.event.UploadAudioEvent;
import com.zaltatro.android.app.flexowebview.util.UrlParamUtils;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.app.minigame.post.model.MomentPublishInfo;
import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.remixflutter.model.FlagHolder;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.StatusBarDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.kuqun.KuqunEvent;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.launcher.LauncherConfig;
import com.zaltatro.android.launcher.LauncherIdProvider;
import com.zaltatro.android.netmusic.album.hbshare.HbShareHelper;
import com.zaltatro.android.netmusic.discovery.flow.ui.subview.FlowCommentInputView;
import com.zaltatro.android.netmusic.discovery.flow.ui.subview.SecureKeyboardPanel;
import com.zaltatro.android.netmusic.discovery.flow.widget.CommentInputController;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.commission.event.CommissionEvent;
import com.zaltatro.android.useraccount.event.AccountBindEvent;
import com.zaltatro.android.useraccount.event.AccountUpdateEvent;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.maincontainer.PlayerBarEvent;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.OnDialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinCommonProgressBar;
import com.zaltatro.common.swipeback.SwipeBackLayout;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.useraccount.AccountChangeEvent;
import com.zaltatro.android.useraccount.AccountUtils;
import com.zaltatro.common.useraccount.app.CloudLoginFragment;
import com.zaltatro.common.useraccount.entity.UserEntity;
import com.zaltatro.common.useraccount.event.LoginEvent;
import com.zaltatro.android.userCenter.event.UserInfoEvent;
import com.zaltatro.common.userinfo.UserInfoUpdateEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.statistics.util.IpUtil;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.widget.BaseWebView;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.framework.musicfees.ui.feeintercept.FeeInterceptWebFragment;
import com.zaltatro.framework.router.service.RouterHolder;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.tasksys.RecordChangeEvent;
import com.zaltatro.ktv.android.model.KtvEvent;
import com.zaltatro.common.utils.CollectionUtils;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@FragmentId(id = 939954335)
public class KGFelxoWebFragment extends AbsFlexoLogicFragment implements PopupMenuFactory {
    /**
     * onResume overwrites this with the resuming instance's mFragmentHash, so while several of
     * these fragments are open it holds the hash of the one resumed most recently; nothing here
     * clears it.
     */
    public static int sActiveFragmentHash;

    /**
     * Only inflates the layout; the views are looked up later in initViews, which onViewCreated
     * calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.r5, container, false);
    }

    /**
     * onAttach runs before onCreate, and onCreate calls mProxy.OnCreate, so the proxy has to be
     * built here. cacheTag first takes the raw web_url because readArguments checks that URL for
     * the hide-title parameter; dealIntent later replaces it with the anti-brush version. A
     * fragment started without arguments fails here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        cacheTag = getArguments().getString("web_url");
        readArguments();
        if (getActivity() instanceof AbsFrameworkActivity) {
            mFrameworkActivity = (AbsFrameworkActivity) getActivity();
        }
        initProxy(mFrameworkActivity);
    }

    /**
     * mFrameworkActivity is null when the host is not an AbsFrameworkActivity, and the proxy then
     * gets null. The StatusBarStyleHelper serves two roles: it is the ting logic's callback, and
     * it is kept in visibilityHelper so setUserVisibleHint can apply or restore a style and
     * onDestroy can reset it.
     */
    protected void initProxy(AbsFrameworkActivity absFrameworkActivity) {
        //初始化 p层
        mProxy = new KugouLogicWebLogicProxy(cacheTag, absFrameworkActivity, this, this);
        // mLoginSucCanJumpH5 was filled by readArguments just before this call, so the order
        // inside onAttach matters.
        mProxy.getTingLogic().setNeedRefresh(mLoginSucCanJumpH5);
        // 初始化状态栏样式
        visibilityHelper = new StatusBarStyleHelper(absFrameworkActivity);
        mProxy.getTingLogic().setFlexoCallback(visibilityHelper);
        // The flag is true only for a non-empty URL that starts with one fixed https prefix; an
        // empty URL leaves it false.
        useSuningReferer = !TextUtils.isEmpty(cacheTag) && cacheTag.startsWith("https://m.suning.com");
    }

    /**
     * These three fields cache the is_proxy argument for shouldUseProxy. mProxyArgsLoaded makes
     * sure the bundle is read only on the first call.
     */
    private boolean mHasProxyArg;
    private boolean mProxyArgsLoaded;
    private boolean mIsProxy;

    /**
     * An explicit is_proxy entry overrides the parent class. If the key is present, its boolean is
     * returned, and the default of true applies only when the stored value is not a boolean.
     * Without the key, super.shouldUseProxy decides.
     */
    @Override
    protected boolean shouldUseProxy() {
        if (!mProxyArgsLoaded) {
            mProxyArgsLoaded = true;
            mHasProxyArg = getArguments().containsKey("is_proxy");
            mIsProxy = getArguments().getBoolean("is_proxy", true);
        }

        if (mHasProxyArg) {
            return mIsProxy;
        }

        return super.shouldUseProxy();
    }

    /**
     * The ting logic may stage a back-click listener. Once the URL has loaded, that listener is
     * moved onto the title bar in place of mBackClickListener and cleared from the logic, so each
     * staged listener is installed only once.
     */
    @Override
    protected void onUrlLoaded() {
        if (mProxy != null && mProxy.getTingLogic() != null) {
            KugouTingWebLogic tingWebLogic = mProxy.getTingLogic();
            if (tingWebLogic.getBackClickListener() != null) {
                getTitleDelegate().setOnBackClickListener(tingWebLogic.getBackClickListener());
                tingWebLogic.setBackClickListener(null);
            }
        }
    }

    /**
     * While a staged listener is still waiting in the ting logic, asking whether the page is
     * visible triggers the title bar's current back listener with the root view and returns false.
     * Otherwise the parent's answer is returned.
     */
    @Override
    public boolean isPageVisible() {
        if (mProxy != null && mProxy.getTingLogic() != null && mProxy.getTingLogic().getBackClickListener() != null) {
            if (getTitleDelegate() != null && getTitleDelegate().getOnBackClickListener() != null) {
                getTitleDelegate().getOnBackClickListener().onBackClick(getView());
            }
            return false;
        }
        return super.isPageVisible();
    }

    public LinearLayout getLoadingView() {
        return mLoadingView;
    }

    public LinearLayout getRefreshView() {
        return mRefreshView;
    }

    /**
     * Built in initProxy during onAttach. onCreate, onDestroy, destroyWithCache, superCalled and
     * onActivityResult use it without a null check, so it must exist before any of them runs.
     */
    protected KugouLogicWebLogicProxy mProxy;
    /**
     * This is a boxed value that stays null until dealIntent reads web_activity (false when
     * absent). The !mIsInActvity checks unbox it, so they may run only after dealIntent.
     */
    protected Boolean mIsInActvity;//是否是Activity 传递

    /**
     * When true, the bottom margin of the web view includes the tab bar height. It is read from
     * the arguments and later changed by setBottomTabSpace, and it is posted as a PlayerBarEvent.
     */
    private boolean mIsShowBottomTabBar = false;
    /**
     * mContentView is the container whose RelativeLayout BELOW rule either places it under the
     * title bar (R.id.yz) or, with the rule set to 0, lets it start at the top for full-page
     * layouts.
     */
    protected View mContentView;

    private boolean hasMenu = false;
    private boolean hasTitleMenuButton = true;
    /**
     * When true, onViewCreated registers the web view as an ignored view. onSwipeModeChanged and
     * onDestroyView add and remove the same registration.
     */
    protected boolean canIgnoreWebView = true;
    /**
     * 是否显示播放器
     */
    private boolean mIsShowPlayerBar = true;
    /**
     * 播放器是否可以显示
     */
    private boolean isShowPlayingBar = true;
    /**
     * 是否从上个页面带过来需要显示播放器条，仅用于恢复
     */
    private boolean isLastPageShowPlayingBar = true;
    /**
     * Together with from_type "from_h5", a false value makes dealIntent show the close icon
     * instead of the back arrow.
     */
    private boolean mCanSwipe = true;

    /**
     * When true and EnvManager reports offline, the first load and the retry button show the
     * refresh bar (plus an error dialog or the network settings) instead of loading.
     */
    private boolean offLineMode = true;
    /**
     * When true, onDestroy stops playback with reason 14.
     */
    private boolean mIsExitStopPlay = false;

    protected String from;

    /**
     * When true, having no network connection at first load shows a toast and the refresh bar
     * instead of loading from cache.
     */
    private boolean hasNoCache = true;

    protected boolean isDestroyClearCache = false; //默认是 destroy 不清楚缓存

    /**
     * While this is true, the background task in onFirstLoadWebView blocks in
     * waitForFragmentFirstStart before the URL is loaded.
     */
    private boolean isWaitForFragmentFirstStart = true;

    private StatusBarStyleHelper visibilityHelper;

    private String mFromPage;

    protected AbsFrameworkActivity mFrameworkActivity = null;

    /**
     * 强制实名制
     */
    private boolean mForceRealname = false;

    /**
     * Captured in onCreate and copied into sActiveFragmentHash on each resume.
     */
    private int mFragmentHash;

    /**
     * True between onResume and onPause.
     */
    protected boolean mIsResumed;

    /**
     * Taken from the is_hard_ware argument. It gates every APM_ENTER_STORE report: the start mark
     * on first load, the resume mark in onResume, and the end mark on page finish or error.
     */
    private boolean mIsFromHardwareEntrance;

    HbShareHelper hbShareHelper;
    public LifecycleHelper mLifecycleHelper;
    private MsgListener msgListener;
    private String jsCallbackName;
    private StatusBarDelegate mStatusBarDelegate;
    private boolean mTitleStyleSet;
    /**
     * 0 uses the skin title colour, 1 is the transparent top state, and 2 is the solid state after
     * scrolling past mScrollThreshold. setViewMode writes -1 to force the next updateTitleMode to
     * repaint.
     */
    private int mCurrentTitleMode = 0;
    /**
     * A null value means fall back to R.color.pz in scroll modes 1 and 2, or to the skin title
     * colour in mode 0. setViewMode fills it from the page.
     */
    protected Integer mTitleBgColor = null;//设置 标题背景颜色
    protected boolean mShouldSetStatusBarColor = true;//是否设置 颜色
    protected int mDefaultTabIndex = 1;
    protected FlowCommentInputView mTopSubview;
    protected SecureKeyboardPanel mHeadSubview;
    protected boolean mIsAutoWebView = false;
    private CommentInputController mFloatInputBar;
    private WebInputController mInputHelper;

    // 是否隐藏 标题栏
    protected boolean mHideTitleBar = false;
    protected boolean mShowBackArrow = true;
    /**
     * Holds the code/hash query suffix. appendAntiBrush computes it once and reuses it for every
     * later URL.
     */
    private String mAntiBrush;

    /**
     * A drawable resource for bottomView that showWebView applies once the page is shown; 0 keeps
     * the existing background.
     */
    private int mBackgroundRes;
    private int mTitleColor;

    private boolean mIsDeleteBack;

    /**
     * 是否为同事认证页面调起
     */
    private boolean mIsFromColleagueIdentify = false;

    /**
     * 是否来自搜索运营位banner
     */
    private boolean mIsFromSearchBanner = false;

    private boolean mIsSkinDefault = true;

    public boolean mIsFromUserCenter = false;

    /** Set once the title's style comes from the arguments (a title or a back icon given). */
    private boolean mTitleStyleLocked;
    /** The page's source path from the arguments ("source_path"); it stands in for getSourcePath. */
    private String fallbackUrl;

    private final int MENU_REFRESH = 0;
    private final int MENU_OPEN_URL = 1;
    private final int MENU_COPY_URL = 2;
    private final int MENU_SHARE = 3;
    private final int MENU_INPUT_URL = 4;

    /**
     * Only a logged-in user with exactly this name, compared ignoring case, gets the menu item for
     * typing a URL.
     */
    private final String INPUTABLE_USER_NAME = "sampleaccount";//允许输入地址的用户名

    /**
     * 是否需要强制显示 直播banner
     */
    private boolean mNeedShowBanner = false;
    /**
     * 是否禁用 delegate titleBar
     */
    protected boolean mIsDelegateDisabled = false;

    /**
     * Set by the KtvEvent handler. onDestroyView then unlocks the screen orientation and clears
     * it.
     */
    private boolean mIsKtvShowing = false;

    /**
     * 是否隐藏状态栏
     */
    private boolean mIsHideStatusBar = false;
    private boolean mFullscreenTitleColorFlag = false;
    private boolean mShowAlbumConcertTitle = false;
    private int mAlbumConcertTabKey = 0;
    private boolean mFirstCreate = true;
    /**
     * The back button is handled in this order. First, a subclass may claim it through
     * shouldInterceptBack. Next, when can_back_web set isWebLoaded, it steps back in the web
     * history. Then the forced real-name confirmation may appear. Only after that does the page
     * close: the fragment finishes when it sits in the normal stack, and the whole activity
     * finishes when web_activity was set.
     */
    private TitleDelegate.OnBackClickListener mBackClickListener = new TitleDelegate.OnBackClickListener() {
        @Override
        public void onBackClick(View v) {
            if (shouldInterceptBack(v)) {
                return;
            }
            // getImageSaver goes back one entry in the web view's history and returns true only if
            // there was one; only then does the back press stop here.
            if (isWebLoaded && getImageSaver()) {
                return;
            } else {
                // This dialog appears only while real-name verification is still forced and not
                // passed. setAllowDismiss(false) keeps it open until one of the two buttons is
                // chosen.
                if (mForceRealname && !hasRealNameVerified()) {
                    new MessageDialog.Builder(getContext())
                            .setAllowDismiss(false)
                            .setMessage("未完成实名认证，确定要取消认证？")
                            .setNegativeText("暂不认证")
                            .setPositiveText("继续认证")
                            .setButtonMode(2)
                            .setClickListener(new OnDialogClickListener() {

                                // The positive choice means continue verifying, so the page stays
                                // open.
                                @Override
                                public void onPositiveClick() {
                                    //do nothing
                                }

                                @Override
                                public void onNegativeClick() {
                                    // Clearing the flag means a later back press closes without
                                    // asking again. The broadcast tells receivers that
                                    // verification was cancelled before the page goes away.
                                    mForceRealname = false;
                                    BroadcastHelper.sendBroadcast(new Intent("real_name_verify_cancel"));

                                    if (!mIsInActvity) {
                                        finish();
                                    } else {
                                        if (mIsFromColleagueIdentify) {
                                            // In the colleague-identify flow, the web view is
                                            // pointed at about:blank before the activity finishes.
                                            loadUrl("about:blank");
                                        }
                                        getActivity().finish();
                                    }
                                }

                                @Override
                                public void onOptionClick(DialogOption item) {

                                }
                            }).build()
                            .show();
                } else {
                    if (!mIsInActvity) {
                        finish();
                    } else {
                        if (mIsFromColleagueIdentify) {
                            loadUrl("about:blank");
                        }
                        getActivity().finish();
                    }
                }

            }
        }
    };
    private SplashClickStayTracker mSplashHelper = null;
    private AdStayTracker mAdStayHelper = null;

    /**
     * setWebViewScrolling attaches this listener to a BaseWebView. Scroll offsets go to
     * onSlideStopped and touch changes go to onTouchReleased, and together they choose the title
     * mode. onDestroy sets it to null.
     */
    protected BaseWebView.OnWebViewOnScrollListener mScrollListener = new BaseWebView.OnWebViewOnScrollListener() {
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {

            onSlideStopped(l, t, oldl, oldt);

        }

        @Override
        public void onTouchStateChanged(int what) {

            onTouchReleased(what);
        }
    };

    /**
     * While this is false, updateTitleMode always chooses mode 0, whatever the scroll offset.
     */
    protected boolean mIsScrollAnimEnabled = false;
    /**
     * The scroll offset in pixels beyond which the title turns solid. setWebViewScrolling sets it
     * to the R.dimen.oh dimension plus the status bar height.
     */
    private int mScrollThreshold;
    private boolean mLoginSucCanJumpH5;//登陆成功是否可以 跳转H5

    /**
     * Runs from onAttach, before any view exists, so it only fills fields; a key missing from the
     * bundle keeps the default shown. dealIntent and onViewCreated read further keys later.
     */
    private void readArguments() {
        canIgnoreWebView = getArguments().getBoolean("ignore_webview", canIgnoreWebView);
        hasMenu = getArguments().getBoolean("felxo_fragment_has_menu", false);
        hasTitleMenuButton = getArguments().getBoolean("felxo_fragment_has_title_menu", true);
        mIsShowBottomTabBar = getArguments().getBoolean("felxo_fragment_has_bottom_tab_bar", false);
        isShowPlayingBar = getArguments().getBoolean("felxo_fragment_has_playing_bar", true);
        offLineMode = getArguments().getBoolean("kg_felxo_web_fragment_off_line_mode", true);
        hasNoCache = getArguments().getBoolean("kg_felxo_web_fragment_no_cache_mode", true);
        mFromPage = getArguments().getString("extra_key_page_from", "");
        mLoginSucCanJumpH5 = getArguments().getBoolean("extra_login_suc_can_jump_h5", false);
        mShowBackArrow = getArguments().getBoolean("is_show_title_back_arrow", true);
        setProgressHidden(getArguments().getBoolean("felxo_webview_hide_progress_bar", false));
        // A URL that carries the hide-title parameter forces a hidden title and no back arrow. It
        // also writes extra_full_page into the arguments, so that onViewCreated later applies the
        // full-page layout just as if the caller had asked for it.
        boolean isFullPage = UrlParamUtils.isHideTitleBarParam(cacheTag);
        mHideTitleBar = getArguments().getBoolean("is_hide_titlebar", false) || isFullPage;
        if (isFullPage) {
            mShowBackArrow = false;
            getArguments().putBoolean("extra_full_page", true);
        }
        mIsDeleteBack = getArguments().getBoolean("web_is_delete_back", false);
        mFullscreenTitleColorFlag = getArguments().getBoolean("extra_change_fullscreen_title_color", false);
        from = getArguments().getString("from", "");
        mBackgroundRes = getArguments().getInt("kg_felxo_web_fragment_bg", 0);
        // getInt without a default returns 0 when the key is absent, and dealIntent treats 0 as no
        // title colour resource.
        mTitleColor = getArguments().getInt("kg_felxo_web_fragment_title_color");
        useLoadingView = getArguments().getBoolean("kg_felxo_web_fragment_hide_progressbar", false);
        isDestroyClearCache = getArguments().getBoolean("kg_felxo_web_fragment_destroy_clear_cache", false);
        isWaitForFragmentFirstStart = getArguments()
                .getBoolean("kg_felxo_web_fragment_is_waitfor_fragmentfirststart", true);
        // If the player bar may not be shown at all, the shown state starts false. onDestroy
        // compares it with isLastPageShowPlayingBar.
        if (!isShowPlayingBar) {
            mIsShowPlayerBar = false;
        }
        // Hides the player bar 50 ms later. setPlayingbarVisibility posts to the UI thread and
        // skips the change if the fragment has no delegate or is already leaving.
        if (getArguments().getBoolean("extra_delay_dismiss_plarbar", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setPlayingbarVisibility(false);
                    mIsShowPlayerBar = false;
                }
            }, 50L);
        }
        // Records whether the page below showed the player bar, so onDestroy can restore it when
        // this page hid it.
        if (getDelegate() != null) {
            isLastPageShowPlayingBar = getDelegate().hasPlayingBar();
        }
        // Only positive source ids are stored; setUserVisibleHint(false) later overwrites the same
        // key with 2006.
        int funnelSourceId = getArguments().getInt("funnel_source_id", -1);
        if (funnelSourceId > 0) {
            UserPrefs.setKey10082Value(funnelSourceId);
        }
        mShowAlbumConcertTitle = getArguments().getBoolean("kg_felxo_web_show_album_concert_title", false);
        mAlbumConcertTabKey = getArguments().getInt("kg_felxo_web_show_album_concert_tab_key", 0);
        mIsExitStopPlay = getArguments().getBoolean("felxo_fragment_exit_stop_play", false);
        mIsAutoWebView = getArguments().getBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", false);
        mIsHideStatusBar = getArguments().getBoolean("extra_is_hide_status_bar", false);
        mForceRealname = getArguments().getBoolean("extra_force_verity_realname", false);
    }

    /**
     * The order matters. dealIntent sets up the delegates and cacheTag before initViews looks up
     * the views, the menu is built before super.onViewCreated, and the load starts only after the
     * title bar has its menu and back settings. The arguments then adjust the layout: transparent
     * full page, full page, no head, fixed non-skin style, doubt menu, album concert tab, close
     * icon and centred title.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (DebugLog.enabled) {
            DebugLog.log("exit-splash", "web view onViewCreated");
        }
        dealIntent();
        initViews();
        if (canIgnoreWebView) {
            addIgnoredView(webView);
        }
        // ADJUST_RESIZE makes the window resize for the soft keyboard. onFragmentRestart and
        // onFragmentResume set it again after returning from other pages.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initMenuItems();
        super.onViewCreated(view, savedInstanceState);
        getTitleDelegate().setMenuButtonVisible(hasTitleMenuButton);
        getTitleDelegate().setMenuEnabled(hasMenu);
        // Set after super.onViewCreated. dealFromAppealAccount, called next, may replace it with a
        // listener that only finishes the activity.
        getTitleDelegate().setOnBackClickListener(mBackClickListener);
        dealFromAppealAccount();
        onFirstLoadWebView();
        EventBus.getDefault().post(new PlayerBarEvent(mIsShowBottomTabBar));
        // For a transparent full page, the BELOW rule is dropped so the content starts at the top,
        // the title bar is hidden, and the player bar is hidden. The title flags stored here are
        // applied by the setPageFlags call further down.
        if (getArguments().getBoolean("extra_full_page_transparent", false)) {
            bottomView.setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mContentView.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, 0);
            mContentView.setLayoutParams(lp);
            getTitleDelegate().getTitleBar().setVisibility(View.GONE);
            setPlayingbarVisibility(false);
            mHideTitleBar = true;
            mShowBackArrow = false;
        }
        // Set either by the caller or by readArguments for a hide-title URL. The content moves to
        // the top and scroll-driven title colouring starts.
        if (getArguments().getBoolean("extra_full_page", false)) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mContentView.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, 0);
            mContentView.setLayoutParams(lp);
            setWebViewScrolling(true);
        }
        // The status bar delegate must exist before setPageFlags, because the UI runnable there
        // uses it without a null check.
        mStatusBarDelegate = new StatusBarDelegate(this);
        mStatusBarDelegate.attach();
        setPageFlags(mHideTitleBar, mShowBackArrow);
        boolean hasHead = getArguments().getBoolean("extra_hashead", true);
        boolean skinChange = getArguments().getBoolean("skin_change", true);
        if (!hasHead) {
            getTitleDelegate().getTitleBar().setVisibility(View.GONE);
        }
        // With skin_change false, the title is pinned to a fixed light style: a white bottom view,
        // a transparent title background, a tinted back icon, black centred text with 30dp margins
        // on both sides, and mTitleStyleLocked set. The light status bar call further down is then
        // skipped.
        if (!skinChange) {
            mIsSkinDefault = false;
            bottomView.setBackgroundColor(Color.WHITE);
            getTitleDelegate().setTitleBgColor(0);
            ImageView backView = getTitleDelegate().getBackIcon();
            updateSystemStatusBar();
            if (backView != null) {
                backView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fm8));
                backView.getDrawable()
                        .setColorFilter(SkinManager2.getColorFilter(getResources().getColor(R.color.az)));
            }
            getTitleDelegate().setTitleTextColor(Color.BLACK);
            getTitleDelegate().centerTitle();
            TextView titleView = getTitleDelegate().getTitleView();
            if (titleView != null) {
                ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    int margin = DisplayUtils.dip2px(30.0F);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                }
            }
            updateSystemStatusBar();
            mTitleStyleLocked = true;
        }
        // A non-empty title from the arguments also locks the title style.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleStyleLocked = true;
        }
        if (mShouldSetStatusBarColor && skinChange) {
            StatusBarUtils.setLightStatusBar(getActivity().getWindow(), SkinUtils.isLightStatusBarSkin());
        }
        if (mIsFromUserCenter) {
            getTitleDelegate().getTitleBar().setVisibility(View.GONE);
        }
        // The doubt button opens a fixed help page in a new instance of this fragment, without the
        // title menu or the player bar. Without a network connection it only shows a toast.
        if (getArguments().getBoolean("extra_show_doubt_menu", false)) {
            getTitleDelegate().setDoubtMenuVisible(true);
            getTitleDelegate().setOnDoubtClickListener(new TitleDelegate.OnDoubtClickListener() {
                @Override
                public void onDoubtClick(View v) {
                    if (!DisplayUtils.isNetworkConnected(getContext())) {
                        showToast(R.string.c2a);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", "http://www2.musicapp.example/apps/examine/index.html");
                    bundle.putBoolean("felxo_fragment_has_title_menu", false);
                    bundle.putBoolean("felxo_fragment_has_playing_bar", false);
                    bundle.putBoolean("flag_new_instance", true);
                    startFragment(KGFelxoWebFragment.class, bundle);
                }
            });
        }
        // The album concert flag is always passed to the ting logic, but the tab is selected only
        // when that title is shown.
        if (mProxy != null && mProxy.getTingLogic() != null) {
            mProxy.getTingLogic().setWebViewHelperFlag(mShowAlbumConcertTitle);
            if (mShowAlbumConcertTitle) {
                mProxy.getTingLogic().setWebViewTab(mAlbumConcertTabKey, true);
            }
        }
        if (mIsDeleteBack) {
            getTitleDelegate().setBackIcon(R.drawable.ks);
        }
        if (getArguments().getBoolean("extra_title_center", false)) {
            getTitleDelegate().centerTitle();
        }
    }

    /**
     * The proxy is notified only after the parent has finished the fragment.
     */
    @Override
    public void finish() {
        super.finish();
        notifyProxyFinish();
    }

    protected void notifyProxyFinish() {
        if (mProxy != null) {
            mProxy.onFinish();
        }
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Unlike destroyWebView, this never clears the web cache. It then runs the parent's onDestroy
     * and the proxy's OnDestory.
     */
    public void destroyWithCache() {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
        mProxy.OnDestory();
    }

    /**
     * The web view is destroyed first, then the parent and the proxy. The three menu preferences
     * return to their defaults (mask 7 and no share), so the next page builds its menu from a
     * clean state.
     */
    @Override
    public void onDestroy() {
        destroyWebView();
        super.onDestroy();
        mProxy.OnDestory();
        PreferenceUtils.putInt(getActivity(), "kg_felxo_web_fragment_show_hide_fun", 7);
        PreferenceUtils.putString(getActivity(), "kg_felxo_web_fragment_show_hide_share", "");
        PreferenceUtils.putString(getActivity(), "kg_felxo_web_fragment_show_hide_share_for_sv", "");

        // Applies only when this page was not allowed to show the player bar. The window goes back
        // to resize mode with the keyboard hidden.
        if (!isShowPlayingBar)
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The bar is restored only when the two states differ, this page ends with it hidden, and
        // showing was allowed. For example: the previous page showed the bar, the page sent state
        // 0 to isShowPlayerBar, and mIsShowPlayerBar is false, so the bar is shown again.
        if (isLastPageShowPlayingBar != mIsShowPlayerBar) {//回退的时候，判断播放器之前上个页面是否有显示，如果显示这里需要恢复
            if (!mIsShowPlayerBar && isShowPlayingBar) {
                if (DebugLog.enabled) {
                    DebugLog.warn("dev 网页 bar 显示");
                }
                setPlayingbarVisibility(true);
            }
        }
        if (mIsExitStopPlay) {
            PlaybackServiceUtil.stopWithReason(14);
        }
        mScrollListener = null;

        if (mTopSubview != null) {
            mTopSubview.onDestroy();
        }
        if (mHeadSubview != null) {
            mHeadSubview.refreshWidget();
        }
        if (visibilityHelper != null) {
            visibilityHelper.reset();
        }
        // Sends the login result unless onPause already sent it.
        sendLoginResultOnce();

        if (mSplashHelper != null) {
            mSplashHelper.reportStay();
        }
        if (mFloatInputBar != null) {
            mFloatInputBar.destroy();
        }
        if (mAdStayHelper != null) {
            mAdStayHelper.stop();
        }
    }

    /**
     * The flag allows at most one login result per fragment, whichever of onPause or onDestroy
     * reaches this first.
     */
    private void sendLoginResultOnce() {
        if (!mHasSentLoginEventOnce) {
            isInMediaActivity();
            mHasSentLoginEventOnce = true;
        }
    }

    /**
     * For the two SSA delegate sources, this posts a UserInfoEvent and updates and saves the
     * account state from mLoginToken and mUserId. For the cloud login fragment, it posts
     * LoginEvent type 1 carrying the token, or type 2 with no user when the token is empty. For
     * any other source it does nothing.
     */
    private void isInMediaActivity() {
        if (!"com.zaltatro.common.useraccount.SsaDelegate".equalsIgnoreCase(mFromPage)
                && !"com.zaltatro.fanxing.SocketSsaDelegate".equalsIgnoreCase(mFromPage)) {
            if (CloudLoginFragment.FRAGMENT_CLASS_NAME.equalsIgnoreCase(mFromPage)) {
                if (!TextUtils.isEmpty(mLoginToken)) {
                    UserEntity userEntity = new UserEntity();
                    userEntity.token = mLoginToken;
                    EventBus.getDefault().post(new LoginEvent(1, 1, userEntity));
                } else {
                    EventBus.getDefault().post(new LoginEvent(2, 1, null));
                }
            }
        } else {
            EventBus.getDefault().post(new UserInfoEvent(!TextUtils.isEmpty(mLoginToken), mLoginToken, mFromPage));
            AccountUtils.updateLoginState(!TextUtils.isEmpty(mLoginToken), mLoginToken, mFromPage);
            AccountUtils.saveLastAccount(mUserId, mFromPage);
        }
    }

    /**
     * The cache is cleared when the destroy-clear-cache argument was set or when the URL contains
     * clearCache. Setting webView to null makes every later null check skip it.
     */
    protected void destroyWebView() {
        if (webView != null) {
            webView.removeAllViews();
            if (isDestroyClearCache) {
                webView.clearCache(true);
            }
            if (!TextUtils.isEmpty(cacheTag) && cacheTag.contains("clearCache")) {
                webView.clearCache(true);
            }
            webView.destroy();

            webView = null;
        }
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The page sends JSON such as {"state":1}. State 1 shows the bar only if the play queue is not
     * empty; any other state, or an empty queue, hides it. The result is posted as a FlagHolder,
     * whose handler here recomputes the web view margin. Bad JSON is logged and ignored, and calls
     * made after the fragment is gone are dropped.
     */
    @Override
    public void isShowPlayerBar(String url) {
        if (TextUtils.isEmpty(url) || !isAlive()) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(url);
            if (jsonObject.has("state")) {
                int state = jsonObject.getInt("state");
                if (state == 1 && PlaybackServiceUtil.getQueueSize() != 0)//检查当前是否有播放队列，没有播放队列则不显示播放条
                {
                    setPlayingbarVisibility(true);
                    mIsShowPlayerBar = true;
                } else {
                    setPlayingbarVisibility(false);
                    mIsShowPlayerBar = false;
                }
                EventBus.getDefault().post(new FlagHolder(mIsShowPlayerBar));
            }
        } catch (Exception e) {
            DebugLog.error(e);
        }

    }

    /**
     * For example {"state":0}: state 1 reserves space for the bottom tab bar and any other value
     * removes it. runOnMainThread moves the margin change onto the main thread. Invalid JSON is
     * printed, and nothing changes.
     */
    @Override
    public void setBottomTabSpace(String s) {
        // 底部是否底tab留出一部分空间显示。 1-需要 0-不需要
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.has("state")) {
                int state = jsonObject.getInt("state");
                mIsShowBottomTabBar = state == 1;
                ThreadUtils.runOnMainThread(() -> updateWebViewMargin());
                EventBus.getDefault().post(new PlayerBarEvent(mIsShowBottomTabBar));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when this page wants the bar and the play queue is not empty. Both bottom-margin
     * calculations depend on it.
     */
    @Override
    public boolean hasPlayingBar() {
        return mIsShowPlayerBar && PlaybackServiceUtil.getQueueSize() != 0;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(FlagHolder holder) {
        updateWebViewMargin();
    }

    /**
     * The margin is the player bar height (common_48dp) when hasPlayingBar holds, plus the tab bar
     * height minus the translucent navigation bar inset when tab space is on. For example, with
     * 144 px for the bar, 150 px for the tab and a 48 px inset: 144 + 150 - 48 = 246. Nothing
     * changes when the page is hosted in a web activity.
     */
    private void updateWebViewMargin() {
        int bottom = 0;
        if (!mIsInActvity) {
            boolean hasVirtualKey = NavigationBarCompat.isTranslucentNavigationBar();
            int deltaHeight = 0;
            if (hasVirtualKey) {
                deltaHeight = NavigationBarCompat.getWindowBottomInset();
            }
            if (hasPlayingBar()) {
                bottom += getResources().getDimensionPixelOffset(com.zaltatro.common.R.dimen.common_48dp);
            }
            if (mIsShowBottomTabBar) {
                bottom += getResources().getDimensionPixelSize(R.dimen.c_);
                bottom -= deltaHeight;
            }
            if (webView != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
                params.bottomMargin = bottom;
                webView.setLayoutParams(params);
            }
        }
    }

    /**
     * The change is posted to the UI thread and skipped when there is no delegate or the fragment
     * is leaving, so late calls from the delayed runnable or from page callbacks do nothing.
     */
    private void setPlayingbarVisibility(final boolean visible) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (getDelegate() != null && !isLeaving()) {
                    getDelegate().setPlayingBarVisible(visible);
                }
            }
        });
    }

    /**
     * dealIntent re-reads the new arguments and recomputes cacheTag. The reload waits 450 ms, and
     * it is skipped when the new bundle marks a lyric-make request or the web view is gone.
     */
    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);
        dealIntent();
        if (bundle == null || !bundle.getBoolean("is_from_lyric_make_request", false)) {
            if (webView != null) {
                //延时 加载 ,切完成 动画之后;
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(0);
                        loadUrl(cacheTag);
                    }
                }, 450L);
            }
        }
    }


    /**
     * Calls the page's KgWebMobileCall.onRecordChange with {"status":1}, but only while the
     * fragment is visible to the user; otherwise the event is dropped.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(RecordChangeEvent recordChangeEvent) {
        //录制状态
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isVisible = getUserVisibleHint();
        if (DebugLog.enabled) {
            DebugLog.info("record-log", "onEventMainThread RecordChangeEvent isVisible:" + isVisible);
        }
        if (isVisible) {
            loadUrl("javascript:KgWebMobileCall.onRecordChange(" + resultObj.toString() + ")");
        }
    }


    /**
     * Handles only events whose target id equals this fragment's container id as text, so other
     * open web pages ignore the selection.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(AudioSelectedEvent selectedEvent) {
        if (!TextUtils.equals(selectedEvent.getTargetId(), String.valueOf(getContainerId()))) {
            return;
        }
        UploadAudioUtils.notifyAudioSelected(selectedEvent.getAudio(), selectedEvent.getSource(), this);
    }


    private SingleTaskHolder mUploadAudioHelper = null;

    /**
     * Created on first use. onDestroyView cancels it only if it was ever created.
     */
    private SingleTaskHolder getUploadAudioHelper() {
        if (mUploadAudioHelper == null) {
            mUploadAudioHelper = new SingleTaskHolder();
        }
        return mUploadAudioHelper;
    }

    /**
     * Uses the same container-id filter as the selection event. The event JSON is parsed into a
     * LocalAudio and an UploadAudioTask is started through the holder. A parse error is printed,
     * and no upload starts.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(UploadAudioEvent uploadAudioEvent) {
        if (!TextUtils.equals(uploadAudioEvent.getTargetId(), String.valueOf(getContainerId()))) {
            return;
        }
        try {
            LocalAudio audio = UploadAudioUtils.parseLocalAudio(uploadAudioEvent.getJson());
            getUploadAudioHelper().start(new UploadAudioTask(audio, this));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a store-entry failure with the error code under the key fs and closes the
     * measurement. onPageFinishedSendApm is the success path. Both act only for hardware-entrance
     * pages.
     */
    @Override
    protected void onReceivedErrorSendApm(int errorCode) {
        if (mIsFromHardwareEntrance) {
            ApmReporter2.getInstance().setSuccess(ApmDataEnum.APM_ENTER_STORE, false);
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_ENTER_STORE, "fs",
                    String.valueOf(errorCode));
            ApmReporter2.getInstance().markEnd(ApmDataEnum.APM_ENTER_STORE, -2L);
        }
    }

    @Override
    protected void onPageFinishedSendApm() {
        if (mIsFromHardwareEntrance) {
            ApmReporter2.getInstance().setSuccess(ApmDataEnum.APM_ENTER_STORE, true);
            ApmReporter2.getInstance().markEnd(ApmDataEnum.APM_ENTER_STORE, -2L);
            ApmReporter2.getInstance().report(ApmDataEnum.APM_ENTER_STORE, -2L);
        }
    }

    /**
     * Asks the page for its data by calling KgWebMobileCall.getInfoFromClient.
     */
    public void onEventMainThread(PlaceholderEvent placeholderEvent) {
        loadUrl("javascript:KgWebMobileCall.getInfoFromClient()");
    }

    /**
     * Progress 1 sets the focus state at the record's timestamp to true, and 2 sets it to false.
     * Any other value, or a null record, changes nothing.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ProgressRecord record) {
        if (mProxy == null) {
            return;
        }

        KugouTingWebLogic webLogic = mProxy.getTingLogic();
        if (webLogic != null) {
            if (record != null && record.getProgress() == 1) {
                webLogic.updateFocusStatus(record.getTimestamp(), true);
            } else if (record != null && record.getProgress() == 2) {
                webLogic.updateFocusStatus(record.getTimestamp(), false);
            }
        }
    }

    /**
     * Only code 103 is handled: if the ting view is showing, the logic is told to update its
     * status with true.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(AccountChangeEvent event) {
        if (event == null) {
            return;
        }

        if (event.getCode() == 103) {
            if (mProxy == null) {
                return;
            }

            KugouTingWebLogic tingLogic = mProxy.getTingLogic();
            if (tingLogic != null && tingLogic.isTingShowing()) {
                tingLogic.notifyTingStatus(true);
            }
        }
    }

    /**
     * The page asks for full-screen content: the BELOW rule is dropped and scroll-driven title
     * colouring is enabled. finishPage undoes both. Before initViews has set mContentView, both
     * calls do nothing.
     */
    @Override
    public void shouldUseProxyNavigation() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mContentView == null) {//未初始化好
                    return;
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mContentView.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, 0);
                mContentView.setLayoutParams(lp);
                setWebViewScrolling(true);
            }
        });
    }

    @Override
    public void finishPage() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mContentView == null) {
                    return;
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mContentView.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, R.id.yz);
                mContentView.setLayoutParams(lp);
                setWebViewScrolling(false);
            }
        });
    }

    /**
     * bottomPadding keeps the vertical offset t. The title mode is recomputed here without
     * animation only while no finger is down (slideMode 0); onTouchReleased handles the lift
     * itself, with animation.
     */
    @Override
    public void onSlideStopped(int l, int t, int oldl, int oldt) {
        super.onSlideStopped(l, t, oldl, oldt);
        bottomPadding = t;//向下滚动的值
        if (slideMode == 0) {
            updateTitleMode(false);
            if (DebugLog.enabled) {
                DebugLog.info("scroll_title_log", "滑动停止后， 设置标题颜色值");
                DebugLog.info("scroll_title_log", "webViewScrollHeight = " + bottomPadding);
            }
        }
    }

    @Override
    public void onTouchReleased(int what) {
        super.onTouchReleased(what);
        slideMode = what;
        if (what == 0) {
            if (DebugLog.enabled) {
                DebugLog.info("scroll_title_log", "手指离开屏幕后，设置标题颜色值");
                DebugLog.info("scroll_title_log", "webViewScrollHeight = " + bottomPadding);
            }
            updateTitleMode(true);
        }
    }

    /**
     * Scroll colouring off gives mode 0; otherwise the mode is 2 past the threshold and 1 at or
     * below it. For example, with a threshold of 200: t = 350 gives 2, t = 200 gives 1. Colours
     * are repainted only when the mode actually changes.
     */
    private void updateTitleMode(boolean isAnim) {
        int value = 0;
        if (mIsScrollAnimEnabled) {
            if (bottomPadding > mScrollThreshold) {
                value = 2;
            } else {
                value = 1;
            }
        }
        if (value != mCurrentTitleMode) {
            if (DebugLog.enabled) {
                DebugLog.info("scroll_title_log", "mode change new  " + value + ", isAnim = " + isAnim);
            }
            mCurrentTitleMode = value;
            updateTitleColor(isAnim);
        }
    }

    /**
     * The threshold is recomputed on every call, and the listener is attached only to a
     * BaseWebView. Passing false puts the title into mode 0 immediately.
     */
    protected void setWebViewScrolling(boolean enable) {
        mIsScrollAnimEnabled = enable;
        mScrollThreshold = (int) (getResources().getDimension(R.dimen.oh) + DisplayUtil.getStatusBarHeight(getActivity()));
        if (webView instanceof BaseWebView) {
            ((BaseWebView) webView).setWebViewScrollListen(mScrollListener);
        }
        updateTitleMode(false);
    }

    /**
     * Mode 1 gives a transparent title. With the fullscreen colour flag, the text and icons turn
     * white and the status bar icons light. Otherwise the background fades from the page or
     * default colour to transparent when animated. Mode 2 gives solid white with primary-colour
     * text when the flag is set, or the page or default colour otherwise. Any other mode uses the
     * page colour or the skin title colour, without animation.
     */
    protected void updateTitleColor(boolean isAnim) {
        if (mCurrentTitleMode == 1) {
            if (mFullscreenTitleColorFlag) {
                getTitleDelegate().setTitleBgColor(0);//标题透明，切换状态栏内字体样式
                getTitleDelegate().setTitleTextColor(Color.WHITE);
                getTitleDelegate().setIconColor(Color.WHITE);
                StatusBarUtils.setLightStatusBar(getActivity().getWindow(), false);
            } else {
                if (isAnim) {
                    int defaultColor = mTitleBgColor != null ? mTitleBgColor : getContext().getResources().getColor(R.color.pz);
                    animateBackground(getTitleDelegate().getTitleBar(), defaultColor, 0);
                } else {
                    getTitleDelegate().setTitleBgColor(0);
                }
            }
        } else if (mCurrentTitleMode == 2) {
            if (mFullscreenTitleColorFlag) {
                getTitleDelegate().setTitleBgColor(Color.WHITE);
                getTitleDelegate().setTitleTextColor(getResources().getColor(R.color.skin_primary_text));
                getTitleDelegate().setIconColor(getResources().getColor(R.color.skin_primary_text));
                StatusBarUtils.setLightStatusBar(getActivity().getWindow(), true);
            } else {
                int bgColor;
                if (mTitleBgColor != null) {
                    bgColor = mTitleBgColor;
                } else {
                    bgColor = getContext().getResources().getColor(R.color.pz);
                }
                if (isAnim) {
                    animateBackground(getTitleDelegate().getTitleBar(), 0, bgColor);
                } else {
                    getTitleDelegate().setTitleBgColor(bgColor);
                }
            }
        } else {
            int bgColor = mTitleBgColor != null ? mTitleBgColor : SkinManager2.getInstance().getColor(SkinColorType.TITLE);
            getTitleDelegate().setTitleBgColor(bgColor);
        }
    }

    /**
     * ArgbEvaluator blends each colour channel separately. Without it, ofInt would step through
     * the plain integers between the two colours. The animation runs for 300 ms.
     */
    private void animateBackground(View view, int fromColor, int toColor) {
        view.clearAnimation();
        ValueAnimator anim = ObjectAnimator.ofInt(view, "backgroundColor", fromColor, toColor);
        anim.setDuration(300L);
        anim.setEvaluator(new ArgbEvaluator());
        anim.start();
    }

    @Override
    public void setViewMode(final int mode) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The int from the page becomes the title background colour. Setting the mode to
                // -1 forces updateTitleMode to repaint even when the mode computed next matches
                // the previous one.
                mTitleBgColor = mode;
                // 重置模式，强制刷新标题颜色
                mCurrentTitleMode = -1;
                updateTitleMode(false);
            }
        });
    }

    /**
     * The parameter is applied as the title text colour. ensureTitleStyle first turns off skinning
     * and turns on custom colours.
     */
    @Override
    public void setFontSize(final int color) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                ensureTitleStyle();
                getTitleDelegate().setTitleTextColor(color);
            }
        });
    }

    /**
     * The parameter is applied as the icon colour, both on the title bar and through the status
     * bar delegate.
     */
    @Override
    public void setTitleBarAlpha(final int alpha) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                ensureTitleStyle();
                getTitleDelegate().setIconColor(alpha);
                if (mStatusBarDelegate != null) {
                    mStatusBarDelegate.updateIconColor(alpha);
                }
            }
        });

    }

    /**
     * A one-time switch from skinned to custom title colours; mTitleStyleSet keeps it from running
     * again.
     */
    private void ensureTitleStyle() {
        if (!mTitleStyleSet) {
            getTitleDelegate().setSkinEnabled(false);
            getTitleDelegate().setCustomColorMode(true);
            mTitleStyleSet = true;
        }
    }

    @Override
    public void setFullscreen(final boolean isLight) {//设置状态栏文字颜色
        runOnUi(new Runnable() {
            @Override
            public void run() {
                ensureTitleStyle();
                StatusBarUtils.setStatusBarDark(getActivity(), isLight);
            }
        });
    }

    /**
     * The fields and the status bar delegate are updated on the UI thread.
     */
    @Override
    public void setPageFlags(final boolean hideTitle, final boolean showBackArrow) {
        super.setPageFlags(hideTitle, showBackArrow);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mHideTitleBar = hideTitle;
                mShowBackArrow = showBackArrow;
                mStatusBarDelegate.applyPageFlags(hideTitle, showBackArrow);
                //设置状态栏的显示状态
                if (mContentView != null && DisplayUtils.getSdkVersion() >= 21) {
                    //如果当前是5.0系统
                    int statusBarFlags = mContentView.getSystemUiVisibility();
                    // From API 21, flag 0x400 (SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) is set only when
                    // the title is hidden and scroll colouring is on, so the content lays out
                    // under the status bar. Otherwise the flag is cleared. The other visibility
                    // bits are kept.
                    if (hideTitle && mIsScrollAnimEnabled) {
                        statusBarFlags |= 0x400;
                    } else {
                        statusBarFlags &= ~0x400;
                    }
                    mContentView.setSystemUiVisibility(statusBarFlags);
                }
            }
        });
    }

    /**
     * Page calls bridged from the web view are forwarded to the proxy, and its string result is
     * returned unchanged.
     */
    @Override
    public String superCalled(int type, String args) {
        return mProxy.superCall(type, args);
    }

    @Override
    public String superCalled(int type) {
        return mProxy.superCall(type);
    }

    public KugouLogicWebLogicProxy getProxy() {
        return mProxy;
    }

    /**
     * In MediaActivity, mode 0 removes the web view from the ignored views and mode 1 adds it
     * back. In a swipe-back activity, edge tracking is set to 1, and the whole area may start a
     * swipe for any mode except 1.
     */
    @Override
    public void onSwipeModeChanged(int i) {
        if (getActivity() instanceof MediaActivity) {
            if (i == 0) {
                removeIgnoredView(webView);
            } else if (i == 1) {
                addIgnoredView(webView);
            }
        } else if (getActivity() instanceof KGSwipeBackActivity) {
            SwipeBackLayout swipeBackLayout = ((KGSwipeBackActivity) getActivity()).getSwipeBackLayout();
            if (swipeBackLayout != null) {
                swipeBackLayout.setEdgeTrackingEnabled(1);
                swipeBackLayout.setAllAreaCanScroll(i == 1 ? false : true);
            }
        }

    }

    /**
     * The preference is a bit mask with default 7: bit 1 is refresh, bit 2 is open in browser, bit
     * 4 is copy link. For example, a mask of 5 gives refresh and copy. A share item appears if
     * either share preference is non-empty. The URL input item appears only for the one allowed
     * user name. This runs again when a FlexoRefreshEvent asks for a menu refresh.
     */
    protected void initMenuItems() {
        List<ItemInfo.Item> menuList = new ArrayList<ItemInfo.Item>();
        int fun = PreferenceUtils.getInt(getActivity(), "kg_felxo_web_fragment_show_hide_fun", 7);

        if ((fun & 1) == 1) {
            menuList.add(new ItemInfo.Item(MENU_REFRESH, com.zaltatro.common.R.string.web_menu_refresh,
                    com.zaltatro.common.R.drawable.svg_kg_common_menu_ic_refresh_playlist));
        }

        if ((fun & 2) == 2) {
            menuList.add(new ItemInfo.Item(MENU_OPEN_URL, com.zaltatro.common.R.string.web_menu_out_open_url,
                    com.zaltatro.common.R.drawable.svg_kg_common_ic_menu_bowser));
        }

        if ((fun & 4) == 4) {
            menuList.add(new ItemInfo.Item(MENU_COPY_URL, com.zaltatro.common.R.string.web_menu_copy_url,
                    com.zaltatro.common.R.drawable.svg_kg_common_ic_copy_link));
        }

        String showHideShare = PreferenceUtils.getString(getActivity(),
                "kg_felxo_web_fragment_show_hide_share", "");
        String showHideShareForSV = PreferenceUtils.getString(getActivity(),
                "kg_felxo_web_fragment_show_hide_share_for_sv", "");
        if (!StringUtils.isEmpty(showHideShare) || !StringUtils.isEmpty(showHideShareForSV)) {
            menuList.add(new ItemInfo.Item(4, com.zaltatro.common.R.string.web_menu_share,
                    com.zaltatro.common.R.drawable.svg_kg_common_ic_share));
        }

        // 指定账号可输入网页地址
        if (UserPrefs.hasValidUser() && INPUTABLE_USER_NAME.equalsIgnoreCase(UserPrefs.getUserName())) {
            menuList.add(new ItemInfo.Item(5, com.zaltatro.common.R.string.web_menu_input_url,
                    com.zaltatro.common.R.drawable.svg_kg_common_ic_menu_bowser));
        }
        getTitleDelegate().setListDelegate(new ItemInfo().build(this, this, menuList));
    }

    @Override
    public boolean onLayerChange() {
        return false;
    }

    /**
     * With the loading view, the web view stays visible behind a progress dialog, which is skipped
     * in child mode. Otherwise the web view is hidden until showWebView. The refresh bar is hidden
     * in both cases.
     */
    @Override
    protected void showLoadingView() {
        if (useLoadingView) {
            //初始化进度条
            webView.setVisibility(View.VISIBLE);
            if (!ChildModeManager.isChildMode()) {
                showProgressDialog(45, false, getString(R.string.d0p));
            }
        }

        if (mRefreshView != null) {
            mRefreshView.setVisibility(View.INVISIBLE);
        }

        if (webView != null && !useLoadingView) {
            webView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected Class getJsInterface() {
        return AbsBaseFlexoWebFragment.JavaWebExternal.class;
    }

    /**
     * The error state: the web view, the loading view and the progress bar are hidden, and only
     * the refresh bar stays visible.
     */
    @Override
    protected void showRefreshBar() {
        if (mRefreshView != null) {
            mRefreshView.setVisibility(View.VISIBLE);
        }

        if (mLoadingView != null)
            mLoadingView.setVisibility(View.INVISIBLE);

        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The progress dialog is dismissed only when the loading view was used. The optional
     * background drawable is applied once the page is shown.
     */
    @Override
    protected void showWebView() {
        if (mLoadingView != null && useLoadingView) {
            dismissProgressDialog();
        }
        if (webView != null)
            webView.setVisibility(View.VISIBLE);

        if (mRefreshView != null)
            mRefreshView.setVisibility(View.INVISIBLE);
        if (mBackgroundRes != 0) {
            bottomView.setBackgroundDrawable(getResources().getDrawable(mBackgroundRes));
        }
    }


    @Override
    public String getPageTag() {
        return cacheTag;
    }


    /**
     * If the web view already has a URL, the current page is reloaded; otherwise cacheTag is
     * loaded. With neither, the loading view is shown but nothing loads. Clearing mFailURL first
     * resets the earlier failure.
     */
    @Override
    public void reFresh() {
        showLoadingView();
        mFailURL = null;
        if (webView != null && webView.getUrl() != null && !TextUtils.isEmpty(webView.getUrl())) {

            if (DebugLog.enabled) {
                DebugLog.log("BLUE", "mWebView url : " + webView.getUrl());
            }
            setProgress(0);
            webView.reload();
        } else if (cacheTag != null && !TextUtils.isEmpty(cacheTag)) {
            setProgress(0);
            loadUrl(cacheTag);
        }
    }

    /**
     * Goes one step back in the web history; returns false when there is no web view or nothing to
     * go back to.
     */
    private boolean getImageSaver() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * A hook for subclasses. Returning true stops the back button before history, the real-name
     * dialog or closing.
     */
    protected boolean shouldInterceptBack(View v) {
        return false;
    }

    /**
     * Undoes what onCreate and the event handlers started: the share helper, the lifecycle helper,
     * the message listener and any upload. It also unlocks the orientation if a KTV page locked
     * it. Only two of the three menu preferences are reset here; onDestroy resets all three.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeIgnoredView(webView);
        // 退出时重置菜单配置
        PreferenceUtils.putInt(getActivity(), "kg_felxo_web_fragment_show_hide_fun", 7);
        PreferenceUtils.putString(getActivity(), "kg_felxo_web_fragment_show_hide_share", "");
        if (hbShareHelper != null) {
            hbShareHelper.stop();
        }
        if (mIsKtvShowing) {
            DisplayUtils.unlockOrientation(getActivity());
            mIsKtvShowing = false;
        }
        if (mLifecycleHelper != null) {
            mLifecycleHelper.stop();
        }
        if (msgListener != null) {
            msgListener.stop();
        }
        if (mUploadAudioHelper != null) {
            mUploadAudioHelper.cancel();
        }
    }


    /**
     * setUserId and setLoginToken fill these from outside, and sendLoginResultOnce reads them
     * once.
     */
    private String mUserId;
    private String mLoginToken;
    private boolean mHasSentLoginEventOnce = false;

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setLoginToken(String token) {
        mLoginToken = token;
    }

    /**
     * Relies on onAttach having created mProxy. The two helpers started here are stopped in
     * onDestroyView. The hash is stored for sActiveFragmentHash.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProxy.OnCreate();
        hbShareHelper = new HbShareHelper(getContext());
        hbShareHelper.start();

        mLifecycleHelper = new LifecycleHelper(this);
        mLifecycleHelper.start();
        mFragmentHash = hashCode();
    }

    public static void startWebPage(AbsFrameworkFragment fragment, String webTitle, String webUrl) {
        startWebPage(fragment, webTitle, webUrl, null);
    }

    /**
     * The bundle passed in, if any, is filled in place; web_url and web_title overwrite any
     * existing values.
     */
    public static void startWebPage(AbsFrameworkFragment fragment, String webTitle, String webUrl, Bundle extraBundle) {
        if (extraBundle == null) {
            extraBundle = new Bundle();
        }
        extraBundle.putString("web_url", webUrl);
        extraBundle.putString("web_title", webTitle);
        fragment.startFragment(KGFelxoWebFragment.class, extraBundle);
    }

    /**
     * Child mode forces the loading view and hides the scroll bar and the fading edge. The
     * progress bar is looked up only when the loading view is not used, so in that case
     * mProgressBar stays null. The bottom margin below repeats the sum in updateWebViewMargin and,
     * like it, is skipped inside a web activity.
     */
    private void initViews() {
        mCloseButton = (ImageView) findViewById(R.id.fqo);
        mContentView = findViewById(R.id.fqm);
        headerView = findViewById(R.id.a90);
        bottomView = findViewById(R.id.c5f);
        webView = (WebView) findViewById(R.id.eb_);
        // The transparent web view background lets the colour or drawable of bottomView show
        // through.
        webView.setBackgroundColor(Color.parseColor("#00000000"));

        mLoadingView = (LinearLayout) findViewById(R.id.c6p);
        boolean isMiniMode = ChildModeManager.isChildMode();
        if (isMiniMode) {
            useLoadingView = true;
            if (webView != null && webView.getView() != null) {
                webView.getView().setVerticalScrollBarEnabled(false);
                //去掉scroll view的右边的黑边框
                webView.getView().setHorizontalFadingEdgeEnabled(false);
            }
        }

        if (!useLoadingView) {
            mProgressBar = (SkinCommonProgressBar) findViewById(R.id.bug);
        }

        // The loading view is drawn with a software layer, not a hardware one.
        if (mLoadingView != null) {
            //该UI的图层关闭硬件加速
            ViewCompat.setLayerType(mLoadingView, View.LAYER_TYPE_SOFTWARE, null);
        }
        mRefreshView = (LinearLayout) findViewById(R.id.d5n);
        // 网络错误页面上，点击重新加载
        View.OnClickListener click = new View.OnClickListener() {
            // 加载错误时候，点击刷新
            public void retry(View view) {
                // If offline while offLineMode is on, the retry button shows the refresh bar and
                // opens the network settings. If a connection exists, it clears the failure, shows
                // the loading view and loads cacheTag again. Otherwise it only shows a toast.
                if (getContext() != null && !EnvManager.isOnline() && offLineMode) {
                    showRefreshBar();
                    DisplayUtils.openNetworkSettings(getContext());
                    return;
                }
                if (DisplayUtils.isNetworkConnected(getApplicationContext())) {
                    mFailURL = null;
                    showLoadingView();
                    setProgress(0);
                    loadUrl(cacheTag);
                } else {
                    // 断网情况下提示
                    showToast(R.string.c2a);
                }
            }

            @Override
            public void onClick(View v) {
                // Any error from tracking is swallowed, so the retry always runs.
                try {
                    DataCollector.getInstance().trackView(v);
                } catch (Throwable t) {

                }
                retry(v);
            }
        };


        if (mRefreshView.findViewById(R.id.ml) != null) {
            mRefreshView.findViewById(R.id.ml).setOnClickListener(click);
        }

        //WebView位置调整

        if (!mIsInActvity) {
            int deltaHeight = 0;
            boolean hasVirtualKey = NavigationBarCompat.isTranslucentNavigationBar();
            if (hasVirtualKey) {
                deltaHeight = NavigationBarCompat.getWindowBottomInset();
            }
            int bottom = 0;
            if (hasPlayingBar()) {
                bottom += getResources().getDimensionPixelOffset(com.zaltatro.common.R.dimen.common_48dp);
            }
            if (mIsShowBottomTabBar) {
                bottom += getResources().getDimensionPixelSize(R.dimen.c_);
                bottom -= deltaHeight;
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.bottomMargin = bottom;
            webView.setLayoutParams(layoutParams);
        }

        // A fixed text zoom of 100 keeps the page text independent of the system font scale.
        webView.getSettings().setTextZoom(100);//锁死网页字体，禁止跟随系统字体改变

        //初始化webView ;
        onWebViewInit(webView);
    }

    /**
     * A hook for subclasses, called once the web view has been found, its margin set and its text
     * zoom fixed.
     */
    protected void onWebViewInit(WebView webView) {

    }


    /**
     * 无数据 文案
     */
    public String getEmptyText() {
        // An empty string means no empty-state text.
        return "";
    }

    @Override
    public boolean hasMenu() {
        return hasMenu;
    }

    /**
     * Runs on a background thread so waitForFragmentFirstStart can block without freezing the UI,
     * then decides on the UI thread. If there is no connection and hasNoCache is on, a toast, the
     * refresh bar and MineListItem(8) follow. If offline with offLineMode on, an error dialog
     * (whose dismissal reapplies the fullscreen flag) and the refresh bar follow. Otherwise the
     * cache mode is set and cacheTag loads. A fragment already detached loads nothing.
     */
    protected void onFirstLoadWebView() {
        BackgroundExecutor.getInstance().execute(
                new Runnable() {

                    @Override
                    public void run() {
                        //等待 fragment生命周期 完成
                        if (isWaitForFragmentFirstStart) {
                            waitForFragmentFirstStart();
                        }

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                if (getContext() != null) {
                                    if (!DisplayUtils.isNetworkConnected(getContext()) && hasNoCache) {
                                        // 断网情况下提示
                                        ToastUtils.show(getContext(), getResources().getString(R.string.c2a));
                                        showRefreshBar();
                                        EventBus.getDefault().post(new MineListItem(8));
                                    } else if (!EnvManager.isOnline() && offLineMode) {
                                        DisplayUtils.showNetworkErrorDialog(getContext(), null, new DialogInterface.OnDismissListener() {

                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                updatePlayingBarState();
                                            }
                                        });
                                        showRefreshBar();
                                        EventBus.getDefault().post(new MineListItem(8));
                                    } else {
                                        if (mIsFromHardwareEntrance) {
                                            ApmReporter2.getInstance().markStart(ApmDataEnum.APM_ENTER_STORE, -2L);
                                        }
                                        setProgress(0);
                                        setCacheStrategy();
                                        loadUrl(cacheTag);
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * The values follow the WebSettings cache modes: 2 (no cache) while connected, 1 (cache first,
     * network second) while offline. Nothing is set when the cache is cleared on destroy.
     */
    protected void setCacheStrategy() {
        if (!isDestroyClearCache) {
            boolean isNetAvailable = DisplayUtils.isNetworkConnected(KGCommonApplication.getContext());
            if (webView != null) {
                if (isNetAvailable) {
                    webView.getSettings().setCacheMode(2);
                } else {
                    webView.getSettings().setCacheMode(1);
                }
            }
        }
    }

    /**
     * 处理账号申诉
     */
    private void dealFromAppealAccount() {
        // Account appeal pages get a close icon and a back button that finishes the activity
        // directly, skipping the web history and the real-name check.
        if (getArguments().getBoolean("extra_from_account_appeal")) {
            getTitleDelegate().setBackIcon(R.drawable.ks);
            getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
                @Override
                public void onBackClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Called from onViewCreated and onNewBundle, so every value here is read again on a new
     * bundle. The delegates are enabled first, because the title calls below depend on them. The
     * sp_web_error preference is reset to false each time.
     */
    private void dealIntent() {
        if (!mIsDelegateDisabled) {
            enableDelegate();
        }

        // Read again from the arguments so the URL of a new bundle replaces the old one, and the
        // anti-brush suffix is added on the following line.
        cacheTag = getArguments().getString("web_url");
        mIsFromHardwareEntrance = getArguments().getBoolean("is_hard_ware", false);
        cacheTag = appendAntiBrush(cacheTag);

        if (DebugLog.enabled) {
            DebugLog.log("BLUE FelxoWeb", "mUrl is " + cacheTag);
        }

        mIsInActvity = getArguments().getBoolean("web_activity");
        mTitle = getArguments().getString("web_title");
        fallbackUrl = getArguments().getString("source_path", "");
        isWebLoaded = getArguments().getBoolean("can_back_web", false);
        autoLoad = getArguments().getBoolean("can_go_back", true);
        mIsFromColleagueIdentify = getArguments().getBoolean("from_colleager_indentify", false);
        mCanSwipe = getArguments().getBoolean("canSwipe", true);
        mFromType = getArguments().getString("from_type", "");
        mIsFromSearchBanner = getArguments().getBoolean("extra_from_search_banner");
        mIsFromUserCenter = getArguments().getBoolean("extra_from_usercenter_ability");

        // Inside a web activity the menu is turned off and the normal back listener is installed
        // before onViewCreated sets it again.
        if (mIsInActvity) {
            getTitleDelegate().setMenuEnabled(false);
            //设置默认 标题 返回键
            getTitleDelegate().setOnBackClickListener(mBackClickListener);
        }
        // 全页面，不显示标题
        if (!UrlParamUtils.isHideTitleBarParam(cacheTag)) {
            if (!TextUtils.isEmpty(mTitle)) {
                getTitleDelegate().setTitle((CharSequence) mTitle);
            }
        }
        getTitleDelegate().setTitleSingleLineEnabled(true);
        TextView title = getTitleDelegate().getTitleView();
        if (title != null) {
            title.setSingleLine();
        }
        // mTitleColor is a colour resource id; 0 means none, and disabled delegates are skipped.
        if (this.mTitleColor != 0 && !mIsDelegateDisabled) {
            getTitleDelegate().setTitleBgColor(getResources().getColor(mTitleColor));
        }
        // The back arrow becomes a close icon for a page opened from H5 without swiping, or
        // whenever extra_show_close is set.
        if ((!mCanSwipe && "from_h5".equals(mFromType) && !mIsDelegateDisabled)
                || getArguments().getBoolean("extra_show_close", false)) {
            getTitleDelegate().setBackIcon(R.drawable.ks);
        }
        if (getArguments().getBoolean("extra_show_title_white", false)) {
            getTitleDelegate().setBackIcon(R.drawable.kr);
            getTitleDelegate().setTitleTextColor(Color.WHITE);
        }
        // A positive splash id starts a stay timer that onDestroy reports.
        if (getArguments().getInt("extra_splash_id", -1) > 0) {
            mSplashHelper = SplashClickStayTracker.newInstance(getArguments().getInt("extra_splash_id"));
            mSplashHelper.markStart();
        }
        // An entity that fails AdStayEntity.isValid starts no tracker, so onDestroy has nothing to
        // stop.
        if (getArguments().getParcelable("extra_ad_stay_entity") != null) {
            AdStayEntity adStayEntity = getArguments().getParcelable("extra_ad_stay_entity");
            if (AdStayEntity.isValid(adStayEntity)) {
                mAdStayHelper = AdStayTracker.of(adStayEntity);
                mAdStayHelper.start();
            }
        }
        // 重置网页错误状态
        PreferenceUtils.putBoolean(getActivity(), "sp_web_error", false);
    }

    protected void enableDelegate() {
        initBaseViews();
        initDelegates();
        getTitleDelegate().setPlayerIconVisible(false);
        getTitleDelegate().setSkinEnabled(false);
    }

    /**
     * The suffix is built once: code is the lower-case MD5 of the device IP, and hash is the MD5
     * of that value plus a fixed salt. It is appended only for two fixed hosts, when the URL has
     * neither code nor hash and does not already contain the suffix. & is used when a ? appears
     * after the first character, and ? otherwise. Any exception, such as a null URL or host,
     * returns the URL unchanged.
     */
    @Override
    protected String appendAntiBrush(String url) {
        try {
            if (TextUtils.isEmpty(mAntiBrush)) {
                String md5Ip = Md5Utils.getMd5(IpUtil.getIp(), "UTF-8").toLowerCase();
                mAntiBrush = "code=" + md5Ip + "&hash=" + Md5Utils.getMd5(md5Ip + "ANTI_BRUSH_SALT", "UTF-8").toLowerCase();
            }
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String code = uri.getQueryParameter("code");
            String hash = uri.getQueryParameter("hash");
            if (!url.contains(mAntiBrush) && (host.equals("topic1.musicapp.example") || host.equals("huodong.musicapp.example")) && TextUtils.isEmpty(code) && TextUtils.isEmpty(hash)) {
                String delimiter = url.indexOf("?") > 0 ? "&" : "?";
                url += (delimiter + mAntiBrush);
            }
        } catch (Exception e) {
        }
        return url;
    }

    protected boolean isFeeInterceptPage() {
        return this instanceof FeeInterceptWebFragment;
    }

    /**
     * The dialog appears only while a progress dialog is showing, which it replaces with a message
     * offering cancel and retry; the callback receives the button clicks.
     */
    protected void showPayDialog(Context context, OnDialogClickListener callback) {
        if (!isProgressDialogShowing()) {
            return;
        }
        dismissProgressDialog();
        MessageDialog dialog = new MessageDialog(context);
        dialog.setTitleVisible(false);
        dialog.setButtonMode(2);
        dialog.setNegativeHint("取消");
        dialog.setPositiveHint("重试");
        dialog.setMessage("购买完成后会员5分钟内生效，如未生效请稍后重试或重启客户端解决");
        dialog.setOnDialogClickListener(callback);
        dialog.show();
    }

    /**
     * Marks this instance as the active one, resumes the web view and then the proxy, and
     * reapplies the fullscreen flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mIsFromHardwareEntrance) {
            ApmReporter2.getInstance().markResume(ApmDataEnum.APM_ENTER_STORE, -2L);
        }
        sActiveFragmentHash = mFragmentHash;

        mIsResumed = true;
        onWebViewResume();
        if (mProxy != null) {
            mProxy.onResume();
        }
        updatePlayingBarState();
    }

    /**
     * 根据参数切换全屏标志
     */
    private void updatePlayingBarState() {
        // Sets or clears the fullscreen window flag according to extra_is_hide_status_bar. It runs
        // on every resume and after the network error dialog closes.
        if (getActivity() != null) {
            if (mIsHideStatusBar)
                PlayerUtils.setFullscreenFlag(getActivity());
            else
                PlayerUtils.clearFullscreenFlag(getActivity());
        }
    }

    /**
     * The web view's onResume is called by reflection. Any failure, including a null web view or a
     * missing method, is only logged.
     */
    protected void onWebViewResume() {
        try {
            webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            DebugLog.error(e);
        }
    }

    /**
     * Pauses the web view and hides both input panels. When the activity is finishing, the login
     * result is sent here already, and the once-flag stops onDestroy from sending it again.
     */
    @Override
    public void onPause() {
        super.onPause();

        onWebViewPause();
        if (mTopSubview != null) {
            mTopSubview.hideInput();
        }
        if (mHeadSubview != null) {
            mHeadSubview.hideKeyboard();
        }
        mIsResumed = false;

        if (getActivity().isFinishing()) {
            sendLoginResultOnce();
        }
    }

    @Override
    public void onFragmentPause() {
        // Hides both input panels whenever another page covers this one.
        super.onFragmentPause();
        // 在其他页面停止, 让输入框关闭
        if (mTopSubview != null) {
            mTopSubview.hideInput();
        }
        if (mHeadSubview != null) {
            mHeadSubview.hideKeyboard();
        }

    }

    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();
        if (getActivity() != null) {
            // Restores resize mode for the keyboard when the fragment restarts.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * The pause counterpart of onWebViewResume, also called by reflection, with failures only
     * logged.
     */
    protected void onWebViewPause() {
        try {
            webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            DebugLog.error(e);
        }
    }

    /**
     * On return from another page: keyboard resize mode is restored, a pending banner may load,
     * and the proxy is told.
     */
    @Override
    public void onFragmentResume() {//其他页面回来时
        super.onFragmentResume();
        if (DebugLog.enabled) {
            DebugLog.log("exit-splash", "web view onFragmentResume");
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        loadBanner();
        if (mProxy != null) {
            mProxy.onFragmentResume();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving sets the source key to 2006 and restores the saved status bar style. Becoming
        // visible applies the pending style and, for pages opened from a splash, posts the
        // bottom-tab state again.
        if (!isVisibleToUser) {
            //离开了 就设置为 2006
            UserPrefs.setKey10082Value(2006);
        }
        if (visibilityHelper != null) {
            if (isVisibleToUser) {
                visibilityHelper.applyPendingStyle();
            } else {
                visibilityHelper.restoreSavedStyle();
            }
        }

        if (isVisibleToUser && getArguments().getInt("extra_splash_id", 0) > 0) {
            EventBus.getDefault().post(new PlayerBarEvent(mIsShowBottomTabBar));
        }
    }

    @Override
    public void onFragmentResumeAfterPause() {
        super.onFragmentResumeAfterPause();
        EventBus.getDefault().post(new PlayerBarEvent(mIsShowBottomTabBar));
    }

    /**
     * The latest callback name wins, but the listener is created and started only once. Each batch
     * of messages is parsed into a JSON array and passed to that JavaScript function, for example
     * cb([{...},{...}]). If any message is not valid JSON, the whole batch is dropped.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(FlexoMsgEvent event) {
        if (event == null || StringUtils.isEmpty(event.callbackName)) {
            return;
        }
        jsCallbackName = event.callbackName;
        if (msgListener == null) {
            msgListener = new MsgListener(new MsgListener.Callback() {
                @Override
                public void onMsgReceived(final MsgEntity[] msgEntities) {
                    try {
                        if (CollectionUtils.isEmpty(msgEntities) || StringUtils.isEmpty(jsCallbackName)) {
                            return;
                        }
                        final JSONArray jsonArray = new JSONArray();
                        for (MsgEntity entity : msgEntities) {
                            jsonArray.put(new JSONObject(entity.message));
                        }
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (DebugLog.enabled) {
                                    DebugLog.log("msg_push", jsonArray.toString());
                                }
                                webView.loadUrl(wrapJsUrl("javascript:" + jsCallbackName + "(" + jsonArray.toString() + ")"));
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            msgListener.start();
        }
    }


    @Override
    public String getSourcePath() {
        if (!TextUtils.isEmpty(fallbackUrl)) {
            return fallbackUrl;
        }
        return super.getSourcePath();
    }

    /**
     * A change to the user info reloads the page through reFresh, as do the account update and
     * bind events below.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(UserInfoUpdateEvent event) {
        reFresh();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AccountUpdateEvent event) {
        reFresh();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AccountBindEvent event) {
        reFresh();
    }

    /**
     * Tells the page through KgWebMobileCall.updateCommission; a null event does nothing.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(CommissionEvent event){
        if(event!=null){
            loadUrl("javascript:KgWebMobileCall.updateCommission()");
        }
    }

    /**
     * Only pairs whose second value equals this fragment's hashCode apply. A first value of 0
     * hides the title bar and lets the content start at the top. Any other value shows it again
     * (it stays hidden for user-center pages) and puts the content back below R.id.yz. A
     * KGFlexoWebActivity host updates its own title bar to match.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(IntPair event) {
        if (event == null || event.getSecond() != hashCode()) {
            return;
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mContentView.getLayoutParams();
        if (event.first == 0) {
            getTitleDelegate().getTitleBar().setVisibility(View.GONE);

            lp.addRule(RelativeLayout.BELOW, 0);

            if (getActivity() instanceof KGFlexoWebActivity) {
                ((KGFlexoWebActivity) getActivity()).setTitleBarVisible(false);
            }
        } else {
            getTitleDelegate().getTitleBar().setVisibility(mIsFromUserCenter ? View.GONE : View.VISIBLE);

            lp.addRule(RelativeLayout.BELOW, R.id.yz);
            if (getActivity() instanceof KGFlexoWebActivity) {
                ((KGFlexoWebActivity) getActivity()).showTitleBar();
            }
        }
        mContentView.setLayoutParams(lp);
    }

    /**
     * Results are passed to the proxy after the parent has handled them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mProxy.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(FlexoRefreshEvent event) {

        if (event == null) {
            return;
        }

        // Rebuilds the menu from the current preferences, so a page that changed the share or mask
        // preferences gets its new items.
        if (event.refreshMenu == true) {
            initMenuItems();
        }
    }

    /**
     * 是否来自搜索运营位banner，兼容处理
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(KuqunEvent event) {
        // Only for pages opened from the search banner, and only while the dialog has not been
        // shown. A prompt that was already shown marks the dialog as shown. Otherwise the banner
        // is wanted only when the launcher config reports no shortcut support for the current
        // launcher id. loadBanner acts on this when the fragment resumes.
        if (mIsFromSearchBanner && !KuqunUtils.dialogShown) {
            if (KuqunUtils.isPromptShown()) {
                mNeedShowBanner = false;
                KuqunUtils.dialogShown = true;
            } else {//需要检查是否加载过该图标
                LauncherConfig config = RouterHolder.getInstance().getService(LauncherConfig.class);
                LauncherIdProvider service = RouterHolder.getInstance().getService(LauncherIdProvider.class);
                if (config != null && service != null && !config.isShortcutSupported(service.getId())) {
                    mNeedShowBanner = true;
                } else {
                    mNeedShowBanner = false;
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MomentPublishInfo event) {
        // Passes the publish status to the page through MiniGameUtils, using the current web view.
        MiniGameUtils.notifyMomentPublishStatus(webView, event);
    }

    /**
     * Any failed condition clears the request, so it is not tried again on later resumes.
     * Otherwise the image loads through Glide, and the prompt appears only if the fragment is
     * still alive when the image arrives, after which the request is cleared.
     */
    public void loadBanner() {
        if (!mNeedShowBanner || KuqunUtils.dialogShown || !isAlive() || !KuqunUtils.isNetworkAvailable()) {
            mNeedShowBanner = false;
            return;
        }
        Glide.with(getActivity()).load("http://imge.musicapp.example/v2/mobile_class_banner/aec4ff6e0a28deeef8ae6da59a3bcd1e.jpg").into(new SimpleTarget<GlideDrawable>() {

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                if (!isAlive()) {
                    return;
                }

                KuqunUtils.showPrompt(getActivity(), resource, "搜索详情页");
                mNeedShowBanner = false;
            }
        });
    }

    /**
     * A KTV page hides the title without a back arrow, sets the title colour to 0 and forces a
     * repaint, and shows a close button. The button finishes the fragment, or the activity inside
     * a web activity. mIsKtvShowing lets onDestroyView unlock the orientation.
     */
    public void onEventMainThread(KtvEvent event) {
        if (event == null) {
            return;
        }
        mIsKtvShowing = true;
        setPageFlags(true, false);
        setViewMode(0);
        if (mCloseButton != null) {
            mCloseButton.setVisibility(View.VISIBLE);
            mCloseButton.setImageResource(com.zaltatro.common.R.drawable.ktv_h5_close_btn);
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                public void close(View v) {
                    if (!mIsInActvity) {
                        finish();
                    } else
                        getActivity().finish();
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackView(v);
                    } catch (Throwable t) {

                    }
                    close(v);
                }
            });
        }
    }

    @Override
    public void onPopupMenuClick(int key, Bundle bundle) {
    }

    /**
     * Passes the same flag to whichever of the two input panels exists.
     */
    @Override
    public void onInputModeChanged(boolean hideKeyboard) {
        if (mTopSubview != null) {
            mTopSubview.setRecommendMode(hideKeyboard);
        }
        if (mHeadSubview != null) {
            mHeadSubview.setSecureMode(hideKeyboard);
        }
    }


    /**
     * 唤起键盘。
     */
    @Override
    public void showHeadKeyboard(String hintTxt) {
        //固定 ，头部键盘
        if (mHeadSubview == null) {
            // Created on first use and then reused, so mIsAutoWebView at that first call fixes its
            // mode. onKeyDown closes it on back, and the pause methods hide it.
            mHeadSubview = new SecureKeyboardPanel(KGFelxoWebFragment.this, mIsAutoWebView);
        }
        mHeadSubview.showKeyboard(hintTxt);
    }


    /**
     * Created once with mDefaultTabIndex; later calls only show the existing panel.
     */
    @Override
    public void showCommentInput() {
        if (mTopSubview == null) {
            mTopSubview = new FlowCommentInputView(KGFelxoWebFragment.this, mIsAutoWebView, mDefaultTabIndex);
        }
        //这里是 底部 键盘
        mTopSubview.showInput();
    }

    /**
     * If the panel already exists, the target, type, tab and extra of this call are not used; only
     * the hint is passed on.
     */
    @Override
    public void showCommentInputWithHint(int targetId, int commentType, String defaultHint, int tabIndex, String extra) {
        if (mTopSubview == null) {
            mTopSubview = new FlowCommentInputView(KGFelxoWebFragment.this, mIsAutoWebView, tabIndex, commentType, targetId, extra);
        }
        //这里是 底部 键盘
        mTopSubview.showInputWithHint(defaultHint);
    }

    /**
     * The float bar receives the web view's current bottom margin (player and tab space) before
     * the input opens.
     */
    @Override
    public void showFloatInput(String defaultHint) {
        if (mInputHelper == null) {
            mInputHelper = new WebInputController(KGFelxoWebFragment.this);
        }

        initFloatInput();//初始化容器
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) webView.getLayoutParams();
        mFloatInputBar.setPanelVisible(param.bottomMargin);
        mInputHelper.showInput(defaultHint);
    }

    /**
     * Sets mIsAutoWebView to true before the controller is built, so any head or comment panel
     * created later also gets true.
     */
    private void initFloatInput() {
        mIsAutoWebView = true;
        if (mFloatInputBar == null) {
            mFloatInputBar = new CommentInputController(this, this.getView(), this.getWebView(), mIsAutoWebView);
        }
        mFloatInputBar.setVisible(true);
    }

    /**
     * A null or empty URL opens nothing.
     */
    @Override
    protected void onMoreClick(String url) {
        if (url != null && !TextUtils.isEmpty(url)) {
            NavigationMoreUtils.openMore(getContext(), "H5页面", url);
        }
    }

    /**
     * Only an int array is kept; anything else, null included, clears mExtraParams.
     */
    @Override
    public void setExtraParams(Object params) {
        if (params != null && params instanceof int[]) {
            mExtraParams = (int[]) params;
        } else {
            mExtraParams = null;
        }
    }

    /**
     * Back first closes a visible head keyboard and consumes the key; otherwise the parent handles
     * it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mHeadSubview != null && mHeadSubview.isVisible()) {
                mHeadSubview.hideKeyboard();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected LinearLayout mLoadingView;

    protected LinearLayout mRefreshView;

    private ImageView mCloseButton;

    private String mFromType;
}
