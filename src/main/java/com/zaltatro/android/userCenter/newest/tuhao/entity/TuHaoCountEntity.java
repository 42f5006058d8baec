/*
 * Plain holder for three counters (fans, follows and gifts) with a getter and setter each and no
 * logic; each field is 0 until set.
 */
package com.zaltatro.android.userCenter.newest.tuhao.entity;

public class TuHaoCountEntity {

    private int fansCount;
    private int followCount;
    private int giftCount;

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }
}
