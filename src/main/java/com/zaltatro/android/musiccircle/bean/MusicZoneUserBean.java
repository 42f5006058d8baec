package com.zaltatro.android.musiccircle.bean;

/** A user of a music zone list, with when they joined it and their vip and star marks. */
public class MusicZoneUserBean {

    public long userid;
    public String name;
    public String pic;
    public long addtime;
    public int gender;
    public int isKugouStar;
    public int vip_type;
    public int m_type;
    public int y_type;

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

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setIsKugouStar(int isKugouStar) {
        this.isKugouStar = isKugouStar;
    }

    public void setVip_type(int vip_type) {
        this.vip_type = vip_type;
    }

    public void setM_type(int m_type) {
        this.m_type = m_type;
    }

    public void setY_type(int y_type) {
        this.y_type = y_type;
    }
}
