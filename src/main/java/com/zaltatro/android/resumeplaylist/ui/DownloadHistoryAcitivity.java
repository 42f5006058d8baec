package com.zaltatro.android.resumeplaylist.ui;

import android.os.Bundle;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.download.DownloadHistroyFragment;

/**
 * The download history as a page of its own: it holds DownloadHistroyFragment.
 */
public class DownloadHistoryAcitivity extends KGSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_page_host);
        if (savedInstanceState == null) {
            DownloadHistroyFragment page = new DownloadHistroyFragment();
            page.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.screen_page_host, page).commit();
        }
    }
}
