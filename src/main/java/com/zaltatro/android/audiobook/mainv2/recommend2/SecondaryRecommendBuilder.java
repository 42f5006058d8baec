/*
 * Builds the row lists for secondary recommendation pages and for a guess-you-like list. They
 * follow the main builder's title-then-rows shape, but titles are not sized from their neighbours
 * and feature rows are not numbered. Unusable rows are dropped: albums with negative ids or empty
 * names, and features without a positive album id.
 */
package com.zaltatro.android.audiobook.mainv2.recommend2;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.VipDataItem;
import com.zaltatro.android.audiobook.VipFeatureItem;
import com.zaltatro.android.audiobook.entity.AduioGuessLikeDataBean;
import com.zaltatro.android.audiobook.entity.AlbumsVipBean;
import com.zaltatro.android.audiobook.entity.AudioGuessItemLikeData;
import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.audiobook.helper.AudioBookTabNames;
import com.zaltatro.android.audiobook.mainv2.entity.MainTitleItem;
import com.zaltatro.android.audiobook.widget.AlbumsVipListAdapter;
import com.zaltatro.android.audiobook.widget.GuessLikeListAdapter;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SecondaryRecommendBuilder {

    /**
     * Returns null for a missing, failed or invalid response. Otherwise it adds one title per
     * named module, up to 6 album rows and at most one feature row.
     */
    public static List<RadioItem> buildSecondaryList(AudioRecVipDataEntity entity) {

        if (entity == null || !entity.isSuccess()) {
            return null;
        }

        if (!entity.isValid()) {
            return null;
        }

        List<RadioItem> list = new ArrayList<>();
        int datasetSize = entity.getData().size();

        for (int i = 0; i < datasetSize; i++) {

            final AudioRecVipDataEntity.DataBean dataBean = entity.getData().get(i);

            // A module with an empty name is skipped entirely, along with its albums and features.
            if (TextUtils.isEmpty(dataBean.getModule_name())) {
                continue;
            }

            List<AlbumsVipBean> albums = limitAlbums(dataBean.getAlbums(), 6);

            MainTitleItem mainTitleItem = new MainTitleItem(dataBean.getModule_name());
            // Only the bean at position 0 gets the smaller title size of 23. If that bean is
            // skipped, every title shown is 28.
            if (i == 0) {
                mainTitleItem.setTextSizes(23.0f, 17.0f);
            } else {
                mainTitleItem.setTextSizes(28.0f, 17.0f);
            }
            mainTitleItem.setExpanded(true);
            list.add(mainTitleItem);

            if (albums != null) {
                int size = albums.size();
                for (int j = 0; j < size; j++) {

                    AlbumsVipBean albumsBean = albums.get(j);

                    // Albums with id 0 are kept here, while features need a positive album id.
                    if (albumsBean.getAlbum_id() < 0 || TextUtils.isEmpty(albumsBean.getAlbum_name())) {
                        continue;
                    }

                    albumsBean.setCategoryName(dataBean.getModule_name());
                    albumsBean.setType(11);

                    // Each row carries its own album and the capped list of up to 6.
                    AlbumsVipListAdapter albumsVipListAdapter = new AlbumsVipListAdapter(albumsBean, albums);

                    albumsVipListAdapter.setViewType(3);

                    list.add(albumsVipListAdapter);
                }
            }

            List<AudioRecVipDataEntity.DataBean.FeatureBean> feature = filterValidFeatures(dataBean.getFeature());
            // Two or more valid features make a VipDataItem that holds the whole response, with
            // its type set to 11. Exactly one feature makes a VipFeatureItem.
            if (CollectionUtils.isNotEmpty(feature) && feature.size() > 1) {
                VipDataItem vipDataItem = new VipDataItem();
                vipDataItem.setData(entity);
                entity.setType(11);
                list.add(vipDataItem);
            } else if (CollectionUtils.isNotEmpty(feature)) {
                VipFeatureItem vipFeatureItem = new VipFeatureItem();
                feature.get(0).setType(11);
                vipFeatureItem.setFeature(feature.get(0));
                list.add(vipFeatureItem);
            }

        }

        return list;
    }

    private static List<AlbumsVipBean> limitAlbums(List<AlbumsVipBean> albums, int limitCount) {

        if (albums == null || !CollectionUtils.isNotEmpty(albums)) {
            return null;
        }

        if (CollectionUtils.isNotEmpty(albums) && albums.size() > limitCount) {
            return albums.subList(0, limitCount);
        }

        return albums;
    }


    /**
     * Never returns null. A null or empty input gives an empty list, and only items with an album
     * id above 0 are kept, in their original order.
     */
    private static List<AudioRecVipDataEntity.DataBean.FeatureBean> filterValidFeatures(List<AudioRecVipDataEntity
            .DataBean.FeatureBean> features) {
        List<AudioRecVipDataEntity.DataBean.FeatureBean> finalFeatures = new ArrayList<>();

        if (!CollectionUtils.isNotEmpty(features)) {
            return finalFeatures;
        }

        for (AudioRecVipDataEntity.DataBean.FeatureBean item : features) {
            if (item.getAlbum_id() > 0) {
                finalFeatures.add(item);
            }
        }

        return finalFeatures;
    }

    /**
     * Returns null when the response is missing or failed, or when its data list is empty.
     * Otherwise it returns an optional vipSelection header, then one row with view type 43 for
     * each item that GuessLikeUtils does not reject. If every item is rejected, the list can hold
     * only the header, or be empty.
     */
    public static List<RadioItem> buildGuessLikeList(AduioGuessLikeDataBean entity, boolean isShowHeader) {

        if (entity == null || !entity.isSuccess()) {
            return null;
        }
        List<AudioGuessItemLikeData> list = entity.getData().getData_list();

        if (!CollectionUtils.isNotEmpty(list)) {
            return null;
        }

        List<RadioItem> mainDataList = new ArrayList<>();

        if (isShowHeader) {
            MainTitleItem mainTitleItem = new MainTitleItem(AudioBookTabNames.vipSelection);
            mainTitleItem.setExpanded(true);
            mainTitleItem.setTextSizes(28.0f, 9.5f);
            mainDataList.add(mainTitleItem);
        }

        for (AudioGuessItemLikeData data : list) {
            if (GuessLikeUtils.isInvalidItem(data)) {
                continue;
            }
            GuessLikeListAdapter guessLikeListAdapter = new GuessLikeListAdapter(data);
            guessLikeListAdapter.setViewType(43);
            guessLikeListAdapter.setReason(AudioBookTabNames.vipSelection);
            guessLikeListAdapter.setShowTitle(true);
            mainDataList.add(guessLikeListAdapter);
        }

        return mainDataList;
    }

}
