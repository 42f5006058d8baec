/*
 * Supplies VIP button labels. The status text is delegated to VipPriceHelper with the daily-quota
 * flag, while the open label is a fixed literal string.
 */
package com.zaltatro.android.audiobook.vip;

import com.zaltatro.android.audiobook.VipPriceHelper;

public class VipTextUtils {

    public static String getVipStatusText(boolean isDailyQuotaEnable) {
        return VipPriceHelper.getButtonText(isDailyQuotaEnable);
    }

    public static String getOpenText(boolean isDailyQuotaEnable) {
        return "开通";
    }
}
