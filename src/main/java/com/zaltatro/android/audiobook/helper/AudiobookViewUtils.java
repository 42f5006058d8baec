/*
 * Null-safe helpers that write counts and tag flags into views, choose between count strings and
 * test single bits of a flags int. Each count setter clamps negatives to 0 before formatting with
 * CountFormatter, and each setter returns quietly when its view is null.
 */
package com.zaltatro.android.audiobook.helper;

import android.widget.TextView;

import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.common.utils.StringUtils;

/**
 * 听书模块 UI 辅助方法。
 */
public class AudiobookViewUtils {

    // ---- 书籍标签 ----
    public static void setBookTagMark(int flags, BookTagMixLayout rCoverTag) {
        // All three tag setters do the same thing: pass flags unchanged to setSpecialTag.
        if (rCoverTag == null) return;
        rCoverTag.setSpecialTag(flags);
    }

    public static void setBookTagBadge(int flags, BookTagMixLayout rBookTags) {
        if (rBookTags == null) return;
        rBookTags.setSpecialTag(flags);
    }

    public static void setBookTagLabel(int flags, BookTagMixLayout rBookTags) {
        if (rBookTags == null) return;
        rBookTags.setSpecialTag(flags);
    }

    public static void setPlayCountText(int playCount, String formatPlayCount, TextView txvPlaycount) {
        setCountText(playCount, txvPlaycount);
    }

    // ---- 封装 CountFormatter.format 调用 ----
    public static void setCountText(int count, TextView textView) {
        if (textView == null) return;
        textView.setText(CountFormatter.format(count < 0 ? 0 : count));
    }

    public static void setCountTextLong(long count, TextView textView) {
        if (textView == null) return;
        textView.setText(CountFormatter.format(count < 0 ? 0 : count));
    }

    public static void setCountTextFromString(String str, TextView textView) {
        // Parses with 0 as the default, then clamps and formats like an int count.
        setCountText(StringUtils.parseIntOrDefault(str, 0), textView);
    }

    public static void setCountTextLongFromString(String str, TextView textView) {
        setCountTextLong(StringUtils.parseLongOrDefault(str, 0L), textView);
    }

    public static void setEpisodeCountText(int episodeCount, TextView txvEpisode) {
        if (txvEpisode == null) return;
        // The 集 suffix is appended directly, so 12 becomes "12集"; negatives are not clamped here.
        txvEpisode.setText(episodeCount + "集");
    }

    // ---- 条件取值 ----
    public static String firstNonZeroOr(String formatPlayCount, int count) {
        // formatPlayCount is kept only when it parses to a positive int; otherwise count is
        // returned as text. For example, ("0", 12) gives "12" and ("30", 12) gives "30".
        return StringUtils.parseIntOrDefault(formatPlayCount, 0) > 0
                ? formatPlayCount
                : String.valueOf(count);
    }

    public static String firstNonZeroStringOr(String shareCount, String formatSupportCount) {
        return StringUtils.parseIntOrDefault(shareCount, 0) > 0
                ? shareCount
                : formatSupportCount;
    }

    // ---- 位标志判断 ----
    public static boolean hasFlag2(int flags) {
        // Each hasFlag method masks one low bit, so > 0 means that bit is set; flags 6 (binary
        // 110) has bits 2 and 4 but not 1 or 8.
        return (flags & 0x2) > 0;
    }

    public static boolean hasFlag4(int flags) {
        return (flags & 0x4) > 0;
    }

    public static boolean hasFlag8(int flags) {
        return (flags & 0x8) > 0;
    }

    public static boolean hasFlag16(int flags) {
        return (flags & 0x10) > 0;
    }

    /**
     * Has flag 1.
     */
    public static boolean hasFlag1(int flags) {
        return (flags & 0x1) > 0;
    }
}
