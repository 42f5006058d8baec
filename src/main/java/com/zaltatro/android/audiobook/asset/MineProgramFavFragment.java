/*
 * Shows the user's favourited audio radio programs in a three-column grid and keeps the list in
 * step with login state, broadcasts and EventBus events. On activity creation, a logged-in user
 * gets a loading state and presenter.loadPrograms. showPrograms takes the resulting list and
 * either fills the adapter or picks an empty or error state; when needRefresh is set, it also
 * starts one presenter.updateSync. Pull-to-refresh checks the network, builds syncTask and calls
 * updateSync. A ProgramSyncEvent that arrives during the refresh closes it and is passed to
 * onSyncResult. ProgramEvent adds or removes programs in place.
 */
package com.zaltatro.android.audiobook.asset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.audiobook.asset.bookrack.CommonBookFavFragment;
import com.zaltatro.android.audiobook.asset.bookrack.LocalProgramAdapter;
import com.zaltatro.android.audiobook.asset.bookrack.LocalProgramPresenter;
import com.zaltatro.android.audiobook.asset.bookrack.LocalProgramUtils;
import com.zaltatro.android.audiobook.detail.pulltorefresh.CommPullToRefreshRecycerView;
import com.zaltatro.android.audiobook.helper.AudioBookCache;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.audiobook.rec.holder.GridDividerDecoration;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.event.ProgramEvent;
import com.zaltatro.android.mymusic.program.event.ProgramSyncEvent;
import com.zaltatro.android.mymusic.program.nav.MyProgramMgrFragment;
import com.zaltatro.android.mymusic.program.presenter.contract.ProgramFavContract;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.tips.EmptyViewHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.rx.RxViewUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 我的电台-收藏有声电台
 */
@FragmentId(id = 530237679)
public class MineProgramFavFragment extends CommonBookFavFragment implements View.OnClickListener, ProgramFavContract.ProgramFavView {

