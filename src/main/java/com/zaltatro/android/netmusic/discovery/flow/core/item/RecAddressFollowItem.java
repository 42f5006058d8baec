package com.zaltatro.android.netmusic.discovery.flow.core.item;

import com.zaltatro.android.netmusic.discovery.flow.banner.FlowUserItem;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneItem;

import java.util.ArrayList;
import java.util.List;

/** The row of users near by recommended to follow, shown while the flow list has its footer. */
public class RecAddressFollowItem extends BaseFlowBean {

    public final List<FlowUserItem> users = new ArrayList<>();

    public RecAddressFollowItem() {
        favView = FlowZoneItem.ROW_REC_ADDRESS;
    }
}
