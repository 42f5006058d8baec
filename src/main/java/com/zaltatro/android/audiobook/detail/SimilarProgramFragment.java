/*
 * Shows a list of similar albums and, when available, a bill card for the album held in the base
 * class's data. Loading starts from onLazyLoad or a retry. If the network is down it goes straight
 * to the retry view. Otherwise requestData builds a fresh load token, shows the loading view and
 * passes the author id and album id to the presenter. The presenter answers through the view
 * methods: showSimilar, hideSimilar and showBill fill ProgramListAdapter2, while showLoading,
 * onResume2, showContent and showFooter switch between the loading, retry, content and empty
 * views. initViews runs in onActivityCreated and must finish before any of these, since they touch
 * views and the adapter it creates. An expose delegate on the recycler view follows the lifecycle
 * callbacks and is released in onDestroyView, where the presenter is also cleared.
 */
package com.zaltatro.android.audiobook.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.aiRead.playbar.PlayBarHelper;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.BillCardItem;
import com.zaltatro.android.audiobook.ProgramHeaderItem;
import com.zaltatro.android.audiobook.SimilarDataItem;
import com.zaltatro.android.audiobook.contract.SimilarProgramContract;
import com.zaltatro.android.audiobook.entity.AlbumPlayInfo;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.audiobook.mainv2.expose.DetailSimilarExposeCollector;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.mainv2.expose.RecycleViewExposeDelegate;
import com.zaltatro.android.audiobook.rec.entity.SimilarData;
import com.zaltatro.android.audiobook.rec.entity.SimilarProgramBean;
import com.zaltatro.android.audiobook.contract.BookDetailContract;
import com.zaltatro.android.audiobook.widget.LoadMoreRecyclerView;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGLoadEmptyCommonView;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 相似电台
 */
@FragmentId(id = 733980919)
public class SimilarProgramFragment extends DetailSubBaseFragment<AlbumPlayInfo> implements SimilarProgramContract.SimilarView, BookDetailContract.BookDetailView {

    private KGLoadFailureCommonView1 errorView;
    private KGLoadEmptyCommonView emptyView;

    /**
     * Created in onFragmentInit and cleared in onDestroyView.
     */
    private SimilarProgramContract.SimilarCallback presenter;

    private LoadMoreRecyclerView recyclerView;

    private View loadingView;
    /**
     * Stays null until setupRecyclerView runs, so notifyAdapterChanged and the fill methods rely
     * on initViews having run first.
     */
    private ProgramListAdapter2 adapter;

    /**
     * Stays null until initViews, which is why every lifecycle callback checks it before
     * forwarding.
     */
    private RecycleViewExposeDelegate playStateHelper;

    /**
     * Rebuilt on each requestData and shared by every LoadingViewHelper call. It is null if the
     * view changes state before the first request.
     */
    private LoadInfo loadingToken = null;

