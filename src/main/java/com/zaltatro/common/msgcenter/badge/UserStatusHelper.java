/*
 * Tracks which paid services the user holds and broadcasts a combined status when that changes.
 * Each service has a CommonStats int slot from 51 to 59 holding 0 or that service's flag value: 1
 * for VIP, 128 for a music package, 256 for the larger package, 8 and 4 for the "unc" and "ctm"
 * traffic packages, 64 and 32 for their ring tones. refreshUserStatus recomputes every slot from
 * preferences and carrier state. The notify methods update single slots and, on a change,
 * calcTotalStatus sums the slots into slot 61 and the preferences before sendUserStatus broadcasts
 * the total, which getStoredStatus reads back.
 */
package com.zaltatro.common.msgcenter.badge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.unicom.UnicomAccount;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;

public class UserStatusHelper {
    public static final String logTag = UserStatusHelper.class.getSimpleName();
    /**
     * Values count only when strictly between these bounds: VIP levels 1 to 6, music package types
     * 1 to 4, larger package types 3 and 4.
     */
    public static int vipLevelMin = 0;
    public static int vipLevelMax = 7;
    public static int musicPkgMin = 0;
    public static int musicPkgMax = 5;
    public static int largeMusicPkgMin = 2;

    /**
     * The encoded model and brand are used only for the checks and logging. The returned text is
     * the raw model, prefixed with the brand word when the brand contains that word but the model
     * does not.
     */
    public static String getDeviceModel() {
        String model = EncodeUtils.encode(DisplayUtils.getModel());
        String brand = EncodeUtils.encode(DisplayUtils.getBrand());
        if (DebugLog.isDebug) DebugLog.debug(logTag, "machine: " + model + "; brand: " + brand);
        if (!TextUtils.isEmpty(brand) && brand.toLowerCase().contains("oppo")) {// 有些OPPO手机型号里没有OPPO
            if (!TextUtils.isEmpty(model) && !model.toLowerCase().contains("oppo")) {
                if (DebugLog.isDebug)
                    DebugLog.debug("zzk8", "OPPO machine: OPPO " + DisplayUtils.getModel());
                return "OPPO " + DisplayUtils.getModel();
            }
        }
        return DisplayUtils.getModel();
    }

    //发送用户状态变化的广播: 包括vip开通与取消，音乐包开通与取消，流量包开通与取消，彩铃开通与取消
    public static void sendUserStatus(int status) {
        if (DebugLog.isDebug) DebugLog.debug(logTag, "notifyUserStatusChanged");
        // Receivers get the total in the "status" extra of this action.
        Intent intent = new Intent("com.zaltatro.android.action.user_status_changed");
        intent.putExtra("status", status);
        BroadcastHelper.sendBroadcast(intent);
    }

    //计算各种状态之和
    public static int calcTotalStatus() {
        // Each of the nine service slots reads 0 when unset, so the sum is the combined status;
        // for example VIP plus a music package gives 1 + 128 = 129. The total goes to slot 61 and
        // to PreferenceManager2, so getStoredStatus can fall back to it.
        int total = CommonStats.getInstance().getInt(51, 0) +
                CommonStats.getInstance().getInt(52, 0) +
                CommonStats.getInstance().getInt(53, 0) +
                CommonStats.getInstance().getInt(54, 0) +
                CommonStats.getInstance().getInt(55, 0) +
                CommonStats.getInstance().getInt(56, 0) +
                CommonStats.getInstance().getInt(57, 0) +
                CommonStats.getInstance().getInt(58, 0) +
                CommonStats.getInstance().getInt(59, 0);
        CommonStats.getInstance().putInt(61, total);
        PreferenceManager2.getInstance().setTotalStatus(total);
        return total;
    }

