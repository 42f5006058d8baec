/*
 * Keeps the signed-in KTV player's profile in static state and runs the KTV login request that
 * fills it. login sends a LoginProtocol request only while sing mode is on. On success the
 * response's player fields are copied into the shared KtvPlayerInfoEntity and a login-success
 * broadcast goes out. On a failure with code 1 the cached profile is rebuilt and a relogin is
 * started. The getters read the cached entity and fall back to 0 or "" when none exists yet. The
 * first call to setInSingModel registers a receiver that rebuilds the profile when the account
 * logs out.
 */
package com.zaltatro.ktv.android.common.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.dto.sing.player.SLogin;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.common.helper.KtvForegroundCheck;
import com.zaltatro.ktv.android.common.user.KtvPlayerInfoEntity;
import com.zaltatro.ktv.android.common.user.LoginGuard;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.player.LoginProtocol;
import com.zaltatro.ktv.stat.KtvStatEvent;
import com.zaltatro.ktv.statistics.EventTracker;
import com.zaltatro.ktv.level.LevelInfoCache;

public class GlobalUser2 {
    /**
     * Gates login: while false, login sends no request and only updates an existing profile.
     */
    public static boolean isInSingModel = false;
    /**
     * Shared profile cache. It stays null until getPlayerInfo, refreshPlayerInfo or a successful
     * login creates it, and refreshPlayerInfo replaces the object rather than changing its fields.
     */
    private static KtvPlayerInfoEntity playerInfo;
    /**
     * Ensures the receiver is registered at most once, however often setInSingModel is called.
     */
    private static boolean receiverRegistered = false;

