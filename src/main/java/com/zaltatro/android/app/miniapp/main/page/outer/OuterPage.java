/*
 * Shows an external web page inside the mini-app container as a fragment. In onViewCreated it
 * reads the current session state, picks a page, window or default config for the URL, styles the
 * background and the pull-to-refresh header from it, wires the WebView clients and the JS
 * interface, then checks the network and loads the URL. Local HTML URLs get an injected script
 * written back to disk on an IO thread before the main thread loads them. The shared config field
 * must be set by loadConfig before applyPageStyle and applyConfigToNavigator read it. The EventBus
 * registration made at view creation is undone in onDestroyView.
 */
package com.zaltatro.android.app.miniapp.main.page.outer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.MiniAppSession;
import com.zaltatro.android.app.miniapp.MiniAppState;
import com.zaltatro.android.app.miniapp.api.event.EventListenerApi;
import com.zaltatro.android.app.miniapp.engine.JSInterface;
import com.zaltatro.android.app.miniapp.engine.config.AppConfig;
import com.zaltatro.android.app.miniapp.engine.config.BaseConfig;
import com.zaltatro.android.app.miniapp.engine.interfaces.IApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IBridge;
import com.zaltatro.android.app.miniapp.main.mixlayer.MixLayerDelegate;
import com.zaltatro.android.app.miniapp.main.mixlayer.UpdatePageConfigEvent;
import com.zaltatro.android.app.miniapp.main.page.PageHost;
import com.zaltatro.android.app.miniapp.main.page.PageSettings;
import com.zaltatro.android.app.miniapp.main.page.game.event.GameEvent;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.utils.ColorUtils2;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.android.app.miniapp.widget.SuperSwipeRefreshLayout;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 外链页面
 */

@FragmentId(value = 314354628)
public class OuterPage extends FragmentCompat implements PageHost {

    private OuterWebView webView;
    /**
     * Stays null for a game session (positive game id) that has no page or window config, so the
     * styling code branches on null. The navigator calls still pass it on as it is.
     */
    private BaseConfig config;
    private OuterWebChromeClient chromeClient;
    /**
     * Must be set through setSwipeBackCallback before onViewCreated, or applyPageStyle cannot
     * change swipe-back and load errors are not reported.
     */
    private SwipeBackCallback swipeBackCallback;
    /**
     * Supplied by setPageSettings and handed to both WebView clients during onViewCreated, so it
     * has to be set before the view is created.
     */
    private PageSettings styleController;
    private MixLayerDelegate mixLayerDelegate;
    private JSInterface jsInterface;
    /**
     * Set by bindBridge and wrapped in the JSInterface during onViewCreated, so binding must come
     * first.
     */
    private IBridge bridge;
    /**
     * While true, onPause and the next onResume skip the JS show/hide hooks. onResume clears it
     * after its check, so one setActivityShowing(true) holds only until the next resume.
     */
    private boolean activityShowing = false;

    private ImageView dotOne;
    private ImageView dotTwo;
    private ImageView dotThree;
    /**
     * The list order sets the order in which the refresh animation lights the dots.
     */
    private ArrayList<ImageView> dots;
    private ObjectAnimator refreshAnimator;
    private int normalDotColor;
    private int activeDotColor;
    /**
     * Index of the dot lit at the next animation end. It cycles 0, 1, 2, 0 over the three dots.
     */
    private int animationIndex = 0;
    /**
     * Set only for pull-triggered refreshes, where it starts the 3000 ms cutoff. It is reset to 0
     * when that cutoff fires.
     */
    private long refreshStartTime = 0;
    private SuperSwipeRefreshLayout refreshLayout;

    private AppConfig configSource;
    private String appId;
    private String webUrl;

