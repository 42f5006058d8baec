package com.zaltatro.common.userinfo.msglogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.useraccount.app.CommonBaseAccountActivity;
import com.zaltatro.common.userinfo.UserInfoSetPassWordFragment;

/**
 * Setting a password after a sign-in by texted code: the page of UserInfoSetPassWordFragment, which
 * reads its options (is_just_set_password ...) from this activity's intent.
 */
public class MsgLoginSetPasswordActivity extends CommonBaseAccountActivity {

    public static void start(Context context) {
        start(context, false);
    }

    public static void start(Context context, boolean justSetPassword) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MsgLoginSetPasswordActivity.class);
        intent.putExtra("is_just_set_password", justSetPassword);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected AbsFrameworkFragment createFragment() {
        return new UserInfoSetPassWordFragment();
    }
}
