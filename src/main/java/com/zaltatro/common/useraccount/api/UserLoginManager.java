/*
 * Runs account login for password, token, third-party and mobile logins. Each public entry method
 * stores its credentials in instance fields and hands doLogin to BackgroundExecutor. doLogin
 * builds an encrypted, signed body with SignedLoginRequest, posts it through a Retrofit client and
 * parses the reply into UserData. If the server asks for real-name verification, the worker thread
 * waits on verifyLock until resultReceiver hears a success or cancel broadcast, then retries with
 * the returned token as extra data. On success the account is saved to several preference stores
 * and announced by broadcasts and callbacks; on failure stored user data is cleared. Apart from
 * the bind-related early returns, each run ends by handing timing and outcome data to
 * ApmLoginReporter.
 */
package com.zaltatro.common.useraccount.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.fee.request.mv.MvFeeRequester;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.loginreport.LoginReporter;
import com.zaltatro.common.loginreport.MusicPackVipGetEvent;
import com.zaltatro.common.loginreport.collect.LoginDataCollector;
import com.zaltatro.common.loginreport.impl.DefaultLoginReporter;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.RequestUtils;
import com.zaltatro.common.network.manager.NetRequestManager;
import com.zaltatro.common.player.kugouplayer.NativeParams;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.preferences.SettingPrefs;
import com.zaltatro.common.service.message.MessageUtil;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.task.StatisticsTask;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.MobileEncryptor;
import com.zaltatro.common.useraccount.ThirdBindAccountPresenter;
import com.zaltatro.common.useraccount.ThirdBindAccountPresenter.SimpleThirdEntity;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.useraccount.entity.BaseSignedRequest;
import com.zaltatro.common.useraccount.entity.LoginResponseParser;
import com.zaltatro.common.useraccount.entity.LoginResultType;
import com.zaltatro.common.useraccount.entity.LoginVerifyInfo;
import com.zaltatro.common.useraccount.entity.RequestPacket;
import com.zaltatro.common.useraccount.entity.MobileLoginInfo;
import com.zaltatro.common.useraccount.entity.OpenPlatformAccount;
import com.zaltatro.common.useraccount.entity.ThirdLoginParams;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.entity.UserStatusResult;
import com.zaltatro.common.useraccount.entity.VerifyCodeParams;
import com.zaltatro.common.useraccount.entity.VipInfo;
import com.zaltatro.common.useraccount.event.EventThirdLoginBindPhone;
import com.zaltatro.common.useraccount.event.EventUserLogin;
import com.zaltatro.common.useraccount.privilege.PrivilegeManager;
import com.zaltatro.common.useraccount.utils.LoginStatsReporter;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.PasswordCrypto;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.UserDataStore;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;
import com.zaltatro.framework.router.FragmentRouter;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.specialradio.ipc.RadioStatsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import c.Call;
import c.Converter;
import c.Response;
import c.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The constructor registers resultReceiver, and a doLogin run that reaches its end unregisters it.
 * After that the instance no longer receives the verification broadcasts. Entry methods write
 * fields that SignedLoginRequest reads later on the worker thread, so a second entry call made
 * before the first run finishes replaces the values the first run uses.
 */
public class UserLoginManager {

    /**
     * doLogin sets this to the autoLogin flag of the current run, and nothing in this class clears
     * it afterwards.
     */
    public static boolean loggingIn = false;

    private static final String TAG = UserLoginManager.class.getSimpleName();

    /**
     * Becomes true only when a third-party login returns error code 34182 or 34258, so that a bind
     * step can follow. Every other exit from doLogin resets it to false.
     */
    public static boolean bindPending = false;
    /**
     * True from the start of doLogin until the run ends or returns early. A verification retry
     * clears it just before the nested doLogin sets it again.
     */
    public static boolean loginRunning = false;

    /**
     * Sent as m_account in third-party requests: platform 3 sends sinaAccount and every other
     * platform sends this value.
     */
    public static String qqAccount = "";
    public static String sinaAccount = "";
    private boolean autoLogin;
    private String username;
    /**
     * Holds the password, token or access token, depending on the entry point. loginWithMobile
     * puts its source argument here, and mode 4 then adds it to the encrypted data as an MD5
     * digest.
     */
    private String token;
    /**
     * In third-party logins this holds the platform number as a string; for example, platform 36
     * becomes "36".
     */
    private String userId;
    private LoginCallback loginCallback;
    private boolean keepSession;
    /**
     * Added to mobile requests as businessid only when it is greater than zero, so the -1 from the
     * password entry points is never sent.
     */
    private int businessId;
    /**
     * Selects both the login URL in getLoginUrls and the branch in buildSignedParams: 1 password,
     * 2 token, 3 open platform, 4 mobile or verification code. The constructor starts it at 1.
     */
    private int loginMode;
    private Context context;
    /**
     * Handed to ApmLoginReporter. The auto or manual flag, and later any error code, share a
     * single empty key, so each later put replaces the earlier value.
     */
    private Bundle loginParams;
    /**
     * Start of the measured login, taken from elapsedRealtime for normal logins and supplied by
     * the caller for third-party logins.
     */
    private long startTime;
    /**
     * Stays zero until loginThirdPartyFull sets it. ApmLoginReporter treats a positive value as a
     * third-party login.
     */
    private long requestStartTime;
    private long expireTime;
    /**
     * A third-party login starts this at expireTime. It is replaced with elapsedRealtime once a
     * reply has been parsed, and it becomes the end point of the APM duration.
     */
    private long lastResultTime;
    private boolean loginSuccess;
    private String openId;
    private int platform;
    /**
     * Platform code for APM: "2" for platform 3, "1" for platform 1 and "3" for platform 36. Any
     * other platform leaves the previous value, which is null on a new instance.
     */
    private String platformCode;
    private LoginReporter loginReporter;
    private LoginDataCollector dataCollector;
    private boolean statsEnabled;
    /**
     * Extra data for mobile and one-key logins. It controls the VerifyData header, the choice of
     * URL in mode 4, the mode 4 request fields and the APM state_2 flag.
     */
    private MobileLoginInfo accountInfo;

    private AbsFrameworkFragment fragment;
    private String source;
    private OpenPlatformAccount openAccount;
    private VerifyCodeParams verifyParams;
    /**
     * Set to 1 inside loginLock, right after the success broadcasts have been sent.
     */
    public static int loginState = 0;
    /**
     * Public lock held while the success broadcasts are sent and loginState is set, so code that
     * synchronizes on it sees both changes together.
     */
    public static Object loginLock = new Object();
    /**
     * Set true once the token and user name have been written to LoginHelper.
     */
    public static boolean userInfoSaved = false;
    /**
     * Becomes false when LoginHelper cannot give back the token that was just saved. That case is
     * also reported through ExceptionReporter.
     */
    public static boolean userInfoValid = true;

    private LoginVerifyInfo verifyInfo;
    private String verifyUserId;
    private String thirdAppId;
    private boolean forceLogin;
    private boolean forceBind;
    /**
     * Built on the main thread at the start of doLogin, and passed to every LoginCallback method
     * so the caller can end the loading state.
     */
    private LoadInfo loadingTask;
    private LoginListener listener;
    /**
     * Monitor the login thread waits on while real-name verification is shown. resultReceiver
     * notifies it on success or cancel.
     */
    private final Object verifyLock = new Object();
    /**
     * Empty until verification succeeds. doLogin sends it as the data object of the next request,
     * and a non-empty value after a wait triggers the retry.
     */
    private String verifyToken = "";
    /**
     * Becomes true after either verification outcome. onLoginFailed copies it into UserData before
     * calling onLoginFailure.
     */
    private boolean verifyDone = false;
    /**
     * Counts successful verifications since the last cancel, and is sent with each login_faild
     * broadcast.
     */
    private int verifyNum = 0;
    /**
     * Receives the result of the real-name verification page. It only updates the verify fields
     * and wakes the thread waiting in doLogin; the retry decision is made in doLogin.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DebugLog.DEBUG) {
                DebugLog.info("UserLogin", "onReceive:" + action);
            }

            // The token is stored before notify, so the woken thread reads the new value when it
            // checks verifyToken.
            if ("real_name_verify_success".equals(action)) {
                verifyToken = intent.getStringExtra("key_real_name_verity_token");
                verifyDone = true;
                verifyNum = verifyNum + 1;
                synchronized (verifyLock) {
                    verifyLock.notify();
                }
            } else if ("real_name_verify_cancel".equals(action)) {
                // The empty token tells the woken doLogin not to retry, so the run goes on to
                // build a response record. The count is reset for the next attempt.
                verifyToken = "";
                verifyDone = true;
                verifyNum = 0;
                synchronized (verifyLock) {
                    verifyLock.notify();
                }

                StatisticsReporter.report(EasyTraceKeys.REAL_NAME_VERIFY_CANCEL);
            }
        }
    };
    /**
     * Phone number, or the forwarded user name, for mode 4 and for third-party logins that bind a
     * phone. Set by the entry methods.
     */
    String mobile;
    /**
     * Code paired with mobile. The password entry points place the password here.
     */
    String verifyCode;
    /**
     * Reset at the start of each run and set only in the exception handler. It decides whether the
     * no-data path marks the event NO_DATA.
     */
    boolean loginFailed = false;

