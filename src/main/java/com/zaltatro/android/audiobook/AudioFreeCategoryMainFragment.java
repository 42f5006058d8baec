/*
 * Limited-time-free category page, with one swipeable tab per vip tag. onActivityCreated sets up
 * the title and delegates, creates a VipTagsPresenter, and loads tags only when the network is
 * available; otherwise it shows the network error. showVipTags prepends an "all" tag to the
 * returned list, builds a CategoryFreeSubFragment per tag, selects findTagIndex's tab, then passes
 * the entity to the children and the filter panel. Pager changes arrive through onPageSelected and
 * notifyTabChanged, which also report a tab-click statistic with the selected tag's id.
 */
package com.zaltatro.android.audiobook;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.audiobook.category.BaseSelCategoryMainFragment;
import com.zaltatro.android.audiobook.category.CategoryFreeSubFragment;
import com.zaltatro.android.audiobook.category.VipTagsPresenter;
import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
import com.zaltatro.android.audiobook.contract.VipTagsContract;
import com.zaltatro.android.audiobook.entity.AudioVipTagsEntity;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.List;

@FragmentId(438289826)
public class AudioFreeCategoryMainFragment extends BaseSelCategoryMainFragment
        implements VipTagsContract.VipTagsView, CategoryPageHost, DelegateHelper.DelegateListener {

    private VipTagsPresenter presenter;

    /**
     * Cleared by the first notifyTabChanged call that happens while tagList is non-empty.
     */
    private boolean firstSelection = true;//第一次进来点击选中的tab不进行统计

    /**
     * Tag list with the "all" tag at index 0, so list positions match tab positions in
     * notifyTabChanged.
     */
    private List<ProgramPartitionsContentBean.ProgramTagsBean> tagList;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupCategoryMode();

        // The presenter is created even when offline, so a later reload can use it.
        presenter = new VipTagsPresenter(this);
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showNetworkError();
            return;
        } else {
            presenter.loadVipTags();

        }
    }

    @Override
    public void readArguments() {
        super.readArguments();
    }

    private void setupCategoryMode() {
        initBaseViews();
        enableSwipeDelegate(this);
        initDelegates();
        // Uses the passed category name, or "限时免费" when none was given.
        getTitleDelegate().setTitleText(TextUtils.isEmpty(categoryName) ? "限时免费" : categoryName);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setPlayerIconVisible(false);
        getTitleDelegate().setSearchVisible(false);

        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                // Tapping the title refreshes the tab currently shown.
                refreshCurrentTab();

            }
        });


    }


    @Override
    public String getIdentifier() {
        // Uses the superclass identifier first, then categoryName, then "限时免费".
        String idtStr = super.getIdentifier();
        if (!TextUtils.isEmpty(idtStr)) {
            return idtStr;
        } else {
            if (!TextUtils.isEmpty(categoryName)) {
                idtStr = categoryName;
            } else {
                idtStr = "限时免费";
            }
            return idtStr;
        }
    }

    @Override
    protected void reload() {
        // Checks the network again before loading. The presenter null check covers a reload that
        // arrives before onActivityCreated.
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showNetworkError();
        } else if (presenter != null) {
            presenter.loadVipTags();

        }
    }

    @Override
    protected int getCategoryType() {
        return 2;
    }

    /**
     * Example: the first call at position 0 sends no statistic and clears firstSelection; a later
     * swipe to position 2 reports tagList.get(2)'s tag id. While tagList is null or empty, nothing
     * is reported and the flag stays set.
     */
    public void notifyTabChanged(int position) {
        switchTab(position);
        tabView.setCurrentItem(position);
        if (tagList != null && tagList.size() > 0) {
            if (!firstSelection) {
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.FREE_CATEGORY_TAB_CLICK).setIvar1(String.valueOf(tagList.get(position).getTag_id())));
            } else {
                firstSelection = false;
            }
        }
    }

    /**
     * Builds a fresh adapter sized to the tag list, with the tab strip's bottom line hidden.
     */
    private void setupTabs(Bundle bd, int selectedIndex, List<ProgramPartitionsContentBean.ProgramTagsBean> programTagsSubs) {
        if (programTagsSubs == null || programTagsSubs.isEmpty()) {
            return;
        }
        getSwipeDelegate().setTabCount(programTagsSubs.size());
        tabView.setTabLength(programTagsSubs.size());
        swipeDelegate = new SwipeDelegate.PageAdapter();

        for (ProgramPartitionsContentBean.ProgramTagsBean each : programTagsSubs) {
            CategoryFreeSubFragment fragment = createTabFragment(bd, each);
            swipeDelegate.addPage(fragment, each.getTag_name(), getTagKey(each));
        }

        getSwipeDelegate().setSlideEnabled(true);
        getSwipeDelegate().getSwipeTabView().setHScrollTab(true);
        getSwipeDelegate().getSwipeTabView().setBottomLineVisible(false);
        getSwipeDelegate().setAdapter(swipeDelegate, selectedIndex);
    }

    /**
     * Reuses a child registered under the tag key when arguments exist. Unlike the audiobook page,
     * the audio-novel flag comes from each tag, and no vip flag is passed.
     */
    private CategoryFreeSubFragment createTabFragment(Bundle bd, ProgramPartitionsContentBean.ProgramTagsBean programTags) {
        Bundle fragArg = new Bundle();

        CategoryFreeSubFragment fragment = null;
        if (bd != null) {
            fragment = (CategoryFreeSubFragment) getChildFragmentManager().findFragmentByTag(getTagKey(programTags));
        }
        if (fragment == null) {
            fragment = new CategoryFreeSubFragment();
        }
        fragArg.putInt("key_partition_id", this.categoryId);
        fragArg.putInt(AudioBookNavigator.tagIdKey, programTags.getTag_id());
        fragArg.putInt(AudioBookNavigator.isAudioNovelKey, programTags.getIs_audio_novel());
        fragArg.putString(AudioBookNavigator.tagNameKey, programTags.getTag_name());
        fragment.setArguments(fragArg);
        return fragment;
    }

    @Override
    public void showVipTags(AudioVipTagsEntity audioVipTagsEntity) {
        // Null entity or data leaves the page unchanged.
        if (audioVipTagsEntity == null || audioVipTagsEntity.getData() == null) {
            return;
        }
        tagList = audioVipTagsEntity.getData();
        // The "all" tag is built with zeros for its id, vip and partition values, and is inserted
        // into the entity's own list.
        tagList.add(0, createAllTag(0, 0, 0));
        audioVipTagsEntity.setData(tagList);
        // tabCount includes the "all" tag and is set before switchTab checks its range. Example: 3
        // returned tags give 4 tabs.
        tabCount = audioVipTagsEntity.getData().size();
        defaultTab = findTagIndex(audioVipTagsEntity.getData());
        setupTabs(getArguments(), defaultTab, audioVipTagsEntity.getData());
        updateTabVisibility(audioVipTagsEntity.getData());
        switchTab(defaultTab);
        if (defaultTab != 0) {
            getSwipeDelegate().setCurrentItem(defaultTab, false);
        }
        // Children receive the entity with the "all" tag already included; the filter panel
        // receives items converted from the same entity.
        dispatchData(audioVipTagsEntity);
        setFilterData(TagFilterHelper.toVipTagItems(audioVipTagsEntity));
    }

    @Override
    public DelegateFragment getHostFragment() {
        return this;
    }

    @Override
    public void onPageSelected(int i) {
        // Page tracking failures are swallowed, so the tab change is always handled.
        try {
            DataCollector.getInstance().trackPage(this);
        } catch (Throwable th) {

        }
        notifyTabChanged(i);
    }
}
