/*
 * Drives a tabbed category screen. It reads the category id, title and preselected tag from the
 * arguments, then builds a filter panel controller and binds its views in onViewCreated. After the
 * activity is created it finds the tab strip and the four status views, and the show methods
 * switch between loading, content, empty and network-error states. Tab changes go through
 * switchTab, which records currentTab, syncs the filter panel, reports a statistics event and
 * notifies the child fragments held by swipeDelegate. Subclasses fill in swipeDelegate, tabCount,
 * getCategoryType and reload, and the parent forwards resume, pause and data to every child.
 */
package com.zaltatro.android.audiobook.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.AudiobookStateFragment;
import com.zaltatro.android.audiobook.ParentTabListener;
import com.zaltatro.android.audiobook.contract.ViewContract;
import com.zaltatro.android.audiobook.category.filter.panel.FilterChangeListener;
import com.zaltatro.android.audiobook.category.filter.panel.FilterItem;
import com.zaltatro.android.audiobook.category.filter.panel.FilterPanelCallback;
import com.zaltatro.android.audiobook.category.filter.panel.FilterPanelController;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.mainv2.abs.ParentSelectListener;
import com.zaltatro.android.audiobook.widget.SwipeScrollTabView;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGLoadEmptyCommonView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.List;

public abstract class BaseSelCategoryMainFragment extends AudiobookStateFragment
        implements ViewContract.RetryView, DelegateHelper.DelegateListener {

    @Override
    public boolean hasAIMiniBar() {
        return true;
    }

    /** 上面的标签 */
    protected SwipeScrollTabView tabView;
    private View loadingView;
    private View networkErrorView;//网络错误
    private View retryView;
    private KGLoadEmptyCommonView emptyView;
    private View contentLayout;
    protected View themeView;

    protected int defaultTab = -1;
    /**
     * Starts at -1, so no tab counts as selected yet and the first valid switchTab call always
     * goes through.
     */
    protected int currentTab = -1;

    /**
     * Upper bound, exclusive, for the indexes switchTab accepts; with the default 0 every switch
     * is rejected until a subclass sets it.
     */
    protected int tabCount = 0;
    protected SwipeDelegate.PageAdapter swipeDelegate;
    protected int categoryId = 0;
    protected int currentTagId = 0;
    protected String categoryName = null;
    /**
     * Uses the runtime subclass's simple name, so debug logs show which concrete fragment wrote
     * them.
     */
    protected final String logTag = getClass().getSimpleName();

    /** 筛选类的封装 */
    protected FilterPanelController filterPresenter;


    private FilterChangeListener filterListener = new FilterChangeListener() {
        @Override
        public void onFilterChanged(FilterItem filterItem, int viewId) {
            // A null item is ignored; a viewId of -1 means the change carries no tab to jump to.
            if (filterItem == null) {
                return;
            }
            if (viewId != -1) {
                getSwipeDelegate().switchToTab(viewId, true);
            }
        }
    };

    private FilterPanelCallback filterViewProvider = new FilterPanelCallback() {
        @Override
        public View getPanelView() {
            return $(R.id.dfd);
        }

        @Override
        public void onPanelVisibilityChanged(boolean shown, View view) {
        }
    };

    public BaseSelCategoryMainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the controller is built, so a subclass getCategoryType that reads categoryId
        // or currentTagId sees the argument values.
        readArguments();
        filterPresenter = new FilterPanelController(this, CategoryTypeUtil.isVipType(getCategoryType()));
        filterPresenter.setVisibilityListener(filterViewProvider);
        filterPresenter.setChangeListener(filterListener);
    }

    protected void readArguments(){
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getInt(AudioBookNavigator.tagIdKey);
            categoryName = bundle.getString(AudioBookNavigator.categoryTitleKey);
            // A missing key yields -1 and any value of 0 or less is treated as absent, so with no
            // selection the category's own id becomes the current tag; without a bundle both ids
            // stay 0.
            int selectId= bundle.getInt(AudioBookNavigator.selectTagIdKey, -1);
            if (selectId > 0) {
                //定制选中的标签
                currentTagId = selectId;
            } else {
                currentTagId = categoryId;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a5i, container, false);
    }

    protected void refreshCurrentTab() {
        if (swipeDelegate != null) {
            // Assumes currentTab is a valid index and the child is a CategoryBaseSubFragment; it
            // only pauses that child's image loading.
            CategoryBaseSubFragment fragment = (CategoryBaseSubFragment) swipeDelegate.getFragments().get(currentTab);
            if (fragment != null) {
                fragment.pauseImageLoading();
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filterPresenter.initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View container = getView();
        // Must run first: setupCategoryMode, bindRetryListener and every show method dereference
        // the views it assigns.
        bindViews(container);
        setupCategoryMode();
        bindRetryListener();
    }

    protected int getCurrentTagId() {
        return currentTagId;
    }


    private void bindViews(View container) {
        tabView = (SwipeScrollTabView) container.findViewById(R.id.emy);
        loadingView = container.findViewById(R.id.c6p);
        networkErrorView = container.findViewById(R.id.d5n);
        retryView = container.findViewById(R.id.ml);
        emptyView = (KGLoadEmptyCommonView) container.findViewById(R.id.a8o);
        contentLayout = container.findViewById(com.zaltatro.common.R.id.content_layout);
        themeView = container.findViewById(R.id.emz);
    }

    private void setupCategoryMode() {

        tabView.setmIsInCategory(true);
        // The theme overlay view is shown only under a theme skin and hidden otherwise.
        if (!SkinUtils.isThemeSkin()) {
            themeView.setVisibility(View.GONE);
        } else {
            themeView.setVisibility(View.VISIBLE);
        }

    }

    private void bindRetryListener() {
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click tracking errors are swallowed so they can never stop the retry.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                checkNetworkAndRetry(v);
            }

            public void checkNetworkAndRetry(View v) {
                // When offline it shows the error view again instead of calling reload.
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    showNetworkError();
                    return;
                }

                reload();
            }
        });
    }


    /**
     * No-op by default; subclasses override it to refetch after a retry tap.
     */
    protected void reload(){
    };

    protected void updateTabVisibility(List<?> list) {
        // Two or more items show the tab strip and the panel view; null, empty or a single item
        // hides both, since one tab needs no switching.
        if (list != null && list.size() > 1) {
            tabView.setVisibility(View.VISIBLE);
            PlayerUtils.showViews(new View[]{$(R.id.dfd)});
        } else {
            tabView.setVisibility(View.GONE);
            PlayerUtils.hideViews(new View[]{$(R.id.dfd)});
        }
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        //手动调整子fragment的前后台状态
        if (swipeDelegate != null) {
            // Forwards to every child, not only the visible tab.
            List<AbsFrameworkFragment> childFragments = swipeDelegate.getFragments();

            for (AbsFrameworkFragment child : childFragments) {
                child.onFragmentResume();
            }
        }

    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        //手动调整子fragment的前后台状态
        if (swipeDelegate != null) {
            List<AbsFrameworkFragment> childFragments = swipeDelegate.getFragments();

            for (AbsFrameworkFragment child : childFragments) {
                child.onFragmentPause();
            }
        }

    }




    protected void switchTab(int id) {
        //切换为给定的位置
        if (id >= 0 && id < tabCount) {

            // Reselecting the current tab returns early, so the filter sync, statistics event and
            // child notifications do not repeat.
            if (id == currentTab) {

                if (DebugLog.isDebug) {
                    DebugLog.d("CmmCategoryMainFragment", logTag + ".switching to a same tab");
                }
                return;
            }

            //更改当前确定的tab
            currentTab = id;
            notifyFilterTab(id);
            reportTabStatistics(id);
            notifyTabChanged(id);

        } else {
            if (DebugLog.isDebug) {
                DebugLog.d("CmmCategoryMainFragment", logTag + ".switching to a unknown tab");
            }
            return;
        }
    }

    protected void notifyFilterTab(int id) {
        if (filterPresenter != null) {
            filterPresenter.selectPosition(id);
        }
    }


    private void notifyTabChanged(int newOne) {
        //通知tab页面已经切换
        if (swipeDelegate != null) {
            List<AbsFrameworkFragment> fragmentList = swipeDelegate.getFragments();

            AbsFrameworkFragment newManFragment = null;
            // An index outside the child list leaves newManFragment null, and listeners then
            // receive null.
            if (newOne >= 0 && newOne < fragmentList.size()) {
                newManFragment = fragmentList.get(newOne);
            }

            for (AbsFrameworkFragment manFragment : fragmentList) {

                if (manFragment != null && manFragment instanceof ParentTabListener) {
                    ((ParentTabListener) manFragment).onParentTabChanged(newOne);
                }

                // Each select listener gets the newly selected fragment and can compare it with
                // itself to tell whether it became active.
                if (manFragment != null && manFragment instanceof ParentSelectListener) {
                    ((ParentSelectListener) manFragment).onParentSelected(newManFragment);
                }

            }
        }
    }

    /**
     * Broadcasts to every child that implements ParentTabListener; other children are skipped.
     */
    protected void dispatchData(Object data) {
        if (swipeDelegate != null) {
            List<AbsFrameworkFragment> fragmentList = swipeDelegate.getFragments();
            for (AbsFrameworkFragment manFragment : fragmentList) {

                if (manFragment != null && manFragment instanceof ParentTabListener) {
                    ((ParentTabListener) manFragment).onParentDataChanged(data);
                }

            }
        }
    }

    /*
     *   统计切换tab
     */
    private void reportTabStatistics(int id) {

        if (swipeDelegate == null) {
            return;
        }
        // Any failure, such as a wrong cast or a bad index, is caught and logged so statistics
        // never break a tab switch.
        try {
            CategoryBaseSubFragment subFragment = (CategoryBaseSubFragment) swipeDelegate.getFragments().get(id);


            int tagId=subFragment.getTagId();
            StatisticsEvent event = new StatisticsEvent(getContext(), EasyTraceKeys.CATEGORY_TAB_SWITCH);
            // The first variable carries the child's tag id and the second the tab name derived
            // from the category type.
            event.setSvar1(String.valueOf(tagId)).setSvar2(CategoryTypeUtil.getTabName(getCategoryType()));
            StatisticsReporter.report(event);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.e(e);
        }
    }

    /*
     * 获取分类类型
     */
    protected int getCategoryType() {
        // The base returns 0, and this value feeds both the VIP check in onCreate and the tab name
        // in statistics.
        return 0;
    }

    /*
     *  设置筛选数据
     */
    protected void setFilterData(List<FilterItem> filterItems) {
        // Requires onCreate to have built filterPresenter.
        filterPresenter.setItems(filterItems);

    }


    @Override
    public void onDestroyView() {
        if (filterPresenter != null) {
            // Releases the filter panel before the base class tears down the view hierarchy.
            filterPresenter.release();
        }
        super.onDestroyView();

    }



    @Override
    public void onPageScrollStateChanged(int index) {

    }

    @Override
    public void onTabSelected(int index) {

    }

    @Override
    public void onTabReselected(int index) {

    }

    @Override
    public void onRetry() {
        // Retries by waiting for the fragment's first start rather than calling reload directly.
        waitForFragmentFirstStart();
    }

    @Override
    public void showContent() {
        // Each state method shows exactly one of the four views and hides the rest, and all of
        // them need bindViews to have run.
        loadingView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /** The contract's failure state is the network error view. */
    @Override
    public void onResume2() {
        showNetworkError();
    }

    public void showNetworkError() {
        loadingView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // The text is set again on every call, so the empty view always shows this message.
        emptyView.setText("暂无更多内容");
    }

    protected String getTagKey(ProgramPartitionsContentBean.ProgramTagsBean tag) {
        // Joins the tag id and name into one string, for example id 12 and name "A" give "12A".
        return tag.getTag_id() + tag.getTag_name();
    }

    protected ProgramPartitionsContentBean.ProgramTagsBean createAllTag(int current_tag_id, int show_vip, int is_audio_novel) {
        // Builds a synthetic "全部" (all) tag under the given id, carrying the caller's VIP and
        // audio-novel flags.
        ProgramPartitionsContentBean.ProgramTagsBean allTag = new ProgramPartitionsContentBean.ProgramTagsBean(current_tag_id, "全部");
        allTag.setIs_audio_novel(is_audio_novel);
        allTag.setShow_vip(show_vip);
        return allTag;
    }

    protected int findTagIndex(List<ProgramPartitionsContentBean.ProgramTagsBean> programTags) {
        //不合法id
        if (getCurrentTagId() < -1) {
            return 0;
        }
        int size = programTags.size();
        // Returns the first tag whose id equals the current tag id and falls back to 0 when none
        // matches; with ids [5, 8, 9], a current id of 8 gives 1 and 7 gives 0.
        for (int i = 0; i < size; i++) {
            if (getCurrentTagId() == programTags.get(i).getTag_id()) {
                return i;
            }
        }
        return 0;
    }

}
