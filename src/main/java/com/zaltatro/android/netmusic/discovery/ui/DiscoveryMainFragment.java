package com.zaltatro.android.netmusic.discovery.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/**
 * The discovery page of search; "key_discovery_main_start_tab" names the tab that it opens on.
 */
public class DiscoveryMainFragment extends DelegateFragment {

    public static final String KEY_START_TAB = "key_discovery_main_start_tab";

    /** Opens the discovery page over the page. */
    public static void open(AbsFrameworkFragment fragment) {
        fragment.startFragment(DiscoveryMainFragment.class, null);
    }

    /** Opens the discovery page on the tab. */
    public static void openWithTab(AbsFrameworkFragment fragment, int tab) {
        Bundle args = new Bundle();
        args.putInt(KEY_START_TAB, tab);
        fragment.startFragment(DiscoveryMainFragment.class, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_title, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.screens_discovery);
    }
}
