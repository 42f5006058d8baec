/*
 * Click listener for a recommendation item. It records the click with the data collector and then
 * passes its owner, item view and item, all fixed at construction, to the handler's static
 * handleItemClick.
 */
package com.zaltatro.android.netmusic.discovery.ui;

import android.view.View;

import com.zaltatro.android.app.tabting.xrec.data.item.RecItem;
import com.zaltatro.common.datacollect.DataCollector;

class RecItemClickListener implements View.OnClickListener {
    final View itemView;
    final RecItem item;
    final DiscoveryRecItemHandler owner;

    @Override
    public void onClick(View view) {
        // Tracking failures of any kind are swallowed, so the item click is still handled.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable th) {
        }
        performItemClick(view);
    }

    public void performItemClick(View view) {
        DiscoveryRecItemHandler.handleItemClick(owner, itemView, item);
    }

    RecItemClickListener(DiscoveryRecItemHandler owner, View view, RecItem recItem) {
        this.owner = owner;
        this.itemView = view;
        this.item = recItem;
    }
}
