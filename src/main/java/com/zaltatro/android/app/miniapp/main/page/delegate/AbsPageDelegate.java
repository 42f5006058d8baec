/*
 * Runs the shell around one mini-app page and bridges it to the mini-app runtime. The constructor
 * picks the page host: a new inner page, a new outer page, or the hosting H5 fragment itself.
 * After that, onCreateView and onViewCreated inflate the shell and bind its views. onViewCreated
 * also registers on EventBus and chooses the loading view from the session's game id and player
 * count. showSubPage commits the page into the content container and installs a
 * WebViewStateListener, whose hasError and hasFinished flags decide when loading is hidden or an
 * error is shown. Title-bar clicks and menu selections go through onClick and menuClickListener.
 * JS calls arrive through publish, invoke and callback, and onDestroyView releases the loader,
 * banners, gift area and the EventBus registration.
 */
package com.zaltatro.android.app.miniapp.main.page.delegate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentCompat;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.floattask.TaskFloatManager;
import com.zaltatro.android.app.lyrictips.OverlayPermissionTipsFactory;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.MiniAppSession;
import com.zaltatro.android.app.miniapp.event.MiniAppEvent;
import com.zaltatro.android.app.miniapp.ad.BannerView;
import com.zaltatro.android.app.miniapp.api.ApisManager;
import com.zaltatro.android.app.miniapp.api.share.ShareApi;
import com.zaltatro.android.app.miniapp.engine.config.BaseConfig;
import com.zaltatro.android.app.miniapp.engine.interfaces.IApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IBridge;
import com.zaltatro.android.app.miniapp.engine.player.PlayerManager;
import com.zaltatro.android.app.miniapp.main.JSEventFactory;
import com.zaltatro.android.app.miniapp.main.MenuDialog;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.page.PageHost;
import com.zaltatro.android.app.miniapp.main.page.PageLoadingView;
import com.zaltatro.android.app.miniapp.main.page.PageNavigator;
import com.zaltatro.android.app.miniapp.main.page.PageSettings;
import com.zaltatro.android.app.miniapp.main.page.game.event.GameStateEvent;
import com.zaltatro.android.app.miniapp.main.page.game.compete.CompeteMatchLoadingView;
import com.zaltatro.android.app.miniapp.main.page.h5pkg.H5MainPage;
import com.zaltatro.android.app.miniapp.main.page.inner.InnerAbsPage;
import com.zaltatro.android.app.miniapp.main.page.inner.InnerPage;
import com.zaltatro.android.app.miniapp.main.page.outer.OuterAbsPage;
import com.zaltatro.android.app.miniapp.main.page.outer.OuterPage;
import com.zaltatro.android.app.miniapp.main.page.outer.OuterPageSwitchEvent;
import com.zaltatro.android.app.miniapp.main.page.outer.OuterSettingPage;
import com.zaltatro.android.app.miniapp.main.process.MessageCallback;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.utils.MiniAppConfig;
import com.zaltatro.android.app.miniapp.utils.MiniAppErrorCodes;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.app.miniapp.widget.GameLoadingView;
import com.zaltatro.android.app.miniapp.widget.LoadingIndicator;
import com.zaltatro.android.app.miniapp.widget.MiniAppHintDialog;
import com.zaltatro.android.app.miniapp.widget.ToastView;
import com.zaltatro.android.app.minigame.GameMenuDialog;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.minigame.rank.RankMainFragmentMiniGame;
import com.zaltatro.android.desktoplyric.PermissionRequester;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.ab.PageLoader;
import com.zaltatro.common.ad.AdResult;
import com.zaltatro.common.ad.callback.ResultCallbackAdapter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for the shell's own views and as the IBridge bound into inner and
 * outer page hosts, so their JS traffic comes back through publish, invoke and callback below.
 */
public final class AbsPageDelegate implements View.OnClickListener, IBridge {

    /**
     * Public extra and bundle keys; none of them is read inside this class.
     */
    public static final String KEY_CURRENT_APP_INFO = "current_app_info";
    public static final String EXTRA_GAME_ROUTE_ENTITY = "app_game_route_entity";
    public static final String EXTRA_APP_PATH = "extra_app_path";
    public static final String EXTRA_ROUTE_ENTITY = "app_route_entity";
    public static final String EXTRA_URL = "extra_url";
    /**
     * The fragment that created this delegate; used for its activity, its page id and as the
     * fragment handed back to the navigator.
     */
    private FragmentCompat parentFragment;
    /**
     * Navigator used to close, go back, open pages and re-attach the parent fragment.
     */
    PageNavigator absPageControl;
    /**
     * miniAppPage and pageControl always point at the same object: the fragment view of the page
     * and its PageHost view.
     */
    private FragmentCompat miniAppPage;
    private PageHost pageControl;

    /**
     * The content container that holds miniAppPage; it is null until onViewCreated, and clearPage
     * uses that null to detect that views were never bound.
     */
    private FrameLayout mContainer;
    private FrameLayout loadingViewContainer;
    private FrameLayout frontLoadingViewContainer;
    /**
     * Built eagerly with this delegate so it exists before onViewCreated binds its views.
     */
    public TitleDelegate titleDelegate = new TitleDelegate(this);

