/*
 * Category page with a single CategoryChannelRecFragment hosted in the container that also serves
 * as the list container. Once the view exists it adds the child, requests tag data and reports a
 * show event carrying the tag id. Tag changes, resume and pause are forwarded to the child.
 */
package com.zaltatro.android.audiobook.categoryRec.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 详情首页Fragment - 只有一个频道 {@link CategoryChannelRecFragment}
 *
 */

@FragmentId(id = 814598627)
public class CategoryMainSingleFragment extends CategoryMainBaseFragment {

    private CategoryChannelRecFragment channelFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b5b, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        addChannelFragment(getArguments());
        requestData();
        // Runs after super.onViewCreated, so tagsBean already holds the id read in onCreate.
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CATEGORY_SINGLE_SHOW).setIvar1(tagsBean.getTag_id()));
    }

    private void addChannelFragment(Bundle arg) {
        // If the child is already attached, only its load-state entity is refreshed, so it is not
        // added a second time.
        if (channelFragment != null && channelFragment.isAdded()) {
            channelFragment.setFilterEntity(getDataEntity());
            return;
        }
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();

        // An existing but detached instance is reused, and a new one is created only when none
        // exists.
        if (channelFragment == null)
            channelFragment = new CategoryChannelRecFragment();
        // Missing parent arguments are replaced by an empty Bundle so the child always has
        // arguments.
        if (arg == null)
            arg = new Bundle();
        channelFragment.setArguments(arg);
        channelFragment.setFilterEntity(getDataEntity());

        // The child is placed in the same container that createContainer returns, so showing the
        // list reveals it.
        tx.add(R.id.iz8, channelFragment);
        tx.commit();
    }

    @Override
    protected ViewGroup createContainer() {
        return (ViewGroup) $(R.id.iz8);
    }

    @Override
    protected void onTagChanged(ProgramTagsModel.TagsBean tagsBean) {
        super.onTagChanged(tagsBean);
        if (channelFragment != null)
            channelFragment.setTagsBean(tagsBean);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (channelFragment != null)
            channelFragment.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (channelFragment != null)
            channelFragment.onFragmentPause();
    }
}