    public interface SwipeBackCallback {
        void setSwipeBackEnabled(boolean enable);
        void onPageHidden();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(R.layout.bxl, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A single snapshot of the session state gives loadConfig its config source and app id.
        MiniAppState appSession = MiniAppManager.getInstance().getAppSession().getState();
        configSource = appSession.getCurrentConfig();
        appId = appSession.getCurrentPid();
        webUrl = getArguments().getString("web_url");

        // loadConfig must run before applyPageStyle, because the styling reads the config it sets.
        loadConfig();
        applyPageStyle(view);

        webView = view.findViewById(R.id.kuz);
        WebSettings webSettings = webView.getSettings();
        // Lets page media start playing without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webView.addJavascriptInterface(jsInterface = new JSInterface(bridge), "");
        chromeClient = new OuterWebChromeClient(jsInterface, styleController);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new OuterWebViewClient(styleController));
        // Only outer-URL mini apps reopen the current route in the page manager and get the
        // download handler.
        if (MiniAppUtil.isOuterUrlMiniApp()) {
            if (MiniAppManager.getInstance().hasValidSession()) {
                AppRouteEntity currentRoute = MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute();
                if (currentRoute != null) {
                    MiniAppManager.getInstance().getPageManager().openPage(currentRoute.getName());
                }
            }
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    if (url.startsWith("http") || url.endsWith(".apk") || url.contains(".apk?")) {
                        String encodeUrl = null;
                        try {
                            encodeUrl = EncodeUtils.encode(url, "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Downloads are not handled in the WebView. The encoded target URL, user
                        // id, mid and app id are passed as query parameters to a separate web
                        // activity.
                        String loadUrl = "https://activity.musicapp.example/vo-activity/bfd86100-bc17-11ea-bc08-0f185814c467/index.html?url=" +
                                encodeUrl +
                                "&uid=" + UserPrefs.getValidUserId() + "&mid=" + DisplayUtils.getMid(KGCommonApplication.getContext()) + "&appid=" + appId;
                        KugouWebUtils.startWebActivity(getActivity(), "", loadUrl);
                    }
                }
            });
        }

