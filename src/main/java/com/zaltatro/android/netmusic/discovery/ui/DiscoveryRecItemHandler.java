package com.zaltatro.android.netmusic.discovery.ui;

import android.view.View;

import com.zaltatro.android.app.tabting.xrec.data.item.DiscoveryRecEntity;
import com.zaltatro.android.app.tabting.xrec.data.item.RecItem;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Handles the clicks on the discovery page's recommendation items: a discovery entry opens the
 * page its type names, from the fragment that shows it.
 */
class DiscoveryRecItemHandler {
    final DelegateFragment fragment;

    DiscoveryRecItemHandler(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    static void handleItemClick(DiscoveryRecItemHandler owner, View itemView, RecItem item) {
        if (item instanceof DiscoveryRecEntity) {
            ((DiscoveryRecEntity) item).jumpTo(owner.fragment);
        }
    }
}
