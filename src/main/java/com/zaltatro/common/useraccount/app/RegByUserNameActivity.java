package com.zaltatro.common.useraccount.app;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;

/** The activity of registration by user name (RegBaseFragment.openRegByUserName); the extras go to its page. */
public class RegByUserNameActivity extends CommonBaseAccountActivity {

    @Override
    protected AbsFrameworkFragment createFragment() {
        RegByUserNameFragment fragment = new RegByUserNameFragment();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}
