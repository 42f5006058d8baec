package com.zaltatro.android.app.tabting.feed.model;

import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;

import java.util.List;

/**
 * Video feed tab. items is null until assigned, and the inherited hasContent stays true.
 */
public class VideoModel extends TabModel {

    public List<FanxingRoomItem> items;
    public boolean hasMore;
    /** The MV id of the item last clicked in the card. */
    public long clickId;

    @Override
    public String getTitle() {
        return "视频";
    }
}
