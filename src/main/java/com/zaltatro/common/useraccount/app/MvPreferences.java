package com.zaltatro.common.useraccount.app;

import com.zaltatro.common.useraccount.entity.UserData;

/**
 * What the sign-in and registration screens hand each other while they run: the account a
 * registration just made (userData) with its status text, and the answer of the avatar upload that
 * came with it (sAvatarResult, cleared once read).
 */
public class MvPreferences {
    public static volatile UserData userData;
    public static volatile String statusText;
    public static volatile String sAvatarResult;
    /** The texts shown when a registration succeeded. */
    public static final RegisterTips current = new RegisterTips();

    /** The server's text for a registration that succeeded (empty when it gave none) and the default one. */
    public static class RegisterTips {
        private volatile String successTip = "";

        public String getSuccessTip() {
            return successTip;
        }

        public void setSuccessTip(String successTip) {
            this.successTip = successTip == null ? "" : successTip;
        }

        public String getDefaultTip() {
            return "注册成功";
        }
    }
}
