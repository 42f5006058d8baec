/*
 * Logs this test build in by handing off to the main app package and accepting the user id and
 * token that app sends back. onCreate first checks that the main app is installed and exposes a
 * launcher activity with the KGInnertest category; if not, the button is dimmed, shows a hint, and
 * setup stops. Otherwise it registers a receiver that closes the screen on a login-success
 * broadcast. hasLoginInfo reads an AES-encrypted JSON file to get nickname, userId and avatar. A
 * click then launches the main app's quick-login URI, and the reply arrives in onNewIntent as an
 * encoded, RSA-encrypted payload. handleLoginResult compares that payload with the cached userId,
 * so the file must be read again before each comparison.
 */
package com.zaltatro.android.innertest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsPromptActivity;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@FragmentId(value = 116751992)
public class KgInnerTestFastLoginActivity extends AbsPromptActivity {
    private static final String LOG_TAG = "KgInnerTestFastLoginActivity-" + KGCommonApplication.getAppPackageName();
    /**
     * Read once, when the class loads, from the application context; it is sent to the main app as
     * the quick_login_app_name extra.
     */
    public static final String appLauncherName = KGCommonApplication.getContext().getString(R.string.app_launchername);
    private KGCommonButton quickLoginButton;
    private LoginSuccessReceiver loginSuccessReceiver;
    /**
     * These three fields are filled only by hasLoginInfo from the decrypted file. startThirdLogin2
     * and handleLoginResult both read them, and a new read overwrites them even when the file
     * holds only partial data.
     */
    private String nickname; // 酷狗正式版登录昵称
    private String userId; // 酷狗正式版登录userid
    private String avatarUrl; // 酷狗正式版登录头像
    /**
     * Shown once the credentials broadcast has been sent, while this screen waits for the
     * login-success broadcast that finishes it.
     */
    private View loadingBar;
    /**
     * Made visible only when the main app returns a non-empty errormsg.
     */
    private TextView debugTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (DebugLog.isDebug) {
            DebugLog.log(LOG_TAG, "onCreate()");
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kginnertestlogin_layout);
        // 设置状态栏
        DisplayUtils.fitStatusBar(findViewById(R.id.kg_login_title_bar), sqMarkDrawable);
        findViewById(R.id.kg_login_title_bar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking failures are swallowed so that the back button still hides the keyboard
                // and closes the screen.
                try {
                    DataCollector.getInstance().onViewClick(view);
                } catch (Throwable e) {
                }
                DisplayUtils.hideSoftInput(getActivity());
                getActivity().finish();
            }
        });

        quickLoginButton = (KGCommonButton) findViewById(R.id.comm_quick_login);
        debugTipView = (TextView) findViewById(R.id.debugopentip);
        loadingBar = findViewById(R.id.loading_bar);

        // A null result means the main app qualifies. Any other text replaces the button label and
        // the method returns early, so no receiver is registered, no click listener is attached,
        // and loginSuccessReceiver stays null.
        String tip = checkKugouInstalled();
        if (tip != null) {
            quickLoginButton.setText(tip);
            quickLoginButton.setClickable(false);
            quickLoginButton.setAlpha(0.6f);
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        loginSuccessReceiver = new LoginSuccessReceiver();
        // LoginSuccessReceiver finishes this activity when the login-success action arrives, which
        // ends the wait started in handleLoginResult.
        BroadcastHelper.registerReceiver(loginSuccessReceiver, filter);

        if (isQuickLoginSupported()) {
            // The result is ignored. The call only fills the cached fields early, from whatever
            // the file holds now.
            hasLoginInfo(); // 预先读取登录信息
            quickLoginButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable e) {
                    }
                    // If a valid user already exists, the handoff is skipped entirely.
                    if (UserPrefs.hasValidUser()) {
                        ToastUtils.showToast("已经登录了");
                        return;
                    }
                    if (isQuickLoginSupported()) {
                        // The file is read again on each click, so a login made in the main app
                        // after this screen opened is picked up.
                        boolean hasLoginInfo = hasLoginInfo();
                        if (hasLoginInfo) {
                            startThirdLogin2();
                        } else {
                            ToastUtils.showToast("请先在\"酷狗音乐正式版\"登录账号");
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (DebugLog.isDebug) {
            DebugLog.log(LOG_TAG, "onNewIntent()");
        }
        // The return value is discarded. The call's only effect is the version toast when the main
        // app's meta-data value is 0.
        isQuickLoginSupported();
        // The fields are reloaded so that the userId comparison uses the current file. If the file
        // is missing or incomplete, the returned intent is ignored.
        boolean hasLoginInfo = hasLoginInfo();
        if (hasLoginInfo)
            handleLoginResult(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DebugLog.isDebug) {
            DebugLog.log(LOG_TAG, "onDestroy()");
        }
        BroadcastHelper.unregisterReceiver(loginSuccessReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and reports the key as handled, so super is not
        // called for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reacts only to the login-success action and ignores anything else delivered to it.
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                if (DebugLog.isDebug) {
                    DebugLog.log(LOG_TAG, "Receive LoginSuccess()");
                }
                finish();
            }
        }
    }

    // 读取快速登录文件的第一行并解密
    private String readLoginInfoFile() {
        // Starts as "" for a missing file or a read error. readLine gives null for an empty file,
        // and the method then returns null; callers check with TextUtils.isEmpty, which covers
        // both.
        String nickNameAndToken = "";
        String strPath = StoragePaths.quickLoginDir;
        // The name is appended with no separator, so quickLoginDir must already end with one.
        File file = new File(strPath + "quicklogin");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            nickNameAndToken = reader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        String aesDecryptInfo;
        if (!TextUtils.isEmpty(nickNameAndToken)) {
            aesDecryptInfo = decryptLoginInfo(nickNameAndToken);
        } else {
            aesDecryptInfo = nickNameAndToken;
        }
        return aesDecryptInfo;
    }

    private String decryptLoginInfo(String string) {
        // The two halves of the MD5 hex digest of a fixed phrase are passed as AesCipher's two
        // string arguments. Both substring calls sit outside the try, so getMd5 must return at
        // least 32 characters.
        String substring = new Md5Utils().getMd5("kugou_quick_aes").substring(0, 16);
        String substring2 = new Md5Utils().getMd5("kugou_quick_aes").substring(16, 32);
        String aes128UrlDecode = "";
        try {
            // The line is decoded with UserAccountUrlUtils.decode and then decrypted as UTF-8. Any
            // failure leaves "", which hasLoginInfo treats as no login info.
            byte[] bytes = UserAccountUrlUtils.decode(string);
            aes128UrlDecode = AesCipher.decrypt(bytes, "utf-8", substring, substring2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aes128UrlDecode;
    }

    /**
     * Reads the integer meta-data quick_login_version from the main app's manifest. A missing key
     * reads as 0, which shows the "version too low" toast and returns false.
     */
    private boolean isQuickLoginSupported() {
        try {
            // 此字段大于0代表支持快速登录
            int quickLoginVersion = KGCommonApplication.getContext().getPackageManager().getApplicationInfo(
                    "com.zaltatro.android", PackageManager.GET_META_DATA).metaData.getInt("quick_login_version", 0);
            if (quickLoginVersion > 0) {
                return true;
            } else {
                ToastUtils.showToast("酷狗正式包版本过低，不支持登录");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, such as the package not being found or metaData being null, falls through
        // to true, so lookup failures never block the login.
        return true;
    }

    /**
     * Returns true only when nickname, userId and avatar are all non-empty. optString yields ""
     * for a missing key, and malformed JSON returns false after the fields have kept their
     * previous values.
     */
    private boolean hasLoginInfo() {
        String decryptLoginInfo = readLoginInfoFile();
        if (!TextUtils.isEmpty(decryptLoginInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(decryptLoginInfo);
                nickname = jsonObject.optString("kg_nickname");
                userId = jsonObject.optString("kg_userId");
                avatarUrl = jsonObject.optString("kg_img");
                if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(avatarUrl)) {
                    return true;
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.log(LOG_TAG, "isAlreadyHasLoginInfo() : " + nickname + ", " + userId + ", " + avatarUrl);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void startThirdLogin2() {
        if (DebugLog.isDebug) {
            DebugLog.log(LOG_TAG, "startThirdLogin() 开始第三方登录: " + nickname + ", " + userId + ", " + avatarUrl);
        }
        // Two separate network checks run, each with its own feedback, and either one aborts
        // before launching.
        if (!UserPrefs.isNetworkReady()) {
            // 网络不通，请检查
            DisplayUtils.showNetworkError(getActivity());
            return;
        }
        if (!DisplayUtil.isNetworkAvailable(sqMarkDrawable)) {
            // 未找到可用的网络连接
            ToastUtils.showToast(sqMarkDrawable, "未找到可用的网络连接");
            return;
        }

        // userId is parsed only to check that it is positive. For example, "12345" gives 12345 and
        // passes, while "abc" stays 0, so nothing is launched and only a debug log is written.
        long longValue = 0;
        try {
            longValue = Long.valueOf(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(avatarUrl) && longValue > 0) {

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // This reply URI starts with the prefix that
            // QuickLoginHelper.RsaCipher.isInnerTestLoginUri accepts.
            intent.putExtra("quick_login_uri", "innertest://start.quicklogin.innertest"); // 设置分发uri
            intent.putExtra("quick_login_app_name", appLauncherName); // 显示应用名称
            intent.putExtra("quick_login_userid", userId); // userid
            if (DebugLog.isDebug) {
                DebugLog.log(LOG_TAG, "startThirdLogin() : " + nickname + ", " + userId + ", " + avatarUrl
                        + ", uri: kugou://start.quicklogin");
            }
            // kugou://start.quicklogin
            intent.setData(Uri.parse("kugou://start.quicklogin"));
            startActivity(intent); // 启动酷狗快速登录界面
        } else {
            // 昵称、头像为空或userid无效
            if (DebugLog.isDebug) {
                DebugLog.log(LOG_TAG, "startThirdLogin() 异常: " + nickname + ", " + userId + ", " + avatarUrl);
            }
        }
    }

    /**
     * Success needs an empty errormsg, a non-empty userid and token, and a userid equal to the
     * cached userId. Slots left null by parsing count as empty. With no params, all three slots
     * are null, every branch fails, and nothing is shown.
     */
    private void handleLoginResult(Intent intent) {
        String[] userInfo = parseRsaUserToken(intent);
        if (TextUtils.isEmpty(userInfo[2]) && !TextUtils.isEmpty(userInfo[0]) && !TextUtils.isEmpty(userInfo[1])
                && userInfo[0].equals(userId)) {
            String token = userInfo[1];
            if (!TextUtils.isEmpty(token)) {
                if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(avatarUrl)) {
                    return;
                }
                // 内测登录成功后发广播
                Intent intent2 = new Intent("com.zaltatro.android.user_login_innertest");
                intent2.putExtra("username", nickname);
                intent2.putExtra("userid", userId);
                intent2.putExtra("token", token);
                BroadcastHelper.sendBroadcast(intent2);
                if (DebugLog.isDebug) {
                    DebugLog.log(LOG_TAG, "onNewIntent() sendBroadcast: " + nickname + ", " + userId);
                }
                quickLoginButton.setEnabled(false);
                loadingBar.setVisibility(View.VISIBLE);
            }
        } else if (!TextUtils.isEmpty(userInfo[2])) {
            ToastUtils.showErrorToast(KGCommonApplication.getContext(), userInfo[2]);
            debugTipView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(userInfo[0]) || !TextUtils.isEmpty(userInfo[1])
                || !TextUtils.isEmpty(userInfo[2])) {
            ToastUtils.showToast("正式版酷狗返回的Token无效");
        }
    }

    /**
     * Decodes the "params" extra, parses it as JSON, and RSA-decrypts its rsaUserToken field. It
     * then maps userid, token and errormsg to slots 0, 1 and 2. If any step is skipped or fails,
     * including decryptRsaUserToken returning "", the slots stay null.
     */
    private String[] parseRsaUserToken(Intent intent) {
        String[] userInfo = new String[3];
        // 酷狗正式版分发回来的数据 - 获取userid和token
        if (intent != null) {
            String params = intent.getStringExtra("params");
            if (!TextUtils.isEmpty(params)) {
                String reTryParams = new String(UserAccountUrlUtils.decode(params));
                if (!TextUtils.isEmpty(reTryParams)) {
                    try {
                        String rsaUserToken = new JSONObject(reTryParams).optString("rsaUserToken");
                        if (!TextUtils.isEmpty(rsaUserToken)) {
                            String decrypted = QuickLoginHelper.decryptRsaUserToken(rsaUserToken);
                            JSONObject jsonObject = new JSONObject(decrypted);
                            userInfo[0] = jsonObject.optString("userid");
                            userInfo[1] = jsonObject.optString("token");
                            userInfo[2] = jsonObject.optString("errormsg");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        if (DebugLog.isDebug) {
            DebugLog.log(LOG_TAG, "getRSAUserToken(): " + userInfo[0]);
        }
        return userInfo;
    }

    /**
     * Returns null when the main app is installed and one of its launcher activities carries the
     * KGInnertest category; otherwise returns the text for the button.
     */
    private String checkKugouInstalled() {
        PackageManager pm = KGCommonApplication.getContext().getPackageManager();
        PackageInfo packageInfo = null;

        String tip = null;
        boolean isKugouInstalled = false;
        boolean isKGOfficialHasInnertest = true;
        try {
            packageInfo = pm.getPackageInfo("com.zaltatro.android", 0);
            isKugouInstalled = packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!isKugouInstalled) {
            tip = "请安装最新的酷狗正式版";
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The query combines MAIN, LAUNCHER and this custom category, so only activities
            // declaring all three match.
            intent.addCategory("android.intent.category.KGInnertest");

            // 通过getPackageManager()的queryIntentActivities方法遍历,得到所有能打开的app的packageName
            List<ResolveInfo> resolveinfoList = pm.queryIntentActivities(intent, 0);
            if (resolveinfoList != null && resolveinfoList.size() > 0) {
                if (DebugLog.isDebug) {
                    DebugLog.log(LOG_TAG, "checkKGOfficialHasInnertestFastLogin(): size: " + resolveinfoList.size());
                }
                for (ResolveInfo resolveInfo : resolveinfoList) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    String mainActivityName = activityInfo.name;
                    String packName = activityInfo.packageName;
                    String appName = (String) resolveInfo.loadLabel(pm);
                    if (DebugLog.isDebug) {
                        DebugLog.log(LOG_TAG, "checkKGOfficialHasInnertestFastLogin(): " + mainActivityName + ", "
                                + packName + ", " + appName);
                    }
                    // The flag ends true only if some entry matches; each non-matching entry sets
                    // it false. For example, a list of [other, SplashActivity] goes false, then
                    // true, and breaks out of the loop.
                    if (mainActivityName.equals("com.zaltatro.android.app.splash.SplashActivity")
                            && packName.equals("com.zaltatro.android")) {
                        isKGOfficialHasInnertest = true;
                        break;
                    } else {
                        isKGOfficialHasInnertest = false;
                        continue;
                    }
                }
            } else {
                // An empty or null result means no activity declares the category.
                isKGOfficialHasInnertest = false;
            }
            if (DebugLog.isDebug) {
                DebugLog.log(LOG_TAG, "checkKGOfficialHasInnertestFastLogin(): containsKGInnertest: "
                        + isKGOfficialHasInnertest);
            }
            if (!isKGOfficialHasInnertest) {
                tip = "当前酷狗正式版不支持,请升级";
            }
        }

        return tip;
    }

}
