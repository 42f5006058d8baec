package com.zaltatro.android.app.remixflutter.follow.data;

/**
 * A user in a follow or fans list, as the list's JSON gives it. status above 0 marks a singer's
 * account, whose singer id is then set.
 */
public class UserInfo {
    private long userid;
    private String nickname;
    private String pic;
    private int source;
    private int status;
    private long singerid;

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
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

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSingerid() {
        return singerid;
    }

    public void setSingerid(long singerid) {
        this.singerid = singerid;
    }

    @Override
    public String toString() {
        return "UserInfo{userid=" + userid + ", nickname=" + nickname + ", pic=" + pic + ", source=" + source
                + ", status=" + status + ", singerid=" + singerid + '}';
    }
}
