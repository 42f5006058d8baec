package com.zaltatro.android.aiRead.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlTextUtils {
    public static boolean isWebUrl(String url) {
        return Patterns.WEB_URL.matcher(ensureHttpPrefix(url)).matches();
    }

    public static String extractUrl(String source) {
        // The pattern is compiled on each call. The first run starting with an http or https
        // scheme, or with a www, wap, ftp or file prefix, is returned up to its last allowed URL
        // character; with no match the whole input comes back.
        Pattern p = Pattern.compile("([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://|[wW]{3}.|[wW][aA][pP].|[fF][tT][pP].|[fF][iI][lL][eE].)[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(source);
        if (!m.find())
            return source;
        return m.group();
    }

    public static String ensureHttpPrefix(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
            return url;
        }
        return "http://" + url;
    }

    public static boolean isUrl(String data) {
        return (data != null && data.length() > 4 && data.substring(0, 4).equalsIgnoreCase("www.")) ||
                URLUtil.isHttpsUrl(data) ||
                URLUtil.isHttpUrl(data);
    }

    /** 剔除符号 */
    public static String stripPunctuation(String source) {
        if (TextUtils.isEmpty(source))
            return "";
        // Removes every Unicode punctuation, symbol and whitespace character, e.g. "a, b!" becomes
        // "ab".
        return source.replaceAll("\\p{P}|\\p{S}|\\s", "");
    }

    /**
     * 判断是否为全数字
     */
    public static boolean isNumeric(String str) {
        // Scans from the end, so an empty string returns true and a null str throws;
        // Character.isDigit also accepts non-ASCII digits.
        int i = str.length();
        do {
            if (--i < 0) {
                return true;
            }
        } while (Character.isDigit(str.charAt(i)));

        return false;
    }

    /** 是否省流 */
    public static boolean isLowDataMode(Context context) {
        // A config value of 0 turns the mode on, and a screen width below 1024 turns it on
        // regardless of config.
        boolean lowSteamMode = ConfigManager.getInstance().getInt(AppConstants.AI_READ_LOW_DATA_MODE, 1) == 0;
        int width = StringUtils.parseInt(String.valueOf(DisplayUtils.getScreenWidth(context)), 0);
        return lowSteamMode || width < 1024;
    }

    public static String escapeParams(String albumName) {
        // Swaps =, & and | for fixed characters, and a null albumName throws.
        return albumName.replace('=', '等').replace('&', '与').replace("|", "竖");
    }
}
