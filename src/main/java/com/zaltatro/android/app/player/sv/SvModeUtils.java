/*
 * Gathers static checks and config reads for the player page's short-video mode: whether the
 * device qualifies, whether the entry and Wi-Fi preload are switched on, and a one-time no-network
 * toast. isSupportSvMode reruns the SDK and RAM check on every call and, when it fails,
 * reportNoEntrance sends device details and the collected reason codes once. Reason codes build up
 * in sNoEntryType as a comma-separated string through addNoEntryType, and getEntryTypeDesc turns
 * them into readable text. Preloading needs the remote switch, a Wi-Fi connection and a uuid-based
 * percentage sample to agree.
 */
package com.zaltatro.android.app.player.sv;

import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.player.device.cpu.CpuInfo;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * 播放器页短视频模式工具
 *
 */
public class SvModeUtils {

    private static final int[] deviceCodes = {
            15309898,
            12582383,
            16347082,
            615044647,
            895507981
    };
    /**
     * Overwritten by each isSupportSvMode call with the latest check result.
     */
    private static boolean sSupportSvMode;
    /**
     * Once set, reportNoEntrance does nothing for the rest of the process, since nothing shown
     * resets it.
     */
    private static boolean sStatisticsReported = false;
    /**
     * Cleared only by resetNetworkToast, so the toast shows once per reset.
     */
    private static boolean sNetworkToastShown = false;
    private static String sNoEntryType;   //无短视频入口上报类型，目前支持1内存不满足、2系统不支持、3CPU型号不支持、4黑名单机型
    private static boolean sNoEntryLocked; //为true时不再追加sNoEntryType

    //默认比例
    private static int pickSampleDefault = 0;

    /**
     * RAM is rounded to whole gigabytes: 2500 MB gives 2.44, rounded to 2, which fails; 3000 MB
     * gives 2.93, rounded to 3, which passes.
     */
    private static boolean checkSupportSvMode() {
        int ramGB, ramMB;
        ramMB = DisplayUtils.getTotalRamMB(KGCommonApplication.getContext());
        ramGB = Math.round(ramMB / 1024f);
        boolean isSdkFlag = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;  //SDK版本小于6.0
        // Both failed conditions are recorded as reason codes, SDK first, so a device failing both
        // yields "2,1".
        boolean isRamFlag = ramGB <= 2; //ram总大小小于等于2G
        boolean isSupportSvMode = !isSdkFlag && !isRamFlag;

        if (isSdkFlag) {
            addNoEntryType("2");
        }
        if (isRamFlag) {
            addNoEntryType("1");
        }

        if (DebugLog.isEnabled()) {
            DebugLog.log("SvModeUtils", "isSupportSvMode 高端机型判断结果: " + isSupportSvMode
                    + "，满足以下任意条件将关闭：1)系统版本<6.0 ? " + (isSdkFlag)
                    + ",2)RAM总内存<=2GB ? " + (isRamFlag)
                    + "，RAM总大小 = " + ramMB + "(MB)，RAM总大小约 = " + ramGB + "(GB)");
        }

        return isSupportSvMode;
    }

    public static String getRewardUrl() {
        String url = ConfigManager.getInstance().getString(AppConstants.SV_REWARD_URL);
        // Falls back to a built-in page address when the config value is null or empty.
        return TextUtils.isEmpty(url) ? "https://h5.zaltatro.com/apps/svVideoSubmit/index.html#/sv-h5/reward" : url;
    }

    public static boolean isSupportSvMode() {
        // Each failing call also tries reportNoEntrance, but that method sends data only the first
        // time.
        sSupportSvMode = checkSupportSvMode();
        if (!sSupportSvMode) {
            reportNoEntrance();
        }
        return sSupportSvMode;
    }

    /**
     * 上报不满足Sv模式入口的统计数据
     */
    public static void reportNoEntrance() {
        // The flag is set before any reporting, so even if a later step throws, the report is not
        // retried.
        if (sStatisticsReported) {
            return;
        }
        sStatisticsReported = true;

        //1、上报统计数据
        String networkType = com.zaltatro.common.utils.NetworkUtils.getNetType(KGCommonApplication.getContext());
        String model = Build.BRAND;
        int sdk = Build.VERSION.SDK_INT;
        int cpuType = CpuInfo.getCpuLevel();
        // This device trace goes out before the CPU reason is appended; only the reason trace and
        // the UMS event below carry it.
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.SV_NO_ENTRANCE_DEVICE)
                .setSvar1(String.valueOf(cpuType))
                .setSvar2(model)
                .setAbsSvar3(String.valueOf(sdk))
                .setSvar4(networkType);
        StatisticsReporter.report(task);

        // Any CPU level other than 3 adds reason code 3.
        if (cpuType != 3) {
            addNoEntryType("3");
        }

