package com.zaltatro.common.msgcenter.entity;

import android.text.TextUtils;

/**
 * The KTV opus that a message-center comment or like is about, parsed from the message's JSON:
 * the opus, the comment (and the reply to it) and the player who sent it.
 */
public class OpusInfo {

    /** The player who commented, liked or forwarded. */
    public static class PlayerInfo {
        private String nickname;
        private String headImg;
        private String authExplain;
        private int playerId;
        private int sex;
        private int isStar;
        private int isFx;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public void setAuthExplain(String authExplain) {
            this.authExplain = authExplain;
        }

        public void setPlayerId(int playerId) {
            this.playerId = playerId;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setIsStar(int isStar) {
            this.isStar = isStar;
        }

        public void setIsFx(int isFx) {
            this.isFx = isFx;
        }
    }

    /** What a message row shows of its sender: the name and the avatar. */
    public static class OpusDetail {
        private final String name;
        private final String pic;

        public OpusDetail(String name, String pic) {
            this.name = name;
            this.pic = pic;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }
    }

    private PlayerInfo player;
    private String opusHash;
    private int msgType;
    private String alert;
    private String opusName;
    private String opusSinger;
    private long opusId;
    private int forwardOpusId;
    private String commentId;
    private int airTime;
    private String content;
    private int commentSource;
    private String replyContent;

    public void setPlayer(PlayerInfo player) {
        this.player = player;
    }

    /** The sender's name and avatar, or null while no player is attached. */
    public OpusDetail getDetail() {
        return player == null ? null : new OpusDetail(player.getNickname(), player.getHeadImg());
    }

    /** The comment's own text. */
    public String getFirstLine() {
        return content;
    }

    /** The opus the message is about: "name - singer", or the alert when the name is missing. */
    public String getSecondLine() {
        if (TextUtils.isEmpty(opusName)) {
            return alert;
        }
        return TextUtils.isEmpty(opusSinger) ? opusName : opusName + " - " + opusSinger;
    }

    /** The reply's text, shown above the comment it answers. */
    public String getAltLine() {
        return replyContent;
    }

    public void setOpusHash(String opusHash) {
        this.opusHash = opusHash;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setOpusName(String opusName) {
        this.opusName = opusName;
    }

    public void setOpusSinger(String opusSinger) {
        this.opusSinger = opusSinger;
    }

    public void setOpusId(long opusId) {
        this.opusId = opusId;
    }

    public void setForwardOpusId(int forwardOpusId) {
        this.forwardOpusId = forwardOpusId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setAirTime(int airTime) {
        this.airTime = airTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCommentSource(int commentSource) {
        this.commentSource = commentSource;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }
}
