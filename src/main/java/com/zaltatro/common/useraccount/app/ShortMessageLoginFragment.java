/*
 * Runs a phone-number login screen that signs users in with an SMS code and also hosts third-party
 * login buttons and a carrier one-click panel. That panel replaces the SMS form once a pre-login
 * succeeds. Setup order matters: initListeners builds loginCallback before initViews hands it to
 * the third-party view, and initViews reads the arguments before initQuickLogin uses
 * loginSourceType. Code sending, verification and login run through RxJava on the io scheduler and
 * report back on the main thread. There the shared LoginCallback routes server error codes into
 * captcha dialogs, account pickers or registration. Fields such as pendingToken, quickLoginShown
 * and carrierType carry state between these callbacks.
 */
package com.zaltatro.common.useraccount.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.Call;
import c.Callback;
import c.Response;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.R;
import com.zaltatro.common.useraccount.widget.KGInputEditText;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.flexoweb.impl.PartnerLoginHelper;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.tasks.ClickTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.LoginGuideHelper;
import com.zaltatro.common.useraccount.api.LoginCallback;
import com.zaltatro.common.useraccount.api.SmsCodeVerifier;
import com.zaltatro.common.useraccount.api.UserLoginManager;
import com.zaltatro.common.useraccount.api.UserStatusApi2;
import com.zaltatro.common.useraccount.api.VerifyCodeRequest;
import com.zaltatro.common.useraccount.app.onekey.OneClickBasePresenter;
import com.zaltatro.common.useraccount.app.onekey.OneClickLoginManager;
import com.zaltatro.common.useraccount.entity.AccountCheckResult;
import com.zaltatro.common.useraccount.entity.AccountItem;
import com.zaltatro.common.useraccount.entity.BindLocalAccountActivity;
import com.zaltatro.common.useraccount.entity.CarrierInfo;
import com.zaltatro.common.useraccount.entity.LoginByCodeParam;
import com.zaltatro.common.useraccount.entity.LoginResultHolder;
import com.zaltatro.common.useraccount.entity.SecurityParam;
import com.zaltatro.common.useraccount.entity.ServerResponse;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.entity.UserStatusResult;
import com.zaltatro.common.useraccount.utils.AccountQueryTask;
import com.zaltatro.common.useraccount.utils.LoginSwitch;
import com.zaltatro.common.useraccount.utils.SmsCheckDialog;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.useraccount.utils.WebViewLauncher;
import com.zaltatro.common.useraccount.widget.AccountListDialog;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.userinfo.msglogin.MsgLoginSetPasswordActivity;
import com.zaltatro.common.userinfo.msglogin.SkipLoginEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Registered under a fixed fragment id. The class is also its own click listener, for the
 * other-login-type text and the quick-login button, and sends both clicks through onViewClick.
 */
