/*
 * Shows a singer's programs as a paged list with a total-count header, switching among loading,
 * network-error, content and empty views. The singer id comes from the fragment arguments.
 * Building the view binds the views, creates the header, wires the list and listeners, then asks
 * the presenter for page 1. The presenter calls back into showResult, showEmpty, showLoadError and
 * the footer methods; showResult advances the page field and appends data. An exposure tracker
 * attached to the list is forwarded each lifecycle event and released with the view.
 */
package com.zaltatro.android.audiobook.minebook;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.aiRead.BaseLongAudioBarFragment;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.contract.ViewContract;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.mainv2.expose.MineProgramExposeCollector;
import com.zaltatro.android.audiobook.mainv2.expose.RecycleViewExposeDelegate;
import com.zaltatro.android.audiobook.widget.LoadMoreRecyclerView;
import com.zaltatro.android.audiobook.detail.util.OpusPager;
import com.zaltatro.android.audiobook.minebook.contract.MineBookContract;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;

/**
 * 我的电台
 */
@FragmentId(value = 344292377)
public class MineBookFragment extends BaseLongAudioBarFragment implements ViewContract.RetryView,
        MineBookContract.MineBookView {
    MineBookContract.Presenter presenter;
    private View loadingView;
    private View networkErrorView;
    private View retryView;
    private View contentView;
    private RecycleViewExposeDelegate exposureTracker;
    private LoadMoreRecyclerView listView;
    private MineBookAdapter adapter;
    /**
     * Read from the arguments in onCreate; a value of zero or less finishes the fragment.
     */
    private long singerId;
    /**
     * The next page to request, starting at 1; only showResult increments it, so a failed or empty
     * load requests the same page again on the next attempt.
     */
    private int page = 1;
    /**
     * The total reported by the last successful page, used for the header text and to bound
     * load-more.
     */
    private int totalCount;
    private TextView countText;
    private View countHeaderView;
    private View emptyView;
    private TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.zaltatro.android.remix.R.layout.a69, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupDelegates();
        // Only the title shows; the title bar menu is hidden.
        getTitleDelegate().setTitle((CharSequence) "电台");
        getTitleDelegate().setMenuVisible(false);
        bindViews(view);
        // Must run before setupList, which adds countHeaderView to the list; updateCountText also
        // relies on the countText found here.
        ensureHeaderView();
        setupList();
        setupListeners();
        showLoading();
        presenter.loadPage(singerId, page);
    }

    private void ensureHeaderView() {
        if (countHeaderView == null) {
            // Inflated once and kept, so any later call reuses the same header.
            countHeaderView = getLayoutInflater(null).inflate(com.zaltatro.android.remix.R.layout.a68, (ViewGroup) getView(), false);
            countText = (TextView) countHeaderView.findViewById(com.zaltatro.android.remix.R.id.gpv);
        }
    }

    private void updateCountText() {
        // Formats the current totalCount into the count string resource, so the header always
        // reflects the latest response.
        countText.setText(getString(R.string.kg_program_mine_book_count_format, totalCount));
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key yields 0, which the check below treats as invalid.
            singerId = arguments.getLong("key_singer_id", 0L);
        }
        if (singerId <= 0) {
            finish();
        }
    }

    private void setupDelegates() {
        enableTitleDelegate();
        // The delegate callbacks do nothing; item clicks are handled by the listener set in
        // setupListeners.
        enableRecyclerViewDelegate(new RecyclerViewDelegate.Callback() {
            @Override
            public void onMenuItemClick(MenuItem item, int position, View view) {

            }

            @Override
            public void onItemClick(KGRecyclerView view, View anchorView, int position, long id) {

            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

            public void onPositionChanged(int position) {

            }
        });
        initDelegates();
    }

    private void bindViews(View view) {
        loadingView = view.findViewById(com.zaltatro.android.remix.R.id.c6p);
        networkErrorView = view.findViewById(com.zaltatro.android.remix.R.id.d5n);
        retryView = view.findViewById(com.zaltatro.android.remix.R.id.ml);
        contentView = view.findViewById(com.zaltatro.android.remix.R.id.gpx);
        listView = (LoadMoreRecyclerView) view.findViewById(android.R.id.list);
        emptyView = view.findViewById(com.zaltatro.android.remix.R.id.gpw);
        emptyText = (TextView) emptyView.findViewById(com.zaltatro.android.remix.R.id.djm);
    }

    private void setupList() {
        adapter = new MineBookAdapter(this);
        adapter.onAttachedToRecyclerView(listView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setHorizontalFadingEdgeEnabled(true);
        listView.setAdapter(adapter);
        listView.addLoadMoreFooter();
        listView.setLoadMoreListener(loadMoreListener);
        // The header is the view from ensureHeaderView; its count text is filled only once a page
        // arrives.
        listView.addHeaderView(countHeaderView);

        exposureTracker = new RecycleViewExposeDelegate();
        // The collector receives the same source path that item-click statistics use.
        exposureTracker.attachCollector(new MineProgramExposeCollector(getSourcePath()), listView);
    }


    private void setupListeners() {
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click tracking must never break the click itself
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                handleClick(view);
            }

            public void handleClick(View view) {
                // Without a connection only a toast is shown; when connected but EnvManager
                // reports offline, the network settings screen opens instead of reloading.
                if (!DisplayUtils.isNetworkConnected(getContext())) {
                    ToastUtils.show(getContext(), com.zaltatro.android.remix.R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.openNetworkSettings(getContext());
                    return;
                }
                reloadPage();
            }
        });

        listView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView rv, View itemView, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(rv, itemView, position, id);
                } catch (Throwable e) {
                }
                handleItemClick(rv, itemView, position, id);
            }

            public void handleItemClick(KGRecyclerView parent, View view, int position, long id) {
                SingerProgram program = adapter.getItem(position);
                AudioBookNavigator.openSingerAlbum(MineBookFragment.this, program, false);
                // After navigation starts, the program's id is reported together with this
                // fragment's source path.
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.MINE_PROGRAM_ITEM_CLICK)
                        .setIvar1(String.valueOf(program.getId())).setFo(getSourcePath()));
            }
        });
    }

    private void reloadPage() {
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            // Shows the network-error view again instead of sending a request.
            onResume2();
            return;
        }
        // Later pages keep the list visible while they load; only page 1 replaces it with the
        // loading view.
        if (page == 1) {
            showLoading();
        }
        presenter.loadPage(singerId, page);
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // onViewCreated calls presenter.loadPage, so the presenter has to exist before the view is
        // built.
        presenter = new MineBookPresenter(this);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onResume2() {
        loadingView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        loadingView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        loadingView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyText.setText("找不到电台节目");
    }

    @Override
    public void onRetry() {
        waitForFragmentFirstStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tracker stays null until setupList runs, so each lifecycle hook checks it first.
        if (exposureTracker != null) {
            // Exposure counting resumes with a flag telling whether this fragment is currently on
            // top.
            exposureTracker.onResume(ExposeHelper.isFragmentOnTop(this));
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (exposureTracker != null) {
            exposureTracker.onFragmentResume(true);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.release();
        if (exposureTracker != null) {
            exposureTracker.release();
        }
    }

    private LoadMoreRecyclerView.LoadMoreListener loadMoreListener = new LoadMoreRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // With no network the footer shows the error text and no request is sent, so page
            // stays put for the next try.
            if (!MusicStoreUtils.isNetworkReady(getContext())) {
                listView.onLoadError(0, KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
                return;
            }
            // Either bound is enough, so pages 1 to 5 are always requested whatever totalCount is;
            // beyond page 5, page must also lie within OpusPager.pageCount(totalCount, 20).
            if (page <= OpusPager.pageCount(totalCount, 20) || page <= 5) {
                presenter.loadPage(singerId, page);
            }
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    public void showResult(BillInfo.BillsResult result) {
        showContent();
        ArrayList<SingerProgram> remoteData = result.programs;
        page = page + 1;
        // Overwritten by each page, so the header and the load-more bound follow the latest
        // reported total.
        totalCount = result.total;
        updateCountText();
        // New programs are appended to the adapter's existing items rather than replacing them.
        adapter.addData(remoteData);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadError(BillInfo.BillsResult result) {
        // Swaps the whole screen to the network-error view, where the retry button reloads the
        // current page.
        onResume2();
    }

    @Override
    public void onLoadComplete(boolean isEmpty, boolean hasNextPage) {
        // Passes the presenter's empty and has-next flags to the list footer.
        listView.onLoadComplete(isEmpty, hasNextPage);
    }

    @Override
    public void onLoadError(int code, String message) {
        listView.onLoadError(code, message);
    }

    @Override
    public String getSourcePath() {
        // The same path goes to the exposure collector and to item-click statistics.
        return "/个人中心/电台节目";
    }
}
