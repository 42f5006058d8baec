/*
 * Turns recommendation responses into flat lists of RadioItem rows: title items followed by album,
 * feature or tag rows, in response order. Each builder returns null for a missing or unsuccessful
 * response, or for one with no usable data. buildMainList also sizes each title from the block
 * before it, and at the end numbers every feature row in order.
 */
package com.zaltatro.android.audiobook.mainv2.recommend2;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.VipDataItem;
import com.zaltatro.android.audiobook.VipFeatureItem;
import com.zaltatro.android.audiobook.entity.AlbumsVipBean;
import com.zaltatro.android.audiobook.entity.AudioFreeClassifyRecEntity;
import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.audiobook.entity.AudioVipTagsEntity;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.mainv2.entity.MainTitleItem;
import com.zaltatro.android.audiobook.widget.AlbumsRecListAdapter;
import com.zaltatro.android.audiobook.widget.AlbumsVipListAdapter;
import com.zaltatro.android.audiobook.widget.ProgramTagsListAdapter;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class MainRecommendBuilder {
    /**
     * Each data bean becomes a title, its album rows and, if it has features, one feature row.
     * lastStyle carries the previous bean's layout into the size of the next title.
     */
    public static List<RadioItem> buildMainList(AudioRecVipDataEntity entity) {

        if (entity == null || !entity.isSuccess()) {
            return null;
        }

        if (!entity.isValid()) {
            return null;
        }

        final int size = entity.getData().size();
        List<RadioItem> list = new ArrayList<>();

        int lastStyle = 0;

        for (int i = 0; i < size; i++) {
            AudioRecVipDataEntity.DataBean dataBean = entity.getData().get(i);
            // style is 1 for server style 6, 2 for server style 3 and 0 for anything else.
            int style = getStyleType(dataBean);
            List<AlbumsVipBean> albums = dataBean.getAlbums();
            // Server style 6 blocks show at most 6 albums and style 3 blocks at most 3. An empty
            // album list becomes null, so no album rows follow the title.
            if (dataBean.getStyle() == 6) {
                albums = limitAlbums(albums, 6);
            }

            if (dataBean.getStyle() == 3) {
                albums = limitAlbums(albums, 3);
            }

            MainTitleItem mainTitleItem = new MainTitleItem(dataBean.getModule_name());
            mainTitleItem.setHighlighted(false);
            mainTitleItem.setExpanded(false);
            mainTitleItem.setDataType(49);

            float titleSize;
            float subTitleSize = 17.0f;


            // The subtitle size is 17, except for style 2 blocks, which use 9.5.
            if (style == 2) {
                subTitleSize = 9.5f;
            }

            // The title size follows the previous block: 28 for the first block or after a feature
            // row (lastStyle 3), 26 after style 1 and 20.5 after style 2. For example, a style 6
            // block without features makes the next title 26.
            if (lastStyle == 0) {
                titleSize = 28.0f;
            } else if (lastStyle == 1) {
                titleSize = 26.0f;
            } else if (lastStyle == 2) {
                titleSize = 20.5f;
            } else {
                titleSize = 28.0f;
            }

            mainTitleItem.setTextSizes(titleSize, subTitleSize);
            list.add(mainTitleItem);

            if (albums != null) {

                for (AlbumsVipBean albumsBean : albums) {

                    albumsBean.setCategoryName(dataBean.getModule_name());
                    albumsBean.setType(12);

                    // Every album row gets its own album plus the whole capped album list of its
                    // block. Server style 6 rows hide the rank and use view type 3; all others use
                    // 44.
                    AlbumsVipListAdapter albumsVipListAdapter = new AlbumsVipListAdapter(albumsBean, albums);
                    albumsVipListAdapter.setShowRank(dataBean.getStyle() != 6);
                    albumsVipListAdapter.setViewType(dataBean.getStyle() == 6 ? 3 : 44);
                    list.add(albumsVipListAdapter);
                }
            }

            List<AudioRecVipDataEntity.DataBean.FeatureBean> feature = dataBean.getFeature();
            // Two or more features make one VipDataItem that holds the whole response, with the
            // response's type set to 12; a single feature makes a VipFeatureItem for that feature.
            // Style 0 blocks leave the sizes unset here. Either case sets lastStyle to 3, so the
            // next title is 28.
            if (CollectionUtils.isNotEmpty(feature) && feature.size() > 1) {
                VipDataItem vipDataItem = new VipDataItem();
                if (style == 1) {
                    vipDataItem.setSizes(26.0f, 0.0f);
                } else if (style == 2) {
                    vipDataItem.setSizes(20.5f, 0.0f);
                }
                entity.setType(12);
                vipDataItem.setData(entity);
                list.add(vipDataItem);
                lastStyle = 3;
            } else if (CollectionUtils.isNotEmpty(feature)) {
                VipFeatureItem vipFeatureItem = new VipFeatureItem();
                vipFeatureItem.setFeature(feature.get(0));
                if (style == 1) {
                    vipFeatureItem.setSizes(26.0f, 0.0f);
                } else if (style == 2) {
                    vipFeatureItem.setSizes(20.5f, 0.0f);
                }
                feature.get(0).setType(12);
                list.add(vipFeatureItem);
                lastStyle = 3;
            } else {
                lastStyle = style;
            }
        }

        // Numbering runs after the loop so that it counts feature rows across all blocks.
        assignSerialNumbers(list);

        return list;
    }

    /**
     * Gives feature and data rows the numbers 1, 2, 3 in list order. Title and album rows are
     * skipped and don't use up a number. For example, the sequence title, album, feature, title,
     * data gets 1 and 2.
     */
    private static void assignSerialNumbers(List<RadioItem> radioItemList){
        if (!CollectionUtils.isNotEmpty(radioItemList))
            return;

        int style = 1;
        for (RadioItem radioItem : radioItemList){
            if (radioItem instanceof VipFeatureItem){
                ((VipFeatureItem) radioItem).setStyle(style++);
            }else if (radioItem instanceof VipDataItem){
                ((VipDataItem) radioItem).setStyle(style++);
            }
        }
    }

    private static int getStyleType(AudioRecVipDataEntity.DataBean bean) {

        int type = bean.getStyle();
        int style = 0;

        switch (type) {
            case 6:
                style = 1;
                break;
            case 3:
                style = 2;
                break;
            default:
                style = 0;
                break;
        }

        return style;
    }

    /**
     * Adds one block per tag that has a name and at least one album; a tag with an empty name or
     * no albums adds nothing. Albums with empty names get no row but still receive the category
     * name. Once data exists, the result can be empty but is not null.
     */
    public static List<RadioItem> buildFreeClassifyList(AudioFreeClassifyRecEntity entity) {

        if (entity == null || !entity.isSuccess()) {
            return null;
        }

        List<AudioFreeClassifyRecEntity.DataBean> data = entity.getData();

        if (!CollectionUtils.isNotEmpty(data)) {
            return null;
        }

        List<RadioItem> list = new ArrayList<>();
        int size = data.size();

        for (int i = 0; i < size; i++) {

            if (TextUtils.isEmpty(data.get(i).getTag_name())) {
                continue;
            }

            List<AudioFreeClassifyRecEntity.DataBean.AlbumsBean> albums = data.get(i).getAlbums();

            if (CollectionUtils.isNotEmpty(albums)) {

                MainTitleItem mainTitleItem = new MainTitleItem(data.get(i).getTag_name());
                mainTitleItem.setHighlighted(true);
                mainTitleItem.setExpanded(false);
                mainTitleItem.setDataType(48);
                // The tag id is the value passed to setTopPadding.
                mainTitleItem.setTopPadding(data.get(i).getTag_id());

                mainTitleItem.setTextSizes(26.0f, 17.0f);

                list.add(mainTitleItem);

                for (int j = 0; j < albums.size(); j++) {

                    AudioFreeClassifyRecEntity.DataBean.AlbumsBean albumsBean = albums.get(j);
                    albumsBean.setCategary_name(data.get(i).getTag_name());
                    if (!TextUtils.isEmpty(albumsBean.getAlbum_name())) {
                        AlbumsRecListAdapter albumsRecListAdapter = new AlbumsRecListAdapter(albumsBean, albums);
                        albumsRecListAdapter.setViewType(45);
                        list.add(albumsRecListAdapter);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Produces a list with a single row: one tags adapter with view type 46 and its title shown.
     */
    public static List<RadioItem> buildVipTagsList(AudioVipTagsEntity entity) {

        if (entity == null || !entity.isSuccess()) {
            return null;
        }

        List<ProgramPartitionsContentBean.ProgramTagsBean> data = entity.getData();

        if (!CollectionUtils.isNotEmpty(data)) {
            return null;
        }

        // Copies the tag list so the adapter holds its own list rather than the response's list.
        List<ProgramPartitionsContentBean.ProgramTagsBean> cpTags = new ArrayList<>();
        cpTags.addAll(data);

        List<RadioItem> list = new ArrayList<>();

        ProgramTagsListAdapter programTagsListAdapter = new ProgramTagsListAdapter(cpTags);
        programTagsListAdapter.setViewType(46);
        programTagsListAdapter.setShowTitle(true);
        list.add(programTagsListAdapter);


        return list;
    }

    /**
     * Returns null for a null or empty list. A longer list returns a subList view of its first
     * limitCount entries, which shares the backing list. Any other list is returned as it is.
     */
    private static List<AlbumsVipBean> limitAlbums(List<AlbumsVipBean> albums, int limitCount) {

        if (albums == null || !CollectionUtils.isNotEmpty(albums)) {
            return null;
        }

        if (CollectionUtils.isNotEmpty(albums) && albums.size() > limitCount) {
            return albums.subList(0, limitCount);
        }

        return albums;
    }

}
