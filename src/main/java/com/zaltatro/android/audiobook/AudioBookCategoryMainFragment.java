/*
 * Audiobook partition category page, showing one swipeable tab per tag. readArguments takes the
 * tag list, partition type and vip flag from the arguments, and starts an ad stay tracker when a
 * valid entity is supplied. onActivityCreated builds the title bar, then sends the
 * TagFilterPresenter an "all" tag built from those values together with the tag list. showItems
 * builds one CategorySubFragment per tag, opens the pager on the index from findTagIndex, and
 * passes the result to the children and the filter panel. reload shows loading and repeats the
 * same presenter call. categoryId, categoryName, tabView, swipeDelegate, tabCount and defaultTab
 * are shared state from BaseSelCategoryMainFragment.
 */
package com.zaltatro.android.audiobook;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.ads.adstat.bi.AdStayEntity;
import com.zaltatro.android.ads.adstat.bi.AdStayTracker;
import com.zaltatro.android.audiobook.category.BaseSelCategoryMainFragment;
import com.zaltatro.android.audiobook.category.CategorySubFragment;
import com.zaltatro.android.audiobook.category.TagFilterPresenter;
import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
import com.zaltatro.android.audiobook.contract.TagsContract;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsResult;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.List;

@FragmentId(671017776)
public class AudioBookCategoryMainFragment extends BaseSelCategoryMainFragment implements TagsContract.TagsView, CategoryPageHost {
    /**
     * Null when the arguments carry no list. Cleaned and flagged in readArguments before the
     * presenter sees it.
     */
    private List<ProgramPartitionsContentBean.ProgramTagsBean> tagList;
    private int partitionType = 0;
    private int vipFlag = 0;
    private TagsContract.TagsCallback presenter;
    /**
     * Set only for a valid ad entity. It is started in readArguments and stopped in onDestroyView.
     */
    private AdStayTracker adStayTracker;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports the page-show event with the category name as svar1.
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.CATEGORY_PAGE_SHOW).setSvar1(categoryName));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title bar and swipe delegate are set up before the presenter exists, so showItems
        // can build tabs as soon as it is called.
        initTitleBar();
        presenter = new TagFilterPresenter(this);
        presenter.onTagsChanged(createAllTag(this.categoryId, this.vipFlag, this.partitionType), this.tagList);
    }

    /**
     * With no arguments, partitionType and vipFlag stay 0 and tagList stays null. The helpers run
     * in order: first remove empty entries, then mark the remaining tags with partitionType.
     */
    @Override
    protected void readArguments() {
        super.readArguments();
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.tagList = bundle.getParcelableArrayList(AudioBookNavigator.tagSubsKey);
            this.partitionType = bundle.getInt(AudioBookNavigator.isAudioNovelKey, 0);
            this.vipFlag = bundle.getInt(AudioBookNavigator.isShowVipKey, 0);
            TagFilterHelper.removeEmptySons(this.tagList);
            TagFilterHelper.setAudioNovelFlag(this.tagList, this.partitionType);
        }

        if (getArguments().getParcelable(AdStayTracker.EXTRA_KEY) != null) {
            AdStayEntity adStayEntity = getArguments().getParcelable(AdStayTracker.EXTRA_KEY);
            // The tracker is created and started only for a valid entity; otherwise adStayTracker
            // stays null and onDestroyView skips stop.
            if (AdStayEntity.isValid(adStayEntity)) {
                adStayTracker = AdStayTracker.of(adStayEntity);
                adStayTracker.start();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adStayTracker != null) {
            adStayTracker.stop();
        }
    }

    private void initTitleBar() {
        initBaseViews();
        enableSwipeDelegate(this);
        initDelegates();

        // Uses the resource title when no category name was passed, otherwise the name itself.
        if (TextUtils.isEmpty(categoryName)) {
            getTitleDelegate().setTitle(R.string.kg_longaudio_new_title);
        } else {
            getTitleDelegate().setTitleText(this.categoryName);
        }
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
        // Uses the superclass identifier first, then categoryName, then the resource title string.
        String idtStr = super.getIdentifier();
        if (!TextUtils.isEmpty(idtStr)) {
            return idtStr;
        } else {
            if (!TextUtils.isEmpty(categoryName)) {
                idtStr = categoryName;
            } else {
                idtStr = getString(R.string.kg_longaudio_new_title);
            }
            return idtStr;
        }
    }

    @Override
    protected void reload() {
        showLoading();
        presenter.onTagsChanged(createAllTag(this.categoryId, this.vipFlag, this.partitionType), this.tagList);
    }

    /**
     * Updates the page state first, then moves the tab strip to match.
     */
    public void selectTab(int tab) {
        switchTab(tab);
        tabView.setCurrentItem(tab);
    }

    @Override
    public void showItems(ProgramPartitionsResult programEntity) {
        if (programEntity == null || programEntity.getTags() == null) {
            return;
        }
        tabCount = programEntity.getTags().size();

        defaultTab = findTagIndex(programEntity.getTags());
        setupTabs(getArguments(), defaultTab, programEntity.getTags());
        updateTabVisibility(programEntity.getTags());
        switchTab(defaultTab);
        if (defaultTab != 0) {
            getSwipeDelegate().setCurrentItem(defaultTab, false);
        }
        // Children receive the full result, and the filter panel gets items converted from it.
        dispatchData(programEntity);
        setFilterData(TagFilterHelper.toPartitionItems(programEntity));
    }

    @Override
    public void hideItems(ProgramPartitionsResult programEntity) {
    }

    /**
     * Builds a fresh adapter per call, sized to the tag list. The tab strip's bottom line is
     * hidden.
     */
    private void setupTabs(Bundle bd, int selectedIndex, List<ProgramPartitionsContentBean.ProgramTagsBean> programTagsSubs) {
        if (programTagsSubs == null || programTagsSubs.isEmpty()) {
            return;
        }
        getSwipeDelegate().setTabCount(programTagsSubs.size());
        tabView.setTabLength(programTagsSubs.size());
        swipeDelegate = new SwipeDelegate.PageAdapter();

        for (ProgramPartitionsContentBean.ProgramTagsBean each : programTagsSubs) {
            CategorySubFragment fragment = createTabFragment(bd, each);
            // getTagKey is also the fragment tag that createTabFragment looks up when restoring.
            swipeDelegate.addPage(fragment, each.getTag_name(), getTagKey(each));
        }

        getSwipeDelegate().setSlideEnabled(true);
        getSwipeDelegate().getSwipeTabView().setHScrollTab(true);
        getSwipeDelegate().getSwipeTabView().setBottomLineVisible(false);
        getSwipeDelegate().setAdapter(swipeDelegate, selectedIndex);
    }

    /**
     * Reuses a child registered under the tag key when arguments exist. Arguments carry the
     * partition id, tag id and name, the page's partition type, and that tag's own show_vip value.
     */
    private CategorySubFragment createTabFragment(Bundle bd, ProgramPartitionsContentBean.ProgramTagsBean programTags) {
        Bundle fragArg = new Bundle();

        CategorySubFragment fragment = null;
        if (bd != null) {
            fragment = (CategorySubFragment) getChildFragmentManager().findFragmentByTag(getTagKey(programTags));
        }
        if (fragment == null) {
            fragment = new CategorySubFragment();
        }
        fragArg.putInt("key_partition_id", this.categoryId);
        fragArg.putInt(AudioBookNavigator.tagIdKey, programTags.getTag_id());
        fragArg.putString(AudioBookNavigator.tagNameKey, programTags.getTag_name());
        fragArg.putInt(AudioBookNavigator.isAudioNovelKey, this.partitionType);
        fragArg.putInt(AudioBookNavigator.isShowVipKey, programTags.getShow_vip());
        fragment.setArguments(fragArg);
        return fragment;
    }

    @Override
    public DelegateFragment getHostFragment() {
        return this;
    }

    @Override
    public void onPageSelected(int i) {
        // Page tracking failures are swallowed, so tab selection always runs.
        try {
            DataCollector.getInstance().trackPage(this);
        } catch (Throwable th) {
        }
        selectTab(i);
    }
}
