/*
 * Static text helpers for counts, relative times and mixed font sizes. Counts are scaled to 万 or 亿
 * with one decimal, elapsed times are bucketed into coarse phrases ending in 来过, and
 * highlightAfterSlash resizes the tail of a fraction-like string. millisSince supplies the elapsed
 * value that formatTimeAgo expects.
 */
package com.zaltatro.android.userCenter.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import java.util.Locale;

/**
 * 数字计数格式化与文本字号设置工具类
 */
public class CountTextFormatter {

    /**
     * 将整数格式化为用户可读的字符串（去掉多余的 ".0"）
     */
    public static String formatCount(int count) {
        // Strips the ".0", so 10000 becomes "1万" rather than "1.0万".
        return formatCountWithSuffix(count, false);
    }

    /**
     * 将整数计数格式化为带单位的字符串（如 12.5万、3.2亿）
     * <p>
     * 负数按 0 处理。keepZeroSuffix 为 false 时去掉结果中的 ".0"。
     */
    public static String formatCountWithSuffix(int count, boolean keepZeroSuffix) {
        if (count < 0) {
            count = 0;
        }
        final String CONST_WAN = "万";
        final String CONST_YI = "亿";
        String suffix = null;
        float num = 0;
        if (count < 10000) {  //不满 1w
            return String.valueOf(count);
        }
        // Example: 12345 / 10000 = 1.2345, formatted as "1.2万".
        if (count < 99999500) { //1w <= count < 9999.95w（更大的数在万单位下会进位为 10000.0万）
            suffix = CONST_WAN;
            num = count / 10000.0f;
        } else {
            suffix = CONST_YI;
            num = count / 100000000.0f;
        }
        // Counts that would round up to "10000.0万" are shown in 亿 instead, e.g. 99999999 gives
        // "1亿" after stripping.
        String formatStr = String.format(Locale.ROOT, "%.1f%s", num, suffix);
        if (!keepZeroSuffix) {
            if (!TextUtils.isEmpty(formatStr) && formatStr.contains(".0")) {
                // With one decimal there is only one ".0" to remove, e.g. "10.0万" becomes "10万".
                formatStr = formatStr.replace(".0", "");
            }
        }
        return formatStr;
    }

    /**
     * 将已经过的时间（毫秒）转换为"多久以来"的相对时间描述文本
     * <p>
     * 不超过 5 分钟（含负数）时为"刚刚"；超过七天时返回空字符串。
     * 非空结果会在末尾追加"来过"二字，如"5分钟前来过"、"昨天来过"。
     *
     * @param elapsedMillis 已经过的时间（毫秒），可通过 {@link #millisSince(long)} 计算
     * @return 相对时间描述字符串。空字符串表示超出展示范围。
     */
    public static String formatTimeAgo(long elapsedMillis) {
        long displayedTimeMillis;

        String timeAgoTxt = "刚刚";
        displayedTimeMillis = elapsedMillis;

        // Each bucket below is shifted by 5 minutes: 7 minutes (420000 ms) is within 10 minutes,
        // so it reads "5分钟前".
        if (displayedTimeMillis <= (5 * 60 * 1000)) {
            timeAgoTxt = "刚刚";
        } else if (displayedTimeMillis <= (5 * 60 + 5 * 60) * 1000) {
            timeAgoTxt = "5分钟前";
        } else if (displayedTimeMillis <= (5 * 60 + 10 * 60) * 1000) {
            timeAgoTxt = "10分钟前";
        } else if (displayedTimeMillis <= (5 * 60 + 15 * 60) * 1000) {
            timeAgoTxt = "15分钟前";
        } else if (displayedTimeMillis <= (5 * 60 + 20 * 60) * 1000) {
            timeAgoTxt = "20分钟前";
        } else if (displayedTimeMillis <= (5 * 60 + 25 * 60) * 1000) {
            timeAgoTxt = "25分钟前";
        } else if (displayedTimeMillis <= (5 * 60 + 30 * 60) * 1000) {
            timeAgoTxt = "半小时前";
        } else if (displayedTimeMillis <= (5 * 60 + 35 * 60) * 1000) {
            timeAgoTxt = "35分钟前";
        } else if (displayedTimeMillis <= (5 * 60 + 40 * 60) * 1000) {
            timeAgoTxt = "40分钟前";
        } else if (displayedTimeMillis <= (5 * 60 + 45 * 60) * 1000) {
            timeAgoTxt = "45分钟前";
        } else if (displayedTimeMillis <= (5 * 60 + 50 * 60) * 1000) {
            timeAgoTxt = "50分钟前";
        } else if (displayedTimeMillis <= (5 * 60 + 55 * 60) * 1000) {
            timeAgoTxt = "55分钟前";
        } else if (displayedTimeMillis <= 24 * 3600000) {
            int hours = (int) (displayedTimeMillis / 3600000);
            timeAgoTxt = String.format("%d小时前", hours);
        } else if (displayedTimeMillis <= 48 * 3600000) {
            timeAgoTxt = "昨天";
        } else if (displayedTimeMillis <= 72 * 3600000) {
            timeAgoTxt = "前天";
        } else if (displayedTimeMillis <= 168 * 3600000) {
            // Days truncate too: 4.5 days (388800000 ms) gives "4天前"; only values above 72 hours
            // reach here, so the count is at least 3.
            int days = (int) (displayedTimeMillis / (24 * 3600000));
            timeAgoTxt = String.format("%d天前", days);
        } else {
            timeAgoTxt = "";//超过了七天不再展示
        }

        if (!TextUtils.isEmpty(timeAgoTxt)) {
            timeAgoTxt += "来过";
        }
        return timeAgoTxt;
    }

    /**
     * 计算传入时间戳距离当前的时间差（毫秒）
     *
     * @param startTime 原始时间戳（毫秒）
     * @return 当前时间减去 startTime 的差值（毫秒）
     */
    public static long millisSince(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * 设置文本中"/" 及之后部分的字号
     * 例如："12/34" → "/" 及之后的字符大小为 fontSizeBottomPx（dp）。
     *
     * @param fullText 完整显示文本，例如 "12/34"
     * @return 设置好 SpannableString 的 CharSequence；若未找到 "/" 则返回原文本
     */
    public static CharSequence highlightAfterSlash(String fullText, int fontSizeBottomPx) {
        // Only the first "/" counts; for "12/34" the span covers indices 2 to 5, the slash and the
        // digits after it.
        int slashIndex = fullText.indexOf("/");
        if (slashIndex < 0) {
            return fullText;
        }
        SpannableString ss = new SpannableString(fullText);
        // EXCLUSIVE_EXCLUSIVE means text later inserted at either edge of the range does not take
        // the new size.
        ss.setSpan(
                new android.text.style.AbsoluteSizeSpan(fontSizeBottomPx, true), // 字号以 dp 为单位
                slashIndex, fullText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return ss;
    }
}
