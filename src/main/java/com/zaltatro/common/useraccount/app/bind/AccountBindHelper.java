/*
 * Binds a third-party account (partner ids 1, 3 and 36 get the labels QQ, 微博 and 微信) to the
 * current account and reports the outcome to a BindView. bindAccount first fetches the third-party
 * profile on an IO thread. It then shows either a read-only dialog for an already bound account or
 * a confirm dialog whose choices lead to forceBind or to an account-cancel web page. If the
 * profile fetch fails, it falls back to a plain bind. bindWithOptions and forceBind share one
 * subscription, so a new request cancels the pending one, and their failures end in
 * handleBindError, which picks a toast or dialog per error code. The detached flag, set from
 * outside, suppresses most dialogs and toasts, and release tears down subscriptions and dialogs.
 */
package com.zaltatro.common.useraccount.app.bind;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.api.BindProtocol;
import com.zaltatro.common.useraccount.api.RequestPacket;
import com.zaltatro.common.useraccount.api.UserStatusProtocol;
import com.zaltatro.common.useraccount.entity.StatusResult;
import com.zaltatro.common.useraccount.entity.UserDetail;
import com.zaltatro.common.useraccount.utils.ErrorMessageMapper;
import com.zaltatro.common.userinfo.AccountMergeDialog.AccountInfo;
import com.zaltatro.common.userinfo.AccountMergeDialog.DismissListener;
import com.zaltatro.common.userinfo.BindConfirmDialog;
import com.zaltatro.common.userinfo.BoundAccountDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.router.FragmentRouter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 负责绑定开平账号
 */
public class AccountBindHelper {
    /**
     * Receives loading state and results; its activity hosts every dialog and web page opened
     * here.
     */
    private BindView view;
    private BindConfirmDialog bindDialog;
    private BoundAccountDialog bindResultDialog;
    private MessageDialog errorDialog;
    /**
     * Profile lookup started by bindAccount; each new call cancels the previous one, so an older
     * result is dropped.
     */
    private Subscription bindSubscription;
    /**
     * Shared by bindWithOptions and forceBind, so starting either cancels whichever status query,
     * bind or force bind is still pending.
     */
    private Subscription forceBindSubscription;
    /**
     * When true, the lookup's loading, the dialogs of bindAccount and most toasts and dialogs on
     * the error paths are skipped; only setDetached changes it.
     */
    private boolean detached = false;

    // 跳转帐号注销页面时记录的绑定参数
    public static String lastOpenId;
    public static String lastAccessToken;
    /**
     * Holds the numeric partner id (1, 3 or 36 from the presenters), not the value toBindType
     * derives from it.
     */
    public static int lastBindType;
    public static String lastNickname;
    /**
     * Static, so these values are shared by every instance and outlive it; lastIsBound is written
     * only from the confirm dialog's unbind choice, where it takes the isMerged flag.
     */
    public static Boolean lastIsBound;

    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    public AccountBindHelper(BindView view) {
        this.view = view;
    }