    /**
     * reporterTag labels the DefaultLoginReporter. Because the receiver is registered here, a
     * verification broadcast can reach this instance before any login starts.
     */
    public UserLoginManager(String reporterTag) {
        this.loginCallback = null;
        this.keepSession = false;
        this.businessId = -1;
        this.loginMode = 1;
        this.startTime = 0;
        this.requestStartTime = 0;
        this.expireTime = 0;
        this.lastResultTime = 0;
        this.statsEnabled = false;

        verifyToken = "";
        verifyDone = false;
        verifyNum = 0;
        // When the login activity has recorded an entrance, the reporter gets it as an extra
        // argument.
        if (TextUtils.isEmpty(KgUserLoginAndRegActivity.entrance)) {
            this.loginReporter = new DefaultLoginReporter(KGCommonApplication.getContext(), reporterTag);
        } else {
            this.loginReporter = new DefaultLoginReporter(KGCommonApplication.getContext(), KgUserLoginAndRegActivity.entrance, reporterTag);
        }

        // Only the two real-name actions are filtered, matching the two branches in
        // resultReceiver.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("real_name_verify_success");
        localIntentFilter.addAction("real_name_verify_cancel");
        BroadcastHelper.registerReceiver(resultReceiver, localIntentFilter);
    }

    /**
     * Same as loginWithPasswordSource with a null source.
     */
    public void loginWithPassword(final String username, final String password, Context context) {
        loginWithPasswordSource(username, password, context, null);
    }

    /**
     * Forwards to loginWithMobile with businessId -1. The user name and password travel as mobile
     * and verifyCode in a mode 4 request.
     */
    public void loginWithPasswordSource(final String username, final String password, Context context, String source) {
        loginWithMobile(username, password, context, source, -1);
    }

    /**
     * Sets mode 4 and stores the phone and code, then calls login with no user name or user id and
     * with source in the token position. login sets loginMode to 4 again.
     */
    public void loginWithMobile(String mobile, String verifyCode, Context context, String source, int businessId) {
        loginMode = 4;
        this.context = context;
        loginParams = new Bundle();
        this.mobile = mobile;
        this.verifyCode = verifyCode;
        this.businessId = businessId;
        login(false, 4, null, null, source, context);
    }

    /**
     * Same as the full overload without an open-platform account.
     */
    public void login(boolean autoLogin, int loginMode, String username, String userId, String token, Context context) {
        login(autoLogin, loginMode, username, userId, token, null, context);
    }

    /**
     * Stores the credentials and mode, records startTime, and runs doLogin on BackgroundExecutor
     * so the blocking request stays off the calling thread. openAccount is used only by the mode 1
     * request branch.
     */
    public void login(final boolean autoLogin, int loginMode, final String username, final String userId, final String token, OpenPlatformAccount openAccount, Context context) {
        this.context = context;
        this.autoLogin = autoLogin;
        this.username = username;
        this.userId = userId;
        this.token = token;
        this.loginMode = loginMode;
        this.openAccount = openAccount;
        loginParams = new Bundle();
        // "1" marks an automatic login and "2" a manual one, stored under the empty key in
        // loginParams.
        String val = autoLogin ? "1" : "2";
        loginParams.putString("", val);
        startTime = SystemClock.elapsedRealtime();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.DEBUG) {
                    DebugLog.debug("", "start login");
                }
                // EventUserLogin(1) is posted before the request and EventUserLogin(2) after
                // doLogin returns, on every path including the early ones.
                EventBus.getDefault().post(new EventUserLogin(1, UserLoginManager.this.autoLogin));

