package com.zaltatro.dto.sing.opus;

import com.zaltatro.dto.sing.scommon.IKRoomUsers;
import com.zaltatro.dto.sing.scommon.PlayerBase;

import java.util.List;

/**
 * One comment on an opus as the karaoke service sends it: who wrote it (their player id, name,
 * avatar, badges and judge level), to whom it replies, the text, when (time), its likes (niceCount)
 * and whether the signed-in player liked it (status 1).
 */
public class CommentData implements IKRoomUsers {
    private long commentId;
    private long playerId;
    private String playerNick;
    private String playerHeadimg;
    private List<String> honorAuthInfolist;
    private int vipType;
    private int yearType;
    private int musicpackType;
    private int judgeLevelId;
    private String judgeLevelName;
    private PlayerBase replyPlayerBase;
    private String content;
    private long time;
    private int niceCount;
    private int status;

    public long getCommentId() {
        return commentId;
    }

    public long getPlayerId() {
        return playerId;
    }

    public String getPlayerNick() {
        return playerNick;
    }

    public String getPlayerHeadimg() {
        return playerHeadimg;
    }

    public List<String> getHonorAuthInfolist() {
        return honorAuthInfolist;
    }

    public int getVipType() {
        return vipType;
    }

    public int getYearType() {
        return yearType;
    }

    public int getMusicpackType() {
        return musicpackType;
    }

    public int getJudgeLevelId() {
        return judgeLevelId;
    }

    public String getJudgeLevelName() {
        return judgeLevelName;
    }

    public PlayerBase getReplyPlayerBase() {
        return replyPlayerBase;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public int getNiceCount() {
        return niceCount;
    }

    public void setNiceCount(int niceCount) {
        this.niceCount = niceCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The writer, as the rooms' user lists know a user (for the writer's medal). */
    @Override
    public long getUserId() {
        return playerId;
    }

    @Override
    public String getUserName() {
        return playerNick;
    }

    @Override
    public String getUserAvatar() {
        return playerHeadimg;
    }

    @Override
    public long getOriUserId() {
        return playerId;
    }
}
