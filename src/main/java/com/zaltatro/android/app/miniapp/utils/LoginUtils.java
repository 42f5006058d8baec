package com.zaltatro.android.app.miniapp.utils;

import android.content.Context;

import com.zaltatro.android.common.utils.KGSystemUtil;

/**
 * Login for the mini-app APIs: a page asks for it when an API needs a signed-in user.
 */
public class LoginUtils {

    /** The entrance the login page reports for logins asked from a mini app. */
    public static final String LOGIN_ENTRANCE = "小程序";

    /** Opens the login page. */
    public static void startLogin(Context context) {
        KGSystemUtil.startLoginFragment(context, false, LOGIN_ENTRANCE);
    }
}
