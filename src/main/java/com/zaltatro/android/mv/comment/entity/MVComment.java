package com.zaltatro.android.mv.comment.entity;

import android.text.TextUtils;

import com.zaltatro.framework.useraccount.entity.CommentUserSpecialInfoEntity;

/**
 * One comment under an MV: its author, text and time, the comment it replies to, its likes, the
 * author's membership types and avatar pendant. Comments the user has just written are built
 * locally (isLocal) until the server's list brings them.
 */
public class MVComment {

    /** The like state of a comment: how many likes it has and whether the user liked it. */
    public static class Like {
        public int count;
        public boolean liked;
    }

    public String id;
    public String userId;
    public String userName;
    public String userPic;
    public String content;
    /** When it was written, as "yyyy-MM-dd HH:mm:ss". */
    public String addTime;
    /** The server's time stamp of the comment, a number; empty for a local comment. */
    public String timestamp;
    public boolean isLocal;
    public boolean isReply;
    public String replyUserName;
    public String replyContent;
    public String replyText;
    public Like like;
    public int vipType;
    public int yearVipType;
    public int musicPackType;
    public String pendantId;
    public String pendantName;
    public String pendantUrl;
    public String pendantDynamic;
    private int smpType;
    private int svipType;
    private long identity;
    private CommentUserSpecialInfoEntity specialInfo;

    /** The quoted part of a reply, e.g. "//@Ann: nice song". */
    public static String buildReplyText(String replyUserName, String replyContent) {
        return "//@" + (replyUserName == null ? "" : replyUserName) + ": "
                + (replyContent == null ? "" : replyContent);
    }

    /** One exposure record: id, author, like count, whether last on screen, and place in list. */
    public String buildExposeData(boolean isLast, int index) {
        return (TextUtils.isEmpty(id) ? "0" : id) + "," + userId + "," + (like == null ? 0 : like.count)
                + "," + (isLast ? 1 : 0) + "," + index;
    }

    public int getSmpType() {
        return smpType;
    }

    public void setSmpType(int smpType) {
        this.smpType = smpType;
    }

    public int getSvipType() {
        return svipType;
    }

    public void setSvipType(int svipType) {
        this.svipType = svipType;
    }

    public void setIdentity(long identity) {
        this.identity = identity;
    }

    public void setSpecialInfo(CommentUserSpecialInfoEntity specialInfo) {
        this.specialInfo = specialInfo;
    }
}
