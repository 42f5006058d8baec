package com.zaltatro.common.userinfo.entity;

/** The data of a successful user-info verification reply (UserInfoVerifier): the code's description. */
public class VerifyInfo {
    private String codeDesc;

    public String getCodeDesc() {
        return codeDesc;
    }

    public void setCodeDesc(String codeDesc) {
        this.codeDesc = codeDesc;
    }
}
