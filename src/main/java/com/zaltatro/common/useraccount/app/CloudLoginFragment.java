/*
 * Runs the account-and-password login screen: it prefills the latest saved account, offers a
 * saved-account list, hosts the third-party login buttons, and steps through check-code, slider,
 * second-verify and account-binding flows when the server asks for them. submitLogin and the other
 * entry points call startLogin, which XOR-decodes the password with mPwdKey and posts a
 * LoginRequest to LoginHandler; the handler adds any verify code and calls loginWithAccount.
 * Results come back to mLoginCallback, which maps error codes to tips, dialogs or screens, or
 * calls handleLoginSuccess to broadcast finish_login and close the activity. The receiver is
 * released in onDestroy, EventBus in onDestroyView.
 */
package com.zaltatro.common.useraccount.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.useraccount.widget.KGInputEditText;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.flexoweb.FlexoWebEvent;
import com.zaltatro.common.flexoweb.impl.PartnerLoginHelper;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.login.LoginStatEvent;
import com.zaltatro.common.statistics.login.RegisterStatEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.LoginEvent;
import com.zaltatro.common.useraccount.LoginSecondVerifyActivity;
import com.zaltatro.common.useraccount.LoginSuccessHandler;
import com.zaltatro.common.useraccount.SliderVerifyLauncher;
import com.zaltatro.common.useraccount.UserInfoInsertDebugAccountActivity;
import com.zaltatro.common.useraccount.adapter.SavedAccountAdapter;
import com.zaltatro.common.useraccount.api.CheckCodeProtocol;
import com.zaltatro.common.useraccount.api.LoginCallback;
import com.zaltatro.common.useraccount.api.UserLoginManager;
import com.zaltatro.common.useraccount.app.bind.login.LoginResultListener;
import com.zaltatro.common.useraccount.app.bind.login.QQBindLogin;
import com.zaltatro.common.useraccount.app.bind.login.WechatBindLogin;
import com.zaltatro.common.useraccount.entity.LoginRequest;
import com.zaltatro.common.useraccount.entity.OperationResult;
import com.zaltatro.common.useraccount.entity.PartnerVerifyInfo;
import com.zaltatro.common.useraccount.entity.QQUserInfo;
import com.zaltatro.common.useraccount.entity.SliderVerifyResult;
import com.zaltatro.common.useraccount.entity.ThirdPartyUserInfo;
import com.zaltatro.common.useraccount.entity.UserAccountEntity;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.entity.VerifyCodeParams;
import com.zaltatro.common.useraccount.event.SliderVerifyEvent;
import com.zaltatro.common.useraccount.keyboard.BulletPasswordTransformation;
import com.zaltatro.common.useraccount.keyboard.KeyboardHelper;
import com.zaltatro.common.useraccount.keyboard.KeyboardTouchListener;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.useraccount.utils.AvatarResultParser;
import com.zaltatro.common.useraccount.utils.BindTipsBuilder;
import com.zaltatro.common.useraccount.utils.LoginCheckCodeHelper;
import com.zaltatro.common.useraccount.utils.SmsCheckDialog;
import com.zaltatro.common.useraccount.utils.WebViewLauncher;
import com.zaltatro.common.useraccount.widget.BindMobileTipsDialog;
import com.zaltatro.common.useraccount.widget.BindOptionListener;
import com.zaltatro.common.useraccount.widget.CheckPasswordImageView;
import com.zaltatro.common.userinfo.AccountMergeDialog;
import com.zaltatro.common.userinfo.ModifyPasswordActivity;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.CircleTransformation;

import de.greenrobot.event.EventBus;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The LoginResultListener callbacks come from the WeChat and QQ bind logins started in
 * showBindTypeDialog; only onVerifyResult acts on them, by restarting the login with the partner's
 * verify info.
 */
@FragmentId(id = 138703591)
public class CloudLoginFragment extends CommonBaseAccountFragment implements LoginResultListener {
    private static boolean sFlagSecure;
    /**
     * Handed to SliderVerifyLauncher.start in showCheckCode; its value spells out this class's
     * full name, so renaming or moving the class means updating it by hand.
     */
    public static String FRAGMENT_CLASS_NAME = "com.zaltatro.common.useraccount.app.CloudLoginFragment";
    /**
     * Argument key read in onActivityCreated into mFromVipFragment, which becomes the keep-session
     * setting on every UserLoginManager this fragment builds and is also forwarded to the
     * third-party login view.
     */
    public static String FROM_VIP_FRAGMENT_KEY = "is_from_vip_fragment";
    /**
     * fillLastAccount puts this text, passed through encodePassword, into the password field when
     * the last account has a saved token, so the token itself is never in the field. startLogin
     * compares the decoded field text with it and, on a match, sends the saved token for the
     * username instead.
     */
    private static final String DEFAULT_PASSWORD_PLACEHOLDER = "111111111111111";

    /**
     * Created by the WeChat option of the bind-type dialog; onResume forwards to it and
     * onDestroyView releases it.
     */
    private WechatBindLogin mQuickLoginTask;
    /**
     * Created by the QQ option of the bind-type dialog and registered with the host activity as
     * result handler 2 before it starts; released in onDestroyView.
     */
    private QQBindLogin mThirdLoginTask;
    private boolean mFromGuide;
    private List<String> mSavedAccounts;
    /**
     * Only reassigned when the incoming bundle has from_bind_view set, so a later bundle without
     * that flag reuses the previous value; loadAccountsFromBundle branches on 0, 2, 3 and 4.
     */
    private int mAccountSource;
    private String mLoginSourceType;
    private ThirdLoginView mThirdLoginView;
    private ImageView mHeadImage;
    private String mSourceName;
    /**
     * Elapsed-realtime stamps around a bind-login verification: the start is taken when a WeChat
     * or QQ bind option is clicked and the end in onVerifyResult; both go to loginThirdParty when
     * an account merge is confirmed.
     */
    private long mVerifyStartTime;
    private long mVerifyEndTime;
    private KGInputEditText mPasswordEdit;
    private LinearLayout mLoadingBar;
    private LinearLayout mRefreshBar;
    private LinearLayout mUserListLayout;
    private View mLoginDivider;
    private View mLoginView;
    private View mThirdPartyContainer;
    /**
     * String resource for the last check-code error, chosen from error code 20020 or 20021 in
     * onLoginFailed and shown inside the verify dialog.
     */
    private int mVerifyErrorRes;
    /**
     * Main-looper handler created in onActivityCreated; startLogin posts to it, so no login can
     * start before that point.
     */
    private LoginHandler mHandler;
    LinearLayout mThirdContainer;
    TextView mForgotPasswordText;
    CheckPasswordImageView mPwdShowIcon;
    SavedAccountAdapter mAccountAdapter;
    ListView mUserListView;
    /**
     * True while the password field holds text filled in by code rather than typed: the first
     * touch then empties the field and shows the eye icon (see setupKeyboard). It also decides
     * whether showTipAt offsets its popup past the eye icon.
     */
    boolean mPwdNeedsClear;
    private Activity mActivity;
    private Button mLoginButton;
    private TextView mRegisterText;
    private KGInputEditText mUsernameEdit;
    private boolean mLoginStarted = false;
    private boolean mGoToModifyPassword = false;
    private boolean mAvatarUpdateFailed = false;
    float mOffsetX = 0.0F;
    float mOffsetY = 0.0F;
    Timer mTimer = null;
    /**
     * Set by the username watcher's beforeTextChanged to whether the text before the edit had a
     * saved token; afterTextChanged of the same edit reads it.
     */
    boolean mHadSavedPassword = false;

