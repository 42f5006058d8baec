package com.zaltatro.android.setting.activity;

import android.os.Bundle;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;

/**
 * The settings page (an activity despite its name). Callers may name a setting to bring forward:
 * "scroll_to_preference_key" and "show_tips_preference_key".
 */
public class MoreFragment extends KGSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_page_title);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.screens_settings);
    }
}
