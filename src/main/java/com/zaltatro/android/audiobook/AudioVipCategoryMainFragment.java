/*
 * Builds a category library page with one swipeable tab per tag. onActivityCreated sets up the
 * title and swipe delegates and creates a FilterTagsPresenter. If the device is online, it asks
 * the presenter for filter tags along with the tag list read from the arguments; if offline, it
 * calls onResume2 instead. When onVipTagsLoaded gets data, it builds one CategoryVipSubFragment
 * per tag, selects the default tab, dispatches the data and fills the filter panel. Page changes
 * go from onPageSelected to onTabSelected, which switches the tab and reports a tab click for
 * every selection after the first.
 */
package com.zaltatro.android.audiobook;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.audiobook.contract.VipTagsListContract;
import com.zaltatro.android.audiobook.category.BaseSelCategoryMainFragment;
import com.zaltatro.android.audiobook.category.CategoryVipSubFragment;
import com.zaltatro.android.audiobook.category.FilterTagsPresenter;
import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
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

import java.util.ArrayList;
import java.util.List;

@FragmentId(value = 381466584)
public class AudioVipCategoryMainFragment extends BaseSelCategoryMainFragment implements VipTagsListContract.VipTagsListView,
        CategoryPageHost, DelegateHelper.DelegateListener {

    /**
     * Created in onActivityCreated, so reload depends on that having run first.
     */
    private FilterTagsPresenter categoryLoader;
    /**
     * The first onTabSelected call after tags are loaded clears this without reporting; every
     * later call reports a tab click.
     */
    private boolean isFirstTabSelect = true;
    /**
     * Starts empty, is replaced by the argument list in readArguments, and is passed to every
     * loadFilterTags request.
     */
    private List<ProgramPartitionsContentBean.ProgramTagsBean> tagBeans = new ArrayList<>();
    /**
     * Stays null until the first successful load, and until then onTabSelected reports nothing; it
     * is indexed by tab position to get the tag id.
     */
    private List<ProgramPartitionsContentBean.ProgramTagsBean> programTags;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupCategoryMode();
        categoryLoader = new FilterTagsPresenter(this);
        // When offline, no tag request is sent.
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            onResume2();
        } else {
            // These are the same values that reload passes, and categoryType 1 matches
            // getCategoryType.
            int status = 0;
            int sort = 0;
            int categoryType = 1;
            categoryLoader.loadFilterTags(createAllTag(status, sort, categoryType), tagBeans);
        }
    }

    /**
     * 统一读取输入参数
     */
    @Override
    public void readArguments() {
        super.readArguments();

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getParcelableArrayList returns null when the key is absent, so the initial
            // empty list can be replaced by null here.
            tagBeans = args.getParcelableArrayList(AudioBookNavigator.tagSubsKey);
            TagFilterHelper.removeEmptySons(tagBeans);
        }
    }

    private void setupCategoryMode() {
        // Both delegates are enabled before initDelegates so it sets them both up; the title calls
        // below need the delegate it creates.
        enableTitleDelegate();

        enableSwipeDelegate(this);
        initDelegates();

        getTitleDelegate().setTitle("分类书库");
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMoreVisible(false);
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View view) {
                // Tapping the title refreshes the tab that is currently shown.
                refreshCurrentTab();
            }
        });
    }

    @Override
    public String getIdentifier() {
        // The base identifier wins when it is non-empty; otherwise categoryName is used, and if
        // that is empty too the fixed page title set in setupCategoryMode is returned.
        String mIdentifier = super.getIdentifier();
        if (!TextUtils.isEmpty(mIdentifier)) {
            return mIdentifier;
        }
        String s = "";
        if (!TextUtils.isEmpty(categoryName)) {
            s = categoryName;
        } else {
            s = "分类书库";
        }
        return s;
    }

    @Override
    protected void reload() {
        // Shows loading and repeats the initial tag request, with no network check.
        showLoading();
        categoryLoader.loadFilterTags(createAllTag(0, 0, 1), tagBeans);
    }

    @Override
    protected int getCategoryType() {
        return 1;
    }

    @Override
    public void onVipTagsLoaded(AudioVipTagsEntity responseEntity) {
        // A null response or null data leaves the page unchanged, including any loading state.
        if (responseEntity != null && responseEntity.getData() != null) {
            tabCount = responseEntity.getData().size();
            programTags = responseEntity.getData();
            // The default tab is computed before the tabs are built, because setupTabs and
            // switchTab both take it.
            defaultTab = findTagIndex(responseEntity.getData());
            // The arguments are passed so that createTabFragment can reuse child fragments that
            // already exist.
            setupTabs(getArguments(), defaultTab, responseEntity.getData());
            updateTabVisibility(responseEntity.getData());
            switchTab(defaultTab);
            if (defaultTab != 0) {
                // The pager jumps without animation, and only when the default tab is not the
                // first one.
                getSwipeDelegate().setCurrentItem(defaultTab, false);
            }
            dispatchData(responseEntity);
            setFilterData(TagFilterHelper.toVipTagItems(responseEntity));
        }
    }

    @Override
    public void onVipTagsUpdated(AudioVipTagsEntity responseEntity) {

    }

    /**
     * p must be a valid index into programTags. For example, after a load the first call reports
     * nothing, and a later call with p=2 reports the tag id of programTags.get(2).
     */
    public void onTabSelected(int p) {
        switchTab(p);
        tabView.setCurrentItem(p);
        if (programTags != null && programTags.size() > 0) {
            if (isFirstTabSelect) {
                isFirstTabSelect = false;
            } else {
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                        EasyTraceKeys.TAB_CLICK)
                        .setIvar1(String.valueOf(programTags.get(p).getTag_id())));
            }
        }
    }


    private void setupTabs(Bundle bd, int defaultTab, List<ProgramPartitionsContentBean.ProgramTagsBean> categoryList) {
        // A null or empty list builds no tabs. Otherwise the page count and tab length both equal
        // the list size, and tabs follow the list order.
        if (categoryList != null && !categoryList.isEmpty()) {
            getSwipeDelegate().setPageCount(categoryList.size());
            tabView.setTabLength(categoryList.size());
            // A new adapter is made on each call and replaces the inherited field, and each page
            // is keyed by getTagKey.
            this.swipeDelegate = new SwipeDelegate.PageAdapter();

            for (ProgramPartitionsContentBean.ProgramTagsBean itemTabe : categoryList) {
                this.swipeDelegate.addPage(this.createTabFragment(bd, itemTabe), itemTabe.getTag_name(), this.getTagKey(itemTabe));
            }

            this.getSwipeDelegate().setShowTabs(true);
            getSwipeDelegate().getTabView().setHScrollTab(true);
            this.getSwipeDelegate().getTabView().setTabIndicatorColor(Color.parseColor("#d3a058"));
            this.getSwipeDelegate().getTabView().setBottomLineVisible(false);
            this.getSwipeDelegate().setAdapter(this.swipeDelegate, defaultTab);
        }
    }

    private CategoryVipSubFragment createTabFragment(Bundle bd, ProgramPartitionsContentBean.ProgramTagsBean tag){
        Bundle temp = new Bundle();
        CategoryVipSubFragment fragment = null;
        // A non-null bundle leads to a lookup of an existing child fragment under the tag key,
        // which is reused; otherwise a new one is made.
        if (bd != null) {
            fragment = (CategoryVipSubFragment) getChildFragmentManager().findFragmentByTag(getTagKey(tag));
        }
        if (fragment == null) {
            fragment = new CategoryVipSubFragment();
        }
        // The arguments are always replaced with a fresh bundle holding the partition id, tag id,
        // tag name and audio-novel flag.
        temp.putInt("key_partition_id", categoryId);
        temp.putInt(AudioBookNavigator.tagIdKey, tag.getTag_id());
        temp.putString(AudioBookNavigator.tagNameKey, tag.getTag_name());
        temp.putInt(AudioBookNavigator.isAudioNovelKey, tag.getIs_audio_novel());
        fragment.setArguments(temp);
        return fragment;
    }

    @Override
    public DelegateFragment getHostFragment() {
        // Child pages reach this fragment through this method; BookSubBaseFragment.startFragment
        // writes into its arguments.
        return this;
    }

    @Override
    public void onPageSelected(int position) {
        // Any throwable from registering is swallowed, so the tab switch always goes ahead.
        try {
            DataCollector.getInstance().register((Object) this);
        } catch (Throwable ignored) {

        }
        onTabSelected(position);
    }
}
