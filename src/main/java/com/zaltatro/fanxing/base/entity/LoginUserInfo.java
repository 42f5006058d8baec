package com.zaltatro.fanxing.base.entity;

/** The live-service profile of the signed-in user: id, nickname, avatars, sex and VIP level. */
public class LoginUserInfo {
    public long userId;
    public String nickName;
    public String userLogo;
    public String userLogoM;
    public int sex;
    public int vipLevel;

    /** The profile of a user signed in through another platform, from that platform's name, avatar and sex. */
    public static LoginUserInfo createThirdPartUser(String nickName, String logoUrl, int sex) {
        LoginUserInfo info = new LoginUserInfo();
        info.nickName = nickName;
        info.userLogo = logoUrl;
        info.userLogoM = logoUrl;
        info.sex = sex;
        return info;
    }
}
