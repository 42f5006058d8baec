package com.zaltatro.android.netmusic.discovery.flow.core.item;

import com.zaltatro.android.netmusic.discovery.flow.banner.FlowUserItem;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneItem;

import java.util.ArrayList;
import java.util.List;

/** The row of users recommended to follow, at the place the flow list keeps for it. */
public class RecFollowListItem extends BaseFlowBean {

    public final List<FlowUserItem> users = new ArrayList<>();

    public RecFollowListItem() {
        favView = FlowZoneItem.ROW_REC_FOLLOW;
    }
}
