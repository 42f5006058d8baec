/*
 * Statistics contract for a category room list whose category is a parent and sub ClassifyMore
 * pair. It reports list exposure and room clicks. It also derives the values those reports carry:
 * the list page type, the category ids and the media list params. Either the parent or the sub may
 * stand for the category.
 */
package com.zaltatro.android.app.fanxing.category.classify;

import com.zaltatro.fanxing.category.entity.HomeRoom;
import com.zaltatro.fanxing.media.params.LiveRoomListParams;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;

interface ClassifyMoreBiCallback {

    /**
     * 上报房间列表展现
     */
    void reportListExpo(ClassifyMore parent,
                        ClassifyMore sub,
                        int entryType);

    /**
     * 上报统计点击
     */
    void reportRoomClick(ClassifyMore parent,
                         ClassifyMore sub,
                         HomeRoom roomInfo,
                         int generalIndex,
                         int roomIndex,
                         int isDanceReplay);


    /**
     * 获取当前房间列表的类型
     */
    String getListPageType();


    /**
     * Category id reported for the given parent and sub pair.
     */
    String getCid(ClassifyMore parent, ClassifyMore sub);

    /**
     * Sub-category id reported alongside the cid for the same pair.
     */
    String getSubCid(ClassifyMore parent, ClassifyMore sub);

    /**
     * 统计
     */
    LiveRoomListParams getMediaParams();
}
