/*
 * Hosts a script-enabled web view inside a fragment and connects the page to the app.
 * setWebViewStatus configures the web view, its two clients and the bridge in onViewCreated, and
 * each navigation then passes through shouldOverrideUrlLoading for retry rewriting, scheme routing
 * and payment referers. Lifecycle changes reach the page as small status scripts. A two-phase
 * progress bar runs on a UI handler, while a worker handler runs a five-minute load timeout and
 * resolves picked file paths; both reach the fragment through weak references and ignore messages
 * once it is no longer alive. Finished pages send their HTML back through the bridge, where a
 * retry strategy may reload them, and file pickers, downloads, full-screen video, SSL errors and
 * swipe-back areas are handled here, with subclasses supplying the bridge answers, URL rewriting
 * and the loading, web and error views.
 */
package com.zaltatro.android.app.flexowebview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.flexowebview.bridge.JsBridge;
import com.zaltatro.android.app.flexowebview.event.CloseTopStatusEvent;
import com.zaltatro.android.app.flexowebview.util.WebUrlUtils;
import com.zaltatro.android.app.flexowebview.thirdApp.JumpThirdAppManager;
import com.zaltatro.android.app.flexowebview.thirdApp.OtherSchemeUtils;
import com.zaltatro.android.app.miniapp.main.page.h5pkg.H5MainPage;
import com.zaltatro.android.app.miniapp.utils.MiniAppLinkHandler;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.netmusic.discovery.report.TitleReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.ShareEventLogger;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.view.web.DataCollectJsBridge;
import com.zaltatro.common.datacollect.view.web.DataCollectWebViewClient;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.network.retry.RetryStrategy;
import com.zaltatro.common.network.retry.RetryStrategyFactory;
import com.zaltatro.common.network.retry.RetryUtils;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.skinpro.widget.SkinCommonProgressBar;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.ChildModeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.WebUrlGuard;
import com.zaltatro.common.web.WebViewBridge;
import com.zaltatro.common.web.client.BaseWebChromeClient;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.vip.VipPageCloseEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.common.webviewproxy.proxy.flowcontrol.FlowControlManager;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must assign webView before onViewCreated reaches this class, because setWebViewStatus
 * uses it at once. They also supply the interface class, appendAntiBrush, both superCalled answers
 * and the loading, web and refresh views.
 */
@SuppressLint({"SetJavaScriptEnabled"})
public abstract class AbsBaseFlexoWebFragment extends DelegateFragment implements WebViewBridge {
    // Static, so one flag serves every instance: any instance building its retry strategy sets it
    // true, and any instance destroying its view sets it false.
    public static boolean viewAlive;
    protected FlexoWebChromeClient chromeClient;
    protected View bottomView;
    protected int bottomPadding;
    protected JsBridge jsBridge;
    private MessageDialog errorDialog;
    // Handed out by getScrollRange; this class only returns it and never fills it.
    public int[] scrollRange;
    public View headerView;
    // useProxy is worked out once, on the first shouldUseProxy call; proxyChecked marks that this
    // has happened.
    private boolean useProxy;
    private boolean proxyChecked;
    private MyWebViewClient webViewClient;
    protected WebView webView;
    protected boolean useSuningReferer;
    protected String refererUrl;
    // When non-empty, shouldOverrideUrlLoading returns false for an http(s) address instead of
    // loading it itself, leaving the navigation to the web view.
    protected String pendingUrl;
    protected String pageSource;
    // Callback for single-file choosers (requests 101 and 103); it is cleared after one value is
    // delivered, so each request is answered once.
    private ValueCallback<Uri> filePathCallback;
    // Callback for multi-file choosers (requests 102 and 104, and the worker's clip-data path); it
    // is cleared after one delivery.
    private ValueCallback<Uri[]> filePathsCallback;
    protected String mTitle;
    protected String mFailURL;
    // Registered under TAG in initRetryStrategy and unregistered in onDestroyView. It rewrites
    // addresses before loading and hands out retry addresses after an error or unusable HTML.
    private RetryStrategy webViewACKRetryStrategy;
    protected JavaWebExternal mJavaWebExternal;
    // Both handlers are created in onActivityCreated, so any code that posts to them earlier finds
    // null.
    private UIHandler mUIHandler;
    private WorkerHandler mWorkerHandler;
    private final String TAG = "AbsBaseFlexoWebFragment";
    protected OnWebViewListener pageFinishedListener;
    protected SkinCommonProgressBar mProgressBar;
    // 5 * 60 * 1000 = 300000 ms: how long the worker waits before stopping a page that has not
    // finished loading.
    private final int TIME_OUT_LONG = 5 * 60 * 1000;
    // Created in onActivityCreated without a looper argument. It drives the progress bar in two
    // phases: a start phase that creeps the bar up to 20 while the page has reported little, and
    // an end phase that fills the bar to 100 and then hides it.
    private static class UIHandler extends SafeHandler {

        public static final int UI_REFRESH_PREGRESS_BAR_VIRTUAL_START = 2;

        public static final int UI_REFRESH_PREGRESS_BAR_VIRTUAL_END = 3;

        public static final int MSG_RECIEVE_FILE_URI = 1;

        /**
         * Weak, so a pending delayed message does not keep a destroyed fragment reachable;
         * handleMessage drops every message once the fragment is gone or no longer alive.
         */
        private WeakReference<AbsBaseFlexoWebFragment> weakReference;

        public UIHandler(AbsBaseFlexoWebFragment t) {
            weakReference = new WeakReference<>(t);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final AbsBaseFlexoWebFragment t = weakReference.get();
            if (null == t || !t.isAlive()) {
                return;
            }
            switch (msg.what) {
                // File results resolved from clip data on the worker arrive here. They go to the
                // page's callback, and the callback is cleared so a second delivery cannot reach
                // it.
                case MSG_RECIEVE_FILE_URI:
                    Uri[] results = (Uri[]) msg.obj;
                    t.filePathsCallback.onReceiveValue(results);
                    t.filePathsCallback = null;
                    break;
                // Start phase: every 100 ms it adds 5 to the larger of the virtual and shown
                // progress, stopping at 20. From 0 it shows 5, 10, 15 and 20, then removes its
                // messages. It also stops as soon as real progress above 20 is shown.
                case UI_REFRESH_PREGRESS_BAR_VIRTUAL_START:
                    if (t.mProgressBar != null && t.mProgressBar.getProgress() <= 20) {
                        t.mVirtualProgress = Math.max(t.mVirtualProgress, t.mProgressBar.getProgress());
                        t.mVirtualProgress += 5;
                        t.setProgress(t.mVirtualProgress);
                        t.mProgressBar.setVisibility(t.getProgressVisibility(View.VISIBLE));
                        if (t.mVirtualProgress >= 20) {
                            t.mUIHandler.removeMessages(UI_REFRESH_PREGRESS_BAR_VIRTUAL_START);
                        } else {
                            t.mUIHandler.sendEmptyMessageDelayed(UI_REFRESH_PREGRESS_BAR_VIRTUAL_START, 100);
                        }
                    } else {
                        t.mUIHandler.removeMessages(UI_REFRESH_PREGRESS_BAR_VIRTUAL_START);
                    }
                    break;
                // End phase: every 50 ms the bar moves 5 past the larger of the virtual and shown
                // progress until it reads 100, and the next tick hides it. From 60 it shows 65, 70
                // and so on up to 100 over eight ticks.
                case UI_REFRESH_PREGRESS_BAR_VIRTUAL_END:
                    if (t.mProgressBar != null) {
                        int progress = t.mProgressBar.getProgress();
                        if (progress >= 100) {
                            t.hideProgeressBar();
                        } else {
                            actualProgress(progress, t);
                            t.mUIHandler.sendEmptyMessageDelayed(UI_REFRESH_PREGRESS_BAR_VIRTUAL_END, 50);
                        }
                    }
                    break;
            }
        }

        /**
         * Clamped at 100, so 98 becomes 100 rather than 103; the next end tick then reads 100 and
         * hides the bar.
         */
        private void actualProgress(int progress, AbsBaseFlexoWebFragment t) {
            int realProgress = Math.max(t.mVirtualProgress, progress);
            realProgress += 5;

            if (realProgress > 100) {
                realProgress = 100;
            }
            t.setProgress(realProgress);
            t.mProgressBar.setVisibility(t.getProgressVisibility(View.VISIBLE));
        }
    }

    // Created on first use by getImageSaver.
    private ImageSaver imageSaver;
    // Set on every onReceivedError; it is true only for error code -10, the web view's
    // unsupported-scheme error.
    private boolean unsupportedSchemeError;
    // Built in onActivityCreated on getWorkLooper. It handles the load timeout and turns picked
    // content addresses into file addresses away from the UI handler.
    private static class WorkerHandler extends SafeHandler {

        public static final int WORKER_CHECK_LOAD_URL_PROGRESS = 1;

        public static final int WORKER_GET_FILE_URI = 2;

        private WeakReference<AbsBaseFlexoWebFragment> weakReference;

