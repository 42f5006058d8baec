/*
 * Builds the Chinese purchase-button labels from a SongInfo2.PriceInfo whose prices are in
 * hundredths of a yuan, and sets TextView text with a null guard. The member-price checks look at
 * an active music-pack membership first, then at the caller's fanxin eligibility.
 */
package com.zaltatro.framework.musicfees.mvfee.price;

import android.widget.TextView;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;

import java.text.DecimalFormat;
import java.util.Locale;

public class PriceFormatter {

    /**
     * 付费按钮文案
     *
     * @param canUseFanxin 是否有效的付费vip
     */
    public static String getPriceText(SongInfo2.PriceInfo priceInfo, boolean canUseFanxin) {
        String priceText = null;
        // The pattern 0.## drops trailing zeros: 1990 gives 19.9, 300 gives 3 and 1234 gives
        // 12.34.
        DecimalFormat decimalFormat = new DecimalFormat("0.##");

        // Branch order decides which member price wins. With vipPrice 300 and fxVipPrice 200, an
        // active music member sees 3, a non-member allowed fanxin sees 2, and anyone else sees 3.
        // Returns null when neither price is positive; priceInfo must not be null.
        if (UserPrefs.isMusicVipActive() && priceInfo.vipPrice > 0) {
            //酷狗音乐包会员
            final int vipPrice = priceInfo.vipPrice;
            String price = decimalFormat.format((1.0f * vipPrice) / 100);
            priceText = String.format(Locale.CHINA, "会员享%s元购买", price);
        } else if (canUseFanxin && priceInfo.fxVipPrice > 0) {
            //泛心音乐会员
            final int fxVipPrice = priceInfo.fxVipPrice;
            String price = decimalFormat.format((1.0f * fxVipPrice) / 100);
            priceText = String.format(Locale.CHINA, "会员享%s元购买", price);
        } else if (priceInfo.vipPrice > 0) {
            //音乐包会员
            final int vipPrice = priceInfo.vipPrice;
            String price = decimalFormat.format((1.0f * vipPrice) / 100);
            priceText = String.format(Locale.CHINA, "会员享%s元购买", price);
        }
        return priceText;
    }

    /**
     * 是否有vip折扣
     */
    public static boolean hasVipDiscount(SongInfo2.PriceInfo priceInfo, boolean canUseFanxin) {
        // Unlike getPriceText there is no fallback to vipPrice, so a non-member with only vipPrice
        // set gets false even though a label is still produced.
        if (UserPrefs.isMusicVipActive() && priceInfo.vipPrice > 0) {
            //酷狗音乐包会员
            return true;
        } else if (canUseFanxin && priceInfo.fxVipPrice > 0) {
            //泛心音乐会员
            return true;
        } else {
            return false;
        }
    }

    /**
     * 生成元购买文案，没有价格信息时显示*元购买
     */
    public static String formatBuyPrice(SongInfo2.PriceInfo priceInfo) {
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        String price = null;
        // A null priceInfo yields "*元购买"; otherwise a price of 300 becomes "3元购买".
        if (priceInfo != null) {
            price = decimalFormat.format((1.0f * priceInfo.price) / 100);
        } else {
            price = "*";
        }
        price = price + "元购买";
        return price;
    }


    /**
     * 设置textview文本，非空校验同时安全
     */
    public static void setTextOrEmpty(TextView textView, String str) {
        if (textView == null) {
            return;
        }
        if (str == null) {
            textView.setText("");
        } else {
            textView.setText(str);
        }
    }

}
