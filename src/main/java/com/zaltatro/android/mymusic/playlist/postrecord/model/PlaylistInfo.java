/*
 * Holds one playlist from a post-history reply; the protocol's parser fills every field from JSON.
 * Review state comes from status alone. The static helpers turn a JSON string array into text.
 * They fall back to a fixed default reason whenever the input is empty, malformed or has no usable
 * entries. parseDenyReason also writes that default back into the playlist it reads.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.model;

import android.text.SpannableString;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

// 投稿记录的歌单信息
public class PlaylistInfo {
    public SpannableString spannableText;
    public int listId;
    public String globalCollectionId;
    public int perNum;
    public int musicLibId;
    public int radioId;
    public String listCreateGid;
    public int createTime;
    public String createUserPic;
    public int isEdit;
    public int status;  // 1表示审核通过，2表示审核不通过，其余表示审核中
    public int isPersonal;
    public String name;
    public String nameMain;  // 拆分后名字的主部分
    public String nameSub;  // 拆分后名字的副部分
    public int listVersion;
    public int sort;
    public int count;
    public int source;
    public long listCreatorId;
    public String listCreatorName;
    public int listCreatorListId;
    public int type;
    public String picture;
    public String tags;
    /**
     * Never null after parsing; it is empty when musiclib_tags is missing or holds no objects.
     */
    public List<MusicLibTag> musicLibTags;
    public String intro;
    public int featured;
    public int specialTag;
    public long heat;
    public int published;
    public String publishDate;
    public int privateFlag;
    public int publishType;
    /**
     * Never null after parsing; it is empty when plist is missing or holds no objects.
     */
    public List<PeriodicalItem> subLists;
    public int songListId;  // songlist_id 字段
    public int talentLevel;  // kq_talent
    /**
     * Raw JSON array text as received, or an empty string when the reply has no deny_reason array.
     */
    public String denyReason;  // 拒绝原因
    /**
     * Stays null when the reply has no deny_reason array, so check for null before reading it.
     */
    public String[] denyReasons;  // 拆分后的拒绝原因

    public boolean isPassed() {
        return status == 1;
    }

    public boolean isFailed() {
        return status == 2;
    }

    /**
     * Any status other than 1 or 2 counts as under review. This includes 0, which the parser
     * stores when status is missing.
     */
    public boolean isReviewing() {
        return !isPassed() && !isFailed();
    }

    /**
     * Returns every array element as a string, keeping empty ones. Null or empty input, an empty
     * array or unparseable text all give a one-element array holding the default reason, so the
     * result is never empty.
     */
    public static String[] parseJsonStrings(String jsonStr) {
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONArray array = new JSONArray(jsonStr);
                if (array.length() > 0) {
                    String[] items = new String[array.length()];
                    for (int i = 0; i < array.length(); ++i) {
                        items[i] = array.optString(i);
                    }
                    return items;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new String[] { "歌单封面或介绍内容有违规，审核不通过" };
    }

    /**
     * Parses like parseJsonStrings but drops empty entries. When nothing is left, it overwrites
     * playlist.denyReason with the default text and returns that text. Example: ["a",""] gives
     * {"a"}, and [""] gives the default and changes the field.
     */
    public static String[] parseDenyReason(PlaylistInfo playlist) {
        try {
            String denyReason = playlist.denyReason;
            if (!TextUtils.isEmpty(denyReason)) {
                JSONArray array = new JSONArray(denyReason);
                if (array.length() > 0) {
                    List<String> items = new ArrayList<>();
                    for (int i = 0; i < array.length(); ++i) {
                        String item = array.optString(i);
                        if (!TextUtils.isEmpty(item)) {
                            items.add(item);
                        }
                    }

                    if (items.size() > 0) {
                        String[] reasons = new String[items.size()];
                        for (int i = 0; i < reasons.length; ++i) {
                            reasons[i] = items.get(i);
                        }
                        return reasons;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        playlist.denyReason = "歌单封面或介绍内容有违规，审核不通过";
        return new String[] { playlist.denyReason };
    }

    /**
     * Joins the parsed strings with newlines and adds no trailing newline. Example: ["a","b"]
     * gives "a\nb". Because parseJsonStrings never returns an empty array, the result is at least
     * the default reason.
     */
    public static String joinJsonStrings(String jsonStr) {
        String[] items = parseJsonStrings(jsonStr);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; ++i) {
            builder.append(items[i]);
            if (i < items.length - 1) {
                builder.append("\n");
            }
        }

        return builder.toString();
    }

    /**
     * Filled from one object in the musiclib_tags array; missing keys give 0 or an empty string.
     */
    public static class MusicLibTag {
        public int tagId;
        public int parentId;
        public String tagName;
    }

    /**
     * Filled from one object in the plist array; missing keys give 0 or an empty string.
     */
    public static class PeriodicalItem {
        public String globalCollectionId;
        public String periodicalDate;
        public int songCount;
        public int sort;
        public String title;
    }
}