        if (DebugLog.isEnabled()) {
            DebugLog.log("SvModeUtils", "isSupportSvMode sNoEntryType: " + sNoEntryType);
        }

        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.SV_NO_ENTRANCE_REASON)
                .setSvar1(getEntryTypeDesc()));

        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "dk_ting_player_sv_noentrance",
                null, sNoEntryType, "", "");
    }

    /**
     * Appends a reason code with a comma separator, for example "2" then "1" gives "2,1"; empty
     * codes are ignored, and so is every code while sNoEntryLocked is true.
     */
    private static void addNoEntryType(String type) {
        if (sNoEntryLocked) {
            return;
        }
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (TextUtils.isEmpty(sNoEntryType)) {
            sNoEntryType = type;
        } else {
            sNoEntryType = sNoEntryType + "," + type;
        }
    }

    /**
     * 转成可读的中文类型
     */
    private static String getEntryTypeDesc() {
        // Maps each code to its text and keeps the comma between positions: "2,1" becomes
        // "不满足系统版本,不满足内存条件".
        if (TextUtils.isEmpty(sNoEntryType)) {
            return "";
        }

        String[] types = sNoEntryType.split(",");
        StringBuilder desc = new StringBuilder();
        if (types != null) {
            for (int i = 0; i < types.length; i++) {
                String type = types[i];
                if (TextUtils.isEmpty(type)) {
                    continue;
                }
                // An unknown code appends no text, but its separator is still added, so "1,9"
                // becomes "不满足内存条件,".
                switch (type) {
                    case "1":
                        desc.append("不满足内存条件");
                        break;
                    case "2":
                        desc.append("不满足系统版本");
                        break;
                    case "3":
                        desc.append("不满足CPU");
                        break;
                    case "4":
                        desc.append("黑名单机型");
                        break;
                    default:
                }
                // No comma follows the last entry.
                if (i != types.length - 1) {
                    desc.append(",");
                }
            }
        }

        if (DebugLog.isEnabled()) {
            DebugLog.log("SvModeUtils", "getEntryTypBiStr: " + desc.toString());
        }
        return desc.toString();
    }

    public static void resetNetworkToast() {
        sNetworkToastShown = false;
    }

    /**
     * 播放器页短视频模式，无网toast
     */
    public static void showNoNetworkToast() {
        // Repeated calls show nothing until resetNetworkToast clears the flag.
        if (sNetworkToastShown) {
            return;
        }
        sNetworkToastShown = true;
        ToastUtils.show(KGCommonApplication.getContext(), "似乎没有网络哦");
    }

    /**
     * 短视频模式入口开关。云控可控
     */
    public static boolean isSvEntryOn() {
        //0:off  1:on
        //默认打开
        return ConfigManager.getInstance().getInt(AppConstants.SV_ENTRY_SWITCH, 1) == 1;
    }

    public static boolean shouldPreloadOnWifi() {
        boolean isSwitchOn = ConfigManager.getInstance().getInt(AppConstants.SV_PRELOAD_ON_WIFI_SWITCH, 1) == 1;
        boolean isWifi = DisplayUtils.isWifi(KGCommonApplication.getContext());
        // Evaluated before the check below, so the sampling runs and logs even when the switch is
        // off or there is no Wi-Fi.
        boolean isPickUpByRandom = isPickedByRandom();
        if (DebugLog.isEnabled()) {
            DebugLog.log("SvModeUtils", "isSvCCEnablePreLoadOnWifi: "
                    + ",isSwitchOn=" + isSwitchOn + ",isWifi=" + isWifi + ",isPickUpByRandom=" + isPickUpByRandom);
        }
        // All three must hold; the UMS event records "1" for preload and "2" otherwise.
        boolean shouldPreLoad = isSwitchOn && isWifi && isPickUpByRandom;

        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "dk_ting_player_sv_play_preload",
                "", shouldPreLoad ? "1" : "2", "", "");


        return shouldPreLoad;
    }

    /**
     * app获取用户的uuid，算出hash code,和100取余得到精确到1%的随机数
     */
    private static boolean isPickedByRandom() {
        try {
            float percent;
            // With no config value, the default of 0 means nobody is picked.
            percent = ConfigManager.getInstance().getInt(AppConstants.SV_PRELOAD_SAMPLE_PERCENT, pickSampleDefault);
            if (DebugLog.DEBUG) {
                DebugLog.log("SystemUtils", "isPicked percent= " + percent);
            }

            // 0 or below always rejects and 100 or above always accepts, so the uuid is read only
            // for values in between.
            if (percent <= 0) {
                DebugLog.log("SvModeUtils", "app 上报抽样抽样结果：false");
                return false;
            }

            //>=100为全量，其它为尾号抽样
            if (percent >= 100) {
                DebugLog.log("SvModeUtils", "app 上报抽样抽样结果：true");
                return true;
            }

            String uuid = PreferenceManager2.getInstance().getUuid();
            int hashCode = uuid.hashCode();
            // Gives a stable bucket from 0 to 99 per user: a hash of -1234 gives 34, picked at 50
            // percent but not at 30.
            float precentInUuid = Math.abs(hashCode) % 100;

            DebugLog.log("SvModeUtils", "app 上报抽样uuid:" + uuid + " hashCode: " + hashCode + " precentInUuid :" + precentInUuid);

            DebugLog.log("SvModeUtils", "app 上报抽样网络分发量为:" + percent);


            DebugLog.log("SvModeUtils", "app 上报抽样抽样结果：" + (precentInUuid < percent));

            return precentInUuid < percent;
        } catch (Exception e) {
            DebugLog.logException(e);
            return false;
        }
    }

}
