/*
 * Hosts a web-based payment page for an MV purchase, covering the page with a loading dialog until
 * the target page reports ready and closing the activity if loading fails or stalls. onViewCreated
 * reads the arguments, prepares the backgrounds and layout, registers a load listener and opens
 * the progress dialog. A load start on a URL containing cacheTag starts a 10-second timeout. A
 * matching load finish, or command 230, sets pageLoaded and reveals the web view. A load error or
 * the timeout calls showRefreshBar, which shows a toast and finishes the activity. Command 911
 * through superCalled records a purchase, which is broadcast when the web view is destroyed or the
 * fragment finishes.
 */
package com.zaltatro.framework.musicfees.mvfee.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.WebLoadListener;
import com.zaltatro.android.app.flexowebview.sensor.SensorOperater;
import com.zaltatro.android.app.flexowebview.uploadvideo.MvPageLoader;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.feesmgr.log.FeesLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mv付费WebFragment
 */
@FragmentId(id = 447823949)
public class MvPayWebFragment extends KGFelxoWebFragment {
    final String logTag3 = "MvPayWebFragment";
    private MvPayWebActivity webActivity;
    private boolean isDestroyed = false;
    private View backgroundView = null;
    private View secondBackgroundView = null;
    private boolean pageLoaded = false;

