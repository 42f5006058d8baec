/*
 * Base for rows of the program-tag list, which report their kind through TypedItem.getType instead
 * of RadioItem. It holds a generic value, a tag list, partitions and the selected tag, each filled
 * by subclass constructors through the setters.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;

import java.util.List;

public abstract class AbstractTagItem<T> implements TypedItem {

    private T value;

    private List<ProgramTagsModel.TagsBean> tags;

    private List<ProgramPartitionsContentBean.ProgramTagsBean> partitions;

    private ProgramTagsModel.TagsBean selectedTag;

    /**
     * There is no setter for viewType, so the base getType returns 0. Each subclass shown
     * overrides getType with a fixed constant.
     */
    private int viewType;

    public int sortOrder;

    public List<ProgramTagsModel.TagsBean> getTags() {
        return tags;
    }

    public void setTags(List<ProgramTagsModel.TagsBean> tags) {
        this.tags = tags;
    }

    public List<ProgramPartitionsContentBean.ProgramTagsBean> getPartitions() {
        return partitions;
    }

    public void setPartitions(List<ProgramPartitionsContentBean.ProgramTagsBean> partitions) {
        this.partitions = partitions;
    }

    public ProgramTagsModel.TagsBean getSelectedTag() {
        return selectedTag;
    }

    public void setSelectedTag(ProgramTagsModel.TagsBean selectedTag) {
        this.selectedTag = selectedTag;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public int getType() {
        return viewType;
    }
}
