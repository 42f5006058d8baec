/*
 * Shows a page made of a banner and three sections: VIP tags, recommended VIP items and free
 * classified items. Each section is loaded through a VipPresenter and delivered back through a
 * show callback, which fills its own part of one MainRecAdapter. The presenter keeps a success
 * state per section, so loads only request what has not yet succeeded, and the page counts as
 * ready only when all three have. Three methods switch the page state: onFragmentDestroy shows
 * loading, startBanner shows the retry view and stopBanner shows the list. When the presenter
 * reports partial data, a footer item is added, and refreshItemStatus reloads the two list
 * sections.
 */
package com.zaltatro.android.audiobook.mainv2;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.aiRead.playbar.PlayBarHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.BookContentItem;
import com.zaltatro.android.audiobook.entity.AudioFreeClassifyRecEntity;
import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.audiobook.entity.AudioVipTagsEntity;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.audiobook.mainv2.recommend2.MainRecommendBuilder;
import com.zaltatro.android.audiobook.mainv2.recommend.VipContract;
import com.zaltatro.android.audiobook.mainv2.recommend.VipPresenter;
import com.zaltatro.android.audiobook.rec.holder.GridDividerDecoration;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.netmusic.radio.entity.GroupListItem;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;

import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 595392982)
public class DisRadioFreeVipFragment extends AbsDisRadioVipFragment implements VipContract.View2 {
    /**
     * Also assigned to bannerAdapter, so the banner and all three sections share this one list
     * adapter.
     */
    private MainRecAdapter adapter;
    /**
     * Static, so it holds the tags of the last valid response from any instance and outlives the
     * fragment.
     */
    public static List<ProgramPartitionsContentBean.ProgramTagsBean> programTags;
    /**
     * Built anew on each startLoading call. Until the first call it stays null while the state
     * methods pass it on.
     */
    private LoadInfo loadHandle = null;
    private View emptyView;
    private KGLoadFailureCommonView1 failureView;
    private KGBookRecRecyclerView recyclerView;
    private GridDividerDecoration decoration;
    /**
     * Set only in onFirstShow. loadIfNeeded starts a load only once this is true.
     */
    private boolean isAddDecoration = false;
    private VipContract.Presenter presenter;