    private boolean noBorderPage = false;
    /**
     * If the progress dialog is dismissed before pageLoaded is set, the host activity is finished.
     */
    private MvPageLoader.DismissCallback dismissListener = new MvPageLoader.DismissCallback() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!pageLoaded) {
                getActivity().finish();
            }
        }
    };


    private MvPayInfoEntity payInfo = null;

    /**
     * Must be set before onViewCreated, or the progress dialog is never shown.
     */
    public void setWebActivity(MvPayWebActivity webActivity) {
        this.webActivity = webActivity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null here. When this flag is true, the web view starts
        // hidden, and only command 230 (type 1, isShow 0) cancels the timer and dismisses the
        // dialog; onLoadFinished does not.
        noBorderPage = getArguments().getBoolean("normal_no_border_page", false);
        payInfo = getArguments().getParcelable("extra_key_mvpayinfoentity");
        // Must run after noBorderPage is read, because setupBackground uses it.
        setupBackground();
        initFloatInput();
        adjustWebViewLayout();
        hideDefaultUi();
        if (webActivity != null) {
            webActivity.showProgressDialog(false, PageIdHelper.getPageId(this), 4, new MvPageLoader(dismissListener));
        }
    }

    /**
     * Returns true without navigating while the page is not visible; otherwise the result comes
     * from the back-navigation check below.
     */
    public boolean updateWebViewMargin() {
        if (!isPageVisible())
            return true;
        return getUploadAudioHelper();
    }

    /**
     * Goes back one entry in the web view history and returns true only if a display is available
     * and the web view is visible and can go back; otherwise returns false.
     */
    public boolean getUploadAudioHelper() {
        if (DebugLog.isDebug) {
            DebugLog.log("FeeInterceptWebFragment", ".onBackPressed!");
        }
        if (DisplayUtils.isAvailable(getContext()) && webView != null && webView.getVisibility() == View.VISIBLE
                && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initFloatInput() {
        setWebLoadListener(new WebLoadListener() {
            @Override
            public void onMessage(String url, String msg, boolean hasUnreadMessage) {

            }

            @Override
            public void onLoadStart(String url) {
                if (isTargetUrl(url))
                    startTimeoutTimer();
                if (DebugLog.isDebug) {
                    DebugLog.log(logTag3, "onLoadStart:" + url);
                }
            }

            @Override
            public void onLoadFinished(String url) {
                // In no-border mode, a finished load leaves the timer running and the dialog open
                // until the page sends command 230.
                if (isTargetUrl(url) && !noBorderPage) {
                    cancelTimeoutTimer();
                    pageLoaded = true;
                    dismissLoadingDialog();
                }
                if (DebugLog.isDebug) {
                    DebugLog.log(logTag3, "onLoadFinished:" + url);
                }
            }

            @Override
            public void onLoadError(String url) {
                // The timer is cancelled first so it cannot fire a second showRefreshBar after
                // this one.
                if (isTargetUrl(url)) {
                    cancelTimeoutTimer();
                    showRefreshBarOnUi();
                }
                if (DebugLog.isDebug) {
                    DebugLog.log(logTag3, "onLoadError:" + url);
                }
            }
        });
    }

    // 10秒无法打开则展示错误提示
    private Handler timeoutHandler;
    /**
     * Runs 10 seconds after the last startTimeoutTimer unless it is cancelled. showRefreshBar then
     * finishes the activity.
     */
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            showRefreshBarOnUi();
            if (DebugLog.isDebug) {
                DebugLog.log(logTag3, "mTimeOutTask");
            }
        }
    };

    private void startTimeoutTimer() {
        // Removing first restarts the window instead of stacking tasks. For example, loads that
        // start at 0 s and at 4 s give one timeout at 14 s.
        getTimeoutHandler().removeCallbacks(timeoutTask);
        getTimeoutHandler().postDelayed(timeoutTask, 10000);
    }

    private void cancelTimeoutTimer() {
        getTimeoutHandler().removeCallbacks(timeoutTask);
    }

    /**
     * Created lazily and bound to the main looper, so timeoutTask runs on the UI thread.
     */
    private Handler getTimeoutHandler() {
        if (timeoutHandler == null) {
            timeoutHandler = new SafeHandler(Looper.getMainLooper());
        }
        return timeoutHandler;
    }

    private void showRefreshBarOnUi() {
        // showRefreshBar touches views and finishes the activity, so it is posted to the
        // activity's UI thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showRefreshBar();
            }
        });
    }

    private boolean isTargetUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        return url.toLowerCase().contains(cacheTag.toLowerCase());
    }

    @Override
    public String superCalled(int key, String jsonStr) {
        if (DebugLog.isDebug) {
            DebugLog.d(logTag3, "MvPayWebFragment-->superCall,cmd=" + key + "tjson=" + jsonStr);
        }

        switch (key) {
            case 230:
                return handleShowCommand(jsonStr);
            case 899:
                return payInfo.toJson();
            case 911:
                // The reply is always {"status":1}, whatever status the page reported.
                parseBuyStatus(jsonStr);
                return buildStatusJson(1);
        }

        return super.superCalled(key, jsonStr);
    }

    private boolean buySuccess = false;

    /**
     * Only status 1 sets the flag, and nothing clears it afterward. Malformed JSON is printed and
     * ignored.
     */
    private void parseBuyStatus(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int status = jsonObject.optInt("status", 0);
            if (status == 1) {
                buySuccess = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void destroyWebView() {
        super.destroyWebView();
        // Each teardown path sends the broadcast whenever buySuccess is true.
        sendBuySuccessBroadcast();
    }

    @Override
    public void onFinishFragment() {
        super.onFinishFragment();
        sendBuySuccessBroadcast();
    }

    private void sendBuySuccessBroadcast() {
        if (buySuccess)
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.buy_mv_success_exit"));
    }

    /**
     * The one-argument variant answers only key 899 and passes every other key to the base class.
     */
    @Override
    public String superCalled(int key) {
        if (DebugLog.isDebug) {
            DebugLog.d(logTag3, "MvPayWebFragment-->superCall,cmd=" + key);
        }
        switch (key) {
            case 899:
                return payInfo.toJson();
        }
        return super.superCalled(key);
    }

    /**
     * result is always empty at the check, so the JSON is always built, for example {"status":1}.
     * If put throws, an empty string is returned.
     */
    private String buildStatusJson(int status) {
        String result = "";
        if (TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", status);
                result = jsonObject.toString();
            } catch (Exception e) {
            }
        }
        return result;
    }


    /**
     * The command is applied later on the UI thread, so the caller gets the success JSON at once,
     * even when the JSON is malformed.
     */
    private String handleShowCommand(final String json) {
        if (DebugLog.isDebug) {
            FeesLog.mark("xtc_count_time", "showLoadingAndRefresh_1");
        }

        runOnUi(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int type = jsonObject.getInt("type");
                    int isShow = jsonObject.getInt("isShow");
                    // Type 1 is the spinner; isShow 0 marks the page loaded and reveals it. Type 2
                    // with isShow 1 closes the page through showRefreshBar. Type 3 only shows or
                    // hides the dialog and leaves pageLoaded unchanged.
                    switch (type) {
                        // 转圈
                        case 1:
                            if (isShow == 1)
                                showLoadingDialog();
                            else {
                                pageLoaded = true;
                                if (noBorderPage) {
                                    cancelTimeoutTimer();
                                    dismissLoadingDialog();
                                }
                                showWebView();
                            }
                            break;
                        case 2:
                            if (isShow == 1) {
                                // Setting pageLoaded first means a later dismissal of the progress
                                // dialog does not trigger dismissListener's finish.
                                pageLoaded = true;
                                showRefreshBar();
                            }
                            break;
                        case 3:
                            if (isShow == 1)
                                showLoadingDialog();
                            else if (isShow == 0)
                                dismissLoadingDialog();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }

                if (DebugLog.isDebug) {
                    FeesLog.markEnd("xtc_show_time", "end");
                }
            }
        });
        return buildSuccessJson();
    }

    private String buildSuccessJson() {
        String result = "";
        if (TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", 1);
                result = jsonObject.toString();
            } catch (Exception e) {
            }
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        // Cancelling before the views go away stops the timeout from calling showRefreshBar on a
        // torn-down view.
        cancelTimeoutTimer();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Checked by showWebView so it does not touch views after destruction.
        isDestroyed = true;
        SensorOperater.getInstance().unregisterListener(this);
        dismissLoadingDialog();
        if (timeoutHandler != null) {
            // A null token removes every pending callback and message on this handler.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void setupBackground() {
        backgroundView = getLoadingView();
        secondBackgroundView = getRefreshView();
        bottomView.setBackgroundResource(com.zaltatro.common.R.drawable.bg_player);
        backgroundView.setBackgroundResource(com.zaltatro.common.R.drawable.bg_player);

        if (noBorderPage) {
            // In no-border mode the web view stays hidden until showWebView reveals it.
            PlayerUtils.hideViews(webView);
        }
    }

    @Override
    protected void showLoadingView() {

    }


    @Override
    protected void showWebView() {
        // Calls made before pageLoaded is set, or after destruction, are ignored, so the page is
        // not revealed early.
        if (!isDestroyed && pageLoaded) {
            dismissLoadingDialog();
            webView.setVisibility(View.VISIBLE);
            secondBackgroundView.setVisibility(View.INVISIBLE);
            backgroundView.setVisibility(View.INVISIBLE);
        }
    }

    private void adjustWebViewLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getContentView()
                .getLayoutParams();
        // An anchor of 0 removes the BELOW rule, so the content view is no longer placed under
        // another view.
        layoutParams.addRule(RelativeLayout.BELOW, 0);
        getContentView().setLayoutParams(layoutParams);
    }

    private void hideDefaultUi() {
        bottomView.setBackgroundColor(Color.TRANSPARENT);
        findViewById(com.zaltatro.android.remix.R.id.yz).setVisibility(View.GONE);
    }


    @Override
    protected void showRefreshBar() {
        // Instead of a refresh bar, this shows a busy-network toast and finishes the activity, so
        // every error path ends the page.
        ToastUtils.show(getContext(), "网络繁忙，请稍后重试");
        getActivity().finish();
    }
}
