/*
 * Shows one tag page of an audiobook category tab. It reads the tag from the fragment arguments,
 * builds filter state for it, and hands loading to the controller that a subclass supplies through
 * getController; the controller then calls back into the CategoryView methods to fill and restyle
 * the list. onViewCreated builds the view in a fixed order: bind views, set up the list with its
 * load-more footer and exposure tracker, attach the click and scroll listeners, then add the
 * header and empty-state views as list headers. The filters are built on the first showCategories
 * call and bound into the header, and each filter change clears the list and reloads with the
 * shared filter state. onDestroyView drops the header, empty container and filters so a new view
 * builds its own, and lifecycle and parent-page events are passed on to the exposure tracker.
 */
package com.zaltatro.android.audiobook.category;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zaltatro.android.aiRead.playbar.PlayBarHelper;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.BookSubBaseFragment;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.AttrsExpandableHolder;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.AttrsFilterController;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.AttrsItemFactory;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.FilterChangeListener;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.ItemInfo;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterOption;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterSelection;
import com.zaltatro.android.audiobook.contract.CategoryContract;
import com.zaltatro.android.audiobook.helper.AudioBookCache;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.audiobook.entity.AudiobookCategoryModel;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.mainv2.abs.ParentSelectListener;
import com.zaltatro.android.audiobook.mainv2.expose.CategorySubExposeCollector;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.mainv2.expose.RecycleViewExposeDelegate;
import com.zaltatro.android.audiobook.widget.LoadMoreRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.GlideScrollListener;
import com.zaltatro.android.netmusic.discovery.exposure.ListExposureHandler;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.widget.KGLoadEmptyCommonView;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.List;

/**
 * 分类Tab模板页
 */

