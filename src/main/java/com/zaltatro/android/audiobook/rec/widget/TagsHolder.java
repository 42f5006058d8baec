/*
 * Shows a row of tag names from a ProgramTagsListAdapter item and opens the free category for
 * whichever tag is tapped. bindRecItem filters the partitions into tagBeans and hands their names
 * to the HLinearLayoutView. onTabSelected maps the tapped index back into tagBeans, so the names
 * and tagBeans must stay aligned by index.
 */
package com.zaltatro.android.audiobook.rec.widget;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.widget.ProgramTagsListAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

public class TagsHolder extends AudioBookBaseViewHolder implements HLinearLayoutView.OnTabSelectedListener {

    private HLinearLayoutView tagLayout;
    private List<ProgramPartitionsContentBean.ProgramTagsBean> tagBeans;

    public TagsHolder(View itemView, DelegateFragment delegateFragment) {
        super(itemView, delegateFragment);
        tagLayout = (HLinearLayoutView) findView(R.id.iz9);
        tagLayout.setOnTabSelectedListener(this);
    }

    @Override
    public void bind(Object data, int pos) {
        bindRecItem((RadioItem) data, pos);
    }

    private ProgramTagsListAdapter programSource;

    public void bindRecItem(RadioItem data, int pos) {
        super.bind(data, pos);
        programSource = (ProgramTagsListAdapter) data;
        tagBeans = programSource.getPartitions();
        List<String> tagNames = buildTagNames(tagBeans);
        tagLayout.setTagDatas(tagNames);
    }

    /**
     * Keeps a tab that has a non-empty name or a positive id, and replaces tagBeans with the kept
     * tabs so that name i matches tagBeans.get(i). For example, tabs (B, 3), (null, 0) and (null,
     * 7) give the names [B, null] and two kept tabs.
     */
    private List<String> buildTagNames(List<ProgramPartitionsContentBean.ProgramTagsBean> tabs) {
        List<String> tagNames = new ArrayList<String>();
        List<ProgramPartitionsContentBean.ProgramTagsBean> keptTabs = new ArrayList<ProgramPartitionsContentBean.ProgramTagsBean>();
        for (ProgramPartitionsContentBean.ProgramTagsBean tab : tabs) {
            if (!TextUtils.isEmpty(tab.getTag_name()) || tab.getTag_id() > 0) {
                tagNames.add(tab.getTag_name());
                keptTabs.add(tab);
            }
        }
        tagBeans = keptTabs;
        return tagNames;
    }

    @Override
    public void onTabSelected(int index) {
        // The index comes from the layout and is expected to fall within the filtered tagBeans,
        // not the raw partitions.
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AUDIOBOOK_TAG_CLICK).setIvar1(tagBeans.get(index).getTag_name()));
        AudioBookNavigator.openFreeCategory(fragment, tagBeans.get(index).getTag_id());
    }
}
