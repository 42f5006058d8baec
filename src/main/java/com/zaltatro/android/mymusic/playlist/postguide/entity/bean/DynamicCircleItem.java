/*
 * Group circle record typed TYPE_DYNAMIC_CIRCLE; the parser fills only id, name and cover from
 * contacts.groups and leaves the title unset.
 */
package com.zaltatro.android.mymusic.playlist.postguide.entity.bean;

import com.zaltatro.android.mymusic.playlist.postguide.entity.PostGuideItem;

/**
 * 动态圈子
 */

public class DynamicCircleItem extends PostGuideItem {

    @Override
    public String getType() {
        return "TYPE_DYNAMIC_CIRCLE";
    }

    public long groupId;
    public String groupCover;
    public String groupName;
}
