package com.zaltatro.common.useraccount.app;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * The last step of a phone registration: nickname, gender and picture (RegByMobileCompleteFragment).
 * The extras (phone, code, one-tap tokens) go to the page.
 */
public class RegByMobileCompleteActivity extends CommonBaseAccountActivity {

    @Override
    protected AbsFrameworkFragment createFragment() {
        RegByMobileCompleteFragment fragment = new RegByMobileCompleteFragment();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}