    public static int refreshUserStatus() {
        // 1.VIP, 2.音乐包，3.豪华音乐包：4.联通流量包月, 5.电信流量包月, 6.移动流量包月, 7.联通彩铃, 8.电信彩铃, 9.移动彩铃
        int vip = 0, mobile_pkg = 0, large_mobile_pkg = 0, unc_traffic_pkg = 0,
                ctm_traffic_pkg = 0, cmm_traffic_pkg = 0, unicom_ring_tone_pkg = 0,
                ctm_ring_tone_pkg = 0, cmm_ring_tone_pkg = 0;
        // The locals are all zero, so this array starts as nine zeros; index i feeds slot 51 + i.
        int[] pkgStatus = {vip, mobile_pkg, large_mobile_pkg, unc_traffic_pkg,
                ctm_traffic_pkg, cmm_traffic_pkg, unicom_ring_tone_pkg, ctm_ring_tone_pkg, cmm_ring_tone_pkg};

        boolean auto_login = PreferenceManager2.getInstance().isAutoLogin();
        boolean logged_in = UserPrefs.hasValidUser();//是否登录
        if (DebugLog.isDebug) DebugLog.debug(logTag, "是否自动登录: " + auto_login);
        if (DebugLog.isDebug) DebugLog.debug(logTag, "是否已登录: " + logged_in);
        //vip
        boolean is_vip = ((auto_login || logged_in) && isVip());
        if (DebugLog.isDebug) DebugLog.debug(logTag, "是否vip: " + is_vip);
        pkgStatus[0] = (is_vip ? 1 : 0);
        // Slot 50 records the login condition that notifyVipOrMusicPkgChanged requires later.
        CommonStats.getInstance().putBoolean(50, auto_login || logged_in);
        CommonStats.getInstance().putInt(51, pkgStatus[0]);


        //音乐包
        boolean is_music_pkg = (auto_login && isMusicPkg());
        if (DebugLog.isDebug) DebugLog.debug(logTag, "是否音乐包: " + is_music_pkg);
        pkgStatus[1] = (is_music_pkg ? 128 : 0);
        CommonStats.getInstance().putInt(52, pkgStatus[1]);

        //豪华音乐包
        boolean is_large_music_pkg = (auto_login && isLargeMusicPkg());
        if (DebugLog.isDebug) DebugLog.debug(logTag, "是否豪华音乐包: " + is_large_music_pkg);
        // pkgStatus[2] starts at 0, so this adds 256 only for the larger package; a type of 3 or 4
        // sets both 128 and 256, giving 384 together.
        pkgStatus[2] += (is_large_music_pkg ? 256 : 0);
        CommonStats.getInstance().putInt(53, pkgStatus[2]);

        //流量包
        boolean is_unicom_traffic_pkg = UnicomFlowHelper.isUnicomTrafficPkgOpened();//是否开通了联通流量包月
        if (DebugLog.isDebug) DebugLog.debug(logTag, "是否开通了联通流量包月: " + is_unicom_traffic_pkg);
        boolean is_telecom_traffic_pkg = UnicomFlowHelper.isTelecomTrafficPkgOpened();//是否开通了电信流量包月
        if (DebugLog.isDebug) DebugLog.debug(logTag, "是否开通了电信流量包月: " + is_telecom_traffic_pkg);
        boolean is_mobile_traffic_pkg = false;//是否开通了移动流量包月
        if (DebugLog.isDebug) DebugLog.debug(logTag, "是否开通了移动流量包月: " + is_mobile_traffic_pkg);


        if (is_unicom_traffic_pkg) {
            pkgStatus[3] = (is_unicom_traffic_pkg ? 8 : 0);
        }
        if (is_telecom_traffic_pkg) {
            pkgStatus[4] = (is_telecom_traffic_pkg ? 4 : 0);
        }
        CommonStats.getInstance().putInt(54, pkgStatus[3]);
        CommonStats.getInstance().putInt(55, pkgStatus[4]);
        // Slot 56 receives pkgStatus[5], which this method leaves at 0.
        CommonStats.getInstance().putInt(56, pkgStatus[5]);

        boolean is_unicom_ring_tone = false;//是否开通联通彩铃
        String carrierType = getCarrierType(); // 运营商类型
        // Ring tone status is read only for the current SIM's carrier. For "unc" it is stored
        // under the account's mobile token, and 1 means held.
        if ("unc".equals(carrierType)) {
            String mobileToken = UnicomAccount.getInstance().getMobileToken();//联通手机token
            if (DebugLog.isDebug) DebugLog.debug(logTag, "联通手机token: " + (TextUtils.isEmpty(mobileToken) ? "" : "***"));
            if (!TextUtils.isEmpty(mobileToken)) {
                is_unicom_ring_tone = (PreferenceManager2.getInstance().getUnicomRingtoneStatus(mobileToken) == 1);
                pkgStatus[6] = (is_unicom_ring_tone ? 64 : 0);
            } else {
                pkgStatus[6] = 0;
            }
            if (DebugLog.isDebug) DebugLog.debug(logTag, "是否开通了联通彩铃: " + is_unicom_ring_tone);
        }

        boolean is_ctm_ring_tone = false;//是否开通电信彩铃
        if ("ctm".equals(carrierType)) {
            // The "ctm" status is stored under a phone number kept in the "ringtonePref" file; an
            // empty number leaves it at 0.
            String phoneNum = KGCommonApplication.getContext().
                    getSharedPreferences("ringtonePref", Context.MODE_PRIVATE).
                    getString("ctm_phone_num", "");
            if (DebugLog.isDebug) DebugLog.debug(logTag, "电信手机: " + phoneNum);
            if (!TextUtils.isEmpty(phoneNum)) {
                is_ctm_ring_tone = (PreferenceManager2.getInstance().getTelecomRingtoneStatus(phoneNum) == 1);
                pkgStatus[7] = (is_ctm_ring_tone ? 32 : 0);
            } else {
                pkgStatus[7] = 0;
            }
            if (DebugLog.isDebug) DebugLog.debug(logTag, "是否开通了电信彩铃: " + is_ctm_ring_tone);
        }

        boolean is_cmm_ring_tone = false;//是否开通移动彩铃
        if ("cmm".equals(carrierType)) {
            pkgStatus[8] = 0;
            //todo 移动彩铃
            if (DebugLog.isDebug) DebugLog.debug(logTag, "是否开通了移动彩铃: " + is_cmm_ring_tone);
        }

        CommonStats.getInstance().putInt(57, pkgStatus[6]);
        CommonStats.getInstance().putInt(58, pkgStatus[7]);
        CommonStats.getInstance().putInt(59, pkgStatus[8]);

        // Sums the array directly; this gives the same total as calcTotalStatus, since the slots
        // were just written from it.
        int total = 0;
        for (int i = 0; i < pkgStatus.length; i++) {
            total += pkgStatus[i];
        }
        CommonStats.getInstance().putInt(61, total);
        PreferenceManager2.getInstance().setTotalStatus(total);

        if (DebugLog.isDebug) DebugLog.debug(logTag, "TOTAL: " + total);
        // 总和
        return total;
    }

