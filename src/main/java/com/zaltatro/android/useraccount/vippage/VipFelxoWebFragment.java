package com.zaltatro.android.useraccount.vippage;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.CommonEnvManager;
import com.zaltatro.common.useraccount.UserLoginEvent;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.musicfees.vip.VipPageCloseEvent;

import org.json.JSONObject;

/**
 * The web page that sells VIP: the page starts an order (onOrderInit), which waits for sign-in
 * when no user is signed in, and reports the payment's outcome; a paid order shows the success
 * page. Subclasses (the fee intercept page) hook the load and pay steps.
 */
public class VipFelxoWebFragment extends KGFelxoWebFragment {

    /** The action that tells the fee checks the recharge page closed, so they run again. */
    public static final String ACTION_RECHARGE_CLOSED = "com.zaltatro.android.action.vip_recharge_closed";

    /** The page's root view. */
    protected View contentView;
    /** The page shown after a paid order; from the arguments' "success_url". */
    protected String successUrl;
    /** The order data the page sent while no user was signed in; sent again after sign-in. */
    protected String pendingData;
    /** 0 idle, 1 order starting, 2 order sent to the page, 3 paying. */
    protected int pageStatus;
    protected boolean isPageResumed;
    protected boolean isPaying;
    /** Set while a page that drops the history before it is loading. */
    private boolean clearHistoryOnLoad;
    /** The intent that opened the page; set by the host before the page is attached. */
    protected Intent interceptIntent;
    /** The activity that hosts the page; the host sets it, else the page's activity. */
    protected DelegateActivity hostActivity;

    public void setHostActivity(DelegateActivity activity) {
        this.hostActivity = activity;
    }

    public void setInterceptIntent(Intent intent) {
        this.interceptIntent = intent;
    }

    public Intent getInterceptIntent() {
        return interceptIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
    }

    /** Reads the page's arguments; the host's intent stands in when none was set. */
    protected void parseIntent() {
        FragmentActivity activity = getActivity();
        if (hostActivity == null && activity instanceof DelegateActivity) {
            hostActivity = (DelegateActivity) activity;
        }
        if (interceptIntent == null && activity != null) {
            interceptIntent = activity.getIntent();
        }
        Bundle args = getArguments();
        if (args != null) {
            successUrl = args.getString("success_url");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = mContentView != null ? mContentView : view;
        VipPageConfig.isVipPage = true;
    }

    @Override
    public void onDestroyView() {
        VipPageConfig.isVipPage = false;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onSetUserVisible(isVisibleToUser);
    }

    protected void onSetUserVisible(boolean isUserVisible) {
    }

    @Override
    public void onResume() {
        super.onResume();
        isPageResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPageResumed = false;
    }

    @Override
    protected void onWebViewInit(com.tencent.smtt.sdk.WebView view) {
        super.onWebViewInit(view);
        appendUserAgent();
    }

    /** Adds the client version to the web view's user agent, so the page knows what it may ask. */
    protected void appendUserAgent() {
        if (webView == null) {
            return;
        }
        String agent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(agent + " clientver/" + UserAccountUtils.getClientVersion(getContext()));
    }

    /**
     * The page starts an order with its data. Without a signed-in user the data waits in
     * pendingData and sign-in opens; the order goes on from the login event.
     */
    public String onOrderInit(String jsonData) {
        pendingData = jsonData;
        if (!CommonEnvManager.isLogin()) {
            showProgressDialog(false);
            FragmentLauncher.startLogin(this, "vip_page");
            return VipPageHelper.getResultJson(false);
        }
        pageStatus = 1;
        onInitData();
        return VipPageHelper.getResultJson(true);
    }

    /** Hands the pending order to the page and starts paying. */
    protected void onInitData() {
        String data = pendingData;
        pendingData = null;
        if (TextUtils.isEmpty(data) || webView == null) {
            pageStatus = 0;
            return;
        }
        pageStatus = 2;
        isPaying = true;
        loadUrl("javascript:window.orderInit && window.orderInit(" + JSONObject.quote(data) + ")");
    }

    public void onEventMainThread(UserLoginEvent event) {
        if (TextUtils.isEmpty(pendingData)) {
            return;
        }
        closeProgressDialog();
        pageStatus = 1;
        onInitData();
    }

    public void onEventMainThread(VipPageEvent event) {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void onEventMainThread(VipPageCloseEvent event) {
        super.onEventMainThread(event);
    }

    /** The payment was cancelled: the page goes back to idle. */
    protected void onPayCancel() {
        isPaying = false;
        pageStatus = 0;
        closeProgressDialog();
    }

    /** The order was paid; the success page opens when there is one. */
    protected void showPaySuccessLayout(String jsonData) {
        if (!TextUtils.isEmpty(successUrl)) {
            resetPageState();
            loadPage(appendUrlParams(successUrl), true);
        }
    }

    /** Back to a page with no order under way. */
    protected void resetPageState() {
        pageStatus = 0;
        isPaying = false;
        pendingData = null;
    }

    /** Loads the address, telling onStartLoadUrl first; clearHistory drops the pages before it. */
    protected void loadPage(String url, boolean clearHistory) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        onStartLoadUrl(url);
        onPageLoadStart();
        clearHistoryOnLoad = clearHistory;
        loadUrl(url);
    }

    /** The address with the client version the page reads. */
    protected String appendUrlParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("clientver", String.valueOf(UserAccountUtils.getClientVersion(getContext())))
                .build().toString();
    }

