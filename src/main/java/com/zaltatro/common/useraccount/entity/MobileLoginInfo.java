package com.zaltatro.common.useraccount.entity;

/**
 * How a phone sign-in (login mode 4) is made: by a code sent to the phone, or in one step through the
 * operator (isOneKeyLogin, with the operator's access id, key, token and carrier). A sign-in that
 * binds a partner account on the way carries it in getThirdInfo.
 */
public class MobileLoginInfo {
    private boolean oneKeyLogin;
    private String userId;
    private String verifyUserId;
    private String accessId;
    private String accessKey;
    private String accessToken;
    private String commOper;
    private ThirdInfo thirdInfo;
    private OperatorToken operatorToken;
    private String securityToken;

    public boolean isOneKeyLogin() {
        return oneKeyLogin;
    }

    public void setOneKeyLogin(boolean oneKeyLogin) {
        this.oneKeyLogin = oneKeyLogin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVerifyUserId() {
        return verifyUserId;
    }

    public void setVerifyUserId(String verifyUserId) {
        this.verifyUserId = verifyUserId;
    }

    public String getAccessId() {
        return accessId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getCommOper() {
        return commOper;
    }

    /** The operator's answer of a one-step sign-in. */
    public void setOperatorAccess(String accessId, String accessKey, String accessToken, String commOper) {
        this.accessId = accessId;
        this.accessKey = accessKey;
        this.accessToken = accessToken;
        this.commOper = commOper;
    }

    /** The token of the account picked among those of the phone, or of a passed security check. */
    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public ThirdInfo getThirdInfo() {
        return thirdInfo;
    }

    public void setThirdInfo(ThirdInfo thirdInfo) {
        this.thirdInfo = thirdInfo;
    }

    public OperatorToken getOperatorToken() {
        return operatorToken;
    }

    public void setOperatorToken(OperatorToken operatorToken) {
        this.operatorToken = operatorToken;
    }

    /** The partner account bound by this sign-in: its name, picture and type, and the check data the server sent. */
    public static class ThirdInfo {
        public boolean isThird;
        public int thirdType;
        public String thirdAccount;
        public String nickname;
        public String photo;
        public String verifyData;
    }

    /** The operator's tokens of a one-step sign-in and how long each holds. */
    public static class OperatorToken {
        public long accessExpiresIn;
        public String loginMode;
        public String refreshToken;
        public long refreshExpiresIn;
    }
}
