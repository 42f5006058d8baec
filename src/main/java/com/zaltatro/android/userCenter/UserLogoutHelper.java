/*
 * Logs the user out and wipes account-bound data. logoutAndClearData cancels the session
 * notifications, clears the local cache and login preferences, and calls clearUserSettings. It
 * then removes cookies and the session token, releases downloads and cloud playlists, broadcasts
 * the logout intent, and stops push and cloud sync. clearUserSettings can also be called on its
 * own. It turns off sync and notify, clears stored user data, JSON blobs, task and coupon data and
 * the quota, and resets the auth retry count.
 */
package com.zaltatro.android.userCenter;

import android.content.Intent;
import android.util.AndroidRuntimeException;

import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.UserStatusHelper;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.LimitQuotaUtils;
import com.zaltatro.common.useraccount.utils.UserAccountCleaner;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.LocalCacheManager;
import com.zaltatro.fanxing.user.UserManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncDispatcher;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.tasksys.CouponTaskManager;
import com.zaltatro.framework.tasksys.TaskSysManager;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

public class UserLogoutHelper {
    /**
     * Steps run one after another on the caller's thread. An exception from any step except the
     * cookie manager lookup stops the steps after it.
     */
    public static void logoutAndClearData() {
        NotificationHelper.getInstance().cancel(1000);
        NotificationHelper.getInstance().cancel(1001);
        NotificationHelper.getInstance().cancel(1004);
        LocalCacheManager.getInstance().clear(KGCommonApplication.getContext());
        // The key includes the current user id, so it is removed before clearUserSettings calls
        // UserPrefs.clearUserData.
        KeyValueStore.open(KGCommonApplication.getContext(), "upload_video_key").remove("upload_video_key" + UserPrefs.getValidUserId());

        PreferenceManager2.getInstance().setLastUserId(0L);
        PreferenceManager2.getInstance().setLastLoginTime(-1L);
        PreferenceManager2.getInstance().setLastActiveTime(0L);
        PreferenceManager2.getInstance().setLastSyncTime(-1L);

        PreferenceManager2.getInstance().writeString("user_personal_info", "");
        PreferenceManager2.getInstance().setStatusText("0");
        PreferenceManager2.getInstance().setRetryCount(0);
        PreferenceManager2.getInstance().setFailCount(0);

        //clear user relation data
        clearUserSettings();

        // createInstance sits outside the try, and only an AndroidRuntimeException from
        // getInstance is caught. That exception is logged when DebugLog is enabled; cookies are
        // then left in place and logout continues.
        CookieSyncManager.createInstance(KGCommonApplication.getContext());
        PreferenceManager2.getInstance().setSessionToken("");
        CookieManager cookieManager = null;
        try {
            cookieManager = CookieManager.getInstance();
        } catch (AndroidRuntimeException e) {
            if (DebugLog.enabled) {
                DebugLog.warn("dev-log", "CookieManager AndroidRuntimeException :" + e.getMessage());
            }
        }
        if (cookieManager != null) {
            cookieManager.removeAllCookie();
        }

        PreferenceManager2.getInstance().setStatusCode(0);
        DownloadManager2.getInstance().release();

        CloudPlaylistHelper.getInstance().clear();

        BroadcastHelper.send(new Intent("com.zaltatro.android.user_logout")); //发送用户登出的广播
        com.zaltatro.common.service.message.MessageUtil.stopPush();

        // Tells listeners that VIP and music package status are now 0.
        UserStatusHelper.notifyVipOrMusicPkgChanged(0, 0, true);

        CommonStats.getInstance().setFlag(50, false);

        CloudSyncDispatcher.getInstance().stop();
    }

    public static void clearUserSettings() {
        //cancel sync&notify
        PreferenceManager2.getInstance().setSyncEnabled(false);
        PreferenceManager2.getInstance().setNotifyEnabled(false);
        PreferenceManager2.getInstance().setLastRecordId(0L);

        UserPrefs.clearUserData();

        SettingPreferences.getInstance().setPlayWifiQuality(SettingPreferences.getInstance().getWifiPlayQuality());
        SettingPreferences.getInstance().setPlay2GQuality(SettingPreferences.getInstance().get2GQuality());

        //clear data
        PreferenceManager2.getInstance().writeString("user_data_json", "");
        PreferenceManager2.getInstance().writeString("vip_info_json", "");
        PreferenceManager2.getInstance().writeString("user_dynamic_entry_info", "");

        // Also signs out UserManager, then clears task and coupon data, the limit quota and
        // account data.
        UserManager.logout();

        TaskSysManager.getInstance().clearAll();
        CouponTaskManager.getInstance().clearTaskData();

        LimitQuotaUtils.resetLimitQuota();

        UserAccountCleaner.clean();

        // The auth retry count ends at -1 rather than 0.
        UserPrefs.setAuthRetryCount(-1);
    }
}
