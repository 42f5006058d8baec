/*
 * Classifies message-center messages by name and numeric type code, using static tables built in
 * the static blocks: known type codes, known names, per-name hidden codes, codes that never raise
 * a notification, and a whitelist of names shown in the message center. The name checks in
 * isKnownMsgName and isShowInMsgCenterLeagal use only the part before the first colon. The
 * hidden-code lookup in canMsgCenterShow uses the whole name. Every int table is searched with
 * Arrays.binarySearch, so each must stay in ascending order. addNewMsg extends the tables at
 * runtime and keeps that order through addMsgTypeToArray.
 */
package com.zaltatro.common.msgcenter;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心类型过滤器
 */
public class MsgCenterFilter {

    /**
     * Known type codes. The literal is not in ascending order, so the static block sorts it before
     * isKnownMsgType binary-searches it. addNewMsg replaces this array with a larger sorted copy.
     */
    private static int[] msgTypeCodes = {-1, -2, -6, -11, 1, 2, 4, 5, 91, 101, 102, 103, 104, 105, 106, 107, 108, 109,
            110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 124, 125, 131, 150, 151, 152, 153, 154,
            156, 157, 158, 159, 160, 161, 162, 164, 170, 171, 182,
            192, 201, 202, 203, 204, 205, 208, 209, 210, 211, 213, 214, 217, 218, 220, 221, 222, 223, 299,
            250, 251, 252, 253, 254, 255, 256, 260,
            271, 272, 273, 274, 275, 276, 277,
            301, 302, 303, 304, 305, 306, 358, 359, 360, 370, 371, 372, 377, 378, 401, 402, 501, 502, 503, 504, 501, 502, 503, 504, 505, 506, 507, 601,
            602, 603, 604, 605, 606, 607, 612, 613, 615,
            616, 617, 618, 619,
            621, 622, 620, 623, 699, 630, 640, 698, 650, 654, 261, 652, 653, 1001, 655,
            262, 656, 658, 659, 660, 1002, 657, 267, 2004, 663
    };
    /**
     * Known message names. isKnownMsgName matches against the part of a name before its first
     * colon, and addNewMsg adds new names at runtime.
     */
    private static Set<String> msgTypeNames = new HashSet<String>();
    /**
     * Maps a whole message name to the type codes that canMsgCenterShow and canMsgCenterReadShow
     * hide for it. Each array is binary-searched, so it must be ascending. The literals below are
     * written in order, and addNewMsg stores one-element arrays.
     */
    private static HashMap<String, int[]> hiddenCodesByType = new HashMap<String, int[]>();
    /**
     * Type codes for which canNotifyShow returns false, whatever the message name. The array is
     * binary-searched, so it must stay ascending, both in its literal and through
     * addMsgTypeToArray.
     */
    private static int[] hiddenTypeCodes;
    /**
     * Whitelist of name prefixes accepted by isShowInMsgCenterLeagal.
     */
    private static Set<String> sLegalShowInMsgCenter = new HashSet<String>();

