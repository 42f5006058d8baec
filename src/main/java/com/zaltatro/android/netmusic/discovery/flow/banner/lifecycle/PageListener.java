package com.zaltatro.android.netmusic.discovery.flow.banner.lifecycle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltatro.android.netmusic.discovery.flow.adapter.DiscoveryFlowAdapter;

/** A page of the discovery feed, as its helpers and host see it: its list, sign-in changes and paging. */
public interface PageListener {
    DiscoveryFlowAdapter getFlowAdapter();

    /** A user signed in (FlowNetworkHelper). */
    void onUserLogin();

    /** The user signed out (FlowNetworkHelper). */
    void onUserLogout();

    void onPageChangedTracked(int position);

    void onSkinRefresh();

    /** The page's place among its host's pages. */
    int getPagePosition();

    void onPageReset();

    void onStartFragment(String tag, Class<? extends Fragment> fragmentClass, Bundle args);

    void onImageClick(View sharedView, int imageX, int imageY, int imageSize);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
