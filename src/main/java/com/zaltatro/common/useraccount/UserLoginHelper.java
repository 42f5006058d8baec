package com.zaltatro.common.useraccount;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.environment.CommonEnvManager;
import com.zaltatro.common.useraccount.utils.SongClickListener;

/** Account checks that pages make before a job needs a signed-in, phone-bound user. */
public class UserLoginHelper {

    /** Tells the listener (a Boolean) whether the account has a bound phone, as the account data holds it. */
    public static void checkPhoneBound(Context context, boolean showProgress, SongClickListener listener) {
        if (listener != null) {
            listener.onClick(!TextUtils.isEmpty(CommonEnvManager.getBoundPhone()));
        }
    }
}
