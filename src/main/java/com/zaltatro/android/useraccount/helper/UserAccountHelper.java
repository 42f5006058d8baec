package com.zaltatro.android.useraccount.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

/**
 * The signed-in user as the web pages ask for it (getUserInfoJson): whether signed in, the id, the
 * nickname, the avatar and the VIP type, and the token when asked. The answer is kept until a
 * sign-in or sign-out, which the main screen listens for between init and release.
 */
public class UserAccountHelper {
    private static String cachedJson;
    private static BroadcastReceiver receiver;

    public static synchronized void init() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (UserAccountHelper.class) {
                    cachedJson = null;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    public static synchronized void release() {
        if (receiver != null) {
            BroadcastHelper.unregisterReceiver(receiver);
            receiver = null;
        }
        cachedJson = null;
    }

    /** The user as JSON; with withToken the token too (never kept), with refresh read again from the account. */
    public static synchronized String getUserInfoJson(Context context, boolean withToken, boolean refresh) {
        if (cachedJson != null && !withToken && !refresh) {
            return cachedJson;
        }
        JSONObject json = new JSONObject();
        try {
            boolean login = UserPrefs.isUserReady();
            json.put("status", login ? 1 : 0);
            if (login) {
                json.put("userid", UserPrefs.getValidUserId());
                json.put("nickname", UserPrefs.getNickname());
                json.put("pic", UserPrefs.getUserAvatarUrl());
                json.put("vip_type", UserPrefs.getVipType());
                if (withToken) {
                    json.put("token", UserPrefs.getToken());
                }
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
        if (withToken) {
            return json.toString();
        }
        cachedJson = json.toString();
        return cachedJson;
    }
}
