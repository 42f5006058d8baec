/*
 * Runs a web page behind a progress dialog. The page stays invisible until its script sends
 * command 230 with type 1 and isShow not 1, which closes the dialog and shows the web view. A
 * 10-second timeout, a dismissal of the dialog or a load result each report one APM outcome
 * through reportResult, which consumes the statistics object created in onStartLoadUrl. Script
 * commands arrive through the two superCalled overloads, which also give the page user info and
 * the intercept parameters built from the entity read from the intercept intent. Payment success,
 * login and recharge all end by finishing the host activity.
 */
package com.zaltatro.framework.musicfees.ui.feeintercept;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.audiobook.detail.InterceptWebPageCallback;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.useraccount.helper.UserAccountHelper;
import com.zaltatro.common.useraccount.UserLoginEvent;
import com.zaltatro.android.useraccount.vippage.VipFelxoWebFragment;
import com.zaltatro.android.useraccount.vippage.VipPageEvent;
import com.zaltatro.common.apm.data.record.ApmErrorParser;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.feefront.FeeFrontInterceptApmUtils;
import com.zaltatro.framework.musicfees.feefront.FeeFrontInterceptApmUtils.FeeFrontInterceptApmInfo;
import com.zaltatro.framework.musicfees.feefront.FeeFrontInterceptDialogEntity;
import com.zaltatro.framework.musicfees.ui.model.FeeRechargeEvent;
import com.zaltatro.framework.musicfees.vip.VipPageCloseEvent;

import org.json.JSONException;
import org.json.JSONObject;

@FragmentId(value = 153524568)
public class FeeInterceptWebFragment extends VipFelxoWebFragment implements InterceptWebPageCallback, TitleDelegate.OnBackClickListener {

    final String logTag = "FeeInterceptWebPage";

    /**
     * Read in parseIntent. When it is null, no APM info is created and getFeeInterceptParam
     * returns an empty string.
     */
    private FeeFrontInterceptDialogEntity feeEntity;
    /**
     * Set by onDestroyView and by the first showRefreshBar. Once it is true, showWebView and
     * showRefreshBar do nothing further.
     */
    private boolean isDestroyed = false;
    private View backgroundView = null;
    private View loadingView = null;
    /**
     * Becomes true once the page asks to reveal itself. After that, the dialog's dismiss listener
     * no longer reports failure or finishes, and showWebView is allowed to make the web view
     * visible.
     */
    private boolean hasCallCloseLoading = false;
    /**
     * Taken from onOrderInit. Until an order JSON is parsed it keeps the field default of false.
     */
    private boolean toSuccess;
    /**
     * Set by a pay-success event. While it is set, it also blocks sendRechargeBroadcast.
     */
    private boolean needSendPaySuccessEvent;
    /**
     * Guards sendPaySuccessBroadcast so the finish and the broadcast happen at most once.
     */
    private boolean alreadySendPaySuccessEvent;
    private LoginSuccessReceiver loginReceiver;
    /**
     * Cleared by the login receiver, after which recharge broadcasts are no longer forwarded to
     * the base class.
     */
    private boolean canSendCancelEvent = true;
    /**
     * One pending APM record per page load. reportResult nulls it, so only the first outcome of a
     * load is reported.
     */
    private FeeFrontInterceptApmInfo statistics;
    private Handler timeoutHandler;


