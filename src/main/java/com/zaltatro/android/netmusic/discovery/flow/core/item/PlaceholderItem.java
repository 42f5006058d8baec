package com.zaltatro.android.netmusic.discovery.flow.core.item;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneItem;

/** The mark that the flow list puts after the newest batch, between it and what was read before. */
public class PlaceholderItem extends BaseFlowBean {

    public PlaceholderItem() {
        favView = FlowZoneItem.ROW_PLACEHOLDER;
    }
}
