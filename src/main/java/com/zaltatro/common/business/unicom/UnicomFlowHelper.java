package com.zaltatro.common.business.unicom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The carrier data plan (free or monthly traffic on Unicom and Telecom SIMs). The carrier's plan
 * service can't be reached from this build, so every question about a plan answers "no plan":
 * no ordered or active plan, no free or unlimited traffic, no proxy. The fields keep what the
 * plan pages and the MV player hand over while the app runs.
 */
public class UnicomFlowHelper {

    /** The phone number and verification code typed on the plan page, and its order parameter. */
    public static String phoneNumber;
    public static String verifyCode;
    public static String orderParam;

    /** Whether the MV player currently plays over the plan, and whether it told the user so. */
    public static boolean flowActive;
    public static boolean flowNoticed;

    private static long playedFlowBytes;

    // ---- the SIM and the plan: no plan service answers, so there is no plan ----

    public static boolean isUnicom() { return false; }
    public static boolean isUnicomUser() { return false; }
    public static boolean isUnicomVip() { return false; }
    public static boolean hasUnicomPermission() { return false; }
    public static boolean hasTelecomPermission() { return false; }
    public static boolean isUnicomTrafficPkgOpened() { return false; }
    public static boolean isTelecomTrafficPkgOpened() { return false; }
    public static boolean isUnicomFlowAvailable() { return false; }
    public static boolean isUnlimitedTraffic() { return false; }
    public static boolean isOrdered() { return false; }
    public static boolean isOpenedLocally() { return false; }
    public static boolean isFlowEnabled() { return false; }
    public static boolean isFlowLimited() { return false; }
    public static boolean isFreeFlowActive() { return false; }
    public static boolean isSpeedUpEnabled() { return false; }
    public static boolean canUseProxy() { return false; }
    public static boolean needStateRefresh() { return false; }

    public static boolean isFlowActive(boolean refresh) { return false; }
    public static boolean isFree(boolean refresh) { return false; }
    public static boolean isFreeFlowEnabled(boolean refresh) { return false; }

    /**
     * Whether playing over mobile data may go on: with no plan there is nothing that limits it,
     * so it may.
     */
    public static boolean checkAvailable(boolean toast) { return !isFlowLimited(); }

    // ---- state refresh ----

    /** Runs {@code task} on the given looper's thread. */
    public static void runOn(Looper looper, Runnable task) {
        new Handler(looper != null ? looper : Looper.getMainLooper()).post(task);
    }

    public static void checkState(Looper looper, Runnable task) { runOn(looper, task); }

    /** Re-reads the plan state: with no plan, playback is not over the plan. */
    public static void refreshState() {
        flowActive = isFlowActive(true);
    }

    public static void refreshFlowState() { refreshState(); }
    public static void refreshUnicomState(Context context) { refreshState(); }

    /** Adds the bytes played over mobile data to the running count. */
    public static synchronized void recordPlayedFlow(long bytes) {
        if (bytes > 0) {
            playedFlowBytes += bytes;
        }
    }

    /** The plan page's answers, by the SIM's ICCID. */
    private static final java.util.Map<String, com.zaltatro.common.business.unicom.entity.UnicomFreeEntity> freeInfos =
            new java.util.HashMap<>();

    /**
     * Keeps the plan page's answer for the SIM of the ICCID while the app runs; the questions above
     * still answer "no plan", since no plan service confirms it.
     */
    public static synchronized void saveFreeInfo(String iccid, com.zaltatro.common.business.unicom.entity.UnicomFreeEntity entity) {
        if (iccid != null && entity != null) {
            freeInfos.put(iccid, entity);
        }
    }

    /** The plan service's answers, by the request (time window) they answered. */
    private static final java.util.Map<String, com.zaltatro.common.business.unicom.entity.UnicomResponse> responses =
            new java.util.HashMap<>();

    /** Keeps the plan service's answer to the request while the app runs. */
    public static synchronized void saveResponse(String requestId, com.zaltatro.common.business.unicom.entity.UnicomResponse response) {
        if (requestId != null && response != null) {
            responses.put(requestId, response);
        }
    }

    private static com.zaltatro.common.business.unicom.entity.PopupInfo popupInfo;

    /** The plan's promotion pop-up on hand; null when there is none. */
    public static com.zaltatro.common.business.unicom.entity.PopupInfo getPopupInfo() {
        return popupInfo;
    }

    public static void setPopupInfo(com.zaltatro.common.business.unicom.entity.PopupInfo info) {
        popupInfo = info;
    }

    // The plan page saves here what the carrier's plan service answered. That service isn't
    // reached from this build (its stand-ins answer nothing), so no plan is kept: the questions
    // above go on answering "no plan".
    public static void saveActivated(String time, String phone, String startTime, String endTime) {
    }

    public static void saveSubscribed(String time, String phone, String startTime, String orderInfo) {
    }

    public static void saveUnsubscribed(String time, String phone, String orderInfo) {
    }

    public static void saveStatusInfo(String time, com.zaltatro.common.business.unicom.entity.UnicomStatusInfo info) {
    }

    public static void saveTrialOpened(String time, String phone, String orderInfo, String startTime, String trialInfo) {
    }

    public static void saveTrialCanceled(String time, String phone, String startTime, String endTime) {
    }
}