    static {
        // The sort must run before any lookup, because Arrays.binarySearch gives undefined results
        // on an unsorted array.
        Arrays.sort(msgTypeCodes);
        msgTypeNames.add("system");
        msgTypeNames.add("mixeschat");
        msgTypeNames.add("collect");
        msgTypeNames.add("mchat");
        msgTypeNames.add("offpull");
        msgTypeNames.add("singer");
        msgTypeNames.add("gfm");
        msgTypeNames.add("friend");
        msgTypeNames.add("fans");
        msgTypeNames.add("gfmsys");
        msgTypeNames.add("fxassi");
        msgTypeNames.add("fxfollow");
        msgTypeNames.add("xyffollow");
        msgTypeNames.add("kulivenewfollow");
        msgTypeNames.add("kassi");
        msgTypeNames.add("kgift");
        msgTypeNames.add("krank");
        msgTypeNames.add("k_review");
        msgTypeNames.add("k_for");
        msgTypeNames.add("k_star");
        msgTypeNames.add("gc_review");
        msgTypeNames.add("gc_reward");
        msgTypeNames.add("gc_star");
        msgTypeNames.add("game");
        msgTypeNames.add("special");
        msgTypeNames.add("offline");
        msgTypeNames.add("consumption");
        msgTypeNames.add("sys_act");
        msgTypeNames.add("kcompetition");
        msgTypeNames.add("kjudgeinfo");
        msgTypeNames.add("ktvfriendfeed");
        msgTypeNames.add("feedback");
        msgTypeNames.add("fxeventnotify");
        msgTypeNames.add("ucomments");
        msgTypeNames.add("popup");
        msgTypeNames.add("fxdailytasklucky");
        msgTypeNames.add("notification");

        msgTypeNames.add("k_general");
        msgTypeNames.add("ktveventnotify");
        msgTypeNames.add("uupgrade");
        msgTypeNames.add("gfm_notify");
        msgTypeNames.add("comments");
        msgTypeNames.add("tome");
        msgTypeNames.add("mcomment2");
        msgTypeNames.add("musiceventnoti");
        msgTypeNames.add("musicflownotice");
        msgTypeNames.add("star");
        msgTypeNames.add("singlesout");
        msgTypeNames.add("general");
        msgTypeNames.add("advertisement");

        msgTypeNames.add("fxwaken");
        msgTypeNames.add("fxvideo");
        msgTypeNames.add("kphone");
        msgTypeNames.add("kliveroom");
        msgTypeNames.add("babu");
        msgTypeNames.add("fxvideo_operation");

        msgTypeNames.add("kgrpeventnotify");

        msgTypeNames.add("kgrpusermsgtag");

        msgTypeNames.add("fx_coupon");
        msgTypeNames.add("fx_song_coupon");

        msgTypeNames.add("gfmall");

        msgTypeNames.add("red_packet");

        msgTypeNames.add("k_room");

        msgTypeNames.add("musichubmsg");
        msgTypeNames.add("singer_qa");

        msgTypeNames.add("asksong");

        msgTypeNames.add("friendcmd");
        msgTypeNames.add("friendchat");
        msgTypeNames.add("fxchat");
        msgTypeNames.add("online_horn");
        msgTypeNames.add("soundradio");
        msgTypeNames.add("syscmd");

        msgTypeNames.add("tchatnoti");
        msgTypeNames.add("tchat");
        msgTypeNames.add("tchatevent");
        msgTypeNames.add("comment_push");
        msgTypeNames.add("home_pendant");

        msgTypeNames.add("musichubsys");

        msgTypeNames.add("kings_pk_flow");

        msgTypeNames.add("minigame_over");
    }

    // 消息名称 -> 不在消息中心显示的消息类型
    static {
        hiddenCodesByType.put("gfmsys", new int[]{101, 102, 103, 105, 106, 107, 109, 110, 112,
                114, 115, 116, 117, 118, 124, 125, 131, 154, 171});
        // Keys that end in a colon match only a msgName equal to that exact string, such as
        // "gfm:", and not a name like "gfm:42", because the map is looked up by the whole name.
        hiddenCodesByType.put("gfm:", new int[]{101, 102, 103, 104, 108, 109, 110,
                111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 122, 131, 154, 171});
        hiddenCodesByType.put("mcomment2", new int[]{507});
        hiddenCodesByType.put("friend", new int[]{503});
        hiddenCodesByType.put("kulivenewfollow", new int[]{358});
        hiddenCodesByType.put("popup", new int[]{505});
        hiddenCodesByType.put("k_general", new int[]{650, 661});
        hiddenCodesByType.put("ktveventnotify", new int[]{-6});
        hiddenCodesByType.put("general", new int[]{4});
        hiddenCodesByType.put("musiceventnoti", new int[]{-11});
        hiddenCodesByType.put("online_horn", new int[]{-11});
        hiddenCodesByType.put("musicflownotice", new int[]{-11});
        hiddenCodesByType.put("fx_coupon", new int[]{306});
        hiddenCodesByType.put("fx_song_coupon", new int[]{372});

        hiddenCodesByType.put("syscmd", new int[]{91});
        hiddenCodesByType.put("tchatnoti", new int[]{31});
        hiddenCodesByType.put("tchat:", new int[]{31});
        hiddenCodesByType.put("tchatevent", new int[]{555});
        hiddenCodesByType.put("kings_pk_flow", new int[]{657});
        hiddenCodesByType.put("home_pendant", new int[]{5});
        hiddenCodesByType.put("friendcmd", new int[]{3000});
        hiddenCodesByType.put("friendchat", new int[]{3000});
        hiddenCodesByType.put("fxchat:", new int[]{0, 1, 2, 3, 4, 5, 6, 7, 4000, 4001, 4002, 4003, 4004, 4005, 4006, 4007});
    }

