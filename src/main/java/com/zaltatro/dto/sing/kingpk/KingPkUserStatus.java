package com.zaltatro.dto.sing.kingpk;

/**
 * A King PK friend's state: online (1), whether praise is shown (1), the praise count, and whether
 * the signed-in user has praised them already (1).
 */
public class KingPkUserStatus {
    private int isOnline;
    private int showPraise;
    private long praiseNum;
    private int hasPraise;

    public int getIsOnline() {
        return isOnline;
    }

    public int getShowPraise() {
        return showPraise;
    }

    public long getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(long praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getHasPraise() {
        return hasPraise;
    }

    public void setHasPraise(int hasPraise) {
        this.hasPraise = hasPraise;
    }
}
