package com.zaltatro.common.useraccount.utils;

import android.text.TextUtils;

import com.zaltatro.common.useraccount.AccountInfo;

/** A partner platform's grant as a sign-in got it (Weibo): usable once it has both an open id and a token. */
public class AccessTokenHolder extends AccountInfo {

    public AccessTokenHolder(String openId, String accessToken) {
        super(openId, accessToken, 0L);
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(getOpenId()) && !TextUtils.isEmpty(getAccessToken());
    }
}
