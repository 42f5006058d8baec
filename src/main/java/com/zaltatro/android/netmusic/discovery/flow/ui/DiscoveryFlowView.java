package com.zaltatro.android.netmusic.discovery.flow.ui;

import android.util.LongSparseArray;

/** The discovery flow page as its web content drives it: follow states and tab switches. */
public interface DiscoveryFlowView {

    /** The follow states of users, by user id. */
    void updateFocusList(LongSparseArray focusStates);

    /** Switches to tab 1 or 2. */
    void onSwitchTab(int type);
}
