/*
 * Single-method callback that receives the TabModel of the changed track.
 */
package com.zaltatro.android.app.tabting.x.queue.listener;

import com.zaltatro.android.app.tabting.feed.model.TabModel;

public interface TrackChangeListener {
    void onTrackChanged(TabModel model);
}
