/*
 * SimInfoProvider is the public singleton that answers SIM questions. getSimInfo serializes
 * callers on lock and first makes sure KingCardManager has tried SDK setup. It then tries, in
 * order: a live read through the SDK, values loaded by PopupMenuFactory, the values kept by
 * SimInfoLock if phone-state permission is granted, and finally an all-empty ImsiInfo. A
 * successful live read also updates the valid-IMSI count and dual-SIM flag in SimInfoLock. SIM and
 * connectivity broadcasts route to scheduleRefresh, which drops cachedInfo and queues one delayed
 * message. clearState wipes phone number, order result and login session key.
 */
package com.zaltatro.sim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.core.UnicomSimState;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.sim.support.DualSimSupport;
import com.zaltatro.sim.support.PhoneNumberStore;

import dualsim.common.ISimInterface;
import dualsim.common.OrderCheckResult;

import pelmelix.common.TalvaRixManager;

/**
 * 对外提供sim卡的相关内容
 */
public class SimInfoProvider {

    private Handler handler;
    private Context appContext;
    private ImsiInfo cachedInfo;
    private SimInfoLock simHelper;
    private KingCardManager kingCardManager;
    private final Object lock = new Object();
    private SimStateReceiver kingCardCache = null;
    private static volatile SimInfoProvider instance;

    /**
     * Same double-checked pattern and monitor as KingCardManager.getInstance. The first call also
     * creates KingCardManager, which starts SDK setup.
     */
    public static SimInfoProvider getInstance(Context appContext) {
        if (instance == null) {
            synchronized (SimInfoLock.class) {
                if (instance == null) {
                    instance = new SimInfoProvider(appContext);
                }
            }
        }
        return instance;
    }

    private SimInfoProvider(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        this.simHelper = new SimInfoLock(appContext);
        this.kingCardManager = KingCardManager.getInstance(appContext);
    }

    /**
     * @return IMSI 是否有效
     */
    private boolean isValidImsi(String imsi) {
        // Returns false for null, for empty strings and for the one fixed string compared here;
        // everything else counts as valid.
        return !TextUtils.isEmpty(imsi) && !"000000000000000".equals(imsi);
    }

    /**
     * 获取SIM卡信息
     */
    private ImsiInfo readSimInfo() {
        // On Android 10 (API level 29, Q) and later, the live read is skipped entirely and
        // getSimInfo goes straight to its fallbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }

        if (!isKingCardReady()) {
            return null;
        }

        // Requires the phone-state permission, and also bails out whenever
        // UnicomSimState.shouldSkip() reports true.
        if (!PermissionHandler.hasReadPhoneStatePermission() || UnicomSimState.shouldSkip()) {
            return null;
        }

        ISimInterface simManager = TalvaRixManager.getInstance().getDualSimManager(KGCommonApplication.getContext());
        ImsiInfo imsiInfo = null;
        try {
            ImsiInfo info = new ImsiInfo();
            String imsi0 = simManager.getSlotIMSI(0, appContext);
            boolean isDualSimCard = simManager.isDualSimCards();
            String imsi1 = null;
            // Slot 1 is queried only when the SDK reports two cards. Otherwise imsi1 stays null
            // and is stored as "" below.
            if (isDualSimCard) {
                imsi1 = simManager.getSlotIMSI(1, appContext.getApplicationContext());
            }
            info.setImsi0(isValidImsi(imsi0) ? imsi0 : "");
            info.setImsi1(isValidImsi(imsi1) ? imsi1 : "");

            int activeId = simManager.getActiveDataTrafficSimSlot(appContext.getApplicationContext());
            boolean dualSim = DualSimSupport.isSupported(appContext.getApplicationContext())
                    && !DualSimSupport.isSingleCardMode(appContext.getApplicationContext());
            // Only one slot gets a data state, and only in supported dual-card mode. For example,
            // dual mode with activeId 1 sets dataState1 to "2" and leaves dataState0 null. Any
            // other activeId sets neither.
            if (dualSim && activeId == 0) {
                info.setDataState0(String.valueOf(2));
            } else if (dualSim && activeId == 1) {
                info.setDataState1(String.valueOf(2));
            }

            info.setDoubleSim(isDualSimCard);
            imsiInfo = info;
            if (DebugLog.enabled) {
                DebugLog.log("dev-log-imsi " + "imsi0:" + imsi0 + " " + "imsi1:" + imsi1 + " activeId:" + activeId + " isDual:" + isDualSimCard);
            }
        } catch (Exception e) {
        }

        // Any exception in the block above leaves imsiInfo null. In that case SimInfoLock keeps
        // its old counts and the caller falls back. Example: two valid IMSIs give
        // setValidCount(2).
        if (imsiInfo != null) {
            int count = 0;
            if (isValidImsi(imsiInfo.getImsi0())) {
                count++;
            }
            if (isValidImsi(imsiInfo.getImsi1())) {
                count++;
            }
            simHelper.setValidCount(count);
            simHelper.setDoubleSim(imsiInfo.isDoubleSim());
        }
        return imsiInfo;
    }

