/*
 * Builds VIP price strings from a remote JSON config that holds discountPrice and normalPrice in
 * fen. loadConfig parses the config, remembers the last string seen and the last valid parse in
 * static fields, and falls back to defaults. The text methods divide by 100, strip trailing zeros
 * and put the result into string resources.
 */
package com.zaltatro.android.audiobook;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VipPriceHelper {

    /**
     * Both fields are shared by all callers and are updated only inside loadConfig.
     */
    private static PriceConfig cachedConfig = null;
    private static String lastConfigJson = null;

    public static String getButtonText(boolean complete) {
        PriceConfig config = loadConfig();
        // complete selects the continue text with the normal price; otherwise the first-month text
        // with the discount price is used. With the defaults, these prices read "3" and "1".
        if (complete) {
            return KGCommonApplication.getContext()
                    .getString(R.string.kg_program_vip_open_continue_btn_text,
                               trimTrailingZeros(String.valueOf(config.normalPrice / 100f)));
        } else {
            return KGCommonApplication.getContext()
                    .getString(R.string.kg_program_vip_open_first_month_btn_text,
                               trimTrailingZeros(String.valueOf(config.discountPrice / 100f)));
        }
    }

    public static String getVipButtonText() {
        boolean hasQuota = ListenBookVipUtils.hasDailyQuota();
        PriceConfig config = loadConfig();
        // With daily quota the text is fixed. Without it, the text is the continue text filled
        // with the discount price rather than the normal price.
        if (hasQuota) {
            return "开通听书会员";
        } else {
            return KGCommonApplication.getContext()
                    .getString(R.string.kg_program_vip_open_continue_btn_text,
                               trimTrailingZeros(String.valueOf(config.discountPrice / 100f)));
        }
    }

    public static String getDiscountPriceText() {
        PriceConfig config = loadConfig();
        return trimTrailingZeros(String.valueOf(config.discountPrice / 100f));
    }

    public static String getNormalPriceText() {
        PriceConfig config = loadConfig();
        return trimTrailingZeros(String.valueOf(config.normalPrice / 100f));
    }

    public static String trimTrailingZeros(String priceStr) {
        // Only strings with a dot after the first character are trimmed. For example, "1.0"
        // becomes "1." and then "1", "12.50" becomes "12.5", and "100" stays unchanged. The lazy
        // 0+? still removes every trailing zero, because the match must reach the end.
        if (priceStr.indexOf(".") > 0) {
            priceStr = priceStr.replaceAll("0+?$", "");
            priceStr = priceStr.replaceAll("[.]$", "");
        }
        return priceStr;
    }

    public static PriceConfig loadConfig() {
        String configJson = ConfigManager.getInstance().getConfig(AppConstants.VIP_PRICE_CONFIG);
        PriceConfig ret = null;
        // A changed, non-empty string is parsed. lastConfigJson is updated even when parsing fails
        // or a price is not positive, and in that case ret stays null, so defaults are returned.
        if (!TextUtils.isEmpty(configJson) && !configJson.equals(lastConfigJson)) {
            lastConfigJson = configJson;
            try {
                JSONObject object = new JSONObject(configJson);
                int discountPrice = object.optInt("discountPrice", 0);
                int normalPrice = object.optInt("normalPrice", 0);
                // Both prices must be positive. For example, discountPrice 990 and normalPrice
                // 1800 give "9.9" and "18".
                if (discountPrice > 0 && normalPrice > 0) {
                    ret = new PriceConfig(discountPrice, normalPrice);
                    cachedConfig = ret;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(configJson)) {
            // An unchanged string returns cachedConfig, which is the last config parsed with both
            // prices positive, or defaults when there is none. An empty string always gets
            // defaults.
            ret = cachedConfig;
        }
        if (ret != null) {
            return ret;
        } else {
            return new PriceConfig();
        }
    }

    public static class PriceConfig {

        public int discountPrice;
        public int normalPrice;

        public PriceConfig(int discounted, int normalPrice) {
            this.discountPrice = discounted;
            this.normalPrice = normalPrice;
        }

        public PriceConfig() {
            // default prices in fen
            this.discountPrice = 100;
            this.normalPrice = 300;
        }
    }
}
