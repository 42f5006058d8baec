/*
 * Holds the parsed recommend-stars reply: the status header plus either a star list or an activity
 * banner, chosen by type.
 */
package com.zaltatro.common.fxdialog.model;

import java.util.List;

public class RecommendStarsResult {
    /**
     * Starts at 0, so isSuccess is true until a parse or failure sets another code.
     */
    private int errCode;
    private boolean hasNext = false;
    private String msg;
    private long time;
    /**
     * 1 means stars were parsed, 2 a banner; -1 is set when the reply omits type.
     */
    private int type;
    private List<RecommendStar> stars;
    private FollowActivityBanner activityBanner;

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public boolean isSuccess() {
        return errCode == 0;
    }


    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<RecommendStar> getStars() {
        return stars;
    }

    public void setStars(List<RecommendStar> stars) {
        this.stars = stars;
    }

    public FollowActivityBanner getActivityBanner() {
        return activityBanner;
    }

    public void setActivityBanner(FollowActivityBanner activityBanner) {
        this.activityBanner = activityBanner;
    }
}
