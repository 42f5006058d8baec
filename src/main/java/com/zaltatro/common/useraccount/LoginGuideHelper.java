package com.zaltatro.common.useraccount;

import android.app.Activity;

import com.zaltatro.common.userinfo.msglogin.MsgLoginSetPasswordActivity;

/** Steps that a sign-in leads the user on to. */
public class LoginGuideHelper {

    /** A user signed in by texted code has no password yet: offers to set one. */
    public static void showSetPassword(Activity activity, boolean justSetPassword) {
        MsgLoginSetPasswordActivity.start(activity, justSetPassword);
    }
}
