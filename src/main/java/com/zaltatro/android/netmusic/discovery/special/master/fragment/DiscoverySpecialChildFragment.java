/*
 * Base for one category child page of a discovery list, holding a recycler list, an empty view, a
 * failure view and a footer loading indicator. onViewCreated reads the category from the
 * arguments, then wires retry, list footer, song loader and layout listener. It then calls the
 * subclass hooks initSubViews and initRecyclerView before attaching the adapter, so a subclass
 * must have set adapter by then. The three show methods switch between list, empty view and
 * failure state through stateHelper. reload clears the adapter and hands loading to onDataLoaded.
 */
package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.discovery.adapter.RecyclerFlowAdapter;
import com.zaltatro.android.netmusic.discovery.ui.DiscoverySubFragmentBase;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public abstract class DiscoverySpecialChildFragment<T extends RecyclerFlowAdapter> extends DiscoverySubFragmentBase {
    // 专题分类id
    protected int categoryId = 0;
    // 专题分类名称
    protected String categoryName;
    /**
     * When true, paged playback appends ",110" to the page path given to the player.
     */
    protected boolean isSubPage = false;
    // 父Fragment
    protected DiscoverySpecialFragment parentFragment;
    /**
     * Built in onViewCreated and rebuilt on every retry click; the show methods dereference it, so
     * they must not run before onViewCreated.
     */
    private LoadInfo stateHelper = null;
    protected RadioSongLoader songPlayer;
    protected KGLoadFailureCommonViewBase failureView;
    protected View emptyView;
    protected KGRecyclerView recyclerView;
    protected View loadingView;
    protected T adapter;
    protected boolean hasLoaded = false;
    /**
     * Set to true when the user retries from the failure view.
     */
    protected boolean playAllPending;
    protected volatile boolean isLoading = false;
    protected int footerHeight = 0;
    protected boolean needsRefresh = false;
    /** The pages of the list loaded so far (0: none yet). */
    protected int pageIndex = 0;
    /** The server has no page after the last one loaded. */
    protected boolean noMoreData = false;
    /** How many entries the server says the list holds. */
    protected int totalCount = 0;
    /** A load-time measurement waits for the first page to arrive. */
    protected boolean apmPending = false;
    protected RequestManager requestManager;
    /**
     * Last width pushed to the adapter, written by the layout listener and by
     * onConfigurationChanged.
     */
    protected int listWidth;
    protected int scrollOffset;
    // 列表宽度变化时通知适配器重新布局
    protected View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int width = right - left;
            // The adapter is updated only on a real width change not yet applied, e.g. a layout
            // going from 0 to 1080 wide updates once; a later layout at 1080 with listWidth
            // already 1080 skips the full rebind.
            if (adapter != null && width > 0 && width != oldRight - oldLeft && width != listWidth) {
                listWidth = width;
                adapter.setMaxWidth(width);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onTabSelected() {
    }

    @Override
    public int getTabIndex() {
        // A fixed tab index for this child page.
        return Integer.MAX_VALUE;
    }

    @Override
    public ListView getListView() {
        // Returns null because the list here is a RecyclerView, not a ListView.
        return null;
    }

    public void setParentFragment(DiscoverySpecialFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, categoryId stays 0 and categoryName null; getInt also yields 0 when
        // the key is absent.
        if (getArguments() != null) {
            categoryId = getArguments().getInt("category_id");
            categoryName = getArguments().getString("category_name");
        }
        failureView = (KGLoadFailureCommonViewBase) view.findViewById(R.id.d5n);
        emptyView = view.findViewById(R.id.c6p);
        failureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tracking failure is swallowed so the retry below still runs.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }

            public void handleClick(View v) {
                // A fresh stateHelper is bound to the failure view before each retry.
                initStateHelper();
                // Offline, the check shows a toast or offline dialog and the failure view stays
                // up.
                if (!isNetworkAvailable()) {
                    showErrorView();
                } else {
                    playAllPending = true;
                    reload();
                }
            }
        });
        initStateHelper();
        requestManager = Glide.with(this);
        recyclerView = (KGRecyclerView) view.findViewById(R.id.dpe);
        recyclerView.setLayoutManager(createLayoutManager());

        // Inflated with the list as parent for its layout params but not attached, because
        // addFooterView adds it.
        View recyclerFooterView = getContext().getLayoutInflater().inflate(R.layout.btb, recyclerView, false);
        loadingView = recyclerFooterView.findViewById(R.id.d10);
        View divider = recyclerFooterView.findViewById(R.id.kji);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        recyclerView.addFooterView(recyclerFooterView);
        songPlayer = new RadioSongLoader(getDelegateFragment(), new RadioSongLoader.RadioSongLoadListener() {
            @Override
            public void onGetSongDataComplete(KGSong[] array) {
                // A null or empty song array starts no playback.
                if (array != null && array.length > 0) {
                    Initiator initiator = Initiator.create(getPageKey());
                    PlaybackServiceUtil.playSongs(getActivity(), array, -1, -3L,
                            initiator, getContext().getMusicFeesDelegate());
                }
            }

            @Override
            public void onGetSongDataPage(KGSong[] array, long InstantKeyId, int playKeyIndexInList) {
                if (array != null && array.length > 0) {
                    String path = getPagePath();
                    // The path gets a suffix only on a sub page.
                    if (isSubPage) {
                        path += ",110";
                    }
                    Initiator initiator = Initiator.create(getPageKey()).withPagePath(path);
                    PlaybackServiceUtil.playSongsByInstantKey(getActivity(), array, -1, -3L,
                            initiator, getContext().getMusicFeesDelegate(), InstantKeyId, playKeyIndexInList);

                }
            }

            // The radio-channel result is ignored on this page.
            @Override
            public void onGetRadioSongDataComplete(KGSong[] array, int curPosition, int lastIndex, Channel channel) {
            }
        }, getDelegateFragment().getSourcePath());
        // Order matters: decoration and layout listener go on before the subclass hooks, and
        // setAdapter follows initRecyclerView so it attaches the adapter that hook created.
        initDelegates();
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.addOnLayoutChangeListener(layoutChangeListener);
        initSubViews();
        initRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        enablePlayListenPartBarDelegate(recyclerView);
        ensurePlayListenPartBarFooter(recyclerView);
    }

    protected abstract void initSubViews();

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract RecyclerView.ItemDecoration createItemDecoration();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On rotation the screen width replaces the measured width, item widths are recomputed,
        // and the whole list is rebound.
        listWidth = DisplayUtils.getScreenWidth(getContext());
        adapter.setMaxWidth(listWidth);
        adapter.computeItemWidth();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the song loader and cancels the pending load state when the view goes away.
        if (songPlayer != null) {
            songPlayer.release();
        }
        if (stateHelper != null) {
            stateHelper.cancel();
        }
    }

    protected abstract void initRecyclerView(KGRecyclerView view);

    /**
     * Inside a fragment holder the holder's fragment is returned, otherwise this fragment.
     */
    protected DelegateFragment getDelegateFragment() {
        if (fragmentHolder != null) {
            return fragmentHolder.getFragment();
        }
        return this;
    }

    /*
     * 重新加载页面
     */
    public void reload() {
        // Offline, nothing is cleared; the network check has already shown a toast or dialog.
        if (isNetworkAvailable()) {
            adapter.clearData();
            adapter.notifyDataSetChanged();
            showEmptyView();
            // onDataLoaded does nothing here, so the actual load comes from a subclass override.
            onDataLoaded(true);
        }
    }

    @Override
    public void scrollToTop() {
        super.scrollToTop();
        if (recyclerView != null && adapter != null) {
            // With no items there is nothing to scroll to.
            if (adapter.getCount() > 0) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    public boolean isNetworkAvailable() {
        return checkNetwork(true);
    }

    /**
     * Fails first on no connection (toast), then on the app being offline (offline dialog); true
     * only when both pass.
     */
    public boolean checkNetwork(boolean showToast) {
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            if (showToast) {
                ToastUtils.showToast(getContext(), R.string.c2a);
            }
            return false;
        } else if (!EnvManager.isOnline()) {
            if (showToast) {
                DisplayUtils.showOfflineModeDialog(getContext());
            }
            return false;
        } else {
            return true;
        }
    }

    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        // The animation and timer are keyed on the footer view and the given id, and hideLoading
        // cancels the timer with the same pair.
        LoadingManager.getInstance().startAnimAndTimer(loadingView, R.id.dcl);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        LoadingManager.getInstance().cancelTimer(loadingView, R.id.dcl);
    }

    private void initStateHelper() {
        stateHelper = LoadReporter.newBuilder().setFailureView(failureView).build();
    }

    /**
     * Hook called by reload with showLoading true; empty in this class.
     */
    protected void onDataLoaded(boolean showLoading) {
    }

    public void showEmptyView() {
        // Marks the content as shown so the failure view is cleared, then shows only the empty
        // view.
        stateHelper.notifyContentShown();
        hideLoading();
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showErrorView() {
        // Shows the failure view and hides the list, the empty view and the footer loading.
        stateHelper.showLoadFailed();
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        hideLoading();
    }

    public void showContentView() {
        stateHelper.notifyContentShown();
        // Also reports success to the load state before showing the list.
        stateHelper.succeed();
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        hideLoading();
    }
}
