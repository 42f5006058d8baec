package com.zaltatro.android.monthlyproxy;

import android.os.Bundle;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;

/**
 * The monthly data service page. No service is sold here: it shows its title only.
 */
public class MonthlyServiceDetailsActivity extends KGSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_page_title);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.screens_monthly_service);
    }
}