    private KGCommRecyclerView recyclerView;
    private LocalProgramAdapter adapter;
    private TextView manageButton;
    private TextView tipView;
    private EmptyViewHelper emptyViewHelper;
    private CommPullToRefreshRecycerView refreshLayout;
    private ProgramFavContract.ProgramFavPresenter presenter;
    private NetworkChecker networkChecker;
    /**
     * initViews and onRetry set this just before loadPrograms. The next showPrograms for a
     * logged-in user clears it and starts a single updateSync, so reloads caused later by
     * broadcasts or events do not sync again.
     */
    private boolean needRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // presenter is assigned only through setPresenter. initViews and onRetry call it
        // without a null check, so it must be set before onActivityCreated.
        new LocalProgramPresenter().attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.b3t, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
        initCustomButton();
        initRecyclerView();
        initRefresh();
        // Loading shows as soon as the views exist, before initViews decides between loading and
        // the network error state.
        showLoading();
        // Registered once per view; onDestroyView unregisters it.
        registerReceiver();
    }

    public void openManage(View view) {
        switch (view.getId()) {
            // Only the manage button's id opens the manager page; other ids do nothing.
            case com.zaltatro.android.remix.R.id.iwa:
                Bundle bundle = new Bundle();
                bundle.putString("pro_key_title", getString(R.string.kg_longaudio_mgr_fav));
                startFragment(MyProgramMgrFragment.class, bundle);
                break;
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Mirrors the logged-in branch of initViews. needRefresh makes the next showPrograms start
        // one server sync.
        createLoadState();
        showLoading();
        needRefresh = true;
        presenter.loadPrograms();
    }


    private void findViews() {
        manageButton = (TextView) $(com.zaltatro.android.remix.R.id.iwa);
        manageButton.setOnClickListener(this);
        tipView = (TextView) $(com.zaltatro.android.remix.R.id.ggv);
        emptyViewHelper = new EmptyViewHelper(tipView);

        refreshLayout = (CommPullToRefreshRecycerView) findViewById(R.id.recycler_view);
        recyclerView = (KGCommRecyclerView) refreshLayout.getRefreshableView();
    }


    private void initCustomButton() {
        // The custom button is looked up inside listView, not in this fragment's own layout.
        View customBtn = listView.findViewById(com.zaltatro.android.remix.R.id.wg);
        customBtn.setVisibility(View.VISIBLE);
        // throttleFirst passes the first click and drops further clicks for the next 500 ms, so a
        // quick double tap opens the radio main page once.
        RxViewUtil.clicks(customBtn).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The page path is appended to the source path before navigating: a source path
                // "/a" becomes "/a/收藏有声电台/有声电台".
                getArguments().putString("key_custom_identifier", getSourcePath() + "/收藏有声电台" + "/有声电台");
                AudioBookNavigator.openRadioMain(MineProgramFavFragment.this);
            }
        });
    }


    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.program.add_to_history");
        filter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.register(favReceiver, filter);
    }


    private final BroadcastReceiver favReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the three registered actions are handled; any other action is ignored.
            if (intent.getAction().equals("com.zaltatro.android.user_login_success")) {
                onUserLogin();
            } else if (intent.getAction().equals("com.zaltatro.android.user_logout")) {
                onUserLogout();
            } else if (intent.getAction().equals("com.zaltatro.android.program.add_to_history")) {
                onHistoryAdded();
            }
        }
    };


    private void initRecyclerView() {
        emptyView = findViewById(R.id.content_layout);
        adapter = new LocalProgramAdapter(this);
        enablePlayListenPartBarDelegate(recyclerView);
        adapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(createLayoutManager());
        addItemSpacing();
        recyclerView.setHorizontalFadingEdgeEnabled(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setScrollingWhileRefreshingEnabled(true);
    }

    private GridLayoutManager createLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter decides how many of the 3 spans each position takes.
                return adapter.resolveSpanSize(position, layoutManager.getSpanCount());
            }
        });
        return layoutManager;
    }

    private void addItemSpacing() {
        GridDividerDecoration decoration = new GridDividerDecoration(3);
        recyclerView.addItemDecoration(decoration);
    }


    /**
     * Creates the NetworkChecker on first use and reuses it afterwards.
     */
    public boolean checkNetworkAvailable(boolean showTips) {
        if (networkChecker == null) {
            networkChecker = new NetworkChecker();
        }
        return networkChecker.checkNetwork(getContext(), showTips);
    }


    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<KGCommRecyclerView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<KGCommRecyclerView> refreshView) {
                MineProgramFavFragment.this.refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<KGCommRecyclerView> refreshView) {

            }
        });
    }


    private void startSyncTask() {
        // Each refresh replaces syncTask with a new LoadInfo of load type 1, and onSyncResult
        // later stops or retries that instance.
        syncTask = LoadReporter.newBuilder()
                .setFragment(this)
                .setLoadType(1).build();
    }

    private void refreshData() {
        // Without a network the indicator closes at once and no sync starts; passing true lets the
        // checker show its tips.
        if (checkNetworkAvailable(true)) {
            refreshLayout.onRefreshing();
            startSyncTask();
            // The indicator stays open until a ProgramSyncEvent arrives while refreshLayout is
            // still refreshing.
            syncFromServer();
        } else {
            refreshLayout.onRefreshComplete();
        }
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBaseViews();
        enableRxLifeDelegate();
        initDelegates();
        getTitleDelegate().setTitle((CharSequence) getContext().getString(R.string.kg_program_main_asset_bookrack));
        getTitleDelegate().setMoreVisible(false);
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                openFavSettings();
            }
        });

        // Lets both onEventMainThread methods receive events; onDestroyView unregisters.
        EventBus.getDefault().register(this);
        // Runs last, so the title and the event subscription are ready before loading starts.
        initViews();
    }


    public void initViews() {
        // Without a valid user, the page goes straight to the network error state and loads
        // nothing.
        if (UserPrefs.hasValidUser()) {
            createLoadState();
            showLoading();
            needRefresh = true;
            presenter.loadPrograms();
        } else {
            showNetworkError();
        }
    }


    private void onHistoryAdded() {
        // Reloads without setting needRefresh, so it starts no sync unless one is still pending.
        if (presenter != null) {
            presenter.loadPrograms();
        }
    }

    public void onUserLogin() {
        initViews();
    }


    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().reportClick(v);
        } catch (Throwable th) {
        }
        openManage(v);
    }

    public void onUserLogout() {
        // Empties the grid and shows the empty state without calling the presenter.
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        showEmpty();
    }


    private LoadInfo syncTask = null;


    /**
     * Shows a toast with the sync outcome; onSyncStart and onSyncError do nothing.
     */
    private CloudPlaylistHelper.CloudPlaylistSync syncListener = new CloudPlaylistHelper.CloudPlaylistSync() {
        @Override
        public void onSyncStart() {
        }

        @Override
        public void onSyncFinish(boolean success, String message) {
            if (success) {
                ToastUtils.show(getContext(), R.string.kg_cloud_music_updat_finish);
            } else {
                ToastUtils.show(getContext(), R.string.kg_my_fav_focus_singer_sync_failed);
            }
        }

        @Override
        public void onSyncError() {
        }
    };


    @Override
    public void setPresenter(ProgramFavContract.ProgramFavPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void showPrograms(List<LocalProgram> favoriteItems) {
        // A non-empty list is wrapped by LocalProgramUtils before it reaches the adapter, and
        // content is shown.
        if (CollectionUtils.isNotEmpty(favoriteItems)) {
            adapter.setItems(LocalProgramUtils.wrapPrograms(favoriteItems));
            adapter.notifyDataSetChanged();
            showContent();
        } else {
            // An empty list picks one state, in this order. With no network, a toast and the error
            // state are shown. If the network is not ready, the error state is shown and network
            // settings open. A logged-in user sees the empty state. Anyone else sees the error
            // state.
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showError(getContext(), getContext().getString(com.zaltatro.android.remix.R.string.c2a));
                showNetworkError();
            } else if (!UserPrefs.isNetworkReady()) {
                showNetworkError();
                DisplayUtils.openNetworkSettings(getContext());
            } else if (com.zaltatro.common.environment.UserPrefs.isLogin()) {
                showEmpty();
            } else {
                showNetworkError();
            }
        }
        // Runs after either branch, so even an empty first result starts the single sync for a
        // logged-in user.
        if (com.zaltatro.common.environment.UserPrefs.isLogin() && needRefresh) {
            needRefresh = false;
            presenter.updateSync(false);
        }
    }


    private void onSyncResult(boolean result) {
        if (result) {
            // On success, syncTask stops and tipView shows the finished text. On failure,
            // retryWithNetworkCheck gets syncTask and a runnable that shows the failure text.
            LoadingViewHelper.stopLoading(syncTask);
            emptyViewHelper.showMessage(getString(R.string.kg_cloud_music_updat_finish));
        } else {
            LoadingViewHelper.retryWithNetworkCheck(syncTask, new Runnable() {
                @Override
                public void run() {
                    emptyViewHelper.showMessage(getString(R.string.kg_my_fav_focus_singer_sync_failed));
                }
            });
        }
    }


    public void onEventMainThread(ProgramSyncEvent event) {
        // A successful type 9 sync reloads the list. Any other successful sync with no programs,
        // while the adapter holds none, shows the empty state.
        if (event.isSuccess() && event.getType() == 9) {
            onHistoryAdded();
        } else {
            if (event.isSuccess() && (event.getPrograms() == null && adapter.getDataCount() <= 0)) {
                showEmpty();
            }
        }
        // Only a sync that ends during pull-to-refresh closes the indicator and reports its
        // result; syncs started by showPrograms pass without a toast or message.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.onRefreshComplete();
            onSyncResult(event.isSuccess());
        }
        // Runs last and replaces the state chosen above with content whenever the adapter holds
        // items.
        updateEmptyState();
    }


    public void onEventMainThread(ProgramEvent event) {
        // Type 3 events are ignored.
        if (event == null || event.type == 3) return;
        if (event.isAdd) {
            // Additions go to the front of the grid and empty additions are skipped; removals go
            // to the adapter as given.
            if (CollectionUtils.isNotEmpty(event.programs)) {
                adapter.prependPrograms(event.programs);
                adapter.notifyDataSetChanged();
            }
        } else {
            adapter.removePrograms(event.programs);
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }


    /**
     * A null adapter counts as empty; otherwise content shows only when the adapter has items.
     */
    private void updateEmptyState() {
        if (adapter == null) {
            showEmpty();
        } else if (CollectionUtils.isNotEmpty(adapter.getItems())) {
            showContent();
        } else {
            showEmpty();
        }
    }


    public void syncFromServer() {
        if (presenter != null) {
            presenter.updateSync(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in onViewCreated and onActivityCreated before destroying
        // the presenter.
        BroadcastHelper.unregister(favReceiver);
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.destroy();
        }
    }


    /** A tap on the title brings the list back to its first row. */
    private void openFavSettings() {
        AudioBookCache.scrollToTop(recyclerView);
    }

    @Override
    public DelegateFragment getLifecycleProvider() {
        return this;
    }
}
