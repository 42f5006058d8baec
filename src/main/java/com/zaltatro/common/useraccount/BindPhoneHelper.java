package com.zaltatro.common.useraccount;

import android.content.Context;

import com.zaltatro.common.useraccount.utils.ResultCallback;
import com.zaltatro.common.userinfo.BindPhoneChecker;

/** Tells whether the signed-in account has a phone number bound. */
public class BindPhoneHelper {

    /**
     * Hands the callback true when the account has a phone bound, false when it still has to
     * bind one. showLoading asks for a progress dialog while the check runs; the check reads the
     * stored account flag, so it answers at once and shows none.
     */
    public static void checkBound(Context context, boolean showLoading, ResultCallback<Boolean> callback) {
        if (callback != null) {
            callback.onResult(!BindPhoneChecker.needBindPhone());
        }
    }
}
