package com.zaltatro.common.useraccount.app;

/**
 * Where a login was asked from: the "from" tag that KGSystemUtil.startLoginFragment hands to the
 * login page for its statistics.
 */
public final class LoginSources {

    /** The login asked for on a playlist's detail page. */
    public static final String PLAYLIST_DETAIL = "login_from_playlist_detail";

    private LoginSources() {
    }
}
