/*
 * Feed card of friend entries, and it counts as having content only when that list is non-null and
 * non-empty.
 */
package com.zaltatro.android.app.tabting.feed.model;

import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;

import java.util.List;

/**
 * 好友推荐
 */
public class FriendRecommendModel extends TabModel {
    public List<MsgFilterConfig.MsgFilterItem> friends;

    @Override
    public boolean hasContent() {
        return friends != null && !friends.isEmpty();
    }

    @Override
    public String getTitle() {
        return "好友推荐";
    }
}
