/*
 * Drives a page where the user verifies a phone number and then runs a subscribe, unsubscribe,
 * trial or validation flow, chosen by the subStatus passed in the intent. Taps post numbered
 * messages to workHandler, whose cases call the service APIs and record results through
 * UnicomFlowHelper. Each outcome is posted to uiHandler, which closes the progress dialog first
 * and then shows a toast or dialog. subStatus and needConfirm are the state that both handlers and
 * the click listener branch on, so applySubStatus must set them before any request. A countdown
 * timer paces repeat code requests.
 */
package com.zaltatro.android.monthlyproxy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.base.AppBaseDialog;
import com.zaltatro.android.app.dialog.confirm.CommonDialog;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.auth.entity.AuthResult;
import com.zaltatro.common.business.auth.protocol.AuthCheckProtocol;
import com.zaltatro.common.business.auth.protocol.VerifyCodeProtocol;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.business.unicom.UnicomStatTask;
import com.zaltatro.common.business.unicom.UnicomStateManager;
import com.zaltatro.common.business.unicom.api.ActivityQueryApi;
import com.zaltatro.common.business.unicom.api.DirectSubscribeApi;
import com.zaltatro.common.business.unicom.api.StatusQueryApi;
import com.zaltatro.common.business.unicom.api.SubscribeApi;
import com.zaltatro.common.business.unicom.api.TrialApi;
import com.zaltatro.common.business.unicom.api.ValidateApi;
import com.zaltatro.common.business.unicom.entity.ActivityInfo;
import com.zaltatro.common.business.unicom.entity.PopupInfo;
import com.zaltatro.common.business.unicom.entity.SubscribeResult;
import com.zaltatro.common.business.unicom.entity.UnicomStatusInfo;
import com.zaltatro.common.business.unicom.entity.VerifyCodeResult;
import com.zaltatro.common.business.unicom.util.TimeWindowUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 开通联通包月
 */
public class MonthlyProxyOpenCloseActivity extends DelegateActivity {

    // 验证码倒计时初始秒数
    private static int DEFAULT_COUNTDOWN = 31;
    Button getCodeButton;
    EditText phoneInput;
    EditText codeInput;
    Button actionButton;
    TextView noticeTextView;
    TextView descTextView;

    private ProgressDialog progressDialog;
    /**
     * This is set to the activity itself in onCreate and is null before that, so nothing that uses
     * it may run earlier.
     */
    Context context;

    /**
     * Built once in onCreate and reused by the msgShowTrialConfirm case. Its positive button
     * resubmits the request with openType 2.
     */
    private CommonDialog alreadyOpenedDialog;

    /**
     * This status is used when the intent carries no "subscribe_info" extra, and it is handled the
     * same way as status 1.
     */
    private final int defaultStatus = 5;

    /**
     * Derived from subStatus by isSubscribedStatus: true for 1, 3, 5 and 10, false for 2 and 4. It
     * is passed to the subscribe and trial requests. On a "000000" subscribe result it decides
     * between saving a subscription and saving an unsubscription.
     */
    private boolean needConfirm = true;


    // 手机号码
    String phoneNumber;

    // 订购状态
    int subStatus = 0;

    // 打开入口
    private int pathAccessToUnicom = 0;

    // 开通方式（intent 参数 openId）
    private int openType = 0;

    /**
     * These ids belong to workHandler only. Some values, such as 1, 3 and 8, also appear among the
     * uiHandler ids below. Each handler has its own switch, so a message must be sent to the
     * handler its id belongs to.
     */
    private final int msgCheckStatus = 1;
    private final int msgSubscribe = 3;
    private final int msgTry = 4;
    private final int msgVerify = 5;
    private final int msgCheckCode = 7;
    private final int msgSendCode = 8;
    private final int msgRequestCode = 9;
    private final int msgActivate = 10;

