package com.zaltatro.dto.sing.event;

/**
 * One player's side of a PK record: who, the total score and the outcome (state 1 won, 0 draw,
 * -1 or -2 lost).
 */
public class PlayerPkRecordInfo {
    private long playerId;
    private String nickname;
    private String headImg;
    private int totalScore;
    private int state;

    public long getPlayerId() {
        return playerId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public int getState() {
        return state;
    }
}
