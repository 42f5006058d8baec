/*
 * Decides whether this device qualifies for red scanning by combining a remote comma-separated
 * config string with local hardware facts and a model blacklist. isRedScanSupported splits the
 * config into positional fields, and parseConfigInt supplies a default for any field that is
 * absent. Every check must pass, and the blacklist is consulted last. A null config turns the
 * feature off outright.
 */
package com.zaltatro.android.qrcodescan.device;

import android.os.Build;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.player.core.cpu.CpuInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

public class ScanDeviceChecker {
    /**
     * Model names compared case-insensitively against the whole of Build.MODEL; a few entries
     * appear twice, which does not change the outcome.
     */
    private static String[] BLACKLIST_MODELS={
        "sch-i939d",//三星
        "sm-g9008v",//三星
        "mi 2s",//小米
        "mi 2sc",//小米
        "yq603",//天语
        "gt-i9300",//三星
        "gt-i9500",//三星
        "lenovo x2pt5",//联想
        "lenovo a808t",//联想
        "coolpad 8675-hd",//酷派
        "nexus 5x",//nexus
        "zte m901c",//中兴
        "oppo r7s",//oppo
        "mi 41te",//小米
        "vivo X5pro",//VIVO
        "redmi4",//小米
        "vivo X6s",//VIVO
        "meizum5 note",//魅族
        "vivox7",//VIVO
        "vivox7plus",//VIVO
        "vivoy67V",//VIVO
        "vivox play5",//VIVO
        "lenovok 32c30",//联想
        "HBnote4",//一加手机
        "SM-N9100",//三星
        "HUAWEI MT7","HUAWEI MT7-TL00",//华为
        "mi4", "vivo X6s", "m5 note","vivo x7","vivo x7plus","pra-al00x","vivo y67l","vivo xplay5a",
        "huawei caz-all0",//华为
        "vivo x6plus", "sm-g9280",//三星
        "mi 4c",//小米
        "mi note", "redmi note",//小米,
        "vivo y51a",//VIVO
        "htc x9u",//htc手机
        "lenovo k32c30",//联想
        "MX6",//魅族
        "m2 note",//魅族
        "m3 max",//魅族
        "lenovo k32c30",//联想
        "htc x9u",//htc手机
        "mx4 pro",//魅族
        "OPPO A59s"//oppo
    };
    /**
     * Returns false only on an exact case-insensitive match, so "MI 2S" is blocked but "MI 2S
     * Plus" is not; a null model counts as not blacklisted.
     */
    private static boolean isModelNotBlacklisted() {
        String model = Build.MODEL;
        if (model == null) return true;
        for (String testModel : BLACKLIST_MODELS) {
            if (testModel != null && testModel.equalsIgnoreCase(model))
                return false;
        }
        return true;
    }


	/**
	 * Returns defaultValue when the array is null or too short to hold index i, e.g. config "1,23"
	 * gives index 2 its default; otherwise defaultValue is also handed to StringUtils.parseInt.
	 */
	private static int parseConfigInt(String[] values, int i, int defaultValue) {
		if (values == null || values.length <= i) {
			return defaultValue;
		}
		return StringUtils.parseInt(values[i], defaultValue);
	}

	public static boolean isRedScanSupported() {
		int cpuType = CpuInfo.getCpuType();
		String config = ConfigManager.getInstance().getString(ConfigKeys.SCAN_DEVICE_SUPPORT);
		if (DebugLog.isDebug) {
			DebugLog.debug("qrscan_dev",
					"configStr:" + config 
					+ ",cpuType:" + cpuType
					+ ",version:" + Build.VERSION.SDK_INT 
					+ ",memory:" + DisplayUtils.getTotalMemory(KGCommonApplication.getContext()) 
					+ ",cpu core:" + Runtime.getRuntime().availableProcessors()
					+ ",gyroscope:" + DisplayUtils.hasGyroscope() 
					+ ",model:" +  Build.MODEL
					+ ",manufacturer:" + Build.MANUFACTURER 
					+ ",board:" + Build.BOARD);

		}
		if (config == null)
			return false;

		// Fields are positional: "1,24,8" means switch on, SDK 24 or newer and at least 8 cores,
		// with the memory and gyroscope fields taking their defaults of 2 and 0. The memory field
		// is multiplied by 1024 before it is compared with getTotalMemory, so the default becomes
		// 2048. A gyroscope field of 1 skips the gyroscope test.
		String[] conflist = config.split(",");

		// 配置项依次为：开关、最低系统版本、最少CPU核数、最少内存(G)、是否不要求陀螺仪
		return parseConfigInt(conflist, 0, 1) == 1
				&& Build.VERSION.SDK_INT >= parseConfigInt(conflist, 1, 21)
				&& Runtime.getRuntime().availableProcessors() >= parseConfigInt(conflist, 2, 4)
				&& DisplayUtils.getTotalMemory(KGCommonApplication.getContext()) 
						>= parseConfigInt(conflist, 3, 2) * 1024
				&& (parseConfigInt(conflist, 4, 0) == 1 || DisplayUtils.hasGyroscope())
				&& ( cpuType == 3||cpuType == 6)
				&& isModelNotBlacklisted();
	}
}
