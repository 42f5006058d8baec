/*
 * Hosts RegByMobileVerdifyFragment, giving it the launching intent's extras as arguments, and
 * passes each activity result on to that fragment and to an optional registered listener.
 */
package com.zaltatro.common.useraccount.app;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.useraccount.entity.ActivityResultListener;

public class RegByMobileVerdifyActivity extends CommonBaseAccountActivity {

    private ActivityResultListener resultListener;

    @Override
    protected AbsFrameworkFragment createFragment() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        RegByMobileVerdifyFragment fragment = new RegByMobileVerdifyFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with null_token true finishes the activity, yet the dialog is still dismissed
        // and the result still passed on below.
        boolean nullToken = data != null && data.getBooleanExtra("null_token", false);
        if (nullToken) {
            finish();
        }
        dismissProgressDialog();
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        if (resultListener != null) {
            resultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Holds one listener at a time; a new call replaces the old one, and null stops forwarding.
     */
    public void setResultListener(ActivityResultListener resultListener) {
        this.resultListener = resultListener;
    }

}
