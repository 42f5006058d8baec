package com.zaltatro.android.netmusic.discovery.flow.ui;

import com.zaltatro.android.netmusic.discovery.flow.banner.FlowUserItem;

/** A flow page that hears what its web content reports: style, show state and the flow's user. */
public interface FlowCallback {

    /** isKgPublicStyle as the page sends it, -1 when missing. */
    void onPublicStyleChanged(int isKgPublicStyle);

    /** 1 or 2, as the page sends isShow. */
    void onShowStateChanged(int isShow);

    void onFlowUserReceived(FlowUserItem userItem);
}