    // 不弹通知的消息类型
    static {
        // canNotifyShow binary-searches this array without sorting it first, so any edit must keep
        // ascending order.
        hiddenTypeCodes = new int[]{-11, -6, 2, 4, 31, 91, 101, 102, 103, 104, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 122, 124,
                125, 131, 150, 151, 152, 153, 154, 155, 156, 157, 158, 159, 160, 171, 299, 306, 359, 378, 503, 505, 507, 555, 657, 2004, 3000,
                4000, 4001, 4002, 4003, 4004, 4005, 4006, 4007};
    }

    static {
        sLegalShowInMsgCenter.add("system");
        sLegalShowInMsgCenter.add("mixeschat");
        sLegalShowInMsgCenter.add("mchat");
        sLegalShowInMsgCenter.add("gfm");
        sLegalShowInMsgCenter.add("singer");
        sLegalShowInMsgCenter.add("friend");
        sLegalShowInMsgCenter.add("fans");
        sLegalShowInMsgCenter.add("gfmsys");
        sLegalShowInMsgCenter.add("soundradio");
        sLegalShowInMsgCenter.add("fxassi");
        sLegalShowInMsgCenter.add("kassi");
        sLegalShowInMsgCenter.add("kgift");
        sLegalShowInMsgCenter.add("krank");
        sLegalShowInMsgCenter.add("k_for");
        sLegalShowInMsgCenter.add("consumption");
        sLegalShowInMsgCenter.add("kcompetition");

        sLegalShowInMsgCenter.add("kjudgeinfo");

        sLegalShowInMsgCenter.add("feedback");
        sLegalShowInMsgCenter.add("ucomments");
        sLegalShowInMsgCenter.add("notification");
        sLegalShowInMsgCenter.add("uupgrade");
        sLegalShowInMsgCenter.add("comments");
        sLegalShowInMsgCenter.add("star");
        sLegalShowInMsgCenter.add("tome");
        sLegalShowInMsgCenter.add("singlesout");
        sLegalShowInMsgCenter.add("kphone");
        sLegalShowInMsgCenter.add("k_room");

        sLegalShowInMsgCenter.add("babu");

        sLegalShowInMsgCenter.add("fxvideo_operation");
        sLegalShowInMsgCenter.add("singer_qa");

        sLegalShowInMsgCenter.add("asksong");

        sLegalShowInMsgCenter.add("ktvfriendfeed");


    }

