/*
 * Event payload pairing a position with flow items; MineVideoTabFragment passes both straight to
 * its adapter's uploaded-video update.
 */
package com.zaltatro.android.app.navigation.minetab;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;

import java.util.List;

public class FlowListEvent {
    public int position;
    public List<BaseFlowBean> items;

    public FlowListEvent(int position, List<BaseFlowBean> items) {
        this.position = position;
        this.items = items;
    }
}
