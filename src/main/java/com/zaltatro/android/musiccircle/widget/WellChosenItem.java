/*
 * Holds one entry of a well-chosen unit; WellChosenUnit.parseWellChosenUnits fills it from JSON,
 * and the UnitItem interface reads its picture, title, subtitle and ranking.
 */
package com.zaltatro.android.musiccircle.widget;

public class WellChosenItem implements DynamicWellChosenUnitView.UnitItem {
    private long activityId;
    private long circleId;
    private String circleListType;
    private String jumpType;
    private String leftPic;
    private String subTitle;
    private String title;
    private String url;
    /**
     * Copied from the parent unit's display_ranking == 1, so all items of one unit share the same
     * value; isRanked returns it.
     */
    private boolean top;
    /**
     * One-based index of the entry in the parser's JSON array; getRank returns it as the displayed
     * rank.
     */
    private int position;

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public long getCircleId() {
        return circleId;
    }

    public void setCircleId(long circleId) {
        this.circleId = circleId;
    }

    public void setCircleListType(String circleListType) {
        this.circleListType = circleListType;
    }

    public String getJumpType() {
        return jumpType;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public void setLeftPic(String leftPic) {
        this.leftPic = leftPic;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String getImageUrl() {
        return leftPic;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subTitle;
    }

    @Override
    public boolean isRanked() {
        return top;
    }

    @Override
    public int getRank() {
        return position;
    }

}
