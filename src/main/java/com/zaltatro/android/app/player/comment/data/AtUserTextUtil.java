/*
 * Turns raw comment markup into display text. cleanText strips image tags and, if asked, newlines.
 * findAtUserName turns a mentioned user id into a name using the comment's at-list. Three
 * formatters rewrite each "[at=<digits>]" tag through that lookup, and they differ only in the
 * replacement string they build.
 */
package com.zaltatro.android.app.player.comment.data;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtUserTextUtil {
    /**
     * Null or empty input is returned as is, so null stays null here, while the formatters below
     * return "". Image tags match only lowercase letters and digits. With removeLineBreaks true,
     * "a\n[img=x1/]b" becomes "ab"; with false it becomes "a\nb", because trim only cuts the ends.
     */
    public static String cleanText(String str, boolean removeLineBreaks) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        // strips inline [img=...] tags
        String replaceAll = str.replaceAll("\\[img=[a-z0-9]+/\\]", "");
        if (TextUtils.isEmpty(replaceAll)) {
            return replaceAll;
        }
        if (removeLineBreaks) {
            replaceAll = replaceAll.replaceAll("\\n", "");
        }
        return replaceAll.trim();
    }
    /**
     * An id of zero or below gives "". Otherwise the first entry with a matching id wins, and a
     * miss falls back to the id itself, so 42 absent from the list gives "42".
     */
    public static String findAtUserName(ArrayList<CommentContentEntity.AtUserBean> arrayList, long j) {
        if (j <= 0) {
            return "";
        }
        if (CollectionUtils.hasItems(arrayList)) {
            int i = 0;
            while (true) {
                if (i >= arrayList.size()) {
                    break;
                } else if (j == arrayList.get(i).id) {
                    return arrayList.get(i).name;
                } else {
                    i++;
                }
            }
        }
        return String.valueOf(j);
    }
    public static String formatAtTags(CharSequence charSequence, ArrayList<CommentContentEntity.AtUserBean> arrayList) {
        if (TextUtils.isEmpty(charSequence)) {
            return "";
        }
        if (!CollectionUtils.hasItems(arrayList)) {
            // Without an at-list the raw tags stay in the text.
            return charSequence.toString();
        }
        String charSequence2 = charSequence.toString();
        Matcher matcher = Pattern.compile("\\[at=(\\d+)\\]").matcher(charSequence2);
        // The matcher scans the original text, not the rewritten copy. String.replace swaps every
        // copy of the matched tag at once, so a repeated "[at=7]" is finished on its first find
        // and later finds change nothing. Example: "[at=7]" with user 7 named Tom becomes
        // "[at_id=7]@Tom [/at]".
        while (matcher.find()) {
            charSequence2 = charSequence2.replace(matcher.group(0), "[at_id=" + matcher.group(1) + "]" + "@" + findAtUserName(arrayList, NumberParser2.parseLong(matcher.group(1))) + " [/at]");
        }
        return charSequence2;
    }
    public static String replaceAtWithName(CharSequence charSequence, ArrayList<CommentContentEntity.AtUserBean> arrayList) {
        if (TextUtils.isEmpty(charSequence)) {
            return "";
        }
        if (!CollectionUtils.hasItems(arrayList)) {
            return charSequence.toString();
        }
        String charSequence2 = charSequence.toString();
        Matcher matcher = Pattern.compile("\\[at=(\\d+)\\]").matcher(charSequence2);
        while (matcher.find()) {
            // "[at=7]" with user 7 named Tom becomes "@Tom"; the spaced variant below gives "@Tom
            // " instead.
            charSequence2 = charSequence2.replace(matcher.group(0), "@" + findAtUserName(arrayList, NumberParser2.parseLong(matcher.group(1))));
        }
        return charSequence2;
    }
    public static String replaceAtWithSpacedName(CharSequence charSequence, ArrayList<CommentContentEntity.AtUserBean> arrayList) {
        if (TextUtils.isEmpty(charSequence)) {
            return "";
        }
        if (!CollectionUtils.hasItems(arrayList)) {
            return charSequence.toString();
        }
        String charSequence2 = charSequence.toString();
        Matcher matcher = Pattern.compile("\\[at=(\\d+)\\]").matcher(charSequence2);
        while (matcher.find()) {
            charSequence2 = charSequence2.replace(matcher.group(0), "@" + findAtUserName(arrayList, NumberParser2.parseLong(matcher.group(1))) + " ");
        }
        return charSequence2;
    }
}
