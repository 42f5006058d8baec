package com.zaltatro.android.skin;

import android.os.Bundle;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;

/**
 * The page shown while the skin is updated.
 */
public class SkinUpdateActivity extends KGSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_page_title);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.screens_skin_update);
    }
}
