/*
 * Maps a numeric source code to a label naming that source: most codes give 来自 followed by a fixed
 * source name, code 5 gives the name from KuqunUtils.getKuqunName without the prefix, and code 0
 * gives an empty string.
 */
package com.zaltatro.common.userCenter;

import com.zaltatro.android.kuqun.KuqunUtils;

public class SourceLabel {

    public static String getSourceLabel(int adFrom) {
        switch (adFrom) {
            case 0:
                return "";
            case 1:
                return "来自" + "酷狗直播";
            case 2:
                return "来自" + "K歌作品";
            case 3:
                return "来自" + "搜索";
            case 4:
                return "来自" + "游戏";
            case 5:
                // The only case without the 来自 prefix; its text comes from KuqunUtils at call
                // time.
                return KuqunUtils.getKuqunName();
            case 6:
                return "来自" + "通讯录好友推荐";
            case 7:
                return "来自" + "关注歌手";
            case 8:
                return "来自" + "偶遇";
            case 9:
                return "来自" + "音乐速配";
            case 10:
                return "来自" + "K歌房间";
            case 11:
                return "来自" + "K歌通讯录好友";
            case 12:
                return "来自" + "K歌比赛";
            case 13:
                return "来自" + "K歌直播";
            case 15:
                return "来自" + "歌曲评论";
            case 16:
                return "来自" + "创建的歌单";
            case 17:
                return "来自" + "歌单评论";
            case 18:
                return "来自" + "关注列表";
            case 19:
                return "来自" + "粉丝列表";
            case 20:
                return "来自" + "访客列表";
            case 21:
                return "来自" + "音乐圈好友推荐";
            case 22:
                return "来自" + "音乐圈评论";
            case 23:
                return "来自" + "私聊消息";
            case 24:
                return "来自" + "评论消息";
            case 25:
                return "来自" + "点赞消息";
            case 26:
                return "来自" + "MV视频";
            case 27:
                return "来自" + "视频评论";
            case 28:
                return "来自" + "用户搜索";
            case 29:
                return "来自" + "添加好友";
            case 30:
                return "来自" + "推荐好友";
            case 44:
                return "来自" + "竖屏MV";
            case 59:
                return "来自" + "@我消息";
            // Codes with no case, such as 14, 31 to 43, 45 to 58, negatives and anything above 59,
            // give an empty string like 0.
            default:
                return "";
        }

    }

}
