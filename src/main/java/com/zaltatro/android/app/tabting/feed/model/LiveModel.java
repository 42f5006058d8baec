/*
 * Feed card that carries a list of live video entries under a fixed title.
 */
package com.zaltatro.android.app.tabting.feed.model;

import com.zaltatro.fanxing.tingtab.KanVideoEntity;

import java.util.List;

/**
 * 直播
 */
public class LiveModel extends TabModel {
    public List<KanVideoEntity> videos;

    @Override
    public String getTitle() {
        return "直播";
    }
}