@FragmentId(id = 611979441)
public class ShortMessageLoginFragment extends CommonBaseAccountFragment implements View.OnClickListener {
    /**
     * Hidden by resetLoginButton. A click on it retries the login through loginWithCodeAndToken
     * with the current phone, code and pendingToken.
     */
    View refreshBar;
    LinearLayout thirdContainer;
    /**
     * Created once in initThirdLogin. Its selected partner id is written to the saved state and
     * restored when the fragment is recreated.
     */
    ThirdLoginView thirdLoginView;
    KGInputEditText phoneEdit;
    KGInputEditText codeEdit;
    /**
     * 重发验证码间隔
     */
    private static int RESEND_INTERVAL = 31;
    /**
     * Seconds left in the resend lockout. The handler counts it down from RESEND_INTERVAL and sets
     * it back to RESEND_INTERVAL when the lockout ends.
     */
    int countdown = RESEND_INTERVAL;
    Button sendCodeButton;
    TextView registerButton;
    Button loginButton;
    View.OnClickListener loginListener;
    View.OnClickListener backListener;
    LoginCallback loginCallback;
    private Subscription subscription;
    /**
     * Kept so onDestroy can unsubscribe in-flight verification, code-sending and code-check
     * requests. checkSubscription is also cancelled before each new check starts.
     */
    Subscription loginSubscription, verifySubscription, checkSubscription;
    private String loginSourceType;
    /**
     * Token from the last SkipLoginEvent. It stays empty until one arrives, and is then passed to
     * token-based login and to the registration flow.
     */
    private String pendingToken = "";
    boolean fromFirst, fromVip;
    private boolean fromGuide;
    /**
     * 页面来源页
     */
    String source;
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (countdown > 1) {
                countdown--;
                sendCodeButton.setEnabled(false);
                sendCodeButton.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT));
                // Only the digits are coloured, because the span ends at the length of the number.
                // For 30秒 it covers indices 0 to 2 and leaves the suffix in the disabled colour.
                SpannableString textSpan = new SpannableString(countdown + "秒");
                textSpan.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT)),
                        0, String.valueOf(countdown).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                sendCodeButton.setText(textSpan);
            } else if (countdown == 1) {
                // Resetting here lets the next send start a fresh 30-step countdown.
                countdown = RESEND_INTERVAL;
                sendCodeButton.setText("重新发送");
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
                // Stops the ticks. A cancelled java.util.Timer cannot be scheduled again, so
                // startCountdown creates a new one for each send.
                countdownTimer.cancel();
            }


        }
    };
    Timer countdownTimer;
    View.OnClickListener sendCodeListener, registerListener;
    Button quickLoginButton;
    TextView mobileText, legalLinkText, copyrightText, otherLoginTypeText, retrieveAccountText;
    View quickLoginContainer, loginContainer, quickLoginCopyrightContainer, loginCopyrightContainer;
    String phoneError, codeError, codeErrorMessage;
    /**
     * Passed to the third-party view together with the from_flexoweb_key intent flag.
     */
    PartnerLoginHelper phoneHelper;
    private OneClickLoginManager quickLoginHelper;
    /**
     * Read from remote config in initViews. It decides whether the retrieve-account entry is
     * visible and whether a click on it opens the web page.
     */
    private boolean showRetrieveAccount;
    /**
     * Image-check dialog built by showSmsCheckDialog. It is null until the server first asks for
     * that check, so every helper that touches it checks for null.
     */
    SmsCheckDialog loadingDialog;
    private AccountQueryTask accountQueryTask;
    /**
     * 三网一键登录是否显示
     */
    private boolean quickLoginShown = false;
    /**
     * 三网一键登录是否超时
     */
    private boolean quickLoginTimedOut = false;
    private AccountListDialog accountListDialog;
    /**
     * Carrier type from the last successful pre-login. It is 0 until then, and
     * getUserAgreementTitle treats 0 like type 1.
     */
    private int carrierType;
    private AccountListDialog.OnAccountSelectListener accountListListener;

    /**
     * Compared with 1 in onEventMainThread and passed as the verification type in
     * verifyCodeOnServer. onLoginSuccess hides it behind a parameter of the same name.
     */
    int loginType;
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (thirdLoginView != null) {
            outState.putInt("partnerid", thirdLoginView.getPartnerid());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.short_msg_login_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here. Listeners come first because initViews hands loginCallback and the
        // click listeners to views. initViews comes before initQuickLogin because it fills
        // loginSourceType from the arguments.
        super.onActivityCreated(savedInstanceState);
        initListeners();
        initViews(savedInstanceState);

        initQuickLogin();

        // Enables delivery to onEventMainThread for as long as the view lives. onDestroyView
        // undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregisters and releases the one-click helper together with the view, so no event
        // reaches this fragment after its views are gone.
        EventBus.getDefault().unregister(this);
        if (quickLoginHelper != null) {
            quickLoginHelper.release();
        }
        super.onDestroyView();
    }

    public void initListeners() {
        sendCodeListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                    // 采集异常不影响点击
                }
                StatisticsReporter.report(new EasyTraceTask(getContext(),
                        StatisticsKeys.SMS_LOGIN_GET_CODE,
                        "短信登录-点击获取短信验证码"));
                // Order is validation, then the network check, then the countdown. The countdown
                // starts before the request returns, so the button stays locked even if sending
                // fails.
                if (!checkPhoneValid(true)) {
                    return;
                }

                if (!DisplayUtils.checkNetworkForLogin(getActivity())) {
                    return;
                }
                startCountdown();//开始倒计时
                // Here LoginByCodeParam carries only the phone number. The captcha input and key
                // are added when the request is repeated from the image-check dialog.
                sendVerifyCode(new LoginByCodeParam(phoneEdit.getText()));
            }
        };
        registerListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                    // 采集异常不影响点击
                }

                if (!DisplayUtils.checkNetworkForLogin(getActivity())) {
                    return;
                }
                // Opens the mobile registration flow with the fragment's own arguments. initViews
                // keeps the register button itself hidden.
                openMobileVerify(getArguments());
            }
        };
        // Shared by the SMS, token, security-token and third-party logins, since it is also passed
        // to ThirdLoginView. Its failure branches therefore act on the SMS form whichever login
        // started.
        loginCallback = new LoginCallback() {
            @Override
            public void onLoginFail(UserData user, LoadInfo loadInfo) {
                // errorCode is a string. Only the four codes below get special handling, and every
                // failure ends by enabling the form again.
                if (errorCode != null && !"".equals(errorCode)) {
                    // Both code errors clear the code field and show the message beside it. The
                    // popup is offset by the send-code button width so it does not cover that
                    // button.
                    if ("20020".equals(errorCode)) {
                        if (codeEdit != null) {
                            codeEdit.setText("");
                        }
                        codeEdit.setShowTipIcon(true);
                        codeErrorMessage =  "验证码失效";
                        showErrorPopupOffset(codeEdit, codeErrorMessage, sendCodeButton.getWidth());// 获取短信验证码按钮宽度
                    } else if ("20021".equals(errorCode)) {
                        if (codeEdit != null) {
                            codeEdit.setText("");
                        }
                        codeEdit.setShowTipIcon(true);
                        codeErrorMessage =  "验证码错误";
                        showErrorPopupOffset(codeEdit, codeErrorMessage, sendCodeButton.getWidth());// 获取短信验证码按钮宽度
                    } else if ("34175".equals(errorCode)) {
                        queryAccountList();
                        if (loadInfo != null) {
                            loadInfo.succeed();
                        }
                    } else if ("34182".equals(errorCode)) {
                        checkPhoneRegistered(phoneEdit.getText(),codeEdit.getText(),pendingToken);
                        if (loadInfo != null) {
                            loadInfo.succeed();
                        }
                    }
                }
                resetLoginButton();
                if (loadInfo != null) {
                    // completeWith runs for every failure, including those already marked
                    // succeeded above.
                    loadInfo.completeWith((Runnable) null);
                }
            }

            @Override
            public void onLoginSuccess(UserData user, int loginType) {
                super.onLoginSuccess(user, loginType);
                // A result missing the id, the name or the token is treated as a failure, not as a
                // login.
                if (user == null || user.getUserId() == 0 || TextUtils.isEmpty(user.getUserName()) || TextUtils.isEmpty(user.getToken())) {
                    onLoginFailed((UserData) null);
                    return;
                }
                // For loginType 4, an account with no password gets the set-password guide. The
                // success steps below still run.
                if (loginType == 4
                        && TextUtils.isEmpty(user.getPassword())) {
                    LoginGuideHelper.showSetPassword(getActivity(), false);
                    loginTriggered = true;
                }

                if (loginType == 4) {
                    StatisticsReporter.report(new EasyTraceTask(getContext(),
                            StatisticsKeys.SMS_LOGIN_SUCCESS,
                            "短信登录-登陆成功").setAbsSvar3(loginSourceType));
                }

                // A caller that opened this screen with from_net_list receives result code 20.
                if (getActivity().getIntent().getBooleanExtra("from_net_list", false)) {
                    getActivity().setResult(20);
                }
                // The broadcast tells listeners that login finished successfully, before this
                // activity closes.
                BroadcastHelper.send(new Intent("com.zaltatro.android.action.finish_login").
                        putExtra("result_login", true));
                if (getArguments() != null) {
                    if (getArguments().getBoolean("go_to_vip")) {
                        BroadcastHelper.send(new Intent("action_go_to_vip"));
                    }
                    boolean goToKuqun = getArguments().getBoolean("go_to_kuqun", false);
                    int groupid = getArguments().getInt("groupid", 0);
                    // The join event is posted only when go_to_kuqun is set and a positive groupid
                    // was passed. groupid defaults to 0.
                    if (goToKuqun && groupid > 0) {
                        EventBus.getDefault().post(new KuqunJoinEvent(groupid, false));
                    }
                }


                ToastUtils.showResult(hostContext, true, "登录成功");
                if (fromFirst) {
                    EventBus.getDefault().post(new LoginFinishEvent());
                }
                getActivity().finish();
            }

            @Override
            public boolean useDefaultHandling() {
                return false;
            }
        };
        loginListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                    // 采集异常不影响点击
                }
                onLoginClick();
            }
        };
        backListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable e) {
                    // 采集异常不影响点击
                }
                // The refresh bar acts as a retry. It sends phone, code and pendingToken again
                // without re-checking the fields.
                loginWithCodeAndToken();
            }
        };

    }

    /**
     * EventBus calls this on the main thread. The token is always stored, but login starts at once
     * only when loginType is 1 or both phone and code are filled. Otherwise the token waits in
     * pendingToken for the next login click.
     */
    public void onEventMainThread(SkipLoginEvent bottomResult) {
        if (bottomResult != null) {
            if (bottomResult.token == null) {
                bottomResult.token = "";
            }
            pendingToken = bottomResult.token;
            if (loginType != 1 &&
                    (TextUtils.isEmpty(phoneEdit.getText()) ||
                            TextUtils.isEmpty(codeEdit.getText()))) {
                if (DebugLog.isDebug) {
                    DebugLog.log("sms-login-log", "收到跳过点击事件");
                }
                return;
            }
            loginWithToken(bottomResult.token);
        }
    }

    /**
     * Checks run in the order phone, code, agreement. The first failure shows its own message and
     * stops, so the statistics below are sent only for a submit that passes all three.
     */
    private void onLoginClick() {
        if (checkPhoneValid(true)) {
            if (!checkCodeNotEmpty()) {
                return;
            }
        } else {
            return;
        }

        if (!isAgreementChecked()) {
            hideSoftInput();// 隐藏软键盘

            ToastUtils.showRes(hostContext,
                    com.zaltatro.common.R.string.login_enable_kugou_copyright);
            return;
        }
        StatisticsReporter.report(new EasyTraceTask(getContext(),
                StatisticsKeys.SMS_LOGIN_CLICK,
                "短信登录-点击登录").setAbsSvar3(loginSourceType));

        reportLoginPageShow();

        // With set-password enabled, the code is first verified on the server and the user is sent
        // to set a password. Otherwise the code is submitted directly as a login together with
        // pendingToken.
        if (LoginSwitch.isSetPasswordEnabled()) {
            loginWithVerifyCode();
        } else {
            loginWithToken(pendingToken);
        }
    }

    /**
     * The code field is checked for emptiness, then for digits only, before the progress dialog
     * opens. verifyCodeOnServer dismisses that dialog on every path.
     */
    private void loginWithVerifyCode() {
        if (TextUtils.isEmpty(codeEdit.getText())) {
            // 1。判空
            codeEdit.setShowTipIcon(true);
            codeError = hostContext.getString(R.string.v8_kg_verdify_code_error_2);
            showErrorPopupOffset(codeEdit, codeError, sendCodeButton.getWidth());// 获取短信验证码按钮宽度
        } else if (!isDigits(codeEdit.getText())) {
            codeEdit.setShowTipIcon(true);
            // 2。判有效号码
            codeError = hostContext.getString(R.string.v8_kg_verdify_code_error_1);
            showErrorPopupOffset(codeEdit, codeError, sendCodeButton.getWidth());// 获取短信验证码按钮宽度
        } else {
            codeEdit.setShowTipIcon(false);
            showProgressDialog(true, getString(R.string.register_verifycode));
            verifyCodeOnServer(codeEdit.getText());

        }
    }

    /**
     * The network check comes first, so a missing connection leaves the form enabled. Otherwise
     * the form is disabled until loginCallback resets it.
     */
    private void loginWithCodeAndToken() {
        if (!DisplayUtils.checkNetworkForLogin(getActivity())) {
            return;
        }
        disableInputs();
        UserLoginManager loginManager = new UserLoginManager(loginSourceType);
        loginManager.setFragment(this);
        loginManager.setStatsEnabled(fromGuide);
        loginManager.setLoginCallback(loginCallback);
        loginManager.loginWithPasswordSource(
                phoneEdit.getText(), codeEdit.getText(), getContext(), pendingToken);
        loginTriggered = true;
    }

    /**
     * Used after the user picks an account from AccountListDialog. The chosen account's security
     * token goes into a SecurityParam, and the code field must still be filled.
     */
    private void loginWithSecurityToken(String secToken) {
        if (!DisplayUtils.checkNetworkForLogin(getActivity())) {
            return;
        }
        if (!checkCodeNotEmpty()) {
            return;
        }
        disableInputs();
        UserLoginManager loginManager = new UserLoginManager(loginSourceType);
        loginManager.setFragment(this);
        loginManager.setStatsEnabled(fromGuide);
        SecurityParam accountInfo = new SecurityParam();
        accountInfo.setToken(secToken);
        loginManager.setAccountInfo(accountInfo);
        loginManager.setLoginCallback(loginCallback);
        loginManager.loginWithPassword(
                phoneEdit.getText(), codeEdit.getText(), getContext());
        loginTriggered = true;
    }

    /**
     * Used by the login click and by SkipLoginEvent. Once the request is issued, it records
     * PHONE_PWD as the previous login type.
     */
    private void loginWithToken(String token) {
        if (!DisplayUtils.checkNetworkForLogin(getActivity())) {
            return;
        }
        UserLoginManager loginManager = new UserLoginManager(loginSourceType);
        loginManager.setFragment(this);
        loginManager.setStatsEnabled(fromGuide);
        loginManager.setLoginCallback(loginCallback);
        disableInputs();
        loginManager.loginWithPasswordSource(
                phoneEdit.getText(), codeEdit.getText(), getContext(), token);
        loginTriggered = true;
        AudioEffectPreferences.getInstance().setPreviousLoginType("PHONE_PWD");
    }

    /**
     * Verifies the code on the io scheduler with type 5. On status 1 it opens registration
     * completion carrying phone, code and token. Exceptions thrown by the verifier reach onError
     * and are reported as a failed login.
     */
    public void checkPhoneRegistered(final String phoneNum, final String code, final String token) {
        verifySubscription = Observable.create(new Observable.OnSubscribe<ServerResponse>() {
            @Override
            public void call(Subscriber<? super ServerResponse> subscriber) {
                subscriber.onNext(new SmsCodeVerifier().verify(phoneNum, code, 5));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ServerResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (loginCallback != null) {
                    loginCallback.onLoginFailed((UserData) null);
                }
            }

            @Override
            public void onNext(ServerResponse response) {
                if (response != null && response.status == 1) {
                    Intent intent = new Intent();
                    // The fragment's own arguments bundle is reused when present, so the extras
                    // added below also stay in it.
                    Bundle bundle = getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString(RegBaseFragment.EXTRA_MOBILE, phoneNum);
                    bundle.putString(RegBaseFragment.FRAGMENT_TAG_MOBILE_CODE, code);
                    // The token travels under the password extra key.
                    bundle.putString(RegBaseFragment.EXTRA_PASSWORD, token);
                    bundle.putBoolean(RegBaseFragment.EXTRA_FROM_SHORTMSG_LOGIN, true);
                    bundle.putBoolean("from_guide", fromGuide);
                    bundle.putString("login_source_type", loginSourceType);
                    intent.setClass(getActivity(), RegByMobileCompleteActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    resetLoginButton();
                    loginTriggered = true;
                } else {
                    resetLoginButton();
                    // A null response counts as error code 0 with an empty message, so it falls
                    // through to the generic toast.
                    int errorCode = 0;
                    String errorMsg = response == null ? "" : response.errorMsg;
                    errorCode = response == null ? 0 : response.errorCode;

                    // For an expired or wrong code, the field is cleared and the message shown
                    // next to it. This returns before loginTriggered is set.
                    if (errorCode == 20020 || errorCode == 20021) { // 验证码过期或者错误
                        codeErrorMessage = ServerResponse.getVerifyErrorMessage(getContext(), errorCode, errorMsg);
                        // 配置后台返回的错误提示
                        if (codeEdit != null) {
                            codeEdit.setText("");
                            codeEdit.setShowTipIcon(true);
                        }
                        showErrorPopupOffset(codeEdit, codeErrorMessage, sendCodeButton.getWidth());

                        return;
                    }
                    String errorMessage = ServerResponse.getVerifyErrorMessage(getContext(), errorCode, errorMsg);
                    ToastUtils.showText(getContext(), errorMessage);
                    loginTriggered = true;
                }
            }
        });
    }

    /**
     * 请求发送短信验证码
     */
    private void sendVerifyCode(final LoginByCodeParam login) {
        // Built per request. It is marked succeeded only when the server accepts the send.
        final LoadInfo loadInfo = LoadReporter.newBuilder().setFragment(this).build();
        loginSubscription = Observable.just(login)
                .subscribeOn(Schedulers.io())
                .map(new Func1<LoginByCodeParam, LoginResultHolder>() {
                    @Override
                    public LoginResultHolder call(LoginByCodeParam loginResult) {
                        // Runs on the io scheduler and passes type 5. The holder always carries
                        // handleDialog true on this path, so the dialog branches below depend only
                        // on the error code.
                        ServerResponse response = new VerifyCodeRequest().send(loginResult.mobile, 5, loginResult.inputCode, loginResult.codeKey);
                        return new LoginResultHolder(response,true);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<LoginResultHolder>() {
                    @Override
                    public void call(LoginResultHolder loginResultHolder) {
                        dismissProgressDialog();
                        ServerResponse serverResponse = loginResultHolder.response;
                        // On success the cursor moves to the code field and any open image-check
                        // dialog closes.
                        if (serverResponse != null && serverResponse.getStatus() == 1) {// 成功
                            if (serverResponse.getStatus() == 1) {
                                codeEdit.getEditText().requestFocus();
                            }
                            if (loginResultHolder.handleDialog) {
                                dismissLoadingDialog();
                            }
                            loadInfo.succeed();
                        } else if (serverResponse != null && serverResponse.getStatus() == 0) {
                            String errorMsg = serverResponse.getErrorMsg();
                            String errorMessage = ServerResponse.getErrorMessage(getContext(),
                                    serverResponse.getErrorCode(), errorMsg);// 错误码
                            // Status 0 is first mapped to a readable message. 20015 toasts it and
                            // closes the dialog, and 30709 opens the image-check dialog. 20020 and
                            // 20021 refresh the dialog and show the message inside it. Any other
                            // code shows a toast.
                            if (serverResponse.getErrorCode() == 20015) {
                                ToastUtils.showFailText(getContext(),
                                        errorMessage);
                                dismissLoadingDialog();
                            } else if (serverResponse.getErrorCode() == 30709) {
                                // 切换显示验证码图片
                                dismissErrorPopup();
                                showSmsCheckDialog();
                            } else if (serverResponse.getErrorCode() == 20020 && loginResultHolder.handleDialog) {
                                hideLoadingTip();
                                showLoadingMessage(errorMessage);
                            } else if (serverResponse.getErrorCode() == 20021 && loginResultHolder.handleDialog) {
                                hideLoadingTip();
                                showLoadingMessage(errorMessage);
                            } else {
                                ToastUtils.showFailText(getContext(),
                                        errorMessage);
                            }
                        } else {
                            // Reached for a null response or any status other than 0 and 1.
                            ToastUtils.showFailText(getContext(), "发送验证码失败，请稍后再试");
                        }
                    }
                });
    }

    /**
     * Checks for null because the dialog exists only after the server has asked for an image
     * check.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {// 隐藏加载对话框
            loadingDialog.dismiss();
        }
    }

    /**
     * Calls refreshCode on the dialog before an error is shown in it. Does nothing when no dialog
     * exists.
     */
    private void hideLoadingTip() {
        if (loadingDialog != null) {
            loadingDialog.refreshCode();
        }
    }
    private void showLoadingMessage(String msg) {
        if (loadingDialog != null) {
            loadingDialog.showError(msg);
        }
    }

    /**
     * Each call builds a new dialog and replaces the field. Clicks do not dismiss it, so it stays
     * open until dismissLoadingDialog or the negative button closes it.
     */
    private void showSmsCheckDialog() {
        hideSoftInput();
        loadingDialog = new SmsCheckDialog(getContext());
        loadingDialog.setType("SmsCheckCode");
        loadingDialog.setDismissOnClickView(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (!loadingDialog.isInputValid()) {
                    return;
                }

                showProgressDialog(true, getString(R.string.loading_tips));

                // Resends with the same phone plus the dialog's input and key. The result comes
                // back through the same handling in sendVerifyCode.
                sendVerifyCode(new LoginByCodeParam(phoneEdit.getText(),
                        loadingDialog.getInputCode(), loadingDialog.getCodeKey()));
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }

            @Override
            public void onNegativeClick() {

                loadingDialog.dismiss();
            }
        });
        loadingDialog.show();

    }


    public void initViews(Bundle savedInstanceState) {
        mobileText = (TextView) findViewById(R.id.comm_account_mobile);
        otherLoginTypeText = (TextView) findViewById(R.id.comm_other_login_type);//其他登录方式入口文字
        quickLoginButton = (Button) findViewById(R.id.comm_quick_login);//一键登录按钮
        phoneEdit = (KGInputEditText) findViewById(R.id.short_msg_phone_num_edit);
        codeEdit = (KGInputEditText) findViewById(R.id.short_msg_login_code_edittext);

        sendCodeButton = (Button) findViewById(R.id.short_msg_login_send_code);
        loginButton = (Button) findViewById(R.id.short_msg_btn_login);
        registerButton = (TextView) findViewById(R.id.btn_register);
        registerButton.setVisibility(View.GONE);
        refreshBar = findViewById(R.id.refresh_bar);
        loginContainer = findViewById(R.id.login_container);
        quickLoginContainer = findViewById(R.id.quick_login_container);
        loginCopyrightContainer = findViewById(R.id.login_copyright_container);
        quickLoginCopyrightContainer = findViewById(R.id.quick_login_copyright_container);
        thirdContainer = (LinearLayout) findViewById(R.id.comm_third);
        legalLinkText = (TextView) findViewById(R.id.comm_quick_login_legal_link);
        copyrightText = (TextView) findViewById(R.id.cmcc_copyright_server);
        retrieveAccountText = (TextView) findViewById(R.id.retrieve_account_text);
        // Autofill exists from API 26 on. Both fields are marked as not important for it.
        if (Build.VERSION.SDK_INT >= 26) {
            phoneEdit.getEditText().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            codeEdit.getEditText().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
        showRetrieveAccount = ConfigManager.getInstance().getBoolean(AppConstants.RETRIEVE_ACCOUNT_ENABLED);
        if (showRetrieveAccount) {
            retrieveAccountText.setVisibility(View.VISIBLE);
        } else {
            retrieveAccountText.setVisibility(View.GONE);
        }
        // retrieveAccountListener is set by a field initializer, so it already exists when this
        // runs, even though it is declared at the end of the class.
        retrieveAccountText.setOnClickListener(retrieveAccountListener);

        // bindPhoneEditor fills the phone field from the current_mobilephone argument.
        bindPhoneEditor();
        bindCodeEditor();
        // initThirdLogin also reads from_guide, source and login_source_type from the arguments,
        // and later steps and initQuickLogin rely on them.
        initThirdLogin(savedInstanceState);
        setThirdLoginVisible(isQuickLoginAvailable());
        sendCodeButton.setOnClickListener(sendCodeListener);
        registerButton.setOnClickListener(registerListener);
        loginButton.setOnClickListener(loginListener);
        refreshBar.setOnClickListener(backListener);
        // A second route to the send-code listener. It is throttled to the first click in each
        // second, so fast double taps send one request.
        subscription = RxViewUtil.clicks(sendCodeButton).throttleFirst(1L, TimeUnit.SECONDS).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                sendCodeListener.onClick(sendCodeButton);
            }
        });

        accountListListener = new AccountListDialog.OnAccountSelectListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onAccountSelected(AccountItem item) {
                loginWithSecurityToken(item.getSecurityToken());
            }

        };

        otherLoginTypeText.setOnClickListener(this);
        quickLoginButton.setOnClickListener(this);

        // Starts on the SMS form. onPreLoginSuccess switches to the one-click panel later if the
        // carrier pre-login works.
        loginContainer.setVisibility(View.VISIBLE);
        loginCopyrightContainer.setVisibility(View.VISIBLE);
        quickLoginContainer.setVisibility(View.GONE);
        quickLoginCopyrightContainer.setVisibility(View.GONE);

    }

    private void initThirdLogin(Bundle savedInstanceState) {
        if(getArguments() != null){
            fromGuide = getArguments().getBoolean("from_guide", false);
            fromVip = getArguments().getBoolean(CloudLoginFragment.FROM_VIP_FRAGMENT_KEY, false);
            fromFirst = getArguments().getBoolean("from_first", false);
            source = getArguments().getString("source", "");
            loginSourceType = getArguments().getString("login_source_type", "");
        }
        // The view is created only once per fragment instance, and the saved partner id is applied
        // afterwards either way.
        if (thirdLoginView == null) {
            String text = hostContext.getString(R.string.love_login_open_account);
            ThirdLoginView.Platform[] paltforms = new ThirdLoginView.Platform[]{ThirdLoginView.QQ
                    , ThirdLoginView.WECHAT
                    , ThirdLoginView.WEIBO};
            thirdLoginView = new ThirdLoginView(this, loginCallback, text, loginSourceType, paltforms);

            // Page 2 is the value onViewClick uses when switching back to other login types.
            // onPreLoginSuccess sets 1 when the one-click panel shows.
            thirdLoginView.setLoginPage(2);
            thirdContainer.addView(thirdLoginView);
            thirdLoginView.init();
            thirdLoginView.setIsFromVIPFragment(fromVip);// 从vip界面跳转过来的

        }
        if (savedInstanceState != null) {
            thirdLoginView.setPartnerid(savedInstanceState.getInt("partnerid", 0));
        }
        phoneHelper = new PartnerLoginHelper(getActivity());
        if (getActivity() != null && getActivity().getIntent() != null) {
            boolean flexoWebKey = getActivity().getIntent().getBooleanExtra("from_flexoweb_key", false);
            thirdLoginView.setFlexoWebParams(flexoWebKey, phoneHelper);
        }
        thirdLoginView.setFromGuide(fromGuide);
        String value = getActivity().getIntent().getStringExtra("quick_login_from_web_type");
        // Registers the third-party view's result handler with the host activity under key 1. The
        // cast throws ClassCastException if the host is not KgUserLoginAndRegActivity.
        thirdLoginView.setQuickLoginFromWebType(value);
        ((KgUserLoginAndRegActivity) getActivity())
                .setActivityResultHandler(1, thirdLoginView.getOnActivityResult());
    }

    /**
     * Undoes disableInputs and hides the retry bar. Called on every login failure and after the
     * registration check.
     */
    private void resetLoginButton() {
        loginButton.setText("登录");
        this.refreshBar.setVisibility(View.GONE);
        loginButton.setEnabled(true);
        phoneEdit.setEnabled(true);
        codeEdit.setEnabled(true);
    }


    private void disableInputs() {
        loginButton.setText("登录中……");
        loginButton.setEnabled(false);
        phoneEdit.setEnabled(false);
        codeEdit.setEnabled(false);
    }

    private boolean isQuickLoginAvailable() {
        return LoginHelper.getInstance().isQuickLoginEnabled();
    }

    private void setThirdLoginVisible(boolean visible) {
        registerButton.setVisibility(View.GONE);
        thirdContainer.setVisibility(View.VISIBLE);
    }

    private void bindCodeEditor() {
        // The phone input type brings up a numeric keypad for the code.
        codeEdit.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(String s) {
                // A shown error is cleared only once. When the tip icon is on, the popup is
                // dismissed and the icon turned off.
                if (codeEdit.isShowingTipIcon()) {
                    codeEdit.setShowTipIcon(false);
                    dismissErrorPopup();// 消除错误展示
                }
            }
        });

        codeEdit.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Next or Done on the code keyboard submits the same way as the login button.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    onLoginClick();
                    return true;
                }
                return false;
            }
        });
    }

    private void bindPhoneEditor() {
        phoneEdit.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setOnFocusChangedListener(new KGInputEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                // Focus changes on a hidden fragment are ignored, so no popup appears over another
                // page.
                if (isHidden()) {
                    return;
                }
                if (hasFocus && phoneEdit.isShowingTipIcon()) {
                    showErrorPopup(phoneEdit, phoneError);
                }
                // Passing false validates without requiring input, so leaving an empty field shows
                // no error.
                checkPhoneValid(false);
            }
        });
        phoneEdit.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(String s) {
                if (!TextUtils.isEmpty(s)) {
                    // Only non-digits are flagged while typing. checkPhoneValid checks the
                    // 11-digit length later.
                    if (!isDigits(s)) {
                        phoneEdit.setShowTipIcon(true);
                        // 2。判有效号码
                        phoneError = "请输入有效手机号码";
                        showErrorPopup(phoneEdit, phoneError);
                        return;
                    }
                }
                if (phoneEdit.isShowingTipIcon()) {
                    phoneEdit.setShowTipIcon(false);
                    dismissErrorPopup();// 消除错误展示
                }
            }
        });

        phoneEdit.getEditText().setOnEditorActionListener(
                new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_NEXT
                                || actionId == EditorInfo.IME_ACTION_DONE) {
                            // 手机输入完成跳往下一个验证码
                            codeEdit.getEditText().requestFocus();
                            return true;
                        }
                        return false;
                    }
                });

        // Fills in the number passed by the caller. An absent key gives an empty field.
        String phone = getArguments().getString("current_mobilephone", "");
        phoneEdit.setText(phone);
    }

    /**
     * condition says whether an empty field counts as an error. A non-empty value must be exactly
     * 11 digits: 12345678901 passes, while 1234567890 (10 digits) or 1234567890a fails. An empty
     * field passes when condition is false.
     */
    private boolean checkPhoneValid(boolean condition) {
        if (!TextUtils.isEmpty(phoneEdit.getText())) {
            // 1.判长度
            if (phoneEdit.getText().length() != 11 || !isDigits(phoneEdit.getText())) {
                phoneEdit.setShowTipIcon(true);
                // 2。判有效号码
                phoneError = "请输入有效手机号码";
                showErrorPopup(phoneEdit, phoneError);
                return false;
            }
        } else if (condition) {
            phoneEdit.setShowTipIcon(true);
            // 1。判空
            phoneError = "请输入有效手机号码";
            showErrorPopup(phoneEdit, phoneError);
            return false;
        }
        return true;
    }

    private boolean checkCodeNotEmpty() {
        if (TextUtils.isEmpty(codeEdit.getText())) {
            codeEdit.setShowTipIcon(true);
            // 1。判空
            codeError = "验证码不能为空";
            showErrorPopupOffset(codeEdit, codeError, sendCodeButton.getWidth());// 获取短信验证码按钮宽度
            return false;
        }
        return true;
    }

    /**
     * Both early returns dismiss the progress dialog opened by loginWithVerifyCode, since no
     * response will come to close it.
     */
    private void verifyCodeOnServer(String code) {
        if (!NetworkUtils.isNetworkAvailable(hostContext)) {
            dismissProgressDialog();
            ToastUtils.showText(hostContext, getString(R.string.kg_no_network));
            return;
        }

        if (NetworkUtils.isOfflineMode(hostContext)) {
            dismissProgressDialog();
            DisplayUtils.showOfflineModeTip(hostContext);
            return;
        }

        // 向服务器发送短信验证码，判断验证码是否正确
        SubscriptionUtils.unsubscribe(checkSubscription);
        // The previous check is cancelled first, so only the latest code's result updates the
        // form.
        checkSubscription = Observable.just(code).
                map(new Func1<String, ServerResponse>() {

                    @Override
                    public ServerResponse call(String code) {
                        // Runs on the io scheduler and reads the phone field there. The field
                        // loginType is passed as the verification type.
                        ServerResponse response = new SmsCodeVerifier().verify(phoneEdit
                                .getText(), code, loginType);
                        return response;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ServerResponse>() {

                    @Override
                    public void call(ServerResponse response) {
                        dismissProgressDialog();
                        // Status 1 leads to the set-password screen. Any other result, including
                        // null, marks the code as invalid.
                        if (response != null && response.status == 1) {
                            MsgLoginSetPasswordActivity.start(getContext());
                        } else {
                            codeEdit.setShowTipIcon(true);
                            codeError = hostContext
                                    .getString(R.string.v8_kg_verdify_code_error_1);
                            showErrorPopupOffset(codeEdit, codeError,
                                    sendCodeButton.getWidth());// 获取短信验证码按钮宽度
                        }
                    }

                });
    }

    /**
     * Each call makes a new Timer that fires at once and then every 1000 ms. removeMessages keeps
     * at most one tick queued, so a delayed main thread cannot apply several decrements in a row.
     */
    private void startCountdown() {
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownHandler.removeMessages(1);
                countdownHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);

    }

    /**
     * 同一手机号下的账号查询
     */
    public void queryAccountList() {
        // Kept in a field so onDestroy can cancel it. loginCallback calls this when login fails
        // with 34175.
        accountQueryTask = new AccountQueryTask();
        accountQueryTask.query(phoneEdit.getText(), codeEdit.getText(),
                new AccountQueryTask.Callback() {

                    @Override
                    public void onResult(AccountCheckResult result) {
                        // Success with accounts shows a type-4 picker over them. Success with an
                        // empty list is reported as a system error, and a failed result as a wrong
                        // code.
                        if (result != null && result.isSuccess()) {
                            if (!result.accounts.isEmpty()) {
                                ArrayList<AccountItem> accounts = result.accounts;
                                accountListDialog =
                                        new AccountListDialog(getActivity()
                                                , accounts, accountListListener,
                                                4, phoneEdit.getText(), codeEdit.getText());
                                accountListDialog.show();
                            } else {
                                ToastUtils.showText(hostContext,
                                        "系统错误，请稍后重试");
                            }
                        } else {
                            codeEdit.setShowTipIcon(true);
                            codeError = hostContext
                                    .getString(R.string.v8_kg_verdify_code_error_1);
                            showErrorPopupOffset(codeEdit, codeError,
                                    sendCodeButton.getWidth());// 获取短信验证码按钮宽度
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showText(hostContext, "系统错误，请稍后重试");
                    }
                });

    }

    public void onViewClick(View v) {
        int viewId = v.getId();
        if (R.id.comm_other_login_type == viewId) {
            // Switching to other login types marks the one-click panel as not shown, so later
            // statistics label the SMS page.
            quickLoginShown = false;
            thirdLoginView.setLoginPage(2);//切至其他登入方式
            loginContainer.setVisibility(View.VISIBLE);
            loginCopyrightContainer.setVisibility(View.VISIBLE);
            quickLoginContainer.setVisibility(View.GONE);
            quickLoginCopyrightContainer.setVisibility(View.GONE);
            StatisticsReporter.reportEvent(EasyTraceKeys.OTHER_LOGIN_TYPE_CLICK);
        } else if (R.id.comm_quick_login == viewId) {
            // The one-click button is blocked until the carrier agreement is ticked. The message
            // names the terms for the current carrierType.
            if (!isCmccAgreementChecked()) {//未点击三网协议
                ToastUtils.showMessage(hostContext,
                        "请先勾选页面下方的“同意" + getUserAgreementTitle() + "《用户协议》和《隐私条款》”");
                return;
            }
            // Hands over to the one-click helper and marks a login as triggered. onResume clears
            // that flag only when no login or bind is still pending.
            quickLoginHelper.cancelAuthorization();
            loginTriggered = true;
            reportLoginPageShow();
        }
    }

    /**
     * Carrier types 1, 2 and 3 each have their own terms title. Any other value, including the
     * initial 0, uses the type-1 title.
     */
    private String getUserAgreementTitle() {
        if (carrierType == 1) {
            return "《中国移动认证服务条款》";
        } else if (carrierType == 2) {
            return "《中国联通认证服务条款》";
        } else if (carrierType == 3) {
            return "《中国电信天翼账号服务条款》";
        } else {
            return "《中国移动认证服务条款》";
        }
    }

    private void initQuickLogin() {
        // Unsupported devices never get a helper, so quickLoginHelper stays null and the SMS form
        // remains.
        if (!DisplayUtil.isQuickLoginSupported(getContext())) {
            return;
        }
        quickLoginHelper = new OneClickLoginManager(this, loginSourceType);
        quickLoginHelper.setCallback(new OneClickBasePresenter.OneClickCallback() {
            @Override
            public void onTimeout() {
                // 一键登录尚未展示时记为超时
                if (!quickLoginShown) {
                    // The flag matters only before the panel shows. Once it is set, a later
                    // pre-login success is reported and then ignored.
                    quickLoginTimedOut = true;
                }
            }

            @Override
            public void onPreLoginFailed(int ret) {
                // 服务端预授权失败
                if (!quickLoginShown && ret != 0) {
                    // Failures are reported only while the panel is not shown and ret is non-zero.
                    StatisticsReporter.report(new EasyTraceTask(
                            EasyTraceKeys.QUICK_LOGIN_FAIL)
                            .setSvar1(getCarrierName(ret))
                            .setSvar2("预授权失败"));
                }
            }

            @Override
            public void onPreLoginSuccess(final CarrierInfo info) {
                // 预请求成功回调
                if (quickLoginTimedOut) {
                    // A success that arrives after the client timeout is reported as a manual
                    // timeout, and the SMS form stays.
                    StatisticsReporter.report(new EasyTraceTask(
                            EasyTraceKeys.QUICK_LOGIN_FAIL)
                            .setSvar1(getCarrierName(info.getOperatorType()))
                            .setSvar2("客户端手动超时"));
                    return;
                }

                // carrierType must be set before getUserAgreementTitle below, so the panel shows
                // the matching terms.
                carrierType = info.getOperatorType();

                quickLoginShown = true;

                quickLoginContainer.setVisibility(View.VISIBLE);
                loginContainer.setVisibility(View.GONE);
                loginCopyrightContainer.setVisibility(View.GONE);
                quickLoginCopyrightContainer.setVisibility(View.VISIBLE);
                mobileText.setText("+86 " + info.getPhoneNumber());

                if (thirdLoginView != null) {
                    thirdLoginView.setLoginPage(1);
                }

                copyrightText.setText(getUserAgreementTitle());

                StatisticsReporter.report(new EasyTraceTask(StatisticsKeys.QUICK_LOGIN_SHOW
                ).setSvar1(getCarrierName(info.getOperatorType())));
            }

            @Override
            public void onLoginRequired(final String phoneNumber, final SecurityParam.TeleSecurityParam secParam, final String accessToken, final int operatorType, final String accessKey) {
                // With no stored users for selector 3, the number goes straight to registration.
                // Otherwise the stored accounts are checked before choosing between registration
                // and binding.
                if (LoginHelper.getInstance().getSortedUserNames(3, -1).isEmpty()) {
                    openMobileRegister(phoneNumber, secParam, accessToken, operatorType, accessKey);
                } else {
                    checkBoundUsers(phoneNumber, secParam, accessToken, operatorType, accessKey);
                }
            }

            private void openMobileRegister(final String phoneNumber, final SecurityParam.TeleSecurityParam secParam, final String accessToken, final int operatorType, final String accessKey) {
                Intent intent13 = new Intent();
                Bundle args = new Bundle();
                args.putString(RegBaseFragment.EXTRA_QUICK_LOGIN_MOBILE, phoneNumber);
                args.putString(RegBaseFragment.EXTRA_QUICK_LOGIN_ACCESS_TOKEN, accessToken);
                args.putInt(RegBaseFragment.EXTRA_QUICK_LOGIN_OPERATOR_TYPE, operatorType);
                args.putBoolean(RegBaseFragment.EXTRA_FROM_QUICK_LOGIN, true);
                args.putString(RegBaseFragment.EXTRA_QUICK_LOGIN_ACCESS_KEY, accessKey);
                args.putString("login_source_type", loginSourceType);
                args.putParcelable(RegBaseFragment.EXTRA_QUICK_LOGIN_SECURITY_PARAM, secParam);
                intent13.setClass(getActivity(), RegByMobileCompleteActivity.class);
                intent13.putExtras(args);
                getActivity().startActivity(intent13);
                loginTriggered = true;
            }

            private void openBindAccount(final String phoneNumber, final SecurityParam.TeleSecurityParam secParam, final String accessToken, final int operatorType, final String accessKey) {
                BindLocalAccountActivity.configure(false, false, source, loginSourceType, false);
                // Request code 5678 is the one onActivityResult matches when the bind screen
                // returns.
                BindLocalAccountActivity.startForResult(getActivity(), phoneNumber, secParam, accessToken, operatorType, accessKey, 5678);
                StatisticsReporter.reportEvent(EasyTraceKeys.BIND_LOCAL_ACCOUNT_SHOW);
                loginTriggered = true;
            }

            // Builds a comma-joined id list and an id-to-name map from the stored users. For
            // example, users a (101) and b (202) give "101,202". A duplicate id keeps the last
            // name.
            private void checkBoundUsers(final String phoneNumber, final SecurityParam.TeleSecurityParam secParam, final String accessToken, final int operatorType, final String accessKey) {
                final HashMap<String, String> keyPairs = new HashMap<>();
                String ids1 = "";
                for (String userName : LoginHelper.getInstance().getSortedUserNames(5, -1)) {
                    String userId = String.valueOf(LoginHelper.getInstance().getUserIdByName(userName));

                    if (StringUtils.isEmpty(ids1)) {
                        ids1 = userId;
                    } else {
                        ids1 = ids1 + "," + userId;
                    }
                    keyPairs.put(userId, userName);
                }

                new UserStatusApi2(keyPairs).getUserStatusAsync(ids1, new Callback<UserStatusResult>() {
                    @Override
                    public void onResponse(Call<UserStatusResult> call, Response<UserStatusResult> response) {
                        UserStatusResult result = response.body();
                        // Only a status-1 reply with an empty status list leads to registration. A
                        // null body, another status or any listed user leads to binding.
                        if (result != null && result.status == 1 && result.userStatusList.isEmpty()) {
                            openMobileRegister(phoneNumber, secParam, accessToken, operatorType, accessKey);
                        } else {
                            openBindAccount(phoneNumber, secParam, accessToken, operatorType, accessKey);
                        }
                        loginTriggered = true;
                    }

                    @Override
                    public void onFailure(Call<UserStatusResult> call, Throwable t) {
                        StatisticsReporter.report(new EasyTraceTask(
                                EasyTraceEvent.USER_STATUS_QUERY_FAIL)
                                .setSvar1("errorMsg:" + (t != null ? t.getMessage() : "")));
                        // A failed query still goes on, falling back to the bind screen.
                        openBindAccount(phoneNumber, secParam, accessToken, operatorType, accessKey);
                    }
                });
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (thirdLoginView != null) {
            thirdLoginView.onResume();
        }
        // loginTriggered is cleared on return only when neither a login nor a bind is still in
        // progress.
        if (!UserLoginManager.loginRunning && !UserLoginManager.bindPending) {
            loginTriggered = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer and the handler are stopped together, so no tick arrives after the views are
        // gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        if (loadingDialog != null) {
            loadingDialog.destroy();
        }
        if (thirdLoginView != null) {
            thirdLoginView.release();
            thirdLoginView = null;
        }
        if (accountQueryTask != null) {
            accountQueryTask.cancel();
        }
        if (accountListDialog != null) {
            accountListDialog.dismiss();
        }
        if (loginCallback != null) {
            loginCallback.release();
        }
        // All four subscriptions are released, including the throttled send-code click stream.
        SubscriptionUtils.unsubscribe(verifySubscription, loginSubscription, checkSubscription,
                subscription);
        hideSoftInput();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the bind screen's request code with result 0 (RESULT_CANCELED) is handled, and data
        // is expected even with that result.
        if (requestCode == 5678 && resultCode == 0) {
            if (data == null) {
                return;
            }
            if (data.getBooleanExtra("go_register", false)) {
                // go_register runs the registration check again with the current phone, code and
                // pendingToken. A returned user is passed on as a type-4 login success.
                checkPhoneRegistered(phoneEdit.getText(), codeEdit.getText(), pendingToken);
            } else if (data.getParcelableExtra("user_data") != null) {
                UserData u = (UserData) data.getParcelableExtra("user_data");
                if (loginCallback != null) {
                    loginCallback.onLoginSuccessMode(u, 4, null);
                }
            }

            // Runs after either branch, and returns at once unless first_account is set.
            handleLocalAccount(data.getExtras());
        }
    }

    /**
     * The user type is looked up only when from_bind_view is set. Otherwise it stays 0 and nothing
     * happens. Types 3, 2 and 4 start the matching third-party login on the existing view.
     */
    private void handleLocalAccount(Bundle arguments) {
        if (arguments == null || TextUtils.isEmpty(arguments.getString("first_account"))) {
            return;
        }
        String firstAccountName = arguments.getString("first_account");
        boolean isSwitch = arguments.getBoolean("from_bind_view");
        int type = 0;
        if (isSwitch) {
            type = LoginHelper.getInstance().getUserType(firstAccountName);
        }
        if (TextUtils.isEmpty(firstAccountName)) {
            return;
        }
        if (type == 3) {
            if (thirdLoginView != null) {
                thirdLoginView.setFromLocalAccount(true);
                thirdLoginView.loginWithQQ();
            }
        } else if (type == 2) {
            if (thirdLoginView != null) {
                thirdLoginView.setFromLocalAccount(true);
                thirdLoginView.loginWithWeChat();
            }
        } else if (type == 4) {
            if (thirdLoginView != null) {
                thirdLoginView.setFromLocalAccount(true);
                thirdLoginView.loginWithWeibo();
            }
        }
    }

    /**
     * Labels the report with the page the user is on, judged by quickLoginShown.
     */
    private void reportLoginPageShow() {
        StatisticsReporter.report(new EasyTraceTask(getContext(),
                StatisticsKeys.LOGIN_CLICK
        ).setSvar1(quickLoginShown ? "一键登录页" : "手机号登录页").setAbsSvar3(loginSourceType));
    }

    public boolean isQuickLoginShown() {
        return quickLoginShown;
    }

    /**
     * Maps carrier types 1 to 3 to short labels for statistics. Any other value gets the unknown
     * label.
     */
    private String getCarrierName(int carrierType) {
        String carrierName;
        switch (carrierType) {
            case 1:
                carrierName = "移动";
                break;
            case 2:
                carrierName = "联通";
                break;
            case 3:
                carrierName = "电信";
                break;
            default:
                carrierName = "未知";
                break;
        }
        return carrierName;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {
            // 采集异常不影响点击
        }
        onViewClick(v);
    }

    /**
     * Created along with the fragment, so it exists before initViews attaches it.
     */
    private View.OnClickListener retrieveAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable e) {
                // 采集异常不影响点击
            }
            handleRetrieveAccountClick(v);
        }

        public void handleRetrieveAccountClick(View v) {
            // Needs a connection and online mode. If either is missing, its tip is shown and the
            // method stops before reporting statistics.
            if (!DisplayUtils.isNetworkConnected(hostContext)) {
                ToastUtils.showText(hostContext, getString(R.string.kg_no_network));
                return;
            }
            if (!UserPrefs.isOnlineMode()) {
                DisplayUtils.showOfflineModeTip(hostContext);
                return;
            }
            // With the config flag off, the click only reports statistics. With it on, the
            // configured page opens, or a built-in address when the config value is empty.
            if (showRetrieveAccount) {
                //先读配置的找回帐号地址，没有则用默认
                String retrieveUrl = ConfigManager.getInstance().getString(AppConstants.RETRIEVE_ACCOUNT_URL);
                if (TextUtils.isEmpty(retrieveUrl)) {
                    retrieveUrl = "https://h5.musicapp.example/apps/retrive-account/dist/#/index";
                }
                WebViewLauncher.open(getContext(), "找回帐号", retrieveUrl, false);
            }
            StatisticsReporter.send(new ClickTask(getActivity(), 4));
            // svar1 records whether the page was enabled, as 1 or 0.
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.RETRIEVE_ACCOUNT_CLICK)
                    .setSvar1(showRetrieveAccount ? "1" : "0"));
            loginTriggered = true;
        }
    };
}
