/*
 * Shows a one-tap login screen for a calling app, described by intent extras, and sends the result
 * back to it as a VIEW intent on a callback URI. The extras give the app name, callback URI,
 * source and extra content, and defaults are chosen by the source value. The account shown comes
 * from a cached entry in shared preferences. A broadcast receiver reloads that entry after a login
 * succeeds, or sends a quit result when the login screen finishes. Tapping the login button either
 * builds encrypted parameters from the cached account's token, or opens the login activity when
 * there is no valid user.
 */
package com.zaltatro.android.fx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.innertest.QuickLoginHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.useraccount.store.AccountStore;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.glide.CircleTransformation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickLoginActivity extends DelegateActivity {

    private static final String logTag = "QuickLoginActivity-" + KGCommonApplication.getAppPackageName();

    private String appName;
    private String loginUri;
    /**
     * Read from "quick_login_source" with a default of 1; 2 selects the second set of defaults,
     * and 1 is the source whose cached fx nickname and avatar are preferred.
     */
    private int loginSource;
    private String userIdExtra;
    private String thirdContent;

    private String avatarUrl;
    private String displayName;
    /**
     * Account name from the cached entry, used in buildLoginParams to look up the token; stays
     * null until loadCachedAccount parses an entry.
     */
    private String kgName;

    /**
     * The activity itself, used as the context for the login intent and for the avatar
     * transformation.
     */
    private final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.c_1);

        // Extras are read first because the title bar and views use appName and loginUri, and
        // loadCachedAccount must run before initViews so the avatar and name are set; with no
        // cached entry it also opens the login activity.
        readIntentExtras();
        initTitleBar();
        loadCachedAccount();
        registerReceiver();
        initViews();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("action_login_activity_finish");
        BroadcastHelper.register(loginReceiver, intentFilter);
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                // After a login elsewhere, the cached account is reloaded and the views are bound
                // again, which also replaces the login button's click listener.
                loadCachedAccount();
                initViews();
            } else if ("action_login_activity_finish".equals(action
            )) {
                // The login screen closed, so the caller receives a quit result and this screen
                // ends.
                returnResult2(null, true);
                finish();
            }
        }
    };

    private void readIntentExtras() {

        appName = getIntent().getStringExtra("quick_login_app_name");
        userIdExtra = getIntent().getStringExtra("quick_login_userid");
        loginSource = getIntent().getIntExtra("quick_login_source", 1);
        loginUri = getIntent().getStringExtra("quick_login_uri");
        thirdContent = getIntent().getStringExtra("quick_login_third_content");

        //没有传登录回跳地址时按登录平台取默认值，默认为繁星
        if (TextUtils.isEmpty(loginUri)) {
            if (loginSource == 2) {
                loginUri = "babu://start.quicklogin";
            } else {
                loginUri = "fanxing://start.quicklogin";
            }
        }
        if (TextUtils.isEmpty(appName)) {
            if (loginSource == 2) {
                appName = getString(R.string.b5z);
            } else {
                appName = getString(R.string.b60);
            }
        }
    }

    private void initTitleBar() {

        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("酷狗一键登录");
        getTitleDelegate().setLeftIcon(R.drawable.ks);
        getTitleDelegate().setLeftVisible(false);
        getTitleDelegate().setRightVisible(false);
        // Leaving by back sends the quick and quit extras to the caller instead of only closing.
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                returnResult2(null, true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        returnResult2(null, true);
    }

    private String buildLoginParams() {

        int appId;
        try {
            appId = Integer.valueOf(ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_ID_KEY));
        } catch (Exception e) {
            // appId falls back to 1005 when the configured value is missing or not a number.
            appId = 1005;
        }

        String signKey = ConfigManager.getInstance().getConfigValue(ConfigKeys.SIGN_SECRET_KEY);
        int appVersion = DisplayUtils.getVersionCode(getActivity());
        // A single timestamp in seconds is shared by p, q, time and the key, so every part carries
        // the same time.
        String clientTime = String.valueOf(System.currentTimeMillis() / 1000);

        Map<String, Object> gsP = new HashMap<String, Object>();
        gsP.put("clienttime", clientTime);

        // The token is looked up by the cached account name kgName and is used both in p and in
        // putRsaUserToken.
        String token = LoginHelper.getInstance().getUserTokenByName(kgName);

        gsP.put("token", token);

        // p combines clienttime and token, and q combines clienttime and the current valid user
        // id, each through hashParams; both are then encrypted with the configured RSA public key.
        String p_gsParams = UserAccountUtils.hashParams(gsP);

        Map<String, Object> gsQ = new HashMap<String, Object>();
        gsQ.put("clienttime", clientTime);
        gsQ.put("userid", UserPrefs.getValidUserId());

        String q_gsParams = UserAccountUtils.hashParams(gsQ);

        JSONObject extra = new JSONObject();
        String returnStr = "";
        try {
            extra.put("key",
                    UserAccountUtils.buildKey(appId, signKey, appVersion, clientTime));
            extra.put("p", ParamEncryptor.encrypt(p_gsParams, ConfigManager
                    .getInstance().getConfigValue(ConfigKeys.RSA_PUBLIC_KEY)));
            extra.put("time", clientTime);
            extra.put("q", ParamEncryptor.encrypt(q_gsParams, ConfigManager
                    .getInstance().getConfigValue(ConfigKeys.RSA_PUBLIC_KEY)));
            extra.put("clientver", appVersion);
            extra.put("publickey", ConfigManager.getInstance()
                    .getConfigValue(ConfigKeys.RSA_PUBLIC_KEY));

            // The third-party content is added, encrypted, only when the caller supplied it.
            if (!TextUtils.isEmpty(thirdContent)) {
                extra.put("quick_login_third_content", ParamEncryptor.encrypt(thirdContent, ConfigManager
                        .getInstance().getConfigValue(ConfigKeys.RSA_PUBLIC_KEY)));
            }

            QuickLoginHelper.putRsaUserToken(extra, loginUri, userIdExtra, token);

            // If a JSONException occurs, returnStr stays empty, so returnResult2 then sends no
            // params extra.
            returnStr = UserAccountUrlUtils.encode(extra.toString());
        } catch (JSONException e) {
            DebugLog.logException(e);
        }

        return returnStr;
    }

    /**
     * Builds a VIEW intent on loginUri in a new task. With quit, the extras quick and quit are set
     * and result is ignored; otherwise result is put as params only when it is non-empty. The
     * activity then finishes.
     */
    private void returnResult2(String result, boolean quit) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (quit) {
            intent.putExtra("quick", true);
            intent.putExtra("quit", true);
        } else if (!TextUtils.isEmpty(result)) {
            intent.putExtra("params", result);
        }

        if (DebugLog.enabled) {
            DebugLog.printDebug(logTag, "returnResult() mLoginUri: " + loginUri);
        }

        intent.setData(Uri.parse(loginUri));
        startActivity(intent);
        finish();
    }

    private void initViews() {

        // This local TextView shadows the int field loginSource inside this method.
        TextView loginSource = (TextView) findViewById(R.id.lmo);
        loginSource.setText(getString(R.string.b5y, appName));

        TextView tips = (TextView) findViewById(R.id.e1t);
        // displayName is null when no cached entry was parsed.
        tips.setText(displayName);

        // The listener is set again each time initViews runs, replacing the previous one.
        findViewById(R.id.lw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().report(v);
                } catch (Throwable t) {}
                handleClick(v);
            }

            public void handleClick(View v) {
                // With a valid user, the parameters are built and sent back at once; otherwise the
                // login activity opens, and the receiver handles what follows.
                if (UserPrefs.hasValidUser()) {
                    returnResult2(buildLoginParams(), false);
                } else {
                    openLoginActivity();
                }
            }
        });

        ImageView avatar = (ImageView) findViewById(R.id.ayj);

        Glide.with(getActivity())
                .load(avatarUrl)
                .placeholder(R.drawable.emd)
                .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransformation(context)})
                .into(avatar);

        if (!PermissionHandler.hasStoragePermission(this)) {
            //没存储权限
            getWindow().getDecorView().setBackgroundResource(R.drawable.skin_main_bg);
        }

        QuickLoginHelper.showQuickLoginHint(this, R.id.lmq, appName, loginUri, userIdExtra);
    }

    private void openLoginActivity() {

        Intent intent = new Intent(context, KgUserLoginAndRegActivity.class);
        // All extras from the incoming intent are copied, then activity_index_key and a title are
        // added; SINGLE_TOP with CLEAR_TOP reuses an existing login activity instead of stacking a
        // new one.
        intent.putExtras(getIntent());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("activity_index_key", 18);
        intent.putExtra("title_key", context.getString(R.string.cxo));
        context.startActivity(intent);
    }

    private void loadCachedAccount() {

        SharedPreferences cachedSp = getActivity().getSharedPreferences("fanxing", Context.MODE_PRIVATE);
        // The entry is stored under the same name as the preferences file. An empty value means no
        // cached account, so the stored token is cleared and the login screen is opened.
        String encodeResult = cachedSp.getString("fanxing", "");

        if (TextUtils.isEmpty(encodeResult)) {
            AccountStore.setToken("");
            openLoginActivity();
            return;
        }

        byte[] decodeBytes = UserAccountUrlUtils.decode(encodeResult);
        // The decoded bytes are turned into text with the platform default charset before JSON
        // parsing.
        String decodeResult = new String(decodeBytes);

        try {
            JSONObject jsonObj = new JSONObject(decodeResult);
            String fx_img = jsonObj.optString("fx_img");
            String fx_nickname = jsonObj.optString("fx_nickname");

            String kg_img = jsonObj.optString("kg_img");
            String kg_nickname = jsonObj.optString("kg_nickname");

            // Source 1 uses the fx pair only when both its nickname and image are non-empty;
            // otherwise, and for any other source, the kg pair is used, e.g. source 1 with an
            // empty fx_img shows kg_img and kg_nickname.
            if (isFanxingSource() && !TextUtils.isEmpty(fx_nickname) && !TextUtils.isEmpty(fx_img)) {
                avatarUrl = fx_img;
                displayName = fx_nickname;
            } else {
                avatarUrl = kg_img;
                displayName = kg_nickname;
            }

            kgName = jsonObj.optString("kg_name");
        } catch (JSONException e) {
            // A malformed entry is logged and leaves the previous avatar, name and kgName
            // unchanged.
            DebugLog.logException(e);
        }
    }

    /**
     * 是否是繁星来源
     *
     * @return true 是繁星
     */
    private boolean isFanxingSource() {
        return loginSource == 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (getTitleDelegate() != null) {
            getTitleDelegate().release();
        }
        // The receiver registered in onCreate is released here so it no longer calls into this
        // destroyed activity.
        BroadcastHelper.unregister(loginReceiver);
    }
}