    /**
     * Assigned in onViewCreated, either a game loading view or a LoadingIndicator; reloadPage,
     * rematchGame and the listener callbacks use it without a null check, so they assume views
     * were created.
     */
    public PageLoadingView loadingView;
    /**
     * Created in onViewCreated; the banner wrapper methods below are no-ops, return false or
     * return null while it is still null.
     */
    private BannerManager bannerAdDelegate;
    private GameGiftDelegate gameDelegate;

    private ToastView toastView;
    private RelativeLayout waringView;
    private View toolbar;
    private ViewGroup adContainer;

    /**
     * Replaced on each showSubPage call; null before the first one, so every use is guarded.
     */
    private WebViewStateListener innerPageWebViewStateListener;
    /**
     * Cached non-game menu; the dismiss listener sets it back to null, so each new showing after a
     * dismiss builds a fresh dialog.
     */
    private MenuDialog menuDialog;

    /**
     * createPage runs here so that pageControl is ready before any view callback; an unsupported
     * fragment type makes the constructor throw IllegalStateException.
     */
    public AbsPageDelegate(FragmentCompat fragment, PageNavigator absPageControl) {
        this.parentFragment = fragment;
        this.absPageControl = absPageControl;
        createPage(fragment);
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name, and only while
     * registered between onViewCreated and onDestroyView. The loading view is reset and the more
     * button hidden only when the session's game id passes isNotModified.
     */
    public void onEventMainThread(GameStateEvent event) {
        if (loadingView != null) {
            if (MiniAppErrorCodes.isNotModified(MiniAppManager.getInstance().getAppSession().getState().getGameId())) {
                loadingView.resetLoading();
                titleDelegate.hideMoreButton();
            }
        }
    }

    /**
     * Chooses the page host from the fragment's type, so the three branches must stay mutually
     * exclusive. The inner and outer branches create a new page and bind this delegate as its
     * bridge. The H5 branch reuses the host fragment as both page and host and binds no bridge.
     */
    private void createPage(FragmentCompat fragment) {
        if (fragment instanceof InnerAbsPage) {
            InnerPage innerPage = new InnerPage();
            miniAppPage = innerPage;
            pageControl = innerPage;
            pageControl.bindBridge(this);
        } else if (fragment instanceof OuterAbsPage) {
            // Runs before miniAppPage is reassigned, so it acts on the previous page when
            // createPage is called again from showSubPage; on the first call miniAppPage is still
            // null and nothing happens.
            resetJSBridgeState();
            OuterPage outerPage = new OuterPage();
            miniAppPage = outerPage;
            pageControl = outerPage;
            pageControl.bindBridge(this);
            // Swipe-back toggling is forwarded to the outer fragment, and a hidden page closes the
            // whole navigator.
            outerPage.setSwipeBackCallback(new OuterPage.SwipeBackCallback() {
                @Override
                public void setSwipeBackEnabled(boolean enabled) {
                    ((OuterAbsPage) fragment).setSwipeBackEnabled(enabled);
                }

                @Override
                public void onPageHidden() {
                    absPageControl.close();
                }
            });
        } else if (fragment instanceof H5MainPage) {
            // Casts the fragment to PageHost; a ClassCastException here means the H5 fragment does
            // not implement it.
            pageControl = (PageHost) (miniAppPage = fragment);
        } else {
            throw new IllegalStateException("Not Support Now");
        }
    }

    /**
     * Marks an outer page's activity as showing; other page kinds are left untouched.
     */
    public void resetJSBridgeState() {
        if (miniAppPage instanceof OuterPage) {
            ((OuterPage) miniAppPage).setActivityShowing(true);
        }
    }

    public void onFragmentResume() {
        if (miniAppPage instanceof OuterPage) {
            ((OuterPage) miniAppPage).refreshStatusBar();
        }
    }

    /**
     * Only outer pages expose a config; inner and H5 pages yield null.
     */
    public BaseConfig getBaseConfig() {
        if (miniAppPage instanceof OuterPage) {
            return ((OuterPage) miniAppPage).getConfig();
        }
        return null;
    }

    public PageHost getPageControl() {
        return pageControl;
    }

    public BannerManager getBannerAdDelegate() {
        return bannerAdDelegate;
    }

    /**
     * If the container already holds a fragment, a new page object is built first. Fragment
     * arguments can only be set on a fragment that is not active, so the fresh page keeps
     * setArguments from failing on the current one.
     */
    public void showSubPage(FragmentManager fm, String url) {
        if (fm.findFragmentById(R.id.kte) != null) {
            createPage(parentFragment);
        }
        Bundle args = new Bundle();
        // These flags are read by the web fragment when it starts; the url is passed under the
        // "web_url" key.
        args.putBoolean("web_activity", true);
        args.putBoolean("felxo_fragment_has_menu", false);

        args.putBoolean("web_activity", true);
        args.putBoolean("felxo_fragment_has_menu", false);
        args.putBoolean("felxo_fragment_has_playing_bar", false);
        args.putBoolean("kg_felxo_web_fragment_is_waitfor_fragmentfirststart", false);
        args.putString("web_url", url);
        miniAppPage.setArguments(args);
        // replace swaps out whatever fragment is in the container with no animation.
        // commitAllowingStateLoss avoids the exception a normal commit throws after the activity
        // saved its state.
        fm.beginTransaction().setCustomAnimations(0, 0).replace(R.id.kte, miniAppPage).commitAllowingStateLoss();
        // Each page load gets its own listener, so the error and finished flags start false for
        // the new URL; the field keeps it for clearPage, showLoadingView, the retry button and
        // onDestroyView.
        pageControl.setPageSettings(innerPageWebViewStateListener = new WebViewStateListener(url));
    }

    public void addBannerAdView(String key, BannerView bannerView) {
        if (bannerAdDelegate != null) {
            bannerAdDelegate.addBanner(key, bannerView);
        }
    }

    public void showBannerView(JSONObject param, String callbackId) {
        if (bannerAdDelegate != null) {
            bannerAdDelegate.showBanner(param, callbackId);
        }
    }

    /**
     * Returns false both when banners were never set up and when the manager reports no removal.
     */
    public boolean removeBannerAdView(String key) {
        return bannerAdDelegate != null && bannerAdDelegate.removeBanner(key);
    }

    public BannerView getBannerView(String key) {
        return bannerAdDelegate == null ? null : bannerAdDelegate.getBanner(key);
    }

    /**
     * Inflates without attaching; the caller's fragment framework attaches the returned view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bxa, container, false);
    }

    /**
     * The EventBus registration here must be paired with the unregister in onDestroyView;
     * greenrobot EventBus raises an error if the same object registers twice. The removeAllViews
     * calls clear views left from a previous binding of the same layout.
     */
    public void onViewCreated(View rootView, boolean loadingImmediately) {
        EventBus.getDefault().register(this);
        mContainer = (FrameLayout) rootView.findViewById(R.id.kte);
        mContainer.removeAllViews();
        titleDelegate.bindViews(rootView);

        loadingViewContainer = (FrameLayout) rootView.findViewById(R.id.ktj);
        loadingViewContainer.removeAllViews();

        frontLoadingViewContainer = (FrameLayout) rootView.findViewById(R.id.ktm);
        frontLoadingViewContainer.removeAllViews();

        toastView = (ToastView) rootView.findViewById(R.id.ktn);
        waringView = (RelativeLayout) rootView.findViewById(R.id.ktf);

        // The close control inside the warning view routes to onClick, which hides the warning.
        waringView.findViewById(R.id.kti).setOnClickListener(this);
        adContainer = (ViewGroup) rootView.findViewById(R.id.ktk);
        bannerAdDelegate = new BannerManager(adContainer);

        gameDelegate = new GameGiftDelegate((ViewGroup) rootView.findViewById(R.id.ktl));

        toolbar = rootView.findViewById(R.id.kt0);
        // A positive game id selects the game path: a game loading view goes into the back loading
        // container and the gift area is wired to the title bar, page host and loading-state
        // changes. Otherwise a LoadingIndicator goes into the front container, and only this path
        // can show loading at once when loadingImmediately is true.
        int gameId = MiniAppManager.getInstance().getAppSession().getState().getGameId();
        if (gameId > 0) {
            loadingViewContainer.addView((View) (loadingView = getGameLoadingView(rootView)));
            // The "menu_red_dot" flag defaults to true and is cleared the first time the menu is
            // opened (see the menu branch of onClickImplOnAbsPageDelegate), so it drives the title
            // bar indicator's visibility only until then.
            boolean menuRedDot = MiniAppConfig.getInstance().getBoolean("menu_red_dot", true);
            titleDelegate.setLoadingVisibility(menuRedDot ? View.VISIBLE : View.GONE);

            gameDelegate.setup(gameId, MiniAppManager.getInstance().getAppSession().getState().getPlayers());
            gameDelegate.setMicController(titleDelegate);
            gameDelegate.setWebPage(pageControl);
            loadingView.setLoadingStateChangeListener(gameDelegate);
            // On the game path the toolbar is adjusted for the status bar only when isKnownError
            // is false for the game id; the non-game path always adjusts it.
            if (!MiniAppErrorCodes.isKnownError(gameId)) {
                DisplayUtils.adjustForStatusBar(toolbar, rootView.getContext(), toolbar.getParent());
            }

        } else {
            titleDelegate.hideMoreButton();
            titleDelegate.setLoadingVisibility(View.GONE);
            frontLoadingViewContainer.addView((View) (loadingView = new LoadingIndicator(rootView.getContext())));
            DisplayUtils.adjustForStatusBar(toolbar, rootView.getContext(), toolbar.getParent());
            if (loadingImmediately) {
                loadingView.showLoading();
            }
        }
        // Retry handler shown on the loading view's error state. Click-collection failures are
        // swallowed so the retry still runs.
        loadingView.setReReloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                handleReload(v);
            }

            void handleReload(View v) {
                // Clearing hasError lets setPageColor process progress again for the retried load.
                if (innerPageWebViewStateListener != null) {
                    innerPageWebViewStateListener.hasError = false;
                }
                pageControl.navigateTo(null);
            }
        });
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    /**
     * Picks the loading view from the session's player count. For example, 0 players gives a
     * GameLoadingView and 2 players give a CompeteMatchLoadingView. Both hide the title bar's more
     * button when their loading is hidden.
     */
    private PageLoadingView getGameLoadingView(View rootView) {
        int players = MiniAppManager.getInstance().getAppSession().getState().getPlayers();
        DebugLog.info("kg_miniapp", "need players: " + players);
        if (players <= 0) {
            GameLoadingView loadingView = new GameLoadingView(rootView.getContext());
            loadingView.setHideLoadingListener(getHideLoadingCallback());
            return loadingView;
        } else {
            CompeteMatchLoadingView loadingView = new CompeteMatchLoadingView(rootView.getContext());
            loadingView.setHideLoadingListener(getHideLoadingCallback());
            return loadingView;
        }
    }

    private Runnable getHideLoadingCallback() {
        return new Runnable() {
            @Override
            public void run() {
                titleDelegate.hideMoreButton();
            }
        };
    }

    /**
     * Consumes the back key only while the page host reports its page visible; it does not
     * navigate itself, and false lets the caller handle back.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pageControl != null && pageControl.isPageVisible()) {
                isHandle = true;
            }
        }
        return isHandle;
    }

    /**
     * The loading animation is stopped even when views were never bound. Resetting hasFinished
     * lets the next load's 100 progress hide the loading view again.
     */
    public void clearPage() {
        if (loadingView != null) {
            loadingView.stopLoadingAnimation();
        }
        if (mContainer == null) {
            return;
        }
        mContainer.setVisibility(View.GONE);
        toastView.setVisibility(View.GONE);
        waringView.setVisibility(View.GONE);
        if (innerPageWebViewStateListener != null) {
            innerPageWebViewStateListener.hasFinished = false;
        }
    }

    /**
     * In a multi-player game the animation is restarted in stop, show, start order before
     * navigating; with zero players only the navigation happens.
     */
    public void reloadPage(String url) {
        if (MiniAppManager.getInstance().getAppSession().getState().getPlayers() > 0) {
            loadingView.stopLoadingAnimation();
            loadingView.showLoading();
            loadingView.startLoadingAnimation();
        }
        pageControl.navigateTo(url);
    }

    /**
     * Resetting hasFinished is required because setPageColor hides loading only on the first 100
     * progress of a load.
     */
    public void showLoadingView() {
        if (loadingView != null) {
            if (innerPageWebViewStateListener != null) {
                innerPageWebViewStateListener.hasFinished = false;
            }
            loadingView.showLoading();
        }
    }

    /**
     * Asks the page manager to relaunch to the index page by event name.
     */
    private void relaunchIndex() {
        MiniAppManager.getInstance().getPageManager().handlePageEvent("reLaunchToIndex", null, null);
    }

    /**
     * Does nothing without a valid session or in a single-player game. Otherwise progress is set
     * to 100 before the loading view is shown again and its animation started. When the game id
     * passes isNotModified, the activity is forced to landscape and the loading reset.
     */
    public void rematchGame() {
        if (!MiniAppManager.getInstance().hasValidSession() || MiniAppManager.getInstance().getAppSession().getState().getPlayers() <= 0) {
            return;
        }
        loadingView.stopLoadingAnimation();
        titleDelegate.showMoreButton();
        loadingView.setProgress(100);
        if (MiniAppErrorCodes.isNotModified(MiniAppManager.getInstance().getAppSession().getState().getGameId())) {
            miniAppPage.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            loadingView.resetLoading();
            titleDelegate.hideMoreButton();
        } else {
            titleDelegate.showMoreButton();
        }
        loadingView.showLoading();
        loadingView.startLoadingAnimation();
    }

    /**
     * Stops a running page loader, clears banners and releases the gift area before leaving
     * EventBus; each step is guarded because showSubPage or onViewCreated may never have run.
     */
    public void onDestroyView() {
        if (innerPageWebViewStateListener != null) {
            innerPageWebViewStateListener.releaseLoader();
        }
        if (bannerAdDelegate != null) {
            bannerAdDelegate.clearAll();
        }
        if (gameDelegate != null) {
            gameDelegate.release();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * A "custom" navigation style puts the content at the very top (margin 0). Any other style
     * offsets it by the toolbar dimension, plus the status bar on KitKat and later; for example 48
     * px plus a 24 px status bar gives a top margin of 72. Resource lookup failures fall back to
     * 0.
     */
    private void setNavigationStyle(BaseConfig config) {
        if (config == null) {
            return;
        }
        String style = config.getNavigationStyle();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
        if ("custom".equals(style)) {
            layoutParams.topMargin = 0;
        } else {
            try {
                layoutParams.topMargin = statusBarHeight(mContainer.getContext(), (int) mContainer.getContext().getResources().getDimension(R.dimen.oh));
            } catch (Exception e) {
                layoutParams.topMargin = 0;
            }
        }
        mContainer.setLayoutParams(layoutParams);
    }

    /**
     * The status bar height is added only from API 19 (KitKat), where content can draw under a
     * translucent status bar.
     */
    private int statusBarHeight(Context context, int height) {
        if (DisplayUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            return height + DisplayUtils.getStatusBarHeight(context);
        }
        return height;
    }

    /**
     * Undoes the GONE set by clearPage or by the error callback.
     */
    public void showContentView() {
        mContainer.setVisibility(View.VISIBLE);
    }

    public FrameLayout getContainer() {
        return mContainer;
    }

    public ToastView getToastView() {
        return toastView;
    }

    public View getWaringView() {
        return waringView;
    }

    /**
     * Dispatches shell clicks by view id. R.id.ktv closes the page, asking for the overlay
     * permission first while the player is playing; granted and denied run the same close, game
     * check and status message. R.id.kts opens the menu and clears the red-dot flag once. R.id.ktx
     * goes back only when the page host is absent or not showing a page. R.id.ktq opens the rank
     * page for the current game id. R.id.kti hides the warning view.
     */
    public void onClickImplOnAbsPageDelegate(View view) {
        int id = view.getId();
        if (id == R.id.ktv) {
            if (PlayerManager.isPlaying()) {
                PermissionRequester.requestPermissionCore(parentFragment.getActivity(),
                        true, new OverlayPermissionTipsFactory(), 0,
                        new PermissionRequester.PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                absPageControl.close();
                                handleGameLogic();
                                MiniAppUtil.sendMiniAppStatusMsg();
                            }

                            @Override
                            public void onPermissionDenied() {
                                absPageControl.close();
                                handleGameLogic();
                                MiniAppUtil.sendMiniAppStatusMsg();
                            }
                        });
            } else {
                absPageControl.close();
                handleGameLogic();
                MiniAppUtil.sendMiniAppStatusMsg();
            }

        } else if (id == R.id.kts) {
            if (MiniAppManager.getInstance().hasValidSession()) {
                showMenuDialog(view.getContext());
                if (MiniAppConfig.getInstance().getBoolean("menu_red_dot", true)) {
                    MiniAppConfig.getInstance().putBoolean("menu_red_dot", false);
                    titleDelegate.setLoadingVisibility(View.GONE);
                }
            }

        } else if (id == R.id.ktx) {
            if (pageControl == null || !pageControl.isPageVisible()) {
                absPageControl.goBack();
            }
        } else if (id == R.id.ktq) {
            if (MiniAppManager.getInstance().hasValidSession()) {
                Bundle args = new Bundle();
                args.putInt("key_game_id", MiniAppManager.getInstance().getAppSession().getState().getGameId());
                EventBus.getDefault().post(new OuterPageSwitchEvent(3, RankMainFragmentMiniGame.class, args));
            }
        } else if (id == R.id.kti) {
            waringView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only in a multi-player game. If the compete-match loading view is not yet ready, the
     * mini app is killed through a page event, so closing during matching does not leave it
     * running.
     */
    final void handleGameLogic() {
        if (MiniAppManager.getInstance().hasValidSession()) {
            MiniAppSession appSession = MiniAppManager.getInstance().getAppSession();
            if (appSession.getState().getGameId() <= 0
                    || appSession.getState().getPlayers() <= 0) {
                return;
            }

            if (loadingView instanceof CompeteMatchLoadingView) {
                if (!((CompeteMatchLoadingView) loadingView).isReady()) {
                    MiniAppManager.getInstance().getPageManager().handlePageEvent("killMiniApp", null, null);
                }
            }
        }
    }

    /**
     * Handles both menu resource ids and the small literal ids 1 to 10 in one switch. Android
     * resource ids are large values, so they cannot equal those literals. The BI report at the end
     * is sent only when a branch leaves event non-empty.
     */
    private GameMenuDialog.OnMenuItemClickListener menuClickListener = new GameMenuDialog.OnMenuItemClickListener() {
        @Override
        public void onMenuItemSelected(int menuId, Bundle bundle) {
            String event = "";
            switch (menuId) {
                case R.id.l7m:
                    // The current route supplies the icon and name carried by the message; the
                    // callback returns false.
                    AppRouteEntity appRouteEntity = MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute();
                    Message message = MessageBuilder.create(120001)
                            .setCallback(new MessageCallback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    return false;
                                }
                            })
                            .put("icon_url", appRouteEntity.getIcon())
                            .put("game_name", appRouteEntity.getName())
                            .put("mode", false)
                            .build();
                    MiniAppMessageSender.send(message);
                    break;
                case R.id.l7r:
                    event = "";
                    MiniAppUtil.refreshAppState(parentFragment.getActivity(), null);
                    break;
                case R.id.l7o:
                    doCollectMiniGame(bundle);
                    break;
                case R.id.l7z:
                    KugouWebUtils.startWebActivity(miniAppPage.getActivity(),
                            miniAppPage.getActivity().getString(R.string.bwh),
                            "https://wenjuan.example/fb/app/home/100073", "flexo_web_source_feedback");
                    break;
                // 申请悬浮窗权限后关闭页面
                case 6:
                // Literal id 6 and R.id.l7x share one path: request the overlay permission and
                // close the page whatever the outcome. The "menu_item_red_dot" flag is cleared
                // right after the request is started, not after it finishes.
                case R.id.l7x:
                    event = "";
                    PermissionRequester.requestPermissionWithFactory(parentFragment.getActivity(),
                            new OverlayPermissionTipsFactory(), 0,
                            new PermissionRequester.PermissionCallback() {
                                @Override
                                public void onPermissionGranted() {
                                    absPageControl.close();
                                }

                                @Override
                                public void onPermissionDenied() {
                                    absPageControl.close();
                                }
                            });
                    MiniAppConfig.getInstance().putBoolean("menu_item_red_dot", false);
                    break;
                case R.id.l7k:
                    event = "";
                    // R.id.l7k and R.id.krl both hand the parent fragment back to the navigator.
                    absPageControl.attachFragment(parentFragment);
                    break;
                case R.id.krl:
                    event = "";
                    absPageControl.attachFragment(parentFragment);
                    break;
                case R.id.l7u:
                    // The manager fragment is launched before this page is closed.
                    FragmentLauncher.launch(MgrFragment.class, null);
                    absPageControl.close();
                    break;
                // 分享
                case 1:
                    event = "";
                    // Sharing runs only if the API registered as "listenShare" is a ShareApi; it
                    // is given empty strings, the "from_client" source and a callback that ignores
                    // results.
                    IApi apiObject = MiniAppManager.getInstance().getApisManager().getApi("listenShare");
                    if (apiObject instanceof ShareApi)
                        ((ShareApi) apiObject).handleShare("", "", "", "", "from_client", ApisManager.getEmptyCallback());
                    break;
                // 收藏
                case 2:
                    doCollectMiniApp(bundle);
                    break;
                // 刷新
                case 3: {
                    event = "";
                    MiniAppUtil.refreshAppState(parentFragment.getActivity(), null);
                    break;
                }
                // 查看更多小程序
                case 5:
                    // Without a network only a toast is shown; with one, a message is sent, the
                    // mini-app home is opened, this page is closed and the status message is sent.
                    if (NetworkUtils.isNetworkAvailable(parentFragment.getActivity())) {
                        MiniAppMessageSender.send(MessageBuilder.create(130008).build());
                        NavigationUtils.openMiniAppHome("查看更多小程序");
                        absPageControl.close();
                        MiniAppUtil.sendMiniAppStatusMsg();
                    } else {
                        ToastUtils.show(parentFragment.getActivity(), "网络连接不可用，请检查网络设置");
                    }

                    break;
                // 设置
                case 8:
                    absPageControl.openPage(3, OuterSettingPage.class, null);
                    break;
                // 回到首页
                case 9:
                    relaunchIndex();
                    break;
                // 反馈
                case 10: {
                    event = "";
                    KugouWebUtils.startWebActivity(miniAppPage.getActivity(),
                            miniAppPage.getActivity().getString(R.string.bwh),
                            "https://wenjuan.example/fb/app/home/100073", "flexo_web_source_feedback");
                    break;
                }
                // 打开创建页
                case 7:
                    // Opens the create page through startH5, with the current route's pid appended
                    // to the URL fragment; literal id 4 differs only by adding iscreate=true.
                    if (NetworkUtils.isNetworkAvailable(parentFragment.getActivity())) {
                        AppRouteEntity entity = MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute();
                        startH5("https://h5.example/apps/vo-activity/9041fce0-7e18-11ea-bd83-e73dc97ba287/index.html"
                                + "#/tocreate?direct=create&minappid=" + entity.getPid());
                    } else {
                        ToastUtils.show(parentFragment.getActivity(), "网络连接不可用，请检查网络设置");
                    }
                    break;
                // 打开创建页（iscreate）
                case 4:
                    if (NetworkUtils.isNetworkAvailable(parentFragment.getActivity())) {
                        AppRouteEntity entity = MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute();
                        startH5("https://h5.example/apps/vo-activity/9041fce0-7e18-11ea-bd83-e73dc97ba287/index.html"
                                + "#/tocreate?direct=create&iscreate=true&minappid=" + entity.getPid());
                    } else {
                        ToastUtils.show(parentFragment.getActivity(), "网络连接不可用，请检查网络设置");
                    }
                    break;
                default:
                    break;
            }
            // Reports the event name and the current route's pid under the "svar1" and "ivar1"
            // keys.
            if (!TextUtils.isEmpty(event)) {
                String pid = MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute().getPid();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("svar1", event);
                params.put("ivar1", pid);
                MiniAppUtil.reportBiEvent(15614, "", "", "", params);
            }
        }
    };

    /**
     * Returns without a valid session or current route. Game routes get a new GameMenuDialog on
     * every call. Other routes reuse the cached MenuDialog, skip the call while it is showing, and
     * only then send the BI event.
     */
    private void showMenuDialog(Context context) {
        if (!MiniAppManager.getInstance().hasValidSession()) {
            return;
        }
        AppRouteEntity entity = MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute();
        if (entity == null) {
            return;
        }
        boolean isGame = entity.isGame();
        if (isGame) {
            GameMenuDialog dialog = new GameMenuDialog(context, entity.getName(), entity.getIcon(), entity.isGame());
            dialog.setOnMenuItemClickListener(menuClickListener);
            dialog.show();
            return;
        }
        if (menuDialog != null) {
            if (menuDialog.isShowing()) return;
        }
        if (menuDialog == null) {
            menuDialog = new MenuDialog(context,
                    entity.getName(), entity.getIcon());
            menuDialog.setOnMenuItemClickListener(menuClickListener);
            menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    menuDialog = null;
                }
            });
        }
        menuDialog.show();
        MiniAppUtil.reportBiEvent(15615, "", "", "", null);
    }

    /**
     * The task type is derived from the simple class name of the container's context. A JSON
     * failure is printed and no message is sent.
     */
    private void startH5(String url) {
        try {
            JSONObject arg = new JSONObject();
            arg.put("task_type", TaskFloatManager.getTaskTypeFromId(getContainer().getContext().getClass().getSimpleName()));
            arg.put("url", url);
            MiniAppMessageSender.send(MessageBuilder.create(130014)
                    .put("params_outer_h5_param", arg.toString())
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 小游戏收藏 */
    private void doCollectMiniGame(Bundle bundle) {
        // Without a current route nothing is sent. The message carries the game id and the
        // collected state passed in by the menu. In the callback, a result with what == 1 flips
        // the static GameMenuDialog.collected flag. A new collection with
        // "show_collect_game_dialog" enabled then shows the hint dialog; every other outcome shows
        // a toast.
        if (MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute() == null) {
            return;
        }

        boolean hasCollected = false;
        if (bundle != null) {
            hasCollected = bundle.getBoolean("has_collect", false);
        }

        final boolean alreadyCollected = hasCollected;
        int gameId = MiniAppManager.getInstance().getAppSession().getState().getGameId();
        MiniAppMessageSender.send(MessageBuilder.create(80007)
                        .put("game_id", String.valueOf(gameId))
                        .put("hasCollect", hasCollected)
                        .setCallback(new MessageCallback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                // With no scheduler given, the map runs synchronously on the
                                // thread that delivers the callback, which is why the hint dialog
                                // is posted to the main looper explicitly.
                                rx.Observable.just(msg).map(new rx.functions.Func1() {
                                    @Override
                                    public Object call(Object arg) {
                                        Message param = (Message) arg;
                                        String text = alreadyCollected ? "" : "";
                                        if (param.what == 1) {
                                            GameMenuDialog.collected = !GameMenuDialog.collected;
                                            boolean showDialog = MiniAppConfig.getInstance().getBoolean("show_collect_game_dialog", true);
                                            if (!alreadyCollected && showDialog) {
                                                new SafeHandler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new MiniAppHintDialog(mContainer.getContext(), 1, true).show();
                                                    }
                                                });
                                            } else {
                                                ToastUtils.showMessage(mContainer.getContext(), text + "");
                                            }
                                        } else {
                                            ToastUtils.showMessage(mContainer.getContext(), text + "");
                                        }
                                        return null;
                                    }
                                }).subscribe();
                                return true;
                            }
                        })
                        .build());
    }

    /** 普通小程序收藏 */
    private void doCollectMiniApp(Bundle bundle) {
        // Same flow as doCollectMiniGame, keyed by the route's pid. It flips MenuDialog.collected,
        // reads "show_collect_dialog", and passes false rather than true as the hint dialog's last
        // argument.
        AppRouteEntity entity = MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute();
        if (entity == null) {
            return;
        }
        boolean hasCollected = false;
        if (bundle != null) {
            hasCollected = bundle.getBoolean("has_collect", false);
        }
        final boolean alreadyCollected = hasCollected;
        Message message = MessageBuilder.create(80003)
                .put("pid", entity.getPid())
                .put("hasCollect", hasCollected)
                .setCallback(new MessageCallback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Runs synchronously on the callback thread; only the hint dialog is moved
                        // to the main looper.
                        rx.Observable.just(msg).map(new rx.functions.Func1() {
                            @Override
                            public Object call(Object arg) {
                                Message result = (Message) arg;
                                String text = alreadyCollected ? "" : "";
                                if (result.what == 1) {
                                    MenuDialog.collected = !MenuDialog.collected;
                                    boolean showDialog = MiniAppConfig.getInstance().getBoolean("show_collect_dialog", true);
                                    if (!alreadyCollected && showDialog) {
                                        new SafeHandler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                new MiniAppHintDialog(mContainer.getContext(), 1, false).show();
                                            }
                                        });
                                    } else {
                                        ToastUtils.showMessage(mContainer.getContext(), text + "");
                                    }
                                } else {
                                    ToastUtils.showMessage(mContainer.getContext(), text + "");
                                }
                                return null;
                            }
                        }).subscribe();
                        return true;
                    }
                })
                .build();
        MiniAppMessageSender.send(message);
    }

    /**
     * Click-collection failures are swallowed so the shell click is always dispatched.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {
        }
        onClickImplOnAbsPageDelegate(v);
    }

    /**
     * Without a valid session the call is only logged. Otherwise the app session's send is called
     * with a result callback that does nothing.
     */
    @Override
    public void publish(String event, String param, String callbackId) {
        if (!MiniAppManager.getInstance().hasValidSession()) {
            DebugLog.info("kg_miniapp", "app not ready: " + event + " params: " + param);
            return;
        }
        MiniAppManager.getInstance().getAppSession().send(new ResultCallbackAdapter<MiniAppEvent, MiniAppEvent>() {
            @Override
            public void onResult(AdResult<MiniAppEvent, MiniAppEvent> result) {

            }
        });
    }

    /**
     * Without a valid session the call is only logged. Otherwise "task_type" is added to the JSON
     * parameters; if param is not valid JSON, the stack trace is printed and the original string
     * goes through unchanged. The event is built with this delegate as its bridge and invoked with
     * it.
     */
    @Override
    public void invoke(String event, String param, Map<String, String> callbackId) {
        if (!MiniAppManager.getInstance().hasValidSession()) {
            DebugLog.info("kg_miniapp", "app not ready: " + event + " params: " + param);
            return;
        }

        try {
            JSONObject p = new JSONObject(param);
            p.put("task_type", TaskFloatManager.getTaskTypeFromId(getContainer().getContext().getClass().getSimpleName()));
            param = p.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        MiniAppManager.getInstance().getApisManager().invoke(JSEventFactory.create(event, param, callbackId, this), this);
    }

    /**
     * Stores the callback pair as a page parameter on the host; it is dropped if no host exists.
     */
    @Override
    public void callback(String callbackKey, String callbackValue) {
        if (pageControl != null) {
            pageControl.addPageParam(callbackKey, callbackValue);
        }
    }

    public void onDestroy() {

    }

    /**
     * 页面加载状态回调
     */
    private class WebViewStateListener implements PageSettings {

        /**
         * hasError blocks all progress handling until the retry button clears it. hasFinished
         * makes the 100-progress completion step run only once per load, and clearPage and
         * showLoadingView reset it.
         */
        private boolean hasError = false;
        private boolean hasFinished = false;
        /**
         * Started only in the constructor and stopped by releaseLoader at the first 100 progress,
         * on setFullScreen or in onDestroyView.
         */
        PageLoader loader;

        /**
         * The URL must be non-null. startsWith("http") also matches https, and the loader runs
         * only in the foreground process.
         */
        WebViewStateListener(String url) {
            if (url.startsWith("http") && KGCommonApplication.isForeProcess()) {
                loader = new PageLoader(PageIdHelper.getPageId(parentFragment));
                loader.setUrl(url);
                loader.start();
            } else {
                loader = null;
            }
        }

        /**
         * Applies the page config to the content margin first, then to the title bar.
         */
        @Override
        public void applyConfig(BaseConfig config) {
            setNavigationStyle(config);
            titleDelegate.applyConfig(config);
        }

        /**
         * Shows the toolbar when enabled is true and hides it otherwise.
         */
        @Override
        public void setScrollEnabled(boolean enabled) {
            if (toolbar != null) {
                toolbar.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Uses the URL as the title, except in the Kma process.
         */
        @Override
        public void setPageUrl(String url) {
            if (!KGCommonApplication.isKmaProcess()) {
                titleDelegate.setTitle(url);
            }
        }

        /**
         * Passes the flag to the title bar's loading animation and stops the page loader either
         * way.
         */
        @Override
        public void setFullScreen(boolean full) {
            titleDelegate.setLoadingAnimation(full);
            releaseLoader();
        }

        /**
         * Logs page finished and applies the game-specific finishing step.
         */
        @Override
        public void resetSettings() {
            if (DebugLog.enabled)
                DebugLog.debug("kg_miniapp", "load....onPageFinished");
            handleSpecialGame();
        }

        /**
         * For a game session shown in an outer page, progress jumps to 100 and the outer page's
         * web chrome client is disabled; inner and H5 pages are left alone.
         */
        private void handleSpecialGame() {
            if (MiniAppManager.getInstance().hasValidSession()
                    && MiniAppManager.getInstance().getAppSession().getState().getGameId() > 0
                    && miniAppPage instanceof OuterPage) {
                loadingView.setProgress(100);
                if (DebugLog.enabled)
                    DebugLog.info("kg_miniapp", "handleSpecialGame");
                ((OuterPage) miniAppPage).disableWebChromeClient();
            }
        }

        /**
         * Treated as a load error: hasError is set so later progress is ignored, and the error
         * view is shown. The content is hidden unless the mini app is an outer-URL one.
         */
        @Override
        public void commitSettings() {
            if (DebugLog.enabled)
                DebugLog.debug("kg_miniapp", "load....Error");
            hasError = true;
            loadingView.showErrorView();
            if (!MiniAppUtil.isOuterUrlMiniApp()) {
                mContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Treated as load progress. Example: 40 only updates the bar. The first 100 sets
         * hasFinished, stops the title loading, hides the loading view and stops the loader before
         * the bar is set to 100. A later 100 only updates the bar, and any value after an error is
         * ignored.
         */
        @Override
        public void setPageColor(int newProgress) {
            if (hasError) return;
            if (DebugLog.enabled)
                DebugLog.info("kg_miniapp", "onProgressChanged: " + newProgress + " " + hasFinished);

            if (newProgress >= 100 && !hasFinished) {
                hasFinished = true;
                titleDelegate.stopLoading();
                loadingView.hideLoading();
                releaseLoader();
                if (DebugLog.enabled)
                    DebugLog.info("kg_miniapp", "load....onPageFinished");
            }
            loadingView.setProgress(newProgress);
        }

        /**
         * Only a running loader is stopped and dropped; a loader that is not running stays
         * referenced.
         */
        private void releaseLoader() {
            if (loader != null && loader.isRunning()) {
                loader.stop();
                loader = null;
            }
        }
    }
}
