package com.zaltatro.common.userCenter;

/**
 * A singer that the user follows, as the followed-singer table keeps it: the singer (id, name,
 * picture, pinyin for sorting, fan count), the singer's own user id, and when it was followed.
 */
public class FollowedSingerInfo {

    private long singerId;
    private String singerName;
    private String singerPic;
    private long userId;
    private int singerUserId;
    private long addTime;
    private long lastActiveTime;
    private String pinyinName;
    private String pinyinNameSimple;
    private long singerFansNum;
    private long listenCount;
    private int count;
    private int followStatus = 1;
    private String extra;

    public long getSingerId() {
        return singerId;
    }

    public void setSingerId(long singerId) {
        this.singerId = singerId;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getName() {
        return singerName;
    }

    public String getSingerPic() {
        return singerPic;
    }

    public void setSingerPic(String singerPic) {
        this.singerPic = singerPic;
    }

    public String getAvatar() {
        return singerPic;
    }

    public String getAvatarUrl() {
        return singerPic;
    }

    /** The user this entry belongs to (the follower). */
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /** The singer's own user id, 0 when the singer has no account. */
    public int getSingerUserId() {
        return singerUserId;
    }

    public void setSingerUserId(int singerUserId) {
        this.singerUserId = singerUserId;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getFollowTime() {
        return addTime;
    }

    /** When the entry was last written; 0 means it was never synced. */
    public long getUpdateTime() {
        return addTime;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    public String getPinyin() {
        return pinyinName;
    }

    public String getPinyinNameSimple() {
        return pinyinNameSimple;
    }

    public void setPinyinNameSimple(String pinyinNameSimple) {
        this.pinyinNameSimple = pinyinNameSimple;
    }

    public String getPinyinInitials() {
        return pinyinNameSimple;
    }

    public long getSingerFansNum() {
        return singerFansNum;
    }

    public void setSingerFansNum(long singerFansNum) {
        this.singerFansNum = singerFansNum;
    }

    public long getListenCount() {
        return listenCount;
    }

    public int getCount() {
        return count;
    }

    /** 1 while the user follows the singer. */
    public int getFollowStatus() {
        return followStatus;
    }

    public String getExtra() {
        return extra;
    }
}
