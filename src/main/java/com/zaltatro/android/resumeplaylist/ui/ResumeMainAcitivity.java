package com.zaltatro.android.resumeplaylist.ui;

import android.os.Bundle;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.resumeplaylist.ui.ResumePlaylistFragment;

/**
 * The page that brings back earlier song lists, opened from the web pages: it holds ResumePlaylistFragment.
 */
public class ResumeMainAcitivity extends KGSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_page_host);
        if (savedInstanceState == null) {
            ResumePlaylistFragment page = new ResumePlaylistFragment();
            page.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.screen_page_host, page).commit();
        }
    }
}
