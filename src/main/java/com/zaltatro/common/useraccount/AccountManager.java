package com.zaltatro.common.useraccount;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the grants of the third-party sign-ins (QQ, WeChat) in the app's private preferences,
 * so that later requests (e.g. an ad request) can name the signed-in user's open id.
 */
public class AccountManager {
    private static final String PREFS = "third_party_accounts";

    private final Context context;

    private AccountManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The stored grants, read through the given context's application. */
    public static AccountManager getInstance(Context context) {
        return new AccountManager(context);
    }

    /** Whether a Weibo grant is stored, so a share can go out without signing in again. */
    public boolean isLoggedIn() {
        return !android.text.TextUtils.isEmpty(prefs(context).getString("weibo_token", ""));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveQQToken(Context context, AccountInfo info) {
        prefs(context).edit()
                .putString("qq_openid", info.getOpenId())
                .putString("qq_token", info.getAccessToken())
                .putLong("qq_expires_in", info.getExpiresIn())
                .apply();
    }

    /** Keeps the Weibo grant and the token of the sign-in made with it. */
    public static void saveWeiboToken(Context context, AccountInfo info, String loginToken) {
        prefs(context).edit()
                .putString("weibo_uid", info.getOpenId())
                .putString("weibo_token", info.getAccessToken())
                .putString("weibo_login_token", loginToken)
                .apply();
    }

    /** The stored QQ grant; its fields are empty when nobody signed in with QQ. */
    public static AccountInfo getQQAuth(Context context) {
        SharedPreferences p = prefs(context);
        return new AccountInfo(p.getString("qq_openid", ""), p.getString("qq_token", ""),
                p.getLong("qq_expires_in", 0L));
    }

    /** The WeChat open id of the signed-in user, "" when there is none. */
    public static String getWeChatOpenId() {
        return prefs(com.zaltatro.common.app.KGCommonApplication.getContext()).getString("wechat_openid", "");
    }

    /** The task system's open id of the user ("key_task_sys_openid", which TaskConfigParser clears); "" when none. */
    public static String getOpenId() {
        return com.zaltatro.common.prefs.PreferenceManager2.getInstance().getString("key_task_sys_openid", "");
    }

    public static void setOpenId(String openId) {
        com.zaltatro.common.prefs.PreferenceManager2.getInstance().writeString("key_task_sys_openid", openId);
    }
}