    /**
     * 在工作线程中处理各类接口请求
     */
    final Handler workHandler = new SafeHandler(this.getWorkLooper()) {

        // Every case runs on the looper from getWorkLooper(). Cases reach the user only by posting
        // to uiHandler, which makes all view changes.
        @Override
        public void handleMessage(Message msg) {
            // Without a network the message is dropped after a toast, and no uiHandler message
            // follows.
            if (!DisplayUtils.isNetworkAvailable(context)) {
                showToast(com.zaltatro.android.remix.R.string.c2a);
                return;
            }

            // A finishing activity starts no further requests.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                // This case serves both opening and, when needConfirm is false, cancelling.
                // msgSubscribe routes status 2 here after its status check confirms the package is
                // open.
                case msgCheckStatus:
                    if (UnicomFlowHelper.isUnicomUser()) {
                        SubscribeResult result;
                        // openType 2 is set by the alreadyOpenedDialog positive button, and 1
                        // comes from the intent's "openId" extra. Any other value uses the regular
                        // request, which sends the verify code, phone number and order parameter
                        // stored in UnicomFlowHelper.
                        if (openType == 2) {
                            result = new DirectSubscribeApi().requestConfirmed();
                        } else if (openType == 1) {
                            result = new DirectSubscribeApi().requestDirect();
                        } else {
                            SubscribeApi monthlyProxyAPI = new SubscribeApi();
                            result = monthlyProxyAPI.request(UnicomFlowHelper.verifyCode, UnicomFlowHelper.phoneNumber, UnicomFlowHelper.orderParam, needConfirm);
                        }
                        String code = result.getResultCode();
                        // An empty result code counts as a lost response. When opening, if
                        // UnicomFlowHelper already reports the service open locally, the refresh
                        // dialog and stat 16 are shown as on success; otherwise the network-error
                        // toast appears.
                        if (TextUtils.isEmpty(code)) {
                            if (needConfirm) {
                                if (UnicomFlowHelper.isOpenedLocally()) {
                                    uiHandler.sendEmptyMessage(msgRefreshStatus);
                                    StatisticsManager.onEvent(new UnicomStatTask(MonthlyProxyOpenCloseActivity.this, 16));
                                } else {
                                    uiHandler.sendEmptyMessage(msgNetworkError);
                                }
                            } else {
                                uiHandler.sendEmptyMessage(msgNetworkError);
                            }
                        } else {
                            if (code.equals("")
                                    || code.equals("")
                                    || code.equals("")) {
                                uiHandler.sendEmptyMessage(msgShowTrialConfirm);
                            } else if ("000000".equals(code)) {
                                // needConfirm true means an opening request; false falls through
                                // to the unsubscribe branch below.
                                if (needConfirm) {
                                    int imsiResult;
                                    // imsiResult is 1 only for active type 6, and it selects the
                                    // first event of each pair in the switch below.
                                    if (6 == result.getActiveType()) {
                                        StatisticsManager.onEvent(new UnicomStatTask(MonthlyProxyOpenCloseActivity.this, 73));
                                        imsiResult = 1;
                                    } else {
                                        if (1 == result.getActiveType()) {
                                            StatisticsManager.onEvent(new UnicomStatTask(MonthlyProxyOpenCloseActivity.this, 74));
                                        }
                                        imsiResult = 0;
                                    }

                                    int pathEvent;
                                    // Example: pathAccessToUnicom 3 with active type 6 gives event
                                    // 83, and any other active type gives 84. A path outside 1 to
                                    // 4 leaves pathEvent at 0, and path 0 sends no event.
                                    switch (pathAccessToUnicom) {
                                        case 1:
                                            pathEvent = imsiResult != 0 ? 75 : 76;
                                            break;
                                        case 2:
                                            pathEvent = imsiResult != 0 ? 77 : 78;
                                            break;
                                        case 3:
                                            pathEvent = imsiResult != 0 ? 83 : 84;
                                            break;
                                        case 4:
                                            pathEvent = imsiResult != 0 ? 88 : 89;
                                            break;
                                        default:
                                            pathEvent = 0;
                                            break;
                                    }
                                    if (pathAccessToUnicom != 0) {
                                        StatisticsManager.onEvent(new UnicomStatTask(MonthlyProxyOpenCloseActivity.this, pathEvent));
                                    }

                                    // Active type 4 switches the page to status 2 before
                                    // msgRefreshStatus is posted, so the result dialog is built
                                    // for status 2 rather than for the starting status.
                                    if (result.getActiveType() == 4 && subStatus != 5) {
                                        subStatus = 2;
                                        UnicomFlowHelper.saveActivated(TimeWindowUtils.getCurrentTime(), UnicomFlowHelper.phoneNumber, result.getStartTime(), result.getEndTime());
                                        uiHandler.sendEmptyMessage(msgRefreshStatus);
                                        StatisticsManager.onEvent(new UnicomStatTask(MonthlyProxyOpenCloseActivity.this, 10));
                                    } else {
                                        // This is the ordinary opening outcome. The subscription
                                        // is saved with its start time and order info, the refresh
                                        // dialog is queued, and stat 16 is logged before the popup
                                        // follow-up.
                                        UnicomFlowHelper.saveSubscribed(TimeWindowUtils.getCurrentTime(), UnicomFlowHelper.phoneNumber, result.getStartTime(), result.getOrderInfo());
                                        uiHandler.sendEmptyMessage(msgRefreshStatus);
                                        StatisticsManager.onEvent(new UnicomStatTask(MonthlyProxyOpenCloseActivity.this, 16));
                                        // The activity query runs once per shown popup. Clearing
                                        // the popup info afterwards stops a later success from
                                        // querying or broadcasting again.
                                        if (UnicomFlowHelper.getPopupInfo() != null && UnicomFlowHelper.getPopupInfo().isShown()) {
                                            ActivityInfo confirmResult =
                                                    new ActivityQueryApi().query(UnicomFlowHelper.phoneNumber);
                                            if (confirmResult.hasActivity()) {
                                                Intent mIntent = new Intent("com.zaltatro.android.notification_unicom_activity_refresh");
                                                mIntent.putExtra("activity_key", confirmResult.getActivityKey());
                                                BroadcastHelper.sendBroadcast(mIntent);
                                            }
                                            UnicomFlowHelper.setPopupInfo((PopupInfo) null);
                                        }
                                        // The broader Unicom state is refreshed only after the
                                        // local record has been saved above.
                                        UnicomFlowHelper.refreshUnicomState(MonthlyProxyOpenCloseActivity.this);
                                    }
                                } else {

                                    // On the cancellation path the order info is saved as
                                    // unsubscribed and stat 18 is logged.
                                    UnicomFlowHelper.saveUnsubscribed(TimeWindowUtils.getCurrentTime(), UnicomFlowHelper.phoneNumber, result.getOrderInfo());
                                    uiHandler.sendEmptyMessage(msgRefreshStatus);
                                    StatisticsManager.onEvent(new UnicomStatTask(MonthlyProxyOpenCloseActivity.this, 18));

                                }
                            } else if ("".equals(code) || "".equals(code)) {
                                uiHandler.sendEmptyMessage(msgCodeInvalid);
                            } else if ("".equals(code)) {
                                UnicomFlowHelper.saveSubscribed(TimeWindowUtils.getCurrentTime(), UnicomFlowHelper.phoneNumber, result.getStartTime(), result.getOrderInfo());
                                uiHandler.sendEmptyMessage(msgAlreadyOpened);
                            } else if ("".equals(code)) {
                                if (!needConfirm) {
                                    subStatus = 2;
                                    UnicomFlowHelper.saveUnsubscribed(TimeWindowUtils.getCurrentTime(), UnicomFlowHelper.phoneNumber, result.getOrderInfo());
                                    uiHandler.sendEmptyMessage(msgShowOpenDialog);
                                } else {
                                    uiHandler.sendEmptyMessage(msgOperationFail);
                                }
                            } else if (code.equals("1601")
                                    || code.startsWith("16")) {
                                // Any code starting with "16", 1601 included, shows the server's
                                // message. When that message is empty, a fallback chosen by
                                // needConfirm is used.
                                String message = result.getMessage();
                                if (TextUtils.isEmpty(message)) {
                                    if (needConfirm) {
                                        message = "";
                                    } else {
                                        message = "";
                                    }
                                }
                                Message msgbox = uiHandler.obtainMessage(msgShowMessage);
                                msgbox.obj = message;
                                uiHandler.sendMessage(msgbox);
                            } else {
                                uiHandler.sendEmptyMessage(msgOperationFail);
                            }
                        }
                    } else {
                        uiHandler.sendEmptyMessage(msgOperationFail);
                    }
                    break;
                // This is a check before cancelling: the package status is queried first, and only
                // an opened package continues. Status 2 continues to msgCheckStatus and status 4
                // to msgOpenTrialError; other statuses post nothing.
                case msgSubscribe:
                    if (UnicomFlowHelper.isUnicomUser() && DisplayUtils.isPhoneNumber(UnicomFlowHelper.phoneNumber)) {
                        UnicomStatusInfo subInfo = new StatusQueryApi().query(UnicomFlowHelper.phoneNumber);
                        String resultCode = subInfo.getResultCode();
                        // An empty code and "time_error" are both reported as network errors.
                        if (TextUtils.isEmpty(resultCode)) {
                            uiHandler.sendEmptyMessage(msgNetworkError);
                        } else if (resultCode.equals("time_error")) {
                            uiHandler.sendEmptyMessage(msgNetworkError);
                        } else if (resultCode.equals("000000")) {
                            // The queried status is saved before the follow-up message is queued
                            // on this same handler, which runs it only after this case returns.
                            if (subInfo.isOpened()) {

                                UnicomFlowHelper.saveStatusInfo(TimeWindowUtils.getCurrentTime(), subInfo);
                                if (subStatus == 2) {
                                    workHandler.sendEmptyMessage(msgCheckStatus);
                                } else if (subStatus == 4) {
                                    workHandler.sendEmptyMessage(msgOpenTrialError);
                                }
                            } else {
                                // If the package is not opened, status 2 gets the no-package
                                // dialog and status 4 the trial-not-opened toast.
                                if (subStatus == 2) {
                                    uiHandler.sendEmptyMessage(msgNoPackage);
                                } else if (subStatus == 4) {
                                    uiHandler.sendEmptyMessage(msgTrialOpenedError);
                                }
                            }
                        } else {
                            uiHandler.sendEmptyMessage(msgOperationFail);
                        }
                    } else {
                        uiHandler.sendEmptyMessage(msgOperationFail);
                    }
                    break;
                // Both code-request paths end in msgRequestCode; this case only forwards to it.
                case msgVerify:
                    workHandler.sendEmptyMessage(msgRequestCode);
                    break;
                // This id is declared among the UI ids but handled here, and it runs the trial
                // request. subStatus 3 opens a trial and 4 cancels one, both through TrialApi.
                case msgOpenTrialError:
                    // When the user check or the phone check fails, this case posts nothing,
                    // whereas the other request cases post msgOperationFail.
                    if (UnicomFlowHelper.isUnicomUser() && DisplayUtils.isPhoneNumber(UnicomFlowHelper.phoneNumber)) {
                        TrialApi trialApi = new TrialApi();
                        // No order parameter is sent for trials, unlike the regular subscribe
                        // request, which passes UnicomFlowHelper.orderParam.
                        SubscribeResult result = trialApi.request(UnicomFlowHelper.verifyCode, UnicomFlowHelper.phoneNumber, null, needConfirm);
                        String code = result.getResultCode();
                        if (TextUtils.isEmpty(code)) {
                            uiHandler.sendEmptyMessage(msgNetworkError);
                        } else if ("000000".equals(code)) {
                            // On "000000" the outcome depends on subStatus. Status 3 records an
                            // opened trial, or an activation when the active type is 4, and then
                            // refreshes state. Status 4 records the trial as cancelled and logs
                            // stat 20.
                            if (subStatus == 3) {
                                if (result.getActiveType() == 4 && subStatus != 5) {
                                    subStatus = 2;
                                    UnicomFlowHelper.saveActivated(TimeWindowUtils.getCurrentTime(), UnicomFlowHelper.phoneNumber, result.getStartTime(), result.getEndTime());
                                    uiHandler.sendEmptyMessage(msgRefreshStatus);
                                    StatisticsManager.onEvent(new UnicomStatTask(MonthlyProxyOpenCloseActivity.this, 10));
                                } else {
                                    StatisticsManager.onEvent(new UnicomStatTask(MonthlyProxyOpenCloseActivity.this, 17));
                                    UnicomFlowHelper.saveTrialOpened(TimeWindowUtils.getCurrentTime(), UnicomFlowHelper.phoneNumber, result.getOrderInfo(), result.getStartTime(), result.getTrialInfo());
                                    uiHandler.sendEmptyMessage(msgRefreshStatus);
                                }
                                UnicomFlowHelper.refreshUnicomState(MonthlyProxyOpenCloseActivity.this);
                            } else if (subStatus == 4) {
                                StatisticsManager.onEvent(new UnicomStatTask(MonthlyProxyOpenCloseActivity.this, 20));
                                UnicomFlowHelper.saveTrialCanceled(TimeWindowUtils.getCurrentTime(), UnicomFlowHelper.phoneNumber, result.getStartTime(), result.getEndTime());
                                uiHandler.sendEmptyMessage(msgRefreshStatus);
                            }
                        } else if ("".equals(code)) {
                            uiHandler.sendEmptyMessage(msgProvinceClosed);
                        } else if ("".equals(code)) {
                            uiHandler.sendEmptyMessage(msgTrialNotAvailable);
                        } else if ("".equals(code) || "".equals(code)) {
                            uiHandler.sendEmptyMessage(msgTrialOpenedError);
                        } else if ("".equals(code) || "".equals(code)) {
                            uiHandler.sendEmptyMessage(msgCodeInvalid);
                        } else if ("".equals(code) && subStatus == 3) {
                            StatisticsManager.onEvent(new UnicomStatTask(MonthlyProxyOpenCloseActivity.this, 17));
                            UnicomFlowHelper.saveTrialOpened(TimeWindowUtils.getCurrentTime(), UnicomFlowHelper.phoneNumber, result.getOrderInfo(), result.getStartTime(), result.getTrialInfo());
                            uiHandler.sendEmptyMessage(msgRefreshStatus);
                        } else if (code.equals("1601")
                                || code.startsWith("16")) {
                            // The fallback text depends on whether subStatus is 3 or any other
                            // status.
                            String message = result.getMessage();
                            if (TextUtils.isEmpty(message)) {
                                if (subStatus == 3) {
                                    message = "";
                                } else {
                                    message = "取消试用出错";
                                }
                            }
                            Message msgbox = uiHandler.obtainMessage(msgShowMessage);
                            msgbox.obj = message;
                            uiHandler.sendMessage(msgbox);
                        } else if ("".equals(code)) {
                            uiHandler.sendEmptyMessage(msgShowTrialDialog);
                        } else {
                            uiHandler.sendEmptyMessage(msgOperationFail);
                        }
                    }
                    break;
                // Validates the code for status 10; $7$1 sends message 8 here after its own auth
                // check passes.
                case msgSendCode:
                    if (UnicomFlowHelper.isUnicomUser() && DisplayUtils.isPhoneNumber(UnicomFlowHelper.phoneNumber)) {
                        ValidateApi validateApi = new ValidateApi();
                        // One timestamp is used for both the request and the saved status, so the
                        // two match.
                        String time = TimeWindowUtils.getCurrentTime();
                        UnicomStatusInfo statusInfo = validateApi.request(UnicomFlowHelper.phoneNumber, time, UnicomFlowHelper.verifyCode);
                        // The response is tagged with the requesting number before it is saved.
                        statusInfo.setPhoneNumber(UnicomFlowHelper.phoneNumber);
                        String resultCode = statusInfo.getResultCode();
                        if ("000000".equals(resultCode)) {
                            UnicomFlowHelper.saveStatusInfo(time, statusInfo);
                            if (DebugLog.isDebug) {
                                DebugLog.d("unicom", "notification_setting_refresh");
                            }
                            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.notification_setting_refresh"));
                            // Status 1 shows the refresh dialog with stat 47. Any other status
                            // opens createOpenDialog, whose confirm button rebuilds the page for
                            // status 1.
                            if (statusInfo.getStatus() == 1) {
                                uiHandler.sendEmptyMessage(msgRefreshStatus);
                                StatisticsManager.onEvent(new UnicomStatTask(MonthlyProxyOpenCloseActivity.this, 47));
                            } else {
                                uiHandler.sendEmptyMessage(msgShowAlreadyDialog);
                            }
                            // The shared Unicom state is refreshed only when UnicomFlowHelper
                            // reports that it needs it.
                            if (UnicomFlowHelper.needStateRefresh()) {
                                UnicomFlowHelper.refreshUnicomState(MonthlyProxyOpenCloseActivity.this);
                            }
                        } else if ("".equals(resultCode) || "".equals(resultCode)) {
                            uiHandler.sendEmptyMessage(msgShowAlreadyDialog);
                        } else if ("".equals(resultCode)) {
                            uiHandler.sendEmptyMessage(msgCodeInvalid);
                        } else if ("".equals(resultCode)) {
                            uiHandler.sendEmptyMessage(msgOperationFail);
                        } else if ("".equals(resultCode) || "".equals(resultCode)) {
                            uiHandler.sendEmptyMessage(msgCodeInvalid);
                        } else {
                            // Unmatched result codes here show the network-error toast, not the
                            // operation-fail toast used in the other cases.
                            uiHandler.sendEmptyMessage(msgNetworkError);
                        }
                    } else {
                        uiHandler.sendEmptyMessage(msgOperationFail);
                    }
                    break;
                // Uses the number typed into the activity, not the one in UnicomFlowHelper. An
                // empty number posts nothing.
                case msgRequestCode:
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        VerifyCodeProtocol codeAPI = new VerifyCodeProtocol();
                        VerifyCodeResult authCode = codeAPI.request(context, phoneNumber);
                        String resultCode = authCode.getResultCode();
                        if ("000000".equals(resultCode)) {
                            // 请求验证码成功时保存该手机号
                            UnicomFlowHelper.phoneNumber = phoneNumber;
                            // From here on, $7 requires the typed number to equal the stored one
                            // before it will verify a code.
                            uiHandler.sendEmptyMessage(msgSendSuccess);
                        } else if ("".equals(resultCode)) {
                            uiHandler.sendEmptyMessage(msgShowCodeToast);
                        } else if ("".equals(resultCode)) {
                            uiHandler.sendEmptyMessage(msgShowAlreadyDialog);
                        } else {
                            Message msgbox = Message.obtain();
                            msgbox.what = msgOperationFail;
                            msgbox.obj = authCode.getResultCode();
                            uiHandler.sendMessage(msgbox);
                        }
                    }
                    break;
                // Loads the description texts and, when a map is returned, passes it to the
                // msgShowPriceText case on the UI side.
                case msgActivate:
                    DescriptionLoader descriptionLoader = new DescriptionLoader();
                    HashMap<String, Spanned> descriptions = descriptionLoader.load();
                    if (descriptions != null) {
                        uiHandler.obtainMessage(msgShowPriceText, descriptions).sendToTarget();
                    }
                    break;
            }
        }
    };


    // 界面消息
    private final int msgSendSuccess = 0;
    /**
     * These ids belong to uiHandler. msgOpenTrialError is declared here but handled by
     * workHandler, and its value, 3863, is unique across both sets.
     */
    private final int msgOperationFail = 1;
    private final int msgAlreadyOpened = 2;
    private final int msgRefreshStatus = 3;
    private final int msgFinish = 4;
    private final int msgNoPackage = 5;
    private final int msgCodeInvalid = 6;
    private final int msgProvinceClosed = 7;
    private final int msgNetworkError = 8;
    private final int msgOpenTrialError = 3863;
    private final int msgTrialNotAvailable = 3864;
    private final int msgTrialOpenedError = 3865;
    private final int msgShowOpenDialog = 3872;
    private final int msgShowCodeToast = 3873;
    private final int msgShowAlreadyDialog = 3874;
    private final int msgShowProgress = 3875;
    private final int msgShowMessage = 3892;// 展示消息
    private final int msgShowPriceText = 3893;
    private final int msgDismissProgress = 3894;//关闭进度对话框
    private final int msgShowTrialDialog = 3895;
    private final int msgShowTrialConfirm = 3896;

    /**
     * Makes the view changes for results posted from workHandler and from $7$1.
     */
    final Handler uiHandler = new SafeHandler() {

        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after finish() are ignored, so no dialog opens on a closing
            // activity.
            if (isFinishing()) {
                return;
            }

            // Every message closes the progress dialog first, so msgDismissProgress has nothing
            // else to do and each result replaces the spinner.
            dismissProgressDialog();
            switch (msg.what) {
                case msgSendSuccess:
                    showToast("发送成功, 请稍后查收短信。");
                    // 发送成功后，启动计时器
                    countdownSeconds = DEFAULT_COUNTDOWN;
                    // A new Timer starts on each successful send, and the countdown then ticks
                    // down from 31.
                    startCountdown();
                    break;
                case msgOperationFail:
                    showToast("此次操作失败。");
                    break;
                // createOpenDialog also sends a main refresh broadcast when it builds the dialog.
                case msgShowAlreadyDialog:
                    createOpenDialog().show();
                    break;
                // The dialog follows subStatus at the moment this runs, and the work handler may
                // have changed it to 2 just before posting.
                case msgRefreshStatus:
                    showResultDialog(subStatus);
                    break;
                // Status 7 is passed to showResultDialog, which hands any value other than 2 and
                // 10 to setMessageByState.
                case msgTrialNotAvailable:
                    showResultDialog(7);
                    break;
                case msgCodeInvalid:
                    showToast("验证码已过期或者验证码错误。");
                    break;
                case msgFinish:
                    showToast("");
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.notification_unicom_main_refresh"));
                    finish();
                    break;
                case msgTrialOpenedError:
                    showToast("该手机号没有试用联通包月服务。");
                    break;
                // The activity closes only when the user dismisses this dialog, and it sends a
                // main refresh broadcast first.
                case msgAlreadyOpened:
                    Dialog dialog = createMessageDialog("您的手机号此前已开通本服务, 无需重复开通(重复开通不会重复扣费)。", com.zaltatro.android.remix.R.string.vx);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.notification_unicom_main_refresh"));
                            finish();
                        }
                    });
                    dialog.show();
                    break;
                case msgNoPackage:
                    createMessageDialog("该手机号没有订购联通包月服务。", R.string.btn_iknow).show();
                    break;
                case msgProvinceClosed:
                    createMessageDialog("抱歉，您的手机号所属省份运营商暂未开放此服务。", R.string.btn_iknow).show();
                    break;
                case msgNetworkError:
                    showToast("");
                    break;
                // A null or non-String obj leaves the text empty; only a String is shown.
                case msgShowMessage:
                    String s = "";
                    if (msg.obj != null && msg.obj instanceof String) {
                        s = (String) msg.obj;
                        if (TextUtils.isEmpty(s)) {
                            s = "";
                        }
                    }
                    createMessageDialog(s, R.string.btn_iknow).show();
                    break;
                // Shows the dialog built in onCreate. Its confirm button sends msgCheckStatus with
                // openType 2.
                case msgShowTrialConfirm:
                    alreadyOpenedDialog.show();
                    break;
                case msgShowOpenDialog:
                    showResultDialog(9);
                    break;
                case msgShowCodeToast:
                    showToast("");
                    break;
                case msgShowTrialDialog:
                    createMessageDialog("您已开通过试用或正式服务,无法开通试用。", R.string.btn_iknow).show();
                    break;
                // The button label and description follow subStatus. Statuses 1 and 5 share the
                // "open" text, status 10 uses "active", and statuses 2 and 4 hide both text views.
                case msgShowPriceText:
                    HashMap<String, Spanned> map = (HashMap<String, Spanned>) msg.obj;
                    if (subStatus == 1 || subStatus == 5) {
                        actionButton.setText(R.string.confirm_services);
                        noticeTextView.setText("");
                        descTextView.setText(map.get("open"));
                    } else if (subStatus == 2) {
                        actionButton.setText(R.string.unsub_services);
                        noticeTextView.setVisibility(View.GONE);
                        descTextView.setVisibility(View.GONE);
                    } else if (subStatus == 3) {
                        actionButton.setText(R.string.confirm_try);
                        noticeTextView.setText("");
                        descTextView.setText(map.get(""));
                    } else if (subStatus == 4) {
                        actionButton.setText(R.string.btn_try_cancel);
                        noticeTextView.setVisibility(View.GONE);
                        descTextView.setVisibility(View.GONE);
                    } else if (subStatus == 10) {

                        actionButton.setText(R.string.confirm_validate);
                        noticeTextView.setText("");
                        descTextView.setText(map.get("active"));
                    }
                    break;
                case msgDismissProgress:
                    dismissProgressDialog();
                    break;
            }


        }

    };

    /**
     * Lets the background task in $7$1 request a progress dialog: sendProgressMessage posts here,
     * and the dialog is shown on this handler's thread.
     */
    Handler progressHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The string resource id travels in arg1 and becomes the dialog message.
            if (msg.what == msgShowProgress) {
                showProgressDialog(msg.arg1);
            }
        }
    };
    /**
     * Created by startCountdown and cancelled in initViews and onDestroy.
     */
    Timer countdownTimer;

    /**
     * 验证码倒计时
     */
    int countdownSeconds = DEFAULT_COUNTDOWN;
    /**
     * Receives one tick per second from the timer task and updates the code button.
     */
    Handler countdownHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace from 31: the first tick shows 30, the thirtieth shows 1, and the thirty-first
            // restores the button and code input. Later ticks repeat that restore, because the
            // value stays at 1.
            if (countdownSeconds > 1) {
                countdownSeconds--;
                getCodeButton.setText(countdownSeconds + "秒后重新获取");
                getCodeButton.setEnabled(false);
            } else if (countdownSeconds == 1) {
                getCodeButton.setText("");
                getCodeButton.setEnabled(true);
                codeInput.setEnabled(true);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zaltatro.android.remix.R.layout.c0u);

        context = this;

        // applySubStatus sets the status and builds all views before the rest of onCreate runs.
        applySubStatus(getIntent().getIntExtra("subscribe_info", defaultStatus));

        // openType selects the subscribe call in the msgCheckStatus case: 1 is the direct request,
        // 2 the confirmed request, and anything else the regular code-based request.
        openType = getIntent().getIntExtra("openId", 0);


        alreadyOpenedDialog = new CommonDialog(getActivity());
        alreadyOpenedDialog.setMessageText(getString(R.string.unicom_dialog_already_opened));
        alreadyOpenedDialog.setTitleVisibility(0);
        alreadyOpenedDialog.setPositiveButtonText(getString(R.string.confirm_services));
        alreadyOpenedDialog.setOnPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                sendProgressMessage(R.string.progress_text_content_sub_proxy);
                // Setting openType to 2 makes the following msgCheckStatus use the confirmed
                // request, and the value stays set for any later request on this page.
                MonthlyProxyOpenCloseActivity.this.openType = 2;
                workHandler.sendEmptyMessage(msgCheckStatus);
                alreadyOpenedDialog.dismiss();
            }
        });
        alreadyOpenedDialog.setOnNegativeClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                alreadyOpenedDialog.dismiss();
            }
        });

    }

    /**
     * Sets the status and the state derived from it, then rebuilds the views. createOpenDialog's
     * confirm button also calls it with 1 to turn the page into the opening flow.
     */
    private void applySubStatus(int status){
        subStatus = status;
        needConfirm = isSubscribedStatus(subStatus);

        // Passing the current value as the default keeps it when the intent has no such extra.
        pathAccessToUnicom = getIntent().getIntExtra("path_access_to_unicom", pathAccessToUnicom);

        if (DebugLog.isDebug) {
            DebugLog.d("unicom", " subUnicomStatus =  " + subStatus);
        }
        initViews();
    }

    private void initViews() {
        // 标题栏委托
        this.enableTitleDelegate();
        initDelegates();
        this.getTitleDelegate().setTitle(R.string.verify_mobile_number);
        getTitleDelegate().setMenuVisible(false);

        getCodeButton = (Button) findViewById(com.zaltatro.android.remix.R.id.lc);
        phoneInput = (EditText) findViewById(com.zaltatro.android.remix.R.id.cms);

        // The phone field is prefilled from UnicomStateManager, and the user can edit it before
        // requesting a code.
        phoneInput.setText(UnicomStateManager.getInstance().getPhoneNumber());

        getCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }

                // The typed number is kept in phoneNumber, which the msgRequestCode case sends the
                // request to.
                phoneNumber = phoneInput.getText().toString().trim();
                boolean online = EnvManager.isOnline();
                if (!online) {
                    DisplayUtils.showOfflineTip(getActivity());
                    return;
                }
                if (!DisplayUtils.isNetworkAvailable(context)) {
                    showToast("");
                    return;
                }

                // A request outside the TimeWindowUtils window is refused with a toast, and no
                // code is requested.
                if (!TimeWindowUtils.isInTimeWindow()) {
                    showToast("");
                    return;
                }
                if (DisplayUtils.isPhoneNumber(phoneNumber)) {
                    sendProgressMessage(R.string.progress_text_content_vcode);
                    // Status 10 posts msgRequestCode directly. Other statuses go through
                    // msgVerify, which forwards to the same case.
                    if (subStatus == 10) {//激活状态点击获取验证码按钮
                        workHandler.sendEmptyMessage(msgRequestCode);
                    } else {
                        workHandler.sendEmptyMessage(msgVerify);
                    }
                    codeInput.requestFocus();
                } else {
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        showToast("手机号不存在, 请输入正确手机号。");
                    } else {
                        showToast("");
                    }
                }
                // This trace is logged for valid and invalid numbers alike, but the early returns
                // above skip it.
                BackgroundServiceUtil.trace(new EasyTraceTask(getApplicationContext(), EasyTraceEvent.GET_VERIFY_CODE_CLICK));
            }
        });

        // 计时器清空
        if (countdownTimer != null) {
            // Stops a countdown left over from an earlier run, since applySubStatus can rebuild
            // the page while a timer is active.
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // Drops a queued tick so the reset button is not changed right after this.
        countdownHandler.removeMessages(1);
        countdownSeconds = DEFAULT_COUNTDOWN;
        getCodeButton.setText(R.string.love_get_verifiy_code_btn);
        getCodeButton.setEnabled(true);

        noticeTextView = (TextView) findViewById(com.zaltatro.android.remix.R.id.ck9);
        descTextView = (TextView) findViewById(com.zaltatro.android.remix.R.id.ck7);
        actionButton = (Button) findViewById(com.zaltatro.android.remix.R.id.mh);

        DescriptionLoader descriptionLoader = new DescriptionLoader();
        HashMap<String, Spanned> map = descriptionLoader.load();
        if(map == null || map.size() == 0){
            if (map == null) {
                map = new HashMap<String, Spanned>();
            }
            map.put("open",Html.fromHtml(context.getResources().getString(com.zaltatro.android.remix.R.string.cvg)));
            map.put("", Html.fromHtml(context.getResources().getString(com.zaltatro.android.remix.R.string.cvh)));
            map.put("active",Html.fromHtml(context.getResources().getString(com.zaltatro.android.remix.R.string.cuh)));
        }

        codeInput = (EditText) findViewById(com.zaltatro.android.remix.R.id.e96);
        codeInput.setText("");
        // A new listener is attached each time initViews runs, replacing the previous one.
        actionButton.setOnClickListener(new MonthlyProxyOpenCloseActivity$7(this));

        // Uses the same status-to-label mapping as the msgShowPriceText case.
        if (subStatus != 1 && subStatus != 5) {
            if (subStatus == 2) {
                actionButton.setText(R.string.unsub_services);
            } else if (subStatus == 3) {
                actionButton.setText(R.string.confirm_try);
            } else if (subStatus == 4) {
                actionButton.setText(R.string.btn_try_cancel);
            } else if (subStatus == 10) {
                actionButton.setText(R.string.confirm_validate);
            }
        } else {
            actionButton.setText(R.string.confirm_services);
        }

        ImageView leftAreaIV = (ImageView) findViewById(com.zaltatro.android.remix.R.id.z3);
        leftAreaIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                finish();
            }
        });

        // The page-show events are logged on every initViews, so a rebuild through applySubStatus
        // logs them again.
        StatisticsManager.onEvent(new UnicomStatTask(this, 90));
        BackgroundServiceUtil.trace(new EasyTraceTask(getApplicationContext(), EasyTraceEvent.VERIFY_PAGE_SHOW));
    }

    /**
     * Used when the number is found without the package. Confirm rebuilds the page for status 1,
     * and cancel closes the activity.
     */
    private Dialog createOpenDialog() {
        MonthlyProxyDialog dialog = new MonthlyProxyDialog(this, new AppBaseDialog.DialogCallback() {

            @Override
            public void onConfirm(Bundle arg0) {
                applySubStatus(1);
            }

            @Override
            public void onCancel(Bundle arg0) {
                finish();
            }
        });
        // The broadcast goes out when the dialog is built, before it is shown.
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.notification_unicom_main_refresh"));
        dialog.setMessage("你的手机号码未开通酷狗免流量畅听包。");
        dialog.setPositiveText(R.string.open_service);
        return dialog;
    }

    /**
     * msgtype is a status value. For 10 and 2 the text is chosen here from the stored active
     * state, and every other value goes to setMessageByState. The only visible button closes the
     * activity.
     */
    private void showResultDialog(int msgtype) {
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.notification_unicom_main_refresh"));
        MonthlyProxyDialog dialog = new MonthlyProxyDialog(context, new AppBaseDialog.DialogCallback() {
            @Override
            public void onConfirm(Bundle arg0) {
                finish();
            }

            @Override
            public void onCancel(Bundle arg0) {
            }
        });
        int subActive = UnicomStateManager.getInstance().getActiveState();
        String number = UnicomStateManager.getInstance().getPhoneNumber();
        // For 10, active state 4 gives the text that includes the stored number, with an empty
        // string in its place when none is stored.
        if (msgtype == 10) {
            dialog.setMessage(subActive == 4 ?
                    getString(R.string.unicom_dialog_new_active_ok_content1, number == null ? "" : number) :
                    getString(R.string.unicom_dialog_new_active_ok_content2));
        } else if (msgtype == 2) {
            // Active state 7 selects the alternative unsubscribe text.
            if (subActive != 7 && subActive != 7) {
                dialog.setMessage(getString(R.string.sucess_unsub));
            } else {
                dialog.setMessage(getString(R.string.unicom_dialog_new_unsub_before_72_content));
            }
        } else {
            dialog.setMessageByState(msgtype);
        }
        dialog.setNegativeVisibility(View.GONE);
        dialog.setPositiveText(R.string.btn_iknow);
        dialog.show();
    }

    /**
     * 消息提醒对话框
     *
     * @param content 提示内容
     * @param btnTxt  按钮文字资源
     */
    private Dialog createMessageDialog(String content, int btnTxt) {
        return MonthlyProxyDialog.createTipDialog(getActivity(), content, btnTxt);
    }

    /**
     * 显示进度窗口
     */

    final void sendProgressMessage(int resId) {
        // Posting instead of showing the dialog directly lets code running on other threads call
        // this method.
        Message msg = new Message();
        msg.what = msgShowProgress;
        msg.arg1 = resId;
        progressHandler.sendMessage(msg);
    }

    public void showProgressDialog(int message) {
        // A single ProgressDialog is reused, and later calls only change its message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(getString(message));

        // The isShowing check stops the same dialog from being shown a second time.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        // Does nothing before the first showProgressDialog call or when the dialog is already
        // hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer from posting more ticks after destroy.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Failures while hiding input or the dialog during teardown are ignored.
        try {
            hideSoftInput();
            dismissProgressDialog();
        } catch (Exception e) {
        }
    }

    void hideKeyboard(View v) {
        InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService
                (Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method reports itself active.
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed, so pressing it does nothing on this page.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 根据验证码获取授权结果
     *
     * @param code  验证码
     * @param lines 手机号
     */
    String queryAuthResult(String code, String lines) {
        AuthResult result = null;
        // Starts as an empty string so the method never returns null, since $7$1 calls equals on
        // the result.
        String resultStr = "";

        result = new AuthCheckProtocol().check(KGCommonApplication.getContext(), lines,
                TimeWindowUtils.getCurrentTime(), code);

        // A null result and an empty code both leave the empty string as the return value.
        if (result != null && !TextUtils.isEmpty(result.getResultCode())) {
            resultStr = result.getResultCode();
            return resultStr;
        } else if (result != null && result.getResultCode() == null) {
        }
        return resultStr;
    }

    private void startCountdown() {
        // Each call creates a new Timer, and its task posts to countdownHandler, which changes the
        // views.
        countdownTimer = new Timer();

        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Removing a pending tick first keeps at most one tick queued.
                countdownHandler.removeMessages(1);
                countdownHandler.sendEmptyMessage(1);
            }
        };

        // A delay of 0 makes the first tick immediate, followed by one every 1000 ms.
        countdownTimer.schedule(task, 0, 1000);
    }

    private boolean isSubscribedStatus(int states) {
        // Only statuses 2 and 4, among those the page handles, return false.
        return states == 1 || states == 3 || states == 5 || states == 10;
    }


}