    @Override
    protected ExposureCollector createAdapter() {
        // Exposure records are labelled with the free tab's title and this page's source path.
        return new ExposureCollector(getString(R.string.lbook_nav_tab_free),
                getSourcePath());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInvokeFragmentFirstStartBySelf();
        setFromXTingMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.b64, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, before onActivityCreated runs loadIfNeeded, so the readiness checks see a
        // presenter.
        this.presenter = new VipPresenter(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before loadIfNeeded, because the loading and failure states change
        // the views it looks up. The first loadIfNeeded starts nothing while isAddDecoration is
        // still false, and onFirstShow then sets the flag and calls it again.
        initViews(getView());
        loadIfNeeded();
        onFirstShow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the presenter's pending work together with the view it would update.
        if (presenter != null) {
            presenter.unsubscribe();
        }
    }

    private void initViews(View view) {
        recyclerView = (KGBookRecRecyclerView) $(com.zaltatro.common.R.id.recycler_view);
        emptyView = view.findViewById(com.zaltatro.android.remix.R.id.c6p);
        failureView = (KGLoadFailureCommonView1) view.findViewById(com.zaltatro.android.remix.R.id.d5n);
        failureView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                // Tapping the failure view retries through isVisibleToUser.
                isVisibleToUser();
            }

            @Override
            public void onClick(View v) {
                // click tracking must never break the click itself
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        applyPadding();
        setupList();
    }

    @Override
    public void isVisibleToUser() {
        // Retries only when the network is available and the app is online, each case giving its
        // own tip. It then shows the loading state and requests the sections that have not
        // succeeded.
        super.isVisibleToUser();
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.show(getApplicationContext(), com.zaltatro.android.remix.R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(getContext());
            return;
        }
        onFragmentDestroy();
        requestMissingData();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Reapplies the skin to the divider, the banner and every bound row.
        if (decoration != null) {
            decoration.refreshSkin();
        }
        refreshSkinViews();
        if (bannerView != null) {
            bannerView.updateSkin();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFirstShow() {
        // Setting the flag first lets the following loadIfNeeded start loading.
        isAddDecoration = true;
        loadIfNeeded();
        onFragmentShow();
    }

    @Override
    public void showLoading() {
        // After the base hook, the page's own three views switch to the loading state.
        super.showLoading();
        onFragmentDestroy();
    }

    /** The contract's failure state is this page's failure view. */
    @Override
    public void onResume2() {
        showFailure();
    }

    @Override
    public void showFailure() {
        // After the base hook, the failure view switches to its retry form.
        super.showFailure();
        startBanner();
    }

    @Override
    public void showContent() {
        // After the base hook, the list is shown and the load report is stopped.
        super.showContent();
        stopBanner();
    }

    public void onFragmentDestroy() {
        // Loading state: the empty view is shown, the failure view is in loading form and the list
        // is hidden.
        emptyView.setVisibility(View.VISIBLE);
        LoadingViewHelper.showLoadingView(loadHandle, failureView);
        recyclerView.setVisibility(View.GONE);
    }

    public void startBanner() {
        // Retry state: the empty view and the list are hidden, and the failure view offers a
        // retry.
        emptyView.setVisibility(View.GONE);
        LoadingViewHelper.showRetryView(loadHandle, failureView);
        recyclerView.setVisibility(View.GONE);
    }

    public void stopBanner() {
        // Content state: only the list is visible, and the load handle is told that loading
        // stopped.
        emptyView.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(loadHandle, failureView);
        recyclerView.setVisibility(View.VISIBLE);
        LoadingViewHelper.stopLoading(loadHandle);
    }

    private int getBottomPadding() {
        // When the bottom bar height is not positive, a fixed dimension is used instead.
        int height = DeviceUtil.getBottomBarHeight();
        if (height <= 0) {
            Resources res = getResources();
            height = res.getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.eh);
        }
        return height;
    }

    private GridLayoutManager createLayoutManager() {
        // Twelve spans per row, where each row's span size comes from the adapter. An item of span
        // 12 fills a row, and items of span 4 fit three to a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 12);
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                return adapter.getSpanSizeAt(pos);
            }
        };
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        return gridLayoutManager;
    }

    private void addDecoration() {
        // Built with the same span count of 12 as the grid layout manager.
        decoration = new GridDividerDecoration(12);
        recyclerView.addItemDecoration(decoration);
    }

    private void applyPadding() {
        int mBottomPadding = getBottomPadding();
        recyclerView.setPadding(0, 0, 0, mBottomPadding);
    }

