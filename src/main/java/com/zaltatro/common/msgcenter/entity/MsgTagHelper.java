/*
 * Classifies message tags and builds the tag strings for chats and groups. Tags are checked
 * against fixed arrays by exact match or by prefix, depending on the method. They are also checked
 * against a hard-coded list in isSpecialTag and a static set that addHiddenTag grows at runtime.
 * The build methods and parseTagId share a "prefix:id" form, and getTagTitle maps known tags to
 * display titles.
 */
package com.zaltatro.common.msgcenter.entity;

import android.text.TextUtils;

import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgTagHelper {
    /**
     * isPrefixedSystemTag reads these as prefixes. This array is separate from the hard-coded list
     * in isSpecialTag, so "system" counts here but not there.
     */
    public static final String[] specialTags = new String[]{"system", "gfmsys", "fxassi", "kassi", "game", "kulivenewfollow", "fxvideo_operation", "mchat:"};
    /**
     * isHiddenTag compares these by exact equality, not as prefixes.
     */
    public static final String[] prefixTags = new String[]{"system", "fxfollow", "fxwaken", "xyffollow", "kulivenewfollow", "fxdailytasklucky", "ktveventnotify", "gfm_notify", "kliveroom", "kphone", "fxvideo_operation", "k_room"};
    public static final String[] ktvTags = new String[]{"kassi", "kgift", "krank", "k_", "k_review", "k_for", "k_star", "kphone", "kcompetition", "kjudgeinfo", "k_general", "ktveventnotify", "kliveroom", "k_room", "ktvfriendfeed"};
    public static final String[] fxTags = new String[]{"fxassi", "fxfollow", "fxwaken", "xyffollow", "kulivenewfollow", "fxeventnotify", "fxdailytasklucky", "fxvideo", "fxvideo_operation", "fx_song_coupon", "fx_coupon"};
    /**
     * Static and shared by all callers, this set only grows: addHiddenTag adds to it and nothing
     * here removes.
     */
    private static Set<String> hiddenTags = new HashSet<>();
    private static String gfmPrefix = "gfm";

    public MsgTagHelper() {
    }

    public static boolean isSpecialTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        } else {
            // Mixes exact matches with prefix checks. For example, "gfm:12" and "singer:7" are
            // special because of their prefixes, while plain "gfm" is not.
            return tag.equals("friend") || tag.equals("gfmsys") || TextUtils.equals("soundradio", tag) || tag.equals("fxassi") || tag.equals("kassi") || tag.equals("krank") || tag.equals("game") || tag.equals("fans") || tag.equals("kulivenewfollow") || tag.startsWith("mixeschat:") || tag.startsWith("gfm:") || tag.startsWith("singer:") || tag.startsWith("consumption") || TextUtils.equals("ucomments", tag) || TextUtils.equals("notification", tag) || TextUtils.equals("comments", tag) || TextUtils.equals("star", tag) || TextUtils.equals("tome", tag) || TextUtils.equals("babu", tag) || TextUtils.equals("fxvideo_operation", tag) || TextUtils.equals("ktvfriendfeed", tag);
        }
    }

    public static boolean isPrefixedSystemTag(String tag) {
        if (tag == null) {
            return false;
        } else {
            String[] tags = specialTags;
            int length = tags.length;

            for (int i = 0; i < length; ++i) {
                String specialTag = tags[i];
                // Any tag that starts with a listed entry matches, so "mchat:99" and "systemfoo"
                // both return true.
                if (specialTag.equals(tag) || tag.startsWith(specialTag)) {
                    return true;
                }
            }

            return false;
        }
    }

    public static boolean isHiddenTag(String tag) {
        if (tag == null) {
            // A null tag counts as hidden, so messages without a tag are treated like hidden ones.
            return true;
        }

        for (String prefixTag : prefixTags) {
            if (prefixTag.equals(tag)) {
                return true;
            }
        }

        if (hiddenTags.size() > 0) {
            for (String hiddenTag : hiddenTags) {
                if (hiddenTag.equals(tag)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void addHiddenTag(String tag) {
        hiddenTags.add(tag);
    }

    public static int parseTagId(String tag) {
        if (tag != null && tag.contains(":")) {
            // Takes the part after a single colon. "gfm:12" gives 12, while "a:b:c" (three parts)
            // and "gfm:x" (logged parse error) give -1, as does a tag without a colon.
            String[] parts = tag.split(":");
            if (parts.length == 2) {
                String last = parts[1];

                try {
                    return Integer.valueOf(last).intValue();
                } catch (NumberFormatException e) {
                    DebugLog.e(e);
                }
            }
        }

        return -1;
    }

    public static String buildGfmTag(int gid) {
        // buildGfmTag(12) gives "gfm:12", which parseTagId turns back into 12.
        return gfmPrefix + ":" + gid;
    }

    public static String getTagTitle(String tag) {
        // Switching on a String throws NullPointerException for null, so the tag must be non-null.
        // Unknown tags come back unchanged as their own title.
        switch (tag) {
            case "system":
                return "酷狗音乐";
            case "friend":
                return "好友推荐";
            case "fans":
                return "新增粉丝";
            case "gfmsys":
                return KuqunUtils.replaceKuqunName("酷群通知");
            case "soundradio":
                return "电台小助手";
            case "fxassi":
                return "直播助手";
            case "fxfollow":
            case "fxwaken":
                return "主播开播";
            case "fxdailytasklucky":
                return "每日任务";
            case "xyffollow":
                return "星乐坊";
            case "kulivenewfollow":
                return "酷狗LIVE";
            case "kassi":
                return "K歌助手";
            case "kgift":
                return "K歌送礼";
            case "krank":
                return "K歌排名提醒";
            case "k_review":
            case "k_star":
                return "K歌评论";
            case "k_for":
                return "K歌转发";
            case "ktvfriendfeed":
                return "K歌好友动态";
            case "gc_reward":
            case "gc_review":
            case "gc_star":
                return "游戏圈子";
            case "game":
                return "酷狗游戏";
            case "kcompetition":
            case "kjudgeinfo":
                return "擂台赛消息";
            case "k_general":
                return "打擂新战况";
            case "ucomments":
            case "comments":
            case "star":
                return "音乐评论";
            case "tome":
                return "@我";
            case "uupgrade":
                return "升级提醒";
            case "fxvideo":
                return "酷狗短视频";
            case "kliveroom":
                return "嗨，你的好友正在唱歌直播";
            case "kphone":
                return "好友作品";
            case "babu":
                return "巴卟交友";
            case "fxvideo_operation":
                return "短视频";
            case "fx_song_coupon":
                return "点歌券";
            case "k_room":
                return "K房提醒";
            case "online_horn":
                return "实时喇叭";
            default:
                return tag;
        }
    }

    public static String buildMixChatTag(long myId, long userId) {
        // The smaller id goes first, so both participants build the same tag: (7, 3) and (3, 7)
        // both give "mixeschat:3_7".
        return myId > userId ? "mixeschat:" + userId + "_" + myId : "mixeschat:" + myId + "_" + userId;
    }

    public static String buildChatTag(long myId, long userId, int chatType) {
        // Type 1 keys the chat by userId alone under "mchat:" and type 2 under "singer:". Any
        // other type falls back to the ordered-pair form of buildMixChatTag.
        if (chatType == 1) {
            return "mchat:" + userId;
        } else if (chatType == 2) {
            return "singer:" + userId;
        } else {
            return myId > userId ? "mixeschat:" + userId + "_" + myId : "mixeschat:" + myId + "_" + userId;
        }
    }

    public static boolean isMchatTag(String tag) {
        return TextUtils.isEmpty(tag) ? false : tag.startsWith("mchat:");
    }

    public static boolean hasJumpType(String data) {
        try {
            // The "jump" field holds JSON text that is parsed again, and its int "type" decides
            // the result. Any parse failure or a missing "type" yields false.
            JSONObject json = new JSONObject(data);
            String jump = json.optString("jump");
            return TextUtils.isEmpty(jump) ? false : isJumpType((new JSONObject(jump)).getInt("type"));
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean isKtvTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        } else {
            String[] tags = ktvTags;
            int length = tags.length;

            for (int i = 0; i < length; ++i) {
                String ktvTag = tags[i];
                // Exact match only, so the "k_" entry matches the tag "k_" itself, not "k_xyz".
                if (ktvTag.equals(tag)) {
                    return true;
                }
            }

            return false;
        }
    }

    public static boolean isFxTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        String[] tags = fxTags;
        int length = tags.length;

        for (int i = 0; i < length; ++i) {
            String fxTag = tags[i];
            if (fxTag.equals(tag)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isJumpType(int jumpType) {
        return jumpType == 3 || jumpType == 18;
    }
}
