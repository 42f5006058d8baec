/*
 * Feed card of short-video opus entries, which OpusAdapter.setTabModel reads.
 */
package com.zaltatro.android.app.tabting.feed.model;

import com.zaltatro.fanxing.entity.OpusInfo;

import java.util.List;

/**
 * 短视频 功能
 */
public class ShortVideoModel extends TabModel {
    public List<OpusInfo> opusList;

    @Override
    public String getTitle() {
        return "短视频";
    }
}
