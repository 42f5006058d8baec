/*
 * Holds one user entry of an audition list: AuditionListRequest fills each field from a JSON item,
 * and RecentWeekAdapter shows the nickname, picture, gender and access time.
 */
package com.zaltatro.android.recentweek.model;

public class RecentWeekUser {
    private long userId;
    private String nickname;
    private String pic;
    /**
     * Gender values 0 and 1 make the adapter pad the name; other values reset the padding.
     */
    private int gender;
    private long accessTime;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
    }
}