    /**
     * Hides the password error tip and its popup as soon as the field becomes non-empty; emptying
     * the field leaves the tip state as it was.
     */
    private TextWatcher mPasswordWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() != 0 && mPasswordEdit.isShowTipIcon()) {
                mPasswordEdit.setShowTipIcon(false);
                dismissErrorPopup();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Android calls beforeTextChanged, onTextChanged and afterTextChanged in that order for one
     * edit, which is what lets afterTextChanged use the mHadSavedPassword value computed from the
     * old text.
     */
    private TextWatcher mUsernameWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() != 0 && mUsernameEdit.isShowTipIcon()) {
                mUsernameEdit.setShowTipIcon(false);
                dismissErrorPopup();
            }
            // Each edit resets the avatar to the circular default drawable and closes the
            // saved-account list, since the typed name may no longer be the account whose picture
            // was shown.
            com.bumptech.glide.Glide.with(CloudLoginFragment.this).load("").placeholder(R.drawable.kg_listen_slide_menu_logout_btn_noraml).transform(new BitmapTransformation[]{new CircleTransformation(hostContext)}).into(mHeadImage);
            hideUserList();
            // mHadSavedPassword describes the text before this edit. If that name had a saved
            // password, the password field is emptied, unless the name now equals mLastUsername,
            // in which case that name's saved token is restored, encoded with mPwdKey.
            if (mHadSavedPassword) {
                if (s.toString().equals(mLastUsername)) {
                    mPasswordEdit.setText(encodePassword(LoginHelper.getInstance().getUserTokenByName(mLastUsername), mPwdKey));
                } else {
                    mPasswordEdit.setText("");
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // String.valueOf turns the old text into the name to look up; TextUtils.isEmpty treats
            // a null token and an empty token alike as no saved password.
            if (!TextUtils.isEmpty(LoginHelper.getInstance().getUserTokenByName(String.valueOf(s)))) {
                mHadSavedPassword = true;
            } else {
                mHadSavedPassword = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon shows only while the field has text; updateArrowIcon then re-decides
            // the dropdown arrow from the saved-account count.
            if (!TextUtils.isEmpty(mUsernameEdit.getText())) {
                mUsernameEdit.getClearIcon().setVisibility(View.VISIBLE);
            } else {
                mUsernameEdit.getClearIcon().setVisibility(View.GONE);
            }
            updateArrowIcon();
            // Each keystroke copies the token of the user currently stored in UserPrefs into
            // mLastPassword; the value does not depend on the typed text.
            UserInfo2 userInfo = UserPrefs.getUserInfo();
            mLastPassword = userInfo.token;
        }
    };

    /**
     * Listens on the BroadcastHelper channel for the actions added in onActivityCreated. Several
     * branches finish the host activity, and handleLoginSuccess sends finish_login itself, so a
     * successful login here also reaches this receiver.
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Starts a login from the username and password extras; they go through startLogin, so
            // when mPwdKey is non-zero the password is XOR-decoded just like field text.
            if ("com.zaltatro.android.user_login_love".equals(action)) {
                String username = intent.getStringExtra("username");
                String password = intent.getStringExtra("password");
                startLogin(username, password, null);
            } else if (RegBaseFragment.LOGIN_RESULT_ACTION.equals(action)) {
                // Token login (mode 2) using the id, token and name held in MvPreferences.userData
                // when the broadcast arrives. mNeedRelogin makes handleLoginSuccess take its
                // relogin branch, and because mIsAutoLogin is set just above the check, the login
                // call always runs.
                long userId = MvPreferences.userData.getUserId();
                String token = MvPreferences.userData.getToken();
                mIsAutoLogin = true;
                mNeedRelogin = true;
                UserLoginManager loginManager = new UserLoginManager(mLoginSourceType);
                loginManager.setFragment(CloudLoginFragment.this);
                loginManager.setLoginCallback(mLoginCallback);
                loginManager.setKeepSession(mFromVipFragment);
                boolean openBindPhone = intent.getBooleanExtra("OPEN_SETORBIND_PHONE_ACTIVITY", false);
                // The source name is applied only when the broadcast does not ask to open the
                // set-or-bind-phone screen.
                if (!TextUtils.isEmpty(mSourceName) && !openBindPhone) {
                    loginManager.setSource(mSourceName);
                }
                if (mIsAutoLogin) {
                    loginManager.login(false, 2, MvPreferences.userData.getUserName(), "" + userId, token, context);
                }
                showLoggingIn();
            } else if (RegBaseFragment.THIRD_LOGIN_SUCCESS_ACTION.equals(action)) {
                // Re-broadcasts finish_login with result_login true so other listeners learn of
                // the success, then closes this activity.
                BroadcastHelper.send(new Intent("com.zaltatro.android.action.finish_login")
                        .putExtra("result_login", true));
                getActivity().finish();
            } else if ("com.zaltatro.android.action.finish_login".equals(action)) {
                getActivity().finish();
            } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                getActivity().finish();
            }
        }
    };

    private LoginCallback mLoginCallback = new LoginCallback() {
        @Override
        public void onLoginSuccess(UserData data, int loginType) {
            // The superclass callback runs first; the reply is validated afterwards.
            super.onLoginSuccess(data, loginType);
            // A success needs a non-zero user id, a username and a token. Anything less goes to
            // onLoginFailed(null), a refusal without a loading task.
            if (data != null && data.getUserId() != 0L && !TextUtils.isEmpty(data.getUserName()) && !TextUtils.isEmpty(data.getToken())) {
                // Bind-login statistics are reported only for type-1 logins that carried partner
                // verify info, which means the login was restarted by onVerifyResult; the union
                // flag on that info picks which key is reported.
                if (loginType == 1 && mVerifyResult != null) {
                    EasyTraceEvent key = mVerifyResult.isUnionType()
                            ? StatisticsKeys.BIND_LOGIN_SUCCESS_UNION : StatisticsKeys.BIND_LOGIN_SUCCESS_OTHER;
                    StatisticsReporter.report(new EasyTraceTask(getActivity(), key));
                }
                if (loginType == 1) {
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.LOGIN_SUCCESS_SOURCE)
                            .setAbsSvar3(mLoginSourceType));
                }
                handleLoginSuccess(data);
                return;
            }
            onLoginFailed((UserData) null);
        }

        @Override
        public void onLoginFailed(UserData data, LoadInfo progress) {
            // The progress dialog goes first; dismissDialog then tracks whether the check-code
            // dialog should close. It stays false only for the check-code branches (30709/30791
            // and 20020/20021), where that dialog must stay up for another try. Every path ends by
            // re-enabling the form through showLoginForm.
            dismissProgressDialog();
            boolean dismissDialog = false;
            // Error codes are handled only when the data is missing or its status is not 1 and
            // errorCode is non-empty; otherwise the verify dialog closes and the form resets
            // without any message.
            if ((data == null || data.getStatus() != 1) && errorCode != null && !"".equals(errorCode)) {
                // A 34180 reply with a jump URL opens that page in a web view; aborting the
                // progress keeps any failure text from showing.
                if (data != null && !TextUtils.isEmpty(data.getJumpUrl()) && "34180".equals(errorCode)) {
                    WebViewLauncher.open(getContext(), "乐听安全验证", data.getJumpUrl(), mLoginWithH5Checker);
                    if (progress != null) {
                        progress.abort();
                    }
                    dismissDialog = true;
                } else if ("invalid username.".equals(errorCode) || "30703".equals(errorCode)) {
                    mUsernameEdit.setShowTipIcon(true);
                    mUsernameEdit.getEditText().requestFocus();
                    mUsernameError = KGCommonApplication.getContext().getResources()
                            .getString(R.string.kg_love_login_no_user);
                    if (mUsernameEdit.isShowArrowIcon()) {
                        showErrorPopupOffset(mUsernameEdit, mUsernameError,
                                mUsernameEdit.getArrowIcon().getWidth());
                    } else {
                        showErrorPopup(mUsernameEdit, mUsernameError);
                    }
                    dismissDialog = true;
                } else if ("20017".equals(errorCode) || "20018".equals(errorCode)) {
                    if (mPasswordEdit != null) {
                        mPasswordEdit.setText("");
                    }
                    mPasswordEdit.setShowTipIcon(true);
                    mPasswordEdit.getEditText().requestFocus();
                    mPasswordError = "密码失效，请重新登录";
                    showTipAt(mPasswordEdit, mPasswordError);
                    dismissDialog = true;
                } else if ("30702".equals(errorCode)) {
                    if (mPasswordEdit != null) {
                        mPasswordEdit.setText("");
                    }
                    mPasswordEdit.setShowTipIcon(true);
                    mPasswordEdit.getEditText().requestFocus();
                    mPasswordError = "密码输入错误，请重新输入";
                    showTipAt(mPasswordEdit, mPasswordError);
                    dismissDialog = true;
                } else if ("30709".equals(errorCode) || "30791".equals(errorCode)) {
                    showCheckCode(errorCode);
                    if (progress != null) {
                        progress.abort();
                    }
                } else if ("20020".equals(errorCode) || "20021".equals(errorCode)) {
                    // If the verify dialog is already up, showVerifyDialog only refreshes its
                    // code, so this error text lands on the same dialog; otherwise a new dialog
                    // opens first.
                    showVerifyDialog(null);
                    if ("20020".equals(errorCode)) {
                        mVerifyErrorRes = R.string.kg_reg_verify_code_invalid;
                    } else if ("20021".equals(errorCode)) {
                        mVerifyErrorRes = R.string.kg_reg_verify_code_error;
                    }
                    showVerifyMessage(getContext().getResources().getString(mVerifyErrorRes));
                } else {
                    // For 30768 or 34216 the login extra carries the mobile handed to
                    // LoginSecondVerifyActivity, and all fragment arguments are copied into its
                    // intent. Without that extra the reply is treated as a parameter error, shown
                    // through the progress task if there is one, else as a toast.
                    if (String.valueOf(30768).equals(errorCode) || String.valueOf(34216).equals(errorCode)) {
                        if (data != null && !TextUtils.isEmpty(data.getLoginExtra())) {
                            Intent intent = new Intent(getActivity(), LoginSecondVerifyActivity.class);
                            intent.putExtra("login_suc_can_jump_h5", mLoginWithH5Checker);
                            intent.putExtra("mobile", data.getLoginExtra());
                            intent.putExtra("from_guide", mFromGuide);
                            intent.putExtras(getArguments());
                            getActivity().startActivity(intent);
                            if (progress != null) {
                                progress.abort();
                            }
                            loginTriggered = true;
                        } else if (progress != null) {
                            progress.failWithMessage("接口参数异常");
                        } else {
                            ToastUtils.showToast(hostContext, "接口参数异常");
                        }
                    } else if ("34175".equals(errorCode)) {
                        Intent intent = new Intent(getActivity(), LoginSecondVerifyActivity.class);
                        intent.putExtra("login_suc_can_jump_h5", mLoginWithH5Checker);
                        intent.putExtra("mobile", mUsernameEdit.getText());
                        intent.putExtra("from_guide", mFromGuide);
                        intent.putExtra("from_type", 2);
                        intent.putExtras(getArguments());
                        getActivity().startActivity(intent);
                        if (progress != null) {
                            progress.abort();
                        }
                        loginTriggered = true;
                    } else if ("30798".equals(errorCode)) {
                        showBindTypeDialog(data.getLoginExtra());
                        if (progress != null) {
                            progress.abort();
                        }
                    } else if ("30710".equals(errorCode)) {
                        showBindAccountDialog(data.getLoginExtra());
                        if (progress != null) {
                            progress.abort();
                        }
                    } else if (!"20028".equals(errorCode) && !"34123".equals(errorCode)) {
                        if (StringUtils.isBlank(errorMessage)) {
                            errorMessage = "网络异常，请稍后重试";
                        }
                        if (errorMessage.length() > 25) {
                            new MessageDialog.Builder(getActivity())
                                    .setTitle("提示")
                                    .setMessage(errorMessage)
                                    .setPositiveHint("知道了")
                                    .setButtonMode(1)
                                    .create()
                                    .show();
                        } else if (progress != null) {
                            progress.failWithMessage(errorMessage);
                        } else {
                            ToastUtils.showFailToast(getActivity(), errorMessage);
                        }
                    } else if (progress != null) {
                        progress.abort();
                    }
                    dismissDialog = true;
                }
            } else {
                dismissDialog = true;
            }
            if (dismissDialog) {
                dismissVerifyDialog();
            }
            showLoginForm();
            if (progress != null) {
                progress.completeWith((Runnable) null);
            }
        }

        @Override
        public void onNetworkError(LoadInfo progress) {
            // On a network error the form is hidden in favour of the refresh bar, whose button
            // retries with the current field text; the verify dialog is closed too.
            super.onNetworkError(progress);
            dismissProgressDialog();
            dismissVerifyDialog();
            mRefreshBar.setVisibility(View.VISIBLE);
            showRefreshBar();
        }

        @Override
        public boolean needProgressDialog() {
            return false;
        }

        @Override
        public boolean needAutoFinish() {
            return false;
        }
    };

    private View.OnClickListener mForgotPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Click tracking is wrapped so a failure inside DataCollector never blocks the click;
            // the same pattern repeats in the listeners below.
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable e) {
            }
            // Network is checked before online mode, and either failure returns before any page
            // opens or any statistics are sent.
            if (!DisplayUtils.isNetworkAvailable(mActivity)) {
                ToastUtils.showToast(hostContext, getString(R.string.kg_no_network));
                return;
            }
            if (!UserPrefs.isOnlineMode()) {
                DisplayUtils.showOfflineDialog(mActivity);
                return;
            }
            // In retrieve-account mode the URL comes from ConfigManager, with a built-in fallback
            // when the config value is empty; otherwise the reset-password page opens.
            if (mRetrieveAccountMode) {
                String configUrl = ConfigManager.getInstance().getString(AppConstants.RETRIEVE_ACCOUNT_URL);
                String url = TextUtils.isEmpty(configUrl) ? "https://h5.example/apps/retrive-account/dist/#/index" : configUrl;
                WebViewLauncher.open(getContext(), "找回帐号", url, false);
            } else {
                WebViewLauncher.open(getContext(), "忘记密码",
                        "https://h5.example/apps/reset-pwd/dist/#/index", false);
            }
            StatisticsManager.submit(new LoginStatEvent(getActivity(), 4));
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.CLICK_FORGOT_PASSWORD)
                    .setSvar1(mRetrieveAccountMode ? "1" : "0"));
            // loginTriggered stays true until onResume finds no login running and no bind pending
            // in UserLoginManager.
            loginTriggered = true;
        }
    };

    private View.OnClickListener mInsertDebugListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable e) {
            }
            // Request code 1001; onActivityResult reloads the saved accounts and rebuilds the list
            // when this returns RESULT_OK.
            Intent intent = new Intent(getActivity(), UserInfoInsertDebugAccountActivity.class);
            startActivityForResult(intent, 1001);
        }
    };

    public class LoginHandler extends SafeHandler {
        /**
         * Built on the activity's main looper, so a queued login request runs on the UI thread
         * after the current event has finished.
         */
        public LoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1, posted by startLogin with a LoginRequest, is handled.
            if (msg.what == 1) {
                LoginRequest userParam = (LoginRequest) msg.obj;
                VerifyCodeParams params = new VerifyCodeParams(null, null, null);
                // Verify parameters are chosen in order: a check-code helper that reports
                // verified, then a showing SMS dialog with typed input, else an all-null set. The
                // helper is released once its values are copied, so a later login does not resend
                // them.
                if (mCheckCodeHelper != null && mCheckCodeHelper.isVerified()) {
                    params.inputCode = mCheckCodeHelper.getVerifyParams().inputCode;
                    params.verifyKey = mCheckCodeHelper.getVerifyParams().verifyKey;
                    params.presetCode = mCheckCodeHelper.getVerifyParams().presetCode;
                    releaseCheckCode();
                } else if ((mVerifyDialog != null && mVerifyDialog.isShowing()) && !TextUtils.isEmpty(mVerifyDialog.getInputCode())) {
                    params = mVerifyDialog.getVerifyParams();
                }
                loginWithAccount(userParam.getUsername(), userParam.getPassword(), params, userParam.getVerifyInfo(), getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_layout_main, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // partnerid is saved so onActivityCreated can restore it onto the recreated third-party
        // view.
        if (this.mThirdLoginView != null) {
            outState.putInt("partnerid", this.mThirdLoginView.getPartnerid());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onActivityCreated(Bundle savedInstanceState) {
        // Setup order matters here: arguments are read before the third-party view is built, views
        // are found before listeners attach, the text watchers are added only after
        // initLoginSource has filled the last account, and setupKeyboard runs last because it
        // needs the views and mPwdKey.
        super.onActivityCreated(savedInstanceState);
        // Only in dev mode does the password get a random XOR key: nextInt(125) yields 0 to 124,
        // so the key is 1 to 125 and never zero. Elsewhere mPwdKey stays 0 and startLogin skips
        // the XOR. Example: key 5 maps '1' (49) to '4' (52), and XOR with 5 again maps it back.
        if (DebugLog.isDevMode) {
            mPwdKey = new SecureRandom().nextInt(125) + 1;
        }
        mRegisterText = (TextView) findViewById(R.id.love_btn_register);
        mRegisterText.setVisibility(View.GONE);
        if (getArguments() != null) {
            mFromFirst = getArguments().getBoolean("from_first", false);
            mGroupId = getArguments().getInt(LoginFinishEvent.EXTRA_KEY, 0);
            mSourceName = getArguments().getString("source", "");
            mLoginSourceType = getArguments().getString("login_source_type", "");
            mFromGuide = getArguments().getBoolean("from_guide", false);
            mLoginWithH5Checker = getArguments().getBoolean("login_with_h5_checker", false);
        }
        // Built only once per fragment instance; the partner list fixes the order QQ, WeChat,
        // Weibo.
        if (mThirdLoginView == null) {
            List<ThirdLoginView.Platform> partnerList = new ArrayList<ThirdLoginView.Platform>();
            partnerList.add(ThirdLoginView.QQ);
            partnerList.add(ThirdLoginView.WECHAT);
            partnerList.add(ThirdLoginView.WEIBO);
            mThirdLoginView = new ThirdLoginView(this, mLoginCallback, hostContext.getString(R.string.love_login_open_account), mLoginSourceType, partnerList.toArray(new ThirdLoginView.Platform[partnerList.size()]));
            mThirdLoginView.setLoginPage(0);
            mThirdLoginView.setmSource(mSourceName);
            mThirdLoginView.setFromGuide(mFromGuide);
            mThirdContainer = (LinearLayout) findViewById(R.id.comm_third);
            mThirdContainer.setVisibility(View.GONE);
            // Adding the view is posted to the register text's queue, so it runs after this method
            // returns, after the init call below.
            mRegisterText.post(new Runnable() {
                @Override
                public void run() {
                    addThirdLoginView();
                }
            });
            mThirdLoginView.init();
        }
        // Restores the partner id saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            mThirdLoginView.setPartnerid(savedInstanceState.getInt("partnerid", 0));
        }
        mActivity = getActivity();
        if (DebugLog.isEnabled) {
            DebugLog.debug("hexm_wx", this.mActivity.getClass().getSimpleName());
        }
        mGoToModifyPassword = getActivity().getIntent().getBooleanExtra("go_to_modify_password", false);
        mLoginToast = getActivity().getIntent().getStringExtra("login_toast");

        // The VIP flag is read after the third-party view exists, because it is forwarded to that
        // view.
        if(getArguments() != null){
        	mFromVipFragment = getArguments().getBoolean(FROM_VIP_FRAGMENT_KEY, false);
        	mThirdLoginView.setIsFromVIPFragment(mFromVipFragment);
        }
        // On first creation the edit fields are still null here, so a fillLastAccount call made
        // from this method leaves them untouched; initLoginSource fills them later.
        loadAccountsFromBundle(getArguments());
        mHandler = new LoginHandler(mActivity.getMainLooper());
        mLoginButton = (Button) findViewById(R.id.love_btn_login);
        mUsernameEdit = (KGInputEditText) findViewById(R.id.love_username_edit);
        mPasswordEdit = (KGInputEditText) findViewById(R.id.love_password_edit);
        mForgotPasswordText = (TextView) findViewById(R.id.forgotpassword_text);
        mLoadingBar = (LinearLayout) findViewById(R.id.loading_bar);
        mRefreshBar = (LinearLayout) findViewById(R.id.refresh_bar);
        mUserListLayout = (LinearLayout) findViewById(R.id.login_userlist_layout);
        mLoginView = findViewById(R.id.login_view);
        mThirdPartyContainer = findViewById(R.id.comm_third);
        mLoginDivider = findViewById(R.id.kg_login_text_divider);
        mHeadImage = (ImageView) findViewById(R.id.iv_head);
        mPwdShowIcon = (CheckPasswordImageView) findViewById(R.id.kg_pwd_show);
        // The eye icon is bound to the password field and given the same key that startLogin uses.
        mPwdShowIcon.setInputEditText(mPasswordEdit);
        mPwdShowIcon.setPwdKey(mPwdKey);
        mPwdShowIcon.setCheckTextListener(new CheckPasswordImageView.CheckTextListener() {

            @Override
            public void onShowTextChanged(boolean changed) {
                // When the eye icon reports a change, FLAG_SECURE is added to the window, which
                // keeps its content out of screenshots and non-secure displays.
                if (changed) {
                    getContext().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        });
        mLoadingBar.setVisibility(View.GONE);
        mRefreshBar.setVisibility(View.GONE);
        // The password starts out as code-filled text with the eye icon hidden; the first touch
        // clears it (see setupKeyboard).
        mPwdNeedsClear = true;
        mPwdShowIcon.setVisibility(View.GONE);
        // The refresh button repeats the login with the text now in the fields, after the same
        // network and online checks as submitLogin but without the agreement check or the
        // empty-field tips.
        mRefreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                if (!DisplayUtils.isNetworkAvailable(mActivity)) {
                    ToastUtils.showToast(hostContext, getString(R.string.kg_no_network));
                    return;
                }
                if (!UserPrefs.isOnlineMode()) {
                    DisplayUtils.showOfflineDialog(getActivity());
                    return;
                }
                showLoggingIn();
                String username = mUsernameEdit.getText().toString();
                String password = mPasswordEdit.getText().toString();
                startLogin(username, password, null);
            }
        });
        mLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
            	DebugLog.debug("jobin", "tinker login");
                submitLogin();
            }
        });
        // The two register statistics go out before the network check, so they are counted even
        // when the click is then refused.
        mRegisterText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                TaskDispatcher.dispatch(new EasyTraceTask(getActivity(), StatisticsKeys.CLICK_REGISTER));
                TaskDispatcher.dispatch(new EasyTraceTask(getActivity(), StatisticsKeys.CLICK_REGISTER_ENTRY));
                if (!DisplayUtils.isNetworkAvailable(mActivity)) {
                    ToastUtils.showToast(hostContext, getString(R.string.kg_no_network));
                    return;
                }
                if (!UserPrefs.isOnlineMode()) {
                    DisplayUtils.showOfflineDialog(getActivity());
                    return;
                }
                if (getActivity() != null && getActivity().getIntent() != null) {
                    if (mFromFlexoweb) {
                        if (DebugLog.isEnabled) {
                            DebugLog.debug("LiuQY", "内嵌页点击注册");
                        }
                        mFlexowebHelper.onRegisterClick(getActivity().getIntent().getStringExtra("title_from_flexoweb_key"));
                    }
                }

                // Exceptions from the stats submit or openMobileVerify are logged and swallowed.
                try {
                    StatisticsManager.submit(new RegisterStatEvent(1));
                    openMobileVerify(getArguments());
				} catch (Exception e) {
					DebugLog.printException(e);
				}
            }
        });
        // BroadcastHelper registration; onDestroy is the matching unregister.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_login_love");
        filter.addAction(RegBaseFragment.LOGIN_RESULT_ACTION);
        filter.addAction(RegBaseFragment.THIRD_LOGIN_SUCCESS_ACTION);
        filter.addAction("com.zaltatro.android.action.finish_login");
        filter.addAction("com.zaltatro.android.user_login_success");
        BroadcastHelper.register(mLoginReceiver, filter);
        // Fills in the most recent saved account, then lets the third-party view act on any
        // quick-login type in the intent.
        initLoginSource();
        // From API 26 the system autofill service is told to ignore both fields.
        if (Build.VERSION.SDK_INT >= 26) {
            mUsernameEdit.getEditText().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            mPasswordEdit.getEditText().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
        // Emptying the text fires the username watcher, which also empties the password when the
        // old name had a saved token.
        mUsernameEdit.getClearIcon().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                mUsernameEdit.setText("");
                mIsAutoLogin = false;
            }
        });
        // On focus gain a pending username error is shown again; on focus loss the list closes and
        // the saved avatar for the typed name, if any, is loaded. Nothing runs while the fragment
        // is hidden.
        mUsernameEdit.setOnFocusChangedListener(new KGInputEditText.OnFocusChangedListener() {

            @Override
            public void onFocusChanged(View view, boolean hasFocus) {
                if (isHidden()) {
                    return;
                }
                if (hasFocus && mUsernameEdit.isShowTipIcon()) {
                    if (mUsernameEdit.isShowArrowIcon()) {
                        showErrorPopupOffset(mUsernameEdit, mUsernameError,
                                mUsernameEdit.getArrowIcon().getWidth());
                    } else {
                        showErrorPopup(mUsernameEdit, mUsernameError);
                    }
                }
                if (!hasFocus) {
                    hideUserList();
                    String username = mUsernameEdit.getText();
                    if (!TextUtils.isEmpty(username)) {
                        String url = LoginHelper.getInstance().getUserImgByName(username);
                        if (!TextUtils.isEmpty(url)) {
                            com.bumptech.glide.Glide.with(CloudLoginFragment.this).load(url).placeholder(R.drawable.kg_listen_slide_menu_logout_btn_noraml).transform(new BitmapTransformation[]{new CircleTransformation(hostContext)}).into(mHeadImage);
                        }
                    }
                }
            }
        });
        mUsernameEdit.getEditText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    DataCollector.getInstance().trackClick(arg0);
                } catch (Throwable e) {
                }
                if (mUsernameEdit.isShowTipIcon()) {
                    if (mUsernameEdit.isShowArrowIcon()) {
                        showErrorPopupOffset(mUsernameEdit, mUsernameError,
                                mUsernameEdit.getArrowIcon().getWidth());
                    } else {
                        showErrorPopup(mUsernameEdit, mUsernameError);
                    }
                }
            }
        });
        // Next or Done on the username moves focus to the password field; for one device model the
        // request is also posted to run again after the current event.
        mUsernameEdit.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    String deviceModel = android.os.Build.MODEL;
                    if (deviceModel != null && deviceModel.equals("CAM-AL00")) {
                        mPasswordEdit.post(new Runnable() {

                            @Override
                            public void run() {
                                mPasswordEdit.getEditText().requestFocus();
                            }
                        });
                    }
                    mPasswordEdit.getEditText().requestFocus();
                    return true;
                }
                return false;
            }
        });
        // Next or Done on the password submits, the same as the login button.
        mPasswordEdit.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    submitLogin();
                    return true;
                }
                return false;
            }
        });
        mPasswordEdit.getEditText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    DataCollector.getInstance().trackClick(arg0);
                } catch (Throwable e) {
                }
                if (mPasswordEdit.isShowTipIcon()) {
                    showTipAt(mPasswordEdit, mPasswordError);
                }
            }
        });
        // While the password field has focus, the custom keyboard is shown in mode 6 and the
        // window gets FLAG_SECURE; losing focus hides the keyboard and clears the flag.
        mPasswordEdit.setOnFocusChangedListener(new KGInputEditText.OnFocusChangedListener() {

            @Override
            public void onFocusChanged(View view, boolean hasFocus) {
                if (DebugLog.isEnabled) {
                    DebugLog.verbose("wyt-login", "mPassword--hasFocus:" + hasFocus);
                }
                if (isHidden()) {
                    return;
                }
                if (hasFocus && mPasswordEdit.isShowTipIcon()) {
                    showTipAt(mPasswordEdit, mPasswordError);
                }
                if (hasFocus) {
                    // Gaining focus also closes the saved-account list and any progress dialog.
                    hideUserList();
                    dismissProgressDialog();
                    if (keyboardHelper != null) {
                        keyboardHelper.switchKeyboard(mPasswordEdit.getEditText(), 6, -1);
                    }
                    getContext().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    if (keyboardHelper != null) {
                        keyboardHelper.hideSoftInput();
                        keyboardHelper.dismiss();
                        keyboardHelper.hide();
                    }
                    getContext().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        });

        // Built after mSavedAccounts was loaded, because the adapter is created over that list.
        initUserListView();

        // The arrow focuses the username field, hides the soft keyboard and toggles the
        // saved-account list.
        mUsernameEdit.getArrowIcon().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }

                mUsernameEdit.requestFocus();
                hideSoftInput();
                if (mUserListLayout.getVisibility() == View.VISIBLE) {
                    hideUserList();
                } else {
                    showUserList();
                }

            }
        });
        // Watchers are attached only now, so the text set by fillLastAccount above did not reset
        // the avatar or password.
        mUsernameEdit.addTextChangedListener(mUsernameWatcher);
        mPasswordEdit.addTextChangedListener(mPasswordWatcher);
        // Masks the password characters with BulletPasswordTransformation.
        mPasswordEdit.getEditText().setTransformationMethod(new BulletPasswordTransformation());
        ViewUtils.disableEditMenu(mPasswordEdit.getEditText());
        // The debug insert-account button shows only when PreferenceStore enables test accounts;
        // the same setting makes list clicks and fillLastAccount use test passwords.
        Button insertBtn = (Button) findViewById(R.id.insert_login_account_btn);
        insertBtn.setVisibility(PreferenceStore.isInsertLoginAccountsEnabled() ? View.VISIBLE : View.GONE);
        insertBtn.setOnClickListener(mInsertDebugListener);

        // The config flag switches both the link label here and the page opened by
        // mForgotPasswordListener.
        mRetrieveAccountMode = ConfigManager.getInstance().getBoolean(AppConstants.RETRIEVE_ACCOUNT_ENABLED);
        if (mRetrieveAccountMode) {
            mForgotPasswordText.setText(R.string.love_retrieve_account);
        }
        mForgotPasswordText.setOnClickListener(mForgotPasswordListener);

         ((KgUserLoginAndRegActivity)getActivity()).setActivityResultHandler(1, mThirdLoginView.getOnActivityResult());
         // Result handler 1 of the host activity, set just above, routes results to the
         // third-party view; the password field's clear icon is kept hidden.
         mPasswordEdit.getClearIcon().setVisibility(View.GONE);

        // The flexoweb helper is handed to the third-party view only when the activity has an
        // intent; mFromFlexoweb comes from that same intent.
        mFlexowebHelper = new PartnerLoginHelper(getActivity());
        if (getActivity() != null) {
            if (getActivity().getIntent() != null) {
                mFromFlexoweb = getActivity().getIntent().getBooleanExtra("from_flexoweb_key", false);
                mThirdLoginView.setFlexoWebParams(mFromFlexoweb, mFlexowebHelper);
            }
        }

        // 根据各个皮肤修改背景颜色
        int bgcolor = SkinManager2.getInstance().getColor(SkinColorType.MSG_BOX);
        // The background follows the skin's message-box color.
        findViewById(R.id.login_container).setBackgroundColor(bgcolor);

        // hasThirdPartyEntries is true only when mSavedAccounts is non-empty, so with no saved
        // accounts the header, the third-party container and the register link are hidden.
        if (!hasThirdPartyEntries()) {
            findViewById(R.id.head_layout).setVisibility(View.GONE);
            mThirdPartyContainer.setVisibility(View.GONE);
            mRegisterText.setVisibility(View.GONE);
        }

        // EventBus registration enables the onEvent methods for slider results and login events;
        // onDestroyView unregisters it.
        setupKeyboard();
        EventBus.getDefault().register(this);
    }

    /**
     * XOR key shared by startLogin, the encodePassword calls, the eye icon and the keyboard
     * helper; it stays 0 outside dev mode, where startLogin applies no XOR.
     */
    private int mPwdKey;

    /**
     * Builds the custom keyboard over the root view, which must be a LinearLayout, and its scroll
     * view, and gives it the XOR key. Touching the password field opens the keyboard in mode 6;
     * the wrapped listener returns false, so the touch still reaches the edit text.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupKeyboard() {
        LinearLayout rootView = (LinearLayout) getView();
        ScrollView sv = (ScrollView) getView().findViewById(R.id.login_scrollview);
        keyboardHelper = new KeyboardHelper(getContext(), rootView, sv);
        keyboardHelper.attachTouchListeners(mUsernameEdit.getEditText());
        keyboardHelper.setXorKey(mPwdKey);
        mPasswordEdit.getEditText().setOnTouchListener(new KeyboardTouchListener(keyboardHelper, 6, -1, new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {
                }
                // The first touch after code filled the field clears it and reveals the eye icon,
                // so a saved token can be replaced but not edited.
                if (mPwdNeedsClear) {
                    mPwdNeedsClear = false;
                    mPasswordEdit.setText("");
                    mPwdShowIcon.setVisibility(View.VISIBLE);
                }
                return false;
            }
        }));
    }

    /**
     * The first Back press with the custom keyboard visible only closes that keyboard and is
     * consumed; key repeats and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keyboardHelper.visible) {
                keyboardHelper.hideSoftInput();
                keyboardHelper.dismiss();
                keyboardHelper.hide();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Refuses to log in without network or in offline mode, resetting the form either way. With
     * both fields filled and the agreement checked, it records statistics, hides both keyboards
     * and calls startLogin.
     */
    private void submitLogin() {
        if (DebugLog.isEnabled) {
            DebugLog.log("login:");
        }
        if (!DisplayUtils.isNetworkAvailable(mActivity)) {
            showLoginForm();
            ToastUtils.showToast(hostContext, getString(R.string.kg_no_network));
        } else if (!UserPrefs.isOnlineMode()) {
            showLoginForm();
            DisplayUtils.showOfflineDialog(mActivity);
        } else {
            String username = mUsernameEdit.getText();
            String password = mPasswordEdit.getText();
            // Empty fields are tipped password first, then username, so when both are empty the
            // focus ends on the username field.
            if (username.length() != 0 && password.length() != 0) {
                // Without the agreement check only a toast appears; the field contents are kept.
                if (!isAgreementChecked()) {
                    hideSoftInput();
                    ToastUtils.showResToast(hostContext, R.string.login_enable_kugou_copyright);
                    return;
                }
                TaskDispatcher.dispatch(new EasyTraceTask(getActivity(), StatisticsKeys.CLICK_LOGIN).setAbsSvar3(mLoginSourceType));
                reportLoginClick();
                hideSoftInput2(mLoginButton);
                hideSoftInput();
                startLogin(username, password, null);
                // After starting, the previous login type is recorded as account-password and the
                // retry count is reset to 0.
                AudioEffectPreferences.getInstance().setPreviousLoginType("ACCOUND_PWD");
                PreferenceManager2.getInstance().setLoginRetryCount(0);
                loginTriggered = true;
            } else {
                if (password.length() == 0) {
                    mPasswordEdit.setShowTipIcon(true);
                    mPasswordEdit.getEditText().requestFocus();
                    mPasswordError = "密码不能为空";
                    showTipAt(mPasswordEdit, mPasswordError);
                }
                if (username.length() == 0) {
                    mUsernameEdit.setShowTipIcon(true);
                    mUsernameEdit.getEditText().requestFocus();
                    mUsernameError = "用户名不能为空";
                    if (mUsernameEdit.isShowArrowIcon()) {
                        showErrorPopupOffset(mUsernameEdit, mUsernameError,
                                mUsernameEdit.getArrowIcon().getWidth());
                    } else {
                        showErrorPopup(mUsernameEdit, mUsernameError);
                    }
                }
            }
        }
    }

    /**
     * Runs from the post in onActivityCreated. The view is added and the container shown; when
     * saved accounts exist and the screen was not opened with from_first, the entries are reset to
     * QQ, WeChat and Weibo and init runs again.
     */
    private void addThirdLoginView() {
        if (mThirdLoginView != null) {
            mThirdContainer.addView(mThirdLoginView);
        }
        mThirdContainer.setVisibility(View.VISIBLE);
        if (hasThirdPartyEntries() && !mFromFirst) {
            if (mThirdLoginView != null) {
                mThirdLoginView.setEntries(ThirdLoginView.QQ, ThirdLoginView.WECHAT, ThirdLoginView.WEIBO);
                mThirdLoginView.init();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login_toast extra is shown on every resume, not only the first.
        if (!TextUtils.isEmpty(mLoginToast)) {
            ToastUtils.showToast(hostContext, mLoginToast);
        }
        if (mThirdLoginView != null) {
            mThirdLoginView.onResume();
        }
        if (this.mQuickLoginTask != null) {
            this.mQuickLoginTask.onResume();
        }
        // 登录未进行时才重置标识
        if( !UserLoginManager.loginRunning && !UserLoginManager.bindPending) {
            loginTriggered = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the EventBus registration in onActivityCreated; the bind logins are released
        // together with the view.
        EventBus.getDefault().unregister(this);
        if (this.mQuickLoginTask != null) {
            this.mQuickLoginTask.release();
        }
        if (this.mThirdLoginTask != null) {
            this.mThirdLoginTask.release();
        }
    }

    private void initLoginSource() {
        fillLastAccount();
        String loginSource = getActivity().getIntent().getStringExtra("quick_login_from_web_type");
        if (this.mThirdLoginView != null) {
            this.mThirdLoginView.handleQuickLoginType(loginSource);
        }
    }

    /**
     * Creates a new adapter over mSavedAccounts on each call, so onActivityResult can rebuild the
     * list after test accounts are inserted.
     */
    private void initUserListView() {
        mUserListView = (ListView) findViewById(R.id.login_user_listview);
        this.mAccountAdapter = new SavedAccountAdapter(this.mActivity, this.mSavedAccounts);
        this.mAccountAdapter.setOnDeleteListener(new SavedAccountAdapter.OnDeleteListener() {

            @Override
            public void onDelete(int position) {
                // Positions past the list's end are ignored.
                if (position >= mSavedAccounts.size()) {
                    return;
                }
                // Deleting the account shown in the username field also empties both fields; the +
                // "" turns the text into a String even when it is null.
                if (mSavedAccounts.get(position).equals(mUsernameEdit.getText() + "")) {
                    mUsernameEdit.setText("");
                    mPasswordEdit.setText("");
                }
                // The name is read from the adapter before remove, because getAccount needs the
                // row to still be there.
                LoginHelper.getInstance().removeUserByName2(mAccountAdapter.getAccount(position));
                mAccountAdapter.remove(position);
                updateArrowIcon();
                adjustUserListHeight();
            }
        });
        mUserListView.setAdapter(this.mAccountAdapter);
        mUserListView.setSelection(0);
        // 此处去掉滑动效果
        ViewCompat.setOverScrollMode(mUserListView, ViewCompat.OVER_SCROLL_NEVER);
        // Selecting a saved account fills its name and the encodePassword result of its token, or
        // of its test password when test accounts are enabled, then loads its avatar and closes
        // the list. mIsAutoLogin is set here, and loginWithAccount re-decides it by comparing the
        // decoded text with the saved token.
        mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                }
                TaskDispatcher.dispatch(new EasyTraceTask(getActivity(), StatisticsKeys.CLICK_SAVED_ACCOUNT));
                String username = mAccountAdapter.getAccount(position);
                mUsernameEdit.setText(username);

                // 更新密码
                String password = "";
                if (PreferenceStore.isInsertLoginAccountsEnabled()) {
                    password = LoginHelper.getInstance().getTestAccountPassword(username);
                } else {
                    password = LoginHelper.getInstance().getUserTokenByName(username);
                }
                password = encodePassword(password, mPwdKey);
                mPasswordEdit.setText(password);

                // 更新头像
                String imgUrl = LoginHelper.getInstance().getUserImgByName(username);
                com.bumptech.glide.Glide.with(CloudLoginFragment.this).load(imgUrl).placeholder(R.drawable.kg_listen_slide_menu_logout_btn_noraml).transform(new BitmapTransformation[]{new CircleTransformation(hostContext)}).into(mHeadImage);

                // 密码隐藏
                mPwdShowIcon.setVisibility(View.GONE);
                // The filled password counts as code-filled: the eye icon hides and the next touch
                // clears the field.
                mPwdNeedsClear = true;

                mIsAutoLogin = true;
                // Clicking the arrow focuses the username field and hides the soft keyboard; the
                // list is open at this point, so the click closes it, and hideUserList keeps it
                // closed.
                mUsernameEdit.getArrowIcon().performClick();
                hideUserList();
            }
        });
        updateArrowIcon();
        adjustUserListHeight();
        mUserListLayout.setVisibility(View.GONE);
    }

    /**
     * The divider is hidden while the list is open; a NullPointerException from a missing divider
     * view is ignored.
     */
    public void showUserList() {
        mUsernameEdit.getArrowIcon().setImageResource(R.drawable.kg_ic_login_names_up);
        mUserListLayout.setVisibility(View.VISIBLE);
        updateArrowIcon();
        dismissErrorPopup();
        adjustUserListHeight();
        try {
            mLoginDivider.setVisibility(View.GONE);
        } catch (NullPointerException e) {
        }
    }

    private void hideUserList() {
        mUsernameEdit.getArrowIcon().setImageResource(R.drawable.kg_ic_login_names_down);
        mUserListLayout.setVisibility(View.GONE);
        updateArrowIcon();
        try {
            mLoginDivider.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
        }
    }

    /**
     * The dropdown arrow shows only when there is at least one saved account; with none, the
     * avatar is reset as well.
     */
    private void updateArrowIcon() {
        if (this.mAccountAdapter.getCount() > 0) {
            mUsernameEdit.setShowArrowIcon(true);
        } else {
            mUsernameEdit.setShowArrowIcon(false);
            com.bumptech.glide.Glide.with(this).load("").placeholder(R.drawable.kg_listen_slide_menu_logout_btn_noraml).transform(new BitmapTransformation[]{new CircleTransformation(hostContext)}).into(mHeadImage);
        }
    }

    /**
     * Width is -1 (match parent) and height -2 (wrap content) unless more than one account is
     * saved. Then screen mode 0 gives two rows and other modes one, each row being the edit height
     * plus 3 px. Example: a 48 px edit height gives 102 px or 51 px. With exactly one account the
     * list wraps its content and its visibility is left alone; with none it is hidden.
     */
    private void adjustUserListHeight() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        if (this.mAccountAdapter.getCount() > 1) {
            if (DisplayUtils.getScreenMode(getActivity()) == 0) {
                params.height = (mActivity.getResources().getDimensionPixelSize(R.dimen.kg_login_edit_height) + 3) * 2;
            } else {
                params.height = mActivity.getResources().getDimensionPixelSize(R.dimen.kg_login_edit_height) + 3;
            }
            mUserListLayout.setVisibility(View.VISIBLE);
        } else if (this.mAccountAdapter.getCount() == 0) {
            mUserListLayout.setVisibility(View.GONE);
        }
        mUserListLayout.setLayoutParams(params);
    }

    /**
     * Takes the first saved account, which loadAccountsFromBundle may have moved to the front.
     */
    private void fillLastAccount() {
        String userName = "";
        String password = "";
        String imgUrl = "";
        if (mSavedAccounts != null && mSavedAccounts.size() > 0) {
            userName = mSavedAccounts.get(0);
            password = LoginHelper.getInstance().getUserTokenByName(userName);
            imgUrl = LoginHelper.getInstance().getUserImgByName(userName);
        }
        if (!TextUtils.isEmpty(userName) && mUsernameEdit != null && mPasswordEdit != null) {
            mUsernameEdit.setText(userName);
            mUsernameEdit.setSelection(userName.length());
            // With test accounts enabled the test password is filled in, encoded; otherwise the
            // field shows the encoded DEFAULT_PASSWORD_PLACEHOLDER when a token exists, or the
            // token lookup's own result when it is empty.
            if (PreferenceStore.isInsertLoginAccountsEnabled()) {
                password = LoginHelper.getInstance().getTestAccountPassword(userName);
                password = encodePassword(password, mPwdKey);
                mPasswordEdit.setText(password);
            } else {
                mPasswordEdit.setText(!TextUtils.isEmpty(password) ? encodePassword(DEFAULT_PASSWORD_PLACEHOLDER, mPwdKey) : password);
            }
            mUsernameEdit.getClearIcon().setVisibility(View.GONE);
            com.bumptech.glide.Glide.with(this).load(imgUrl).placeholder(R.drawable.kg_listen_slide_menu_logout_btn_noraml).transform(new BitmapTransformation[]{new CircleTransformation(hostContext)}).into(mHeadImage);
        }
        // mLastUsername, which lets the username watcher restore a token after editing, is set
        // only when remembering the last account is enabled, and then it is set even when no
        // account was found.
        if (PreferenceManager2.getInstance().isRememberLastAccount()) {
            mLastUsername = userName;
        }
    }

    /**
     * Stores the verify info in mVerifyResult (null for plain logins), XOR-decodes the password
     * when mPwdKey is set, then queues the request for LoginHandler and switches the form to its
     * logging-in state.
     */
    private void startLogin(String username, String password, PartnerVerifyInfo verifyCode) {
        mVerifyResult = verifyCode;
        if (mPwdKey > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < password.length(); i++) {
                sb.append((char) (password.charAt(i) ^ mPwdKey));
            }
            password = sb.toString();
        }
        String checkPassword = null;
        // When the decoded text is exactly DEFAULT_PASSWORD_PLACEHOLDER, the saved token for the
        // name is sent instead; when no token is found, the text itself goes out.
        if (password.equals(DEFAULT_PASSWORD_PLACEHOLDER)) {
            checkPassword = LoginHelper.getInstance().getUserTokenByName(username);
        }
        final String finalPassword = !TextUtils.isEmpty(checkPassword) ? checkPassword : password;
        // Any request still waiting in the queue is dropped, so two quick submits send only the
        // last one.
        mHandler.removeMessages(1);
        LoginRequest userParam = new LoginRequest();
        userParam.setPassword(finalPassword);
        userParam.setUsername(username);
        userParam.setVerifyInfo(verifyCode);
        // The login runs from the handler rather than here, once the handler has collected any
        // check-code or SMS dialog input.
        mHandler.obtainMessage(1, userParam).sendToTarget();
        showLoggingIn();
    }

    /**
     * Each call builds a fresh UserLoginManager wired to mLoginCallback. A password equal to the
     * saved token for the name selects type 2, a token login with the saved user id; anything else
     * selects type 1, a password login that also carries the partner verify info.
     */
    private void loginWithAccount(String username, String password, VerifyCodeParams verifyParams, PartnerVerifyInfo verifyResult, Activity activity) {
        UserLoginManager loginManager = new UserLoginManager(mLoginSourceType);
        loginManager.setFragment(this);
        loginManager.setLoginCallback(mLoginCallback);
        loginManager.setKeepSession(mFromVipFragment);
        loginManager.setStatsEnabled(mFromGuide);
        loginManager.setSource(mSourceName);
        loginManager.setVerifyParams(verifyParams);

        if (password.equals(LoginHelper.getInstance().getUserTokenByName(username))) {
            mIsAutoLogin = true;
        } else {
            mIsAutoLogin = false;
        }

        if (mIsAutoLogin) {
            loginManager.login(false, 2, username, LoginHelper.getInstance().getUserIdByName(username) + "", password, activity);
        } else {
            loginManager.login(false, 1, username, "", password, verifyResult, activity);
        }
    }

    /**
     * Runs after a valid login reply or a LoginEvent with code 101. It reports to flexoweb, may
     * open the modify-password screen, runs LoginSuccessHandler only when there is neither that
     * screen nor a jump URL, closes dialogs, broadcasts finish_login, posts follow-up events and
     * finishes the activity.
     */
    private void handleLoginSuccess(UserData userData) {
        // A stored avatar-upload reply is parsed; a missing or unsuccessful result sets
        // mAvatarUpdateFailed for the relogin toast below.
        if (!TextUtils.isEmpty(MvPreferences.sAvatarResult)) {
            OperationResult res = AvatarResultParser.parse(MvPreferences.sAvatarResult);
            mAvatarUpdateFailed = !(res != null && res.success);
        }

        // Any username that contains "kgopen" skips the flexoweb callback.
        if (userData != null && !userData.getUserName().contains("kgopen") && getActivity() != null && getActivity().getIntent() != null) {
            if (mFromFlexoweb) {
                if (DebugLog.isEnabled) {
                    DebugLog.debug("LiuQY", "内嵌页登录成功");
                }
                mFlexowebHelper.onLoginSuccess(getActivity().getIntent().getStringExtra("title_from_flexoweb_key"));
            }
        }

        if (mGoToModifyPassword) {
            Intent intent = new Intent(getActivity(), ModifyPasswordActivity.class);
            startActivity(intent);
        }

        boolean nextStep = !TextUtils.isEmpty(userData == null ? "" : userData.getJumpUrl());
        if (!(mGoToModifyPassword || nextStep)) {
            LoginSuccessHandler.handle(getActivity(), false);
        }
        dismissVerifyDialog();
        dismissProgressDialog();
        // Result code 20 is set only here, on success, for callers that passed from_net_list.
        if (getActivity().getIntent().getBooleanExtra("from_net_list", false)) {
            getActivity().setResult(20);
        }
        // This broadcast also reaches this fragment's own receiver, whose finish_login branch
        // finishes the activity as well.
        BroadcastHelper.send(new Intent("com.zaltatro.android.action.finish_login")
                .putExtra("result_login", true));

        // Follow-ups from the arguments: go_to_vip sends action_go_to_vip, and go_to_kuqun posts a
        // KuqunJoinEvent only when groupid is positive.
        if (getArguments() != null) {
            if (getArguments().getBoolean("go_to_vip")) {
                BroadcastHelper.send(new Intent("action_go_to_vip"));
            }
            boolean flag = getArguments().getBoolean("go_to_kuqun", false);
            int groupId = getArguments().getInt("groupid", 0);
            if (flag && groupId > 0) {
                EventBus.getDefault().post(new KuqunJoinEvent(groupId, false));
            }
        }
        // A normal login shows the success toast; a relogin started by LOGIN_RESULT_ACTION clears
        // its flag and the stored avatar reply, and shows the avatar-failure toast at most once.
        if (!mNeedRelogin) {
            ToastUtils.showSuccessToast(hostContext, true, "登录成功");
        } else {
            mNeedRelogin = false;
            MvPreferences.sAvatarResult = null;
            if (mAvatarUpdateFailed) {
                ToastUtils.showToast(hostContext, getString(R.string.update_avatar_failed));
                mAvatarUpdateFailed = false;
            }
            Observable.create(new Observable.OnSubscribe<Object>() {

                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    EventBus.getDefault().post(new UserAccountEntity(1));
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).delay(500L, TimeUnit.MILLISECONDS);
        }

        // Both events may be posted: a plain one for from_first and one carrying mGroupId when it
        // is positive.
        if (mFromFirst) {
            EventBus.getDefault().post(new LoginFinishEvent());
        }
        if (mGroupId > 0) {
            EventBus.getDefault().post(new LoginFinishEvent(mGroupId));
        }
        getActivity().finish();
    }

    /**
     * Cancels and forgets the helper, so its verify values are not sent with a later login.
     */
    private void releaseCheckCode() {
        if (this.mCheckCodeHelper != null) {
            this.mCheckCodeHelper.cancel();
            this.mCheckCodeHelper = null;
        }
    }

    /**
     * A fresh helper is built for each check-code error. It either asks for a slider page, whose
     * result comes back as a SliderVerifyEvent, or supplies info for the SMS check dialog. The
     * progress dialog opened before start is closed by the dialog and error callbacks; on the
     * slider path, onPause closes it when the slider screen takes over.
     */
    private void showCheckCode(String errorCode) {
        mCheckCodeHelper = new LoginCheckCodeHelper("LoginCheckCode", errorCode);
        mCheckCodeHelper.setListener(new LoginCheckCodeHelper.Listener() {
            @Override
            public void onOpenUrl(String url) {
                SliderVerifyLauncher.start(getActivity(), url, FRAGMENT_CLASS_NAME);
            }

            @Override
            public void onShowDialog(CheckCodeProtocol.CheckCodeInfo verifyInfo) {
                showVerifyDialog(verifyInfo);
                dismissProgressDialog();
            }

            @Override
            public void onError(int code) {
                ToastUtils.showToast(hostContext, "网络异常，请稍后重试");
                dismissProgressDialog();
            }
        });
        showProgressDialog(true, getString(R.string.loading_tips));
        mCheckCodeHelper.start(getActivity());
    }

    // 滑动验证码结果回调
    public void onEvent(SliderVerifyEvent event) {
        // Only results with source 1 are handled. Result 1 stores the slider ticket as the preset
        // code in the helper's verify params and resubmits, so LoginHandler sends it if the helper
        // reports verified; 3 shows a network toast; 2 and 4 are only logged.
        if (event.source == 1) {
            if (1 == event.result) {
                mCheckCodeHelper.getVerifyParams().presetCode = ((SliderVerifyResult) event.data).ticket;
                submitLogin();
            } else if (3 == event.result) {
                ToastUtils.showToast(hostContext, "网络异常，请稍后重试");
            } else if (2 == event.result) {
                if (DebugLog.isEnabled) {
                    DebugLog.verbose("wyt-log", "用户主动取消");
                }
            } else if (4 == event.result) {
                if (DebugLog.isEnabled) {
                    DebugLog.verbose("wyt-log", "验证码url为空");
                }
            }
        }
    }

    /**
     * A second call while the dialog is showing only asks it for a new code and keeps it open.
     * Otherwise a dialog is built that does not close on clicks or outside touches; its positive
     * button checks the input, shows progress and resubmits, and LoginHandler then reads the typed
     * code from it.
     */
    private void showVerifyDialog(CheckCodeProtocol.CheckCodeInfo info) {
        hideSoftInput();
        if (mVerifyDialog != null && mVerifyDialog.isShowing()) {
            cancelVerifyDialog();
            return;
        }

        mVerifyDialog = new SmsCheckDialog(getActivity(), info);
        mVerifyDialog.setDismissOnClickView(false);
        mVerifyDialog.setCanceledOnTouchOutside(false);
        mVerifyDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (!mVerifyDialog.isInputValid()) {
                    return;
                }
                showProgressDialog(true, getString(R.string.loading_tips));
                submitLogin();
            }

            @Override
            public void onNegativeClick() {
                mVerifyDialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        mVerifyDialog.show();
    }

    private void showVerifyMessage(String msg) {
        if (mVerifyDialog != null) {
            mVerifyDialog.showError(msg);
        }
    }

    /**
     * Asks the open dialog for a new code; the dialog itself stays open.
     */
    private void cancelVerifyDialog() {
        if (mVerifyDialog != null) {
            mVerifyDialog.refreshCode();
        }
    }

    private void dismissVerifyDialog() {
        if (mVerifyDialog != null && mVerifyDialog.isShowing()) {
            mVerifyDialog.dismiss();
        }
    }

    /**
     * The work is moved to the UI thread because it reads the fields and updates the form. The end
     * time is stamped and the login restarted with the field text plus a PartnerVerifyInfo, which
     * startLogin keeps in mVerifyResult.
     */
    @Override
    public void onVerifyResult(final int uiid, final String uiidData, final String bindData) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVerifyEndTime = SystemClock.elapsedRealtime();
                String username = mUsernameEdit.getText();
                String password = mPasswordEdit.getText();
                startLogin(username, password, new PartnerVerifyInfo(uiid, uiidData, bindData));
            }
        });
    }

    @Override
    public AbsFrameworkActivity getHostActivity() {
        return super.getHostActivity();
    }

    /**
     * Set by startLogin (null for plain logins) and cleared by the bind options; read by the
     * success statistics and by showBindAccountDialog, which needs it to merge accounts.
     */
    private PartnerVerifyInfo mVerifyResult;

    /**
     * Reads bind_type from the reply's JSON and offers one option per known type. Unknown entries
     * are skipped and malformed JSON is only printed. With no known type, phone binding is
     * offered. Example: ["mobile","qq"] offers phone and QQ with a count of 2; ["qq","qq"] offers
     * QQ with a count of 2, since each match is counted.
     */
    private void showBindTypeDialog(final String errorBody) {
        boolean hasMobile = false;
        boolean hasQQ = false;
        boolean hasWechat = false;
        int typeCount = 0;
        if (!TextUtils.isEmpty(errorBody)) {
            try {
                JSONObject json = new JSONObject(errorBody);
                JSONArray typeArr = json.optJSONArray("bind_type");
                for (int i = 0; typeArr != null && i < typeArr.length(); i++) {
                    if ("mobile".equals(typeArr.optString(i))) {
                        hasMobile = true;
                        typeCount++;
                    } else if ("wechat".equals(typeArr.optString(i))) {
                        hasWechat = true;
                        typeCount++;
                    } else if ("qq".equals(typeArr.optString(i))) {
                        hasQQ = true;
                        typeCount++;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        BindOptionListener bindPhoneOption = new BindOptionListener() {
            @Override
            public void onOptionClick(Dialog dialog, View anchor) {
                dialog.dismiss();
                SetOrBindPhoneActivity.start(getContext());
                TaskDispatcher.dispatch(new EasyTraceTask(getActivity(), StatisticsKeys.CLICK_BIND_PHONE));
            }
        };
        // Starts a WeChat bind login; mVerifyResult is cleared and the start time taken so
        // onVerifyResult and the merge dialog work with fresh values.
        BindOptionListener wechatOption = new BindOptionListener() {
            @Override
            public void onOptionClick(Dialog dialog, View anchor) {
                dialog.dismiss();
                mVerifyResult = null;
                mVerifyStartTime = SystemClock.elapsedRealtime();
                mQuickLoginTask = new WechatBindLogin(CloudLoginFragment.this);
                mQuickLoginTask.start();
                TaskDispatcher.dispatch(new EasyTraceTask(getActivity(), StatisticsKeys.CLICK_BIND_WECHAT));
                loginTriggered = true;
            }
        };
        // Same as the WeChat option, but the QQ task is registered as the host activity's result
        // handler 2 before it starts, so it receives that activity result.
        BindOptionListener qqOption = new BindOptionListener() {
            @Override
            public void onOptionClick(Dialog dialog, View anchor) {
                dialog.dismiss();
                mVerifyResult = null;
                mVerifyStartTime = SystemClock.elapsedRealtime();
                mThirdLoginTask = new QQBindLogin(CloudLoginFragment.this);
                ((KgUserLoginAndRegActivity) getActivity()).setActivityResultHandler(2, mThirdLoginTask);
                mThirdLoginTask.start();
                TaskDispatcher.dispatch(new EasyTraceTask(getActivity(), StatisticsKeys.CLICK_BIND_QQ));
                loginTriggered = true;
            }
        };
        if (!(hasMobile || hasQQ || hasWechat)) {
            hasMobile = true;
        }
        String tips = BindTipsBuilder.build(hasMobile, hasWechat, hasQQ, typeCount);
        // Types that are not offered get a null listener.
        BindMobileTipsDialog dialog = new BindMobileTipsDialog(getActivity(), tips, hasMobile ? bindPhoneOption : null, hasWechat ? wechatOption : null, hasQQ ? qqOption : null);
        dialog.setTraceTask(new EasyTraceTask(getActivity(), StatisticsKeys.SHOW_BIND_TIPS));
        dialog.show();
    }


    /**
     * Kept so a second merge request can dismiss the dialog already on screen.
     */
    private AccountMergeDialog mUserInfoDialog;
    LoginCheckCodeHelper mCheckCodeHelper;
    SmsCheckDialog mVerifyDialog;
    /**
     * Set by fillLastAccount only when remembering the last account is on; the username watcher
     * restores this name's token when the text returns to it.
     */
    public String mLastUsername = null;
    /**
     * Overwritten on each username keystroke with the token of the user currently held in
     * UserPrefs.
     */
    public String mLastPassword = null;
    /**
     * Recomputed by loginWithAccount from the password; the receiver and list clicks also set it.
     */
    private boolean mIsAutoLogin = false;
    /**
     * Set by the LOGIN_RESULT_ACTION branch and cleared by handleLoginSuccess on its relogin path.
     */
    private boolean mNeedRelogin = false;
    private String mLoginToast;
    private boolean mFromFirst = false;
    /**
     * Group id from the LoginFinishEvent.EXTRA_KEY argument; when positive, success posts a
     * LoginFinishEvent carrying it.
     */
    private int mGroupId;
    /**
     * Last error text per field, shown again when the field is clicked or focused while its tip
     * icon is on.
     */
    private String mUsernameError = "";
    private String mPasswordError = "";
    boolean mFromVipFragment = false;
    private boolean mRetrieveAccountMode;
    private boolean mFromFlexoweb = false;
    private FlexoWebEvent mFlexowebHelper;
    private boolean mLoginWithH5Checker = false;

    /**
     * Parses pic, kgnickname and kgusername from the reply; org.json's optString gives an empty
     * string for missing keys. Without partner verify info only a toast is shown. Otherwise
     * AccountMergeDialog gets type 6 for union verify info and 7 for any other, and confirming
     * logs in through loginThirdParty with the partner's open id, partner id, access token and the
     * verify timestamps.
     */
    private void showBindAccountDialog(String errorBody) {
        String picUrl = null;
        String userName = null;
        String nickName = null;
        if (!TextUtils.isEmpty(errorBody)) {
            try {
                JSONObject json = new JSONObject(errorBody);
                picUrl = json.optString("pic");
                nickName = json.optString("kgnickname");
                userName = json.optString("kgusername");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only one merge dialog is kept; one already showing is dismissed first.
        if ((mUserInfoDialog != null) && mUserInfoDialog.isShowing()) {
            mUserInfoDialog.dismiss();
            mUserInfoDialog = null;
        }
        AccountMergeDialog.AccountInfo user = new AccountMergeDialog.AccountInfo();
        user.userName = userName;
        user.nickname = nickName;
        user.picUrl = picUrl;
        if (mVerifyResult == null) {
            ToastUtils.showToast(hostContext, "QQ/微信已绑定到其他乐听帐号，请解绑或更换QQ/微信后进行重试");
            return;
        }
        int type = mVerifyResult.isUnionType() ? 6 : 7;
        mUserInfoDialog = new AccountMergeDialog(getActivity(), user, type);
        mUserInfoDialog.setMergeListener(new AccountMergeDialog.MergeConfirmListener() {
            @Override
            public void onConfirm() {
                //登录前，设置标识
                UserLoginManager loginManager = new UserLoginManager(mLoginSourceType);
                loginManager.setFragment(CloudLoginFragment.this);
                loginManager.setStatsEnabled(mFromGuide);
                loginManager.setLoginCallback(mLoginCallback);
                loginManager.setKeepSession(mFromVipFragment);
                if (!TextUtils.isEmpty(mSourceName)){
                    loginManager.setSource(mSourceName);
                }
                loginManager.loginThirdParty(false, mVerifyResult.getOpenId(), mVerifyResult.getPartnerId(), mVerifyResult.getAccessToken(), KGCommonApplication.getContext(), mVerifyStartTime, mVerifyEndTime);
            }
        });
        mUserInfoDialog.show();
    }

    /**
     * While code-filled text is shown the eye icon is hidden, so no offset is used; once the field
     * has been cleared the eye icon is visible and the popup shifts by its width.
     */
    public void showTipAt(View anchor, String msg) {
        if (this.mPwdNeedsClear) {
            showErrorPopup(anchor, msg);
        } else {
            showErrorPopupOffset(anchor, msg, this.mPwdShowIcon.getWidth());
        }
    }

    /**
     * Only code 101 is acted on; it goes straight to the success path with the event's user data.
     */
    public void onEvent(LoginEvent event) {
        if (101 == event.getCode()) {
            handleLoginSuccess(event.getUserData());
        }
    }

    /**
     * Counterpart of showLoggingIn: the same visibility, but the button text is restored and the
     * button and both fields are enabled.
     */
    private void showLoginForm() {
        mLoginView.setVisibility(View.VISIBLE);
        if (hasThirdPartyEntries()) {
            mThirdPartyContainer.setVisibility(View.VISIBLE);
        }
        mRefreshBar.setVisibility(View.GONE);
        mLoginButton.setText(R.string.love_login_btn_login);
        mLoginButton.setEnabled(true);
        mUsernameEdit.setEnabled(true);
        mPasswordEdit.setEnabled(true);
    }

    /**
     * True only when at least one saved account is loaded.
     */
    private boolean hasThirdPartyEntries() {
        return this.mSavedAccounts != null && !this.mSavedAccounts.isEmpty();
    }

    /**
     * Disables the button and both fields while a login is queued or running; onLoginFailed and
     * the no-network paths of submitLogin undo it through showLoginForm.
     */
    private void showLoggingIn() {
        mLoginView.setVisibility(View.VISIBLE);
        if (hasThirdPartyEntries()) {
            mThirdPartyContainer.setVisibility(View.VISIBLE);
        }
        mRefreshBar.setVisibility(View.GONE);
        mLoginButton.setText("登录中...");
        mLoginButton.setEnabled(false);
        mUsernameEdit.setEnabled(false);
        mPasswordEdit.setEnabled(false);
    }

    /**
     * Hides the loading bar, the form and the third-party container, leaving only the refresh bar.
     */
    private void showRefreshBar() {
        mLoadingBar.setVisibility(View.GONE);
        mLoginView.setVisibility(View.GONE);
        mThirdPartyContainer.setVisibility(View.GONE);
        mRefreshBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Undoes the BroadcastHelper registration from onActivityCreated, then releases the other
        // helpers.
        if (mLoginReceiver != null) {
            BroadcastHelper.unregister(mLoginReceiver);
        }
        if (mThirdLoginView != null) {
            mThirdLoginView.release();
            mThirdLoginView = null;
        }
        if (mVerifyDialog != null) {
            mVerifyDialog.destroy();
        }
        if (mCheckCodeHelper != null) {
            mCheckCodeHelper.destroy();
        }
        if (mLoginCallback != null) {
            mLoginCallback.release();
        }
        hideSoftInput();
        super.onDestroy();
    }

    /**
     * Hides the soft keyboard attached to the given view's window.
     */
    private void hideSoftInput2(View v) {
        ((InputMethodManager) this.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }

    /**
     * Leaving the screen closes any progress dialog, including the one opened for a check code.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    /**
     * Request 5678 with result code 0 may carry user_data, which is fed to the login callback, and
     * then reloads saved accounts from its extras; a null intent returns early. Request 1001 with
     * RESULT_OK reloads the accounts and rebuilds the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5678) {
            if (resultCode == 0) {
                if (data == null) {
                    return;
                } else {
                    if (data.getParcelableExtra("user_data") != null) {
                        UserData originalUserData = data.getParcelableExtra("user_data");
                        if (mLoginCallback != null) {
                            mLoginCallback.handleResult(originalUserData, null);
                        }
                    }
                }
                loadAccountsFromBundle(data.getExtras());
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            loadAccountsFromBundle(data.getExtras());
            initUserListView();
        }
    }

    /**
     * Refreshes mSavedAccounts from LoginHelper on each call, then acts on first_account: source 0
     * moves that name to the front and refills the fields; 3, 2 and 4 start QQ, WeChat or Weibo
     * login with the local-account flag set. Example: saved [a, b, c] and first_account c with
     * source 0 gives [c, a, b] with c filled in. A name not in the list is left alone.
     */
    private void loadAccountsFromBundle(Bundle bundle) {
        mSavedAccounts = LoginHelper.getInstance().getRecentUserNames();
        String openAccount = "";
        if (bundle != null) {
            if (!TextUtils.isEmpty(bundle.getString("first_account"))) {
                openAccount = bundle.getString("first_account");
                if (bundle.getBoolean("from_bind_view")) {
                    mAccountSource = LoginHelper.getInstance().getUserType(openAccount);
                }
                if (!TextUtils.isEmpty(openAccount)) {
                    int accountSource = mAccountSource;
                    if (accountSource == 0) {
                        if (mSavedAccounts != null && mSavedAccounts.contains(openAccount)) {
                            mSavedAccounts.remove(openAccount);
                            mSavedAccounts.add(0, openAccount);
                            fillLastAccount();
                        }
                    } else if (accountSource == 3) {
                        if (mThirdLoginView != null) {
                            mThirdLoginView.setFromLocalAccount(true);
                            mThirdLoginView.loginWithQQ();
                        }
                    } else if (accountSource == 2) {
                        if (mThirdLoginView != null) {
                            mThirdLoginView.setFromLocalAccount(true);
                            mThirdLoginView.loginWithWeChat();
                        }
                    } else if (accountSource == 4) {
                        if (mThirdLoginView != null) {
                            mThirdLoginView.setFromLocalAccount(true);
                            mThirdLoginView.loginWithWeibo();
                        }
                    }
                }
            }
        }
    }

    /**
     * A new bundle for this existing fragment reruns the first_account handling.
     */
    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        loadAccountsFromBundle(args);
    }

    /**
     * Statistics for a login-button submit, tagged with the login source type.
     */
    private void reportLoginClick() {
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.CLICK_ACCOUNT_LOGIN).setAbsSvar3(mLoginSourceType));
    }

    @Override
    public void onAuthSuccess(QQUserInfo info) {
    }

    @Override
    public void onAuthFailure(ThirdPartyUserInfo info) {
    }


}
