package com.zaltatro.common.useraccount.entity;

/**
 * The profile that a new account is registered with: nickname, gender (0 female, 1 male, 2 not
 * given), a local picture to upload, and for a partner sign-in its type and the partner's tokens.
 */
public class RegisterParam {
    public String nickName;
    public int gender;
    public String avatarPath;
    public boolean isThirdParty;
    public int thirdPartyType;
    public String thirdPartyAuth;
}
