package com.zaltatro.common.userinfo;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.useraccount.app.CommonBaseAccountActivity;

/** The screen where the signed-in user changes the account's password. */
public class ModifyPasswordActivity extends CommonBaseAccountActivity {

    @Override
    protected AbsFrameworkFragment createFragment() {
        UserInfoModifyPassWordFragment fragment = new UserInfoModifyPassWordFragment();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}
