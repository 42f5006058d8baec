/*
 * Turns one page of daily-recommend albums into list rows. These are a title row with data type 1,
 * one album row with view type 51 per album, and a spacer row when the entity reports more than
 * one page. All album rows share one content bean. Before building the rows it also stores the
 * albums in AudioBookCache under the daily-recommend name.
 */
package com.zaltatro.android.audiobook.partition;

import com.zaltatro.android.audiobook.AudioBookAlbumItem;
import com.zaltatro.android.audiobook.PartitionTitleItem;
import com.zaltatro.android.audiobook.SpacerItem;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.entity.AudioBookTingTabRecEntitiy;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.helper.AudioBookCache;
import com.zaltatro.android.audiobook.helper.AudioBookTabNames;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PartitionItemBuilder {

    public static List<RadioItem> buildPartitionItems(AudioBookTingTabRecEntitiy recEntitiy,
            List<AudioBookAlbumBean> albumBeans) {
        // A null or empty album list returns null before recEntitiy is used; otherwise recEntitiy
        // must be non-null.
        if (!CollectionUtils.isNotEmpty(albumBeans)) {
            return null;
        }
        ProgramPartitionsContentBean contentBean = new ProgramPartitionsContentBean();

        contentBean.setType(AudioBookTabNames.dailyRecommend);
        contentBean.setAlbums(albumBeans);
        List<RadioItem> items = new ArrayList<>();
        PartitionTitleItem partitionTitleItem = new PartitionTitleItem(contentBean, contentBean.getType());
        partitionTitleItem.setDataType(1);
        items.add(partitionTitleItem);
        AudioBookCache.saveAlbums(albumBeans, AudioBookTabNames.dailyRecommend);
        //开始专辑item
        for (AudioBookAlbumBean item : albumBeans) {
            AudioBookAlbumItem audioBookAlbumItem = new AudioBookAlbumItem(contentBean, item);
            audioBookAlbumItem.setViewType(51);
            items.add(audioBookAlbumItem);
        }
        if (recEntitiy.isMoreThanOnePage()) {
            items.add(new SpacerItem());
        }
        return items;
    }

}
