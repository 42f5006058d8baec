package com.zaltatro.common.userinfo;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.useraccount.app.CommonBaseAccountActivity;

/** The screen where the signed-in user binds an e-mail address to the account or changes it. */
public class ModifyOrSetBindEmailActivity extends CommonBaseAccountActivity {

    @Override
    protected AbsFrameworkFragment createFragment() {
        UserInfoBindEmailFragment fragment = new UserInfoBindEmailFragment();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}