    /**
     * @param forced 强制设为 0 ，并通知
     */
    public static void notifyVipOrMusicPkgChanged(int reqVip, int reqMusicPkg, boolean forced) {
        if (DebugLog.isDebug) DebugLog.debug(logTag, "notifyUserVipOrMusicPkgChanged");
        boolean needToNotify = false;
        // Both slot 60 and slot 50 must be true; otherwise nothing changes and nothing is sent.
        boolean hasLogin = (CommonStats.getInstance().getBoolean(60, false) &&
                CommonStats.getInstance().getBoolean(50, false));
        if (!hasLogin) return;
        // forced clears the VIP, music and larger package slots and always broadcasts.
        if (forced) {
            if (DebugLog.isDebug) DebugLog.debug(logTag, "notifyUserVipOrMusicPkgChanged vip force---->");
            CommonStats.getInstance().putInt(51, 0);
            needToNotify = true;
        } else {
            //vip开通或取消
            if (CommonStats.getInstance().getInt(51, 0) == 1 &&
                    (reqVip <= vipLevelMin || reqVip >= vipLevelMax)) {
                if (DebugLog.isDebug) DebugLog.debug(logTag, "notifyUserVipOrMusicPkgChanged vip changed1");
                CommonStats.getInstance().putInt(51, 0);
                needToNotify = true;
            } else if (CommonStats.getInstance().getInt(51, 0) == 0 &&
                    reqVip > vipLevelMin && reqVip < vipLevelMax) {
                if (DebugLog.isDebug) DebugLog.debug(logTag, "notifyUserVipOrMusicPkgChanged vip changed2");
                CommonStats.getInstance().putInt(51, 1);
                needToNotify = true;
            }
        }


        if (forced) {
            if (DebugLog.isDebug) DebugLog.debug(logTag, "notifyUserVipOrMusicPkgChanged music force---->");
            CommonStats.getInstance().putInt(52, 0);
            needToNotify = true;
        } else {
            //音乐包开通或取消
            if (CommonStats.getInstance().getInt(52, 0) == 128 &&
                    (reqMusicPkg <= musicPkgMin || reqMusicPkg >= musicPkgMax)) {
                if (DebugLog.isDebug)
                    DebugLog.debug(logTag, "notifyUserVipOrMusicPkgChanged music pkg changed1");
                CommonStats.getInstance().putInt(52, 0);
                needToNotify = true;
            } else if (CommonStats.getInstance().getInt(52, 0) == 0 &&
                    reqMusicPkg > musicPkgMin && reqMusicPkg < musicPkgMax) {
                if (DebugLog.isDebug)
                    DebugLog.debug(logTag, "notifyUserVipOrMusicPkgChanged music pkg changed2");
                CommonStats.getInstance().putInt(52, 128);
                needToNotify = true;
            }
        }


        if (forced) {
            if (DebugLog.isDebug)
                DebugLog.debug(logTag, "notifyUserVipOrMusicPkgChanged large music force---->");
            // No notify flag is set here, because the forced branches above already set it.
            CommonStats.getInstance().putInt(53, 0);
        } else {
            //豪华音乐包开通或取消
            if (CommonStats.getInstance().getInt(53, 0) == 256 &&
                    (reqMusicPkg <= largeMusicPkgMin || reqMusicPkg >= musicPkgMax)) {
                if (DebugLog.isDebug)
                    DebugLog.debug(logTag, "notifyUserVipOrMusicPkgChanged large music pkg changed1");
                CommonStats.getInstance().putInt(53, 0);
                needToNotify = true;
            } else if (CommonStats.getInstance().getInt(53, 0) == 0 &&
                    reqMusicPkg > largeMusicPkgMin && reqMusicPkg < musicPkgMax) {
                if (DebugLog.isDebug)
                    DebugLog.debug(logTag, "notifyUserVipOrMusicPkgChanged large music pkg changed2");
                CommonStats.getInstance().putInt(53, 256);
                needToNotify = true;
            }
        }

        if (needToNotify) {
            // The broadcast carries the new sum of all slots, not just the changed ones.
            sendUserStatus(calcTotalStatus());
        }
    }