        public WorkerHandler(Looper l, AbsBaseFlexoWebFragment r) {
            super(l);
            weakReference = new WeakReference<>(r);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final AbsBaseFlexoWebFragment t = weakReference.get();
            if (null == t || !t.isAlive()) {
                return;
            }
            switch (msg.what) {
                // Fires TIME_OUT_LONG after onPageStarted unless onPageFinished (at progress 100)
                // or onReceivedError removes it first. The stop is posted to the UI thread, where
                // the web view is used, and isTimeOut makes onProgressChanged stop moving the bar.
                case WORKER_CHECK_LOAD_URL_PROGRESS:
                    if (DebugLog.isDebug) {
                        DebugLog.info("webprogress", "WORKER_CHECK_LOAD_URL_PROGRESS");
                    }
                    t.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            t.isTimeOut = true;
                            if (null != t.webView) {
                                t.webView.stopLoading();
                            }
                        }
                    });
                    break;
                // Each clip item with a resolvable local path becomes a file address; items
                // without one are skipped. If none resolve, results stays null, and that null is
                // still sent through the UI handler so the page's chooser gets an answer.
                case WORKER_GET_FILE_URI:
                    Uri[] results = null;
                    ClipData clipData = (ClipData) msg.obj;
                    if (clipData != null && clipData.getItemCount() > 0) {
                        List<Uri> uriList = new ArrayList<>();
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            if (item != null && item.getUri() != null) {
                                String path = KugouWebUtils.getPath(t.getContext(),
                                        item.getUri());
                                if (!TextUtils.isEmpty(path)) {
                                    uriList.add(Uri.fromFile(new LocalFile(path)));
                                }
                            }
                        }
                        if (uriList.size() > 0) {
                            results = new Uri[uriList.size()];
                            uriList.toArray(results);
                        }
                    }

                    if (DebugLog.isDebug) {
                        DebugLog.info("webProgress", "5.0以上：clipData != null : WORKER_GET_FILE_URI");
                    }
                    // Any older pending delivery is dropped, so the page's callback receives only
                    // this result.
                    t.mUIHandler.removeMessages(UIHandler.MSG_RECIEVE_FILE_URI);
                    t.mUIHandler.obtainMessage(UIHandler.MSG_RECIEVE_FILE_URI, results)
                            .sendToTarget();
                    break;
            }
        }
    }

    protected boolean isWebLoaded = false;
    protected boolean autoLoad = true;
    // Last http(s) address seen in onPageStarted. A new start for the same address keeps the bar's
    // current value instead of resetting it to 0.
    private String mCurrentURL = "";
    // Real progress last accepted by onProgressChanged; once it reaches 100,
    // sendProgressBarEndMessage does nothing.
    private int mCurrentProgress = 0;
    // Progress added by the start phase. It is 0 when no start phase runs, which onPageStarted
    // checks before beginning a new one.
    private int mVirtualProgress = 0;
    // Set when shouldOverrideUrlLoading loads an http(s) address itself and cleared by the next
    // onProgressChanged. While it is set, reaching 100 keeps the virtual progress instead of
    // clearing it.
    private boolean isOverrideUrl = false;
    // True once the timeout has fired; onProgressChanged then cancels both bar phases instead of
    // advancing the bar, until onPageStarted schedules a new timeout.
    private boolean isTimeOut = false;
    protected final boolean DEBUG_JS_CALLBACK = false;
    // When true, onProgressChanged switches between the loading view and the web view and leaves
    // the progress bar alone.
    protected boolean useLoadingView = false;

    // Written in onPageFinished and read by processHTML, which the page calls through the script
    // bridge; it is volatile so that read sees the latest address.
    private volatile String lastFinishedUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This bus stays registered from onCreate to onDestroy, while the default bus follows
        // onAttach and onDetach.
        FlexoEventBus.getInstance().register(this);
        // Share logging is tagged with cacheTag's value at creation; onDestroyView clears the tag.
        ShareEventLogger.getInstance(KGCommonApplication.getContext()).setTag(cacheTag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FlexoEventBus.getInstance().unregister(this);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Installs the clients and the bridge before the retry strategy exists and before the
        // first status script is loaded.
        setWebViewStatus();
        initRetryStrategy();
        // Status 1 is sent once, when the view is created. onDestroyView sends 2, a later resume
        // or becoming visible sends 3, and a pause or becoming hidden sends 4.
        loadUrl(wrapJavascript("javascript:KgWebMobileCall.pageStatusNew(" + buildPageStatusJson(1) + ")"));
    }

    // Protected so subclasses can replace it, but shouldOverrideUrlLoading, onReceivedError and
    // addPageParam all use the strategy without a null check, so an override must still assign it.
    protected void initRetryStrategy() {
        webViewACKRetryStrategy = RetryStrategyFactory.create();
        webViewACKRetryStrategy.register(TAG);
        viewAlive = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The worker uses getWorkLooper, which keeps path resolution and the timeout off the UI
        // handler's queue.
        mWorkerHandler = new WorkerHandler(getWorkLooper(), this);
        mUIHandler = new UIHandler(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A registration failure is logged and ignored, so attaching the fragment goes on.
            EventBus.getDefault().register(this);
        } catch (Exception ex) {
            DebugLog.error(ex);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ex) {
            DebugLog.error(ex);
        }
    }

    // Asks the flow-control manager only on the first call and returns the cached answer
    // afterwards, so later proxy changes do not affect this fragment. The web_url argument is read
    // only for the trace log, but getArguments must not be null.
    protected boolean shouldUseProxy() {
        if (!proxyChecked) {
            proxyChecked = true;
            String url = getArguments().getString("web_url");
            useProxy = FlowControlManager.getInstance().isProxyEnabled();
            if (DebugLog.isTraceEnabled()) {
                DebugLog.verbose("HttpProxyServer-page", (useProxy ? "代理" : "直联") + ":" + url);
            }
        }
        return useProxy;
    }

    public WebView getCurrentWebView() {
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Status 2 tells the page that its view is going away; then the retry registration,
        // third-app manager, bridge and any showing SSL dialog are released.
        loadUrl(wrapJavascript("javascript:KgWebMobileCall.pageStatusNew(" + buildPageStatusJson(2) + ")"));
        viewAlive = false;
        if (null != webViewACKRetryStrategy) webViewACKRetryStrategy.unregister(TAG);
        if (null != mThirdAppManager) {
            mThirdAppManager.release();
        }

        if (null != jsBridge) {
            jsBridge.release();
        }

        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        ShareEventLogger.getInstance(KGCommonApplication.getContext()).setTag(null);
    }

    // The first visible hint only records visibility and sends nothing to the page.
    private boolean firstVisibleHint = true;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && firstVisibleHint) {
            firstVisibleHint = false;
            lastVisibleHint = isVisibleToUser;
            return;
        }

        // A change from hidden to visible sends lifecycle status 1 and page status 3. Every hidden
        // hint sends status 4, even when the page was already hidden.
        if (!lastVisibleHint && isVisibleToUser) {
            loadUrl(wrapJavascript("javascript:KgWebMobileCall.pageStatusLifeCycle(" + buildLifeStatusJson(1) + ")"));
        }

        if (isVisibleToUser) {
            if (!lastVisibleHint) {
                loadUrl(wrapJavascript("javascript:KgWebMobileCall.pageStatusNew(" + buildPageStatusJson(3) + ")"));
            }
        } else {
            loadUrl(wrapJavascript("javascript:KgWebMobileCall.pageStatusNew(" + buildPageStatusJson(4) + ")"));
        }
        lastVisibleHint = isVisibleToUser;
    }

    // The first onResume sends nothing. Later ones send status 3, plus lifecycle status 1 when the
    // fragment is marked visible.
    private boolean skipFirstResume = true;
    @Override
    public void onResume() {
        super.onResume();
        if (skipFirstResume) {
            skipFirstResume = false;
        } else {
            loadUrl(wrapJavascript("javascript:KgWebMobileCall.pageStatusNew(" + buildPageStatusJson(3) + ")"));
            if (getUserVisibleHint()) {
                loadUrl(wrapJavascript("javascript:KgWebMobileCall.pageStatusLifeCycle(" + buildLifeStatusJson(1) + ")"));
                if (DebugLog.isDebug) {
                    DebugLog.verbose("page-status-log", "---getPageLifeStatus 上次不可见这次可见:---:" + this + getUserVisibleHint());
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause sends status 4 and hides the bar; a MediaActivity host is also told through
        // onWebFragmentPause.
        loadUrl(wrapJavascript("javascript:KgWebMobileCall.pageStatusNew(" + buildPageStatusJson(4) + ")"));
        if (isInMediaActivity()) {
            ((MediaActivity) getActivity()).onWebFragmentPause();
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(getProgressVisibility(View.GONE));
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    private boolean isInMediaActivity() {
        return getActivity() instanceof MediaActivity;
    }

    // Changed by BooleanFlag events and reported to the delegate through canSlide.
    private boolean canSlideExit = true;

    public void onEventMainThread(BooleanFlag flag) {
        if (flag == null) {
            return;
        }

        this.canSlideExit = flag.enabled;

        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "onEventMainThread: canSlideExit=" + canSlideExit);
        }

        // The delegate is told only when both context and delegate exist; canSlide returns the new
        // value either way.
        if (getContext() != null && getContext().getDelegate() != null) {
            getContext().getDelegate().setSlideEnabled(getFrameworkFragment(), canSlideExit);
        }
    }

    @Override
    public boolean canSlide() {
        return canSlideExit;
    }

    // States: 0 makes the whole screen the swipe area, 1 limits it to a top band, and 2 resets it
    // to full. In a KGSwipeBackActivity this is done with swipe rectangles; in other hosts, by
    // adding or removing the header and web view as ignored views. Without a headerView nothing
    // happens.
    public void onEventMainThread(SwipeBackEvent event) {
        if (headerView == null)
            return;
        if (DebugLog.isDebug) {
            DebugLog.info("swipe_log", "KGImmersionWebFragment-->onEventMainThread,swipeBackState="
                    + event.getState());
        }
        switch (event.getState()) {
            case 0:
                if (getActivity() instanceof KGSwipeBackActivity) {
                    contentRect.set(0, 0, getResources().getDisplayMetrics().widthPixels,
                            getResources().getDisplayMetrics().heightPixels);
                    // 拷贝没半透明遮罩的矩形框
                    originalRect.set(contentRect);
                    updateSwipeRect(contentRect);
                } else {
                    addIgnoredView(webView);
                }
                break;
            case 2:
                if (getActivity() instanceof KGSwipeBackActivity) {
                    updateSwipeRectFull(contentRect);
                } else {
                    removeIgnoredView(headerView);
                    removeIgnoredView(webView);
                }
                break;
            // The band height is the event's height in dp converted to pixels, plus the status bar
            // and a dimension from KitKat on. When the event gives no height, the band is a third
            // of the screen: on a 1920-pixel-high screen, 640.
            case 1:
                if (getActivity() instanceof KGSwipeBackActivity) {
                    int height;
                    if (event.getHeight() > 0) {
                        height = DisplayUtils.dpToPx(getContext(), (float) event.getHeight());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            height += DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext())
                                    + (int) getContext().getResources().getDimension(R.dimen.oh);
                        }
                    } else {
                        // 矩形框占屏幕的1/3
                        height = getResources().getDisplayMetrics().heightPixels / 3;
                    }
                    // 设置一个矩形框
                    contentRect.set(0, 0, getResources().getDisplayMetrics().widthPixels,
                            height);
                    // 拷贝没半透明遮罩的矩形框
                    originalRect.set(contentRect);
                    updateSwipeRect(contentRect);
                } else {
                    removeIgnoredView(webView);
                    ViewGroup.LayoutParams params = headerView.getLayoutParams();
                    if (event.getHeight() > 0) {
                        params.height = DisplayUtils.dpToPx(getContext(), (float) event.getHeight());
                    } else {
                        params.height = getResources().getDisplayMetrics().heightPixels / 3;
                    }
                    headerView.setLayoutParams(params);
                    addIgnoredView(headerView);
                }
                break;
            default:
                break;
        }
    }

    public void updateSwipeRect(Rect rect) {
        FragmentActivity owner = getActivity();
        if (owner instanceof KGSwipeBackActivity) {
            ((KGSwipeBackActivity) owner).setSwipeRect(rect);
        }
    }

    public void updateSwipeRectFull(Rect rect) {
        FragmentActivity owner = getActivity();
        if (owner instanceof KGSwipeBackActivity) {
            ((KGSwipeBackActivity) owner).resetSwipeRect(rect);
        }
    }

    // contentRect is the swipe area in force. originalRect keeps the area set by the last swipe
    // event, and the slide and touch callbacks recompute the bottom edge from it.
    private Rect contentRect = new Rect();
    private Rect originalRect = new Rect();
    protected int slideMode = 0;
    // Only in slideMode 0 does the bottom move up by how far the page slid; an original bottom of
    // 640 and a top of 100 give 540.
    public void onSlideStopped(int left, int top, int right, int bottom) {
        if (slideMode == 0) {
            contentRect.bottom = originalRect.bottom - top;
            if (DebugLog.isDebug)
                DebugLog.verbose("slide_log", "滑动停止后, 可滑动底部1：bottom = " + contentRect.bottom);
        }
    }

    // When the last finger lifts, the bottom becomes the original bottom less bottomPadding, e.g.
    // 640 - 40 = 600.
    public void onTouchReleased(int pointerCount) {
        if (pointerCount == 0) {
            contentRect.bottom = originalRect.bottom - bottomPadding;
            if (DebugLog.isDebug)
                DebugLog.verbose("slide_log", "手指离开屏幕后,可滑动底部2：bottom = " + contentRect.bottom);
        }
    }

    /**
     * 传递页面状态信息:初始化,失活,激活
     */
    public String buildPageStatusJson(int status) {
        // Gives an object with one field, e.g. 3 yields {"status":3}; if the put fails, the error
        // is logged and "{}" is returned.
        JSONObject object = new JSONObject();
        try {
            object.put("status", status);
            if (DebugLog.isDebug) {
                DebugLog.verbose("page-status-log", "---cmd ----status:" + status+"---:"+this);
            }
        } catch (JSONException e) {
            DebugLog.error(e);
        }
        return object.toString();
    }

    /**
     * 传递页面生命周期状态信息
     */
    public String buildLifeStatusJson(int status) {
        // Same shape as buildPageStatusJson, but it feeds pageStatusLifeCycle instead of
        // pageStatusNew.
        JSONObject object = new JSONObject();
        try {
            object.put("status", status);
            if (DebugLog.isDebug) {
                DebugLog.verbose("page-status-log", "---getPageLifeStatus ----status:" + status+"---:"+this);
            }
        } catch (JSONException e) {
            DebugLog.error(e);
        }
        return object.toString();
    }

    // Class given to the chrome client together with the name external.
    protected abstract Class getJsInterface();

    // Applied to each http(s) address in shouldOverrideUrlLoading after the retry strategy's
    // rewrite and before rewriteUrl; its result is what gets loaded.
    protected abstract String appendAntiBrush(String url);

    /** The page's call actionCode with its arguments (a JSON array text); the answer goes back to the page. */
    public abstract String superCalled(int actionCode, String jsonArrayStr);

    // Answer to the page's superCall with no arguments; it is called after onSuperCall.
    public abstract String superCalled(int actionCode);

    // Installs the bridge object, both clients and the download listener, then tunes the settings.
    // The bridge object is added under external only while BaseWebChromeClient.Is_Injected_Open is
    // false; otherwise it is not added here, and the chrome client receives the same name and the
    // getJsInterface class.
    @SuppressLint("JavascriptInterface")
    protected void setWebViewStatus() {
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mJavaWebExternal = new JavaWebExternal();
        // jsBridge handles bridge addresses seen by shouldOverrideUrlLoading and onLoadResource,
        // and onDestroyView releases it.
        jsBridge = new JsBridge(webView, mJavaWebExternal);
        if (!BaseWebChromeClient.Is_Injected_Open) {
            webView.addJavascriptInterface(mJavaWebExternal, "external");
        }
        chromeClient = new FlexoWebChromeClient("external", getJsInterface());
        webView.setWebChromeClient(chromeClient);
        webViewClient = new MyWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(new MyWebViewDownLoadListener(this));

        // Returns false, so the web view's own long-press handling still runs after the image
        // dialog is offered. A tracking failure is swallowed so it cannot block the dialog.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                try {
                    DataCollector.getInstance().trackView(v);
                } catch (Throwable t) {
                }
                responseWebLongClick(v);
                return false;
            }
        });

        webView.getSettings().setDomStorageEnabled(true);// 使用本地存储，get/set方法存储数据。
        // 不建议使用，有安全隐患
        webView.getSettings().setSavePassword(false);
        // 1024 * 1024 * 8 = 8388608 bytes of application cache, kept under the app's cache
        // directory.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);// 设置支持缩放
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setUseWideViewPort(true);// 可任意比例缩放
        webView.getSettings().setLoadWithOverviewMode(true);// 和setUseWideViewPort(true)一起解决网页自适应问题

        // Only logged: whether the extension object exists, the default encoding and whether the
        // core has started.
        boolean x5Init = webView.getX5WebViewExtension() != null;
        if (DebugLog.isDebug) {
            DebugLog.debug("x5_log", "default encode: " + (webView.getSettings().getDefaultTextEncodingName()));
            DebugLog.debug("x5_log", "X5 init result " + x5Init);
            DebugLog.debug("x5_log", "isTbsCoreInited: " + QbSdk.isTbsCoreInited());
        }

        // From API 17 on, media may play without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // From API 21 on, third-party cookies are accepted for this web view and the mixed content
        // mode is set to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webView.getSettings().setMixedContentMode(0);
            DebugLog.debug("x5_log", "mixMode: " + webView.getSettings().getMixedContentMode());
        }

        // The proxy is used only when the WEB_LOAD_PROXY config equals 1 and shouldUseProxy
        // agrees; both are read once, here.
        boolean useRider = ConfigManager.getInstance().getInt(ConfigKeys.WEB_LOAD_PROXY) == 1;
        webViewClient.setLoadProxy(useRider && shouldUseProxy());
    }

    @Override
    public boolean goBackInWebView() {
        // Returns true when it stepped back in the web view's history; false leaves the back press
        // to the caller.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    // Chrome client for full-screen video, script alerts, titles, progress and file choosing. It
    // reads and writes the outer fragment's progress and chooser state directly.
    public class FlexoWebChromeClient extends BaseWebChromeClient {

        private boolean isFullScreen = false;
        private View videoView = null;
        private IX5WebChromeClient.CustomViewCallback myCallback = null;

        public FlexoWebChromeClient(String jsObjName, Class jsObjClazz) {
            super(jsObjName, jsObjClazz);
        }

        /**
         * A second custom view first closes the one already showing, so only one is in the content
         * at a time. Entering switches to landscape and full screen; exitFullScreen restores
         * portrait.
         */
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            if (null != myCallback) {
                exitFullScreen();
            }
            videoView = view;
            isFullScreen = true;
            myCallback = callback;
            getDelegate().addContentView(view);
            videoView.setBackgroundColor(Color.BLACK);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            DisplayUtils.setFullScreen(getActivity(), true);
        }

        @Override
        public void onHideCustomView() {
            exitFullScreen();
        }

        /**
         * 推出全屏并重置相关状态
         */
        void exitFullScreen() {
            // The guard turns a repeated call into a no-op. videoView is kept after exit, so
            // isFullScreen is what marks it as shown.
            if (null == videoView || !isFullScreen) {
                return;
            }

            if (null != myCallback) {
                myCallback.onCustomViewHidden();
                myCallback = null;
            }
            isFullScreen = false;
            getDelegate().removeContentView(videoView);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            DisplayUtils.setFullScreen(getActivity(), false);
        }

        /**
         * The message appears in the app's own dialog and the result is cancelled at once, so the
         * script goes on without waiting for the user. Returning true keeps the web view from
         * showing its own alert.
         */
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            WebUrlUtils.showTipDialog(getActivity(), message);
            result.cancel();
            return true;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return BitmapUtil.drawableToBitmap(new ColorDrawable(Color.BLACK));
        }

        /**
         * With useLoadingView, the loading view shows below 100 and the web view at 100. Otherwise
         * the bar only moves forward and ignores a report below its shown value. Values are
         * clamped to 0–100: above 20 the start phase gives way to real progress, and at 100 the
         * end phase begins. After a timeout, both phases are cancelled instead.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (useLoadingView) {
                if (newProgress < 100) {
                    if (!isProgressDialogShowing()) {
                        showLoadingView();
                    }
                } else {
                    showWebView();
                }
            } else {
                showWebView();
                if (mProgressBar != null && mProgressBar.getProgress() <= newProgress && null != mUIHandler) {
                    if (!isTimeOut) {
                        if (newProgress < 0) {
                            newProgress = 0;
                        } else if (newProgress > 100) {
                            newProgress = 100;
                        }
                        if (newProgress < 100) {
                            if (newProgress > 20) {
                                mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_START);
                                setProgress(newProgress);
                                mProgressBar.setVisibility(getProgressVisibility(View.VISIBLE));
                            }
                            // Any report below 100 cancels a pending end phase.
                            mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_END);
                        } else {
                            // For a load that shouldOverrideUrlLoading started itself, the virtual
                            // progress is kept; otherwise it is cleared.
                            sendProgressBarEndMessage(!isOverrideUrl);
                        }
                    } else {
                        mVirtualProgress = 0;
                        mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_START);
                        mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_END);
                    }
                    mCurrentProgress = newProgress;
                }
                // Reset after each report, so only the first report after an overriding load
                // counts as one.
                isOverrideUrl = false;
            }
        }

        public boolean isFullScreen() {
            return isFullScreen;
        }

        /**
         * Skipped entirely while titleLocked. The title is reported on a background executor, and
         * it reaches the title bar only when isLocalPage accepts it, so a title that is a web
         * address or contains .html is not shown.
         */
        @Override
        public void onReceivedTitle(WebView view, final String title) {
            super.onReceivedTitle(view, title);
            if (titleLocked) {
                return;
            }
            onTitleChanged(title);
            if (DebugLog.isDebug)
                DebugLog.info(TAG, "onReceivedTitle,mTitle=" + title);

            // 阀值监控统计页面标题
            BackgroundExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    TitleReporter.getInstance().reportTitle(title);
                }
            });

            if (isLocalPage(title)) {
                mTitle = title;
                getTitleDelegate().setTitle((CharSequence) mTitle);
            }
        }

        // 支持打开文件按钮的webView调用的方法
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // This older single-argument chooser always asks for any type.
            filePathCallback = uploadMsg;
            openFileChooserIntent(true, Collections.singletonList("*/*"), false);
        }

        // 支持打开文件按钮的webView调用的方法
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // FileChooserHelper gets the first chance, and when it handles the request the
            // callback is not stored here. The accept string may hold several comma-separated
            // types, which getMimeTypes splits.
            if (FileChooserHelper.getInstance().handleFileChooser(uploadMsg, acceptType, getActivity())) {
                return;
            }
            filePathCallback = uploadMsg;

            List<String> mimeTypes;
            if (!TextUtils.isEmpty(acceptType)) {
                mimeTypes = getMimeTypes(new String[] {
                        acceptType
                });
            } else {
                mimeTypes = Collections.singletonList("*/*");
            }
            openFileChooserIntent(true, mimeTypes, false);
        }

        // 支持打开文件按钮的webView调用的方法
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (FileChooserHelper.getInstance().handleFileChooser(uploadMsg, acceptType, getActivity())) {
                return;
            }
            filePathCallback = uploadMsg;
            List<String> mimeTypes;
            if (!TextUtils.isEmpty(acceptType)) {
                mimeTypes = getMimeTypes(new String[] {
                        acceptType
                });
            } else {
                mimeTypes = Collections.singletonList("*/*");
            }
            openFileChooserIntent(true, mimeTypes, false);
        }

        // 支持打开多文件按钮的webView调用的方法
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathsCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Mode 1 is multiple selection and sets allowMultiple. Returning true tells the web
            // view that the callback will be answered later, by onActivityResult or by the worker
            // path.
            if (FileChooserHelper.getInstance().handleShowFileChooser(webView, filePathsCallback, getActivity(), fileChooserParams)) {
                return true;
            }
            AbsBaseFlexoWebFragment.this.filePathsCallback = filePathsCallback;
            ArrayList<String> acceptTypes = null;
            boolean allowMultiple = false;
            if (fileChooserParams != null) {
                String[] shouldAcceptTypes = fileChooserParams.getAcceptTypes();
                if (shouldAcceptTypes != null && shouldAcceptTypes.length > 0) {
                    acceptTypes = AbsBaseFlexoWebFragment.this.getMimeTypes(shouldAcceptTypes);
                }
                allowMultiple = fileChooserParams.getMode() == 1;
            }
            openFileChooserIntent(false, acceptTypes, allowMultiple);
            return true;
        }

    }

    // Object the page calls under the name external, and under any name passed to setJsBridgeName.
    // Its calls come from the page's scripts and are forwarded to the fragment's abstract
    // superCalled methods.
    public class JavaWebExternal extends DataCollectJsBridge implements JsBridge.JsBridgeHandler {
        protected JavaWebExternal() {

        }

        @Override
        @JavascriptInterface
        public String superCall(int actionCode, String jsonArrayStr) {
            // The parent's data-collection handling runs first; its return value is ignored, and
            // the page receives the fragment's answer.
            super.superCall(actionCode, jsonArrayStr);
            if (DebugLog.isDebug) {
                DebugLog.debug("BLUE", "网页回调  代号：" + actionCode + "内容：" + jsonArrayStr);
            }
            return AbsBaseFlexoWebFragment.this.superCalled(actionCode, jsonArrayStr);
        }

        @Override
        @JavascriptInterface
        public String superCall(int actionCode) {
            if (DebugLog.isDebug) {
                DebugLog.debug("BLUE", "网页回调  代号：" + actionCode);
            }
            // onSuperCall runs before superCalled, so a subclass hook sees the code before the
            // answer is built.
            AbsBaseFlexoWebFragment.this.onSuperCall(actionCode);
            return AbsBaseFlexoWebFragment.this.superCalled(actionCode);
        }

        /**
         * Called by the script that onPageFinished injects, with the page's markup wrapped in head
         * tags. Valid HTML is reported as a finished page; otherwise, if an address has finished,
         * the retry strategy may reload it. The URL-changed notice always comes last, and
         * succeeded is true only when a retry was scheduled.
         */
        @JavascriptInterface
        public void processHTML(String html, String headHtml) {
            // Read once, so a later onPageFinished cannot change the address used below.
            String url = lastFinishedUrl;
            boolean succeeded = false;
            // 访问了反扒界面不做注入动作
            if (RetryUtils.isHtmlValid(html)) {
                onPageFinishedSendApm();
            } else if(url != null) {
                succeeded = addPageParam(html, url);
            }

            // 最后真实上报URL的动作一定要放在最后执行
            notifyUrlChanged(url, url, succeeded);
        }
    }

    @Override
    public boolean onLayerChange() {
        return false;
    }

    // An empty retry address, or a missing web view, ends the retries: the error code is taken
    // from the HTML, the error hook runs, and false is returned. Otherwise the reload is posted to
    // the web view's queue, because processHTML arrives from the bridge.
    private boolean addPageParam(String html, String url) {
        final String newUrl = this.webViewACKRetryStrategy.getRetryUrl(TAG, url);
        if (TextUtils.isEmpty(newUrl) || webView == null) {
            onReceivedErrorSendApm(
                    UserAccountUtils.getErrorCode(html));
            onErrorPageShown();
            return false;
        }

        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "reload retry url=" + newUrl);
        }

        webView.post(new Runnable() {
            @Override
            public void run() {
                if (null != webView) {
                    webView.loadUrl(newUrl);
                }
            }
        });
        return true;
    }

    // True when the bridge exists and has consumed the address; such addresses are neither loaded
    // nor passed on.
    protected boolean isJsBridgeUrl(String url) {
        return null != jsBridge && jsBridge.handleUrl(url);
    }

    protected boolean isLocalPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return !url.startsWith("http") && !url.startsWith("https") && !url.contains(".html");
    }

    protected void onTitleChanged(String title) {

    }

    // Only image hits, plain or inside a link, open the save dialog, with the image address taken
    // from the hit's extra. A failed hit test is logged and ignored.
    private void responseWebLongClick(View view) {
        WebView.HitTestResult result = null;
        try {
            result = webView.getHitTestResult();
        } catch (Exception e) {
            DebugLog.error(e);
        }
        if(result != null) {
            int type = result.getType();
            if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                String url = result.getExtra();
                if (DebugLog.isDebug) {
                    DebugLog.info("longclick_log", "longClickUrl:" + url);
                }
                showDialog(url);
            }
        }
    }

    // Asks for storage permission with a rationale. If granted, the image is saved through the
    // lazily built ImageSaver; if denied, a failure toast shows.
    private void saveImageWithPermission(final String url, View v) {
        KGPermission.with(getContext()).runtime().permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .rationale(KGCommonRational.newInstance(getContext(), "允许使用您的存储权限？", "用于保存图片到相册。\n可在手机设置->应用管理->权限中取消授予迷思音乐该权限"))
                .onGranted(list -> saveImage(url, list))
                .onDenied(this::onSaveImageDenied)
                .start();
    }

    private void showDialog(final String url) {
        DownImgDialog dialog = new DownImgDialog(getContext(), v -> {
            saveImageWithPermission(url, v);
        });
        dialog.show();
    }

    private void saveImage(String url, List<String> list) {
        getImageSaver().saveImage(url);
    }

    private void onSaveImageDenied(List<String> list) {
        ToastUtils.showToast(getContext(), com.zaltatro.common.R.string.img_save_fail);
    }

    // Built on first use and kept for the fragment's life.
    private ImageSaver getImageSaver() {
        if (imageSaver == null) {
            imageSaver = new ImageSaver(this);
        }
        return imageSaver;
    }

    // Puts the bridge object back under external after each finished page, because
    // shouldOverrideUrlLoading removes the interface before navigating. Skipped when
    // Is_Injected_Open is set or there is no web view.
    protected void addJavascriptInterface() {
        if (webView != null && !BaseWebChromeClient.Is_Injected_Open) {
            webView.addJavascriptInterface(mJavaWebExternal, "external");
        }
    }

    protected void onErrorPageShown() {
    }

    protected void onPageFinishedSendApm() {
    }

    protected void onReceivedErrorSendApm(int errorCode) {}

    /**
     * The swipe-to-close mode of the page changed: 0 lets the whole page swipe, 1 keeps the web
     * view out of the gesture. The base page has no swipe handling of its own.
     */
    public void onSwipeModeChanged(int mode) {}

    // False by default, so SSL errors are reported without a dialog unless a subclass overrides
    // this.
    protected boolean shouldShowSslDialog() {
        return false;
    }

    // Every SSL error cancels the load; none proceed. The reported code is the primary error plus
    // 110000, so 3 is reported as 110003. The page error is notified outside the try, so listeners
    // hear of it even if an earlier step throws.
    public void handleSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
        try {
            onReceivedErrorSendApm(sslError.getPrimaryError() + 110000);
            onErrorPageShown();
            sslErrorHandler.cancel();
            if (shouldShowSslDialog()) {
                showSslErrorDialog(sslError.getPrimaryError());
            }

            sendSslErrorTrace(sslError);
        } catch (Exception e) {
            DebugLog.error(e);
        }

        notifyPageError(null);
    }

    // 发送证书错误日志
    private void sendSslErrorTrace(SslError error) {
        // Traces the primary error as its code with a short label for codes 0 to 5 (an empty label
        // for any other code), an empty url and the web view's user agent. Only JSON errors are
        // caught.
        try {
            String userAgent = webView.getSettings().getUserAgentString();
            int primaryError = error.getPrimaryError();
            String errorMsg = "";

            switch (primaryError) {
                case 0:
                    errorMsg = error.getPrimaryError() + " cer is not yet valid";
                    break;
                case 1:
                    errorMsg = error.getPrimaryError() + " cer has expired";
                    break;
                case 2:
                    errorMsg = error.getPrimaryError() + " hostname dismatch";
                    break;
                case 3:
                    errorMsg = error.getPrimaryError() + " cer is untrusted";
                    break;
                case 4:
                    errorMsg = error.getPrimaryError() + " ssl date invalid";
                    break;
                case 5:
                    errorMsg = error.getPrimaryError() + " cer is invalid";
                    break;
                default:
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("primaryError", errorMsg);
            jsonObject.put("url", "");
            jsonObject.put("userAgent", userAgent);
            String msg = jsonObject.toString();
            BackgroundServiceUtil.trace(new WebViewHttpsExceptionTask(getContext(), msg));
        } catch (JSONException e) {
            DebugLog.error(e);
        }
    }

    // Built on the UI thread and skipped when the activity is gone or finishing; a dialog already
    // showing is replaced. Codes 0, 1 and 4, the date-related entries in the trace labels, offer
    // the date settings, and other codes show a network message. The dialog cannot be dismissed by
    // touch or back, so a button must be pressed.
    private void showSslErrorDialog(final int primaryError) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing())
                    return;
                if (errorDialog != null && errorDialog.isShowing()) {
                    errorDialog.dismiss();
                }

                errorDialog = new MessageDialog(getActivity());
                errorDialog.setTitleVisible(false);
                if (primaryError == 0 || primaryError == 1 || primaryError == 4) {
                    errorDialog.setMessage("安全证书存在问题（可能由于设备系统时间不正确导致，请先校准设备系统时间）");
                    errorDialog.setNegativeHint("取消");
                    errorDialog.setPositiveHint("设置时间");
                } else {
                    errorDialog.setMessage("网络异常无法购买，请切换网络后重试");
                    errorDialog.setNegativeHint("取消");
                    errorDialog.setButtonMode(0);
                }
                errorDialog.setCanceledOnTouchOutside(false);
                errorDialog.setCancelable(false);
                errorDialog.setOnDialogClickListener(new DialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The date settings open at once and the page closes 500 ms later; in a
                        // MediaActivity only this fragment finishes, elsewhere the whole activity
                        // does.
                        mUIHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activity instanceof MediaActivity) {
                                    AbsBaseFlexoWebFragment.this.finish();
                                } else {
                                    activity.finish();
                                }
                            }
                        }, 500);
                        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                        startActivity(intent);
                    }

                    @Override
                    public void onNegativeClick() {
                        // Cancel closes the page the same way as the settings button, but with no
                        // delay.
                        if (activity instanceof MediaActivity) {
                            AbsBaseFlexoWebFragment.this.finish();
                        } else {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onOptionClick(DialogOption dialogOption) {}
                });
                errorDialog.show();
            }
        });
    }

    protected void onUrlLoaded() {}

    // Web view client for request interception, navigation routing, errors, page start and finish,
    // and SSL errors; all of its state lives in the outer fragment.
    public class MyWebViewClient extends DataCollectWebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "shouldInterceptRequest: " + url);
            }

            try {
                // Only this payment check page on Android 4.4.3 or 4.4.4 is fetched here with
                // HttpURLConnection, so that a Referer header can be sent: the fixed one when
                // useSuningReferer is set, otherwise refererUrl as recorded by
                // shouldOverrideUrlLoading. Every other address and release goes to WebUrlGuard,
                // and an exception falls back to the parent's default.
                if (url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {

                    if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                        HttpURLConnection conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
                        if (useSuningReferer) {
                            conn.setRequestProperty("Referer", "https://m.suning.com");
                        } else {
                            if (!TextUtils.isEmpty(refererUrl)) {
                                conn.setRequestProperty("Referer", refererUrl);
                            }
                        }

                        conn.setRequestMethod("GET");
                        InputStream inputStream = conn.getInputStream();
                        return new WebResourceResponse("html", "UTF-8", inputStream);
                    }
                }

                return WebUrlGuard.interceptRequest(url);
            } catch (Exception e) {
                DebugLog.error(e);
            }

            return super.shouldInterceptRequest(view, url);
        }

        protected MyWebViewClient() {

        }

        /**
         * Redirects reach the history tracker on the UI thread, where its calls from
         * doUpdateVisitedHistory and onPageFinished also arrive.
         */
        @Override
        protected void onRedirectCallback(final String sourceUrl, final String redirectUrl) {
            super.onRedirectCallback(sourceUrl, redirectUrl);
            AbsBaseFlexoWebFragment.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    historyTracker.onRedirect(sourceUrl, redirectUrl);
                }
            });
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            historyTracker.onVisitedHistory(view, url, isReload);

        }

        /**
         * Routes each navigation. True means it was handled here (loaded, sent elsewhere or
         * dropped); false lets the web view load the address as it is.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "shouldOverrideUrlLoading: " + url);
            }

            // Without a web view nothing is loaded. The reflection reads the field named this$0
            // and reports the class name of the object it holds; any failure there is ignored.
            if (webView == null) {
                try {
                    Field field = getClass().getDeclaredField("this$0");
                    field.setAccessible(true);
                    Object object = field.get(this);
                    if(object != null) {
                        String clsName = object.getClass().getName();
                        ExceptionReporter.getInstance().report(11935050, "Class: " + clsName + " url: " + url);
                    }

                } catch (Exception e) {

                }
                return false;
            }
            // The interface is removed on every navigation and put back by addJavascriptInterface
            // in onPageFinished, so a new page's scripts reach it only after that page finishes.
            BaseWebChromeClient.removeJavascriptInterface(webView);
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            if (isJsBridgeUrl(url)) {
                return true;
            }
            // http(s) addresses are rewritten in turn by the retry strategy, appendAntiBrush and
            // rewriteUrl, then loaded here. isOverrideUrl tells onProgressChanged that this load
            // came from here.
            if (KugouWebUtils.isHttpOrHttpsScheme(url)) {
                isOverrideUrl = true;
                url = webViewACKRetryStrategy.resolveUrl(TAG, url);
                // 增加防封版事件来源
                url = appendAntiBrush(url);
                url = rewriteUrl(url);
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "shouldOverrideUrlLoading url is " + url);
                }

                // The payment check page gets a Referer header: the fixed one when
                // useSuningReferer is set, otherwise the current page address, which is also kept
                // in refererUrl for shouldInterceptRequest.
                if (url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                    Map<String, String> extraHeaders = new HashMap<>();

                    if (useSuningReferer) {
                        extraHeaders.put("Referer", "https://m.suning.com");
                    } else {
                        refererUrl = webView.getUrl();
                        extraHeaders.put("Referer", webView.getUrl());
                    }

                    webView.loadUrl(url, extraHeaders);
                } else {
                    // A mini-app link opens there and is not loaded in this web view.
                    if (MiniAppLinkHandler.openMiniAppLink(AbsBaseFlexoWebFragment.this, url, false)) {
                        return true;
                    }

                    if (!TextUtils.isEmpty(pendingUrl)) {
                        //跳转到第三方APP，不加载默认的URL
                        return false;
                    }
                    webView.loadUrl(url);
                }
                // Runs for each http(s) load made here, but not for the mini-app or pendingUrl
                // cases, which return earlier.
                onUrlLoaded();
                return true;
            } else {
                // Other schemes are matched case-insensitively on a lowered copy. Intent addresses
                // are dropped, third-party schemes go to the jump manager, custom addresses go to
                // handleCustomUrl, content and file addresses go to WebUrlGuard (passed 2 and 1),
                // and the two last listed prefixes are left to the web view.
                String lowerUrl = url.toLowerCase();
                if (lowerUrl.startsWith("intent://")) {
                    return true;
                } else if (OtherSchemeUtils.isOtherScheme(url)) {// 如果是第三方应用的scheme
                    if (DebugLog.isLogEnabled() && DebugLog.isDebug)
                        DebugLog.info(TAG, "shouldOverrideUrlLoading isOtherScheme is " + url);
                    getJumpThirdAppManager().handleAppJump(url);
                    return true;
                } else if (KugouWebUtils.handleCustomUrl(AbsBaseFlexoWebFragment.this, url)) {
                    return true;
                } else if (lowerUrl.startsWith("content://")) {
                    return WebUrlGuard.shouldOverrideUrl(2, lowerUrl);
                } else if (lowerUrl.startsWith("file://")) {
                    return WebUrlGuard.shouldOverrideUrl(1, lowerUrl);
                } else if (lowerUrl.startsWith("about://")) { // about://uploads and about:blank
                    return false;
                } else if (lowerUrl.startsWith("kugou://")) {
                    return false;
                }
            }
            // Reached by any scheme not listed above: the address is reported and the navigation
            // is dropped.
            ExceptionReporter.getInstance().report(11915342, url);
            return true;
        }

        /**
         * If the retry strategy gives an address, it goes through shouldOverrideUrlLoading and is
         * rewritten and loaded like a clicked link. Otherwise the failure is reported, the timeout
         * is cancelled, the failing address is kept as mFailURL (except for error -10), and the
         * bar's end phase starts.
         */
        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            notifyPageError(failingUrl);
            unsupportedSchemeError = errorCode == -10;
            String newUrl = webViewACKRetryStrategy.getRetryUrl(TAG, failingUrl);
            if (!TextUtils.isEmpty(newUrl)) {
                if (DebugLog.isDebug) {
                    DebugLog.info(TAG, "onReceivedError retry url=" + newUrl);
                }
                shouldOverrideUrlLoading(webView, newUrl);
            } else {
                onReceivedErrorSendApm(errorCode);
                onErrorPageShown();
                if (DebugLog.isDebug) {
                    DebugLog.info(TAG, "onReceivedError errorCode= " + errorCode + " failingUrl= " + failingUrl);
                }
                mWorkerHandler.removeMessages(WorkerHandler.WORKER_CHECK_LOAD_URL_PROGRESS);
                if (errorCode != -10) { // protect unsupported-scheme page, return to currentPage
                    mFailURL = failingUrl;
                }
                sendProgressBarEndMessage(true);
            }
        }

        /**
         * Pages whose HTML is not fetched after they finish: addresses starting with the listed
         * payment host, or matching isFitPattern. Empty addresses are never ignored.
         */
        private boolean isPageFinishedIgnoreUrl(String url) {
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("https://mclient.alipay.com")) {
                    return true;
                } else {
                    return isFitPattern(url);
                }
            } else {
                return false;
            }
        }

        /**
         * Compiled on each call. It matches http or https, then any number of dotted labels of
         * letters, digits or hyphens, then either listed domain, then anything at all.
         */
        private boolean isFitPattern(String url) {
            // 阿里系域名taobao\tmall
            Pattern pattern = Pattern.compile("((http|https)://)(([a-zA-z0-9-]+\\.){0,})((taobao.com)|(tmall.com)).*");
            return pattern.matcher(url).matches();
        }

        /**
         * The listener hears every finish, including non-http addresses, which return before
         * anything else. For http(s) pages, the address is kept for processHTML and the HTML is
         * fetched unless ignored. At progress 100 the timeout is cancelled and the bar finishes.
         * Then listeners and the history tracker are told, and the error page or the web view is
         * shown.
         */
        @Override
        public void onPageFinished(WebView view, final String url) {
            if (pageFinishedListener != null) {
                pageFinishedListener.onPageFinished();
            }
            if (!url.startsWith("http")) {
                return;
            }
            lastFinishedUrl = url;

            super.onPageFinished(view, url);

            // The shouldInjectHtml config forces the fetch even for ignored pages. The script
            // calls processHTML with the document's markup wrapped in head tags.
            if (shouldInjectHtml || !isPageFinishedIgnoreUrl(url)) {
                loadUrl(wrapJavascript("javascript:window.external.processHTML('<head>' + document.getElementsByTagName('html')[0].innerHTML+'</head>','<head>'+document.location+'</head>');"));
            }

            if (DebugLog.isDebug) {
                DebugLog.info(TAG, "onPageFinished : url = " + url);
            }
            // A finish below 100 keeps the timeout running and leaves the bar to
            // onProgressChanged.
            if (null != webView && webView.getProgress() == 100) {
                mWorkerHandler.removeMessages(WorkerHandler.WORKER_CHECK_LOAD_URL_PROGRESS);
                sendProgressBarEndMessage(true);
            }
            onLoadFinished(url);

            historyTracker.onPageFinished(view, url);
            // The error page shows when a failure was recorded or when the sp_web_error preference
            // is true. That preference defaults to true, so the web view shows only once it has
            // been stored as false.
            try {
                // show web page if there is not error url
                if (!TextUtils.isEmpty(mFailURL)
                        || PreferenceUtils.getBoolean(getActivity(), "sp_web_error", true)) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug(TAG, "onPageFinished mFailURL " + mFailURL + "  "
                                + PreferenceUtils.getBoolean(getActivity(), "sp_web_error", true));
                    }
                    showErrorPage();
                } else {
                    showWebView();
                }
            } catch (Exception e) {
                DebugLog.error(e);
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "onPageFinished Exception");
                }
            }

            // The last step, after the page has finished: it restores the interface removed in
            // shouldOverrideUrlLoading.
            addJavascriptInterface();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (DebugLog.isDebug) {
                DebugLog.verbose("JSBridge", "onLoadResource=" + url);
            }
            // Bridge addresses are consumed here and not passed to the parent's resource handling.
            if (isJsBridgeUrl(url)) {
                return;
            }
            super.onLoadResource(view, url);
        }

        /**
         * A new start phase begins only when none is running (virtual progress 0), and the bar
         * drops to 0 unless the address equals mCurrentURL. The five-minute timeout is scheduled
         * only if none is pending, so a chain of starts shares one deadline.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            notifyPageStarted(url);
            if (DebugLog.isDebug) {
                DebugLog.info(TAG, "onPageStarted : url = " + url);
            }
            if (mProgressBar != null && mVirtualProgress == 0) {
                mCurrentProgress = 0;
                if (TextUtils.isEmpty(mCurrentURL) || !mCurrentURL.equals(url)) {
                    setProgress(0);
                }
                mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_START);
                mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_END);
                mUIHandler.sendEmptyMessage(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_START);
                mProgressBar.setVisibility(getProgressVisibility(View.VISIBLE));
                mProgressBar.setStartUrl(url);
            }

            if (!mWorkerHandler.hasMessages(WorkerHandler.WORKER_CHECK_LOAD_URL_PROGRESS)) {
                if (DebugLog.isDebug) {
                    DebugLog.info(TAG, "mWorkerHandler does not has message");
                }
                isTimeOut = false;
                mWorkerHandler.removeMessages(WorkerHandler.WORKER_CHECK_LOAD_URL_PROGRESS);
                mWorkerHandler.sendEmptyMessageDelayed(WorkerHandler.WORKER_CHECK_LOAD_URL_PROGRESS,
                        TIME_OUT_LONG);
            }

            // The previous page's drawing is cleared before the new page paints.
            if (null != webView) {
                webView.clearView();
                webView.invalidate();
            }

            // Only http(s) addresses become mCurrentURL, so a start for any other scheme does not
            // affect the reset check.
            if (KugouWebUtils.isHttpOrHttpsScheme(url)) {
                mCurrentURL = url;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
            handleSslError(view, sslErrorHandler, sslError);
        }
    }

    // Holds the fragment weakly, so a download that starts after the fragment is gone does
    // nothing.
    private static class MyWebViewDownLoadListener implements DownloadListener {
        final WeakReference<AbsBaseFlexoWebFragment> mOwner;

        private MyWebViewDownLoadListener(final AbsBaseFlexoWebFragment owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            final AbsBaseFlexoWebFragment w = mOwner.get();
            if (null == w) {
                return;
            }
            // When the web_sys_downloader argument is true, the file goes to the system download
            // manager; otherwise the address opens in a browser. The fragment's arguments must be
            // set.
            if (w.getArguments().getBoolean("web_sys_downloader", false)) {
                DebugLog.info("download_log", "系统下载起舞");
                downloadBySystem(w.getContext(), url, contentDisposition, mimetype);
            } else {
                WebUrlUtils.openInBrowser(w.getContext(), url);
            }
        }

        /**
         * The request's settings are commented line by line. The file name is guessed from the
         * address, content disposition and type: a .../song.mp3 address with no disposition gives
         * song.mp3. The returned id is only logged.
         */
        private void downloadBySystem(Context context, String url, String contentDisposition,
                                      String mimeType) {
            // Indicate this resource should be downloaded.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            // In order for this resource to be media scanner-visible
            request.allowScanningByMediaScanner();

            // Show a notification while downloading and after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // Do not allow the download over a metered connection.
            request.setAllowedOverMetered(false);

            // Hide this download from the download manager UI.
            request.setVisibleInDownloadsUi(false);

            // Allow this download to proceed over a roaming connection.
            request.setAllowedOverRoaming(true);

            // Only allow the download over Wi-Fi.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);


            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            DebugLog.verbose("fileName:{}", fileName);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            long downloadId = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            DebugLog.verbose("downloadId:{}", "" + downloadId);
        }
    }

    // Hook called before superCalled for a page call with no arguments; empty here.
    protected void onSuperCall(int code) {

    }

    // The last rewrite in shouldOverrideUrlLoading, after appendAntiBrush; here it returns the
    // address unchanged.
    protected String rewriteUrl(String url) {
        return url;
    }

    public WebView getWebView() {
        return webView;
    }

    /** The page tells where it was opened from (its web command 865). */
    @Override
    public void setPageSource(int pageSource) {
        this.pageSource = String.valueOf(pageSource);
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    // A load listener is stored as the page listener, so the two setters replace each other.
    public void setWebLoadListener(WebLoadListener loadListener) {
        setPageListener(loadListener);
    }

    // Turns image loading back on if it was off, then tells the page listener; this runs for each
    // finished http(s) page.
    protected void onLoadFinished(String url) {
        if (webView != null && !webView.getSettings().getLoadsImagesAutomatically()) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
        if (pageListener != null) {
            pageListener.onPageLoaded(url);
        }
    }

    protected void notifyPageStarted(String url) {
        if (pageListener != null) {
            pageListener.onPageStarted(url);
        }
    }

    protected void notifyPageError(String url) {
        if (pageListener != null) {
            pageListener.onPageError(url);
        }
    }

    protected void notifyUrlChanged(String url, String originalUrl, boolean succeeded) {
        if (pageListener != null) {
            pageListener.onUrlChanged(url, originalUrl, succeeded);
        }
    }

    // When true, getProgressVisibility always yields GONE, e.g. VISIBLE becomes GONE; when false,
    // the requested visibility passes through.
    private boolean progressHidden = false;

    public void setProgressHidden(boolean hidden) {
        progressHidden = hidden;
    }

    public int getProgressVisibility(int visibility) {
        return progressHidden ? View.GONE : visibility;
    }

    // Ends both phases and resets the virtual progress, so the next onPageStarted can begin a new
    // start phase.
    private void hideProgeressBar() {
        if (mProgressBar != null) {
            mVirtualProgress = 0;
            mProgressBar.setVisibility(View.GONE);
            mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_START);
            mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_END);
        }
    }

    protected void setProgress(int progress) {
        if (DebugLog.isDebug) {
            DebugLog.debug("webprogress", "progress = " + progress);
        }
        if (null != mProgressBar) {
            mProgressBar.setProgress(progress);
            // Primary and secondary progress are kept equal.
            mProgressBar.setSecondaryProgress(progress);
        }
    }

    // Starts the end phase unless real progress has already reached 100 or an end phase is
    // pending, cancelling the start phase first. clearVirtual decides whether the end phase counts
    // up from the virtual progress or from the shown value alone.
    private void sendProgressBarEndMessage(boolean clearVirtual) {
        if (clearVirtual) {
            mVirtualProgress = 0;
        }
        if (mProgressBar != null && mCurrentProgress < 100) {
            if (null != mUIHandler && !mUIHandler.hasMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_END)) {
                mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_START);
                mUIHandler.sendEmptyMessage(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_END);
            }
        }
    }

    private ArrayList<String> getMimeTypes(String[] acceptTypes) {
        ArrayList<String> mimeTypes = new ArrayList<>();
        if (acceptTypes != null && acceptTypes.length > 0) {
            for (String acceptType : acceptTypes) {
                if (TextUtils.isEmpty(acceptType))
                    continue;
                String[] types = acceptType.split(",");
                if (types.length > 0) {
                    for (int i = 0; i < types.length; i++) {
                        if (TextUtils.isEmpty(types[i]))
                            continue;
                        mimeTypes.add(types[i]);
                    }
                }
            }
        }
        return mimeTypes;
    }

    // When getGalleryImages returns an empty list, the system content picker opens: request 101
    // for one file, or 102 otherwise, with multiple selection only from API 21 on and only when
    // allowed. Otherwise the app's image picker opens with request 103 (one image) or 104 (many,
    // or one when multiple selection isn't allowed).
    private void openFileChooserIntent(boolean single, List<String> mimeTypes, boolean allowMultiple) {
        List<GalleryItem> images = getGalleryImages(mimeTypes);
        if (images.isEmpty()) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            if (mimeTypes != null && mimeTypes.size() == 1) {
                i.setType(mimeTypes.get(0));
            } else {
                i.setType("*/*");
            }
            // The picker opens only if some activity can take the intent.
            if (DisplayUtils.isIntentAvailable(getActivity(), i)) {
                try {
                    if (single) {
                        startActivityForResult(i, 101);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (allowMultiple)
                                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        }
                        startActivityForResult(i, 102);
                    }
                } catch (Exception e) {
                    DebugLog.error(e);
                }
            }
        } else {
            if (single) {
                ImagePickerBuilder.from(this)
                        .withMimeTypes(images)
                        .withLimit(1)
                        .start(103);
            } else {
                if (allowMultiple) {
                    ImagePickerBuilder.from(this)
                            .withMimeTypes(images)
                            .start(104);
                } else {
                    ImagePickerBuilder.from(this)
                            .withMimeTypes(images)
                            .withLimit(1)
                            .start(104);
                }

            }
        }
    }

    private List<GalleryItem> getGalleryImages(List<String> mimeTypes) {
        return GalleryItem.fromPaths(mimeTypes);
    }


    // Answers the pending chooser callback for requests 101 to 104 and then clears it. A cancelled
    // result still answers: null for 101 to 103 and an empty array for 104. For 102 with clip
    // data, the answer comes later from the worker and the UI handler.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode);
        }
        if (requestCode == 101) {
            Uri result = null;
            if (resultCode == Activity.RESULT_OK) {
                // An OK result with no stored callback is dropped.
                if (null == filePathCallback) {
                    return;
                }
                if (intent != null) {
                    result = intent.getData();
                    if (null != result) {
                        // The picked content address becomes a file address; an unresolved path
                        // answers null rather than the content address.
                        String path = KugouWebUtils.getPath(getContext(), result);
                        if (!TextUtils.isEmpty(path)) {
                            result = Uri.fromFile(new LocalFile(path));
                        } else {
                            result = null;
                        }
                    }
                }
            }
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        } else if (requestCode == 102) {
            Uri[] results = null;
            boolean clipDataRet = false;
            if (resultCode == Activity.RESULT_OK) {
                if (null == filePathsCallback) {
                    return;
                }
                if (intent != null) {
                    ClipData clipData = intent.getClipData();
                    // With clip data, path resolution moves to the worker, which later sends
                    // MSG_RECIEVE_FILE_URI; clipDataRet keeps the callback from also being
                    // answered here.
                    if (clipData != null && clipData.getItemCount() > 0) {
                        clipDataRet = true;
                        mWorkerHandler.removeMessages(WorkerHandler.WORKER_GET_FILE_URI);
                        mWorkerHandler.obtainMessage(WorkerHandler.WORKER_GET_FILE_URI, clipData).sendToTarget();
                    } else {
                        // A single picked address becomes a one-element array when its path
                        // resolves; otherwise the answer stays null.
                        Uri result = intent.getData();
                        if (null != result) {
                            String path = KugouWebUtils.getPath(getContext(), result);
                            if (!TextUtils.isEmpty(path)) {
                                results = new Uri[] {
                                        Uri.fromFile(new LocalFile(path))
                                };
                                if (DebugLog.isDebug) {
                                    DebugLog.info(TAG, "5.0以上：" + "clipData = null, results = "
                                            + results[0]);
                                }
                            }
                        }
                    }
                }
            }
            if (!clipDataRet) {
                filePathsCallback.onReceiveValue(results);
                filePathsCallback = null;
            }
        } else if(requestCode == 103) {
            // The image picker's single result is passed on as returned, without path resolution.
            Uri result = null;
            if (resultCode == Activity.RESULT_OK) {
                if (null == filePathCallback) {
                    return;
                }
                if (intent != null) {
                    result = intent.getData();
                }
            }
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        } else if(requestCode == 104) {
            // Starts empty so that a cancel answers an empty array. Each picked image becomes a
            // file address built from its path, in the picker's order.
            Uri[] results = new Uri[0];
            if (resultCode == Activity.RESULT_OK) {
                if (null == filePathsCallback) {
                    return;
                }
                if (intent != null) {
                    List<ChatImageItem> chatImageItemList = (List<ChatImageItem>) intent.getSerializableExtra("key_send_multi_images");
                    List<Uri> list = new ArrayList<>();
                    for (ChatImageItem chatImageItem : chatImageItemList) {
                        list.add(Uri.fromFile(new File(chatImageItem.getPath())));
                    }
                    results = list.toArray(results);
                }
            }
            filePathsCallback.onReceiveValue(results);
            filePathsCallback = null;
        }
    }

    // Held in pageFinishedListener and called at the very start of every onPageFinished, before
    // the non-http check.
    public interface OnWebViewListener {
        void onPageFinished();
    }

    /**
     * 处理第三方应用跳转
     */
    private JumpThirdAppManager mThirdAppManager;

    // Created on the first third-party scheme; onDestroyView releases it only if it was created.
    private JumpThirdAppManager getJumpThirdAppManager() {
        if (mThirdAppManager == null) {
            mThirdAppManager = new JumpThirdAppManager(getContext());
        }
        return mThirdAppManager;
    }


    // Runs the page's closeTopStatus call; failures are logged.
    public void onEventMainThread(CloseTopStatusEvent event) {
        if (null != webView) {
            try {
                webView.loadUrl(wrapJavascript("javascript:KgWebMobileCall.closeTopStatus()"));
            } catch (Exception e) {
                DebugLog.error(e);
            }
        }
    }

    @Override
    public void setTitleBarAlpha(int alpha) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // Visibility from the previous setUserVisibleHint, compared with the new one to detect a
    // change from hidden to visible.
    private boolean lastVisibleHint = false;
    // When true, onReceivedTitle ignores titles sent by the page.
    protected boolean titleLocked = false;
    // Receives redirects, history updates and finished pages from the web view client.
    private UrlHistoryTracker historyTracker = new UrlHistoryTracker();
    private PageListener pageListener;

    @Override
    public void setPageFlags(boolean canSlide, boolean isLive) {
    }


    public int[] getScrollRange() {
        return scrollRange;
    }

    @Override
    public String getPageUrl() {
        // Null until setWebViewStatus has created the client.
        return null != webViewClient ? webViewClient.getCurrentUrl() : null;
    }

    public boolean isPageVisible() {
        return true;
    }

    @Override
    public int getThisPage() {
        return 82;
    }

    // Set by loadPageUrl; onCreate gives its value at that moment to the share logger.
    protected String cacheTag = "";

    public String getPageTag() {
        return "";
    }

    /** Loads the page that a tag names: the tag is the page's address, and becomes its cacheTag. */
    @Override
    public void loadPageUrl(String currentPageTag) {
        if (!TextUtils.isEmpty(currentPageTag)) {
            cacheTag = currentPageTag;
            loadUrl(currentPageTag);
        }
    }

    /**
     * A script address ("javascript:...") whose script runs inside try/catch, so that a callback
     * the page lacks doesn't stop the page's other scripts. Other addresses stay as they are.
     */
    protected String wrapJsUrl(String url) {
        // Null and non-script addresses come back unchanged; "javascript:foo()" becomes
        // "javascript:try{foo()}catch(e){}".
        String prefix = "javascript:";
        if (url == null || !url.startsWith(prefix)) {
            return url;
        }
        return prefix + "try{" + url.substring(prefix.length()) + "}catch(e){}";
    }

    /** The statistics page id registered for the address shown (PageRegistry), null until one is. */
    protected Integer registeredPageId;

    // Only stores the id; nothing in this class reads it.
    protected void updatePageId(Integer pageId) {
        registeredPageId = pageId;
    }

    /** The title bar's "more" entry for the page's address; a page that offers one opens it. */
    protected void onMoreClick(String url) {
    }

    // Types 4 and 1 close the page, except an H5MainPage in child mode, which stays open.
    public void onEventMainThread(VipPageCloseEvent event) {
        if (event.getType() == 4
                || event.getType() == 1) {
            if (ChildModeUtils.isChildMode() && this instanceof H5MainPage) {
                return;
            }
            finish();
        }
    }

    // Read from config once, when the fragment is constructed; true fetches the HTML of every
    // finished http(s) page, including ignored ones.
    boolean shouldInjectHtml = ConfigManager.getInstance().getBoolean(ConfigKeys.WEB_INJECT_HTML_ALL, false);

    @Override
    public void setWebViewLayerType(int layerType) {
        if (webView != null) {
            webView.setLayerType(layerType, null);
        } else {
            DebugLog.info(TAG,"setLayerType fail because webView null");
        }
    }

    // Returns the script unchanged, and every status script in this class passes through it.
    @Deprecated
    protected String wrapJavascript(String script) {
        return script;
    }

    protected abstract void showLoadingView();

    protected abstract void showWebView();

    protected abstract void showRefreshBar();

    public void showErrorPage() {
    }

    @Override
    public void setFontSize(int size) {
    }

    @Override
    public void finishPage() {
    }

    // The JSON must parse and name a url; a missing title gives an empty string from optString.
    @Override
    public void openExternalPage(String jsonString) {
        JSONObject page = parsePage(jsonString);
        if (page != null) {
            KugouWebUtils.startWebActivity(getActivity(), page.optString("title"), page.optString("url"));
        }
    }

    @Override
    public void openFullscreenPage(String jsonString) {
        JSONObject page = parsePage(jsonString);
        if (page != null) {
            KugouWebUtils.startNoBorderWebActivity(getActivity(), page.optString("url"), true);
        }
    }

    // handleCustomUrl gets the address first, and only when it declines is the address opened by
    // openUrl.
    @Override
    public void openNativePage(String jsonString) {
        JSONObject page = parsePage(jsonString);
        if (page != null && !KugouWebUtils.handleCustomUrl(this, page.optString("url"))) {
            KugouWebUtils.openUrl(getActivity(), page.optString("url"));
        }
    }

    /** The page's JSON when it parses and names a "url", else null. */
    private static JSONObject parsePage(String jsonString) {
        // Empty text, bad JSON or an empty url give null, e.g. {"title":"a"} gives null and
        // {"url":"x"} gives the object.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject page = new JSONObject(jsonString);
            return TextUtils.isEmpty(page.optString("url")) ? null : page;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void setViewMode(int mode) {
    }

    @Override
    public void clearHistory() {
    }

    @Override
    public void setFullscreen(boolean full) {
    }

    @Override
    public String getParentUrl() {
        return null;
    }

    /** An event of the page (webEventType) for the page that hosts it; a web page of its own has none to take. */
    @Override
    public void handleEvent(int webEventType, Bundle data) {
    }

    /** Whether the page shows a video full screen. */
    @Override
    public boolean isFullscreen() {
        // False until the chrome client exists.
        return chromeClient != null && chromeClient.isFullScreen();
    }

    @Override
    public void openNewWindow(String url) {
        WebViewUtils.openFragmentUrl(this, null, url);
    }

    /** Runs a script in the page. */
    @Override
    public void runScript(String script) {
        // Adds the javascript: prefix when missing, so "go()" becomes "javascript:go()"; empty
        // scripts are ignored.
        if (!TextUtils.isEmpty(script)) {
            loadUrl(script.startsWith("javascript:") ? script : "javascript:" + script);
        }
    }

    /** The page's script reaches the app under this name too, beside "external". */
    @Override
    public void setJsBridgeName(String name) {
        // The same bridge object gets the extra name; nothing is added before the web view and the
        // bridge object exist, or for an empty name.
        if (webView != null && mJavaWebExternal != null && !TextUtils.isEmpty(name)) {
            webView.addJavascriptInterface(mJavaWebExternal, name);
        }
    }

    /** The kind of menu the page asks for behind the title bar's menu button. */
    protected int menuType;

    @Override
    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    /** What the title bar's share button shares: the page's json (its title, text and link). */
    protected String pageShareJson;

    @Override
    public void setPageShare(final String shareJson) {
        // Stored even when there is no title bar. The share button shows only for non-empty json,
        // and the click reads the field when it happens, so a later call changes what is shared.
        pageShareJson = shareJson;
        if (getTitleDelegate() == null) {
            return;
        }
        getTitleDelegate().setShareVisible(!TextUtils.isEmpty(shareJson));
        getTitleDelegate().setTitleBarCallback(new TitleDelegate.TitleBarCallback() {
            @Override
            public void onShareClick(View v) {
                if (!TextUtils.isEmpty(pageShareJson)) {
                    WebViewUtils.shareWeb(getActivity(), pageShareJson);
                }
            }
        });
    }

    @Override
    public void setStatusBarColor(int color) {
        // The status bar colour is set only from API 21 on; on earlier versions the call does
        // nothing.
        if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(color);
        }
    }

    /** The page's subtitle, which the page's title bar has no line of its own for. */
    protected String subtitle;

    @Override
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