    /**
     * 绑定开平账号
     *
     * @param openId      第三方openId
     * @param partnerId   第三方partnerId
     * @param accessToken 获取的第三方token
     * @param nickname    第三方昵称
     */
    public void bindAccount(final String openId, final String partnerId, final String accessToken, final String nickname, final boolean isBounded) {
        if (bindSubscription != null) {
            bindSubscription.unsubscribe();
        }
        bindSubscription =
                rx.Observable.just(null).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Object, UserDetail>() {
                    @Override
                    public UserDetail call(Object o) {
                        if (!detached) {
                            AccountBindHelper.this.view.showLoading();
                        }
                        return null;
                    }
                }).observeOn(Schedulers.io()).map(new Func1<Object, UserDetail>() {
                    @Override
                    public UserDetail call(Object o) {
                        // Runs on an IO thread because requestUserDetail performs the request; a
                        // null or unsuccessful detail sends the flow to a direct bind further
                        // down.
                        return new RequestPacket().requestUserDetail(openId, partnerId, accessToken);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserDetail>() {
                    @Override
                    public void call(UserDetail userDetail) {
                        if (!detached) {
                            // Loading stays up here; it is hidden once the bound-account dialog is
                            // shown or the confirm dialog is dismissed, and on the direct-bind
                            // path the bind's own result handling hides it.
                            AccountBindHelper.this.view.showLoading();
                        }
                        if (userDetail != null && userDetail.isSuccess()) {
                            //获取帐号信息成功，尝试帐号绑定
                            if (!detached) {
                                // Copies the profile into the form the dialogs display; counts
                                // become strings, and vipFlag 1 is the only value read as VIP.
                                AccountInfo accountInfo = new AccountInfo();
                                accountInfo.nickname = userDetail.nickname;
                                accountInfo.userName = userDetail.userName;
                                accountInfo.picUrl = userDetail.userPic;
                                accountInfo.favoriteCount = String.valueOf(userDetail.favCount);
                                accountInfo.listenCount = String.valueOf(userDetail.listenCount);
                                accountInfo.vipIcon = userDetail.vipIcon;
                                accountInfo.vip = userDetail.vipFlag == 1;
                                accountInfo.uid = userDetail.uid;
                                // isBounded chooses a read-only dialog for an account that is
                                // already bound, versus a confirm dialog offering choices; the
                                // presenters in this package pass false.
                                if (isBounded) {
                                    bindResultDialog =
                                            new BoundAccountDialog(view.getAttachActivity(), accountInfo, toBindType(partnerId));
                                    bindResultDialog.show();
                                    AccountBindHelper.this.view.hideLoading();
                                } else {
                                    bindDialog =
                                            new BindConfirmDialog(view.getAttachActivity(), accountInfo, toBindType(partnerId));
                                    bindDialog.setDismissListener(new DismissListener() {
                                        @Override
                                        public void onMergeSelected(final int type, boolean granted, boolean isMerged) {
                                            // Only types 3, 4 and 5 (the values toBindType
                                            // produces) start a force bind; any other type sends
                                            // no request.
                                            if (3 == type || 4 == type || 5 == type) {
                                                // partnerId is parsed with Integer.valueOf, so it
                                                // must be a decimal string; a non-numeric id throws
                                                // NumberFormatException.
                                                forceBind(Integer.valueOf(partnerId), openId, accessToken, nickname, granted, isMerged);
                                            }
                                        }

                                        /**
                                         * 跳转帐号注销页面
                                         */
                                        @Override
                                        public void onUnbindAccount(AccountInfo accountInfo, boolean granted, boolean isMerged) {
                                            // The uid comes from the looked-up profile shown in
                                            // the dialog.
                                            String uid = accountInfo.uid;

                                            Bundle bundle = new Bundle();
                                            bundle.putString("web_url",
                                                    "https://m.account.example/webapp/account/static/cancel_account_v2.html?uid=" + uid
                                                            + "&fr=" + "bind_openplat" + "&access_token=" + accessToken + "&openid="
                                                            + openId + "&partnerid=" + partnerId);
                                            bundle.putString("web_title", "帐号注销");
                                            bundle.putBoolean("felxo_fragment_has_playing_bar", false);
                                            FragmentRouter.getInstance()
                                                    .start(view.getAttachActivity(), "kugou@common@KGFlexoWebActivity", bundle);
                                            // The bind parameters are kept in the static fields so
                                            // they stay available after this dialog and helper are
                                            // gone.
                                            lastOpenId = openId;
                                            lastAccessToken = accessToken;
                                            lastBindType = Integer.valueOf(partnerId);
                                            lastNickname = nickname;
                                            lastIsBound = isMerged;

                                            StatisticsReporter.report(EasyTraceKeys.CANCEL_ACCOUNT_CONFIRM);
                                        }

                                        @Override
                                        public void onDismiss() {
                                            // Ends the loading that has been up since the lookup
                                            // once the confirm dialog is dismissed.
                                            AccountBindHelper.this.view.hideLoading();
                                        }
                                    });
                                    bindDialog.show();
                                }
                                // A result of 3 means the partner id was neither "1" nor "3" (for
                                // example "36"), and only then is BIND_OTHER reported; this runs
                                // for both dialog kinds.
                                if (AccountBindHelper.this.toBindType(partnerId) == 3) {
                                    StatisticsReporter.reportTask(new EasyTraceTask(EasyTraceKeys.BIND_OTHER));
                                }
                            }
                        } else {
                            //获取帐号信息失败，直接尝试绑定帐号
                            bindWithFlag(false, openId, accessToken, nickname, Integer.valueOf(partnerId));
                        }
                    }
                });
    }

    /**
     * 查询指定平台的绑定状态
     */
    public void bindWithType(int partnerId) {
        // Queries status only; openId, token and nickname are null, so a successful query calls
        // onQueried with a null nickname.
        bindWithFlag(true, null, null, null, partnerId);
    }

    public void release() {
        // Unsubscribing stops delivery, so results that arrive later reach no callback.
        Subscription subscription = this.bindSubscription;
        if (subscription != null) {
            subscription.unsubscribe();
        }

        Subscription subscription2 = this.forceBindSubscription;
        if (subscription2 != null) {
            subscription2.unsubscribe();
        }

        if (view != null) {
            view.hideLoading();
        }

        // Each dialog is dismissed only if it exists and is still showing.
        if (bindDialog != null && bindDialog.isShowing()) {
            bindDialog.dismiss();
        }
        if (bindResultDialog != null && bindResultDialog.isShowing()) {
            bindResultDialog.dismiss();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    private void bindWithFlag(boolean flag, String openId, String accessToken, String nickname, int partnerId) {
        // Both grant and merge default to false for a plain bind or status query.
        Boolean isGrant = false;
        Boolean isMerge = false;
        bindWithOptions(flag, openId, accessToken, nickname, partnerId, isGrant, isMerge);
    }

    public void bindWithOptions(final boolean flag, final String openId, final String accessToken, final String nickname, final int partnerId, final Boolean isGrant, final Boolean isMerged) {
        // Cancels a pending query, bind or force bind, since all three use this subscription; only
        // the newest result reaches the view.
        if (forceBindSubscription != null && !forceBindSubscription.isUnsubscribed()) {
            forceBindSubscription.unsubscribe();
        }

        // Posted through runOnUiThread so the call is valid from any thread; on the main thread it
        // runs at once.
        view.getAttachActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.showLoading();
            }
        });

        // Emits at most one result from a blocking protocol call on an IO thread; if that call
        // throws, onError routes to handleResult(null), the same as a null result.
        forceBindSubscription = Observable.create(new Observable.OnSubscribe<StatusResult>() {
            public void call(Subscriber<? super StatusResult> subscriber) {
                if (flag) {
                    subscriber.onNext(new UserStatusProtocol().queryStatus(partnerId));
                } else {
                    subscriber.onNext(new BindProtocol().bind(partnerId, openId, accessToken, nickname, isGrant, isMerged));
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<StatusResult>() {
            public void onNext(StatusResult statusResult) {
                handleResult(statusResult);
            }

            public void onCompleted() {
            }

            public void onError(Throwable throwable) {
                handleResult(null);
            }

            // Shared by onNext and onError, so a thrown exception and a null result end the same
            // way.
            public void handleResult(StatusResult statusResult) {

                view.hideLoading();
                // Status 1 is the only success value; any other status, or a null result, takes
                // the failure branch.
                if (statusResult != null && statusResult.getStatus() == 1) {
                    if (flag) {
                        //查询绑定状态成功
                        view.onQueried(partnerId, nickname);
                    } else {
                        //绑定帐号成功
                        view.onBindResult(true, false, partnerId, nickname);
                    }
                } else {
                    // A failed status query reaches only the toasts and dialogs below, with no
                    // view callback; a failed bind also reports false with partner id 0.
                    if (!flag) {
                        //绑定请求失败
                        view.onBindResult(false, false, 0, null);
                    }
                    // Label inserted into messages; a partner id other than 1, 3 or 36 gives an
                    // empty label, as in "该号已绑定".
                    String cateMsg = "";
                    if (partnerId == 1/*qq*/) {
                        cateMsg = "QQ";
                    } else if (partnerId == 3/*微博*/) {
                        cateMsg = "微博";
                    } else if (partnerId == 36/*微信*/) {
                        cateMsg = "微信";
                    }

                    // A null result means the request threw or returned null; only the generic
                    // network toast is shown.
                    if (statusResult == null) {
                        if (!detached) {
                            ToastUtils.show(KGCommonApplication.getContext(), "网络错误,请稍后重试");
                        }
                        return;
                    } else {
                        // Error 30710 with a non-empty message is handled fully here and returns;
                        // with an empty message it falls through to handleBindError, which has its
                        // own 30710 text.
                        if (statusResult.getErrorCode() == 30710 && !TextUtils.isEmpty(statusResult.getMessage())) {
                            // A message starting with "kgopen" gets a toast with the label; any
                            // other message is shown as account text in a dialog.
                            if (statusResult.getMessage().startsWith("kgopen")) {
                                String errorMsg = "绑定失败，该" + cateMsg + "号已绑定乐听帐号";
                                if (!detached) {
                                    ToastUtils.show(KGCommonApplication.getContext(), errorMsg);
                                }
                            } else {
                                // Only one error dialog is kept; an older one still showing is
                                // dismissed before the field is replaced.
                                if (errorDialog != null && errorDialog.isShowing()) {
                                    errorDialog.dismiss();
                                }
                                //包含kgopen以外的错误
                                if (!detached) {
                                    errorDialog = new MessageDialog(view.getAttachActivity());
                                    errorDialog.setTitle("绑定失败");
                                    String errorMsg =
                                            "绑定失败，该" + cateMsg + "号已绑定如下乐听帐号：" + statusResult.getMessage();
                                    //名字部分着色
                                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(errorMsg);
                                    // The span starts where the message begins and ends at the
                                    // message end. The prefix alone is 17
                                    // characters with an empty label and the message is non-empty
                                    // here, so the text is always at least 18 long.
                                    int begin = errorMsg.length() - statusResult.getMessage().length();
                                    // Example: the label "QQ" makes the prefix 19 characters, so a
                                    // 3-character message gives a 22-character text and the span
                                    // covers 19 to 22.
                                    int normalColor =
                                            SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
                                    ForegroundColorSpan normalColorSpan = new ForegroundColorSpan(normalColor);
                                    stringBuilder.setSpan(normalColorSpan, begin, errorMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    errorDialog.getmText().setText(stringBuilder);
                                    errorDialog.setButtonMode(1);
                                    errorDialog.getmText().setGravity(Gravity.CENTER_HORIZONTAL);
                                    errorDialog.setPositiveHint("我知道了");
                                    errorDialog.show();
                                }
                            }
                            return;
                        }
                        // Reached for every failure except a null result and the 30710 cases
                        // handled above.
                        if (!detached) {
                            handleBindError(statusResult, cateMsg, partnerId, openId, accessToken, nickname);
                        }
                    }
                }
            }
        });
    }

    /**
     * 强制绑定
     */
    private void forceBind(final int partnerId, final String openId, final String accessToken,
                           final String nickname, final boolean isGrant, final boolean isMerged) {

        // Uses the same subscription as bindWithOptions, so a force bind cancels a pending status
        // query or bind, and vice versa.
        if (forceBindSubscription != null && !forceBindSubscription.isUnsubscribed()) {
            forceBindSubscription.unsubscribe();
        }

        view.getAttachActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.showLoading();
            }
        });

        forceBindSubscription = Observable.create(new Observable.OnSubscribe<StatusResult>() {
            public void call(Subscriber<? super StatusResult> subscriber) {

                // Always a bind, never a status query, using the grant and merge choices passed
                // from the confirm dialog's listener.
                subscriber.onNext(new BindProtocol().bind(partnerId, openId, accessToken, nickname, isGrant, isMerged));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<StatusResult>() {
            public void onNext(StatusResult statusResult) {
                handleResult(statusResult);
            }

            public void onCompleted() {
                if (DebugLog.enabled) {
                    DebugLog.log("xyz-log", "doForceBind onCompleted");
                }
            }

            // A thrown error only reports failure and shows no toast, unlike bindWithOptions,
            // where an error leads to the network-error toast.
            public void onError(Throwable throwable) {
                view.hideLoading();
                // The second argument, true, marks results that come from a force bind.
                view.onBindResult(false, true, 0, null);
            }

            public void handleResult(StatusResult statusResult) {
                view.hideLoading();
                // On success the view gets the partner id and nickname; on failure it gets 0 and
                // null.
                if (statusResult != null && statusResult.getStatus() == 1) {
                    view.onBindResult(true, true, partnerId, nickname);
                } else {
                    view.onBindResult(false, true, 0, null);
                    String cateMsg = "";
                    if (partnerId == 1/*qq*/) {
                        cateMsg = "QQ";
                    } else if (partnerId == 3/*微博*/) {
                        cateMsg = "微博";
                    } else if (partnerId == 36/*微信*/) {
                        cateMsg = "微信";
                    }
                    // A null result also reaches handleBindError, which shows the network-error
                    // toast for it.
                    if (!detached) {
                        handleBindError(statusResult, cateMsg, partnerId, openId, accessToken, nickname);
                    }
                }
            }
        });
    }

    private void handleBindError(final StatusResult statusResult, String cateMsg, final int partnerId,
                                 final String openId, final String accessToken, final String nickname) {
        // Default text, shown for a null result and for any code that neither matches below nor
        // maps to a non-empty message.
        String errorMsg = "网络错误,请稍后重试";
        if (statusResult == null) {
            ToastUtils.show(KGCommonApplication.getContext(), errorMsg);
        } else {
            // Code 34264 shows a two-button dialog instead of a toast and returns early.
            if (statusResult.getErrorCode() == 34264) {
                errorMsg =
                        "解绑后该帐户将不能登录，所以当前帐号无法绑定该" + cateMsg + "，请注销“" + statusResult.getAccountName() + "”后，再次绑定" + cateMsg;
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(errorMsg);
                // indexOf finds the first occurrence of the account name; with the label "QQ" the
                // name starts at 30, so a 3-character name is coloured from 30 to 33 unless it
                // also appears earlier in the text.
                int index = errorMsg.indexOf(statusResult.getAccountName());
                ForegroundColorSpan colorSpan =
                        new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
                stringBuilder.setSpan(colorSpan, index, index + statusResult.getAccountName().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                MessageDialog dialog =
                        new MessageDialog.Builder(view.getAttachActivity()).setAllowDismiss(false).setMessage2(stringBuilder)
                                .setNegativeButton("取消").setPositiveButton("注销原帐号").setButtonMode(2)
                                .setClickListener(new DialogClickListener() {
                                    @Override
                                    public void onPositiveClick() {

                                        // The uid comes from the error result, that is, from the
                                        // account named in the message.
                                        String uid = statusResult.getUserId();

                                        Bundle bundle = new Bundle();
                                        bundle.putString("web_url",
                                                "https://m.account.example/webapp/account/static/cancel_account_v2.html?uid=" + uid
                                                        + "&fr=" + "bind_openplat" + "&access_token=" + accessToken + "&openid=" + openId
                                                        + "&partnerid=" + partnerId);
                                        bundle.putString("web_title", "帐号注销");
                                        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
                                        FragmentRouter.getInstance()
                                                .start(view.getAttachActivity(), "kugou@common@KGFlexoWebActivity", bundle);
                                        // Stores the same static values as the confirm dialog's
                                        // unbind path, with the int partner id stored directly.
                                        lastOpenId = openId;
                                        lastAccessToken = accessToken;
                                        lastBindType = partnerId;
                                        lastNickname = nickname;

                                        StatisticsReporter.report(EasyTraceKeys.CANCEL_ACCOUNT_CONFIRM);
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        StatisticsReporter.report(EasyTraceKeys.CANCEL_ACCOUNT_CANCEL);
                                    }

                                    @Override
                                    public void onOptionClick(DialogOption option) {
                                    }
                                }).build();
                // Stored in errorDialog so that release can dismiss it.
                errorDialog = dialog;
                dialog.show();
                StatisticsReporter.report(EasyTraceKeys.CANCEL_ACCOUNT_DIALOG_SHOW);
                return;
            } else if (statusResult.getErrorCode() == 30761) {
                errorMsg = "已绑定当前乐听帐号";
            } else if (statusResult.getErrorCode() == 30762) {
                errorMsg = "当前帐号已经绑定过" + cateMsg;
            } else if (statusResult.getErrorCode() == 30763) {
                errorMsg = "解绑帐号和之前绑定帐号不一致";
            } else if (statusResult.getErrorCode() == 30764) {
                errorMsg = "注册帐号，不能解绑";
            } else if (statusResult.getErrorCode() == 30710) {
                errorMsg = "绑定失败，该" + cateMsg + "号已绑定乐听帐号";
            } else if (!TextUtils.isEmpty(ErrorMessageMapper.getMessage(statusResult.getErrorCode(),
                    statusResult.getErrorDetail()))) {

                // Falls back to ErrorMessageMapper, which is consulted twice: once to test for a
                // non-empty message and once to use it.
                errorMsg = ErrorMessageMapper.getMessage(statusResult.getErrorCode(),
                        statusResult.getErrorDetail());
            }
            ToastUtils.show(KGCommonApplication.getContext(), errorMsg);
        }
    }

    /**
     * Maps partner id strings to dialog types: "1" gives 4, "3" gives 5, and anything else,
     * including "36" and null, gives 3.
     */
    private int toBindType(String partnerId) {
        int bindType = 3;
        if (String.valueOf(1).equals(partnerId)) {
            bindType = 4;
        } else if (String.valueOf(3).equals(partnerId)) {
            bindType = 5;
        }
        return bindType;
    }
}
