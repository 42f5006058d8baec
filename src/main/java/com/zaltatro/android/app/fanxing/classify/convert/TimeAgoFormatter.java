/*
 * Turns an elapsed time in milliseconds into a short Chinese relative label, picking the largest
 * unit whose threshold the value reaches.
 */
package com.zaltatro.android.app.fanxing.classify.convert;

public class TimeAgoFormatter {
    private static String TAG = "DateUtils";

    public static String formatTimeAgo(long timeDeltaMillis) {
        // 列表时间长度换算标准：
        // ● 一分钟之内显示:
        //   “刚刚”
        // ● 一小时之内显示:
        //   “ X分钟前”
        // ● 一天之内：
        //  “X小时前”
        // ● 一个月之内：
        //   “X天前”
        // ● 一年之内：
        //  “X月前”
        // ● 一年以上:
        //  “X 年前”
        if (timeDeltaMillis < 60000L) {
            // Negative deltas also land in this first branch.
            return "刚刚";
        } else if (timeDeltaMillis < 3600000L) {
            return (int) (timeDeltaMillis / 60000L) + "分钟前";
        } else if (timeDeltaMillis < 86400000L) {
            // Example: 5,400,000 ms is 90 minutes, past the hour threshold, and 5,400,000 /
            // 3,600,000 truncates to 1, giving 1小时前.
            return (int) (timeDeltaMillis / 3600000L) + "小时前";
        } else if (timeDeltaMillis < 2592000000L) {
            // 按 30 天计一个月
            return (int) (timeDeltaMillis / 86400000L) + "天前";
        } else if (timeDeltaMillis < 31104000000L) {
            // 按 12 个月（360 天）计一年
            return (int) (timeDeltaMillis / 2592000000L) + "月前";
        } else {
            // Example: 40,000,000,000 ms is over 360 days and divides to 1, giving 1年前.
            return (int) (timeDeltaMillis / 31104000000L) + "年前";
        }
    }
}
