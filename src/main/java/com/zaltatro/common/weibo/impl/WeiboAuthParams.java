package com.zaltatro.common.weibo.impl;

import com.sina.weibo.sdk.auth.WbAuthListener;

/** What a Weibo sign-in asks for: the listener that hears its result. */
public class WeiboAuthParams {
    private final WbAuthListener authListener;

    public WeiboAuthParams(WbAuthListener authListener) {
        this.authListener = authListener;
    }

    public WbAuthListener getAuthListener() {
        return authListener;
    }
}
