package com.zaltatro.ktv.framework.common.sign;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.common.constant.KtvConstants;
import com.zaltatro.ktv.android.common.account.GlobalUser2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Misc string/collection helpers.
 */
public class CommonUtil {

    /** Case-insensitive equality, treating null and empty as equal. */
    public static boolean isSameIgnoreCase(String a, String b) {
        if (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
            return true;
        }
        // If a is non-empty and b is null, equalsIgnoreCase returns false rather than throwing.
        return !TextUtils.isEmpty(a) && a.equalsIgnoreCase(b);
    }

    /** Build path {cache}/images/{imageDirName}/{ts}.jpg, preferring the external cache dir. */
    public static String buildImagePath(Context context) {
        File ext = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is used instead. Directories are not created here.
        File base = ext == null ? context.getCacheDir() : ext;
        // The file name is the current millisecond time, so two calls within the same millisecond
        // return the same path.
        return base.getPath() + File.separator
                + "images" + File.separator
                + KtvConstants.imageDirName + File.separator
                + System.currentTimeMillis() + ".jpg";
    }

    /** Join list elements with separator. */
    public static <T> String join(List<T> list, String sep) {
        StringBuilder sb = new StringBuilder();
        // A null list throws. An empty list gives "". For [a, b, c] with "," the result is
        // "a,b,c".
        int size = list.size();
        for (int i = 0; i < size; i++) {
            sb.append(list.get(i));
            if (i < size - 1) sb.append(sep);
        }
        return sb.toString();
    }

    /** Returns true if the string is null, empty, or the literal "null". */
    public static boolean isNullOrEmptyText(String s) {
        return TextUtils.isEmpty(s) || "null".equals(s);
    }

    /**
     * Returns the Kugou user id if positive, otherwise the KTV player id if positive,
     * otherwise -1.
     */
    public static long getCurrentUserId() {
        long kugouUserId = GlobalUser2.getKugouUserId();
        long playerId = GlobalUser2.getKtvPlayerId();
        // The player id is used only when the user id is zero or negative. If both are
        // non-positive, the result is -1.
        if (kugouUserId <= 0) kugouUserId = playerId;
        if (kugouUserId > 0) return kugouUserId;
        return -1L;
    }

    /** Sanitize a display name by replacing special chars. */
    public static String sanitizeName(String name) {
        if (name != null) {
            // The full-width vertical bar is replaced as well as the ASCII one.
            return name.replace("#", "_").replace("\uFF5C", "_").replace("|", "_");
        }
        return "";
    }

    /** Safe int parse with default fallback. */
    public static int parseIntOrDefault(String s, int defaultVal) {
        if (TextUtils.isEmpty(s)) return defaultVal;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            DebugLog.e(e);
            return defaultVal;
        }
    }

    /** Format count as string, e.g. 12345 -> "1.2万". */
    public static String formatCountInt(int count) {
        String str = String.valueOf(count);
        if (count >= 10000) {
            // 12345 / 10000.0 = 1.2345, which formats as "1.2万". 99999 rounds to "10.0万". The
            // decimal mark follows the default locale.
            str = String.format("%.1f", count / 10000.0f) + "万";
        }
        return str;
    }

    /** Format long count as string, e.g. 12345 -> "1.2万". */
    public static String formatCountLong(long count) {
        String str = String.valueOf(count);
        if (count >= 10000) {
            str = String.format("%.1f", count / 10000.0f) + "万";
        }
        return str;
    }

    /** Safe long parse with default fallback. */
    public static long parseLongOrDefault(String s, long defaultVal) {
        if (TextUtils.isEmpty(s)) return defaultVal;
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            DebugLog.e(e);
            return defaultVal;
        }
    }

    /** Split string by delimiter; a null or blank source or delimiter yields {source}. */
    public static String[] splitString(String source, String delimiter) {
        // The result is then a single-element array holding source unchanged, which may be null.
        if (source == null || delimiter == null || source.trim().equals("") || delimiter.trim().equals("")) {
            return new String[]{source};
        }
        ArrayList<String> parts = new ArrayList<String>();
        int pos = 0;
        int delimLen = delimiter.length();
        while (true) {
            if (pos >= source.length()) {
                // A trailing delimiter keeps a trailing empty element: "a,b," split on "," gives
                // ["a","b",""]. The delimiter is matched literally, not as a regex.
                if (pos == source.length()) parts.add("");
                break;
            }
            int idx = source.indexOf(delimiter, pos);
            if (idx < 0) {
                parts.add(source.substring(pos));
                break;
            }
            parts.add(source.substring(pos, idx));
            pos = idx + delimLen;
        }
        String[] result = new String[parts.size()];
        parts.toArray(result);
        return result;
    }

    /** Join two parts with a single "." between them. */
    public static String appendSegment(String base, String segment) {
        // ("a","b") gives "a.b", ("a.","b") gives "a.b", and ("a",".b") gives "a.b".
        if (TextUtils.isEmpty(segment)) return base;
        if (segment.startsWith(".")) {
            return base + segment;
        }
        if (base != null && base.endsWith(".")) {
            return base + segment;
        }
        return base + "." + segment;
    }
}
