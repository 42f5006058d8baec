/*
 * Shows an audiobook category's recommendation page: a banner on top and a 12-column grid of
 * sub-tag, partition and categorical items loaded through a BookRecPresenter. Arguments read in
 * onCreate fix the tag and novel type. onViewCreated builds the views and adapter and starts the
 * load, and the presenter answers through showPartitionRec, showCategoricalRec and the loading,
 * content and error callbacks. A loaded banner triggers a recommendation refresh. Click and
 * exposure statistics go to StatisticsReporter, partly driven by RecordHolder events that are
 * filtered to this instance.
 */
package com.zaltatro.android.audiobook.categoryRec.main;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.aiRead.playbar.PlayBarHelper;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.BookContentItem;
import com.zaltatro.android.audiobook.categoryRec.AdLoadStateChecker;
import com.zaltatro.android.audiobook.categoryRec.BookRecPresenterImpl;
import com.zaltatro.android.audiobook.categoryRec.CategoryUtils;
import com.zaltatro.android.audiobook.categoryRec.VipAdPresenter;
import com.zaltatro.android.audiobook.categoryRec.adapter.CategoryRecAdapter;
import com.zaltatro.android.audiobook.categoryRec.adapter.contract.ItemCallback;
import com.zaltatro.android.audiobook.categoryRec.adapter.contract.ItemListener;
import com.zaltatro.android.audiobook.categoryRec.banner.AbsRadioBannerFragment;
import com.zaltatro.android.audiobook.categoryRec.banner.BannerPresenter;
import com.zaltatro.android.audiobook.categoryRec.contract.CategoryRecContract;
import com.zaltatro.android.audiobook.categoryRec.data.CategoryRecItemBuilder;
import com.zaltatro.android.audiobook.categoryRec.entity.BookCatrgoricalRecEntity;
import com.zaltatro.android.audiobook.categoryRec.entity.BookFeatureBean;
import com.zaltatro.android.audiobook.categoryRec.entity.BookPartitionRecEntity;
import com.zaltatro.android.audiobook.categoryRec.event.RecordHolder;
import com.zaltatro.android.audiobook.entity.AudioBookVipAdData;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.mainv2.ExposureCollector;
import com.zaltatro.android.audiobook.mainv2.expose.RecycleViewExposeDelegate;
import com.zaltatro.android.audiobook.rec.holder.GridDividerDecoration;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookSourcePaths;
import com.zaltatro.android.audiobook.helper.CategoryNavigator;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.netmusic.radio.entity.GroupListItem;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view and as the ItemCallback whose objects are banner ad entries.
 */
