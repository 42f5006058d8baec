/*
 * List item that holds a program tag model, the full tag list and the selected tags, each stored
 * by reference as set. It reports view type 11, and it has tags only when the model exists and the
 * model's tag list is non-empty.
 */
package com.zaltatro.android.audiobook.asset.list;

import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.netmusic.radio.entity.GroupListItem;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

/**
 * 节目tag
 */
public class ProgramTagsItem extends GroupListItem {

    private ProgramTagsModel tagsModel;
    private List<ProgramTagsModel.TagsBean> allTags;
    private List<ProgramTagsModel.TagsBean> selectedTags;

    public List<ProgramTagsModel.TagsBean> getSelectedTags() {
        return selectedTags;
    }

    public void setSelectedTags(List<ProgramTagsModel.TagsBean> selectedTags) {
        this.selectedTags = selectedTags;
    }

    public void setTagsModel(ProgramTagsModel tagsModel) {
        this.tagsModel = tagsModel;
    }

    public void setAllTags(List<ProgramTagsModel.TagsBean> allTags) {
        this.allTags = allTags;
    }

    public List<ProgramTagsModel.TagsBean> getAllTags() {
        return allTags;
    }

    public boolean hasTags() {
        // allTags is not consulted here; only the model's own tag list counts.
        return tagsModel != null && CollectionUtils.isNotEmpty(tagsModel.getTags());
    }

    @Override
    public int getViewType() {
        // The fixed type 11 tells the adapter which row layout to use for this item.
        return 11;
    }



}
