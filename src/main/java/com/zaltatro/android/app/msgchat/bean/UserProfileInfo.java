/*
 * Mutable user profile fields on top of SvipExtInfo, filled by UserProfileMsg.parseProfile from
 * the message's "user_info" object and "colors" array. Occupation and hobby have only setters
 * here, while the other fields have getters and setters.
 */
package com.zaltatro.android.app.msgchat.bean;

import com.zaltatro.common.useraccount.entity.SvipExtInfo;

import java.util.ArrayList;

public class UserProfileInfo extends SvipExtInfo {
    // 封面(string)
    String cover;
    // 昵称(string)
    String nickName;
    // 性别
    int sex;
    // 地区(string)
    String city;
    // 生日(string)
    String birthday;
    // 职业(string)
    String occupation;
    // 爱好(string)
    String hobby;
    // 会员类型
    int vipType;
    /**
     * Set from the "y_type" key of user_info; 0 when that key is absent.
     */
    int yType;
    /**
     * Set from the "m_type" key of user_info; 0 when that key is absent.
     */
    int mType;
    //颜色范围列表
    ArrayList<ColorRange> colors;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public int getVipType() {
        return vipType;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public int getYType() {
        return yType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getMType() {
        return mType;
    }

    public void setYType(int yType) {
        this.yType = yType;
    }

    /**
     * Null when the message had no "colors" array or an empty one, so callers must check before
     * iterating.
     */
    public ArrayList<ColorRange> getColors() {
        return colors;
    }

    public void setMType(int mType) {
        this.mType = mType;
    }

    public void setColors(ArrayList<ColorRange> colors) {
        this.colors = colors;
    }

}
