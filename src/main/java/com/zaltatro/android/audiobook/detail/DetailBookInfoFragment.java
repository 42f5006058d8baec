/*
 * Shows an audiobook album's program list in a recycler view on one tab of a detail page, with a
 * loading view and a failure view that take turns with the list. The presenter is built in
 * onCreate, and the adapter and views are built in onViewCreated. Loading starts on lazy load or
 * on a retry from the failure view. The contract methods (showTracks, updateTracks, showLoading,
 * showContent, onResume2) fill the adapter and switch which view is visible. Download or cache
 * broadcasts and refresh events redraw the list, and onDestroyView undoes both registrations and
 * releases the presenter.
 */
package com.zaltatro.android.audiobook.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.contract.AlbumContract;
import com.zaltatro.android.audiobook.contract.BookDetailContract;
import com.zaltatro.android.audiobook.contract.OnBookItemActionListener;
import com.zaltatro.android.audiobook.entity.AlbumPlayInfo;
import com.zaltatro.android.audiobook.entity.ProgramItemInfo;
import com.zaltatro.android.audiobook.event.AudioBookRefreshEvent;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.scan.ScanUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the detail page, holding the album play info as its data and acting as both the album
 * list view and the book detail view.
 */
@FragmentId(id = 710212769)
public class DetailBookInfoFragment extends DetailSubBaseFragment<AlbumPlayInfo> implements
        AlbumContract.AlbumListView, BookDetailContract.BookDetailView {
    /**
     * Created in setupRecyclerView during onViewCreated and null before then, which is why the
     * receiver and the refresh paths check it.
     */
    ProgramListAdapter adapter;
    private KGRecyclerView recyclerView;
    private View loadingView;
    private KGLoadFailureCommonViewBase failureView;
    /**
     * Built in onCreate with this fragment as its view, and released in onDestroyView.
     */
    AudiobookDetailPresenter presenter;

    /**
     * Null until the first lazy load or reload, and rebuilt around failureView before every load
     * so that LoadingViewHelper gets the current failure view.
     */
    private LoadInfo stateHelper = null;
    BookDetailContract.BookDetailCallback callback;

    @Override
    public Object getDataSource() {
        // Hands back the adapter, not loaded data, so callers get null before the view exists.
        return tryLoadData();
    }

    protected void initStateHelper() {
        // Needs failureView, so it only works after initViews has run.
        stateHelper = LoadReporter.newBuilder().setFailureView(failureView).build();
    }

    public DetailBookInfoFragment() {
        // Set in the constructor so the base class can forward onActivityCreated and onDestroyView
        // to it, and so the click listeners can ask it for the operation listener.
        delegate = new DetailListenerProvider(this);
    }

    @Override
    public void onTabSelected2(int position) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new AudiobookDetailPresenter(this);
    }

    @Override
    public int getThisPage() {
        return 124;
    }

    @Override
    public View getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // A list still flinging stops when the page goes to the background.
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // Rebuilds the state helper before asking the presenter for details of data, the album
        // info held by the base class.
        initStateHelper();
        presenter.loadDetail(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered per created view and unregistered in onDestroyView, so each view sees refresh
        // events only while it exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.a5q, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupRecyclerView();
        setListeners();
        // These three actions match the ones cacheReceiver checks, and the receiver is
        // unregistered in onDestroyView.
        IntentFilter intentfileFilter = new IntentFilter();
        intentfileFilter.addAction("com.zaltatro.android.action.download_complete");
        intentfileFilter.addAction("com.zaltatro.android.action.cache_complete");
        intentfileFilter.addAction("com.zaltatro.android.clear_song_cache");
        BroadcastHelper.registerReceiver(cacheReceiver,
                intentfileFilter);
    }

    // Rescans the listed audios when download or cache state changes
    private BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.action.download_complete".equals(action)
                    || "com.zaltatro.android.action.cache_complete".equals(action)
                    || "com.zaltatro.android.clear_song_cache".equals(action)) {
                if (
                        adapter != null) {
                    List<ProgramItemInfo> mList = adapter.getDatas();
                    // A null or empty list skips both the scan and the redraw.
                    if (com.zaltatro.common.utils.CollectionUtils.isNotEmpty(mList)) {
                        scanImages(mList);
                        notifyAdapterChanged();
                    }
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void reloadData() {
        // With no network the retry view is shown in place of a load. Otherwise this follows the
        // same path as onLazyLoad.
        if (!DisplayUtils.isNetworkAvailable(getContext()))
        {
            onResume2();
            return;
        }
        initStateHelper();
        presenter.loadDetail(data);
    }

    @Override
    public void loadData() {
        adapter.getAllSongs();
        presenter.scanSongs(adapter.getAllSongs(), false);
    }

    @Override
    public void refreshBookInfo() {
        // Does nothing before the adapter exists. After that, every audio in the list is handed to
        // the presenter to cache.
        if (adapter != null) {
            presenter.cacheAudios(adapter.getAllAudios());
        }
    }

    @Override
    public void setCallback(BookDetailContract.BookDetailCallback callback) {
        this.callback = callback;
    }

    @Override
    public void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    public ProgramListAdapter tryLoadData() {
        return adapter;
    }

    private void initViews(View view) {
        loadingView = view.findViewById(R.id.c6p);
        failureView = (KGLoadFailureCommonViewBase) view.findViewById(R.id.d5n);
        recyclerView = (KGRecyclerView) view.findViewById(com.zaltatro.common.R.id.recycler_view);
    }

    private void setupRecyclerView() {
        adapter = new ProgramListAdapter(getContext());
        adapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addFooterView(createFooterView());
    }

    private View createFooterView() {
        // Inflated with a null parent, so layout params from the footer's root element are not
        // applied.
        return getLayoutInflater().inflate(com.zaltatro.common.R.layout.program_detail_bar_list_footer, null);
    }

    private void setListeners() {
        // The checks run in order: no network shows a toast, offline mode shows the offline tip,
        // and only then does the list reload.
        failureView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (!DisplayUtils.isNetworkAvailable(getContext()))
                {
                    ToastUtils.showToast(getContext(), com.zaltatro.android.remix.R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineModeTip(getContext());
                    return;
                }
                reloadData();
            }

            @Override
            public void onClick(View v) {
                // Click tracking is wrapped so that any failure in it never stops the retry from
                // running.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // Nothing
                }
                handleClick(v);
            }

        });

        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {

            public void handleItemClick(KGRecyclerView parent, View rootView, final int position, final long id) {
                // Row clicks go to the delegate's operation listener; if there is none, the click
                // is ignored.
                RecyclerViewDelegate.Callback callback = delegate.getOperationListener();
                if (callback != null) callback.onItemClick(parent, rootView, position, id);
            }

            @Override
            public void onItemClick(KGRecyclerView parent, View rootView, final int position, final long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, rootView, position, id);
                } catch (Throwable e) {
                    // Nothing
                }
                handleItemClick(parent, rootView, position, id);
            }
        });

        adapter.setItemClickListener(new OnBookItemActionListener() {
            @Override
            public void onItemAction(View view, int position) {
                RecyclerViewDelegate.Callback callback = delegate.getOperationListener();
                if (callback != null) {
                    // Action clicks from inside a row reuse the same listener, with -1 as the id.
                    callback.onItemClick(recyclerView, view, position, -1);
                }
            }
        });
    }

    /**
     * Called by the event bus on the main thread, so the redraw runs on the UI thread.
     */
    public void onEventMainThread(AudioBookRefreshEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showTracks(List<ProgramItemInfo> result) {
        // Steps run in order: scan songs, set the playing-state flag from VIP support, then append
        // the purchase notice to the caller's own list before adding it. Rows are appended to what
        // the adapter already holds, unlike updateTracks, which replaces them.
        scanImages(result);
        adapter.setShowPlayingState(data.isVipSupported());
        addPurchaseNotice(result);
        adapter.addData(result);
        adapter.notifyDataSetChanged();
    }

    private void addPurchaseNotice(List<ProgramItemInfo> list) {
        // Runs only for non-null, purchased album data. It appends seven fixed-text rows after the
        // tracks: one type-1 header and six type-7 rows, the last with two text parts and range
        // (15, 20). For example, 10 tracks become 17 list items.
        if (data != null && data.isPurchased()) {
            ProgramItemInfo header = new ProgramItemInfo(1, "购买须知", "").setRange(6, 0);
            ProgramItemInfo info1 = new ProgramItemInfo(7, "",
                    "1、听书电台音频属于数字化商品，不适用七天无理由退货，一经购买（含单集、选集或全集购买等）不支持退货退款，且在您支付时所使用的用户帐号中，不能在您绑定的其他帐号通用，亦不可转让、赠送，敬请谅解。").setRange(15, 0);
            ProgramItemInfo info2 = new ProgramItemInfo(7, "",
                    "2、听书电台音频购买须知听书电台音频购买须知因网络迟延等原因，购买后出现无法使用的情形，请静候3-5分钟后尝试重启客户端查看资源。").setRange(15, 0);
            ProgramItemInfo info3 = new ProgramItemInfo(7, "",
                    "3、因版权协议原因，您所购买的听书电台音频仅支持示例应用客户端收听，不支持其他播放器或设备。").setRange(15, 0);
            ProgramItemInfo info4 = new ProgramItemInfo(7, "",
                    "4、如您在选集购买时选择“播放时自动购买”，则后续章节将在上一章节播放结束时自动扣费。您可以在选集购买页面随时取消“播放时自动购买”设置。").setRange(15, 0);
            ProgramItemInfo info5 = new ProgramItemInfo(7, "",
                    "5、通过iOS端购买听书电台音频前请确认酷币余额:若酷币余额大于或等于购买听书电台音频所需酷币，点击购买听书电台音频时将直接扣除相应的酷币；若酷币余额小于购买听书电台音频所需酷币，请先进行酷币充值，再返回听书电台音频购买页面购买。因苹果公司支付金额限制，通过iOS端购买听书电台音频时需充值的酷币可能大于听书电台音频购买所需的酷币，剩余酷币可用于购买单曲、数字专辑、听书电台音频等。您可以通过我的->头像->帐号和隐私->我的酷币查看酷币余额，也可以在听书电台音频购买页面点击【立即购买】查看当前酷币余额，酷币余额不支持退费。").setRange(15, 0);
            ProgramItemInfo info6 = new ProgramItemInfo(7, "在线客服。", "6、如有疑问，请联系").setRange(15, 20);
            list.add(header);
            list.add(info1);
            list.add(info2);
            list.add(info3);
            list.add(info4);
            list.add(info5);
            list.add(info6);
        }
    }

    @Override
    public void updateTracks(List<ProgramItemInfo> result) {
        // Replaces the list contents without scanning songs or adding the notice rows.
        adapter.clearData();
        adapter.addData(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void reload() {
        // Only redraws the list with what the adapter already holds.
        onLoadMore();
    }

    @Override
    public void onLoadMore() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getTitle() {
        // Assumes the parent fragment is a DelegateFragment. A null parent or another type throws.
        DelegateFragment delegateFragment = (DelegateFragment) getParentFragment();
        return delegateFragment.getSourcePath();
    }

    @Override
    public void onRetry() {
        waitForFragmentFirstStart();
    }

    @Override
    public void showContent() {
        // Three views take turns: content shows only the list, loading shows only the loading
        // view, and onResume2 shows only the retry view.
        loadingView.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(stateHelper, failureView);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        LoadingViewHelper.showLoadingView(stateHelper, failureView);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onResume2() {
        loadingView.setVisibility(View.GONE);
        // Also reached from reloadData when there is no network.
        LoadingViewHelper.showRetryView(stateHelper, failureView);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        presenter.onDestroy();
        BroadcastHelper.unregisterReceiver(cacheReceiver);
    }

    private void scanImages(List<ProgramItemInfo> mList) {
        // Snapshot of the items so the scan walks a fixed list. Items with no audio are skipped: 5
        // items with 2 lacking audio give 3 songs to scan.
        List<ProgramItemInfo> currentList = new ArrayList(mList);
        List<KGSong> mSongs = new ArrayList();
        for (ProgramItemInfo itemInfo : currentList) {
            if (itemInfo.audio != null) {
                mSongs.add(itemInfo.audio);
            }
        }
        ScanUtil.scanSongs(new ArrayList(mSongs), false);
    }
}
