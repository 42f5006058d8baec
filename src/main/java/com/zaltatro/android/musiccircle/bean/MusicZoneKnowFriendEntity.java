package com.zaltatro.android.musiccircle.bean;

/**
 * An item of the "people you may know" card: a recommended user (with why and how they relate to
 * the user) or, by its item type, one of the card's other entries.
 */
public class MusicZoneKnowFriendEntity {

    private int itemType;
    private int pos;
    private long userid;
    private String name;
    private String pic;
    private String reason;
    private int gender;
    private String bitype;
    private int followBackStatus;
    private int recommendType;
    private int isNotLookForMe;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBitype() {
        return bitype;
    }

    public void setBitype(String bitype) {
        this.bitype = bitype;
    }

    public int getFollowBackStatus() {
        return followBackStatus;
    }

    public void setFollowBackStatus(int followBackStatus) {
        this.followBackStatus = followBackStatus;
    }

    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public int getIsNotLookForMe() {
        return isNotLookForMe;
    }
}