    private void setupList() {
        adapter = new MainRecAdapter(this);
        bannerAdapter = adapter;
        ArrayList<RadioItem> items = new ArrayList<>();
        // The list starts with a single group item of view type 2, ahead of any section data.
        items.add(new GroupListItem() {
            @Override
            public int getViewType() {
                return 2;
            }
        });
        adapter.setMainItems(items);
        loadBanner(2);
        enablePlayListenPartBarDelegate(recyclerView);
        // The adapter is attached and set before the layout manager, whose span lookup reads it.
        adapter.onAttachedToRecyclerView(recyclerView);

        recyclerView.setAdapter(adapter);

        addDecoration();

        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setHorizontalFadingEdgeEnabled(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        PlayBarHelper.attach(this, recyclerView);
        // Posted so the heights are logged after the list has been laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                DebugLog.d("TAG", "====mListView===height===>" + recyclerView.getHeight() + "=---mheight-->>" + recyclerView.getMeasuredHeight());
            }
        });
        attachExposure(recyclerView);
    }

    private void loadIfNeeded() {
        // Nothing is loaded once all three sections have succeeded.
        if (isDataReady()) {
            return;
        }
        if (!checkNetwork(true)) {
            // Offline, the failure view appears only when no section has loaded yet, so content
            // already on screen stays visible.
            if (needsLoad() && isFragmentFirstStartInvoked()) {
                showFailure();
            }
            return;
        }

        if (isAddDecoration && isFragmentFirstStartInvoked()) {
            startLoading();
        }
    }

    private boolean isDataReady() {
        if (this.presenter == null) {
            return false;
        }
        if (!presenter.getTagsState().isSucceeded()) {
            return false;
        }
        if (!presenter.getClassifyState().isSucceeded()) {
            return false;
        }
        if (!presenter.getRecState().isSucceeded()) {
            return false;
        }
        return true;
    }

    // true only while none of the three sections has been loaded yet
    private boolean needsLoad() {
        // Without a presenter nothing can have loaded yet.
        if (this.presenter == null) {
            return true;
        }
        if (presenter.getTagsState().isSucceeded()) {
            return false;
        }
        if (presenter.getRecState().isSucceeded()) {
            return false;
        }
        return !presenter.getClassifyState().isSucceeded();
    }

    private void startLoading() {
        loadHandle = LoadReporter.newBuilder().setFailureView(failureView).build();
        // A new handle is made each time, and the loading state is shown only when nothing is on
        // screen yet. A partly loaded page keeps its rows while the missing sections reload.
        if (needsLoad()) {
            onFragmentDestroy();
        }
        requestMissingData();
    }

    @Override
    public String getSourcePath() {
        // Adds a trailing slash to the base path.
        return super.getSourcePath() + "/";
    }

    private void requestMissingData() {
        // Each section is requested only if it has not succeeded. The results come back through
        // showVipTags, showRecVip and showFreeClassify.
        if (!presenter.getTagsState().isSucceeded()) {
            presenter.loadVipTags();
        }

        if (!presenter.getRecState().isSucceeded()) {
            presenter.loadRecVipData();
        }

        if (!presenter.getClassifyState().isSucceeded()) {
            presenter.loadFreeClassify();
        }

    }

    @Override
    public void onRetry() {
        waitForFragmentFirstStart();
    }

    @Override
    public void showRecVip(AudioRecVipDataEntity response) {
        // The footer check runs even when the response is missing or failed, so a failed load can
        // still add the footer.
        if (response != null && response.isSuccess()) {
            List<RadioItem> items = MainRecommendBuilder.buildMainList(response);
            adapter.setContentItems(items);
            adapter.notifyDataSetChanged();
        }
        addFooter();
    }

    @Override
    public void showVipTags(AudioVipTagsEntity response) {
        // An invalid tags response leaves the rows and programTags unchanged and adds no footer.
        if (response == null || !response.isValid()) {
            return;
        }
        programTags = response.getData();
        adapter.setExtraItems(MainRecommendBuilder.buildVipTagsList(response));
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getIdentifier() {
        Resources res = getResources();
        return res.getString(R.string.kg_audio_radio_title) + "/" + "限时免费";
    }

    @Override
    public void showFreeClassify(AudioFreeClassifyRecEntity response) {
        if (response != null && response.isValid()) {
            adapter.setEntityItems(MainRecommendBuilder.buildFreeClassifyList(response));
            adapter.notifyDataSetChanged();
        }
        this.addFooter();
    }

    private void addFooter() {
        // Added only while the presenter reports partial data, as an item of view type 30 and data
        // type 31.
        if (presenter.isPartial()) {
            BookContentItem footerItem = new BookContentItem();
            footerItem.setViewType(30);
            footerItem.setDataType(31);
            adapter.setSingleItem(footerItem);
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshItemStatus(BookContentItem bookContentItem) {
        if (!DisplayUtils.checkNetworkWithToast(getContext())) {
            return;
        }

        // Data type 32 changes how the footer is drawn before the reload. Only the recommended and
        // classified sections are requested again, never the tags.
        bookContentItem.setDataType(32);
        adapter.notifyDataSetChanged();

        if (!presenter.getRecState().isSucceeded()) {
            presenter.loadRecVipData();
        }

        if (!presenter.getClassifyState().isSucceeded()) {
            presenter.loadFreeClassify();
        }
    }

    public void releaseBanner() {
        // Reapplies the skin to the divider, banner and list rows.
        this.onSkinAllChanged();
    }
}
