package com.zaltatro.common.userinfo.loading;

/**
 * Told how a third-party (QQ, WeChat) authorisation for a web page ended: the account's partner
 * id, openid and token, with the avatar, nickname and unionid where the platform gave them; or
 * that it failed.
 */
public interface AuthProgressListener {
    void onAuthSuccess(int partnerId, String openId, String accessToken, String avatar, String nickName, String uId);

    void onAuthFail();
}
