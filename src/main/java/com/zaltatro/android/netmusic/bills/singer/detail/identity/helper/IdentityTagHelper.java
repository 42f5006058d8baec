package com.zaltatro.android.netmusic.bills.singer.detail.identity.helper;

import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import com.zaltatro.android.netmusic.discovery.ui.PlaylistTagParser;

/**
 * Turns a user's identity tag text (the auth info, e.g. "歌单达人（a、b）") into the tag names and
 * the text shown after the identity label on the page.
 */
public class IdentityTagHelper {

    /**
     * first: the tag names in the brackets; second: the text after the label, the tags each led by
     * "、" past the first (a leading space before all), in color unless color is -1; empty when no tags.
     */
    public static Pair<String[], CharSequence> buildTags(Fragment fragment, String tagInfo, int color) {
        String[] tags = PlaylistTagParser.splitNames(tagInfo);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (String tag : tags) {
            if (TextUtils.isEmpty(tag)) {
                continue;
            }
            builder.append(builder.length() == 0 ? " " : "、").append(tag);
        }
        if (color != -1 && builder.length() > 0) {
            builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return new Pair<String[], CharSequence>(tags, builder);
    }
}
