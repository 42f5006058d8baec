/*
 * Keeps the member download quota (a daily count and a total count) in local preferences, and
 * tracks a separate VIP discount counter. Quota values come either from a Range or from the
 * "limit_quota" object of a server JSON packet. Both save paths normalise them and pass them to
 * storeLimitQuota, which writes two preference keys, updates UserPrefs and posts a
 * QuotaUpdateEvent. -1 marks "no quota" throughout, and resetLimitQuota clears the same keys.
 */
package com.zaltatro.common.useraccount.utils;

import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees.mediastore.entity.Range;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;

import org.json.JSONObject;

/**
 * 会员下载额度信息工具类
 */
public class LimitQuotaUtils {

    /**
     * 存储 limit_quota 额度信息到本地
     * @param data 额度信息，start 为每日额度，end 为总额度
     */
    public static void saveLimitQuota(Range data) {
        // A null Range counts as "no quota" and overwrites stored values with -1, unlike a null
        // packet in saveLimitQuotaFromJson, which leaves them untouched.
        if (null == data) {
            storeLimitQuota(-1, -1);
            return;
        }

        int day = data.getStart();
        int total = data.getEnd();
        // Any negative value is stored as -1, so a valid side is kept while the other is
        // normalised: day 3 and total -5 store (3, -1), while day -2 and total -7 store (-1, -1).
        if (total >= 0 || day >= 0) {  // 有任一有效额度时存储额度信息，否则存为-1
            storeLimitQuota(Math.max(day, -1), Math.max(total, -1));
        } else {
            storeLimitQuota(-1, -1);
        }
    }

    /**
     * 存储 limit_quota 额度信息到本地
     * @param data 服务器返回的数据包
     */
    public static void saveLimitQuotaFromJson(JSONObject data) {
        // Without a packet nothing is written, so previously saved quota survives.
        if (null == data) {
            return;
        }
        // A missing key and a "limit_quota" value that is not a JSON object both reset the stored
        // quota to -1.
        if (data.has("limit_quota")) {
            JSONObject limitQuota = data.optJSONObject("limit_quota");
            if (null == limitQuota) {
                storeLimitQuota(-1, -1);
                return;
            }

            // Absent fields default to -1, so {"day":5} stores (5, -1).
            int day = limitQuota.optInt("day", -1);
            int total = limitQuota.optInt("total", -1);
            if (total < 0 && day < 0) {  //无效额度信息存为-1
                storeLimitQuota(-1, -1);
            } else {
                storeLimitQuota(Math.max(day, -1), Math.max(total, -1));  //保存额度信息
            }
        } else {
            storeLimitQuota(-1, -1);
        }
    }

    /**
     * 解析 limit_quota 额度信息
     * @param data 服务器返回的数据包
     */
    public static Range parseLimitQuota(JSONObject data) {
        // Returns null when the packet is null, has no "limit_quota" key, or that key is not an
        // object. Otherwise it returns a Range with start = day and end = total as read, without
        // the -1 clamping the save methods apply, so a day of -5 stays -5.
        Range limitQuota = null;
        if (null == data) {
            return null;
        }
        if (data.has("limit_quota")) {
            JSONObject limitQuotaJson = data.optJSONObject("limit_quota");
            if (null != limitQuotaJson) {
                int day = limitQuotaJson.optInt("day", -1);
                int total = limitQuotaJson.optInt("total", -1);
                limitQuota = new Range();
                limitQuota.setStart(day);
                limitQuota.setEnd(total);
            }
        }
        return limitQuota;
    }

    /**
     * 存储限额信息
     * @param day 每一天的限额数目
     * @param total 总共限额数目
     */
    private static void storeLimitQuota(int day, int total) {
        PreferenceManager2.getInstance().putInt("media_store_day_limit_quota", day);
        PreferenceManager2.getInstance().putInt("media_store_total_limit_quota", total);
        UserPrefs.setPlaybackGroup(day, total);
        // Open fee dialogs refresh their price line from this.
        de.greenrobot.event.EventBus.getDefault().post(new com.zaltatro.common.musicfees2.event.entity.QuotaUpdateEvent());
    }

    /**
     * 是否为VIP且配置项173有效
     */
    public static boolean isVipQuotaType1() {
        // True only when the membership or card flag is active and config entry 173 holds a value
        // other than the -1 default; isVipQuotaType2 makes the same check against entry 174.
        return UserPrefs.isMusicVipOrCardActive() && CommonStats.getInstance().getInt(173, -1) != -1;
    }

    /**
     * 是否为VIP且配置项174有效
     */
    public static boolean isVipQuotaType2() {
        return UserPrefs.isMusicVipOrCardActive() && CommonStats.getInstance().getInt(174, -1) != -1;
    }

    /**
     * 检查当前是否存在VIP额度
     * @return true存在VIP额度， false不存在VIP额度
     */
    public static boolean hasAnyVipQuota() {
        return isVipQuotaType1() || isVipQuotaType2();
    }

    /**
     * 重置 已有的限额优惠信息
     */
    public static void resetLimitQuota() {
        // The UserPrefs copy is cleared at once on the caller's thread, and only the preference
        // removal may run later. Unlike storeLimitQuota, the keys are removed rather than set to
        // -1, and no QuotaUpdateEvent is posted.
        UserPrefs.setPlaybackGroup(-1, -1);
        if (!ThreadUtils.isMainThread()) {
            clearLimitQuotaPrefs();
        } else {
            //在主线程时转到后台线程清除
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    clearLimitQuotaPrefs();
                }
            });
        }
    }

    /**
     * 清除 有限额度相关的本地保存的值
     */
    private static void clearLimitQuotaPrefs() {
        PreferenceManager2.getInstance().remove("media_store_day_limit_quota");
        PreferenceManager2.getInstance().remove("media_store_total_limit_quota");
    }

    /**
     * 扣减额度次数
     * @param useQuotaNum 已使用的次数
     */
    public static void consumeQuota(int useQuotaNum) {
        int curNum = UserPrefs.getVipDiscount();
        if (DebugLog.isDebug) {
            DebugLog.log("zzm-log-a", "curNum:" + curNum + " useQuotaNum:" + useQuotaNum);
        }
        // Nothing changes when the counter is already 0 or less, or the used count is not
        // positive. Otherwise the result is floored at 0: 3 remaining minus 5 used gives 0, and 5
        // minus 2 gives 3.
        if (curNum > 0 && useQuotaNum > 0) {
            int resultNum = Math.max(0, curNum - useQuotaNum);
            UserPrefs.setVipDiscount(resultNum);
            // The new count is written to both UserPrefs and PreferenceManager2 so the two copies
            // stay equal.
            PreferenceManager2.getInstance().saveVipDiscount(resultNum);
        }
    }
}
