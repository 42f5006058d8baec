package com.zaltatro.common.weibo.share;

import com.zaltatro.common.weibo.impl.WeiboAuthParams;

/** A sign-in request of the share flow, carrying the Weibo-specific parameters for WeiboShareImpl. */
public class ShareAuthParams {
    private final WeiboAuthParams authParams;

    public ShareAuthParams(WeiboAuthParams authParams) {
        this.authParams = authParams;
    }

    public WeiboAuthParams getAuthParams() {
        return authParams;
    }
}
