package com.zaltatro.common.entity;

import com.zaltatro.fanxing.base.entity.ExtUserInfo;
import com.zaltatro.fanxing.base.entity.LoginUserInfo;

/** The signed-in user's live-service profile with its extra details; empty until one is loaded. */
public class FxUserInfoEntity {
    private LoginUserInfo userInfo;
    private ExtUserInfo extInfo;

    public FxUserInfoEntity(LoginUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public static FxUserInfoEntity newEmptyInstance() {
        return new FxUserInfoEntity(null);
    }

    public boolean isEmpty() {
        return userInfo == null;
    }

    public void setUserInfo(LoginUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setExtInfo(ExtUserInfo extInfo) {
        this.extInfo = extInfo;
    }

    /** The extra details; set (and a login event of kind 1 or 3 posted) once they have loaded, else null. */
    public ExtUserInfo getExtInfo() {
        return extInfo;
    }

    public String getNickName() {
        return userInfo == null ? "" : userInfo.nickName;
    }

    public String getUserLogo() {
        return userInfo == null ? "" : userInfo.userLogo;
    }

    public String getUserLogoM() {
        return userInfo == null ? "" : userInfo.userLogoM;
    }

    public int getVipLevel() {
        return userInfo == null ? 0 : userInfo.vipLevel;
    }
}
