/*
 * Shows an audiobook album's chapters in a pull-to-refresh list, with loading and retry states, a
 * sort toggle, download-all, edit mode, a locate-playing button and a chapter navigator.
 * onLazyLoad checks the network and hands the album (`data`) to the presenter in `songListView`.
 * The presenter calls back into showFee, showFeeItem, highlightItem, removeItem and the show*
 * state methods, which tag incoming audios and append or prepend them to ChapterListAdapter before
 * notifying and re-highlighting. `data.playCount` is shared state that holds the 0/1 sort order
 * used by the icon and the presenter. onFragmentInit must run before onViewCreated, and `adapter`
 * exists only from onViewCreated until onDestroyView.
 */
package com.zaltatro.android.audiobook.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.contract.AlbumContract;
import com.zaltatro.android.audiobook.contract.BookDetailContract;
import com.zaltatro.android.audiobook.detail.bottom.BookAlbumRecBottomLayout;
import com.zaltatro.android.audiobook.detail.util.OpusPager;
import com.zaltatro.android.audiobook.detail.pulltorefresh.ProgramPullToRefreshRecyclerView;
import com.zaltatro.android.audiobook.detail.sort.AlbumSortRecorder;
import com.zaltatro.android.audiobook.entity.AlbumAudioResponse;
import com.zaltatro.android.audiobook.entity.AlbumPlayInfo;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.entity.OpusPageInfo;
import com.zaltatro.android.audiobook.entity.ProgramAlbumFeeModel;
import com.zaltatro.android.audiobook.event.AlbumChangeEvent;
import com.zaltatro.android.audiobook.event.AudioBookRefreshEvent;
import com.zaltatro.android.audiobook.event.FeeInfoEvent;
import com.zaltatro.android.audiobook.event.PayStateEvent;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.audiobook.playstate.PlayStateDelegate;
import com.zaltatro.android.audiobook.tags.TagIdChecker;
import com.zaltatro.android.audiobook.widget.LoadMoreRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.RecyclerEditModeDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mymusic.program.event.ProgramInfo;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.network.event.NetworkStateEvent;
import com.zaltatro.common.network.status.NetworkStatus;
import com.zaltatro.common.playback.position.PlaybackPositionManager;
import com.zaltatro.common.playback.position.PositionCallback;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.tips.EmptyViewHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.program2.PlaylistDao;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the album, chapter-list, locate-click and playback-position callbacks on one
 * fragment, so the presenter, location delegate and position manager all call back into this
 * instance.
 */