    protected void onStartLoadUrl(String sourcePath) {
    }

    protected void onPageLoadStart() {
    }

    protected void onPageLoadFinish() {
    }

    /** The page loaded (result true) or failed with the code. */
    protected void onLoadResult(boolean result, int code) {
    }

    @Override
    protected void onLoadFinished(String url) {
        super.onLoadFinished(url);
        if (clearHistoryOnLoad && webView != null) {
            clearHistoryOnLoad = false;
            webView.clearHistory();
        }
    }

    @Override
    protected void onPageFinishedSendApm() {
        super.onPageFinishedSendApm();
        onLoadResult(true, 0);
        onPageLoadFinish();
    }

    @Override
    protected void onReceivedErrorSendApm(int errorCode) {
        super.onReceivedErrorSendApm(errorCode);
        onLoadResult(false, errorCode);
    }

    /** The page asks to close; closing tells the fee checks first. */
    public void onClosePage(int type, int isError) {
        sendRechargeBroadcast();
        finishSelf();
    }

    public void onLayoutRect(Rect rect) {
    }

    public void onPaddingRect(Rect rect) {
    }

    public void onCallError(int type, int errorCode) {
    }

    /** The download data the host passed in ("download_params"), or "". */
    protected String getDownloadParams() {
        String params = interceptIntent == null ? null : interceptIntent.getStringExtra("download_params");
        return params == null ? "" : params;
    }

    /** Tells the fee checks the recharge page closed. */
    protected void sendRechargeBroadcast() {
        BroadcastHelper.sendBroadcast(new Intent(ACTION_RECHARGE_CLOSED));
    }

    public void finishSelf() {
        finish();
    }

    public void finishSelfWithoutAnimation() {
        finishWithoutAnimation();
    }

    /** The view behind the web view while the page loads. */
    protected View getBackgroundView() {
        return bottomView;
    }

    /** The layout holding the web view. */
    protected View getWebLayout() {
        return webView == null ? null : (View) webView.getParent();
    }

    protected void onRefreshClicked() {
        if (webView != null) {
            webView.reload();
        }
    }

    protected void closeProgressDialog() {
        dismissProgressDialog();
    }

    protected void runOnMainThread(Runnable runnable) {
        ThreadUtils.runOnMainThread(runnable);
    }
}
