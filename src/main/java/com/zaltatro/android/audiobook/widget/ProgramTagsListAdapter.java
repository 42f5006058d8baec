/*
 * An album item built only from a list of program tag partitions. The constructor sets the list
 * and no single value.
 */
package com.zaltatro.android.audiobook.widget;

import com.zaltatro.android.audiobook.AbstractAlbumItem;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;

import java.util.List;

public class ProgramTagsListAdapter extends AbstractAlbumItem<ProgramPartitionsContentBean.ProgramTagsBean> {

    public ProgramTagsListAdapter(List<ProgramPartitionsContentBean.ProgramTagsBean> partitions) {
        setPartitions(partitions);
    }
}
