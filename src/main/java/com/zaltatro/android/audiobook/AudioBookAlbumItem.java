/*
 * Wraps an audiobook album as a single list row that also supplies a navigation item built from
 * the album id, its partition's type name and the row's data index.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.mainv2.navigation.ItemProvider;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;

public class AudioBookAlbumItem extends SingleRowItem<AudioBookAlbumBean> implements ItemProvider {

    public AudioBookAlbumItem(ProgramPartitionsContentBean partitionsBean, AudioBookAlbumBean albumBean){
        setData(albumBean);
        setPartitionsBean(partitionsBean);
    }

    @Override
    public NavItem getItem() {
        return new NavItem(getData().getAlbum_id(), getPartitionsType(), getDataIndex());
    }

    /**
     * Returns an empty string when no partitions bean was set.
     */
    public String getPartitionsType(){
        return partitionsBean != null ? partitionsBean.getType_name() : "";
    }
}