    /**
     * Login success is only logged. Logout replaces the cached profile through refreshPlayerInfo,
     * which also clears the cached user level.
     */
    private static BroadcastReceiver userReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                if (DebugLog.enabled)
                    DebugLog.log("GlobalUser receiver USER_LOGIN_SUCCESS_ACTION");
                return;
            }
            if ("com.zaltatro.android.user_logout".equals(action)) {
                if (DebugLog.enabled)
                    DebugLog.log("GlobalUser receiver ACTION_USER_LOGOUT");
                GlobalUser2.refreshPlayerInfo();
                return;
            }
        }
    };

    /**
     * Registers the logout receiver on the first call, whether the value passed is true or false.
     */
    public static void setInSingModel(boolean inSingModel) {
        if (DebugLog.enabled)
            DebugLog.log("GlobalUser setIsInSingModel: " + inSingModel);
        isInSingModel = inSingModel;
        if (!receiverRegistered) {
            registerLogoutReceiver();
            receiverRegistered = true;
        }
    }

    /**
     * Based on the account user id from UserPrefs, independent of KTV login; isKtvLoggedIn instead
     * needs a positive player id in the cached profile.
     */
    public static boolean isLoggedIn() {
        return getKugouUserId() > 0L;
    }

    public static boolean isKtvLoggedIn() {
        return getKtvPlayerId() > 0L;
    }

    public static long getKugouUserId() {
        return UserPrefs.getValidUserId();
    }

    public static long getKtvPlayerId() {
        // Reads the static field once into a local so a concurrent refreshPlayerInfo cannot swap
        // it between the null check and the read; the other getters do the same.
        KtvPlayerInfoEntity info = playerInfo;
        if (info != null)
            return info.playerId;
        return 0L;
    }

    public static KtvPlayerInfoEntity getPlayerInfo() {
        if (playerInfo == null) {
            playerInfo = KtvPlayerInfoEntity.create();
        }
        return playerInfo;
    }

    /**
     * Discards the old profile for a fresh entity and clears the cached user level, so the getters
     * then return whatever KtvPlayerInfoEntity.create yields.
     */
    public static void refreshPlayerInfo() {
        playerInfo = KtvPlayerInfoEntity.create();
        LevelInfoCache.getInstance().clearUserLevel();
    }

    public static String getHeadImg() {
        KtvPlayerInfoEntity info = playerInfo;
        if (info != null)
            return info.headImg;
        return "";
    }

    public static String getNickname() {
        KtvPlayerInfoEntity info = playerInfo;
        if (info != null)
            return info.nickname;
        return "";
    }

    public static int getSex() {
        KtvPlayerInfoEntity info = playerInfo;
        if (info != null)
            return info.sex;
        return 0;
    }

    /**
     * Differs from getSex only in the fallback used when no profile is cached.
     */
    public static int getSexOrDefault(int defaultSex) {
        KtvPlayerInfoEntity info = playerInfo;
        if (info != null)
            return info.sex;
        return defaultSex;
    }

    public static void login(Context context, String from) {
        login(context, from, null);
    }

    public static void login(final Context context, String from, final LoginCallback callback) {
        if (DebugLog.enabled)
            DebugLog.log("GlobalUser login isInSingModel: " + isInSingModel + " from:" + from);

        // Without sing mode or a context no request is made; an existing profile is then just
        // updated with an empty string.
        if ((isInSingModel) && (context != null)) {
            LoginProtocol protocol = new LoginProtocol(context);
            protocol.setToken(from);
            protocol.requestLogin(new LoginProtocol.LoginCallback() {
                public void onFailure(int errCode, String message, ProtocolError result) {
                    if (DebugLog.enabled)
                        DebugLog.logWithTag("GlobalUser", "ktv login fail! msg:" + message + " type:" + result);
                    EventTracker.trackEventValue(context, "ktv_login", "0");
                    // Code 101 reaches no callback at all, code 1 is handled below, and any other
                    // code is passed to the callback.
                    if (errCode != 101 && errCode != 1) {
                        if (callback != null)
                            callback.onFailure(message);
                    }
                    if (errCode == 1) {
                        if (callback != null)
                            callback.onFailure(message);
                        // The callback has already been told of the failure; the profile reset and
                        // relogin follow only while a KTV fragment is showing and the account user
                        // id is positive.
                        if (!KtvForegroundCheck.isKtvFragmentShowing()) {
                            return;
                        }
                        if (!GlobalUser2.isLoggedIn()) {
                            return;
                        }
                        GlobalUser2.refreshPlayerInfo();
                        LoginGuard.relogin(context);
                    }
                }

                // Submits a statistics event carrying the code, message, error type and param,
                // then falls through to the same handling as onFailure.
                public void onFailureWithCode(int errCode, String message, ProtocolError result, int param) {
                    StatisticsEvent event = new StatisticsEvent(91);
                    event.setExtra("");
                    event.setState(param);
                    event.setMessage("code:" + errCode + " msg:" + message + " type:" + result);
                    StatisticsManager.submit(new KtvStatEvent(context, event));
                    onFailure(errCode, message, result);
                }

                public void onSuccess(SLogin login) {
                    // Creates the profile if needed so the field writes below have an entity to
                    // write to; a null response leaves it as it is and calls no callback.
                    getPlayerInfo();
                    if (login == null) {
                        return;
                    }
                    PlayerBase playerBase = login.getPlayerBase();
                    playerInfo.playerId = playerBase.getPlayerId();
                    playerInfo.nickname = playerBase.getNickname();
                    playerInfo.sex = playerBase.getSex();
                    playerInfo.headImg = playerBase.getHeadImg();
                    playerInfo.isStar = playerBase.getIsStar();
                    playerInfo.authExplain = playerBase.getAuthExplain();
                    playerInfo.isFx = playerBase.getIsFx();
                    playerInfo.honorAuthInfoList = playerBase.getHonorAuthInfolist();
                    playerInfo.isFirst = login.isFirst();
                    playerInfo.vipType = playerBase.getVipType();
                    playerInfo.musicpackType = playerBase.getMusicpackType();
                    playerInfo.yearType = playerBase.getYearType();
                    if (DebugLog.enabled)
                        DebugLog.logWithTag("GlobalUser", "ktv login success," + "ktvUserId:" + playerInfo.playerId + ",nickName:" + playerInfo.nickname + " sex:" + playerInfo.sex + " head:" + playerInfo.headImg);
                    // The broadcast and first-login tracking go out before the caller's onSuccess,
                    // after all profile fields have been copied.
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.ktv.action.login_success"));
                    if (login.isFirst())
                        EventTracker.trackEvent(context, "ktv_active");
                    if (callback != null)
                        callback.onSuccess();
                    CommonStats.getInstance().setFlag(30001, true);
                    EventTracker.trackEventValue(context, "ktv_login", "1");
                }
            });
            return;
        }
        if (playerInfo != null)
            playerInfo.update("");
    }

    /**
     * Listens for both the logout and the login-success actions through BroadcastHelper.
     */
    private static void registerLogoutReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("com.zaltatro.android.user_login_success");
        BroadcastHelper.registerReceiver(userReceiver, filter);
    }

    /**
     * Result hook for login; onFailure receives the server message.
     */
    public static abstract interface LoginCallback {
        public abstract void onFailure(String message);

        public abstract void onSuccess();
    }
}
