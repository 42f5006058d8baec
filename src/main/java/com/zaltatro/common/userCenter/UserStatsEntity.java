/*
 * Carries summary figures and texts for a user over a span of time, on top of the SVIP extension
 * info. Every value is a plain field behind a getter and setter that stores what it is given
 * without checks.
 */
package com.zaltatro.common.userCenter;

import com.zaltatro.common.useraccount.entity.SvipExtInfo;

public class UserStatsEntity extends SvipExtInfo {
    /**
     * The three counts are ints and stay 0 until set.
     */
    private int rankCount;
    private int fansTotal;
    private int likeTotal;
    private String title;
    private String subtitle;
    private String summary;
    /**
     * startTime and endTime are plain longs; no code here checks their unit or that endTime
     * follows startTime.
     */
    private long startTime;
    private long endTime;
    private int score;

    public int getRankCount() {
        return this.rankCount;
    }

    public void setRankCount(int rankCount) {
        this.rankCount = rankCount;
    }

    public int getFansTotal() {
        return this.fansTotal;
    }

    public void setFansTotal(int fansTotal) {
        this.fansTotal = fansTotal;
    }

    public int getLikeTotal() {
        return this.likeTotal;
    }

    public void setLikeTotal(int likeTotal) {
        this.likeTotal = likeTotal;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

}
