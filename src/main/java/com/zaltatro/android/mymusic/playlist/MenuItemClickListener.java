/*
 * Handles clicks on entries of the adapter's more-menu list. It reports each click to the data
 * collector, looks up the MenuItem at the clicked list position, and asks the adapter to collapse
 * the selected row with animation. The menu action runs in MenuAnimEndCallback when that animation
 * ends.
 */
package com.zaltatro.android.mymusic.playlist;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

//菜单条目点击
class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final PlaylistAdapter3 adapter;

    MenuItemClickListener(PlaylistAdapter3 adapter) {
        this.adapter = adapter;
    }

    public void onMenuItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem item = adapter.moreMenuAdapter.getMenuItem(position);
        adapter.refreshAnimatedItem(new MenuAnimEndCallback(this, item, view), true);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            // Any Throwable from data collection is swallowed, so the menu action below still
            // runs.
            com.zaltatro.common.datacollect.DataCollector.getInstance().onItemClick(parent, view, position, id);
        } catch (Throwable e) {

        }
        onMenuItemClick(parent, view, position, id);
    }
}
