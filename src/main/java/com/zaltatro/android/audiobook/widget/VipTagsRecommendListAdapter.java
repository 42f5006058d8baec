/*
 * Holds a VIP tag-recommendation entity as an expanded album item and reports which albums the
 * module exposed whenever its data changes. setDataBean swaps the data and triggers the report.
 * buildAlbumItems turns the album list into navigation items carrying the category title and a
 * 1-based rank.
 */
package com.zaltatro.android.audiobook.widget;

import com.zaltatro.android.audiobook.AbstractAlbumItem;
import com.zaltatro.android.audiobook.entity.AudioVipTagsRecommendEntity;
import com.zaltatro.android.audiobook.entity.CmmBookAlbum;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.audiobook.mainv2.navigation.NavTitles;
import com.zaltatro.android.audiobook.mainv2.recommend2.GuessLikeUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP基于标签的推荐列表
 */
public class VipTagsRecommendListAdapter extends AbstractAlbumItem<AudioVipTagsRecommendEntity> {

    AudioVipTagsRecommendEntity.DataBean dataBean;

    public VipTagsRecommendListAdapter(AudioVipTagsRecommendEntity value) {
        setValue(value);
        setExpanded(true);
    }
    public void setDataBean(AudioVipTagsRecommendEntity.DataBean bean , String whichTab) {
        boolean notifyData = false;
        // Compares by reference. Setting the same bean again reports nothing, while an equal but
        // new bean reports again. Changing to null also reports, with an empty list.
        if (dataBean != bean) {
            notifyData = true;
        }
        dataBean = bean;
        if (notifyData) {
            NavStatistics.exposeModuleAsync(buildAlbumItems(), whichTab);
        }
    }

    public List<NavItem> buildAlbumItems() {
        List<NavItem> list = new ArrayList<>();
        if (dataBean != null && CollectionUtils.isNotEmpty(dataBean.getAlbums())) {
            List<CmmBookAlbum> albums = GuessLikeUtils.takeValidAlbums(dataBean.getAlbums(), 3);
            for (CmmBookAlbum album : albums) {
                // Rank comes from indexOf, so two equal albums both get the rank of the first one.
                list.add(new NavItem(album.getAlbum_id(), NavTitles.buildCategoryTitle(dataBean), albums.indexOf(album) + 1));
            }
        }
        return list;
    }
}