@FragmentId(value = 102023252)
public class DetailChapterListFragment extends DetailSubBaseFragment<AlbumPlayInfo> implements AlbumContract.AlbumDetailView, BookDetailContract.ChapterListView, LocationDelegate.ClickListener, PositionCallback {
    private ProgramPullToRefreshRecyclerView pullToRefresh;
    private NetworkChecker networkChecker;
    private View contentLayout;
    /**
     * Created in setupRecyclerView and set to null in onDestroyView; callbacks that run after that
     * guard against null, but several others dereference it directly.
     */
    protected ChapterListAdapter adapter;
    private Bundle arguments;
    ChapterNavigator chapterNavigator;
    /**
     * Set through setPageCallback; showFeeItem and the location target's scrollToOffset call it
     * without a null check, so it must be set before data arrives or the user locates.
     */
    BookDetailContract.BookDetailCallback pageCallback;
    private ImageButton sortButton;
    private AlbumContract.SongListView songListView;
    private View loadingView;
    private KGLoadFailureCommonView1 loadFailureView;
    private KGRecyclerView recyclerView;
    private View sortLayout;
    private View feeView;
    private View editView;
    private LocationDelegate.RecyclerViewLocationTarget locationTarget;
    private View downloadButton;
    private View footerView;
    private TextView titleView;
    private BookAlbumRecBottomLayout recBottomLayout;
    private EmptyViewHelper emptyViewHelper;
    /**
     * Stays null until initLoadInfo runs; onLazyLoad and retryLoad rebuild it before any loading
     * or retry view is shown.
     */
    private LoadInfo loadInfo = null;
    /**
     * Read from the "update_mine_program" argument; it selects which of the two paths
     * onRangeChanged takes.
     */
    private boolean isFromMine = false;
    /**
     * State 0 is the idle scroll state. Outside edit mode the locate button is dimmed while
     * scrolling and undimmed at rest, and songs are relocated on every state change. Each stop
     * schedules a refresh of the navigator's current chapter.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int i) {
            super.onScrollStateChanged(recyclerView, i);
            if (!DetailChapterListFragment.this.getRecyclerEditModeDelegate().isEditMode()) {
                if (i == 0) {
                    DetailChapterListFragment.this.locationTarget.setDimmed(false);
                } else {
                    DetailChapterListFragment.this.locationTarget.setDimmed(true);
                }
                if (DetailChapterListFragment.this.adapter != null) {
                    DetailChapterListFragment.this.getLocationViewDeleagate().locateSongs(DetailChapterListFragment.this.adapter.getAllSongs());
                }
            }
            if (i == 0) {
                DetailChapterListFragment.this.scheduleChapterUpdate();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int i, int i2) {
            super.onScrolled(recyclerView, i, i2);
        }
    };
    /**
     * When offline, the error tip is shown in the load-more footer instead of requesting another
     * page.
     */
    private LoadMoreRecyclerView.LoadMoreListener loadMoreListener = new LoadMoreRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (!MusicStoreUtils.isNetworkConnected(DetailChapterListFragment.this.getContext())) {
                DetailChapterListFragment.this.showStatus(0, KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
            } else if (DetailChapterListFragment.this.songListView.isLoading()) {
                DetailChapterListFragment.this.songListView.isFavorite();
            }
        }
    };

    private ChapterNavigator.Callback navigatorCallback = new ChapterNavigator.Callback() {
        @Override
        public View getScrollTarget() {
            // The navigator scrolls the same dfd view that bindViews stores as `feeView`.
            return DetailChapterListFragment.this.findViewById(com.zaltatro.android.remix.R.id.dfd);
        }

        @Override
        public void onPageInfo(OpusPageInfo opusPageInfo) {
        }

        @Override
        public void onHighlight(boolean z, View view) {
            // The navigator-shown statistic is reported only when highlighting turns on, tagged
            // with the album id.
            if (z) {
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AUDIOBOOK_CHAPTER_NAV_SHOW).setIvar1(String.valueOf(DetailChapterListFragment.this.data.getAlbumId())));
            }
        }
    };
    private PlayStateDelegate playStateDelegate;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void handleClick(View view) {
            // The clicked view's tag must hold a SingerProgram, or this cast throws.
            SingerProgram singerProgram = (SingerProgram) view.getTag();
            AudioBookNavigator.openSingerAlbum(DetailChapterListFragment.this, singerProgram, DetailChapterListFragment.this.data.locked);
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().onViewClick(view);
            } catch (Throwable e) {
                // click tracking failures are ignored
            }
            handleClick(view);
        }
    };

    @Override
    public Object getDataSource() {
        // This is null after onDestroyView.
        return getCurrentAdapter();
    }

    /**
     * Both delegates are built here so they exist before any lifecycle callback. PlayStateDelegate
     * shares the ChapterListController.
     */
    public DetailChapterListFragment() {
        delegate = new ChapterListController(this);
        playStateDelegate = new PlayStateDelegate(this, delegate);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        this.chapterNavigator = new ChapterNavigator(this, this.navigatorCallback);
        // The presenter reads `data.getSubscribeCount()`, so `data` must already be set when the
        // fragment initialises. The navigator and the presenter are then linked both ways.
        this.songListView = new AudiobookChapterPresenter(this, this.chapterNavigator, this.data.getSubscribeCount());
        this.chapterNavigator.setPresenter(this.songListView);
        this.arguments = getArguments();
        Bundle bundle = this.arguments;
        if (bundle != null) {
            this.isFromMine = bundle.getBoolean("update_mine_program", false);
            if (DebugLog.enabled) {
                DebugLog.log("DetailChapterListfragment", "===isFromMine===>" + this.isFromMine);
            }
        }
        if (this.playStateDelegate != null) {
            // Runs after the presenter exists, so the play-state presenter is set up last.
            this.playStateDelegate.initPresenter();
        }
    }

    private void refreshHighlight() {
        if (this.playStateDelegate != null) {
            this.playStateDelegate.refreshHighlight();
        }
    }

    @Override
    public void onTabChanged(int i) {
        // Tab 0 makes the locate view eligible to show, and any other tab hides it. Edit mode is
        // always left on a tab switch.
        super.onTabChanged(i);
        boolean z = true;
        if (i != 0) {
            z = false;
        }
        updateLocationVisibility(z);
        if (getRecyclerEditModeDelegate() != null && getRecyclerEditModeDelegate().isEditMode()) {
            getRecyclerEditModeDelegate().exitEditMode();
        }
    }

    /**
     * When true, the locate view is shown only if the current page is playing; when false, it is
     * hidden. With no location delegate this does nothing.
     */
    private void updateLocationVisibility(boolean z) {
        if (getLocationViewDeleagate() != null && z) {
            if (getLocationViewDeleagate().isCurPagePlaying()) {
                getLocationViewDeleagate().showLocationView();
            }
        } else if (getLocationViewDeleagate() != null && !z) {
            getLocationViewDeleagate().hideLocationView();
        }
    }

    @Override
    public View getScrollableView() {
        // This returns null until the recycler delegate is enabled in setupDelegates.
        if (getRecyclerViewDelegate() != null) {
            return getRecyclerViewDelegate().getRecyclerView();
        }
        return null;
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // Load info is built first so that onResume2 has a view to report to. When offline,
        // the presenter never receives data.
        initLoadInfo();
        if (!checkNetwork(true)) {
            onResume2();
            return;
        }
        // Online, the presenter gets the album through updateDetail and then showDetail before
        // chapter-list playback state is prepared. retryLoad calls only updateDetail.
        this.songListView.updateDetail(this.data);
        this.songListView.showDetail(this.data);
        if (this.playStateDelegate != null) {
            this.playStateDelegate.playChapterList();
        }
    }

    public void onEventMainThread(NetworkStateEvent networkStateEvent) {
        // Refreshes each row's network flag so rows redraw for the new connectivity.
        this.adapter.setNetworkState(NetworkStatus.isNetworkAvailable());
        getRecyclerViewDelegate().notifyAdapter(this.adapter);
    }

    public void onEventMainThread(AudioBookRefreshEvent bookRefreshEvent) {
        getRecyclerViewDelegate().notifyAdapter(this.adapter);
    }

    public void onEventMainThread(AlbumChangeEvent albumChangeEvent) {
        // Only changes to this album matter. The audios already in the adapter are re-attached to
        // the album and redrawn.
        if (albumChangeEvent.getAlbumId() == this.data.getAlbumId()) {
            OpusPager.attachSongs(this.adapter.getAllAudios(), this.data);
            getRecyclerViewDelegate().notifyAdapter(this.adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Registration here is paired with the unregister in onDestroyView, so events are
        // delivered only while the view exists.
        EventBus.getDefault().register(this);
        return layoutInflater.inflate(com.zaltatro.android.remix.R.layout.a5t, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown order: the presenter is told to show empty, events stop, the adapter is cleared
        // and dropped, the position callback is removed, and the play-state delegate is released.
        this.songListView.showEmpty();
        EventBus.getDefault().unregister(this);
        ChapterListAdapter currentAdapter = this.adapter;
        if (currentAdapter != null) {
            currentAdapter.clearData();
            this.adapter = null;
        }
        PlaybackPositionManager.getInstance().removeCallback(this);
        if (this.playStateDelegate != null) {
            this.playStateDelegate.release();
        }
    }

    @Override
    public void onPositionChanged(String str, long j) {
        // Forwards each playback position (key `str`, value `j`) to the presenter together with
        // every audio in the list. The callback is registered in onViewCreated and removed in
        // onDestroyView.
        AlbumContract.SongListView songListView2 = this.songListView;
        if (songListView2 != null) {
            songListView2.onTracksAppended(this.adapter.getAllAudios(), str, j);
        }
    }

    @Override
    public boolean accepts(String str) {
        // Matches when the key equals the album id in decimal, because getItemCount returns the
        // album id. For album id 42, "42" is accepted and "042" is not.
        return android.text.TextUtils.equals(str, String.valueOf(getItemCount()));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Order matters. The recycler delegate must exist before setupRecyclerView asks for its
        // item listener. bindViews must fill `pullToRefresh` and `recyclerView` first. The adapter
        // must exist before setupLocation passes it to the location target.
        setupDelegates();
        bindViews(view);
        setupRecyclerView();
        setupPullToRefresh();
        setupLocation();
        bindClickListeners();
        this.chapterNavigator.bindView(view, bundle);
        PlaybackPositionManager.getInstance().addCallback(this);
        BookDetailContract.BookDetailCallback bookDetailCallback = this.pageCallback;
        if (bookDetailCallback != null) {
            // Tells the host page the book count once the list view is ready.
            bookDetailCallback.onDataReady(this.data.getBookCount());
        }
        if (this.playStateDelegate != null) {
            this.playStateDelegate.bindView(view, bundle);
        }
    }

    private void setupDelegates() {
        enableRecyclerViewDelegate(this.delegate.getOperationListener());
        enableRecyclerEditModeDelegate(new RecyclerEditModeDelegate.EditModeListener() {
            @Override
            public void onEditTitleChanged(String str) {
            }

            @Override
            public void onSelectAllChanged(boolean z) {
            }

            @Override
            public void onExitEditMode() {
                // Leaving edit mode shows view y_ again (turnToEditMode hides it) and brings back
                // the locate view only if the current page is playing.
                DetailChapterListFragment.this.getView().findViewById(com.zaltatro.android.remix.R.id.y_).setVisibility(View.VISIBLE);
                if (DetailChapterListFragment.this.getLocationViewDeleagate() != null && DetailChapterListFragment.this.getLocationViewDeleagate().isCurPagePlaying()) {
                    DetailChapterListFragment.this.getLocationViewDeleagate().showLocationView();
                }
            }

            @Override
            public void onEnterEditMode() {
            }
        });
        enableSongSourceDelegate();
        initDelegates();
    }

    private void bindViews(View view) {
        this.loadingView = view.findViewById(com.zaltatro.android.remix.R.id.c6p);
        this.loadFailureView = (KGLoadFailureCommonView1) view.findViewById(com.zaltatro.android.remix.R.id.d5n);
        this.contentLayout = view.findViewById(R.id.content_layout);
        // The title view is wrapped by EmptyViewHelper, which highlightItem uses to show the
        // refresh result text.
        this.titleView = (TextView) $(com.zaltatro.android.remix.R.id.ggv);
        this.emptyViewHelper = new EmptyViewHelper(this.titleView);
        this.pullToRefresh = (ProgramPullToRefreshRecyclerView) findViewById(com.zaltatro.android.remix.R.id.gp7);
        // The list is the refreshable view inside the pull-to-refresh wrapper, so footers and the
        // layout manager go on this inner view.
        this.recyclerView = (KGRecyclerView) this.pullToRefresh.getRefreshableView();
        this.editView = view.findViewById(com.zaltatro.android.remix.R.id.fbb);
        this.sortLayout = view.findViewById(com.zaltatro.android.remix.R.id.gph);
        this.feeView = view.findViewById(com.zaltatro.android.remix.R.id.dfd);
        this.downloadButton = view.findViewById(com.zaltatro.android.remix.R.id.a6u);
        this.sortButton = (ImageButton) view.findViewById(com.zaltatro.android.remix.R.id.gpi);
    }

    @Override
    public void onLocateClick(View view) {
        // Locates with all three flags true, unlike onRefreshed, which passes false as the last
        // flag.
        getLocationViewDeleagate().locateSongsFlagged(this.adapter.getAllSongs(), true, true, true);
    }

    @Override
    public void turnToEditMode() {
        // Hides the locate button and view y_ while editing; onExitEditMode restores them. The
        // arguments must be non-null for the title lookup.
        super.turnToEditMode();
        getLocationViewDeleagate().hideLocationView();
        getView().findViewById(com.zaltatro.android.remix.R.id.y_).setVisibility(View.GONE);
        getRecyclerEditModeDelegate().setEditType(33);
        getRecyclerEditModeDelegate().setSourcePath(getSourcePath());
        getRecyclerEditModeDelegate().setTitle(getArguments().getString("title_key"));
        getRecyclerEditModeDelegate().bindAdapter(this.adapter, getRecyclerViewDelegate().getRecyclerView());
    }

    private void scheduleChapterUpdate() {
        // The 500 ms delay lets the list lay out after a scroll stop or a data change before the
        // first visible row is read. The runnable rechecks its fields because the view may be gone
        // by then.
        this.recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                DetailChapterListFragment.this.updateCurrentChapter();
            }
        }, 500L);
    }

    private void updateCurrentChapter() {
        if (this.recyclerView != null && this.adapter != null && this.chapterNavigator != null && this.data != null) {
            // Maps the first visible adapter position to its item and makes that the navigator's
            // current chapter.
            this.chapterNavigator.setCurrentItem(this.adapter.getItem(this.recyclerView.getLinearLayoutManager().findFirstVisibleItemPosition()));
        }
    }

    private void setupRecyclerView() {
        // Row width is passed as the full screen width in pixels.
        this.adapter = new ChapterListAdapter(this, getRecyclerViewDelegate().getItemListener(), getResources().getDisplayMetrics().widthPixels);
        this.adapter.onAttachedToRecyclerView(this.recyclerView);
        // Orientation 1 is vertical, and the list is not reversed.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        this.recyclerView.setHorizontalFadingEdgeEnabled(true);
        // Overscroll mode 0 always allows the overscroll effect.
        this.recyclerView.setOverScrollMode(0);
        this.pullToRefresh.setAdapter(this.adapter);
        this.pullToRefresh.setScrollingWhileRefreshingEnabled(true);
        this.pullToRefresh.enableLoadMore();
        this.pullToRefresh.setLoadMoreListener(this.loadMoreListener);
        // Puts the plain footer after load more is enabled, so it stays the last footer.
        refreshFooter();
        getRecyclerEditModeDelegate().setItemListener(new RecyclerEditModeDelegate.ItemListener() {
            @Override
            public void onAction() {
                // The edit-mode action saves the album as a playlist entry; the current adapter
                // count is passed in.
                DetailChapterListFragment.this.addToPlaylist(DetailChapterListFragment.this.adapter.getCount());
            }
        });
    }

    public boolean checkNetwork(boolean z) {
        // The checker is created on first use and reused afterwards; `z` is passed through
        // unchanged.
        if (this.networkChecker == null) {
            this.networkChecker = new NetworkChecker();
        }
        return this.networkChecker.checkNetwork(getContext(), z);
    }

    private void setupPullToRefresh() {
        this.pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<KGRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<KGRecyclerView> pullToRefreshBase) {
                // A pull only reloads when album data exists, the network check passes and the
                // presenter reports empty. In every other case the spinner is stopped at once.
                if (DetailChapterListFragment.this.data == null || !DetailChapterListFragment.this.checkNetwork(true) || !DetailChapterListFragment.this.songListView.isEmpty()) {
                    DetailChapterListFragment.this.pullToRefresh.onRefreshComplete();
                    return;
                }
                DetailChapterListFragment.this.pullToRefresh.onRefreshing();
                DetailChapterListFragment.this.songListView.showDetail(DetailChapterListFragment.this.data);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<KGRecyclerView> pullToRefreshBase) {
            }
        });
    }

    private void setupLocation() {
        this.locationTarget = new LocationDelegate.RecyclerViewLocationTarget(getRecyclerViewDelegate().getRecyclerView(), this.adapter) {
            @Override
            public void scrollToOffset(int i, int i2) {
                super.scrollToOffset(i, i2);
                DetailChapterListFragment.this.pageCallback.onLocationChanged();
            }
        };
        // This requires a parent fragment whose view already exists, because the locate view is
        // attached there.
        enableLocationViewDeleagate(this.locationTarget, this, 6, true, getParentFragment().getView());
        getLocationViewDeleagate().initLocationSize();
        // The delegate finds the list by the standard list id.
        this.recyclerView.setId(android.R.id.list);
        // Initialised only after the id change above, and handed the same adapter that the
        // pull-to-refresh wrapper uses.
        getRecyclerViewDelegate().initRecyclerView();
        getRecyclerViewDelegate().setAdapter(this.adapter);
        getRecyclerViewDelegate().getRecyclerView().addOnScrollListener(this.scrollListener);
    }

    private void bindClickListeners() {
        this.loadFailureView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                // Tapping the failure view runs the same load path as the first lazy load, but
                // without showDetail.
                DetailChapterListFragment.this.retryLoad();
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().onViewClick(view);
                } catch (Throwable e) {
                    // click tracking failures are ignored
                }
                handleClick(view);
            }
        });
        this.sortLayout.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                DetailChapterListFragment.this.toggleSortOrder();
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().onViewClick(view);
                } catch (Throwable e) {
                    // click tracking failures are ignored
                }
                handleClick(view);
            }
        });
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                DetailChapterListFragment.this.onDownloadAllClick();
                // The download-all statistic is reported on every tap, even when
                // onDownloadAllClick returns without downloading.
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AUDIOBOOK_DOWNLOAD_ALL_CLICK).setIvar1(String.valueOf(DetailChapterListFragment.this.data.getAlbumId())));
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().onViewClick(view);
                } catch (Throwable e) {
                    // click tracking failures are ignored
                }
                handleClick(view);
            }
        });
    }

    private void onDownloadAllClick() {
        // Does nothing for a tap right after the last one, and nothing when offline.
        if (MusicFeeUtils.isClickBlocked()) {
            return;
        }
        if (MusicStoreUtils.isNetworkConnected(KGCommonApplication.getContext())) {
            downloadSongs(getAdapter().getAllSongs());
        }
    }

    private void downloadSongs(List<KGSong> list) {
        // A null or empty list downloads nothing. Otherwise the list is copied into an array in
        // the same order: for example, 30 chapters give a 30-element array and an item type of 30.
        if (list != null && list.size() > 0) {
            String path = DownloadPaths.getPath("/mixes/down_c/default/");
            int size = list.size();
            KGSong[] songs = new KGSong[size];
            for (int i = 0; i < size; i++) {
                songs[i] = list.get(i);
            }
            DownloadTraceModel downloadTraceModel = new DownloadTraceModel();
            downloadTraceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.ALBUM_DETAIL);
            downloadTraceModel.setMediaType("专辑");
            downloadTraceModel.setExtraInfo("下载弹窗");
            downloadTraceModel.setItemType(size);
            // The media id is the album's: getItemCount() returns the album id.
            downloadTraceModel.setMediaId(getItemCount());
            downloadMusicWithSelector(songs, path, downloadTraceModel);
        }
    }

    private void toggleSortOrder() {
        if (this.data != null) {
            // Flips the order: 0 asks for 1, and any other value asks for 0. applySortOrder does
            // nothing offline, yet the statistic is still reported and the unchanged order is
            // still recorded.
            applySortOrder(this.data.playCount == 0);
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AUDIOBOOK_SORT_CLICK).setIvar1(String.valueOf(getItemCount())));
            ThreadUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a worker thread and reads playCount when the task runs, not when it
                    // was queued.
                    AlbumSortRecorder.record(DetailChapterListFragment.this.data.getAlbumId(), DetailChapterListFragment.this.data.playCount);
                }
            });
        }
    }

    private void updateSortIcon() {
        // An order of 0 gets the d9e icon; any other value, including charged values above 1 from
        // showFee, gets d9f.
        if (this.data.playCount == 0) {
            this.sortButton.setImageResource(com.zaltatro.android.remix.R.drawable.d9e);
        } else {
            this.sortButton.setImageResource(com.zaltatro.android.remix.R.drawable.d9f);
        }
    }

    private void retryLoad() {
        initLoadInfo();
        // Offline shows the retry view again; online re-requests the detail only.
        if (!checkNetwork(true)) {
            onResume2();
        } else {
            this.songListView.updateDetail(this.data);
        }
    }

    @Override
    public String getName2() {
        // The parent must be a DelegateFragment, or this cast throws.
        return ((DelegateFragment) getParentFragment()).getSourcePath();
    }

    @Override
    public int getItemCount() {
        // Returns the album id, not a row count; accepts, the sort and play statistics, and the
        // download trace all use it that way.
        return this.data.getAlbumId();
    }

    private void addSongsToLog(AlbumAudioResponse albumAudioResponse) {
        // Album names are stamped only on a successful, non-empty response; anything else is left
        // unchanged.
        if (albumAudioResponse != null && albumAudioResponse.isSuccess() && CollectionUtils.isNotEmpty(albumAudioResponse.getAudios())) {
            for (KGSong song : albumAudioResponse.getAudios()) {
                song.setAlbumName(this.data.getAlbumName());
            }
        }
    }

    @Override
    public void showFeeItem(AlbumAudioResponse albumAudioResponse) {
        addSongsToLog(albumAudioResponse);
        AlbumPlayInfo albumPlayInfo = this.data;
        // The pay type is updated, and PayStateEvent is posted, only when the response's pay state
        // differs, so repeated pages with the same state post nothing. The response must be
        // non-null here.
        if (albumPlayInfo.getPayType() != albumAudioResponse.getPayState()) {
            albumPlayInfo.setPayType(albumAudioResponse.getPayState());
            EventBus.getDefault().post(new PayStateEvent(albumPlayInfo.getAlbumId()));
        }
        albumPlayInfo.trial = albumAudioResponse.getTrial();
        // Re-shows the detail after the pay type and trial flag change, so the presenter sees the
        // new values.
        this.songListView.showDetail(albumPlayInfo);
        ArrayList<KGLongAudio> audios = albumAudioResponse.getAudios();
        markSongSource(audios);
        OpusPager.attachSongs(audios, albumPlayInfo);
        this.adapter.setVipSupported(this.data.isVipSupported());
        // Appends this page after the existing rows. Tagging and attaching happen first, so the
        // rows are complete when first drawn.
        this.adapter.addData(audios);
        this.adapter.setNetworkState(NetworkStatus.isNetworkAvailable());
        getRecyclerViewDelegate().notifyAdapter(this.adapter);
        refreshHighlight();
        this.pageCallback.onFeeChanged(albumPlayInfo.getPayType());
        // Stored playback positions are reset once a page is appended, after pageCallback has been
        // told the pay type.
        PlaybackPositionManager.getInstance().reset();
        if (UserPrefs.hasValidUser()) {
            // Scrolling to the saved place happens only for a logged-in user.
            this.songListView.onScrollTo(albumPlayInfo.getAlbumId(), albumPlayInfo.getPayType());
        }
        // The detail is stored by album id, so later purchase code can look it up.
        PurchaseUtils.putDetail(this.data.getAlbumId(), this.data);
        scheduleChapterUpdate();
    }

    @Override
    public void highlightItem(AlbumAudioResponse albumAudioResponse) {
        // The pull spinner stops first in every case, including a null response.
        this.pullToRefresh.onRefreshComplete();
        // A null or empty response shows the no-update text. Null stops here, but empty goes on
        // with an empty list. A non-empty response shows its size: for example, 20 audios put 20
        // into the loaded-count text.
        if (albumAudioResponse == null || !CollectionUtils.isNotEmpty(albumAudioResponse.getAudios())) {
            this.emptyViewHelper.show("没有更新内容");
            if (albumAudioResponse == null) {
                return;
            }
        } else {
            this.emptyViewHelper.show(String.format("已加载前%d条", new Object[]{Integer.valueOf(albumAudioResponse.getAudios().size())}));
        }
        addSongsToLog(albumAudioResponse);
        AlbumPlayInfo albumPlayInfo = this.data;
        ArrayList<KGLongAudio> audios = albumAudioResponse.getAudios();
        markSongSource(audios);
        OpusPager.attachSongs(audios, albumPlayInfo);
        // Refreshed items are prepended at position 0, ahead of the rows already shown.
        this.adapter.addDataAt(0, audios);
        this.adapter.setNetworkState(NetworkStatus.isNetworkAvailable());
        getRecyclerViewDelegate().notifyAdapter(this.adapter);
        refreshHighlight();
        scheduleChapterUpdate();
    }

    @Override
    public void removeItem(AlbumAudioResponse albumAudioResponse) {
        // Appends a page like showFeeItem, but without syncing the pay state, updating the detail,
        // reporting fees or scrolling. The response must be non-null.
        addSongsToLog(albumAudioResponse);
        AlbumPlayInfo albumPlayInfo = this.data;
        ArrayList<KGLongAudio> audios = albumAudioResponse.getAudios();
        markSongSource(audios);
        OpusPager.attachSongs(audios, albumPlayInfo);
        this.adapter.addData(audios);
        this.adapter.setNetworkState(NetworkStatus.isNetworkAvailable());
        getRecyclerViewDelegate().notifyAdapter(this.adapter);
        refreshHighlight();
    }

    private void markSongSource(List<KGLongAudio> list) {
        AlbumPlayInfo albumPlayInfo = this.data;
        // Does nothing without album data or with a null or empty list. Otherwise every audio gets
        // the same fixed source code and a source name built from the album name.
        if (albumPlayInfo != null && list != null && !list.isEmpty()) {
            for (KGLongAudio next : list) {
                next.setSource("epctfs");
                next.setSourceName("来自 " + albumPlayInfo.getAlbumName());
            }
        }
    }

    protected void initLoadInfo() {
        // A new builder is used on each call, so the previous load info is dropped.
        this.loadInfo = LoadReporter.newBuilder().setFailureView(this.loadFailureView).build();
    }

    @Override
    public void showFee(ProgramAlbumFeeModel programAlbumFeeModel) {
        AlbumPlayInfo albumPlayInfo = this.data;
        // A negative charge means the order is derived: the default tag gives 0, then a trial
        // album gives 1, then a tag in the second group gives 1, and anything else gives 0. For
        // example, charged -1 on a trial album with a non-default tag gives 1. A charge of 0 or
        // more is copied as is, so 2 stays 2.
        if (albumPlayInfo.getCharged() < 0) {
            if (TagIdChecker.isDefaultTag(albumPlayInfo.getTagId())) {
                albumPlayInfo.playCount = 0;
            } else if (albumPlayInfo.trial) {
                albumPlayInfo.playCount = 1;
            } else if (TagIdChecker.isInSecondGroup(albumPlayInfo.getTagId())) {
                albumPlayInfo.playCount = 1;
            } else {
                albumPlayInfo.playCount = 0;
            }
        } else {
            albumPlayInfo.playCount = albumPlayInfo.getCharged();
        }
        // The icon follows the order just derived, before any fee fields change.
        updateSortIcon();
        // Fee fields are copied only from a successful response that carries data. FeeInfoEvent is
        // posted in every case, even with a null model.
        if (programAlbumFeeModel != null && programAlbumFeeModel.isSuccess() && programAlbumFeeModel.getData() != null) {
            albumPlayInfo.setIsPay(programAlbumFeeModel.getData().getIs_pay());
            albumPlayInfo.setBookPrice(programAlbumFeeModel.getData().getPay_price());
            albumPlayInfo.setPayResType(programAlbumFeeModel.getData().getPay_res_type());
            albumPlayInfo.setPayHash(programAlbumFeeModel.getData().getPay_hash());
        }
        // The page size stays (0 keeps it); the order is the one just chosen.
        this.songListView.updateRange(0, albumPlayInfo.playCount);
        EventBus.getDefault().post(new FeeInfoEvent(programAlbumFeeModel));
    }

    @Override
    public void onRefreshed() {
        // Passes false as the last flag, unlike onLocateClick.
        getLocationViewDeleagate().locateSongsFlagged(this.adapter.getAllSongs(), true, true, false);
    }

    @Override
    public void hideFeeItem(AlbumAudioResponse albumAudioResponse) {
        // Only re-shows the detail; the list is left unchanged.
        this.songListView.showDetail(this.data);
    }

    @Override
    public void onDone() {
        onHideLoading();
    }

    @Override
    public void onHideLoading() {
        ChapterListAdapter currentAdapter = this.adapter;
        if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTabSelected(int i) {
        ChapterListAdapter currentAdapter = this.adapter;
        if (currentAdapter != null && this.recyclerView != null) {
            // Redraws only row `i`, with payload false; nothing happens before the list exists.
            currentAdapter.notifyItemChanged(i, false);
        }
    }

    @Override
    public void onRangeChanged(int i, int i2) {
        // From the "mine" list, the change is broadcast with the album id. Otherwise it goes to
        // the presenter with the two range values in swapped order (i2, then i).
        if (this.isFromMine) {
            EventBus.getDefault().post(new ProgramInfo("update_mine_program", i2, this.data.getAlbumId()));
        } else {
            this.songListView.onItemRange(this.data.getAlbumId(), i2, i);
        }
    }

    @Override
    public void onToggle(boolean z, int i, int i2) {
        // Posts with i2 and i in that order; `z` is not read.
        EventBus.getDefault().post(new ProgramInfo("update_other_program", i2, i));
    }

    @Override
    public void loadData() {
        if (this.adapter != null) {
            // Passes every song with false; nothing happens once the adapter is gone.
            this.songListView.showSongs(this.adapter.getAllSongs(), false);
        }
    }

    @Override
    public void refreshBookInfo() {
        if (this.adapter != null) {
            this.songListView.onTracksLoaded(this.adapter.getAllAudios());
        }
    }

    @Override
    public void onBack() {
        // Resets the list for a fresh load: rows are cleared, the recommendation and load-more
        // footers are removed, load more is turned back on, and the plain footer is re-added last.
        // The adapter must still exist.
        this.adapter.clearData();
        BookAlbumRecBottomLayout bookAlbumRecBottomLayout = this.recBottomLayout;
        if (bookAlbumRecBottomLayout != null) {
            this.recyclerView.removeFooterView(bookAlbumRecBottomLayout);
        }
        this.recyclerView.removeFooterView(this.pullToRefresh.getLoadMoreView());
        this.pullToRefresh.enableLoadMore();
        this.pullToRefresh.setLoadMoreListener(this.loadMoreListener);
        refreshFooter();
        this.adapter.notifyDataSetChanged();
    }

    private void ensureFooterView() {
        if (this.footerView == null) {
            // Inflated once and reused, so removeFooterView can find the same instance later.
            this.footerView = getLayoutInflater().inflate(R.layout.program_detail_bar_list_footer, null);
        }
    }

    private boolean hasRecBottomVisible() {
        BookAlbumRecBottomLayout bookAlbumRecBottomLayout = this.recBottomLayout;
        return bookAlbumRecBottomLayout != null && bookAlbumRecBottomLayout.hasContent();
    }

    private void attachRecBottom() {
        BookAlbumRecBottomLayout bookAlbumRecBottomLayout = this.recBottomLayout;
        // When the recommendation block has content, it replaces the load-more footer and paging
        // is turned off. Without content nothing changes.
        if (bookAlbumRecBottomLayout != null && bookAlbumRecBottomLayout.hasContent()) {
            addIgnoredView(this.recBottomLayout);
            this.pullToRefresh.disableLoadMore();
            this.recyclerView.removeFooterView(this.pullToRefresh.getLoadMoreView());
            this.recyclerView.addFooterView(this.recBottomLayout);
        }
    }

    private void refreshFooter() {
        ensureFooterView();
        // Removing before adding keeps one copy of the footer and moves it to the end after other
        // footers change.
        this.recyclerView.removeFooterView(this.footerView);
        this.recyclerView.addFooterView(this.footerView);
    }

    @Override
    public void showLoading() {
        // Loading hides the content and shows the spinner. It needs loadInfo from initLoadInfo.
        LoadingViewHelper.showLoadingView(this.loadInfo, this.loadFailureView);
        this.contentLayout.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume2() {
        // The error state hides both the content and the spinner and shows the retry view;
        // onLazyLoad and retryLoad use it when offline.
        this.contentLayout.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
        LoadingViewHelper.showRetryView(this.loadInfo, this.loadFailureView);
    }

    @Override
    public void showContent() {
        this.loadingView.setVisibility(View.GONE);
        // Passes through the loading view state and then stops it before the content is revealed.
        LoadingViewHelper.showLoadingView(this.loadInfo, this.loadFailureView);
        LoadingViewHelper.stopLoading(this.loadInfo);
        this.contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRetry() {
        waitForFragmentFirstStart();
    }

    @Override
    public void setStatusFlags(boolean z, boolean z2, boolean z3) {
        // `z` and `z2` go straight to the load-more footer. When `z2` is false and recommendations
        // have content, they take the footer slot, and the plain footer is moved back to the end.
        // `z3` is not read.
        this.pullToRefresh.setLoadMoreState(z, z2);
        if (!z2 && hasRecBottomVisible()) {
            attachRecBottom();
            refreshFooter();
        }
    }

    @Override
    public void showStatus(int i, String str) {
        // Code `i` is ignored; the tip is always shown with code 0.
        this.pullToRefresh.showLoadMoreTip(0, str);
    }

    @Override
    public ChapterListAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void setPageCallback(BookDetailContract.BookDetailCallback bookDetailCallback) {
        this.pageCallback = bookDetailCallback;
    }

    public boolean onBackPressed() {
        // Back is consumed only while the chapter navigator is expanded (it collapses); otherwise
        // it passes on.
        if (!this.chapterNavigator.isExpanded()) {
            return false;
        }
        this.chapterNavigator.setExpanded(false);
        return true;
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
    }

    @Override
    public void onVisibleChanged(boolean z) {
        super.onVisibleChanged(z);
        // Visibility drives the order: becoming visible asks for 1 and becoming hidden asks for 0.
        // When online with data, each change clears the list.
        applySortOrder(z);
    }

    @Override
    public void notifyAdapterChanged() {
        ChapterListAdapter currentAdapter = this.adapter;
        if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
        }
    }

    public ChapterListAdapter getCurrentAdapter() {
        return this.adapter;
    }

    public void onAddToPlaylist(int i) {
        addToPlaylist(i);
    }

    @Override
    public void onSongSelected(KGSong song) {
        super.onSongSelected(song);
        // The play statistic is reported only for sort index 1 or 2, carrying that index, the
        // album id and the audio id. Any other index reports nothing.
        int sortIndex = this.data.getSortIndex();
        if (sortIndex == 1) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AUDIOBOOK_CHAPTER_PLAY).setSvar1("1").setSvar2(String.valueOf(getItemCount())).setAbsSvar3(String.valueOf(song.getAudioId())));
        } else if (sortIndex == 2) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AUDIOBOOK_CHAPTER_PLAY).setSvar1("2").setSvar2(String.valueOf(getItemCount())).setAbsSvar3(String.valueOf(song.getAudioId())));
        }
    }

    private void addToPlaylist(int i) {
        AlbumPlayInfo playInfo = this.data;
        if (playInfo != null) {
            SongItem2 songItem2 = new SongItem2();
            // The album id is stored as the total and the pay type as the quality. The rating is
            // set to 1 only for a paid album, and the entry is stamped with the current user and
            // time. Argument `i` is not read.
            songItem2.setTotal(playInfo.getAlbumId());
            songItem2.setTitle(playInfo.getAlbumName());
            songItem2.setAuthor(playInfo.getBookAuthor());
            songItem2.setAuthor(playInfo.getAlbumCover());
            songItem2.setUserId(UserPrefs.getValidUserId());
            songItem2.setQuality(playInfo.getPayType());
            songItem2.setAddTime(System.currentTimeMillis());
            songItem2.setVersion(playInfo.getBookState());
            if (!playInfo.isFree()) {
                songItem2.setRating(1);
            }
            PlaylistDao.save(songItem2);
        }
    }

    private void applySortOrder(boolean z) {
        // Offline nothing changes, including the icon and the stored order.
        if (DisplayUtils.isNetworkAvailable(getContext())) {
            AlbumPlayInfo playInfo = this.data;
            if (playInfo != null) {
                // The old rows are dropped before the presenter is told the new position, so the
                // list reloads in the new order. The adapter must exist.
                this.adapter.clearData();
                this.adapter.notifyDataSetChanged();
                if (z) {
                    // True selects position 1 and order 1; false selects position 0 and order 0.
                    this.songListView.selectPosition(1);
                    playInfo.playCount = 1;
                } else {
                    this.songListView.selectPosition(0);
                    playInfo.playCount = 0;
                }
                updateSortIcon();
            }
        }
    }

    @Override
    public int getThisPage() {
        return 124;
    }

    public void onLoadMoreRequested() {
        ChapterListAdapter currentAdapter = this.adapter;
        // More songs are requested only when the list already has data, so an empty list never
        // pages.
        if (currentAdapter != null && currentAdapter.getDataCount() > 0) {
            this.songListView.onSongsAdded(this.adapter.getAllSongs());
        }
    }
}
