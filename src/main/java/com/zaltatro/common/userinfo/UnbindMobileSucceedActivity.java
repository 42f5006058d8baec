package com.zaltatro.common.userinfo;

import android.os.Bundle;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;

/**
 * The page shown after the user unbound the phone number from the account: it tells that the
 * number is no longer bound.
 */
public class UnbindMobileSucceedActivity extends KGSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_unbind_mobile_succeed);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.web_unbind_mobile_succeed);
        ((TextView) findViewById(R.id.web_unbind_tip)).setText(R.string.web_unbind_mobile_succeed_tip);
    }
}