        // With disableScroll set, ACTION_MOVE events are consumed so the page cannot scroll. Every
        // other action returns false, so taps still reach the page.
        if (config != null && config.isDisableScroll()) {
            webView.setOnTouchListener(new View.OnTouchListener() {

                private boolean shouldBlockTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // Telemetry errors are swallowed so they can never break touch handling.
                        DataCollector.getInstance().recordTouch(v, event);
                    } catch (Throwable e) {

                    }
                    return shouldBlockTouch(v, event);
                }
            });
        }


        // Debug builds only: logs whether the SDK extension and core are ready, and turns on
        // remote content debugging.
        if (DebugLog.DEBUG) {
            DebugLog.debug("kg_miniapp", "Outer X5 init result " + (webView.getX5WebViewExtension() != null));
            DebugLog.debug("kg_miniapp", "isTbsCoreInited: " + QbSdk.isTbsCoreInited());
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Loading starts only after both clients and the JS interface are installed, so the first
        // page load already goes through them.
        checkAndLoad();

        applyConfigToNavigator();

        // Until the delegate exists, addPageParam falls back to the script callback, and the
        // lifecycle hooks skip it through their null checks.
        mixLayerDelegate = new MixLayerDelegate(getActivity(), webView);
        // Registering lets the onEventMainThread handlers receive UpdatePageConfigEvent and
        // GameEvent on the main thread.
        EventBus.getDefault().register(this);
    }

    private void loadConfig() {
        if (configSource != null) {
            String route = getRelativeUrl(webUrl, configSource.getRootPath());
            Map<String, AppConfig.ConfigEntry> pageConfigs = configSource.getPageConfigs();
            // Missing page configs, no relative route, or no entry for the route all fall back to
            // the window config.
            if (pageConfigs == null || route == null || pageConfigs.get(route) == null) {
                if (DebugLog.DEBUG) {
                    DebugLog.verbose("kg_miniapp", "use window config");
                }
                AppConfig.WindowConfigEntry entry = configSource.getWindowConfig();
                if (entry != null) {
                    config = entry.getConfig();
                } else {
                    createDefaultConfig();
                }
            } else {
                // Returns early on a matching entry, so the closing debug log is not reached and
                // this branch logs for itself.
                AppConfig.ConfigEntry entry = pageConfigs.get(route);
                if (entry != null) {
                    config = entry.getConfig();
                    if (DebugLog.DEBUG) {
                        DebugLog.verbose("kg_miniapp", "mBaseConfig:" + config);
                    }
                    return;
                }
                if (DebugLog.DEBUG) {
                    DebugLog.verbose("kg_miniapp", "use window config");
                }
                AppConfig.WindowConfigEntry wEntry = configSource.getWindowConfig();
                if (wEntry != null) {
                    config = wEntry.getConfig();
                } else {
                    createDefaultConfig();
                }
            }
        } else {
            createDefaultConfig();
        }
        if (DebugLog.DEBUG) {
            DebugLog.verbose("kg_miniapp", "mBaseConfig:" + config);
        }
    }

    /**
     * A session with a positive game id gets a null config, which means a white background, no
     * pull refresh and no status-bar change. Any other session gets a fresh BaseConfig with its
     * defaults.
     */
    private void createDefaultConfig() {
        if (MiniAppManager.getInstance().getAppSession().getState().getGameId() > 0) {
            config = null;
        } else {
            config = new BaseConfig();
        }
    }

    public BaseConfig getConfig() {
        return config;
    }

    /**
     * Returns null for an empty URL or a game session. For app type 4, the root is replaced by the
     * local URL built by MiniAppUtils.getLocalUrl.
     */
    private String getRelativeUrl(String url, String root) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (MiniAppManager.getInstance().getAppSession().getState().getGameId() > 0) {
            return null;
        }

        AppRouteEntity entity = MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute();
        String rootPath = root;

        if (entity.getAppType() == 4) {
            rootPath = MiniAppUtils.getLocalUrl(this, "", entity);
        }

        if (DebugLog.DEBUG) {
            DebugLog.verbose("kg_miniapp", "getRelativeUrl root " + rootPath);
        }

        // The query string is dropped before matching. rootPath is passed to split as a regular
        // expression, so its characters are read as regex syntax.
        String[] paths = url.split("\\?");
        if (paths.length > 0) {
            String[] parts = paths[0].split(rootPath);
            // Only the text after the first occurrence of the root is used. If the root ends the
            // path, split drops the empty trailing part and null is returned: "a/root" split on
            // "root" gives ["a/"].
            if (parts.length >= 2) {
                String relativeUrl = parts[1];
                if (!relativeUrl.startsWith("/")) {
                    relativeUrl =  "" + relativeUrl;
                }

                if (DebugLog.DEBUG) {
                    DebugLog.verbose("kg_miniapp", "getRelativeUrl relative url " + relativeUrl);
                }
                return relativeUrl;
            }
        }

        return null;
    }

    private void applyPageStyle(View view) {
        // Falls back to opaque white when there is no config or the configured color cannot be
        // used.
        view.setBackgroundColor(config != null ?
                ColorUtils2.getColorOrDefault(config.getBackgroundColor(), 0xFFFFFFFF) : 0xFFFFFFFF);
        setupRefreshLayout(view);
        // Swipe-back follows the config only when both the callback and the config are present.
        if (swipeBackCallback != null && config != null) {
            swipeBackCallback.setSwipeBackEnabled(!config.isDisableSwipeBack());
        }
    }

    private void setupRefreshLayout(View view) {
        // Colors must be resolved before the header is built, because createRefreshHeader paints
        // the dots with normalDotColor.
        resolveColors();
        refreshLayout = view.findViewById(R.id.kuy);
        if (config != null) {
            refreshLayout.setBackgroundColor(ColorUtils2.getColorOrDefault(config.getBackgroundColor(), 0xFFFFFFFF));
            // Pull refresh is on only if the config asks for it. onBackPressed uses this enabled
            // state to decide whether it handles the call.
            refreshLayout.setEnabled(config.isEnablePullDownRefresh());
        } else {
            refreshLayout.setBackgroundColor(0xFFFFFFFF);
            refreshLayout.setEnabled(false);
        }
        // Building the header also fills dotOne to dotThree and the dots list that the animation
        // depends on.
        refreshLayout.setHeaderView(createRefreshHeader());
        refreshLayout.setTargetScrollWithLayout(true);

        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // A user pull passes true, so the animation gives up by itself after about 3
                // seconds.
                startRefreshAnimation(true);
                callbackOnRefresh();
            }

            @Override
            public void onPull(int progress) {

            }

            @Override
            public void onActive(boolean active) {

            }
        });
    }

    /**
     * Chooses the normal and active dot colors from the config's backgroundTextStyle, with "light"
     * as one case and every other value or a null config handled separately.
     */
    private void resolveColors() {
        if (config != null) {
            if ("light".equals(config.getBackgroundTextStyle())) {
                normalDotColor = Color.parseColor("");
                activeDotColor = Color.parseColor("");
            } else {
                normalDotColor = Color.parseColor("");
                activeDotColor = Color.parseColor("");
            }
        } else {
            normalDotColor = Color.parseColor("");
            activeDotColor = Color.parseColor("");
        }
    }

    private void callbackOnRefresh() {
        if (DebugLog.DEBUG) {
            DebugLog.verbose("kg_miniapp", "callbackOnRefresh");
        }
        // If the looked-up API is not an EventListenerApi (null included), the JS side is simply
        // not notified.
        IApi onPullDownRefresh = MiniAppManager.getInstance().getApisManager().getApi("");
        if (onPullDownRefresh instanceof EventListenerApi) {
            ((EventListenerApi) onPullDownRefresh).callback("onPullDownRefresh", null);
        }
    }

    private View createRefreshHeader() {
        View view = View.inflate(getActivity(), R.layout.bxd, null);
        // Tapping the header ends a running refresh through onBackPressed(false).
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().recordClick(v);
                } catch (Throwable e) {

                }
                onBackPressed(false);
            }
        });
        dotOne = view.findViewById(R.id.ku4);
        dotTwo = view.findViewById(R.id.ku5);
        dotThree = view.findViewById(R.id.ku7);

        dotOne.setBackgroundColor(normalDotColor);
        dotTwo.setBackgroundColor(normalDotColor);
        dotThree.setBackgroundColor(normalDotColor);

        dots = new ArrayList<>(Arrays.asList(dotOne, dotTwo, dotThree));
        return view;
    }

    /**
     * The animator animates alpha from 1 to 1, so it acts purely as a 350 ms timer. Each end
     * lights one dot and restarts it: ends at about 350, 700 and 1050 ms light dots 0, 1 and 2,
     * then it wraps.
     */
    private void startRefreshAnimation(boolean timeout) {
        if (DebugLog.DEBUG) {
            DebugLog.verbose("kg_miniapp", "startRefreshAnimation");
        }
        // An existing animator is reused, so a second call only restarts it. Its timeout flag and
        // start time stay as they were first set.
        if (refreshAnimator == null) {
            if (timeout) {
                this.refreshStartTime = System.currentTimeMillis();
            }

            refreshAnimator = ObjectAnimator.ofFloat(dotOne, "alpha", 1, 1);
            refreshAnimator.setDuration(350);

            animationIndex = 0;
            refreshAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    for (int i = 0; i < dots.size(); i++) {
                        if (i == animationIndex) {
                            dots.get(i).setBackgroundColor(activeDotColor);
                        } else {
                            dots.get(i).setBackgroundColor(normalDotColor);
                        }
                    }
                    // With the timeout on, the first tick at or past 3000 ms ends the refresh. At
                    // 350 ms per tick that is about the ninth tick (9 × 350 = 3150 ms).
                    if (timeout && System.currentTimeMillis() - refreshStartTime >= 3000) {
                        onBackPressed(false);
                        refreshStartTime = 0;
                    } else {
                        animationIndex++;
                        if (animationIndex >= dots.size()) {
                            animationIndex = 0;
                        }
                        // Restarting the finished animator from its own end callback is what keeps
                        // the loop going.
                        animation.start();
                    }
                }
            });
        }
        refreshAnimator.start();
    }

    /**
     * Listeners are removed before cancel, because cancel also fires onAnimationEnd, which would
     * otherwise restart the loop. Nulling the field lets the next start build a new animator with
     * its own timeout flag.
     */
    private void stopRefreshAnimation() {
        if (DebugLog.DEBUG) {
            DebugLog.verbose("kg_miniapp", "stopRefreshAnimation");
        }
        if (refreshAnimator != null) {
            refreshAnimator.removeAllListeners();
            refreshAnimator.cancel();
            refreshAnimator = null;
        }
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setBackgroundColor(normalDotColor);
        }
    }

    public void setActivityShowing(boolean activityShowing) {
        this.activityShowing = activityShowing;
    }

    /**
     * Resumes the WebView and posts an invalidate so it redraws after the resume. It also sends
     * the JS show hook unless setActivityShowing suppressed it, and reapplies the status bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.invalidate();// 强制刷新
            }
        });
        if (!activityShowing) {
            DebugLog.info("kg_miniapp", "fix onActivityShow");
            notifyActivityVisibility(true);
        }
        activityShowing = false;
        applyStatusBarStyle();//应用状态栏样式
        if (mixLayerDelegate != null) {
            mixLayerDelegate.onResume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mixLayerDelegate != null) {
            mixLayerDelegate.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Passes config on even when it is null; what the PageSettings implementation does with null
     * is up to it.
     */
    private void applyConfigToNavigator() {
        if (this.styleController != null) {
            this.styleController.applyConfig(config);
        }
    }

    /**
     * "white" text turns light mode off, and any other value turns it on. A null config leaves the
     * status bar untouched.
     */
    private void applyStatusBarStyle() {
        if (config != null) {
            if ("white".equals(config.getStatusBarTextStyle())) {
                StatusBarUtils.setStatusBarLightMode(getActivity().getWindow(), false);
            } else {
                StatusBarUtils.setStatusBarLightMode(getActivity().getWindow(), true);
            }
        }
    }

    public void refreshStatusBar() {
        applyStatusBarStyle();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        if (!activityShowing) {
            DebugLog.info("kg_miniapp", "fix onActivityHide");
            notifyActivityVisibility(false);
        }
        // Light mode is forced back on whatever the config says, so the next screen starts from
        // that state. onResume reapplies this page's style.
        StatusBarUtils.setStatusBarLightMode(getActivity().getWindow(), true);//应用状态栏样式
        if(mixLayerDelegate != null) {
            mixLayerDelegate.onPause();
        }
    }

    /**
     * Saves the new navigation style in the config, reapplies it, and turns scrolling off only for
     * the "custom" style. Events are ignored until a PageSettings is set.
     */
    public void onEventMainThread(UpdatePageConfigEvent event) {
        if (event == null || this.styleController == null) {
            return;
        }

        if (config != null) {
            config.setNavigationStyle(event.navigationStyle);
        }
        this.styleController.applyConfig(config);

        this.styleController.setScrollEnabled(!TextUtils.equals(event.navigationStyle, "custom"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.destroy();
        EventBus.getDefault().unregister(this);
        mixLayerDelegate.onRelease();
    }

    /**
     * Runs onActivityShow or onActivityHide in the page only when session state exists and the
     * current route passes the company check.
     */
    private void notifyActivityVisibility(boolean show) {
        MiniAppSession appSession = MiniAppManager.getInstance().getAppSession();
        if (appSession == null || appSession.getState() == null) {
            return;
        }
        AppRouteEntity entity = appSession.getState().getCurrentRoute();
        if (entity != null && entity.getCompany().equals("")) {
            if (show) {
                evaluateScript(webView, "javascript:onActivityShow()", null);
            } else {
                evaluateScript(webView, "javascript:onActivityHide()", null);
            }
        }
    }

    /**
     * Uses evaluateJavascript on KitKat and later, and a javascript: URL load before that. A null
     * WebView is a no-op, and exceptions are only printed.
     */
    private static void evaluateScript(WebView webView, String script, ValueCallback<String> valueCallback)  {
        if(webView != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, valueCallback);
                } else {
                    webView.loadUrl(script);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses one back step inside the WebView history: with the network up and the WebView visible
     * with history, it goes back and returns true. Otherwise it returns false.
     */
    @Override
    public boolean isPageVisible() {
        if (DisplayUtils.isNetworkAvailable(getActivity())) {
            if (webView != null && webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    /**
     * Here the call toggles the pull-refresh state. true starts a refresh animation with no
     * timeout, and false stops a running one. It returns true whenever refresh is enabled, even if
     * nothing changed.
     */
    @Override
    public boolean onBackPressed(boolean enableRefresh) {
        if (refreshLayout != null && refreshLayout.isEnabled()) {
            if (enableRefresh) {
                if (!refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(true);
                    startRefreshAnimation(false);
                }
            } else {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                    stopRefreshAnimation();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void navigateTo(String uri) {
        // An empty URI reloads the current page instead of navigating.
        if (TextUtils.isEmpty(uri)) {
            webView.reload();
        } else {
            webView.loadUrl(uri);
        }
    }

    /**
     * No network shows a toast and the error state. Being offline by EnvManager shows the network
     * dialog and the error state. Only when both checks pass does it load.
     */
    protected void checkAndLoad() {
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(getActivity(), getResources().getString(R.string.c2a));
            showLoadError();
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.showNetworkErrorDialog(getActivity(), null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            showLoadError();
        } else {
            loadLocalResource();
        }
    }

    /*解析本地文件*/
    private void loadLocalResource() {
        // The URL passes through unchanged. The map step only writes the injected HTML to disk on
        // an IO thread, and the main thread then loads it. If the chain fails, the error is logged
        // and the WebView is not loaded.
        rx.Observable.just(webUrl)
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object s) {
                        return processUri((String) s);
                    }

                    public String processUri(String s) {
                        if (TextUtils.isEmpty(s)) {
                            return s;
                        }
                        Uri uri = Uri.parse(s);
                        // Only local file URIs that point to HTML are rewritten. Every other URI
                        // is loaded unchanged.
                        if (MiniAppUtils.isLocalFileUri(uri) && MiniAppUtils.isLocalHtmlUri(uri)) {
                            try (InputStream is = KGCommonApplication.getContext().getContentResolver().openInputStream(uri)) {
                                String resultHtml = MiniAppUtils.injectMiniAppScript(is);
                                // If injection yields nothing, no file is written.
                                if (TextUtils.isEmpty(resultHtml)) {
                                    return s;
                                }
                                // The app id is read again from the session here and shadows the
                                // field.
                                String appId = MiniAppManager.getInstance().getAppSession().getState().getCurrentPid();
                                String extractPath = MiniAppUtils.getExtractPath(false, appId);
                                String pathname = uri.getPath();
                                if (!TextUtils.isEmpty(pathname)) {
                                    if (pathname.endsWith("/")) {
                                        pathname = pathname.substring(0, pathname.length() - 1);
                                    }
                                    // Keeps the path after the first occurrence of the app id. For
                                    // example, "/d/app1/pages/index.html" with "app1" becomes
                                    // "/pages/index.html" under the extract path.
                                    pathname = pathname.substring(pathname.indexOf(appId) + appId.length());
                                    File file = new File(extractPath, pathname);
                                    FileUtils2.writeBytes(file.getAbsolutePath(), resultHtml.getBytes());
                                }
                            } catch (IOException e) {
                                DebugLog.error(e);
                            }
                        }
                        return s;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object url) {
                        webView.loadUrl((String) url);
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object throwable) {
                        DebugLog.error((Throwable) throwable);
                    }
                });
    }

    /**
     * Once enableWebChromeClient has run, this stays true. Nothing resets it.
     */
    private boolean chromeClientEnabled = false;

    /**
     * Removes the chrome client unless it has already been enabled, so enabling wins permanently.
     */
    public void disableWebChromeClient() {
        if (chromeClientEnabled) {
            return;
        }
        webView.setWebChromeClient(null);
    }

    public void enableWebChromeClient() {
        if (chromeClient != null) {
            if (DebugLog.DEBUG) {
                DebugLog.info("kg_miniapp", "openWebChromeClient");
            }
            webView.setWebChromeClient(chromeClient);
            chromeClientEnabled = true;
        }
    }

    /**
     * Any non-null GameEvent re-enables the chrome client.
     */
    public void onEventMainThread(GameEvent event) {
        if (event != null) {
            enableWebChromeClient();
        }
    }

    /**
     * INVISIBLE hides the WebView but keeps its layout space. It also leaves full screen and
     * reports the hidden page through the swipe-back callback.
     */
    protected void showLoadError() {
        webView.setVisibility(View.INVISIBLE);
        if (styleController != null) {
            styleController.setFullScreen(false);
        }
        notifyPageHidden();
    }

    private void notifyPageHidden() {
        if (swipeBackCallback != null) {
            swipeBackCallback.onPageHidden();
        }
    }

    @Override
    public void bindBridge(IBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void setPageSettings(PageSettings styleController) {
        this.styleController = styleController;
    }

    @Override
    public void addPageParam(String key, String param) {
        // Keys owned by the mix layer go to it. All others are delivered to the page as a script
        // callback.
        if (mixLayerDelegate != null && mixLayerDelegate.isContainById(key)) {
            mixLayerDelegate.callback(key, param);
        } else {
            MiniAppUtils.invokeCallback(webView, key, param);
        }
    }

    @Override
    public void loadUrl2(String uri) {
        // The string is evaluated as script through MiniAppUtils, not loaded as a page URL.
        MiniAppUtils.evaluateScript(webView, uri);
    }

    /**
     * Call this before the view is created, so applyPageStyle and showLoadError can use it.
     */
    public void setSwipeBackCallback(SwipeBackCallback callback) {
        this.swipeBackCallback = callback;
    }

}
