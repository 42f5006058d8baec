package com.zaltatro.android.musiccircle.bean;

import org.json.JSONObject;

/**
 * One banner of a circle's page: its title, subtitle, cover and label, and where it jumps (a
 * circle, an activity or a url).
 */
public class CircleDetailBanner {

    private String title;
    private String subTitle;
    private String cover;
    private String label;
    private String labelColor;
    private String labelTextColor;
    private String jumpType;
    private long circleId;
    private long activityId;
    private String url;

    public static CircleDetailBanner parse(JSONObject obj) {
        CircleDetailBanner banner = new CircleDetailBanner();
        banner.title = obj.optString("title");
        banner.subTitle = obj.optString("sub_title");
        banner.cover = obj.optString("cover");
        banner.label = obj.optString("label");
        banner.labelColor = obj.optString("label_color");
        banner.labelTextColor = obj.optString("label_text_color");
        banner.jumpType = obj.optString("jump_type");
        banner.circleId = obj.optLong("circle_id");
        banner.activityId = obj.optLong("activity_id");
        banner.url = obj.optString("url");
        return banner;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getCover() {
        return cover;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public String getLabelTextColor() {
        return labelTextColor;
    }

    public String getJumpType() {
        return jumpType;
    }

    public long getCircleId() {
        return circleId;
    }

    public long getActivityId() {
        return activityId;
    }

    public String getUrl() {
        return url;
    }
}