    /**
     * 手管是否准备完成
     */
    public boolean isKingCardReady() {
        return kingCardManager.isDualSimAvailable();
    }

    /**
     * 获取SIM卡信息
     */
    public ImsiInfo getSimInfo() {
        // All readers share this lock, so an SDK read and the fallback chain never run
        // concurrently for two callers.
        synchronized (lock) {

            kingCardManager.ensureInitialized();

            ImsiInfo kcInfo = readSimInfo();
            if (kcInfo == null) {
                // This fallback is used only when the live read returned null for any reason,
                // including on Android 10 and later.
                PopupMenuFactory.Companion info = PopupMenuFactory.load(appContext);
                if (info != null) {
                    kcInfo = new ImsiInfo();
                    kcInfo.setImsi0(info.imsi0);
                    kcInfo.setDataState0(info.dataState0);
                    kcInfo.setImsi1(info.imsi1);
                    kcInfo.setDataState1(info.dataState1);
                    // Two equal IMSIs, or a missing one, count as single SIM. For example, "a" and
                    // "a" gives false, while "a" and "b" gives true.
                    if (!TextUtils.isEmpty(info.imsi0) && !TextUtils.isEmpty(info.imsi1)
                            && !info.imsi0.equals(info.imsi1)) {
                        kcInfo.setDoubleSim(true);
                    } else {
                        kcInfo.setDoubleSim(false);
                    }
                } else {
                    if (PermissionHandler.hasReadPhoneStatePermission()) {
                        // Reloads SimInfoLock before copying its fields, so the copy reflects its
                        // latest stored state.
                        simHelper.load();
                        kcInfo = new ImsiInfo();
                        kcInfo.setImsi0(simHelper.getImsi0());
                        kcInfo.setDataState0(simHelper.getDataState0());
                        kcInfo.setImsi1(simHelper.getImsi1());
                        kcInfo.setDataState1(simHelper.getDataState1());
                        kcInfo.setDoubleSim(simHelper.isDoubleSim());
                    } else { // 没有权限不拿不到 SIM 信息，就value 空
                        kcInfo = new ImsiInfo();
                        kcInfo.setImsi0("");
                        kcInfo.setDataState0("");
                        kcInfo.setImsi1("");
                        kcInfo.setDataState1("");
                        kcInfo.setDoubleSim(false);
                    }
                }
            }

            if (SimDebug.enabled) {
                SimDebug.log("获取的卡信息：" + kcInfo.toString());
            }

            return kcInfo;
        }
    }

    /**
     * simcard状态发生变化
     */
    private void onSimStateChanged() {
        // Invalidates SimInfoLock before scheduling, so a later load does not reuse the state from
        // before the SIM change.
        simHelper.invalidate();
        scheduleRefresh(0);
    }

    /**
     * net状态发生变化
     */
    private void onConnectivityChanged() {
        scheduleRefresh(1);
    }

    /**
     * 清除缓存的卡信息并延迟发送刷新消息
     */
    void scheduleRefresh(int event) {
        // Synchronizes on the class object, not on lock, so it does not wait for a getSimInfo that
        // is running.
        synchronized (SimInfoProvider.class) {
            // With nothing cached there is nothing to refresh, so the call does nothing and does
            // not even touch the SDK.
            if (cachedInfo == null) {
                return;
            }
            cachedInfo = null;
            kingCardManager.ensureInitialized();
            if (handler != null) {
                // Removing pending messages first makes a burst of events within 500 ms collapse
                // into one message. That message carries the code of the last event: 0 for a SIM
                // change, 1 for connectivity.
                handler.removeMessages(1);
                Message message = handler.obtainMessage();
                message.what = 1;
                message.arg1 = event;
                handler.sendMessageDelayed(message, 500L);
            }
        }
    }

    /**
     * 监听 sim 卡状态信息
     */
    private static class SimStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares action strings directly. Any other action that reaches this receiver is
            // ignored.
            if ("android.intent.action.SIM_STATE_CHANGED".equals(intent.getAction())) {
                SimInfoProvider.getInstance(context).onSimStateChanged();
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                SimInfoProvider.getInstance(context).onConnectivityChanged();
            }
        }
    }

    /**
     * 清除SIM 卡缓存和内存处理
     */
    public static void clearState() {
        // Uses the application context for every singleton here, so it can be called without an
        // instance of this class.
        UnicomSimState.getInstance(KGCommonApplication.getContext()).refresh();
        PhoneNumberStore.getInstance().setPhoneNumber("");
        KingCardManager.getInstance(KGCommonApplication.getContext()).clearOrderResult();
        UserPrefs.setLoginSessionKey(null);
    }

    /**
     * Returns the last result from onNetworkChanged. It is null before any callback, after
     * clearState, or when the SDK never initialized.
     */
    public OrderCheckResult getOrderCheckResult() {
        return KingCardManager.getInstance(KGCommonApplication.getContext()).getOrderResult();
    }

    public void release() {

    }

}