public abstract class CategoryBaseSubFragment<T> extends BookSubBaseFragment<T> implements
        CategoryContract.CategoryView, FilterChangeListener, ParentSelectListener {
    /**
     * Progress area: showProgress shows it and hides the list while a filter reload runs, and
     * hideProgress reverses that.
     */
    protected View contentView;
    protected KGLoadFailureCommonViewBase errorView;
    protected LoadMoreRecyclerView recyclerView;
    protected AudiobookAlbumAdapter adapter;
    /**
     * Built anew by each loadData call with errorView as its failure view, so it stays null until
     * the first load.
     */
    protected LoadInfo loader = null;
    /**
     * Tag shown by this page, built by readArguments; its id keys the filter state and its name is
     * the identifier that ends the source path.
     */
    protected ProgramPartitionsContentBean.ProgramTagsBean tagBean;
    /**
     * Read from the "key_partition_id" argument, or 0 when the bundle lacks that key.
     */
    protected int partitionId;

    /**
     * Holds the sort filter; it is added to the list as a header and kept invisible until
     * hideProgress or showEmptyContent shows it.
     */
    protected LinearLayout headerView;
    protected AttrsFilterController sortFilter;
    protected AttrsExpandableHolder tagFilter;
    /**
     * Filter state that both filters share and that goes to the controller on every load, so a
     * choice made in either filter shapes the next request.
     */
    protected ItemInfo filterManager;

    /**
     * Message view inside emptyContainer, which is added to the list as a second header below
     * headerView.
     */
    protected KGLoadEmptyCommonView emptyView;
    protected View emptyContentView;
    protected View emptyContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readArguments has to run first because the filter state is created from tagBean's id.
        readArguments();
        filterManager = AttrsItemFactory.createFilterState(tagBean.getTag_id());
        filterManager.tagId = getTagId();
    }

    /**
     * With no arguments the tag becomes id -1 with an empty name; a missing tag id, audio-novel
     * flag or VIP flag reads as 0.
     */
    public void readArguments() {

        Bundle args = getArguments();
        if (args != null) {
            int tagId = args.getInt(AudioBookNavigator.tagIdKey);
            String tagName = args.getString(AudioBookNavigator.tagNameKey);
            partitionId = args.getInt("key_partition_id");
            tagBean = new ProgramPartitionsContentBean.ProgramTagsBean(tagId, tagName);
            int is_audio_novel = args.getInt(AudioBookNavigator.isAudioNovelKey, 0);
            int show_vip = args.getInt(AudioBookNavigator.isShowVipKey, 0);
            tagBean.setIs_audio_novel(is_audio_novel);
            tagBean.setShow_vip(show_vip);
        } else {
            tagBean = new ProgramPartitionsContentBean.ProgramTagsBean(-1, "");
        }
    }

    public ProgramPartitionsContentBean.ProgramTagsBean getTagBean() {
        return tagBean;
    }

    /**
     * Falls back to the arguments while tagBean is not built yet, and returns -1 when there are no
     * arguments either.
     */
    public int getTagId() {
        if (tagBean == null) {
            Bundle args = getArguments();
            if (args != null) {
                return args.getInt(AudioBookNavigator.tagIdKey);
            }
        } else {
            return tagBean.getTag_id();
        }

        return -1;
    }

    protected void loadData() {
        loader = LoadReporter.newBuilder().setFailureView(errorView).build();
        // The first load passes false here, while onItemChanged passes true after a filter change.
        getController().onTagToggled(tagBean, filterManager, false);
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // When offline, no request is made; onResume2 shows the failure view instead.
        if (!MusicStoreUtils.isNetworkAvailable(getContext())) {
            onResume2();
            return;
        }
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.a5l, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupRecyclerView();
        bindListeners();
        // The header views come after setupRecyclerView because they are added to the list as
        // headers.
        ensureHeaderViews();
        StatisticsReporter.onEvent(new StatisticsEvent(KGCommonApplication.getContext(),
                EasyTraceKeys.CATEGORY_SUB_PAGE_SHOW).setIvar1(String.valueOf(getTagId())).setSvar2(CategoryTypeUtil.getTabName(getCategoryId())));
    }

    @Override
    public String getSourcePath() {
        // Appends the tag name to the parent's path, so a parent path "A/B" and tag "X" give
        // "A/B/X"; the parent must be a DelegateFragment or the cast throws.
        return ((DelegateFragment) getParentFragment()).getSourcePath() + "/" + getIdentifier();
    }

    @Override
    public String getIdentifier() {
        return tagBean.getTag_name();
    }

    @Override
    public void pauseImageLoading() {
        super.pauseImageLoading();
        // Pausing image loading also scrolls the list back to the top.
        AudioBookCache.scrollToTop(recyclerView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tagFilter != null) {
            // Filter state is cleared before the references are dropped below.
            tagFilter.clearState();
        }
        if (sortFilter != null) {
            sortFilter.clearState();
        }
        // The header, empty container and filters belong to the old view, so a recreated view
        // builds its own.
        headerView = null;
        emptyContainer = null;
        sortFilter = null;
        tagFilter = null;
        if (getController() != null) {
            // hasSelection gates both load-more and retry, so clearing it here affects those paths
            // on the new view.
            getController().clearSelection();
        }
        if (exposureTracker != null) {
            exposureTracker.release();
        }
    }

    private void bindViews(View view) {
        contentView = view.findViewById(com.zaltatro.android.remix.R.id.c6p);
        errorView = (KGLoadFailureCommonViewBase) view.findViewById(com.zaltatro.android.remix.R.id.d5n);
        recyclerView = (LoadMoreRecyclerView) view.findViewById(android.R.id.list);
    }

    private void setupRecyclerView() {
        this.adapter = new AudiobookAlbumAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addLoadMoreFooter();
        recyclerView.setLoadMoreListener(loadMoreListener);
        recyclerView.setAdapter(adapter);
        PlayBarHelper.attach(this, recyclerView);
        // A new tracker is made for each view and released in onDestroyView.
        exposureTracker = new RecycleViewExposeDelegate();
        exposureTracker.attachCollector(createDataSource(), recyclerView);
    }

    protected ListExposureHandler createDataSource() {
        return new CategorySubExposeCollector(getStatisticsTag(), getSourcePath());
    }

    private String getParentIdentifier() {
        String parentIdentifier = "";
        // Without a DelegateFragment parent the identifier stays empty.
        if (getParentFragment() != null && getParentFragment() instanceof DelegateFragment) {
            parentIdentifier = ((DelegateFragment) getParentFragment()).getIdentifier();
        }
        return parentIdentifier;
    }

    protected String getStatisticsTag() {
        // A parent identifier "P" and tag name "T" give "有声电台-P-T".
        return "有声电台-" + getParentIdentifier() + "-"
                + (tagBean == null ? "" : tagBean.getTag_name());
    }

    private void bindListeners() {

        errorView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                onRetry3();
            }

            @Override
            public void onClick(View v) {
                // Click reporting is wrapped so that a failure there cannot stop the retry.
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        recyclerView.addOnScrollListener(new GlideScrollListener() {
            @Override
            public void handleScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.handleScrollStateChanged(recyclerView, newState);
                // Glide requests pause while the list is dragged or settling and resume once it is
                // idle.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(CategoryBaseSubFragment.this).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(CategoryBaseSubFragment.this).pauseRequests();
                        break;
                }
            }

            @Override
            public void handleScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.handleScrolled(recyclerView, dx, dy);
            }
        });
    }

    protected void initFilters() {
        // The filters are built once per view; onDestroyView nulls both so a new view builds them
        // again.
        if (sortFilter != null && tagFilter != null) return;
        // Each filter gets its own FilterSelection from the audio-novel flag (1 means on) and the
        // category id, checked when the VIP flag is 1; both share filterManager.
        sortFilter = new AttrsFilterController(filterManager,
                new FilterSelection(getTagBean().getIs_audio_novel() == 1, getCategoryId()).setChecked(getTagBean().getShow_vip() == 1));
        tagFilter = new AttrsExpandableHolder(filterManager,
                new FilterSelection(getTagBean().getIs_audio_novel() == 1, getCategoryId()).setChecked(getTagBean().getShow_vip() == 1));

        sortFilter.setContext(getActivity());
        tagFilter.setContext(getActivity());

        sortFilter.setFragment(this);
        tagFilter.setFragment(this);

        List<ProgramPartitionsContentBean.ProgramTagsBean> tagList = getTagList();
        // Tags are set only when the list is non-empty; the base getTagList returns null, so this
        // is skipped unless a subclass supplies tags.
        if (CollectionUtils.isNotEmpty(tagList)) {
            sortFilter.setTags(tagList);
            tagFilter.setTags(tagList);
        }

        sortFilter.bindView(headerView);
        // The sort filter lives in the list header, while the tag filter binds to a view found in
        // the fragment's own layout.
        View tagFilterLayout = $(com.zaltatro.android.remix.R.id.gow);
        tagFilter.bindView(tagFilterLayout);

        // 分类筛选 和 标签高度的 联动
        sortFilter.addListener(tagFilter);
        tagFilter.addListener(sortFilter);

        // 分类变动
        sortFilter.addListener(this);
        tagFilter.addListener(this);
    }


    /**
     * Supplied by each subclass; several callers check it for null before use.
     */
    abstract CategoryContract.TagFilterCallback getController();

    protected List<ProgramPartitionsContentBean.ProgramTagsBean> getTagList() {
        return null;
    }

    /**
     * Defaults to 0; the value goes into FilterSelection and into the tab name sent with the
     * page-show event.
     */
    protected int getCategoryId() {
        return 0;
    }

    @Override
    public void onRetry() {
        waitForFragmentFirstStart();
    }

    /**
     * 换肤后重置Filter
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (sortFilter != null) {
            sortFilter.reset();
        }
        if (tagFilter != null) {
            tagFilter.reset();
        }
    }


    @Override
    public void onItemChanged(FilterOption baseFilterOption) {
        if (getController() != null) {
            showProgress();
            getController().onConfirm();
            adapter.clearData();
            adapter.notifyDataSetChanged();

            getController().onTagToggled(tagBean, filterManager, true);
            if (baseFilterOption.getSortOrder() == 1) {
                postAdjustEmptyHeight();
            }
        }
    }

    @Override
    public void onPanelStateChanged(boolean open) {
        // Only a closing panel triggers the re-size, since the header's height is what the empty
        // area is measured against.
        if (!open) {
            postAdjustEmptyHeight();
        }
    }

    public void clearFilterSelection() {
        if (tagFilter != null) {
            tagFilter.collapseIfShown();
        }
    }

    /**
     * Offline, the footer shows an error text instead of loading; with no controller selection
     * nothing happens; otherwise more items are asked for with the current tag and filter state.
     */
    private LoadMoreRecyclerView.LoadMoreListener loadMoreListener = new LoadMoreRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (!MusicStoreUtils.isNetworkAvailable(getContext())) {
                showMessage(0,
                        KGApplication.getContext().getResources().getString(
                                R.string.kg_audiobook_item_footer_err_tips));
                return;
            }
            if (!getController().hasSelection())
                return;
            getController().onTagSelected(tagBean, filterManager);
        }
    };

    private void ensureHeaderViews() {
        if (headerView == null) {
            // Inflated against the fragment view for layout params but not attached, since the
            // list adds it as a header.
            this.headerView = (LinearLayout) getLayoutInflater()
                    .inflate(com.zaltatro.android.remix.R.layout.a5j, (ViewGroup) getView(), false);
            headerView.setVisibility(View.INVISIBLE);
            recyclerView.addHeaderView(headerView);
        }
        if (emptyContainer == null) {
            emptyContainer = getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.a61, (ViewGroup) getView(), false);
            emptyView = (KGLoadEmptyCommonView) emptyContainer.findViewById(com.zaltatro.android.remix.R.id.a90);
            emptyContentView = emptyContainer.findViewById(com.zaltatro.android.remix.R.id.c6p);
            // Default text of the empty message.
            emptyView.setText("没有相关结果\n试试其他筛选条件吧");
            recyclerView.addHeaderView(emptyContainer);
        }
    }

    /**
     * Hides the empty container, then schedules its height to be recomputed.
     */
    protected void refreshLayout() {
        hideEmptyView();
        postAdjustEmptyHeight();
    }

    /**
     * Shows the empty container and its content area while hiding the message.
     */
    protected void toggleEmptyViews() {
        PlayerUtils.hideViews(emptyView);
        PlayerUtils.showViews(emptyContainer, emptyContentView);
    }

    protected void hideEmptyView() {
        PlayerUtils.hideViews(emptyContainer);
    }

    protected void postAdjustEmptyHeight() {
        if (headerView != null) {
            // Posted so that it runs after layout, when the list and header have real heights.
            headerView.post(new Runnable() {
                @Override
                public void run() {
                    adjustEmptyHeight();
                }
            });
        }
    }

    // Lets the empty view fill the list area below the header.
    private void adjustEmptyHeight() {
        if (recyclerView == null || emptyContainer == null || headerView == null) return;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyContainer.getLayoutParams();
        // For a list 1600 px tall and a header 400 px tall, the empty area gets 1200 px; params
        // are set only when the height changes.
        int emptyHeight = recyclerView.getHeight() - headerView.getHeight();
        if (params.height != emptyHeight) {
            params.height = emptyHeight;
            emptyContainer.setLayoutParams(params);
        }

    }

    @Override
    public void showCategories(AudiobookCategoryModel model) {
        if (model != null) {
            adapter.addData(model.getAlbumsData());
            adapter.notifyDataSetChanged();
        }

        // Builds the filters on the first result only; later calls return early.
        initFilters();
    }

    @Override
    public void showCategoryDetail(AudiobookCategoryModel model) {
        // do nothing
    }


    @Override
    public void setLoadingState(boolean hasMore, boolean scrollReset) {
        recyclerView.onLoadComplete(hasMore, scrollReset);
    }

    @Override
    public void showMessage(final int errorType, String message) {
        // The footer always gets error type 0 together with the given message.
        recyclerView.onLoadError(0, message);
    }

    @Override
    public void refreshView() {
        recyclerView.onDataEmpty();
    }

    /**
     * Shows the list with the empty container but hides its message, and resets the footer to its
     * empty state.
     */
    @Override
    public void showLoading() {
        contentView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        LoadingViewHelper.showLoadingView(loader, errorView);
        toggleEmptyViews();
        recyclerView.onDataEmpty();
    }

    /**
     * Shows the header and the empty message over the list and stops the loader.
     */
    public void showEmptyContent(String... tips) {
        contentView.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(loader, errorView);
        recyclerView.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        emptyContentView.setVisibility(View.GONE);
        headerView.setVisibility(View.VISIBLE);
        LoadingViewHelper.stopLoading(loader);
    }

    /** The contract's content state: the progress view goes and the list shows. */
    @Override
    public void showContent() {
        hideProgress();
    }

    public void showProgress() {
        contentView.setVisibility(View.VISIBLE);
        LoadingViewHelper.showLoadingView(loader, errorView);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows the list and header, stops the loader, then hides the empty container and re-sizes it.
     */
    public void hideProgress() {
        PlayerUtils.hideViews(contentView);
        PlayerUtils.showViews(recyclerView, headerView);
        LoadingViewHelper.showLoadingView(loader, errorView);
        LoadingViewHelper.stopLoading(loader);
        refreshLayout();
    }

    @Override
    public void showTips(String... tips) {
        showEmptyContent(tips);
    }

    @Override
    public void onResume2() {
        LoadingViewHelper.showFailureView(loader, errorView);
        PlayerUtils.hideViews(contentView, recyclerView);
    }

    /**
     * 重试按钮，点击加载需要重新加载
     */
    protected void onRetry3() {
        // Offline, the failure view is shown again; without a controller selection the click does
        // nothing.
        if (!MusicStoreUtils.isNetworkAvailable(getContext())) {
            onResume2();
            return;
        }
        if (!getController().hasSelection()) {
            return;
        }
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (exposureTracker != null) {
            // Items count as visible only while the user-visible hint is set and this fragment is
            // on top.
            exposureTracker.onResume(getUserVisibleHint() && ExposeHelper.isFragmentOnTop(this));
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (exposureTracker != null) {
            exposureTracker.onFragmentResume(getUserVisibleHint());
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (exposureTracker != null) {
            exposureTracker.onFragmentPause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (exposureTracker != null) {
            exposureTracker.onPause();
        }
    }

    private RecycleViewExposeDelegate exposureTracker;

    @Override
    public void onParentSelected(Object to) {
        if (exposureTracker != null) {
            // Visible only when the parent's newly selected page is this fragment.
            exposureTracker.onParentPageSelect(to == this);
        }
    }

}
