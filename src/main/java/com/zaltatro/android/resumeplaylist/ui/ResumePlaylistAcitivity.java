package com.zaltatro.android.resumeplaylist.ui;

import android.os.Bundle;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.resumeplaylist.ui.ResumePlaylistFragment;

/**
 * The page that brings back earlier song lists as a page of its own: it holds ResumePlaylistFragment with the extras.
 */
public class ResumePlaylistAcitivity extends KGSwipeBackActivity {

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
