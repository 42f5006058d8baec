/*
 * Tag-list header row of type 3 that carries a string value, the partitions and the selected tag,
 * all set through the base setters at construction.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;

import java.util.List;

public class TagsHeaderItem extends AbstractTagItem<String> {

    public TagsHeaderItem(String value, List<ProgramPartitionsContentBean.ProgramTagsBean> partitions,
                          ProgramTagsModel.TagsBean selectedTag) {
        setValue(value);
        setPartitions(partitions);
        setSelectedTag(selectedTag);
    }

    @Override
    public int getType() {
        return 3;
    }
}
