/*
 * Keeps the stored listen-book VIP state up to date and announces changes. refreshUserVipInfo
 * applies an already-fetched code and message result. refreshLBookVipInfo, called directly or
 * through refreshLBookVipInfoAsync, first snapshots the stored state. It then runs requestVipInfo,
 * whose subscriber writes the response through handleVipInfoResult. Each result is written both to
 * CommonStats keys 176 and 175 and to LongAudioSettings. notifyVipStateChanged compares the
 * snapshot with ListenBookVipUtils and can send the vip_state_change broadcast plus a
 * VipStateChangedEvent, which LBookVipDelegate listens for.
 */
package com.zaltatro.android.audiobook.vip;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.audiobook.vip.entity.LBookVipInfo;
import com.zaltatro.android.audiobook.vip.network.LBookVipApi;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.feeswitch.event.VipStateChangedEvent;
import com.zaltatro.common.playback.longaudio.LongAudioSettings;
import com.zaltatro.common.userinfo.cache.UserInfoHolder;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

public class LBookVipInfoRefresher {


    /**
     * Null or failed responses are dropped without touching stored state. A vip_valid of 1 means
     * VIP. After saveVipInfo writes to CommonStats, the flag and end time are also copied into
     * LongAudioSettings.
     */
    private static void handleVipInfoResult(LBookVipInfo result) {
        if (result == null || !result.isSuccess()) {
            if (DebugLog.isDebug)
                DebugLog.log("refreshUserListenVipInfo", "result error.");
            return;
        }
        saveVipInfo(result);
        LBookVipInfo.DataBean data = result.getData();
        boolean isVip = data != null && data.getVip_valid() == 1;
        LongAudioSettings.getInstance().setUserIsVip(isVip);
        LongAudioSettings.getInstance().setUserVipEndTime(data.getVip_end_time());
    }

    public static void saveVipInfo(LBookVipInfo result) {
        if (result == null || !result.isSuccess())
            return;
        LBookVipInfo.DataBean data = result.getData();
        boolean isVip = data != null && data.getVip_valid() == 1;
        CommonStats.getInstance().putBoolean(176, isVip);
        CommonStats.getInstance().putString(175, data.getVip_end_time());
    }

    /**
     * A code of 1 means VIP, and message carries the end time. The before-snapshot is read after
     * CommonStats is written but before LongAudioSettings changes. The broadcast is forced, so
     * listeners are notified even when nothing differs.
     */
    public static void refreshUserVipInfo(UserInfoHolder.SimpleResult result) {
        if (result == null)
            return;
        saveUserVipInfo(result);
        boolean isVip = result.code == 1;
        boolean isVipBefore = LongAudioSettings.getInstance().isUserVip();
        String endTimeBefore = LongAudioSettings.getInstance().readString("user_vip_end_time", "");
        LongAudioSettings.getInstance().setUserIsVip(isVip);
        LongAudioSettings.getInstance().setUserVipEndTime(result.message);
        notifyVipStateChanged(true, isVipBefore, endTimeBefore, true);
    }

    private static void saveUserVipInfo(UserInfoHolder.SimpleResult result) {
        if (result == null)
            return;
        boolean isVip = result.code == 1;
        CommonStats.getInstance().putBoolean(176, isVip);
        CommonStats.getInstance().putString(175, result.message);
    }

    // Returns whether the VIP state or end time changed (or a change is forced); broadcasts it when isCallBack is set.
    private static boolean notifyVipStateChanged(boolean isCallBack, boolean isVipBefore, String endTimeBefore, boolean isForceSendBroadCast) {
        boolean result = false;
        // endTimeBefore must be non-null. Example: if VIP was false before and ListenBookVipUtils
        // now reports true, result is true. If only the stored date differs, such as an extended
        // end time, result is also true.
        if (isForceSendBroadCast
                || isVipBefore != ListenBookVipUtils.isListenBookVip()
                || !endTimeBefore.equals(ListenBookVipUtils.getStoredDate())) {
            result = true;
            if (isCallBack) {
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.lbook.vip_state_change"));
                EventBus.getDefault().post(new VipStateChangedEvent());
                if (DebugLog.isDebug)
                    DebugLog.log("LBook." + "refreshVipInfo", "notifyVipLBookStateChanged:" + "sendBroadcast");
            }
        }
        return result;
    }

    /**
     * Runs on BackgroundExecutor, so the boolean returned by refreshLBookVipInfo is discarded. The
     * debug log records the caller's stack.
     */
    public static void refreshLBookVipInfoAsync(final boolean isForceSendBroadCast) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                refreshLBookVipInfo(isForceSendBroadCast);
            }
        });
        if (DebugLog.isDebug)
            DebugLog.log("LBook." + "refreshVipInfo", "refreshLBookVIPInfoAsync:" + DebugLog.getStackInfo());
    }

    /**
     * Returns false and sends no request when there is no valid user. The parameter is passed on
     * as isCallBack, not as the force flag, so it only decides whether a detected change is
     * broadcast.
     */
    public static boolean refreshLBookVipInfo(boolean isForceSendBroadCast) {
        if (!UserPrefs.hasValidUser())
            return false;
        if (DebugLog.isDebug)
            DebugLog.log("LBook." + "refreshVipInfo", "refreshLBookVIPInfo.start:" + ListenBookVipUtils.isListenBookVip());
        //BEFORE
        boolean isVipBefore = LongAudioSettings.getInstance().isUserVip();
        String endTimeBefore = LongAudioSettings.getInstance().readString("user_vip_end_time", "");
        // Keeps endTimeBefore non-null, because notifyVipStateChanged calls equals on it.
        if (TextUtils.isEmpty(endTimeBefore))
            endTimeBefore = "";
        // The subscriber stores the new values through handleVipInfoResult. The return statement
        // below then compares the stored state with the snapshot taken above.
        LBookVipInfoRefresher.requestVipInfo();

        //AFTER
        if (DebugLog.isDebug)
            DebugLog.log("LBook." + "refreshVipInfo", "refreshLBookVIPInfo.end:" + ListenBookVipUtils.isListenBookVip());
        return notifyVipStateChanged(isForceSendBroadCast, isVipBefore, endTimeBefore, false);
    }

    /**
     * Errors only print a stack trace, so on failure the stored VIP state stays as it was.
     */
    public static ApmRecord requestVipInfo() {
        LBookVipApi.fetchVipInfo()
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object result) {
                        handleResult((LBookVipInfo) result);
                    }

                    public void handleResult(LBookVipInfo result) {
                        handleVipInfoResult(result);
                    }

                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object throwable) {
                        handleError((Throwable) throwable);
                    }

                    public void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        return null;
    }

}