    /**
     * A non-negative index from the binary search means the code is present. For example, 501
     * returns true and 3 returns false.
     */
    public static boolean isKnownMsgType(int type) {
        if (Arrays.binarySearch(msgTypeCodes, type) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the text before the first colon is checked, so "friend:123" is looked up as "friend". A
     * null name is rejected.
     */
    public static boolean isKnownMsgName(String name) {
        if (name == null) {
            return false;
        }
        String temp;
        if (name.contains(":")) {
            temp = name.split(":")[0];
        } else {
            temp = name;
        }
        if (msgTypeNames.contains(temp)) {
            return true;
        }
        return false;
    }


    /**
     * 判断 JSON 中的 jumptype 是否与给定类型一致
     */
    public static boolean isMiniAppTypeilLeagal(int jumpType, String miniAppUrl) {
        // Parses miniAppUrl as a JSON object. The result is true only when its jumptype equals
        // jumpType and DisplayUtil.getSdkVersion() is 23 or lower. A missing jumptype reads as 0
        // through optInt, and text that is not a JSON object is logged and yields false.
        try {
            JSONObject obj = new JSONObject(miniAppUrl);
            if (obj.optInt("jumptype") == jumpType && DisplayUtil.getSdkVersion() <= 23) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否在消息中心显示的白名单中
     */
    public static boolean isShowInMsgCenterLeagal(String name) {
        // Uses the same prefix rule as isKnownMsgName, but against the sLegalShowInMsgCenter
        // whitelist. "kgift:9" and "gfm:5" pass because "kgift" and "gfm" are listed, while
        // "fxchat:1" fails.
        if (name == null) {
            return false;
        }
        String temp;
        if (name.contains(":")) {
            temp = name.split(":")[0];
        } else {
            temp = name;
        }
        if (sLegalShowInMsgCenter.contains(temp)) {
            return true;
        }
        return false;
    }

    /**
     * 是否是评论类消息
     */
    public static boolean isReviewType(String msgName) {
        // Compares the whole name exactly, so a suffixed name such as "k_review:1" does not match.
        if (msgName == null) {
            return false;
        }
        return TextUtils.equals("ucomments", msgName)
                || TextUtils.equals("k_review", msgName)
                || TextUtils.equals("k_star", msgName)
                || TextUtils.equals("gc_review", msgName)
                || TextUtils.equals("gc_star", msgName);
    }

    /**
     * 是否是个评回复类型
     */
    public static boolean isCommentType(String msgName) {
        if (msgName == null) {
            return false;
        }
        // Accepts only these three exact names. Prefixed forms are not matched.
        return TextUtils.equals("comments", msgName)
                || TextUtils.equals("star", msgName)
                || TextUtils.equals("tome", msgName);
    }

    /**
     * 是否是可以消息中心显示的消息
     */
    public static boolean canMsgCenterShow(String msgName, int type, int msgCount, long userId, long msgSenderId) {
        // A msgCount of exactly 7 hides the message before any other check runs. userId and
        // msgSenderId are not read by this method.
        if (msgCount == 7) {
            return false;
        }
        // With no entry for the name, the message is shown. For example, ("general", 4) finds {4},
        // binarySearch returns 0 and the result is false. ("general", 5) gets a negative index, so
        // the result is true.
        int[] arr = hiddenCodesByType.get(msgName);
        if (arr != null) {
            return Arrays.binarySearch(arr, type) < 0;
        }

        return true;
    }

    /**
     * Same rules as canMsgCenterShow, plus it hides messages the current user sent to themselves.
     */
    public static boolean canMsgCenterReadShow(String msgName, int type, int msgCount, long userId, long msgSenderId) {

        if (msgCount == 7) {
            return false;
        }
        // The self-sent check requires userId > 0, so a zero user id paired with a zero sender id
        // is not treated as self-sent.
        if (userId == msgSenderId && userId > 0) {
            return false;
        }
        int[] arr = hiddenCodesByType.get(msgName);
        if (arr != null) {
            return Arrays.binarySearch(arr, type) < 0;
        }

        return true;
    }

    public static boolean canNotifyShow(int infoType, int msgCount, long userId, long msgSenderId) {

        if (msgCount == 7) {
            return false;
        }
        if (userId == msgSenderId && userId > 0) {//自己发给自己的消息
            return false;
        }

        // This uses the name-independent hiddenTypeCodes table, not the per-name entries. For
        // example, infoType 3000 is found, so the result is false.
        return Arrays.binarySearch(hiddenTypeCodes, infoType) < 0;
    }


    /**
     * 是否是酷群消息
     */
    public static boolean isKuqunMsgName(String msgName) {
        // Group messages are "gfm:<id>" chats plus the exact name "gfmsys". The prefix test is
        // case-sensitive.
        if (TextUtils.isEmpty(msgName)) {
            return false;
        }
        //酷群聊天和系统消息
        if (msgName.startsWith("gfm:") || msgName.equals("gfmsys")) {
            return true;
        }
        return false;
    }

    /**
     * 是否是指定酷群的聊天消息
     */
    public static boolean isCurrentKuqunchat(String msgName, int finalgid) {
        // The prefix test is case-sensitive, but the final comparison ignores case. For example,
        // finalgid 42 builds "gfm:42", which matches "gfm:42" but not "gfm:042".
        if (!TextUtils.isEmpty(msgName) && msgName.startsWith("gfm:")) {
            String mGid = "gfm:" + finalgid;
            if (mGid.equalsIgnoreCase(msgName))
                return true;
        }
        return false;
    }

    /**
     * 是否是酷群聊天消息
     */
    public static boolean isKuqunChatName(String msgName) {
        if (TextUtils.isEmpty(msgName)) {
            return false;
        }
        //酷群聊天
        if (msgName.startsWith("gfm:")) {
            return true;
        }
        return false;
    }

    /**
     * 从消息名称中解析酷群 id，解析失败返回 0
     */
    public static int getKuqunNormalTagGroupId(String msgName) {
        // Unlike the other gfm checks, this one lower-cases the name first, so "GFM:7" yields 7.
        if (TextUtils.isEmpty(msgName) || !msgName.toLowerCase().startsWith("gfm:")) {
            return 0;
        }
        // Parses the text between the first and second colon, so "gfm:12:x" gives 12. "gfm:"
        // splits into a single element and "gfm:abc" fails to parse; both cases reach the catch
        // and return 0.
        String[] nameArray = msgName.split(":");
        try {
            return Integer.parseInt(nameArray[1]);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return 0;

    }

    /**
     * 添加新的消息过滤规则
     *
     * @param msgName 消息类型名称
     * @param msgType 消息类型码
     */
    public static void addNewMsg(String msgName, int msgType, boolean cantSetup, boolean cantNotifyNShow) {
        // Empty or null names are ignored, and no table changes.
        if (TextUtils.isEmpty(msgName)) {
            return;
        }
        if (msgTypeNames != null && !msgTypeNames.contains(msgName)) {
            msgTypeNames.add(msgName);
        }
        // The code is always added to msgTypeCodes, whatever the flags are. The helper returns the
        // same array when the code is already present.
        msgTypeCodes = addMsgTypeToArray(msgTypeCodes, msgType);
        if (!cantSetup) {
            // Replaces any existing hidden-code entry for msgName with a one-element array, which
            // is sorted by construction.
            hiddenCodesByType.put(msgName, new int[]{msgType});
        }
        if (!cantNotifyNShow) {
            // The code is also added to the set that canNotifyShow rejects.
            hiddenTypeCodes = addMsgTypeToArray(hiddenTypeCodes, msgType);

        }
    }

    /**
     * Returns a sorted copy one element longer with msgType added, or the input array unchanged if
     * it already holds msgType. For example, [1, 5, 9] with 3 is copied to [1, 5, 9, 3] and sorted
     * to [1, 3, 5, 9]. With 5, the loop returns at index 1 and hands back the input array.
     */
    private static int[] addMsgTypeToArray(int[] array, int msgType) {
        int[] msgTypeArray = new int[array.length + 1];
        for (int i = 0; i < msgTypeArray.length; i++) {
            if (i == msgTypeArray.length - 1) {
                msgTypeArray[i] = msgType;
            } else if (msgType == array[i]) {//已经有相同的type了
                return array;
            } else {
                msgTypeArray[i] = array[i];
            }
        }
        // 保持有序，供二分查找使用
        Arrays.sort(msgTypeArray);
        return msgTypeArray;
    }

    public static boolean isFxChatMsg(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Matches any name starting with "fxchat:", including the bare "fxchat:".
        return name.startsWith("fxchat:") || name.equals("fxchat:");
    }

}
