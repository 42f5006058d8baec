package com.zaltatro.android.userCenter;

/**
 * The followed singers as a load or a sync with the server gave them: a FollowedSingerPage, plus
 * the sync's update flag (1: the server's list replaces the stored one, 0: the stored list is
 * current).
 */
public class FollowedSingerResult extends FollowedSingerPage {
    private int updateFlag;

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }
}