                doLogin(UserLoginManager.this.autoLogin, UserLoginManager.this.username,
                        UserLoginManager.this.userId, UserLoginManager.this.token);
                EventBus.getDefault().post(new EventUserLogin(2));
                if (DebugLog.DEBUG) {
                    DebugLog.debug("", "end login");
                }
            }
        });
    }

    /**
     * Third-party login without phone binding or a user to verify.
     */
    public void loginThirdParty(boolean autoLogin, String openId, int platform, String token, Context context, long startTime, long expireTime) {
        loginThirdPartyFull(autoLogin, openId, platform, token, context, startTime, expireTime, null, null, null);
    }

    /**
     * Third-party login that also sends a phone number and code for binding.
     */
    public void loginThirdPartyWithCode(boolean autoLogin, String openId, int platform, String token, Context context, long startTime, long expireTime, String mobile, String verifyCode) {
        loginThirdPartyFull(autoLogin, openId, platform, token, context, startTime, expireTime, mobile, verifyCode, null);
    }

    /**
     * Unpacks ThirdLoginParams into the full third-party overload, field for field.
     */
    public void loginWithParams(Context context, ThirdLoginParams params) {
        loginThirdPartyFull(params.autoLogin, params.openId, params.platform, params.token, context, params.startTime,
                params.expireTime, params.mobile, params.verifyCode, params.verifyUserId);
    }

    /**
     * Sets up a mode 3 login, then runs doLogin on a worker thread with openId as the user name
     * and the platform number as the user id. The caller's startTime and expireTime become APM
     * time points.
     */
    public void loginThirdPartyFull(final boolean autoLogin, final String openId, final int platform, final String token, Context context, long startTime, long expireTime, String mobile, String verifyCode, String verifyUserId) {
        this.context = context;
        loginMode = 3;
        this.autoLogin = autoLogin;
        this.openId = openId;
        this.platform = platform;
        this.verifyUserId = verifyUserId;
        this.startTime = startTime;
        // This timestamp makes requestStartTime positive, which switches ApmLoginReporter to its
        // third-party timings.
        requestStartTime = SystemClock.elapsedRealtime();
        this.expireTime = expireTime;
        // Used as the end time if no reply is parsed.
        lastResultTime = expireTime;
        this.loginParams = new Bundle();
        this.mobile = mobile;
        this.verifyCode = verifyCode;
        String val = autoLogin ? "1" : "2";
        // Reset to empty on each call, and sent as third_appid for platform 1.
        thirdAppId = "";
        // For example, platform 36 gives platformCode "3". platformCode is only reported to APM
        // and is never sent to the server.
        if (platform == 3) {
            platformCode = "2";
        } else if (platform == 1) {
            thirdAppId = "";
            platformCode = "1";
        } else if (platform == 36) {
            platformCode = "3";
        }

        this.loginParams.putString("", val);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Third-party logins always run as manual: EventUserLogin gets false here, and
                // doLogin is called with autoLogin false whatever the caller passed.
                EventBus.getDefault().post(new EventUserLogin(1, false));

                // The platform number goes in as a string, so userId holds "1", "3" or "36".
                doLogin(false, UserLoginManager.this.openId, UserLoginManager.this.platform + "", token);
                EventBus.getDefault().post(new EventUserLogin(2));
                if (DebugLog.DEBUG) {
                    DebugLog.debug("", "end login");
                }
            }
        });
    }

    /**
     * Runs one login request on the calling worker thread and handles its result, including
     * real-name verification that blocks this thread and may repeat the call. It writes shared
     * static flags, preferences and statistics, and its result reaches callers only through
     * callbacks, broadcasts and events.
     */
    private void doLogin(final boolean autoLogin, final String username, final String userId, final String token) {
        // The loading task is built on the main thread through Rx, so it is created separately
        // from this worker thread and is assigned to loadingTask once that runs.
        Observable.just(fragment).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AbsFrameworkFragment>() {
                    @Override
                    public void call(AbsFrameworkFragment frag) {
                        loadingTask = LoadReporter.newBuilder().setMaxWaitTime(300000).setFragment(fragment).build();
                    }
                });

        // Flags for other code: a login is in progress and no bind is pending.
        loginRunning = true;
        bindPending = false;
        loggingIn = autoLogin;

        this.autoLogin = autoLogin;
        this.username = username;
        this.token = token;
        this.userId = userId;

        // Cleared so a value left over from an earlier run cannot mark this run as failed.
        loginFailed = false;
        if (DebugLog.DEBUG) {
            DebugLog.debug("login_token", "" + (TextUtils.isEmpty(token) ? "" : "***"));
        }

        // getLoginUrls is evaluated here, so loginMode must already be set. The converter factory
        // turns response bodies and request bodies into plain strings.
        Retrofit kgNetWorkClient = new Retrofit.Builder().b("LOGIN").addConverterFactory(new JsonConverterFactory()).a(getLoginUrls()).build();
        // A new key for each run: it is placed encrypted in the request and then used to decrypt
        // the reply, so both steps must use this same value.
        String secretKey = PasswordCrypto.getKey();
        // Empty on the first attempt. After a successful verification it holds the verification
        // token, which buildSignedParams parses as a JSON object and sends as data.
        String extraJson = verifyToken;
        SignedLoginRequest originQueryParams = new SignedLoginRequest(extraJson, secretKey);

        UserData userData = UserData.newInstance();
        // The auto-login preference is written before the request, so it changes even if the login
        // then fails.
        UserPrefs.setAutoLoginEnabled(autoLogin);
        if (DebugLog.isEnabled())
            DebugLog.debug("", "isAutuLogin: " + autoLogin);
        StatisticsEvent event = null;
        // The statistics event type depends only on whether the login is automatic. Its state and
        // fields are filled in on the failure paths.
        if (!autoLogin) {
            event = new StatisticsEvent(6);
        } else {
            event = new StatisticsEvent(5);
        }

        ApmRecord rcd = null;

        try {
            // Common query parameters. The signature below covers these together with the body, so
            // the body is built first.
            Map<String, String> queryParams = ApiParams.create().putCommonParams().getParams();
            String body = originQueryParams.buildSignedParams();
            // The signature is computed over the query parameters and the body, then added as one
            // more query parameter.
            queryParams.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), queryParams, body));
            HashMap<String, String> headers = new HashMap<>();
            // The VerifyData header is sent only for a mobile login that carries third-party info
            // marked isThird with non-empty verify data.
            if (accountInfo != null && accountInfo.getThirdInfo() != null && accountInfo.getThirdInfo().isThird
                    && !TextUtils.isEmpty(accountInfo.getThirdInfo().verifyData)) {
                headers.put("VerifyData", accountInfo.getThirdInfo().verifyData);
            }
            Response<String> response = kgNetWorkClient.create(LoginApi2.class).postLogin(headers, queryParams, body).execute();
            String result = response.d();
            // The parser decrypts with the same secretKey and fills userData in place.
            LoginResponseParser parser = new LoginResponseParser();
            parser.setDecryptKey(secretKey);
            parser.setResponse(result);
            parser.parse(userData);

            // Case one: no result, or a status other than 0. Only a response record is built here;
            // a successful reply has status 1 and comes this way, and the main result handling
            // below deals with it.
            if (userData == null || TextUtils.isEmpty(userData.getResultData()) || userData.getStatus() != 0) {
                rcd = RequestUtils.buildResponseStat(response);
            } else if (TextUtils.isEmpty(userData.getJumpUrl()) || userData.getErrorCode() != 34123) {
                // A non-empty verifyToken means a verification already succeeded earlier on this
                // instance. The verification page is told through login_faild, which carries the
                // result data and the success count, and the thread waits for its next answer.
                if (!TextUtils.isEmpty(verifyToken)) {
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.login_faild")
                            .putExtra("key_real_name_verity_token", userData.getResultData())
                            .putExtra("key_real_name_verity_num", verifyNum));

                    // blocks until the verification page reports success or cancel
                    synchronized (verifyLock) {
                        try {
                            verifyLock.wait();
                        } catch (InterruptedException e2) {
                            DebugLog.printException(e2);
                        }
                    }

                    // A new token after the wait starts a fresh nested run that sends it. The
                    // return stops this run from handling the old reply; the nested run does its
                    // own APM report and unregistering.
                    if (!TextUtils.isEmpty(verifyToken)) {
                        loginRunning = false;
                        bindPending = false;
                        doLogin(autoLogin, username, userId, token);
                        return;
                    }
                }

                // Reached when no earlier verification happened, or when the verification was
                // cancelled.
                rcd = RequestUtils.buildResponseStat(response);
            } else {
                // Opens the server's jump URL as a web page with the forced real-name flag set and
                // no playing bar.
                Bundle bd = new Bundle();
                bd.putString("web_url", userData.getJumpUrl());
                bd.putString("web_title", "");
                bd.putBoolean("felxo_fragment_has_playing_bar", false);
                bd.putBoolean("extra_force_verity_realname", true);

                // The current fragment's activity is preferred as the context; the stored context
                // is used when the activity is null.
                AbsFrameworkFragment f = FragmentLauncher.getCurrentFragment();
                Context context = f.getActivity();
                context = context == null ? this.context : context;

                FragmentRouter.getInstance().open(context, "", bd);

                // Records that the verification page was shown, before this thread blocks.
                StatisticsReporter.report(EasyTraceKeys.REAL_NAME_VERIFY_SHOW);

                // blocks until the verification page reports success or cancel
                synchronized (verifyLock) {
                    try {
                        verifyLock.wait();
                    } catch (InterruptedException e2) {
                        DebugLog.printException(e2);
                    }
                }

                // The same retry rule as above: only a non-empty token from the verification page
                // leads to another attempt.
                if (!TextUtils.isEmpty(verifyToken)) {
                    loginRunning = false;
                    bindPending = false;
                    doLogin(autoLogin, username, userId, token);
                    return;
                }
                // On cancel this run keeps the unverified reply and continues to the result
                // handling below.
                rcd = RequestUtils.buildResponseStat(response);
            }
        } catch (Exception e) {
            // Any exception from building, sending or parsing ends up here. The run continues with
            // whatever userData holds, and loginFailed stops the event state from being changed to
            // NO_DATA later.
            event.setState(LoginResultType.EXCEPTION);
            loginFailed = true;
            rcd = RequestUtils.buildErrorStat(e);
        } finally {
            if (DebugLog.DEBUG) {
                DebugLog.debug("", "手机乐橙登录次数");
            }
            ExceptionReporter.getInstance().report(11761303, "login,"
                    + loginFailed + "," + SystemUtils.getCurProcessName(context));
        }

        // Automatic logins change the stored login way to 3 only when one was stored before.
        // Manual logins always store one: 2 for a phone-number user name, 3 for third-party,
        // otherwise 1.
        if (autoLogin) {
            if (PreferenceManager2.getInstance().getLastLoginWay() > 0) {
                PreferenceManager2.getInstance().setLastLoginWay(3);
            }
        } else {
            if (DisplayUtils.isPhoneNumber(username)) {
                PreferenceManager2.getInstance().setLastLoginWay(2);
            } else if (loginMode == 3) {
                PreferenceManager2.getInstance().setLastLoginWay(3);
            } else {
                PreferenceManager2.getInstance().setLastLoginWay(1);
            }
        }

        // The collector gets success only for a non-empty result with status 1; every other
        // outcome is reported with user id 0.
        if (userData != null && (!TextUtils.isEmpty(userData.getResultData())) && userData.getStatus() == 1) {
            DataCollector.getInstance().report(userData.getUserIdInt(), autoLogin, true);

            // Third-party and mobile logins that created a new account (registerState 1) add one
            // more collector entry.
            if ((loginMode == 3 || loginMode == 4) && userData.getRegisterState() == 1) {
                DataCollector.getInstance().report(userData.getUserIdInt(),
                        com.zaltatro.common.datacollect.vo.LoginCollectVo.Classify.CLASSIFY_THIRD_RESISTER, true);
            }
        } else {
            DataCollector.getInstance().report(0, autoLogin, false);
        }

        // A non-empty result means the server answered. Status 1 is success, and any other status
        // is handled as a server-side failure.
        if (userData != null && (!TextUtils.isEmpty(userData.getResultData()))) {
            if (userData.getStatus() == 1) {
                lastResultTime = SystemClock.elapsedRealtime();
                loginSuccess = true;

                try {
                    // The native token is set inside its own try, so a failure there is only
                    // logged and the login still continues.
                    NativeParams.setToken(userData.getNativeToken());
                } catch (Exception e) {
                    DebugLog.printException(e);
                    if (DebugLog.DEBUG) {
                        DebugLog.warn("UserLogin", "");
                    }
                }

                if (DebugLog.DEBUG) {
                    DebugLog.debug("login_token", "登录成功之后获取到的新token:"
                            + (TextUtils.isEmpty(userData.getToken()) ? "" : "***"));
                }

                // The user data is saved with the love sign before the token check below decides
                // whether the session is kept.
                UserDataStore.saveUserDataWithLoveSign(userData);

                String newToken = userData.getToken();
                long newUserId = userData.getUserId();
                // The session is kept only with a non-empty token and a positive user id. A reply
                // with user id 0, for example, clears the login state, yet onLoginSuccess and the
                // reports below still run.
                if (!TextUtils.isEmpty(newToken) && newUserId > 0) {
                    UserPrefs.setAccessToken(newToken);
                    UserPrefs.setUserId(newUserId);
                    UserPrefs.setNickname(userData.getNickname());
                    UserPrefs.setUserName(userData.getUserName());
                    UserPrefs.setServerExtra(userData.getServerExtra());

                    // The login key is stored against the user id as a string, and only when the
                    // server sent one.
                    if (!TextUtils.isEmpty(userData.getLoginKey()))
                        PreferenceManager2.getInstance().saveLoginKey(userData.getLoginKey(), String.valueOf(newUserId));

                    PreferenceManager2.getInstance().setLoginAttr(userData.getLoginAttr());
                    PreferenceManager2.getInstance().setLoginExtra(userData.getLoginExtra());
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("", "uid : " + UserPrefs.getUserId() + " nick : "
                                + UserPrefs.getNickname() + " name: " + UserPrefs.getUserName());
                    }

                    LoginHelper.getInstance().saveLoginToken(newToken, newUserId);
                    LoginHelper.getInstance().saveLoginUsername(newUserId, userData.getUserName());
                    userInfoSaved = true;
                    // Checks that LoginHelper gives back the token it was just given. If not,
                    // userInfoValid is cleared and the version, user id and user name are
                    // reported.
                    if (TextUtils.isEmpty(LoginHelper.getInstance().getUserInfoFromToken().token)) {
                        userInfoValid = false;
                        ExceptionReporter.getInstance().report(11922699, DeviceInfoUtils.getGitVersion() + ",uid:" + newUserId + ",username:" + userData.getUserName());
                    }

                    // Only third-party platforms set the last login type here. Other modes leave
                    // platform at its old value (0 on a new instance), and mode 4 sets PHONE_PWD
                    // further down.
                    if (this.platform == 3) {
                        SettingPrefs.getInstance().setLastLoginType("PLATFORM_SINA");
                    } else if (this.platform == 1) {
                        SettingPrefs.getInstance().setLastLoginType("PLATFORM_QQ");
                    } else if (this.platform == 36) {
                        SettingPrefs.getInstance().setLastLoginType("PLATFORM_WECHAT");
                    }

                    CloudPlaylistPrefs.getInstance().setUidRegTime(UserPrefs.getUserId(), userData.getRegTime());
                } else {
                    LoginHelper.getInstance().clearLoginState();
                }

                // Login type saved with the user name: 0 account, 1 phone, 2 WeChat, 3 QQ, 4 Sina,
                // going by the matching platform strings. It starts at 2 and keeps that value only
                // for WeChat.
                int loginType = 2;
                if (autoLogin) {
                    // Automatic logins take the type from the last login type stored by an earlier
                    // run.
                    String lastLoginType = SettingPrefs.getInstance().getLastLoginType();
                    if ("PLATFORM_SINA".equals(lastLoginType)) {
                        loginType = 4;
                    } else if ("PLATFORM_QQ".equals(lastLoginType)) {
                        loginType = 3;
                    } else if ("PLATFORM_WECHAT".equals(lastLoginType)) {
                        loginType = 2;
                    } else if ("ACCOUND_PWD".equals(lastLoginType) || !"PHONE_PWD".equals(lastLoginType)) {
                        loginType = 0;
                    } else {
                        loginType = 1;
                    }
                } else {
                    // Manual logins decide from the current run. Mode 4 also stores PHONE_PWD, so
                    // the next automatic login resolves to type 1.
                    if (loginMode == 4) {
                        SettingPrefs.getInstance().setLastLoginType("PHONE_PWD");
                        loginType = 1;
                    } else if (loginMode != 3) {
                        // Modes 1 and 2 choose 1 or 0 depending on whether the user name looks
                        // like a phone number; a null user name goes to the same check.
                        if (DisplayUtils.isPhoneNumber(username)) {
                            loginType = 1;
                        } else {
                            loginType = 0;
                        }
                    } else {
                        if (platform == 3) {
                            loginType = 4;
                        } else if (platform == 1) {
                            loginType = 3;
                        } else if (platform != 36) {
                            loginType = 0;
                        }
                    }
                }

                // The stored user list and user info use the server's user name and token, not the
                // values the caller passed in.
                LoginHelper.getInstance().saveLoginUser(userData.getUserName(), loginType);
                LoginHelper.getInstance().saveLoginUserInfo(userData.getUserName(), userData.getToken(), userData.getUserId(), userData.getAvatarUrl());

                // Records whether this login created the account. syncPrivilegeState may reset it
                // to false a few steps later.
                UserPrefs.setNewRegister(userData.getRegisterState() == 1);
                // Sends the success broadcasts and callbacks before the reporters below run.
                onLoginSuccess(autoLogin, userData);
                // Stores the name this run was started with: the typed user name, the openId for
                // third-party logins, or null when loginWithMobile started the run.
                UserPrefs.setLoginAccount(this.username);

                // The constructor always assigns loginReporter, so on a new instance this block
                // runs after every successful reply.
                if (loginReporter != null) {
                    syncPrivilegeState();
                    loginReporter.reportSuccess(userData.getUserId(), this.username, this.platform, null);
                    loginReporter.reportMode(loginMode, verifyInfo, getVerifyParams());

                    if (!autoLogin) {
                        // Manual logins record LOGIN_RESULT. The svar1 text marks one-key mobile
                        // logins and is empty otherwise.
                        StatisticsReporter.report(
                                new EasyTraceTask(EasyTraceKeys.LOGIN_RESULT).setSvar1(
                                        accountInfo != null && accountInfo.isOneKeyLogin() ? "一键登录移动协议" : ""));
                    }

                    Context context = KGCommonApplication.getContext();
                    dataCollector = new LoginDataCollector(context);
                    dataCollector.collect(userData.getUserId(), this.username);
                }

                // The mode statistic is sent only when no jump page follows.
                if (TextUtils.isEmpty(userData.getJumpUrl())) {
                    LoginStatsReporter loginStats = new LoginStatsReporter();
                    loginStats.report(loginMode);
                }

                // Statistics go out only after setStatsEnabled(true). A third-party login that
                // creates a new account counts as a registration; every other success counts as a
                // login.
                if (statsEnabled) {
                    if (userData.getRegisterState() == 1 && loginMode == 3) {
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.THIRD_REGISTER_SUCCESS));
                    } else {
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.LOGIN_SUCCESS));
                    }
                }

                // The listener hears about a completed login only when a third-party login created
                // a new account.
                if (userData.getRegisterState() == 1 && loginMode == 3) {
                    if (listener != null) {
                        listener.onLoginCompleted(userData, platform);
                    }
                }

                // A jump URL in a successful reply opens a web page after login. Here the fragment
                // may be null and the stored context is the fallback.
                if (!TextUtils.isEmpty(userData.getJumpUrl())) {

                    Bundle bd = new Bundle();
                    bd.putString("web_url", userData.getJumpUrl());
                    bd.putString("web_title", "");
                    bd.putBoolean("felxo_fragment_has_playing_bar", false);

                    AbsFrameworkFragment f = FragmentLauncher.getCurrentFragment();

                    Context context = f != null ? f.getActivity() : null;
                    context = context != null ? context : this.context;

                    FragmentRouter.getInstance().open(context, "", bd);
                }

                // A success after real-name verification gets its own statistic.
                if (!TextUtils.isEmpty(verifyToken)) {
                    StatisticsReporter.report(EasyTraceKeys.REAL_NAME_VERIFY_LOGIN_SUCCESS);
                }
            } else {

                // Error 30798 on a third-party login posts an event asking the user to bind a
                // phone, clears the flags and stops the loading task. The return skips
                // onLoginFailed, the APM report and unregistering the receiver.
                if (loginMode == 3 && userData.getErrorCode() == 30798) {
                    EventBus.getDefault().post(new EventThirdLoginBindPhone(platform, openId, token));

                    loginRunning = false;
                    bindPending = false;

                    if (loadingTask != null) {
                        loadingTask.abort();
                    }
                    return;
                } else if (loginMode == 3 && userData.getErrorCode() == 34182) {
                    if (listener != null) {
                        listener.onThirdPartyBindRequired(userData, platform, new SimpleThirdEntity(openId, token, ""), forceBind);
                    }

                    loginRunning = false;
                    bindPending = true;

                    return;
                } else if (loginMode == 3 && userData.getErrorCode() == 34258) {
                    if (listener != null) {
                        listener.onThirdPartyBindRequired(userData, platform, new SimpleThirdEntity(openId, token, ""), forceBind);
                    }

                    if (loadingTask != null) {
                        loadingTask.abort();
                    }

                    loginRunning = false;
                    bindPending = true;

                    return;
                }

                // The server's error code replaces the auto or manual flag under the shared empty
                // key in the APM bundle.
                loginParams.putString("", userData.getErrorCode() + "");
                lastResultTime = SystemClock.elapsedRealtime();
                loginSuccess = false;
                if (loginReporter != null) {
                    loginReporter.reportFailure(this.username, this.platform, userData.getErrorCode(), null);

                    if (!autoLogin) {
                        StatisticsReporter.report(EasyTraceKeys.LOGIN_RESULT);
                    }
                }

                // Only the first URL for the mode is recorded in the failure statistic.
                onLoginFailed(userData, event, getLoginUrls()[0], rcd);
            }
        } else {
            // No result at all: the APM bundle gets the record's error type, or "2" when no record
            // was built.
            String v = "";
            if (rcd != null) {
                v = rcd.getErrorType();
            } else {
                v = "2";
            }

            loginParams.putString("", v);
            lastResultTime = SystemClock.elapsedRealtime();
            loginSuccess = false;

            // With no result, the caller is told the login was cancelled, not that it failed, and
            // no user data is cleared.
            if (loginCallback != null) {
                loginCallback.onLoginCancelled(loadingTask);
            }

            if (loginReporter != null) {
                loginReporter.reportFailure(this.username, this.platform, 0, null);
            }

            // Only the logged-in flag is cleared here; stored user data stays.
            UserPrefs.setLoggedIn(false);

            event.addField(getLoginUrls()[0]);
            // An exception has already set EXCEPTION, so NO_DATA is used only when the request
            // finished without an exception.
            if (!loginFailed) {
                event.setState(LoginResultType.NO_DATA);
            }
            event.addField(rcd.getErrorDetail());
            Context context = KGCommonApplication.getContext();
            StatisticsManager.report(new StatisticsTask(context, event));
        }

        // The APM runnable gets copies of the timings and outcome. Its last argument is true when
        // the account was just registered.
        IpcHelper.runInProcess("@1:@jit:ApmStatisManager", new ApmLoginReporter(startTime, lastResultTime, loginParams,
                loginSuccess, requestStartTime, expireTime, platformCode, loginMode, accountInfo,
                userData != null && userData.getRegisterState() == 1));

        // Reached only by runs that did not return early, so this also ends verification handling
        // for this instance.
        BroadcastHelper.unregisterReceiver(resultReceiver);

        loginRunning = false;
        bindPending = false;
    }

    /**
     * Read by the mode 3 and mode 4 request branches, where it adds force_login 1.
     */
    public void setForceLogin(boolean forceLogin) {
        this.forceLogin = forceLogin;
    }

    /**
     * In mode 3 this wins over forceLogin and sends force_login 2. It is also passed on to the
     * listener when a bind is required.
     */
    public void setForceBind(boolean forceBind) {
        this.forceBind = forceBind;
    }

    /**
     * Called after a successful login. For a former music-pack VIP who is not one now, it may look
     * up VIP info again on this thread. Unless keepSession is set, it also clears the privilege
     * notice and the new-register flag.
     */
    private void syncPrivilegeState() {
        boolean isOldVip = PreferenceManager2.getInstance().wasMusicPackVip();
        boolean isVip = UserPrefs.isMusicPackUser();
        // The configuration switch must be exactly "1" for the lookup to run.
        boolean flag = ConfigManager.getInstance().getConfigValue(
                ConfigKeys.MUSIC_PACK_VIP_SYNC_SWITCH).equals("1");
        // Example: a user who was a VIP, now is not, keepSession false and switch "1" gets the
        // lookup. Any one of these differing skips it.
        if (!isVip && !keepSession && isOldVip && flag) {
            VipInfoLoader loader = new VipInfoLoader();
            VipInfo vipInfo = loader.fetchVipInfo();
            if (vipInfo != null) {
                // Status "1" posts a sticky event, so subscribers that register later still
                // receive it. Any other status is only logged.
                if ("1".equals(vipInfo.getStatus())) {
                    MusicPackVipGetEvent musicPackVipGetEvent = new MusicPackVipGetEvent(MusicPackVipGetEvent.TYPE_VIP_GOT);
                    EventBus.getDefault().postSticky(musicPackVipGetEvent);
                } else {
                    if (DebugLog.DEBUG) {
                        DebugLog.info("UserLogin", vipInfo.getError() + "");
                    }
                }
            }
        }

        // Without keepSession, this cancels the new-register flag that doLogin has just set.
        if (!keepSession) {
            PreferenceManager2.getInstance().setPrivilegeNotice(false);
            UserPrefs.setNewRegister(false);
        }
    }

    /**
     * Marks the user as logged in, refreshes dependent services and tells the rest of the app in a
     * fixed order: stored state first, then broadcasts and loginState, then callbacks, then the
     * dirty flags.
     */
    private void onLoginSuccess(final boolean isAutoLogin, final UserData userData) {
        // The token-expired flag is cleared and the user data saved before any broadcast, so
        // listeners read the new state.
        UserPrefs.setTokenExpired(false);
        UserDataStore.saveUserData(userData);
        UserPrefs.setUserSignature(userData.getSignature());
        UserPrefs.saveFullUserData(userData);
        UserPrefs.setLoggedIn(true);

        // The network refresh and the music-pack follow-up run on another worker, so they do not
        // hold up the broadcasts below.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                NetRequestManager.getInstance().refresh(false, 1);

                // Only music-pack types 1 to 4 start the MV fee request and the package-state
                // broadcast; 0 and 5 or more do neither.
                if (userData.getMusicPackType() > 0
                        && userData.getMusicPackType() < 5) {
                    MvFeeRequester mvFeeRequester = new MvFeeRequester();
                    mvFeeRequester.request();

                    Intent intent5 = new Intent(
                            "com.zaltatro.android.action.music_package_state_change");
                    intent5.putExtra("key_login_type", isAutoLogin);
                    BroadcastHelper.sendBroadcast(intent5);
                }
            }
        });

        PrivilegeManager.getInstance().onLoginChanged(isAutoLogin);

        // A one-time cache cleanup: the version is raised to 1 before the deletes, so it never
        // runs again even if a delete fails.
        if (PreferenceManager2.getInstance().getCacheCleanVersion() < 1) {
            PreferenceManager2.getInstance().setCacheCleanVersion(1);
            FileUtils2.deleteFile(PreferenceManager2.getInstance().getDefaultCachePath());
            FileUtils2.deleteFile(PreferenceManager2.getInstance().getCachePath(PreferenceManager2.getInstance().getCacheKey()));
        }

        if (DebugLog.DEBUG) {
            DebugLog.warn("test", "ProcessUtil.isCover(context)==" + DisplayUtils.isCoverInstall(context));
        }

        // A cover install with privilege notices enabled turns the privilege notice back on.
        if (DisplayUtils.isCoverInstall(context) && UserPrefs.isPrivilegeNoticeEnabled()) {
            PreferenceManager2.getInstance().setPrivilegeNotice(true);
        }

        MsgCenterManager.refreshMsgCenter();

        if (DebugLog.DEBUG) {
            DebugLog.warn("unicorntest", "登录成功广播：USER_LOGIN_SUCCESS_ACTION");
        }

        // The success broadcast carries the auto flag, the login mode, the verify token, whether a
        // jump page follows, and the source when one was set.
        Intent localIntent = new Intent("com.zaltatro.android.user_login_success");
        localIntent.putExtra("key_login_type", isAutoLogin);
        localIntent.putExtra("key_login_mode", loginMode);
        localIntent.putExtra("key_real_name_verity_token", verifyToken);
        if (!TextUtils.isEmpty(source)) {
            localIntent.putExtra("source", source);
        }
        localIntent.putExtra("key_login_jump_url", !TextUtils.isEmpty(userData.getJumpUrl()));
        if (DebugLog.DEBUG) {
            DebugLog.debug("", "UserLogin 发出登录成功广播");
        }

        // The two success broadcasts and loginState change together under loginLock.
        synchronized (loginLock) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.user_x5_login_success"), true);
            BroadcastHelper.sendBroadcast(localIntent);

            loginState = 1;
        }

        if (DebugLog.DEBUG) {
            DebugLog.info("OrderUtils", "");
        }

        MessageUtil.notifyLoginChanged();

        BroadcastHelper.sendBroadcast(new Intent("local_broadcasr_action"));

        // Both callbacks get the loading task. onAccountLogin gets the token and user id this run
        // started with as well as the new token from the server.
        if (loginCallback != null) {
            loginCallback.onLoginSuccessMode(userData, loginMode, loadingTask);
            this.loginCallback.onAccountLogin(isAutoLogin, userData.getUserName(), token, userId,
                    userData.getToken(), loadingTask);
        }

        // Marks user and VIP info as stale, so they are loaded again.
        PreferenceManager2.getInstance().setUserInfoDirty(true);
        PreferenceManager2.getInstance().setVipInfoDirty(true);
    }

    /**
     * Handles a reply whose status is not 1. It clears the logged-in flag and stored user data,
     * writes a line to login.log, notifies the callback and the verification page, and records a
     * statistic unless the error code is exempt.
     */
    private void onLoginFailed(UserData userData, StatisticsEvent event, String loginUrl, ApmRecord rcd) {
        // The error code as text, or an empty string when there is no user data.
        String errorCode = userData == null ? "" :
                String.valueOf(userData.getErrorCode());
        UserPrefs.setLoggedIn(false);
        UserPrefs.clearUserData();

        DebugLog.record("手动登录失败重置用户信息");
        FileUtils2.appendBytes(StoragePaths.logDir + "login.log", "手动登录失败重置用户信息".getBytes());
        if (this.loginCallback != null) {
            // The callback can read from UserData whether a real-name verification finished during
            // this run.
            userData.setVerifyFinished(verifyDone);

            this.loginCallback.onLoginFailure(userData, loadingTask);
        }

        // The verification page gets the failed result data and the current success count through
        // the same action that doLogin uses before it waits.
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.login_faild")
                .putExtra("key_real_name_verity_token", userData.getResultData())
                .putExtra("key_real_name_verity_num", verifyNum));
        // Error codes 30702 and 30703 produce no failure statistic; every other code records the
        // URL, the LOGIN_FAIL state, the error detail and the code.
        if (!errorCode.equals("30702") && !errorCode.equals("30703")) {
            event.addField(loginUrl);
            event.setState(LoginResultType.LOGIN_FAIL);
            event.addField(rcd.getErrorDetail());
            event.setErrorCode(errorCode);

            Context appContext = KGCommonApplication.getContext();
            StatisticsManager.report(new StatisticsTask(appContext, event));
        }
    }

    /**
     * Gets third-party results that need the caller to act: a bind choice, or the completion of a
     * third-party login that registered a new account.
     */
    public interface LoginListener {
        void onThirdPartyBindRequired(UserData data, int requestTag, ThirdBindAccountPresenter.SimpleThirdEntity entity, boolean forceBind);

        void onLoginCompleted(UserData data, int platfrom);
    }

    /**
     * Adds code, mobile, force and, for a rebind packet, rebind to the encrypted data of mode 1
     * requests. It is also passed to reportMode.
     */
    public void setVerifyInfo(LoginVerifyInfo verifyInfo) {
        this.verifyInfo = verifyInfo;
    }

    /**
     * Must be set before the login starts, because the URL, the header and the mode 4 fields read
     * it while the request is built.
     */
    public void setAccountInfo(MobileLoginInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    /**
     * The fragment the loading task is attached to. It is read on the main thread when doLogin
     * starts.
     */
    public void setFragment(AbsFrameworkFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Turns on the success statistics sent after a successful login.
     */
    public void setStatsEnabled(boolean statsEnabled) {
        this.statsEnabled = statsEnabled;
    }

    /**
     * Stops syncPrivilegeState from re-checking VIP status and from clearing the privilege notice
     * and new-register flag.
     */
    public void setKeepSession(boolean keepSession) {
        this.keepSession = keepSession;
    }

    /**
     * With no callback set, the cancel, failure and success notices are skipped.
     */
    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * Added to the success broadcast as source when it is not empty.
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Read while the mode 1 request is built, and passed to reportMode after a successful login.
     */
    public VerifyCodeParams getVerifyParams() {
        return verifyParams;
    }

    /**
     * For mode 1, inputCode wins over presetCode; presetCode is sent only together with a
     * verifyKey.
     */
    public void setVerifyParams(VerifyCodeParams verifyParams) {
        this.verifyParams = verifyParams;

    }

    /**
     * Gets bind requests for third-party error codes 34182 and 34258 and new-account third-party
     * logins.
     */
    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the URL list for the current loginMode from configuration, with a built-in default
     * for each mode. A mode outside 1 to 4 leaves the result null. The caller uses element 0 for
     * statistics.
     */
    public String[] getLoginUrls() {
        String[] retUrl = null;
        switch (loginMode) {
            case 1:
                retUrl = NetworkUtils.getKeyValuesOrDefault(
                        ConfigKeys.LOGIN_BY_PWD_URL,
                        "https://login.user.example/v9/login_by_pwd");
                break;
            case 2:
                retUrl = NetworkUtils.getKeyValuesOrDefault(
                        ConfigKeys.LOGIN_BY_TOKEN_URL,
                        "https://login.user.example/v5/login_by_token");
                break;

            case 3:
                retUrl = NetworkUtils.getKeyValuesOrDefault(
                        ConfigKeys.LOGIN_BY_OPENPLAT_URL,
                        "https://login.user.example/v6/login_by_openplat");
                break;
            case 4:
                // Mode 4 picks the mobile URL for one-key logins and the verification-code URL for
                // all others.
                if (accountInfo != null && accountInfo.isOneKeyLogin())
                    retUrl = NetworkUtils.getKeyValuesOrDefault(
                            ConfigKeys.LOGIN_BY_MOBILE_URL,
                            "https://login.user.example/v4/login_by_mobile");
                else
                    retUrl = NetworkUtils.getKeyValuesOrDefault(
                            ConfigKeys.LOGIN_BY_VERIFYCODE_URL,
                            "https://login.user.example/v7/login_by_verifycode");
                break;
        }

        return retUrl;
    }

    /**
     * Carries one run's timings and outcome as fields, so the report can run later through
     * IpcHelper without touching the manager.
     */
    private static class ApmLoginReporter implements Runnable {

        private long startTime;
        private long endTime;
        private long requestTime;
        private long expireTime;
        private String platform;
        private Bundle params;
        private boolean success;
        private int loginMode;
        private MobileLoginInfo accountInfo;
        private boolean vip;

        public ApmLoginReporter(long startTime,
                long endTime,
                Bundle params,
                boolean success, long requestTime, long expireTime, String platform, int loginMode, MobileLoginInfo accountInfo, boolean vip) {

            this.startTime = startTime;
            this.endTime = endTime;
            this.requestTime = requestTime;
            this.expireTime = expireTime;
            this.params = params;
            this.success = success;
            this.platform = platform;
            this.loginMode = loginMode;
            this.vip = vip;
            this.accountInfo = accountInfo;
        }

        @Override
        public void run() {
            reportLoginApm(startTime, endTime, params, success, requestTime, expireTime, platform, loginMode, accountInfo, vip);

        }

        /**
         * Fills the APM_LOGIN record: time points, a login-kind parameter, state_2, success, the
         * parameter bundle and the end of the duration.
         */
        private static void reportLoginApm(long startTime, long endTime, Bundle params, boolean success, long requestTime, long expireTime, String platform, int loginMode, MobileLoginInfo accountInfo, boolean vip) {
            ApmReporter2 apmDelegate = ApmReporter2.getInstance();
            // A positive requestTime marks a third-party login: the start, request and auth points
            // come from three separate times and platformCode is added. Otherwise startTime is
            // used for all three points.
            if (requestTime > 0) {
                apmDelegate.recordTimePoint(ApmDataEnum.APM_LOGIN,
                        startTime);
                apmDelegate.markRequestStart(ApmDataEnum.APM_LOGIN,
                        requestTime);
                apmDelegate.markAuthTime(ApmDataEnum.APM_LOGIN,
                        expireTime);
                ApmReporter2.getInstance().addParam(ApmDataEnum.APM_LOGIN, "", platform);
            } else {
                apmDelegate.recordTimePoint(ApmDataEnum.APM_LOGIN,
                        startTime);
                apmDelegate.markRequestStart(ApmDataEnum.APM_LOGIN, startTime);
                apmDelegate.markAuthTime(ApmDataEnum.APM_LOGIN, startTime);

                // Mode 4 adds "4" for one-key logins and "5" for other mobile logins. Other
                // non-third-party modes add nothing here.
                if (loginMode == 4) {
                    if (accountInfo == null || !accountInfo.isOneKeyLogin())
                        ApmReporter2.getInstance().addParam(ApmDataEnum.APM_LOGIN, "", "5");
                    else
                        ApmReporter2.getInstance().addParam(ApmDataEnum.APM_LOGIN, "", "4");
                }
            }

            // state_2 is "1" when the account was just registered or when the mobile login carried
            // third-party info, and "0" otherwise.
            if (vip || (accountInfo != null && accountInfo.getThirdInfo() != null))
                ApmReporter2.getInstance().addParam(ApmDataEnum.APM_LOGIN, "state_2", "1");
            else
                ApmReporter2.getInstance().addParam(ApmDataEnum.APM_LOGIN, "state_2", "0");

            apmDelegate.setSuccess(ApmDataEnum.APM_LOGIN,
                    success);
            apmDelegate.putBundle(ApmDataEnum.APM_LOGIN,
                    params);
            // endTime is lastResultTime from the login, so for a third-party login with no parsed
            // reply the duration ends at expireTime.
            apmDelegate.recordDuration(ApmDataEnum.APM_LOGIN, endTime);

        }
    }

    /**
     * Gets the login outcome on the login worker thread, together with the loading task built for
     * the run.
     */
    public static interface LoginCallback {
        void onLoginCancelled(LoadInfo loadingTask);

        void onLoginSuccessMode(UserData userData, int loginMode, LoadInfo loadingTask);

        void onLoginFailure(UserData userData, LoadInfo loadingTask);

        void onAccountLogin(boolean auto, String username, String token, String userId, String newToken, LoadInfo loadingTask);
    }

    /**
     * Inner class that reads the outer manager's fields while it builds the request, so the values
     * for the current mode must be set before buildSignedParams runs.
     */
    public class SignedLoginRequest extends BaseSignedRequest {

        String extraJson = "";
        String secretKey;

        /**
         * extraJson is the verification token, or empty; key is the per-run secret that encrypts
         * the params field.
         */
        public SignedLoginRequest(String extraJson, String key) {
            super(true, true);
            this.extraJson = extraJson;
            secretKey = key;
            RadioStatsReporter.addT3Stats(this.params);
        }

        @Override
        public String getUrl() {

            // Returns null; the request is posted through LoginApi2 instead.
            return null;
        }

        /**
         * Builds the form-style body shared by all modes. Mode-specific values go either into
         * params as plain fields or into jsonData, which is encrypted with secretKey into the
         * params field. Returns null if any step throws.
         */
        public String buildSignedParams() {

            try {

                Md5Utils md5Lib = new Md5Utils();

                JSONObject jsonData = new JSONObject();
                params.put("dfid", PreferenceManager2.getInstance()
                        .getDfid());
                params.put("plat", 1);

                // The per-run secret key and client time are encrypted with the configured login
                // key, so the request carries the key the reply is decrypted with.
                JSONObject j = new JSONObject();
                j.put("clienttime_ms", clientTimeMs);
                j.put("key", secretKey);

                String loginKey = ConfigManager.getInstance()
                        .getConfigValue(ConfigKeys.LOGIN_ENCRYPT_KEY);
                // An empty string is used when the login key is missing from configuration.
                if (TextUtils.isEmpty(loginKey)) {
                    loginKey = "";
                }
                params.put("",
                        ParamEncryptor.encrypt(j.toString(),
                                loginKey));

                // Token login: the user id goes in plain, while the client time and token go in a
                // map encrypted through NativeParams.
                if (loginMode == 2) {
                    params.put("userid", userId);

                    Map m = new HashMap();
                    m.put("clienttime", clientTime);
                    m.put("token", token);

                    params.put("",
                            NativeParams.encryptWithT0(m));
                } else if (loginMode == 1) {
                    // Password login: the account name is normalized first, and the password, held
                    // in token, goes into the encrypted data.
                    String formatedName = UserAccountUtils
                            .normalizeAccount(username);

                    // A phone-number user name is sent encrypted in params, with the plain number
                    // only inside the encrypted data; any other name is sent as is.
                    if (DisplayUtils.isPhoneNumber(formatedName)) {
                        String enMBW = MobileEncryptor
                                .encrypt(formatedName);
                        params.put("username", enMBW);
                        jsonData.put("username", formatedName);
                    } else {
                        params.put("username", formatedName);
                    }

                    jsonData.put("clienttime_ms", clientTimeMs);
                    jsonData.put("", token);

                    if (verifyInfo != null) {

                        jsonData.put("code", verifyInfo.code);
                        jsonData.put("mobile", verifyInfo.mobile);
                        jsonData.put("force", verifyInfo.getForce());
                        // rebind is added only when the verify info is a RequestPacket flagged
                        // isRebind.
                        if (verifyInfo instanceof RequestPacket && ((RequestPacket) verifyInfo).isRebind) {
                            jsonData.put("rebind", 1);
                        }
                    }

                    if (getVerifyParams() != null && !TextUtils.isEmpty(getVerifyParams().inputCode)) {
                        jsonData.put("verifycode", getVerifyParams().inputCode);
                        params.put("verifykey", getVerifyParams().verifyKey);
                    } else if (getVerifyParams() != null && (!TextUtils.isEmpty(getVerifyParams().presetCode)) && (!TextUtils.isEmpty(getVerifyParams().verifyKey))) {
                        jsonData.put("verifycode", getVerifyParams().presetCode);
                        params.put("verifykey", getVerifyParams().verifyKey);
                    }

                    // A linked open-platform account adds an encrypted map of client time, openid
                    // and partnerid, plus the access token in the encrypted data.
                    if (openAccount != null) {
                        HashMap map = new HashMap();
                        map.put("clienttime_ms", clientTimeMs);
                        map.put("openid", openAccount.getOpenId());
                        map.put("partnerid", openAccount.getPartnerId());

                        params.put("",
                                NativeParams.getEncryptText(map));
                        jsonData.put("access_token", openAccount.getAccessToken());
                    }

                    params.put("support_third", "3");

                    params.put("support_multi", 1);

                    params.put("support_verify", 1);
                    // The key field is built from the app id, app key, client version and client
                    // time of this request.
                    String signature = UserAccountUtils
                            .buildKey(appId,
                                    appKey, clientVersion,
                                    clientTimeMs + "");
                    params.put("key", signature);

                } else if (loginMode == 3) {
                    jsonData.put("access_token", token);

                    if (platform == 1) {
                        params.put("m_account", qqAccount);

                        params.put("third_appid", thirdAppId);
                    } else if (platform == 3) {
                        params.put("m_account", sinaAccount);
                    } else {
                        params.put("m_account", qqAccount);
                    }

                    params.put("clienttime_ms", clientTimeMs);
                    params.put("openid", openId);
                    params.put("partnerid", platform);

                    // A verify user id turns the request into a verification for that user.
                    if (!TextUtils.isEmpty(verifyUserId)) {
                        params.put("to_verify", 1);
                        params.put("userid", verifyUserId);
                    }

                    params.put("force_bind", 1);

                    // The phone and code are sent only when both are present; either one missing
                    // leaves them out.
                    if ((!TextUtils.isEmpty(mobile)) && (!TextUtils.isEmpty(verifyCode))) {
                        params.put("clienttime", clientTime);

                        jsonData.put("mobile", mobile);
                        jsonData.put("code", verifyCode);
                    }

                    // force_login priority: forceBind gives 2, then forceLogin gives 1, then no
                    // stored accounts gives 1. Otherwise the server is asked about the stored
                    // accounts.
                    if (forceBind) {
                        params.put("force_login", 2);

                    } else {

                        if (forceLogin) {
                            params.put("force_login", 1);

                        } else {
                            if (LoginHelper.getInstance().getSortedUserNames(3, -1).isEmpty()) {
                                params.put("force_login", 1);

                            } else {
                                String uid = "";
                                Map<String, String> uidUsenameMap = new HashMap<>();
                                // Stored accounts become a comma-joined id list and a map from id
                                // to name; for example, ids 11 and 22 give "11,22".
                                for (String username : LoginHelper.getInstance().getSortedUserNames(5, -1)) {

                                    String uidStr = String.valueOf(LoginHelper.getInstance().getUserIdByName(username));

                                    if (StringUtils.isEmpty(uid)) {
                                        uid = uidStr;
                                    } else {
                                        uid = uid + "," + uidStr;
                                    }
                                    uidUsenameMap.put(uidStr, username);
                                }

                                // The account status lookup runs on this worker thread before the
                                // body is finished.
                                UserStatusApi2 api = new UserStatusApi2(uidUsenameMap);
                                UserStatusResult status = api.getUserStatus(uid);
                                if (status != null) {
                                    // force_login is 1 only when the status is 1 and no account
                                    // statuses came back; any listed status, another status or no
                                    // result gives 0.
                                    if (status.status == 1
                                            && (status.userStatusList == null || status.userStatusList.size() <= 0)) {

                                        params.put("force_login", 1);

                                    } else {
                                        params.put("force_login", 0);

                                    }
                                } else {
                                    params.put("force_login", 0);

                                }
                            }
                        }
                    }
                } else if (loginMode == 4) {
                    jsonData.put("mobile", mobile);
                    params.put("clienttime_ms", clientTimeMs);

                    jsonData.put("code", verifyCode);
                    params.put("mobile",
                            MobileEncryptor.encrypt(mobile));
                    jsonData.put("mobile", mobile);

                    if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getUserId()))
                        params.put("userid", accountInfo.getUserId());

                    // A verify user id replaces the userid set just above and adds to_verify.
                    if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getVerifyUserId())) {
                        params.put("to_verify", 1);
                        params.put("userid", accountInfo.getVerifyUserId());
                    }

                    // One-key logins add the operator access fields, and below the access token
                    // and operator token details.
                    if (accountInfo != null && accountInfo.isOneKeyLogin()) {
                        params.put("clienttime_ms", clientTimeMs);
                        params.put("access_id", accountInfo.getAccessId());
                        params.put("access_key", accountInfo.getAccessKey());
                        params.put("comm_oper", accountInfo.getCommOper());
                    }

                    if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getSecurityToken())) {
                        jsonData.put("security_token", accountInfo.getSecurityToken());
                    }

                    if (accountInfo != null) {
                        if (accountInfo.isOneKeyLogin()) {
                            params.put("clienttime_ms", clientTimeMs);
                            jsonData.put("access_token", accountInfo.getAccessToken());
                        }
                        // Third-party info adds nickname, photo and the third type, which is 0
                        // unless isThird is set.
                        if (accountInfo.getThirdInfo() != null) {
                            params.put("nickname", accountInfo.getThirdInfo().nickname);
                            params.put("", accountInfo.getThirdInfo().thirdAccount);
                            params.put("photo", accountInfo.getThirdInfo().photo);
                            params.put("third", accountInfo.getThirdInfo().isThird ? accountInfo.getThirdInfo().thirdType : 0);
                        }
                    }

                    if (accountInfo != null && accountInfo.isOneKeyLogin() && accountInfo.getOperatorToken() != null) {
                        params.put("atExpiresIn", accountInfo.getOperatorToken().accessExpiresIn);
                        params.put("loginMode", accountInfo.getOperatorToken().loginMode);
                        params.put("refreshToken", accountInfo.getOperatorToken().refreshToken);
                        params.put("rfExpiresIn", accountInfo.getOperatorToken().refreshExpiresIn);
                    }

                    // A non-empty token, the source on the loginWithMobile path, is added only as
                    // its MD5 digest.
                    if (!TextUtils.isEmpty(token)) {
                        jsonData.put("", md5Lib.getMd5(token));
                    }
                    if (businessId > 0)
                        params.put("businessid", businessId);

                    if (forceLogin) {
                        params.put("force_login", 1);
                    }
                    params.put("support_multi", 1);
                    String key = UserAccountUtils
                            .buildKey(appId,
                                    appKey, clientVersion,
                                    clientTimeMs + "");
                    params.put("key", key);
                }
                params.put("dev", TextUtils.isEmpty(DisplayUtils.getDeviceModel()) ? "" : DisplayUtils.getDeviceModel());
                params.put("gitversion", DeviceInfoUtils.getGitVersion());
                // extraJson must be JSON object text; anything else throws, and the method then
                // returns null.
                if (!TextUtils.isEmpty(extraJson)) {
                    jsonData.put("data", new JSONObject(extraJson));
                }
                // All encrypted data is placed in a single params field using the per-run secret
                // key.
                params.put("params",
                        PasswordCrypto.encrypt(jsonData.toString(),
                                secretKey));

                // The query string built here is both the POST body and the input to the signature
                // in doLogin.
                String signStr = UserAccountUtils.buildQuery(params);
                if (DebugLog.DEBUG) {
                    DebugLog.info("USERLOGIN", signStr);
                }
                return signStr;
            } catch (Exception e) {
                DebugLog.printException(e);
            }

            return null;
        }

        @Override
        public String getGetRequestParams() {

            return "";
        }
    }

    /**
     * Converters that pass bodies through as plain strings, so LoginResponseParser gets the raw
     * reply text.
     */
    private static class JsonConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, String> a(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    return value.string();
                }
            };
        }

        @Override
        public Converter<String, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) throws IOException {
                    return RequestBody.create(MediaType.get("application/json; charset=UTF-8"), value);
                }
            };
        }
    }

    /**
     * A single POST taking extra headers, the signed query parameters and the string body.
     */
    public interface LoginApi2 {
        @POST
        Call<String> postLogin(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params, @Body String body);
    }

}
