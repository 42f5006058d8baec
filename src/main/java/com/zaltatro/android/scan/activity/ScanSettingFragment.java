package com.zaltatro.android.scan.activity;

import android.os.Bundle;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;

/**
 * The scan settings page (an activity despite its name).
 */
public class ScanSettingFragment extends KGSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_page_title);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.screens_scan_setting);
    }
}
