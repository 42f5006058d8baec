/*
 * Guide section typed TYPE_KNOW_MORE holding one manager profile and one group circle; the parser
 * adds it only when either is set.
 */
package com.zaltatro.android.mymusic.playlist.postguide.entity;

import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.DynamicCircleItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.TalentInfo;

/**
 * 了解更多模块
 */

public class KnowMoreItem extends PostGuideItem {

    @Override
    public String getType() {
        return "TYPE_KNOW_MORE";
    }

    public TalentInfo manager;
    public DynamicCircleItem circle;
}
