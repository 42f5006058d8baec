/*
 * Holds one tag group row for BookGridHolder: the selected tag model given at construction and two
 * tag lists, a full one and a featured one. BookGridHolder reads both lists on bind and when the
 * expanded state changes. It shows featuredTags when its adapter is expanded and allTags when it
 * is collapsed.
 */
package com.zaltatro.android.audiobook.categoryRec.adapter;

import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.netmusic.radio.entity.GroupListItem;

import java.util.List;

public class BookTagsItem extends GroupListItem {

    private ProgramTagsModel.TagsBean tagsModel;
    private List<ProgramPartitionsContentBean.ProgramTagsBean> allTags;
    private List<ProgramPartitionsContentBean.ProgramTagsBean> featuredTags;

    public List<ProgramPartitionsContentBean.ProgramTagsBean> getFeaturedTags() {
        return featuredTags;
    }

    public void setFeaturedTags(List<ProgramPartitionsContentBean.ProgramTagsBean> featuredTags) {
        this.featuredTags = featuredTags;
    }

    /**
     * Only the selected tag model is set here; both lists stay null until their setters are
     * called.
     */
    public BookTagsItem(ProgramTagsModel.TagsBean tagsModel) {
        this.tagsModel = tagsModel;
    }

    public ProgramTagsModel.TagsBean getTagsModel() {
        return tagsModel;
    }

    public List<ProgramPartitionsContentBean.ProgramTagsBean> getAllTags() {
        return allTags;
    }

    public void setAllTags(List<ProgramPartitionsContentBean.ProgramTagsBean> allTags) {
        this.allTags = allTags;
    }

    @Override
    public int getViewType() {
        // View type 11 is what routes this row to the grid holder.
        return 11;
    }
}
