package com.zaltatro.android.app.common.comment;

import android.content.Context;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.ToastUtils;

/** Stops a comment action that needs a signed-in user and sends the user to sign in first. */
public class CommentLoginHelper {

    /**
     * Returns true when no user is signed in: then the reason (a string resource, when given) is
     * shown and the login page opens with {@code src} as its entrance. False lets the action go on.
     */
    public static boolean checkNeedLogin(Context context, Integer messageResId, String src) {
        if (UserPrefs.hasValidUser()) {
            return false;
        }
        if (context == null) {
            return true;
        }
        if (messageResId != null && messageResId != 0) {
            ToastUtils.showToast(context, messageResId);
        }
        KGSystemUtil.startLoginFragment(context, false, src);
        return true;
    }
}