    /**
     * Called by the host activity before the fragment is committed. Shows a progress dialog whose
     * dismiss listener covers the case where the user closes the dialog early.
     */
    public void showFeeDialog(final DelegateActivity activity) {
        if (activity != null) {
            activity.showProgressDialog(false, PageIdHelper.getPageId(this),
                    4,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // When the page has already asked to reveal itself, closing the dialog
                            // is expected. Without this check, revealing the page would also
                            // report a failure and close the activity.
                            if (hasCallCloseLoading) {
                                return;
                            }
                            reportResult(false, UserAccountUtils.getApmRecord(String.valueOf(UserAccountUtils.getErrorCode(9)), 1));
                            finishSelfWithoutAnimation();
                        }
                    });
        }

        // Runs even when activity is null, so the timeout still fires and shows the refresh bar.
        startTimeoutMonitor();
    }

    /**
     * Keeps the title bar hidden and inert while the page sits behind the dialog.
     * showPaySuccessLayout makes it visible again.
     */
    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitleVisibility(View.GONE);
        getTitleDelegate().setBackVisibility(View.GONE);
        getTitleDelegate().setBackEnabled(false);
        getTitleDelegate().setMenuEnabled(false);
        getTitleDelegate().refreshTitleBar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerLoginReceiver();
        initLoadingViews();
        initTitleBar();
        setupWebLayout();
    }

    @Override
    protected void onSetUserVisible(boolean isUserVisible) {
        super.onSetUserVisible(isUserVisible);
    }

    @Override
    public String onOrderInit(String jsonData) {
        if (DebugLog.isDebug) {
            DebugLog.f(logTag, "initOrder json:" + jsonData);
        }

        try {
            JSONObject object = new JSONObject(jsonData);
            // A missing key counts as 1. For example, {"toSuccess":0} gives false, and {} gives
            // true. Malformed JSON leaves the previous value unchanged.
            toSuccess = object.optInt("toSuccess", 1) == 1;
        } catch (JSONException e) {
            DebugLog.e(e);
        }

        return super.onOrderInit(jsonData);
    }

    @Override
    protected void onLoadResult(boolean result, int code) {
        // The load code is wrapped in an APM record, and the result goes to reportResult.
        reportResult(result, UserAccountUtils.getApmRecord(String.valueOf(code), 3));
    }

    /**
     * Synchronized because the timeout task, the dismiss listener and load results can all report.
     * Whichever runs first consumes statistics; the later calls do nothing until the next load
     * creates a new record.
     */
    private synchronized void reportResult(boolean result, ApmRecord oldApmRecord) {
        if (statistics != null) {
            statistics.setSuccess(result);
            statistics.setNetApmData(oldApmRecord);
            FeeFrontInterceptApmUtils.reportApm(statistics);
            statistics = null;
        }
    }

    @Override
    protected void showPaySuccessLayout(String jsonData) {
        if (DebugLog.isDebug) {
            DebugLog.f(logTag, "showPaySuccessLayout toSuccess:" + toSuccess);
        }
        // With toSuccess false nothing happens here, and the base success layout is not shown.
        if (toSuccess) {
            resetPageState();
            contentView.setBackgroundColor(Color.WHITE);
            getTitleDelegate().setTitleVisibility(View.VISIBLE);
            getTitleDelegate().setBackVisibility(View.VISIBLE);
            getTitleDelegate().setSkinBackgroundEnabled(true);
            getTitleDelegate().refreshTitleBar();
            // Switches from the transparent overlay to a normal white page with a title bar, then
            // loads the success URL.
            loadPage(appendUrlParams(successUrl), true);
        }
    }

    @Override
    public void onEventMainThread(UserLoginEvent event) {
        // A login only matters when there is pending data to resend; otherwise it is ignored.
        if (TextUtils.isEmpty(pendingData)) {
            return;
        }
        //隐藏进度弹窗
        closeProgressDialog();
        pageStatus = 1;
        // Resets pageStatus to 1 and reruns the data initialisation after the login.
        onInitData();
    }

    public void onEventMainThread(FeeRechargeEvent event) {
        // Only a successful recharge closes the page. A null event or a failed recharge is
        // ignored.
        if (event != null && event.isRechargeSuccess()) {
            finishSelfWithoutAnimation();
        }
    }

    public void onEventMainThread(FeeInterceptPaySuccessEvent event) {
        if (DebugLog.isDebug) {
            DebugLog.f(logTag, "FeeIntercepPaySuccessEvent onResume:" + isPageResumed + ",isFromVipPage:" + event.isFromVipPage());
        }
        // The flag is set even when the page is not resumed. onResume or onDestroyView then sends
        // the broadcast later.
        needSendPaySuccessEvent = true;
        if (isPageResumed) {
            // Events from the VIP page are not sent immediately; they wait for onResume or
            // onDestroyView.
            if (!event.isFromVipPage()) {
                sendPaySuccessBroadcast();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a pay-success broadcast that was deferred while the page was not in front.
        sendPaySuccessBroadcast();
    }

    @Override
    public void onEventMainThread(VipPageEvent event) {}

    @Override
    public void onEventMainThread(VipPageCloseEvent event) {
        if (DebugLog.isDebug) {
            DebugLog.f(logTag, "VipPageCloseEvent status:" + event.getStatus());
        }
        // Only status 4 is treated as a cancelled payment: the paying flag is cleared before
        // onPayCancel runs.
        if (event.getStatus() == 4) {
            isPaying = false;
            onPayCancel();
        }
    }

    @Override
    protected void onStartLoadUrl(String sourcePath) {
        // An empty path starts no measurement, so an earlier statistics object, if any, stays
        // pending.
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }

        if (feeEntity != null) {
            // Each load replaces any unreported record. The start time uses elapsedRealtime, so
            // the duration is not affected by wall-clock changes.
            statistics = new FeeFrontInterceptApmInfo();
            statistics.setStartTime(SystemClock.elapsedRealtime());
            statistics.setHash(feeEntity.getSongName());
            statistics.setMixSong(feeEntity.getSongId());
            statistics.setSourceId(feeEntity.getModuleId());
        }
    }

    @Override
    public Intent getInterceptIntent() {
        return interceptIntent;
    }

    @Override
    protected void parseIntent() {
        super.parseIntent();
        Intent intent = getInterceptIntent();
        // The entity is read from the intercept intent under this key. It feeds both the APM info
        // and getFeeInterceptParam.
        feeEntity = (FeeFrontInterceptDialogEntity) intent.getParcelableExtra("fee_front_intercept_parm");
    }

    @Override
    public void finishSelf() {
        if (DebugLog.isDebug) {
            DebugLog.f(logTag, "finishSelf");
        }
        // The isFinishing check avoids finishing the host twice when several paths close the page.
        if (hostActivity != null && !hostActivity.isFinishing()) {
            hostActivity.finish();
        }
    }

    @Override
    public void finishSelfWithoutAnimation() {
        if (DebugLog.isDebug) {
            DebugLog.f(logTag, "finishSelfWithoutAnimation");
        }
        // Stops the timeout and closes the dialog first, so the timeout cannot fire after the page
        // has been closed.
        hideLoadingView();
        if (hostActivity != null && !hostActivity.isFinishing()) {
            hostActivity.finishWithoutAnimation();
        }
    }

    @Override
    public void onLayoutRect(Rect rect) {
    }

    @Override
    public void onPaddingRect(Rect rect) {
    }

    @Override
    protected void appendUserAgent() {
        super.appendUserAgent();
        String tem = webView.getSettings().getUserAgentString();
        // Appends a client marker to whatever user agent the base class already set.
        tem += " " + "/kugouandroid";
        webView.getSettings().setUserAgentString(tem);
    }

    @Override
    protected void onPageLoadStart() {
    }

    @Override
    protected void onPageLoadFinish() {
    }

    private void startTimeoutMonitor() {
        if (DebugLog.isDebug) {
            DebugLog.f(logTag, "startTimeoutMonitor");
        }
        getTimeoutHandler().removeCallbacks(timeoutTask);
        // Removing the task first keeps only one timeout pending. The delay is 10 * 1000 = 10000
        // ms.
        getTimeoutHandler().postDelayed(timeoutTask, 10 * 1000);
    }

    private void stopTimeoutMonitor() {
        getTimeoutHandler().removeCallbacks(timeoutTask);
    }

    private Handler getTimeoutHandler() {
        // Created lazily on the main looper, so the timeout task runs on the UI thread.
        if (timeoutHandler == null) {
            timeoutHandler = new SafeHandler(Looper.getMainLooper());
        }
        return timeoutHandler;
    }

    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            if (DebugLog.isDebug) {
                DebugLog.f(logTag, "mTimeOutTask");
            }
            // A timeout is reported as a failed load, and showRefreshBar then closes the activity.
            ApmRecord oldApmRecord = ApmErrorParser.createRecord(1000005, "");
            reportResult(false, oldApmRecord);
            showRefreshBar();
        }

    };

    @Override
    public void onCallError(int type, int errorCode) {
        if (DebugLog.isDebug) {
            DebugLog.d(logTag, "finishCall type:" + type + ",error:" + errorCode);
        }
        // Only error code 1 shows a toast; other errors are only logged.
        if (errorCode == 1) {
            ToastUtils.show(getContext(), "网络繁忙，请稍后重试");
        }
    }

    @Override
    public void onBackClick(View v) {
        if (DebugLog.isDebug) {
            DebugLog.d(logTag, "onBackClick");
        }
        // Hiding the loading view first cancels the timeout before the activity finishes.
        hideLoadingView();
        getActivity().finish();
    }

    @Override
    public String superCalled(int cmd, String json) {
        if (DebugLog.isDebug) {
            DebugLog.d(logTag, "superCall,cmd=" + cmd + "tjson=" + json);
        }
        // Command 230 carries the page's show and hide requests; every other command goes to the
        // base class.
        switch (cmd) {
            case 230:
                return handleFeeEvent(json);
            default:
                return super.superCalled(cmd, json);
        }
    }

    @Override
    public String superCalled(int cmd) {
        if (DebugLog.isDebug) {
            DebugLog.d(logTag, "superCall,cmd=" + cmd);
        }
        // These commands hand data to the page: 122 returns user info, 251 returns download
        // params, and 717 returns the intercept params.
        switch (cmd) {
            case 122:
                return UserAccountHelper.getUserInfoJson(getContext(),
                        false, false);
            case 251:
                return getDownloadParams();
            case 717:
                return getFeeInterceptParam();
            default:
                return super.superCalled(cmd);
        }
    }

    /**
     * Builds the intercept dialog parameters as a JSON string for the web page.
     *
     * @return the JSON string, or an empty string when there is no entity
     */
    protected String getFeeInterceptParam() {
        String str = "";
        if (feeEntity != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("hashOffsetTime", feeEntity.getTimestamp());
                object.put("text", feeEntity.getBannerUrl());
                object.put("entrance_source", feeEntity.getChannel());

                object.put("albumId", feeEntity.getSingerName());
                object.put("hash", feeEntity.getSongName());
                object.put("mixSongId", feeEntity.getSongId());
                object.put("singerName", feeEntity.getTitle());
                object.put("songName", feeEntity.getSubtitle());

                // The two booleans are sent as 1 or 0 rather than as JSON booleans.
                object.put("canShowPlayAdBtnV2", feeEntity.isCloseable() ? 1 : 0);
                object.put("canCancelClickOutSide", feeEntity.isTrial() ? 1 : 0);

                str = object.toString();
            } catch (Exception e) {
                str = "";
            }

            if (DebugLog.isDebug) {
                DebugLog.f(logTag, "getFeeFrontInterceptParm str:" + str);
            }
        }
        return str;
    }


    /**
     * Returns {"status":1}, or an empty string if building the JSON fails.
     */
    private String buildSuccessResult() {
        String str = "";
        if (TextUtils.isEmpty(str)) {
            try {
                JSONObject object = new JSONObject();
                object.put("status", 1);
                str = object.toString();
            } catch (Exception e) {
            }
        }
        return str;
    }

    private String handleFeeEvent(final String json) {
        // The work is posted to the main thread, and the method returns the status-1 result at
        // once, whether or not the JSON later parses.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(json);
                    int type = object.getInt("type");
                    int isShow = object.getInt("isShow");
                    // Only type 1 with isShow other than 1 acts. For example,
                    // {"type":1,"isShow":0} reveals the page, while {"type":1,"isShow":1} and any
                    // other type do nothing. Missing keys or bad JSON are silently ignored.
                    if (type == 1) {
                        if (isShow != 1) {
                            if (hasCallCloseLoading) {
                                return;
                            }
                            // If the dialog is already gone there is nothing to reveal behind it,
                            // so the page closes instead.
                            if (!isProgressShowing()) {
                                finishSelfWithoutAnimation();
                            } else {
                                // The flag must be set before hideLoadingView closes the dialog.
                                // Otherwise the dismiss listener would report a failure and
                                // finish, and showWebView would stay hidden.
                                hasCallCloseLoading = true;
                                hideLoadingView();
                                showWebView();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        return buildSuccessResult();
    }

    private boolean isProgressShowing() {
        return isProgressDialogShowing();
    }

    @Override
    protected void sendRechargeBroadcast() {
        if (DebugLog.isDebug) {
            DebugLog.f(logTag, "sendRechargeBroadcast mIsCanSendCancelEvent:" + canSendCancelEvent + ",mNeedSendPaySuccessEvent:" + needSendPaySuccessEvent);
        }
        // Suppressed after a login broadcast or once a pay success is pending, so no recharge or
        // cancel broadcast follows those cases.
        if (canSendCancelEvent && !needSendPaySuccessEvent) {
            super.sendRechargeBroadcast();
        }
    }

    private void sendPaySuccessBroadcast() {
        if (DebugLog.isDebug) {
            DebugLog.f(logTag, "sendPaySuccessBroadcast mNeedSendPaySuccessEvent:" + needSendPaySuccessEvent + ",mAlreadySendPaySuccessEvent:" + alreadySendPaySuccessEvent);
        }
        if (needSendPaySuccessEvent && !alreadySendPaySuccessEvent) {
            // The flag is set before finishing, so the later calls from onResume and onDestroyView
            // become no-ops.
            alreadySendPaySuccessEvent = true;
            finishSelfWithoutAnimation();
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.music_package_state_change"));
        }
    }

    private void initLoadingViews() {
        backgroundView = getBackgroundView();
        loadingView = getLoadingView();
        backgroundView.setBackgroundResource(com.zaltatro.common.R.drawable.bg_player);
    }


    @Override
    protected void showLoadingView() {
        if (DebugLog.isDebug) {
            DebugLog.f(logTag, "showLoadingView");
        }
    }

    @Override
    protected void showWebView() {
        if (DebugLog.isDebug) {
            DebugLog.f(logTag, "showWebView mIsDestroy:" + isDestroyed + ",hasCallCloseLoading:" + hasCallCloseLoading);
        }

        if (isDestroyed) {
            return;
        }
        // Until the page has asked to reveal itself, calls from the base class leave the web view
        // invisible.
        if (hasCallCloseLoading) {
            webView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            backgroundView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onRefreshClicked() {
        super.onRefreshClicked();
        // On this page a refresh does not retry: showRefreshBar shows a toast and closes the
        // activity.
        showRefreshBar();
    }

    @Override
    protected void showRefreshBar() {
        if (isDestroyed) {
            if (DebugLog.isDebug) {
                DebugLog.f(logTag, "showRefreshBar is destory");
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.f(logTag, "showRefreshBar");
            }
            // Marking the page as destroyed here makes a second timeout or refresh a no-op, and it
            // also blocks showWebView afterwards.
            isDestroyed = true;
            hideLoadingView();
            ToastUtils.show(getContext(), "网络繁忙，请稍后重试");
            getActivity().finish();
        }
    }

    private void setupWebLayout() {
        RelativeLayout.LayoutParams webViewLayoutParams = (RelativeLayout.LayoutParams) getWebLayout().getLayoutParams();
        // An anchor of 0 clears the BELOW rule, so the web layout is no longer placed under the
        // title bar and fills the content area.
        webViewLayoutParams.addRule(RelativeLayout.BELOW, 0);
        getWebLayout().setLayoutParams(webViewLayoutParams);
        webView.setBackground(null);
        contentView.setBackground(null);
        final View innerView = contentView.findViewById(com.zaltatro.android.remix.R.id.bu4);
        if (innerView != null) {
            innerView.setTag(null);
            innerView.setBackground(null);
        }
        getTitleDelegate().setTitleVisibility(View.GONE);
        getTitleDelegate().setBackVisibility(View.GONE);
        getTitleDelegate().refreshTitleBar();
        getTitleDelegate().resetBackground();

        // The web view starts invisible and only becomes visible through handleFeeEvent and
        // showWebView.
        webView.setVisibility(View.INVISIBLE);
    }

    private void hideLoadingView() {
        if (DebugLog.isDebug) {
            DebugLog.f(logTag, "hideLoadingView");
        }

        // Stopping the timeout together with closing the dialog means every path that hides the
        // loading state also cancels the timeout.
        stopTimeoutMonitor();
        closeProgressDialog();
    }

    private void registerLoginReceiver() {
        // The null check keeps the receiver registered at most once. unregisterLoginReceiver
        // clears it again.
        if (loginReceiver == null) {
            loginReceiver = new LoginSuccessReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zaltatro.android.user_login_success");
            BroadcastHelper.registerReceiver(loginReceiver, filter);
        }
    }

    private void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            BroadcastHelper.unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    private class LoginSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                // After a login, recharge and cancel broadcasts are no longer sent, and the page
                // closes after a 500 ms delay.
                canSendCancelEvent = false;
                if (DebugLog.isDebug) {
                    DebugLog.f(logTag, "onReceive USER_LOGIN_SUCCESS_ACTION");
                }
                new SafeHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishSelfWithoutAnimation();
                    }
                }, 500);
            }
        }

    }

    @Override
    public void onDestroyView() {
        if (DebugLog.isDebug) {
            DebugLog.f(logTag, "onDestroyView");
        }
        // Setting the flag first stops any late showWebView or showRefreshBar call from touching
        // views that are being torn down.
        isDestroyed = true;
        hideLoadingView();
        unregisterLoginReceiver();
        super.onDestroyView();

        // Runs last, so a pay success received while the page was not resumed is still broadcast
        // when the view goes away.
        sendPaySuccessBroadcast();
    }
}