@FragmentId(id = 645961583)
public class CategoryChannelRecFragment extends AbsRadioBannerFragment
        implements CategoryRecContract.BookRecView, ItemCallback {

    private KGLoadFailureCommonView1 failureView;
    private KGBookRecRecyclerView recyclerView;
    private CategoryRecAdapter adapter;

    private CategoryRecContract.BookRecPresenter presenter;
    private RecycleViewExposeDelegate mainPresenter;


    private View contentContainer;

    private LoadInfo loadInfo = null;
    private final int statPosition=5;

    /**
     * Starts as an empty bean; readArguments fills it only while its tag id is empty, and
     * setTagsBean replaces it whole.
     */
    protected ProgramTagsModel.TagsBean tagsBean = new ProgramTagsModel.TagsBean();
    /**
     * Read from the key_novel_type argument with a default of 0. It is passed with the tag id to
     * every load and to the banner params, and it selects the source tag.
     */
    private int novelType = 0;
    /**
     * Click handler for BookContentItem that is given to the adapter. Without network it does
     * nothing. Otherwise it sets the item's data type to 32, redraws the list and asks the
     * presenter to load recommendations for the current tag if needed.
     */
    private ItemListener<BookContentItem> dataCallback = new ItemListener<BookContentItem>() {

        @Override
        public void onItemClick(BookContentItem t) {
            if (!MusicStoreUtils.checkNetwork(getActivity())) {
                return;
            }
            t.setDataType(32);

            adapter.notifyDataSetChanged();
            presenter.loadRecIfNeeded(tagsBean.getTag_id(), novelType);
        }
    };

    /**
     * The object must be a banner AudioAdData, or the cast throws.
     */
    @Override
    public void onItemClick(Object o) {
        handleBannerClick((AudioBookVipAdData.AudioAdData) o);
    }

    @Override
    public void onItemAction(Object o) {
        reportBannerShow((AudioBookVipAdData.AudioAdData) o);
    }

    public CategoryChannelRecFragment() {
        setInvokeFragmentFirstStartBySelf();
    }

    /**
     * Resumes only while the parent is the launcher's current fragment and this page is selected.
     */
    @Override
    protected boolean canResume() {
        return FragmentLauncher.getCurrentFragment() == getParentFragment() && selected;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        presenter = new BookRecPresenterImpl(this);
        // Registration enables onEventMainThread. It is undone in onDestroy rather than
        // onDestroyView, so events can still arrive after the view is gone.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b5c, container, false);
        return view;
    }

    /**
     * The loader captures the tag id and novel type at this moment; setTagsBean does not pass a
     * new tag to it.
     */
    @Override
    public void initBanner() {
        VipAdPresenter bannerPresenter = new VipAdPresenter(bannerView);
        bannerPresenter.setParams(tagsBean.getTag_id(),novelType);
        bannerLoader = bannerPresenter;
    }

    @Override
    public void initData() {

        // A fresh BannerPresenter receives this fragment and the current bannerLoader; its 5dp top
        // margin is converted to pixels here.
        BannerPresenter bannerView = new BannerPresenter(getContext(),  this) ;
        this.bannerView = bannerView;
        bannerView.setLoader(bannerLoader);
        bannerView.setTopMargin(DisplayUtils.dp2px(5.0F));

    }

    /**
     * Null data is ignored. Type 1 opens the redirect URL in a web page, and type 0 opens the
     * album detail with the source path plus a banner suffix. Any other type navigates nowhere but
     * is still reported.
     */
    public void handleBannerClick(AudioBookVipAdData.AudioAdData data) {
        if (data == null) return;
        if (data.getFunction_type() == 1) {
            KugouWebUtils.openWebFragment(data.getTitle(), data.getRedirect_url());
        } else if (data.getFunction_type() == 0) {
            AudioBookNavigator.openAlbumDetailWithReplaceSource(this,
                    data.getAlbum_id(), getSourcePath()+"顶部banner");
        }
        // Reports the tag id, album id, redirect URL made null-safe, and source tag;
        // reportBannerShow sends the same fields under the show key.
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CATEGORY_REC_BANNER_CLICK)
                .setIvar1(releaseBanner())
                .setIvarr2(String.valueOf(data.getAlbum_id()))
                .setSvar1(StringUtils.safeString(data.getRedirect_url()))
                .setSvar2(getSourceTag()));

    }

    public void reportBannerShow(AudioBookVipAdData.AudioAdData data) {
        if (data == null) return;
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CATEGORY_REC_BANNER_SHOW)
                .setIvar1(releaseBanner())
                .setIvarr2(String.valueOf(data.getAlbum_id()))
                .setSvar1(StringUtils.safeString(data.getRedirect_url()))
                .setSvar2(getSourceTag()));
    }

    @Override
    public void onBannerLoaded() {
        super.onBannerLoaded();
        presenter.refreshRec();

    }


    /**
     * Rebuilds the sub-tag items at once; the presenter refresh is skipped before onCreate has
     * created the presenter.
     */
    public void setTagsBean(ProgramTagsModel.TagsBean tagsBean) {
        this.tagsBean = tagsBean;
        refreshData();
        if(presenter!=null)
            presenter.refreshRec();
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view = getView();
        // initViews must come first, because setupAdapter, loadInfo and refreshData all use the
        // views it finds, and refreshData also needs the adapter from setupAdapter.
        initViews(view);
        setupAdapter();
        startBannerRunning();
        refreshData();
        // A page-show report deferred by onParentPageSelected before the view existed is sent once
        // here.
        if(needsStatReport) {
            needsStatReport=false;
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CATEGORY_REC_PAGE_SHOW)
                .setIvar1(tagsBean.getTag_id())
                .setSvar1(getSourceTag()));
    }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {

             novelType = bundle.getInt("key_novel_type", 0);
            if(TextUtils.isEmpty(tagsBean.getTag_id())) {
                // A missing tag id key yields 0, so the tag id becomes "0"; the tag name may be
                // null.
                int tagId = bundle.getInt(AudioBookNavigator.tagIdKey);
                String tagName = bundle.getString(AudioBookNavigator.tagNameKey);
                tagsBean.setTag_id(String.valueOf(tagId));
                tagsBean.setTag_name(tagName);
            }
        }
        sourceTag= CategoryUtils.getGenderName(novelType);

    }

    protected void startBannerRunning() {
        // loadInfo is rebuilt around the failure view on every start, which happens on view
        // creation and on retry; the show methods below all use it.
        loadInfo = LoadReporter.newBuilder().setFailureView(failureView).build();

        presenter.loadRec(tagsBean.getTag_id(), novelType);
    }


    /**
     * Scrolls the list back to the top, but only when the list and adapter exist and the list has
     * items.
     */
    public void stopBannerRunning() {
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    public void onEventMainThread(RecordHolder holder) {
        // Events meant for other receivers are skipped: the payload must be this very instance.
        if(this!=holder.getPayload()) return;
        int id=holder.getId();
        // event 1 carries a feature album, event 2 an item position
        if(id==1) {
            BookFeatureBean book= (BookFeatureBean) holder.getData();
            if(book==null) return;
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CATEGORY_REC_FEATURE_CLICK)
                    .setIvar1(releaseBanner())
                    .setIvarr2(String.valueOf(book.getAlbum_id()))
                    .setSvar1(StringUtils.safeString(book.getRedirect_url()))
                    .setSvar2(getSourceTag()));
    }
        else if(id==2)
        {
            int itemPosition=holder.getPosition();
            // Position 0 gets its own event without a position value; every other position is sent
            // with it.
            if(itemPosition==0) {
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CATEGORY_REC_FIRST_ITEM_EXPOSE)
                        .setIvar1(releaseBanner())
                        .setSvar1(getSourceTag()));
            }
            else {
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CATEGORY_REC_ITEM_EXPOSE)
                        .setIvar1(releaseBanner())
                        .setIvarr2(String.valueOf(itemPosition))
                        .setSvar1(getSourceTag()));
            }
        }
      }

    /**
     * Opens the category page at the chosen sub-tag position, then reports the tag id and that
     * position.
     */
    public void onSubTagSelected(int position) {

        CategoryNavigator.openAudioBookCategory(this,tagsBean,position);
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CATEGORY_REC_SUB_TAG_CLICK)
                .setIvar1(tagsBean.getTag_id())
                .setIvarr2(String.valueOf(position))
                .setSvar1(getSourceTag()));
    }

    /**
     * Returns the current tag id, which is sent as the first integer field of every banner,
     * feature and exposure report.
     */
    public String releaseBanner() {
        return tagsBean.getTag_id();
    }
    public String getSourceTag() {
        return sourceTag;
    }

    /**
     * Set in readArguments from the novel type; when it is empty, getSourcePath falls back to the
     * parent's path.
     */
    private String sourceTag="";
    /**
     * Set when the parent selects this page before it is alive; cleared when onViewCreated sends
     * the pending report.
     */
    private boolean needsStatReport=false;

    private void initViews(View view) {
        contentContainer = view.findViewById(R.id.c6p);
        failureView = (KGLoadFailureCommonView1) view.findViewById(R.id.d5n);
        recyclerView = (KGBookRecRecyclerView) $(com.zaltatro.common.R.id.recycler_view);

        recyclerView.setPadding(0, 0, 0, getListPaddingBottom());

        failureView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                onRetryClick();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking must never break the click itself
                }
                handleClick(v);
            }
        });
    }

    /**
     * Uses the device's bottom bar height, or a fixed dimension when that height is zero or less.
     */
    private int getListPaddingBottom() {
        int ret=DeviceUtil.getBottomBarHeight();
        if(ret<=0)
            ret=getResources().getDimensionPixelSize(R.dimen.eh);
       return ret;
    }

    private void setupAdapter() {

        adapter = new CategoryRecAdapter(this, dataCallback);
        // The same adapter also serves as the superclass's banner adapter.
        bannerAdapter = adapter;
        // Seeds the list with one group item of view type 2 before the banner view is added and
        // before any data arrives.
        ArrayList<RadioItem> items = new ArrayList<>();
        items.add(new GroupListItem() {
            @Override
            public int getViewType() {
                return 2;
            }
        });
        adapter.setItems(items);

        addBannerView();

        enablePlayListenPartBarDelegate(recyclerView);
        adapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        addListDecoration();

        // The 12-span layout matches the 12 passed to the divider decoration.
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setHorizontalFadingEdgeEnabled(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        PlayBarHelper.attach(this, recyclerView);

        //data expose setup
        mainPresenter = new RecycleViewExposeDelegate();
        // Exposure is collected under a fixed page name and the current source path; the delegate
        // is released in onDestroyView.
        mainPresenter.attachCollector(new ExposureCollector("分类综合页", getSourcePath()), recyclerView);
    }


    private void refreshData()
    {
        // Only a tag with sub-categories rebuilds the sub-tag items; otherwise, or before
        // setupAdapter, the earlier items stay.
        if (CategoryUtils.hasSubCategories(tagsBean))  {
            if(adapter!=null) {
                adapter.setPartitionItems(CategoryRecItemBuilder.buildTagItems(tagsBean, novelType));
                adapter.notifyDataSetChanged();

            }
        }
    }
    private void addListDecoration() {
        recyclerView.addItemDecoration(new GridDividerDecoration(12));
    }

    /**
     * Each item's width is adapter.getSpanSizeAt out of 12 spans. An item with span 4 takes a
     * third of a row, so three fit side by side, and span 12 fills the row.
     */
    private GridLayoutManager createLayoutManager() {
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 12);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return adapter.getSpanSizeAt(i);
            }
        });
        return gridLayoutManager;
    }

    @Override
    public void showPartitionRec(BookPartitionRecEntity partitionRecEntity) {

        // A null or failed result leaves the current items on screen.
        if (partitionRecEntity != null && partitionRecEntity.isSuccess()) {
            List<RadioItem> list=
                    CategoryRecItemBuilder.buildPartitionItems(partitionRecEntity,this);
            adapter.setTagItems(list);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void showCategoricalRec(BookCatrgoricalRecEntity categoricalRec) {
        // Only a valid result replaces the categorical items; invalid input changes nothing.
        if (categoricalRec != null && categoricalRec.isValid()  ) {
               adapter.setCategoryItems(CategoryRecItemBuilder.buildCategoricalItems(categoricalRec,this));
               adapter.notifyDataSetChanged();
        }

    }

    @Override
    public ProgramLoadState getTagsState() {
        // Before any banner loader exists, a new empty state is returned instead.
        if (bannerLoader ==null)  {
            return new ProgramLoadState();
        }
        return bannerLoader.getBannerEntity();
    }

    /**
     * Replaces all list content with one item of view type 30 and data type 31. The adapter is
     * used without a null check, so setupAdapter must have run.
     */
    @Override
    public void onFragmentDestroy() {
        BookContentItem item = new BookContentItem();
        item.setViewType(30);
        item.setDataType(31);
        adapter.setSingleItem(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Without network, the error view is shown and nothing loads. Otherwise a banner refresh that
     * is pending is pushed to the loader first, and then the recommendations load again.
     */
    private void onRetryClick() {
        if (!MusicStoreUtils.checkNetwork(getActivity())) {
            onResume2();
            return;
        }
        if (AdLoadStateChecker.anySucceededWithRefreshPending(getTagsState()) && bannerLoader != null) {
            bannerLoader.notifyDataChanged();
        }
        startBannerRunning();
    }

    @Override
    public void onRetry() {

        // Waits for the parent's first start when the parent is a framework fragment, and
        // otherwise for this fragment's own first start.
        if (getParentFragment() != null && getParentFragment() instanceof AbsFrameworkFragment) {
            ((AbsFrameworkFragment) this.getParentFragment()).waitForFragmentFirstStart();
        } else {
            this.waitForFragmentFirstStart();
        }
    }

    @Override
    public void onResume2() {
        showError();
    }

    @Override
    public void onShowLoading() {
        showLoading();
    }

    @Override
    public void onShowContent() {
        showContent();
    }

    /**
     * Shows the container, turns the failure view into the loading view and hides the list.
     */
    public void showLoading() {
        contentContainer.setVisibility(View.VISIBLE);
        LoadingViewHelper.showLoadingView(loadInfo, failureView);
        recyclerView.setVisibility(View.GONE);
    }

    public void showError() {
        // Returns early whenever the failure view is already visible.
        if (PlayerUtils.isViewVisible(failureView)) return;
        contentContainer.setVisibility(View.GONE);
        LoadingViewHelper.showRetryView(loadInfo, failureView);
        recyclerView.setVisibility(View.GONE);
    }

    public void showContent() {
        // Does nothing if the list is already visible; otherwise it hides the container, finishes
        // loading on loadInfo and shows the list.
        if (PlayerUtils.isViewVisible(recyclerView)) {
            return;
        }
        contentContainer.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(loadInfo, failureView);
        recyclerView.setVisibility(View.VISIBLE);
        LoadingViewHelper.stopLoading(loadInfo);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null checks cover members that were never created.
        if (presenter != null) {
            presenter.destroy();
        }
        if(bannerLoader!=null) {
            bannerLoader.release();
        }
        if(mainPresenter!=null) {
            mainPresenter.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
    }


    @Override
    protected void onFragmentShow() {

        // When the fragment is not shown, the delegate drops the adapter's static exposure before
        // the superclass handles the show.
        if (!isShown()) {
            if (mainPresenter != null) {
                mainPresenter.disposeStaticExpose(adapter);
            }
        }
        super.onFragmentShow();
    }

    /**
     * Category load state supplied from outside; getCategoryState returns a new empty state while
     * it is null.
     */
    private ProgramLoadState filterEntity;

    public void setFilterEntity(ProgramLoadState filterEntity) {
        this.filterEntity = filterEntity;
    }

    @Override
    public ProgramLoadState getCategoryState() {
        return filterEntity == null ? new ProgramLoadState() : filterEntity;
    }

    @Override
    public String getSourcePath() {
            // Under a parent, an empty source tag reuses the parent's path and a non-empty one is
            // added to it; without a parent, the superclass path is used.
            if(getParentFragment()!=null){
                String thisPage=getSourceTag();
                if(TextUtils.isEmpty(thisPage))
                    return AudiobookSourcePaths.getParentSourcePath(this) ;
                else
                    return AudiobookSourcePaths.buildSourcePath(this,thisPage);
            }
        return super.getSourcePath();
    }

    @Override
    public void onParentPageSelected(boolean isSelect) {
        super.onParentPageSelected(isSelect);
        // On selection, the page-show is reported at once if the fragment is alive, or deferred to
        // onViewCreated through needsStatReport; deselection does nothing here.
        if (isSelect) {
            if(isAlive()) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CATEGORY_REC_PAGE_SHOW)
                    .setIvar1(tagsBean.getTag_id())
                    .setSvar1(getSourceTag()));
            }
            else
                needsStatReport=true;
        }
    }
}
