package com.zaltatro.android.ugc.auth.ui;

import android.os.Bundle;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;

/**
 * The creator verification page.
 */
public class AuthMainActivity extends KGSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_page_title);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.screens_creator_auth);
    }
}