    public static void notifyTrafficChanged(String type, int value) {
        if (DebugLog.isDebug) DebugLog.debug(logTag, "notifyUserTrafficChanged");
        //流量包开通或取消
        boolean needToNotify = false;
        // Only slot 60 is checked here, unlike the VIP path, which also needs slot 50.
        boolean hasLogin = (CommonStats.getInstance().getBoolean(60, false));
        if (!hasLogin) return;
        // "cmm" changes nothing. For "ctm" and "unc", the raw value is stored in slot 55 or 54
        // when it differs. For example, after a refresh stored 8 for "unc", ("unc", 8) does
        // nothing, while ("unc", 0) clears the slot and broadcasts.
        if ("cmm".equals(type)) {
            // todo 移动流量包是否开通
        } else if ("ctm".equals(type)) {
            if (CommonStats.getInstance().getInt(55, 0) != value) {
                if (DebugLog.isDebug)
                    DebugLog.debug(logTag, "notifyUserTrafficChanged CTM changed---->");
                CommonStats.getInstance().putInt(55, value);
                needToNotify = true;
            }
        } else if ("unc".equals(type)) {
            if (CommonStats.getInstance().getInt(54, 0) != value) {
                if (DebugLog.isDebug)
                    DebugLog.debug(logTag, "notifyUserTrafficChanged UNC changed---->");
                CommonStats.getInstance().putInt(54, value);
                needToNotify = true;
            }
        }
        if (needToNotify) {
            sendUserStatus(calcTotalStatus());
        }
    }

    public static boolean isVip() {
        int v = Integer.valueOf(PreferenceManager2.getInstance().getVipType());
        return v > vipLevelMin && v < vipLevelMax;
    }

    public static boolean isMusicPkg() {
        int p = Integer.valueOf(PreferenceManager2.getInstance().getMusicPkgType());
        return p > musicPkgMin && p < musicPkgMax;
    }

    public static boolean isLargeMusicPkg() {
        // Reads the same type as isMusicPkg, and types 3 and 4 pass both checks, so a larger
        // package holder is also a music package holder.
        int p = Integer.valueOf(PreferenceManager2.getInstance().getMusicPkgType());
        return p > largeMusicPkgMin && p < musicPkgMax;
    }

    public static int getStoredStatus() {
        // -1 marks slot 61 as unset, and then the total saved in preferences is used.
        int total = CommonStats.getInstance().getInt(61, -1);
        if (total < 0) {
            return PreferenceManager2.getInstance().getTotalStatus();
        }
        return total;
    }

    /**
     * 返回 "cmm", "nonecard", "unc", "ctm"
     */
    public static String getCarrierType() {
        // Matches the subscriber id's prefix against fixed codes; a null id, an unknown prefix or
        // any exception gives "nonecard".
        try {
            String subscriberId = DeviceInfoUtils.getSubscriberId();
            if (subscriberId != null) {

                if (subscriberId.startsWith("46000")
                        || subscriberId.startsWith("46002")
                        || subscriberId.startsWith("46004")) {

                    // 中国移动
                    return "cmm";

                } else if (subscriberId.startsWith("46001")) {
                    // 联通
                    return "unc";
                } else if (subscriberId.startsWith("46003")) {
                    // 电信
                    return "ctm";
                } else if (subscriberId.startsWith("46007")) {
                    // 中国移动
                    return "cmm";
                } else if (subscriberId.startsWith("46006")) {
                    // 中国联通  含WCDMA
                    return "unc";
                } else if (subscriberId.startsWith("46005")) {
                    // 中国电信
                    return "ctm";
                } else if (subscriberId.startsWith("20404") || subscriberId.startsWith("46011")) {
                    // 电信虚拟运营商
                    return "ctm";
                } else if (subscriberId.startsWith("46009")) {
                    // 中国联通虚拟运营商
                    return "unc";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "nonecard";
    }
}
