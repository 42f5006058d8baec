package com.zaltatro.common.useraccount.event;

/**
 * Posted when a partner-platform sign-in is refused until the account binds a phone: the platform
 * (QQ 1, Weibo 3, WeChat 36), its open id and token, for the sign-in to be made again with the phone.
 */
public class EventThirdLoginBindPhone {
    public final int platform;
    public final String openId;
    public final String token;

    public EventThirdLoginBindPhone(int platform, String openId, String token) {
        this.platform = platform;
        this.openId = openId;
        this.token = token;
    }

    /** The sign-in to make again, as the phone binding screen takes it (extra_key_third_info). */
    public android.os.Bundle getThirdLoginInfo() {
        android.os.Bundle info = new android.os.Bundle();
        info.putInt("platform", platform);
        info.putString("openid", openId);
        info.putString("token", token);
        return info;
    }
}
