/*
 * Turns counts into short display strings. Values up to 9999 stay as plain digits, and larger ones
 * are divided by ten thousand and given a suffix. formatCount does this with plain arithmetic,
 * while the suffix methods use a DecimalFormat that truncates.
 */
package com.zaltatro.android.netmusic.bills.singer.main.display;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberFormatter {

    public static String formatCountString(String counts){
        long count = 0;
        try {
            // A null or non-numeric string throws here and is caught, so the count falls back to 0
            // and the result is "0".
            count = Long.parseLong(counts);
        } catch (Exception e){
            e.printStackTrace();
        }
        return formatCount(count);
    }

    public static String formatCount(long count){
        String formattedCount = "" + count;
        if(count > 9999){
            // Long division truncates before the floor, so 123456 gives 123, then 12.3, shown as
            // "12.3万", and 10000 gives "1.0万". Negative counts keep all their digits.
            formattedCount = Math.floor(count / 1000) / 10 + "万";
        }
        return formattedCount;
    }

    public static String formatWithW(int number) {
        return formatWithSuffix(number, "W");
    }

    public static String formatWithWan(int number){
        return formatWithSuffix(number, "万");
    }

    public static String formatWithSuffix(int number, String suffix){
        if(number <= 0){
            number = 0;
        }

        StringBuilder sb = new StringBuilder();
        if(number < 10000 && number >= 0){
            sb.append(number);
        } else {
            // The optional digit drops a trailing zero and DOWN truncates: 10000 gives "1", 123456
            // gives "12.3" and 99999 gives "9.9".
            DecimalFormat format = new DecimalFormat("#.#");
            format.setRoundingMode(RoundingMode.DOWN);
            sb.append(format.format((double) number / (double) 10000));
            sb.append(suffix);
        }
        return sb.toString();
    }

    public static String formatTieredWan(int number){
        return formatTieredWithSuffix(number, "万");
    }

    /**
     * Up to 999999 this matches formatWithSuffix, so 999999 gives "99.9" plus the suffix. From one
     * million up the remainder is dropped, so 1234567 gives "123".
     */
    public static String formatTieredWithSuffix(int number, String suffix){
        if(number <= 0){
            number = 0;
        }

        StringBuilder sb = new StringBuilder();
        if(number < 10000 && number >= 0){
            // < 万时，照常显示
            sb.append(number);
        } else if(number < 1000000 && number >= 10000) {
            // < 百万 使用浮点表示，一位小数
            DecimalFormat format = new DecimalFormat("#.#");
            format.setRoundingMode(RoundingMode.DOWN);
            sb.append(format.format((double) number / (double) 10000));
            sb.append(suffix);
        } else {
            // >= 百万 直接用数值除以万设置单位后显示
            sb.append(number / 10000);
            sb.append(suffix);
        }
        return sb.toString();
    }
}
