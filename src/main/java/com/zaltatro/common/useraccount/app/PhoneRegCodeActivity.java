package com.zaltatro.common.useraccount.app;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * The code step of a phone registration (RegBaseFragment.openPhoneRegCode): the code texted to the
 * phone is checked on the page of RegByMobileVerdifyFragment, with the phone, password and
 * auto-send flag of the extras.
 */
public class PhoneRegCodeActivity extends CommonBaseAccountActivity {

    @Override
    protected AbsFrameworkFragment createFragment() {
        RegByMobileVerdifyFragment fragment = new RegByMobileVerdifyFragment();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}
