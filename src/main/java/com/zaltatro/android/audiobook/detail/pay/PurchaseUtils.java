/*
 * Static helpers for the purchase dialog. One builds the continue button label with the price that
 * matches the VIP quota state. The other checks whether a fee callback's JSON belongs to a given
 * pay dialog by comparing current IDs.
 */
package com.zaltatro.android.audiobook.detail.pay;

import android.app.Dialog;
import android.text.TextUtils;

import com.zaltatro.android.audiobook.VipPriceHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.musicfees.task.ProgramPayParams;

//详情页购买弹窗工具类
public class PurchaseUtils {

    public static String getContinueButtonText(boolean hasVipQuota) {
        String continueText;
        // true uses the normal VIP price text, false uses the discount price text.
        if (hasVipQuota) {
            continueText = KGCommonApplication.getContext().getString(R.string.kkg_program_purchasevip_open_continue_btn_text,VipPriceHelper.getNormalPriceText());
        } else {
            continueText = KGCommonApplication.getContext().getString(R.string.kkg_program_purchasevip_open_continue_btn_text,VipPriceHelper.getDiscountPriceText());
        }
        return continueText;
    }

    // 判断ProgramPayParams回调信息和当前currentId的弹窗对象是否一致
    public static boolean isCurrentFeeDialog(Dialog dialog, String feeInfoJson) {
        boolean ret = false;
        // A null dialog, a dialog that is not an AudioBookPayDialog, or empty JSON all return
        // false.
        if (dialog != null && dialog instanceof AudioBookPayDialog && !TextUtils.isEmpty(feeInfoJson)) {
            ProgramPayParams feeInfo = ProgramPayParams.newInstance().fromJson(feeInfoJson);
            // Parsed params that are null or have a current ID of 0 or less never match, even if
            // the dialog's own ID is also 0.
            if (feeInfo != null && feeInfo.getCurrentId() > 0) {
                return ((AudioBookPayDialog) dialog).getCurrentId() == feeInfo.getCurrentId();
            }
        }
        return ret;
    }
}