    @Override
    public Object getDataSource() {
        return getListAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.a4y, container, false);
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        presenter = new SimilarProgramPresenter(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playStateHelper != null) {
            // Exposure tracking resumes as active only when the fragment is both user-visible and
            // on top.
            playStateHelper.onResume(isVisibleToUser() && ExposeHelper.isFragmentOnTop(this));
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (playStateHelper != null) {
            playStateHelper.onFragmentResume(isVisibleToUser());
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (playStateHelper != null) {
            playStateHelper.onFragmentPause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playStateHelper != null) {
            playStateHelper.onPause();
        }
    }

    public void notifyVisibleRange(int userVisibleHint, int firstPosition, int lastPosition) {
        // Both bounds are strict: with first 2 and last 6, only the values 3, 4 and 5 trigger the
        // static exposure pass.
        if (userVisibleHint > firstPosition && userVisibleHint < lastPosition && playStateHelper != null) {
            playStateHelper.disposeStaticExpose(adapter);
        }
    }

    public boolean isVisibleToUser() {
        return getUserVisibleHint();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is cleared before the exposure delegate is released.
        if (presenter != null) {
            presenter.clear();
        }
        if (playStateHelper != null) {
            playStateHelper.release();
        }
    }

    @Override
    public void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    public ProgramListAdapter2 getListAdapter() {
        return adapter;
    }

    private void initViews(View parentView) {
        recyclerView = (LoadMoreRecyclerView) $(R.id.recycler_view);
        loadingView = parentView.findViewById(com.zaltatro.android.remix.R.id.c6p);
        errorView = (KGLoadFailureCommonView1) parentView.findViewById(com.zaltatro.android.remix.R.id.d5n);
        // A tap on the failure view runs the same network check as the first load.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().onViewClick(view);
                } catch (Throwable e) {}
                retryLoad();
            }
        });

        emptyView = (KGLoadEmptyCommonView) parentView.findViewById(com.zaltatro.android.remix.R.id.a90);
        // 调整错误界面的位置
        LinearLayout errorViewLayout = (LinearLayout) errorView.getChildAt(0);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) errorViewLayout.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.topMargin = DisplayUtil.dipToPx(getContext(), 80f);
        setupRecyclerView();

        // Created after setupRecyclerView because attachCollector needs the recycler view to
        // already exist.
        playStateHelper = new RecycleViewExposeDelegate();
        playStateHelper.attachCollector(new DetailSimilarExposeCollector(getSourcePath()), recyclerView);
    }

    public void retryLoad() {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            // When offline, the retry view is shown at once and no request is made.
            onResume2();
            return;
        }
        requestData();
    }

    private View createFooterView() {
        return getLayoutInflater().inflate(R.layout.program_detail_bar_list_footer, null);
    }

    private void setupRecyclerView() {
        // The adapter is built and attached before the layout manager and footers are added. The
        // load-more footer is added before the extra bar footer.
        adapter = new ProgramListAdapter2(this);
        enablePlayListenPartBarDelegate(recyclerView);

        adapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(createLayoutManager());

        recyclerView.addLoadMoreFooter();
        recyclerView.setHorizontalFadingEdgeEnabled(true);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_ALWAYS);
        recyclerView.setLoadMoreListener(loadMoreListener);
        PlayBarHelper.attach(this, recyclerView);
        recyclerView.addFooterView(createFooterView());
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return linearLayoutManager;
    }

    @Override
    public void onPlayStateChanged(int state) {
        super.onPlayStateChanged(state);
        if (playStateHelper != null) {
            // Play state 1 is passed to the delegate as the parent page being selected; any other
            // value counts as not selected.
            playStateHelper.onParentPageSelect(state == 1);
        }
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            onResume2();
            return;
        }
        requestData();
    }

    private void requestData() {
        // Each request gets a new token bound to the failure view, so later state switches refer
        // to this load.
        loadingToken = LoadReporter.newBuilder()
                .setFailureView(errorView)
                .build();
        showLoading();
        loadAlbumData();
    }

    private void loadAlbumData() {
        // The author id is narrowed to int by the cast, so values outside the int range wrap.
        presenter.onPageLoaded((int) data.getAuthorId());
        presenter.onPageSelected(data.getAlbumId());
    }

    @Override
    public void onRetry() {
        waitForFragmentFirstStart();
    }

    /**
     * With hasHeader set, a header row is placed first and the whole bottom section is replaced.
     * Without it, the rows are appended to the existing ones. Entries that are null, have an album
     * id of 0 or less, or have an empty name are skipped. For example, [(5, "A"), null, (0, "B")]
     * with a header becomes [header, item 5].
     */
    private void fillData(List<SimilarData> similarDatas, boolean hasHeader) {
        List<RadioItem> list = new ArrayList<>();
        if (hasHeader) {
            ProgramHeaderItem baseProgramItem = new ProgramHeaderItem(null, "相似电台");
            baseProgramItem.setShowMore(false);
            baseProgramItem.setSpacing(18, 7);
            list.add(baseProgramItem);
        }
        for (SimilarData data : similarDatas) {
            if (data == null) {
                continue;
            }
            if (data.getAlbum_id() > 0 && !TextUtils.isEmpty(data.getAlbum_name())) {
                SimilarDataItem programItem = new SimilarDataItem(data);
                list.add(programItem);
            }
        }
        if (hasHeader) {
            adapter.setBottomItems(list);
        } else {
            adapter.appendItems(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSimilar(SimilarProgramBean data) {
        // A null or invalid bean leaves the list untouched.
        if (data == null || !data.isValid()) {
            return;
        }
        // The list is filled as a first page, replacing the bottom rows.
        fillData(data.getData().getData_list(), true);
    }

    @Override
    public void hideSimilar(SimilarProgramBean data) {
        if (data == null || !data.isValid()) {
            return;
        }
        // The list is filled without a header, so these rows are appended after the existing ones.
        fillData(data.getData().getData_list(), false);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void showBill(BillInfo.BillsResult data) {
        // The bill card is set only when the result succeeded and carries at least one program.
        if (data != null && data.success) {
            BillCardItem billCardItem = new BillCardItem(data);
            if (data.programs != null && data.programs.size() > 0) {
                adapter.setTopItem(billCardItem);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getSimilarCount() {
        return data.getAlbumId();
    }


    @Override
    public void setLoadingState(boolean isPlaying, boolean reset) {
        // Forwards both flags unchanged to the list's load-more footer.
        recyclerView.onLoadComplete(isPlaying, reset);
    }

    @Override
    public void showMessage(int code, String info) {
        recyclerView.onLoadError(0, info);
    }

    @Override
    public void refreshView() {
        recyclerView.onDataEmpty();
    }


    @Override
    public void showLoading() {
        // Shows only the loading view; the list and the empty view are hidden.
        loadingView.setVisibility(View.VISIBLE);
        LoadingViewHelper.showLoadingView(loadingToken, errorView);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onResume2() {
        // Shows only the retry view through the token; the loading view, list and empty view are
        // hidden.
        loadingView.setVisibility(View.GONE);
        LoadingViewHelper.showRetryView(loadingToken, errorView);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

    }

    @Override
    public void showContent() {
        // Shows the list and stops the token's loading state.
        loadingView.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(loadingToken, errorView);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        LoadingViewHelper.stopLoading(loadingToken);
    }

    @Override
    public void showFooter() {
        // Shows the empty view with its text, hides the list and stops the token.
        loadingView.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(loadingToken, errorView);
        recyclerView.setVisibility(View.GONE);
        LoadingViewHelper.stopLoading(loadingToken);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText("暂无相似推荐内容");
    }

    @Override
    public void refreshBookInfo() {

    }

    @Override
    public void setCallback(BookDetailContract.BookDetailCallback callback) {
        this.callback = callback;
    }

    @Override
    public View getListView() {
        return recyclerView;
    }

    @Override
    public void hideBill(BillInfo.BillsResult data) {

    }

    @Override
    public void onTabSelected2(int index) {
    }

    @Override
    public String getIdentifier() {
        return "相似";
    }

    public void openSimilarPage() {
        // Opens the author's page using the author name and the author id narrowed to int.
        AudioBookNavigator.openSingerDetail(this, data.getBookAuthor(), (int) data.getAuthorId());
    }

    /**
     * Package-private, and assigned only through setCallback in the code shown.
     */
    BookDetailContract.BookDetailCallback callback;

    private LoadMoreRecyclerView.LoadMoreListener loadMoreListener = new LoadMoreRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // When offline, the footer shows an error message and no request is made.
            if (!MusicStoreUtils.isNetworkAvailable(getContext())) {
                showMessage(0, KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
                return;
            }

            // The presenter can refuse a page request; the listener then does nothing.
            if (!presenter.canLoad()) {
                return;
            }

            if (presenter.hasMore()) {
                return;
            }
            presenter.onPageRemoved(data.getAlbumId());
        }
    };

}
