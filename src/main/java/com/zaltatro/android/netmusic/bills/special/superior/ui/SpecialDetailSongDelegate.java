/*
 * Runs the song tab of a playlist detail page. It builds one list view from a MergeAdapter over
 * the song, tag and comment adapters, fills it when the fragment hands over loaded songs, and
 * keeps the edit bar, the locate-playing-song helper, the fee banner, bottom ads and exposure
 * tracking in step with that list. Setup runs from onViewCreated: delegates first, then views and
 * adapters, and the song and tag adapters send notifyDataSetChanged to refreshList so the merged
 * adapter redraws as a whole. onSongsLoaded is the main entry; it copies songs into the shared
 * list, posts count events, and starts avatar, local-mark, ad and tag loads. Background work runs
 * as Rx subscriptions kept in fields, so a new request of a kind drops the one before, and
 * onDestroyView releases what setup created.
 */
package com.zaltatro.android.netmusic.bills.special.superior.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.ksplugin.DisplayIntervalUtil;
import com.zaltatro.android.adconfig.PluginChecker;
import com.zaltatro.android.ads.tecent_ad.AdEventCallback;
import com.zaltatro.android.ads.tecent_ad.TecentNativeUnifiedAdLayout;
import com.zaltatro.android.ads.statistics.AdUnionStatistics;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.entity.PlaySource;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.LocationDelegateManager;
import com.zaltatro.android.common.entity.ExtraInfo;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.TrackInfo;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.ScrollListenerAdapter;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mymusic.playlist.PlaylistDataHelper;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.MergeAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.SpecialCommentAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.SpecialListAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.SpecialTagAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.loader.SongAvatarLoader;
import com.zaltatro.android.netmusic.bills.special.superior.event.PlaylistUpdatedEvent;
import com.zaltatro.android.netmusic.bills.special.superior.event.SongCountChangedEvent;
import com.zaltatro.android.netmusic.bills.special.superior.action.BillItemActionHandler;
import com.zaltatro.android.netmusic.bills.special.superior.action.SongListActionHandler;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialDetailScrollHelper;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.SpecialDetailHeader;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.SpecialItemViewHolder;
import com.zaltatro.android.netmusic.bills.special.superior.widget.TabListView;
import com.zaltatro.android.netmusic.bills.localplaying.CloudMusicSyncController;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialData;
import com.zaltatro.android.netmusic.discovery.advertise.entity.DiscoveryAdItem;
import com.zaltatro.android.netmusic.discovery.advertise.entity.DiscoveryAdResult;
import com.zaltatro.android.netmusic.discovery.advertise.entity.DiscoveryAdSlot;
import com.zaltatro.android.netmusic.discovery.advertise.loader.DiscoveryAdLoader;
import com.zaltatro.android.netmusic.discovery.advertise.widget.DiscoveryBottomAdLayout;
import com.zaltatro.android.netmusic.discovery.advertise.widget.GlobalVisibilityObserver;
import com.zaltatro.android.netmusic.discovery.loader.DiscoveryDataLoader;
import com.zaltatro.android.netmusic.discovery.tracker.ExposureEvent;
import com.zaltatro.android.netmusic.discovery.tracker.ExposureReporter;
import com.zaltatro.android.netmusic.discovery.exposure.ExposureTracker2;
import com.zaltatro.android.netmusic.discovery.tracker.ScrollExposureTracker;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.app.LoginSources;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewUtils2;
import com.zaltatro.framework.database.RecentPlaylistManager;
import com.zaltatro.framework.musicfees.feestrengthen.FeeSongTopBarEntity;
import com.zaltatro.framework.musicfees.feestrengthen.FeeStrengthenBarDelegate;
import com.zaltatro.framework.musicfees.feestrengthen.FeeStrengthenBarView;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiStatistics;
import com.zaltatro.common.utils.CollectionUtils;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.cfg.BrowserType;
import com.qq.e.tg.nativ.NativeADUnifiedListener;
import com.qq.e.tg.nativ.NativeUnifiedAD;
import com.qq.e.tg.nativ.NativeUnifiedADData;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The delegate is handed to its own adapters and to the edit bar as click and location listener,
 * so row taps, menu taps and the locate button all come back into handleClick, onLocateClick and
 * the setLocate methods below.
 */
@com.zaltatro.common.base.FragmentId(value = 424558548)
public class SpecialDetailSongDelegate extends AbstractSpecialDetailView implements SpecialPage, View.OnClickListener, LocationDelegateManager.Listener, LocationDelegate.ClickListener {
    /**
     * Reports which rows past the song rows were seen; it is built in onViewCreated and fed from
     * sendExposure and from the scroll callbacks.
     */
    private ExposureTracker2 exposureTracker;
    /**
     * Created lazily by getScrollExposureTracker, because its page key needs the fragment's title
     * or category id.
     */
    private ScrollExposureTracker scrollExposureTracker;
    /**
     * Holds the VIP or purchase receiver registered once an ad list arrives, so onDestroyView can
     * unregister it.
     */
    private StateChangeReceiver stateReceiver;
    private CloudMusicSyncController cloudSyncController;
    protected String extraTag;
    private LinearLayout feeHeaderLayout;
    private FeeStrengthenBarDelegate feeStrengthenDelegate;
    private FeeStrengthenBarView feeStrengthenBarView;
    private LinearLayout headerContainer;
    private BillItemActionHandler billActionHandler;
    private SongAvatarLoader avatarLoader;
    private SpecialCommentAdapter commentAdapter;
    private SpecialDetailScrollHelper scrollHelper;
    public SpecialListAdapter songAdapter;
    private MergeAdapter mergeAdapter;
    private SongListActionHandler songActionHandler;
    protected String sourceTag;
    protected boolean sourceFlag;
    private SpecialItemViewHolder editBar;
    /**
     * Set by updateFooter once a positive count arrives and never cleared here; while set,
     * showLoading and showHeaderOnly leave the play icon visible and showEmptyMessage shows it.
     */
    private boolean hasNewCount;
    /**
     * Ads waiting to be shown; onSongsLoaded shows them in place of a fresh ad request when the
     * list is not empty, and resetState clears them.
     */
    private ArrayList<DiscoveryAdItem> pendingAds;
    private int categoryId;
    private String specialKey;
    /**
     * Tag-data request from loadSpecialData, kept so a repeated call drops the one still waiting.
     */
    private Subscription specialSubscription;
    private LocationDelegate.ListViewLocationTarget listLocationTarget;
    private DelegateFactory delegateFactory;
    private LocationDelegateManager locationDelegateManager;
    private SpecialTagAdapter tagAdapter;
    private DiscoveryBottomAdLayout bottomAdLayout;
    private Subscription adSubscription;
    /**
     * Guards showTecentAd so one native ad at most is attached per playlist; only resetState
     * clears it.
     */
    private boolean adShown;
    /**
     * Local-mark scan from refreshLocalMarks; each new scan unsubscribes the previous one first.
     */
    private Subscription songSubscription;
    private boolean songsLoaded;
    private boolean collectUserShown;
    /**
     * Set once loaded songs have been written into the fragment's playlist; resetState clears it
     * with the other load flags.
     */
    private boolean playlistReady;
    /**
     * Shared with the song adapter and read by the background local-mark scan, hence the
     * synchronized wrapper; onSongsLoaded replaces its contents, and resetState empties it.
     */
    private final List<KGMusicForUI> songs = Collections.synchronizedList(new ArrayList<>(0));
    /**
     * Reused buffer for getLocationInWindow, so no array is allocated on each scroll measure.
     */
    private int[] location;
    /**
     * Index stamped on every loaded song in onSongsLoaded; it stays 0 unless setItemOffset is
     * called first.
     */
    private int itemOffset;

    public SpecialListAdapter getAdapter() {
        return this.songAdapter;
    }

    /** The period (sort) of a multi-period playlist picked last, and the playlist's list id; -1 before one is picked. */
    private int currentSort = -1;
    private int currentListId;
    /** What the page hands the song list: its view type, the recommended-song mark, the row tap listener and a footer. */
    private int viewType;
    private android.widget.ImageView songRecImage;
    private View.OnClickListener onItemClick;
    private View footerView;

    /** A period of a multi-period playlist was picked: the list is drawn again for it. */
    public void applySort(int sort, int listId) {
        this.currentSort = sort;
        this.currentListId = listId;
        refreshList();
    }

    /** Auto play asked for from the period sort: the songs loaded play, as when they arrive with auto play set. */
    public void autoPlay(int sort) {
        if (!this.songs.isEmpty()) {
            autoPlay(new ArrayList<>(this.songs));
        }
    }

    /** The edit bar's play button shows playing (this playlist's queue plays) or not. */
    public void updatePlayingState(boolean playing) {
        if (this.editBar != null) {
            this.editBar.setPlaying(playing);
        }
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setSongRecImage(android.widget.ImageView songRecImage) {
        this.songRecImage = songRecImage;
    }

    public void setOnItemClick(View.OnClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public LocationDelegate.ListViewLocationTarget getListLocationTarget() {
        return this.listLocationTarget;
    }

    /**
     * Only plain fields are set here; views, adapters and delegates wait for onViewCreated, so the
     * methods that touch them must not run before it.
     */
    public SpecialDetailSongDelegate(SpecialDetailFragment fragment) {
        super(fragment);
        this.itemOffset = 0;
        this.location = new int[2];
        this.adShown = false;
    }

    public List<KGMusicForUI> getSongs() {
        return this.songs;
    }

    public DelegateFactory getDelegateFactory() {
        return this.delegateFactory;
    }

    public LocationDelegateManager getLocationDelegateManager() {
        return this.locationDelegateManager;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bcu, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Category id and special key are copied now because loadSpecialData later needs at least
        // one of them to fetch tag data.
        this.categoryId = this.fragment.categoryId;
        this.specialKey = this.fragment.getSpecialKey();
        // Order matters: initDelegates creates the location manager that initListAndAdapter wires
        // to the edit bar, so swapping these two calls would fail on a null manager.
        initDelegates();
        initListAndAdapter();
        this.fragment.registerReceivers();
        // The tracker's rows come from the tag adapter, while its count is the song adapter's and
        // its start index is the tag adapter's count; sendExposure supplies positions measured
        // past the song rows.
        this.exposureTracker = new ExposureTracker2(3);
        this.exposureTracker.setStatItem(EasyTraceKeys.SONG_LIST_TRACE);
        this.exposureTracker.setTraceId(this.fragment.getTraceId());
        this.exposureTracker.setGroupKey(this.fragment.getSourcePath() + "");
        this.exposureTracker.setTrackType(1);
        this.exposureTracker.setListView(this.listView);
        this.exposureTracker.setItemSource(new ExposureTracker2.ItemSource() {
            @Override
            public Object getItem(int pos) {
                // Null until initListAndAdapter has built the tag adapter, so early queries see no
                // item and a start index of 0.
                if (SpecialDetailSongDelegate.this.tagAdapter != null) {
                    return SpecialDetailSongDelegate.this.tagAdapter.getItem(pos);
                }
                return null;
            }

            @Override
            public int getCount() {
                return SpecialDetailSongDelegate.this.songAdapter == null ? 0 : SpecialDetailSongDelegate.this.songAdapter.getCount();
            }

            @Override
            public int getStartIndex() {
                if (SpecialDetailSongDelegate.this.tagAdapter != null) {
                    return SpecialDetailSongDelegate.this.tagAdapter.getCount();
                }
                return 0;
            }
        });
    }

    @Override
    public void onSaveState(Bundle saveState) {
        super.onSaveState(saveState);
        if (this.cloudSyncController != null) {
            this.cloudSyncController.onResume();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (this.cloudSyncController != null) {
            this.cloudSyncController.onPause();
        }
        if (this.commentAdapter != null) {
            this.commentAdapter.notifyResumed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.cloudSyncController != null) {
            this.cloudSyncController.onResume2();
        }
        if (this.commentAdapter != null) {
            this.commentAdapter.notifyFragmentResumed();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (this.cloudSyncController != null) {
            this.cloudSyncController.onStart();
        }
        if (this.commentAdapter != null) {
            this.commentAdapter.notifyFragmentPaused();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.cloudSyncController != null) {
            this.cloudSyncController.onStop();
        }
        if (this.commentAdapter != null) {
            this.commentAdapter.notifyPaused();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.cloudSyncController != null) {
            this.cloudSyncController.refreshSong();
        }
    }

    @Override
    public void showEmptyBlank() {
        if (this.songAdapter != null) {
            this.songAdapter.clearData();
        }
        refreshList();
        if (this.editBar != null) {
            this.editBar.setPlayIconVisible(false);
        }
        super.showEmptyBlank();
    }

    @Override
    public void showPrivatePlaylist() {
        if (this.songAdapter != null) {
            this.songAdapter.clearData();
        }
        refreshList();
        if (this.editBar != null) {
            this.editBar.setPlayIconVisible(false);
        }
        super.showPrivatePlaylist();
    }

    /**
     * The song action handler made first is shared by the delegate factory and, later, by the song
     * adapter's menu listener.
     */
    private void initDelegates() {
        this.songActionHandler = new SongListActionHandler(this.fragment);
        this.delegateFactory = new DelegateFactory(getFragment(), this.songActionHandler);
        this.delegateFactory.bind(getFragment(), this, this.delegateFactory, getRootView());
        this.delegateFactory.init();
        this.locationDelegateManager = this.delegateFactory.getLocationManager();
        this.locationDelegateManager.init();
        // Whenever the location manager reports a new count, the recent-playlist record is saved
        // again with the song adapter's current row count.
        this.locationDelegateManager.setCountListener(new LocationDelegateManager.CountCallback() {
            @Override
            public void onCountChanged() {
                SpecialDetailSongDelegate.this.saveRecentPlaylist(SpecialDetailSongDelegate.this.songAdapter.getCount());
            }
        });
    }

    /**
     * Adds an empty LinearLayout as a non-selectable list header and puts the fee strengthen bar
     * in it at full width and 45dp tall; it also widens the right margin of a header text view to
     * 80dp when that view exists.
     */
    private void initFeeHeader() {
        this.feeHeaderLayout = new LinearLayout(getContext());
        getDelegateFactory().getListView().addHeaderView(this.feeHeaderLayout, null, false);
        this.feeStrengthenBarView = (FeeStrengthenBarView) LayoutInflater.from(getContext()).inflate(com.zaltatro.common.R.layout.kg_listen_fee_strengthen_head_new_layout, (ViewGroup) null, false);
        this.feeStrengthenBarView.setNeedSkin(false);
        this.feeStrengthenBarView.setBackgroundColor(getContext().getResources().getColor(R.color.a44));
        this.feeHeaderLayout.addView(this.feeStrengthenBarView, new LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(getContext(), 45.0f)));
        // headerContainer must already be found; initListAndAdapter looks it up before calling
        // this method.
        TextView txtCreatedName = (TextView) this.headerContainer.findViewById(R.id.zu);
        if (txtCreatedName != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtCreatedName.getLayoutParams();
            layoutParams.rightMargin = DisplayUtils.dp2px(80.0f);
        }
    }

    private void initFeeStrengthen() {
        this.feeStrengthenDelegate = new FeeStrengthenBarDelegate(this.feeStrengthenBarView);
        // The fee bar's extra content is the source path joined with the fragment's page path, for
        // statistics.
        this.feeStrengthenDelegate.setExtContent(KpiStatistics.joinPath(getSourcePath(), this.fragment.getPagePath()));
    }

    private void initScrollHelper() {
        // The scroll helper gets all three adapters and the header, so ListScrollListener can tell
        // it which rows are on screen.
        this.scrollHelper = new SpecialDetailScrollHelper(this.songAdapter, this.tagAdapter, this.commentAdapter, this.fragment);
        this.scrollHelper.bindView(this.headerContainer);
    }

    /** The song list is the list delegate's: its rows' clicks and menus go to the song action handler. */
    private void initListView() {
        if (this.listView != null) {
            this.delegateFactory.setListView(this.listView);
        }
    }

    private void initListAndAdapter() {
        // initViews has to run first because initListView and the adapter set-up below read
        // listView.
        initViews();
        initListView();
        // The edit bar takes its select-all box and count text from the location manager, and
        // starts with play hidden until showContent runs.
        this.editBar = new SpecialItemViewHolder(findViewById2(R.id.doz), this);
        this.editBar.setPlayIconVisible(false);
        this.editBar.setPlayVisible(false);
        this.editBar.setNew(true);
        this.editBar.setShowEditHint(true);
        this.locationDelegateManager.setSelectAllBox(this.editBar.selectAll);
        this.locationDelegateManager.setCountView(this.editBar.countText, true);
        // notifyDataSetChanged is overridden so any change the adapter reports redraws the merged
        // adapter; refreshList does nothing until mergeAdapter exists further down.
        this.songAdapter = new SpecialListAdapter(this.fragment, this.songs, this, this, this.delegateFactory.getMenuListener(), null, AnimationHelper.createMenu(this.fragment), AnimationHelper.createMenu(this.fragment), (short) 1) {
            @Override
            public void notifyDataSetChanged() {
                SpecialDetailSongDelegate.this.refreshList();
            }
        };
        this.songAdapter.setSource(getSourcePath());
        this.songAdapter.setSpecialId(this.fragment.getCount2());
        this.songAdapter.setPlaylistKey(this.fragment.getTitle());
        this.songAdapter.setShowHeader(true);
        // Every data change in the song adapter saves the recent-playlist record with the new row
        // count.
        this.songAdapter.setOnItemCountListener(new PlaylistDataHelper.DataChangeListener() {
            @Override
            public void onDataChanged() {
                SpecialDetailSongDelegate.this.saveRecentPlaylist(SpecialDetailSongDelegate.this.songAdapter.getCount());
            }
        });
        if (this.songActionHandler != null) {
            this.songAdapter.setMenuClickListener(this.songActionHandler.getClickListener());
        }
        // Scrolling to a row is split into three posted steps that run in queue order: stop any
        // fling with a zero smooth scroll, let the fragment scroll to the position, then redraw
        // and set the exact top offset.
        this.listLocationTarget = new LocationDelegate.ListViewLocationTarget(this.listView, this.songAdapter) {
            @Override
            public void scrollToOffset(int position, int offset) {
                SpecialDetailSongDelegate.this.listView.post(new Runnable() {
                    @Override
                    public void run() {
                        SpecialDetailSongDelegate.this.listView.smoothScrollBy(0, 0);
                    }
                });
                SpecialDetailSongDelegate.this.listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SpecialDetailSongDelegate.this.fragment.scrollToPosition(position);
                    }
                }, 0L);
                SpecialDetailSongDelegate.this.listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SpecialDetailSongDelegate.this.getAdapter().notifyDataSetChanged();
                        SpecialDetailSongDelegate.this.listView.setSelectionFromTop(position, offset);
                    }
                }, 0L);
            }
        };
        // The location delegate is bound to the list target created above; initLocationSize
        // depends on that binding.
        this.fragment.enableLocationViewDeleagate(this.listLocationTarget, this, 10, false, getRootView());
        this.fragment.getLocationViewDeleagate().initLocationSize();
        // Same redraw routing as the song adapter, so tag data set by applySpecialData redraws the
        // merged list.
        this.tagAdapter = new SpecialTagAdapter(this.fragment, true) {
            @Override
            public void notifyDataSetChanged() {
                SpecialDetailSongDelegate.this.refreshList();
            }
        };
        this.billActionHandler = new BillItemActionHandler(this.fragment, "");
        this.tagAdapter.setItemListener(this.billActionHandler);
        this.commentAdapter = new SpecialCommentAdapter(this.fragment);
        this.commentAdapter.refreshCommentParams();
        this.commentAdapter.setListView(this.delegateFactory.getListView());
        // The merged adapter becomes the list's adapter here, after all three parts exist.
        this.mergeAdapter = new MergeAdapter(getContext(), this.songAdapter, this.tagAdapter, this.commentAdapter);
        this.delegateFactory.getListView().setHeaderDividersEnabled(false);
        this.delegateFactory.getListView().setDivider(null);
        this.delegateFactory.attach(this.mergeAdapter);
        this.delegateFactory.detach(this.mergeAdapter);
        this.listView.setAdapter(this.mergeAdapter);
        // One listener handles both exposure reporting and the location helper's dim state; see
        // ListScrollListener.
        ListScrollListener onListScrollListener = new ListScrollListener();
        this.listView.setOnScrollListener(onListScrollListener);
        this.headerContainer = (LinearLayout) findViewById2(R.id.jfm);
        // The header text is left empty unless the personal FM preference is on.
        String strPersonFm = this.fragment.getString(R.string.bec);
        TextView txtPersonFm = (TextView) findViewById2(R.id.jfg);
        txtPersonFm.setText(!AudioEffectPreferences.getInstance().isPersonFmEnabled() ? "" : strPersonFm);
        // The cloud sync controller watches the song adapter; onSongsLoaded calls its load after
        // each new song list.
        this.cloudSyncController = new CloudMusicSyncController(getFragment(), "", new PlaySource("musiclib_songsheet_page"));
        this.cloudSyncController.attachView(this.songAdapter);
        // These three run last because they need headerContainer and the adapters built above.
        initFeeHeader();
        initFeeStrengthen();
        initScrollHelper();
    }

    /**
     * The header's play-all, download-all and collect buttons act on the whole list, so the edit bar
     * goes back to its normal mode first.
     */
    public void onHeaderActionClick() {
        if (this.editBar != null) {
            this.editBar.showNormalMode();
        }
    }

    public void scrollToPositionDelegate(int position) {
        if (this.editBar != null) {
            // Delegates to the edit bar with the context and position; nothing else in this
            // delegate changes.
            this.editBar.bindDuration(getContext(), position);
        }
    }

    @Override
    public void onCreate() {
        // A null fragment skips both steps; otherwise the header is shown alone until songs
        // arrive.
        if (this.fragment != null) {
            showHeaderOnly();
            this.fragment.initPlayerController();
        }
    }

    @Override
    public void onLocateClick(View v) {
        // Copies the songs so the locate helper works on a snapshot while the shared list may be
        // replaced.
        this.fragment.getLocationViewDeleagate().locateMusicFlags(new ArrayList(this.songs), true, true, true);
    }

    /**
     * Both branches build the tracker the same way; the page key is the fragment title, or the
     * category id as text when the title is empty, e.g. an empty title with category 42 gives
     * "42". getArguments must not be null here.
     */
    private ScrollExposureTracker getScrollExposureTracker() {
        if (this.scrollExposureTracker == null) {
            Bundle bundle = getArguments();
            if (bundle.getBoolean("from_home")) {
                this.scrollExposureTracker = new ScrollExposureTracker("");
            } else {
                this.scrollExposureTracker = new ScrollExposureTracker("");
            }
            if (this.fragment != null) {
                String playlistId = this.fragment.getTitle();
                String pageKey = TextUtils.isEmpty(playlistId) ? String.valueOf(this.fragment.categoryId) : playlistId;
                this.scrollExposureTracker.setPageKey(pageKey);
            }
        }
        return this.scrollExposureTracker;
    }

    @Override
    public void refreshLocate() {
        // Leaving select mode first, the locate button is shown again only when the playing queue
        // belongs to this page.
        if (this.editBar != null) {
            this.editBar.showNormalMode();
        }
        if (this.fragment.getLocationViewDeleagate() != null && this.fragment.getLocationViewDeleagate().isCurPagePlaying()) {
            this.fragment.getLocationViewDeleagate().showLocationView();
        }
    }

    @Override
    public void setLocateChecked(boolean checked) {
        if (this.editBar != null) {
            this.editBar.selectAll.setChecked(checked);
        }
    }

    @Override
    public void syncLocateChecked() {
        if (this.editBar != null) {
            // Mirrors the manager's all-selected state onto the select-all box after a selection
            // change.
            this.editBar.selectAll.setChecked(getLocationDelegateManager().isAllSelected());
        }
    }

    @Override
    public void setLocateText(String text) {
        if (this.editBar != null) {
            this.editBar.countText.setText(text);
        }
    }

    /**
     * showContent, showLoading, showHeaderOnly and showEmptyMessage all use editBar without a null
     * check, so they must only run after initListAndAdapter.
     */
    @Override
    public void showContent() {
        super.showContent();
        this.editBar.setPlayIconVisible(true);
        this.fragment.setContentShown(true);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // Without a new count the play icon is hidden while loading; after updateFooter has seen a
        // positive count the icon stays as it is.
        if (!this.hasNewCount) {
            this.editBar.setPlayIconVisible(false);
        }
        this.fragment.setContentShown(false);
    }

    @Override
    public void showHeaderOnly() {
        super.showHeaderOnly();
        if (!this.hasNewCount) {
            this.editBar.setPlayIconVisible(false);
        }
    }

    @Override
    public void showEmptyMessage() {
        super.showEmptyMessage();
        if (this.hasNewCount) {
            this.editBar.setPlayIconVisible(true);
        }
    }

    /**
     * Three outcomes: a non-empty list is shown as content; an empty list shows the empty message
     * if loading is complete, or the loading state if not. When loading is complete, comment
     * parameters refresh and tag data is fetched if the tag adapter is still empty.
     */
    public void onSongsLoaded(boolean isLoadedComplete, List<KGMusicForUI> musics) {
        if (musics != null && musics.size() > 0) {
            // Contents are replaced rather than the list object, because the adapter holds this
            // same list.
            this.songs.clear();
            this.songs.addAll(musics);
            refreshSongs();
            if (this.fragment.getPlaylist() != null) {
                this.playlistReady = true;
                int size = this.songs.size();
                // The playlist's song count becomes the loaded size before any event is posted, so
                // listeners read the new number.
                this.fragment.getPlaylist().setSongCount(size);
                // The update event is posted only while the fragment reports its playlist loaded
                // but hasLoadedPlaylist is still false.
                if (!this.fragment.hasLoadedPlaylist && this.fragment.isPlaylistLoaded()) {
                    if (DebugLog.enabled) {
                        DebugLog.info("", "" + this.fragment.getPlaylist().getSongCount() + ", " + DebugLog.getCallerInfo());
                    }
                    EventBus.getDefault().post(new PlaylistUpdatedEvent(this.fragment.getPlaylist()));
                }
                // A countFromCloud of -1 or below means no cloud count to compare; e.g. a cloud
                // count of 30 with 28 songs loaded posts a SongCountChangedEvent with 28.
                if (this.fragment.countFromCloud > -1 && this.fragment.countFromCloud != size) {
                    EventBus.getDefault().post(new SongCountChangedEvent(size, this.fragment.getCount2(), this.fragment.getTitle()));
                }
            }
            // Every row is stamped with itemOffset as its index and with a new ExtraInfo built
            // from the source tag, extra tag and flag given through the setters, so these setters
            // must run before songs arrive.
            for (int i = 0; i < this.songs.size(); i++) {
                KGMusicForUI forUI = this.songs.get(i);
                forUI.setIndex(this.itemOffset);
                ExtraInfo info = new ExtraInfo();
                info.sourceTag = this.sourceTag;
                info.extraTag = this.extraTag;
                info.flag = this.sourceFlag;
                forUI.setSourceTag(info.sourceTag);
                forUI.setExtraInfo(info);
            }
            // Pending ads are shown at once; failing that, a bottom ad is only requested when more
            // than 15 songs are loaded, e.g. 16 requests one and 15 does not.
            if (CollectionUtils.isNotEmpty(this.pendingAds)) {
                showBottomAd(this.pendingAds);
            } else if (this.songs.size() > 15) {
                loadBottomAd();
            }
            showContent();
            showLocationView();
            // A single avatar loader is reused; its earlier load is cancelled first, so an older
            // callback cannot redraw with stale avatars.
            if (this.avatarLoader == null) {
                this.avatarLoader = new SongAvatarLoader();
            } else {
                this.avatarLoader.cancel();
            }
            this.avatarLoader.loadAvatars(musics, new SongAvatarLoader.LoadCallback() {
                @Override
                public void onLoaded(List<KGMusicForUI> list) {
                    SpecialDetailSongDelegate.this.refreshList();
                }
            });
            if (!this.songsLoaded) {
                this.songsLoaded = true;
            }
            if (this.fragment != null) {
                this.fragment.setSongs(musics);
            }
            // Runs on each non-empty load, after the fragment has the new songs.
            this.cloudSyncController.load();
        } else if (isLoadedComplete) {
            showEmptyMessage();
        } else {
            showLoading();
        }
        if (isLoadedComplete) {
            if (this.commentAdapter != null) {
                this.commentAdapter.refreshCommentParams();
            }
            // Tag data is fetched only once per page: after it fills the tag adapter, later
            // complete loads skip the request.
            if (this.tagAdapter != null && this.tagAdapter.getCount() <= 0) {
                loadSpecialData();
            }
        }
    }

    /** The adapter was handed the playlist: its rows show the playlist's data again. */
    public void onPlaylistUpdated() {
        refreshList();
    }

    /**
     * Another playlist is switched to (its songs are asked for next): what the page knew of the last
     * one is forgotten, its songs and their load and ad state.
     */
    public void resetState() {
        this.songs.clear();
        this.playlistReady = false;
        this.songsLoaded = false;
        this.collectUserShown = false;
        this.adShown = false;
        this.pendingAds = null;
    }

    public void bindFeeBar(FeeSongTopBarEntity entity) {
        if (this.feeStrengthenDelegate != null && entity != null) {
            Playlist playlist = this.fragment.getPlaylist();
            // The fee bar shows its multi form when the playlist exists and is collected; a null
            // entity or a missing delegate leaves the bar as it was.
            this.feeStrengthenDelegate.bindEntity(entity.setMulti(playlist != null && playlist.isCollected()));
        }
    }

    public void setSongCount(int songCount) {
        if (this.editBar != null) {
            // The edit bar's title shows the count as plain digits, e.g. 28 becomes "28".
            this.editBar.titleText.setText(String.valueOf(songCount));
        }
    }

    /**
     * Song count, adapter data and redraw happen first; the locate and scroll reset wait for a
     * post so they run after the list has laid out the new rows.
     */
    public void refreshSongs() {
        setSongCount(this.songs.size());
        this.songAdapter.setSongs(this.songs);
        refreshList();
        getDelegateFactory().getListView().post(new Runnable() {
            @Override
            public void run() {
                // The fourth locate flag is true only when the page was opened with from equal to
                // "linksource".
                SpecialDetailSongDelegate.this.fragment.getLocationViewDeleagate().locateMusicFlags(new ArrayList(SpecialDetailSongDelegate.this.songs), true, true, SpecialDetailSongDelegate.this.isFromLinkSource());
                // If the playing song is not in this page, the list goes back to its top instead
                // of staying at an old scroll position.
                if (!SpecialDetailSongDelegate.this.fragment.getLocationViewDeleagate().isCurPagePlaying() && SpecialDetailSongDelegate.this.getDelegateFactory() != null) {
                    ViewUtils2.resetScroll(SpecialDetailSongDelegate.this.getDelegateFactory().getListView());
                }
            }
        });
        if (DebugLog.enabled) {
            DebugLog.info("SpecialDetailSongFragment", "loading success, content view should have been shown");
        }
        // Auto play, if asked for, uses the adapter's songs, which were just set from the shared
        // list.
        autoPlay(this.songAdapter.getSongs());
        // Local marks are scanned last, after the rows exist, and redraw them when the scan ends.
        refreshLocalMarks();
        if (getArguments().getBoolean("from_html5", false)) {
            this.songs.size();
        }
    }

    /**
     * Plays the whole list from index 0 only when the fragment asked for auto play, then clears
     * the request so later loads do not play again. With queue-difference checking on and
     * something already playing, a non-empty list is not started.
     */
    private void autoPlay(List<KGMusicForUI> items) {
        KGMusic[] playBtnQueue = new KGMusic[items.size()];
        for (int i = 0; i < items.size(); i++) {
            playBtnQueue[i] = items.get(i);
        }
        if (this.fragment.isAutoPlay()) {
            Initiator initiator = Initiator.create(this.fragment.getPageKey());
            if (!this.fragment.isCheckQueueDiff() || !PlaybackServiceUtil.isPlaying() || CollectionUtils.isEmpty(items)) {
                PlaybackServiceUtil.playAll(this.fragment.getApplicationContext(), playBtnQueue, 0, -3L, initiator, getContext().getMusicFeesDelegate(), true);
            }
            this.fragment.setAutoPlay(false);
        }
    }

    public void refreshLocalMarks() {
        RxUtils.unsubscribe(this.songSubscription);
        // The scan runs on the IO scheduler because it checks local files; the result is applied
        // on the main thread, where the adapter is touched.
        this.songSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, Object>() {
            @Override
            public Object call(Object obj) {
                ScanUtil.setupLocalMark(SpecialDetailSongDelegate.this.songs, false);
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // After the scan the rows are redrawn only when songs are still present, so a list
                // emptied meanwhile is left alone.
                if (SpecialDetailSongDelegate.this.songs != null && SpecialDetailSongDelegate.this.songAdapter != null && SpecialDetailSongDelegate.this.songs.size() > 0) {
                    SpecialDetailSongDelegate.this.songAdapter.setSongs(SpecialDetailSongDelegate.this.songs);
                    SpecialDetailSongDelegate.this.refreshList();
                }
            }
        });
    }

    private boolean isFromLinkSource() {
        String from = getArguments().getString("from");
        // A missing or empty from argument counts as not from a link source.
        return !TextUtils.isEmpty(from) && from.equals("linksource");
    }

    public void handleClick(View v) {
        // Every click is reported with its view id and source path before the switch decides what
        // it does.
        ClickEventTask.reportClick(v.getId(), getSourcePath());
        Bundle args = new Bundle();
        switch (v.getId()) {
            case R.id.hh:
                // The download button is disabled for 500ms so a double tap cannot queue the
                // download twice; with no network a toast is shown and nothing is downloaded.
                DisplayUtils.disableTemporarily(v, 500);
                if (!DisplayUtils.isNetworkConnected(this.fragment.getApplicationContext())) {
                    this.fragment.showToast(R.string.c2a);
                    return;
                }
                // Download runs only with at least one song, so tracks[0] below always exists;
                // each track is marked with the same download type before it goes to the
                // fragment's selector.
                if (this.songAdapter != null && this.songAdapter.getSongs() != null && this.songAdapter.getSongs().size() > 0) {
                    String dir = DownloadPaths.resolve("/mixes/down_c/default/");
                    int size = this.songAdapter.getSongs().size();
                    KGMusic[] tracks = new KGMusic[size];
                    for (int i = 0; i < size; i++) {
                        tracks[i] = (KGMusic) this.songAdapter.getSongs().get(i);
                        tracks[i].setDownloadType(10008);
                    }
                    DownloadTraceModel downloadTraceModel = new DownloadTraceModel();
                    downloadTraceModel.setSelectMode(DownloadTraceTypes.SelectMode.ALl);
                    downloadTraceModel.setMediaType("");
                    downloadTraceModel.setExtraInfo("");
                    downloadTraceModel.setItemType(size);
                    downloadTraceModel.setObjectName(tracks[0].getHash());
                    downloadTraceModel.setPlaylistName(String.valueOf(this.fragment.getCount2()));
                    downloadTraceModel.setPlaylistId(this.fragment.getTitle());
                    traceDownload(downloadTraceModel);
                    this.fragment.downloadMusicWithSelector(tracks, dir, downloadTraceModel);
                }
                // This trace is sent when the network check passes, whether or not songs were
                // present.
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.MIXES_DOWNLOAD).setSource(getSourcePath()));
                break;
            case R.id.hj:
            case R.id.xx:
                // Without a valid user the login page opens and the click ends there.
                if (!UserPrefs.hasValidUser()) {
                    KGSystemUtil.startLoginFragment(getContext(), LoginSources.PLAYLIST_DETAIL, "");
                    return;
                } else {
                    SearchPlayManager.getInstance().play();
                    break;
                }
            case R.id.xn:
                getLocationDelegateManager().playLocal();
                break;
            case R.id.c3d:
                getLocationDelegateManager().showContribute();
                break;
            case R.id.c3g:
                playAll();
                break;
            case R.id.fbb:
                // The list target is marked as not moved before play-all starts; a view stored in
                // the tag under fbc is passed to the header in place of the clicked view.
                this.listLocationTarget.setMoved(false);
                SpecialDetailHeader header = this.fragment.getHeaderDelegate();
                if (header != null) {
                    if (v.getTag(R.id.fbc) instanceof View) {
                        header.playAll((View) v.getTag(R.id.fbc));
                        break;
                    } else {
                        header.playAll(v);
                        break;
                    }
                }
                break;
            case R.id.it5:
                SpecialDetailHeader header2 = this.fragment.getHeaderDelegate();
                if (header2 != null) {
                    header2.openCollectPanel(v);
                    break;
                }
                break;
            case R.id.jc_:
                if (this.fragment != null) {
                    this.fragment.showSortDialog();
                    break;
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.tagAdapter != null) {
            this.tagAdapter.updateSkin();
        }
        // Resume and skin changes refresh the same four parts, each skipped while still null.
        if (this.editBar != null) {
            this.editBar.refreshState();
        }
        if (this.songAdapter != null) {
            this.songAdapter.refreshSkin();
        }
        if (this.commentAdapter != null) {
            this.commentAdapter.updateSkin();
        }
    }

    /** The skin changed: the lists and the edit bar take its colours again, as on resume. */
    public void updateSkin() {
        if (this.tagAdapter != null) {
            this.tagAdapter.updateSkin();
        }
        if (this.editBar != null) {
            this.editBar.refreshState();
        }
        if (this.songAdapter != null) {
            this.songAdapter.refreshSkin();
        }
        if (this.commentAdapter != null) {
            this.commentAdapter.updateSkin();
        }
    }

    /**
     * Returns the fragment's funnel-source result for the model, or -1 with no fragment; playAll
     * passes null and uses a positive result as the count.
     */
    private int traceDownload(DownloadTraceModel model) {
        if (this.fragment != null) {
            return this.fragment.fillFunnelSource(model);
        }
        return -1;
    }

    /**
     * Binds the location manager to this playlist (id, special key, source 4, source path) and to
     * the song adapter and list, hides the locate button and puts the edit bar into select mode.
     */
    public void playAll() {
        getLocationDelegateManager().setPlaylistId(this.fragment.getPlaylistId());
        this.fragment.getLocationViewDeleagate().hideLocationView();
        getLocationDelegateManager().setSource(4);
        getLocationDelegateManager().setShowLocate(true);
        getLocationDelegateManager().setSpecialKey(this.fragment.getSpecialKey());
        getLocationDelegateManager().setSourcePath(getSourcePath());
        getLocationDelegateManager().bindPlaylist(this.songAdapter, this.delegateFactory.getListView());
        int count = traceDownload(null);
        if (count > 0) {
            getLocationDelegateManager().setCount(count);
        }
        this.editBar.showSelectMode();
    }

    /** The page enters its edit mode: playAll binds the list to the edit helper and shows the select bar. */
    public void turnToEditMode() {
        playAll();
    }

    public void contribute() {
        getLocationDelegateManager().showContribute();
    }

    /**
     * Packs the playlist's key, name, title, fav count, user id and the given row count into a
     * TrackInfo and saves it as a recent playlist; the second setStartTime call replaces the
     * first, so the stored start time is the current time.
     */
    public void saveRecentPlaylist(int count) {
        TrackInfo track = new TrackInfo();
        track.setChannels(this.fragment.getCount2());
        track.setFilePath(this.fragment.getSpecialKey());
        track.setSampleRate(2);
        track.setCodec(3);
        track.setArtistName(this.fragment.getPlaylistName());
        track.setStartTime(this.fragment.getCount2());
        track.setLabel(this.fragment.getTitle());
        track.setModifiedTime(this.fragment.getFavCount());
        track.setHash(this.fragment.getOriginName());
        track.setDuration(UserPrefs.getValidUserId());
        track.setBitrate(count);
        track.setStartTime(System.currentTimeMillis());
        track.setPriority(TrackInfo.DEFAULT_PRIORITY);
        track.setStatus(this.fragment.getCount2());
        RecentPlaylistManager.savePlaylist(track, true);
    }

    private void loadBottomAd() {
        // A bottom ad is requested only when PluginChecker reports not available and the day
        // stored for ads is outside the display interval; a close stores today, which holds back
        // the next request.
        if (!PluginChecker.isAvailable() && !DisplayIntervalUtil.isWithinInterval(PreferenceManager2.getInstance().getAdShowDay())) {
            RxUtils.unsubscribe(this.adSubscription);
            // Any earlier ad request is dropped; the new one waits 500ms, loads on the IO
            // scheduler with the playlist title and the fragment's getCount2 value, and returns to
            // the main thread.
            this.adSubscription = Observable.just((Object) null).delay(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).map(new Func1() {
                @Override
                public Object call(Object obj) {
                    return loadAd(obj);
                }

                public DiscoveryAdResult loadAd(Object obj) {
                    return new DiscoveryAdLoader(SpecialDetailSongDelegate.this.getContext()).load(SpecialDetailSongDelegate.this.fragment.getTitle(), SpecialDetailSongDelegate.this.fragment.getCount2());
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                @Override
                public void call(Object object) {
                    handleResult((DiscoveryAdResult) object);
                }

                public void handleResult(DiscoveryAdResult result) {
                    List<DiscoveryAdItem> list = result.getAdItems();
                    List<DiscoveryAdSlot> slotList = result.getAdSlots();
                    // Ready ad items are shown as the bottom footer, with a receiver that removes
                    // them if the user gains VIP; with no items the first ad slot is used for a
                    // native ad instead.
                    if (list != null && list.size() > 0) {
                        SpecialDetailSongDelegate.this.registerVipReceiver();
                        SpecialDetailSongDelegate.this.showBottomAd(list);
                    } else if (slotList != null && slotList.size() > 0) {
                        SpecialDetailSongDelegate.this.loadNativeAd(slotList.get(0));
                    }
                }
            }, new Action1() {
                @Override
                public void call(Object object) {
                    handleError((Throwable) object);
                }

                // A failed ad load is only logged; the list stays as it was.
                public void handleError(Throwable throwable) {
                    DebugLog.error(throwable);
                }
            });
        }
    }

    private void loadNativeAd(final DiscoveryAdSlot slot) {
        // The listener reports a no-ad result to the exception reporter with its code and message;
        // on load only the first ad of the list is shown.
        NativeUnifiedAD mAdManager = new NativeUnifiedAD(getContext(), "", "", new NativeADUnifiedListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.d("NativeUnifiedAD", "onNoAd error code: " + error.getErrorCode() + ", error msg: " + error.getErrorMsg());
                ExceptionReporter.getInstance().report(11751012, "onNoAd error code: " + error.getErrorCode() + ", error msg: " + error.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                if (list != null && list.size() > 0) {
                    SpecialDetailSongDelegate.this.showTecentAd(slot, list.get(0));
                }
            }
        });
        // One ad is requested, with the parameters from SplashUtils, and clicks open in the inner
        // browser.
        mAdManager.loadData(1, SplashUtils.buildAdParams());
        mAdManager.setBrowserType(BrowserType.Inner);
    }

    private void showTecentAd(final DiscoveryAdSlot slot, NativeUnifiedADData data) {
        // After the first native ad is attached, later calls do nothing until resetState.
        if (!this.adShown) {
            final TecentNativeUnifiedAdLayout c = new TecentNativeUnifiedAdLayout(getContext());
            c.bindAd(this.fragment, data, new AdEventCallback() {
                @Override
                public void onADClicked() {
                    super.onADClicked();
                    // Clicks and exposures go to two reports each, keyed by the slot's advert id;
                    // exposure is sent off the main thread and only for a positive id.
                    AdUnionStatistics.reportAsync(new AdSysUnionEntity(slot.getAdvertId(), "click", "mobile_sing_list"));
                    String advertId = slot != null ? "" + slot.getAdvertId() : "";
                    StatisticsReporter.report(new EasyTraceTask(SpecialDetailSongDelegate.this.getContext(), EasyTraceEvent.AD_CLICK).setSvar1(advertId));
                }

                @Override
                public void onADExposed() {
                    super.onADExposed();
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (slot != null && slot.getAdvertId() > 0) {
                                new ExposureReporter().post(new ExposureEvent(slot.getAdvertId(), slot.getAdvertType()));
                                AdUnionStatistics.reportNow(new AdSysUnionEntity(slot.getAdvertId(), "expose", "mobile_sing_list"));
                            }
                        }
                    });
                }

                @Override
                public void onADClosed() {
                    // Closing detaches the ad from the list and stores today as the ad day, which
                    // keeps loadBottomAd from asking again within the interval.
                    super.onADClosed();
                    SpecialDetailSongDelegate.this.getDelegateFactory().detach(c);
                    PreferenceManager2.getInstance().setAdShownDay(DisplayIntervalUtil.today());
                    String advertId = slot != null ? "" + slot.getAdvertId() : "";
                    StatisticsReporter.report(new EasyTraceTask(SpecialDetailSongDelegate.this.getContext(), EasyTraceEvent.AD_CLOSE).setSvar1(advertId));
                }
            });
            // Without a list view the built ad is dropped and adShown stays false, so a later call
            // may try again.
            if (getDelegateFactory().getListView() == null) {
                return;
            }
            getDelegateFactory().attach(c);
            // The song adapter is told an ad is present before the merged list redraws.
            this.songAdapter.setHasAd(true);
            refreshList();
            this.adShown = true;
        }
    }

    private void registerVipReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.action.vip_state_change");
        filter.addAction("com.zaltatro.android.action.music_package_state_change");
        filter.addAction("com.zaltatro.android.action.buy_music_success");
        // Each call registers a new receiver; only the last one is kept in stateReceiver for
        // onDestroyView.
        this.stateReceiver = new StateChangeReceiver(this);
        BroadcastHelper.register(this.stateReceiver, filter);
    }

    /**
     * Static with a weak reference, so a registered broadcast does not keep the delegate alive
     * after its page is gone.
     */
    private static class StateChangeReceiver extends BroadcastReceiver {
        private WeakReference<SpecialDetailSongDelegate> delegate;

        public StateChangeReceiver(SpecialDetailSongDelegate delegate) {
            this.delegate = new WeakReference<>(delegate);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final SpecialDetailSongDelegate owner = this.delegate.get();
            if (owner != null) {
                String action = intent.getAction();
                // Checks the three actions registered in registerVipReceiver and acts only when
                // the owner still exists.
                if ("com.zaltatro.android.action.music_package_state_change".equals(action) || "com.zaltatro.android.action.vip_state_change".equals(action) || "com.zaltatro.android.action.buy_music_success".equals(action)) {
                    // Footer removal touches views, so it is moved to the UI thread; it happens
                    // only when the user now has VIP or a trial, which also stores today as the ad
                    // day.
                    owner.getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (UserPrefs.hasVipOrTrial()) {
                                owner.removeBottomAdFooter();
                                PreferenceManager2.getInstance().setAdShownDay(DisplayIntervalUtil.today());
                            }
                        }
                    });
                }
            }
        }
    }

    private void showBottomAd(List<DiscoveryAdItem> data) {
        // The ad layout is built once and reused; later calls only pass it new data.
        if (this.bottomAdLayout == null) {
            this.bottomAdLayout = new DiscoveryBottomAdLayout(getContext());
            this.bottomAdLayout.setLayoutBackgroudColor(0);
            this.bottomAdLayout.setImageLoader(Glide.with(getFragment()));
            this.bottomAdLayout.getAdController().setStyle(1);
            this.bottomAdLayout.setGlobalVisibilityObserver(new GlobalVisibilityObserver() {
                // Exposure is reported once per layout: the first time more than half of it is
                // visible, e.g. 0.6 reports and 0.5 does not.
                volatile boolean reported = false;

                @Override
                public void onVisibilityChanged(float visibility) {
                    if (DebugLog.enabled) {
                        DebugLog.debug("adVisibleRectf", "" + visibility);
                    }
                    if (visibility > 0.5f && !this.reported) {
                        this.reported = true;
                        SpecialDetailSongDelegate.this.bottomAdLayout.getAdController().reportExposure();
                        if (DebugLog.enabled) {
                            DebugLog.debug("SpecialDetailSongFragment", "发送曝光统计");
                        }
                    }
                }
            });
            this.bottomAdLayout.setDiscoveryBottomAdListener(new DiscoveryBottomAdLayout.AdListener() {
                @Override
                public void onClose() {
                    // Closing removes the footer, reports the close with the current ad's id
                    // (empty when none) and stores today so the ad is held back for the interval.
                    SpecialDetailSongDelegate.this.removeBottomAdFooter();
                    String advertNumber = SpecialDetailSongDelegate.this.bottomAdLayout.getAdController().getCurrentAd() != null ? "" + SpecialDetailSongDelegate.this.bottomAdLayout.getAdController().getCurrentAd().getId() : "";
                    StatisticsReporter.report(new EasyTraceTask(SpecialDetailSongDelegate.this.fragment.getApplicationContext(), EasyTraceEvent.AD_CLOSE).setSvar1(advertNumber));
                    PreferenceManager2.getInstance().setAdShownDay(DisplayIntervalUtil.today());
                }

                @Override
                public void onClick() {
                    String advertNumber = SpecialDetailSongDelegate.this.bottomAdLayout.getAdController().getCurrentAd() != null ? "" + SpecialDetailSongDelegate.this.bottomAdLayout.getAdController().getCurrentAd().getId() : "";
                    StatisticsReporter.report(new EasyTraceTask(SpecialDetailSongDelegate.this.fragment.getApplicationContext(), EasyTraceEvent.AD_CLICK).setSvar1(advertNumber));
                }
            });
        }
        this.bottomAdLayout.setAdData(data);
        if (getDelegateFactory().getListView() == null) {
            return;
        }
        // When the list already holds a view with this id, the layout is removed before it is
        // attached again, so it does not appear twice.
        if (getDelegateFactory().getListView().findViewById(R.id.a55) != null) {
            getDelegateFactory().getListView().removeFooterView(this.bottomAdLayout);
        }
        getDelegateFactory().attach(this.bottomAdLayout);
        this.songAdapter.setHasAd(true);
        refreshList();
    }

    public void hideBottomAd() {
        if (this.bottomAdLayout != null) {
            getDelegateFactory().detach(this.bottomAdLayout);
        }
    }

    /**
     * Needs the delegate factory's list view to exist when it runs.
     */
    private void removeBottomAdFooter() {
        getDelegateFactory().getListView().removeFooterView(this.bottomAdLayout);
    }

    @Override
    protected void reloadData() {
        // The fragment reloads its songs and the page returns to header only until onSongsLoaded
        // runs.
        this.fragment.refreshSongs();
        onCreate();
    }

    public void enableHeadScroll() {
        if (this.listView != null) {
            ((TabListView) this.listView).setHeadScroll(true);
        }
    }

    public void disableHeadScroll() {
        if (this.listView != null) {
            ((TabListView) this.listView).setHeadScroll(false);
        }
    }

    public void onScrollTouch(MotionEvent motionEvent, int firstY, int realScrollHeight, int scrollHeight) {
        DebugLog.info("14124", "onScroll moveY = " + scrollHeight + " maxY = " + realScrollHeight);
        // Exposure is fed here as if the list had come to rest, with scroll state 0 (idle), using
        // the rows measured on screen; with none measured nothing is sent.
        if (this.listView != null && this.listView.getAdapter() != null) {
            int visibleCount = getRealVisibleCount();
            if (visibleCount > 0) {
                int firstVisiblePosition = this.listView.getFirstVisiblePosition();
                // The remaining count is capped by the song rows left, see getRemainingCount.
                int remain = getRemainingCount(firstVisiblePosition, visibleCount);
                getScrollExposureTracker().onScroll(this.listView, firstVisiblePosition, remain, this.listView.getAdapter().getCount());
                getScrollExposureTracker().onScrollStateChanged(this.listView, 0);
                sendExposure(this.listView, firstVisiblePosition, visibleCount, this.listView.getAdapter().getCount());
                if (this.exposureTracker != null) {
                    this.exposureTracker.onScrollStateChanged(this.listView, 0);
                }
            }
        }
    }

    private class ListScrollListener extends ScrollListenerAdapter {
        private ListScrollListener() {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // At the top of the list the measured count replaces the one the list reports, since
            // headers can make it differ.
            int visibleCount = SpecialDetailSongDelegate.this.resolveVisibleCount(firstVisibleItem, visibleItemCount);
            // start and end are song-row positions with header views subtracted, for the scroll
            // helper.
            int start = firstVisibleItem - SpecialDetailSongDelegate.this.listView.getHeaderViewsCount();
            int end = start + visibleCount;
            SpecialDetailSongDelegate.this.getScrollExposureTracker().onScroll(view, firstVisibleItem, SpecialDetailSongDelegate.this.getRemainingCount(firstVisibleItem, visibleCount), totalItemCount);
            SpecialDetailSongDelegate.this.sendExposure(SpecialDetailSongDelegate.this.listView, firstVisibleItem, visibleCount, SpecialDetailSongDelegate.this.listView.getAdapter().getCount());
            int last = SpecialDetailSongDelegate.this.listView.getLastVisiblePosition();
            // The collect-user row is reported once per playlist: the first time the last visible
            // position reaches the first row after the songs. E.g. 20 songs, 25 merged rows and
            // last visible 20 check item 20.
            if (!SpecialDetailSongDelegate.this.collectUserShown && last > -1 && SpecialDetailSongDelegate.this.mergeAdapter != null && SpecialDetailSongDelegate.this.mergeAdapter.getCount() > last && SpecialDetailSongDelegate.this.songAdapter != null && SpecialDetailSongDelegate.this.songAdapter.getCount() > 0 && last >= SpecialDetailSongDelegate.this.songAdapter.getCount() && SpecialDetailSongDelegate.this.mergeAdapter.getCount() > SpecialDetailSongDelegate.this.songAdapter.getCount()) {
                Object object = SpecialDetailSongDelegate.this.mergeAdapter.getItem(SpecialDetailSongDelegate.this.songAdapter.getCount());
                if (object != null && (object instanceof SpecialCollectUserModel)) {
                    SpecialDetailSongDelegate.this.collectUserShown = true;
                    StatisticsReporter.report(new EasyTraceTask(SpecialDetailSongDelegate.this.getContext(), EasyTraceKeys.COLLECT_USER_SHOW));
                }
            }
            if (SpecialDetailSongDelegate.this.scrollHelper != null) {
                SpecialDetailSongDelegate.this.scrollHelper.updateScrollPosition(start, end);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            SpecialDetailSongDelegate.this.getScrollExposureTracker().onScrollStateChanged(view, scrollState);
            if (SpecialDetailSongDelegate.this.exposureTracker != null) {
                SpecialDetailSongDelegate.this.exposureTracker.onScrollStateChanged(view, scrollState);
            }
            // While the location manager is not busy, the locate target dims during a scroll and
            // clears at state 0, then the locate list is updated from the adapter's songs.
            if (!SpecialDetailSongDelegate.this.getLocationDelegateManager().isBusy()) {
                if (scrollState == 0) {
                    SpecialDetailSongDelegate.this.listLocationTarget.setDimmed(false);
                } else {
                    SpecialDetailSongDelegate.this.listLocationTarget.setDimmed(true);
                }
                SpecialDetailSongDelegate.this.fragment.getLocationViewDeleagate().locateMusicList(SpecialDetailSongDelegate.this.songAdapter.getSongs());
            }
            if (SpecialDetailSongDelegate.this.scrollHelper != null) {
                SpecialDetailSongDelegate.this.scrollHelper.onListScroll(view, scrollState);
            }
        }
    }

    /**
     * Positions passed on are measured from the end of the song rows. With 10 songs and 5 visible
     * rows: first 12 passes 2 and 5; first 8 gives -2, so 0 and 3 are passed; first 2 gives -8,
     * past the visible rows, so nothing is sent.
     */
    private void sendExposure(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.exposureTracker != null && this.songAdapter != null && this.songAdapter.getCount() != 0) {
            int adapterPosition = firstVisibleItem - this.songAdapter.getCount();
            if (adapterPosition >= 0) {
                this.exposureTracker.onScroll(view, adapterPosition, visibleItemCount, totalItemCount);
            } else if (Math.abs(adapterPosition) <= visibleItemCount) {
                this.exposureTracker.onScroll(view, 0, adapterPosition + visibleItemCount, totalItemCount);
            }
        }
    }

    /**
     * Returns the visible count capped by the song rows left from the first position, e.g. 20
     * songs, first 18 and 5 visible give 2; no adapter or no songs give 0.
     */
    private int getRemainingCount(int firstVisiblePos, int visibleCount) {
        if (this.songAdapter == null) {
            return 0;
        }
        int total = this.songAdapter.getCount();
        if (total == 0) {
            return 0;
        }
        int realVisibleCount = visibleCount;
        int remain = total - firstVisiblePos;
        if (remain < visibleCount) {
            realVisibleCount = remain;
        }
        return realVisibleCount;
    }

    private int resolveVisibleCount(int firstVisibleItem, int visibleItemCount) {
        // Only the top of the list is measured; elsewhere the list's own count is used.
        if (firstVisibleItem == 0) {
            return getRealVisibleCount();
        }
        return visibleItemCount;
    }

    // Estimates how many rows are actually on screen while the list is scrolled to its top
    private int getRealVisibleCount() {
        int realVisibleCount;
        long start = System.currentTimeMillis();
        int visibleCount = 0;
        // Measures only when the list is at its top, laid out with a height and has children;
        // otherwise 0 is returned.
        if (this.listView != null && this.listView.getFirstVisiblePosition() == 0 && this.listView.getHeight() > 0 && this.listView.getChildCount() > 0) {
            this.listView.getLocationInWindow(this.location);
            // The last child's height is taken as the height of every row.
            View servantView = this.listView.getChildAt(this.listView.getChildCount() - 1);
            int servantViewHeight = 0;
            if (servantView != null) {
                servantViewHeight = servantView.getHeight();
            }
            if (servantViewHeight > 0 && this.location[1] > 0) {
                // Space from the list's top to the screen bottom, capped at the list's height, is
                // divided by the row height and rounded up. E.g. screen 1920, top 600 and height
                // 1500 give 1320; rows of 120 give 11, rows of 100 give 13 plus a part, so 14.
                int dis = getScreenHeight() - this.location[1];
                if (dis >= this.listView.getHeight()) {
                    dis = this.listView.getHeight();
                }
                visibleCount = dis / servantViewHeight;
                if (dis > servantViewHeight * visibleCount) {
                    realVisibleCount = visibleCount + 1;
                } else {
                    realVisibleCount = visibleCount;
                }
                visibleCount = realVisibleCount;
            }
        }
        DebugLog.info("14124", "-----------getRealVisibleCount time------ = " + (System.currentTimeMillis() - start) + " realVisibleCount = " + visibleCount);
        return visibleCount;
    }

    /**
     * Cached after the first read, since the measure runs on every scroll at the top.
     */
    private int cachedScreenHeight;

    private int getScreenHeight() {
        if (this.cachedScreenHeight > 0) {
            return this.cachedScreenHeight;
        }
        this.cachedScreenHeight = DisplayUtils.getScreenHeight(getContext());
        return this.cachedScreenHeight;
    }

    public void showLocationView() {
        // The locate button appears only when the playing queue belongs to this page.
        if (getLocationViewDelegate().isCurPagePlaying()) {
            getLocationViewDelegate().showLocationView();
        }
    }

    public LocationDelegate getLocationViewDelegate() {
        return this.fragment.getLocationViewDeleagate();
    }

    public void setItemOffset(int offset) {
        this.itemOffset = offset;
    }

    private void loadSpecialData() {
        // Needs a positive category id or a non-empty special key, and a network; otherwise no
        // request is made.
        if (this.categoryId > 0 || !TextUtils.isEmpty(this.specialKey)) {
            if (DisplayUtils.isNetworkAvailable(getContext())) {
                RxUtils.unsubscribe(this.specialSubscription);
                // Any earlier request is dropped; the new one waits 1s, loads on the IO scheduler
                // and returns to the main thread.
                this.specialSubscription = Observable.just((Object) null).delay(1000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).map(new Func1() {
                    @Override
                    public Object call(Object obj) {
                        return loadSpecial(obj);
                    }

                    public DiscoverySpecialData loadSpecial(Object obj) {
                        return new DiscoveryDataLoader(SpecialDetailSongDelegate.this.getContext()).load(SpecialDetailSongDelegate.this.categoryId, SpecialDetailSongDelegate.this.specialKey);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    @Override
                    public void call(Object object) {
                        applySpecialData((DiscoverySpecialData) object);
                    }

                    public void applySpecialData(DiscoverySpecialData result) {
                        // A null result is ignored; status 1 fills the tag adapter and reports 1
                        // back, any other status reports 0.
                        if (result == null) {
                            return;
                        }
                        if (result.status == 1) {
                            SpecialDetailSongDelegate.this.applySpecialData(result);
                            result.statusReporter.setStatus(1);
                            return;
                        }
                        result.statusReporter.setStatus(0);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object object) {
                        handleError((Throwable) object);
                    }

                    // Load errors print a stack trace only when debug logging is on.
                    public void handleError(Throwable throwable) {
                        if (DebugLog.enabled) {
                            throwable.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void applySpecialData(DiscoverySpecialData specialData) {
        // Empty data leaves the tag adapter as it was, so a later complete load can ask again.
        if (specialData == null || specialData.isEmpty()) {
            return;
        }
        if (this.tagAdapter != null) {
            this.tagAdapter.setData(specialData);
            refreshList();
        }
    }

    /**
     * Single redraw point for the whole list; the song and tag adapters' notifyDataSetChanged lead
     * here, and before the merged adapter exists it does nothing.
     */
    public void refreshList() {
        if (this.mergeAdapter == null) {
            return;
        }
        this.mergeAdapter.notifyDataSetChanged();
    }

    public void setSourceTag(String tag) {
        this.sourceTag = tag;
    }

    public void setExtraTag(String tag) {
        this.extraTag = tag;
    }

    public void setSourceFlag(boolean flag) {
        this.sourceFlag = flag;
    }

    /**
     * A positive count marks hasNewCount for the show methods. With 0 or 1 playable songs the
     * delete button is hidden and the footer text is left unchanged; otherwise the count is shown
     * and delete is enabled.
     */
    public void updateFooter(int count, int canPlayCount) {
        if (count > 0) {
            this.hasNewCount = true;
        }
        if (canPlayCount <= 1) {
            this.editBar.setDeleteVisible(false);
            return;
        }
        String footerString = "" + count + "";
        this.editBar.setContentText(footerString);
        this.editBar.setDeleteEnabled(true);
        this.editBar.setDeleteVisible(true);
    }

    public void refreshComments() {
        if (this.commentAdapter != null) {
            this.commentAdapter.reloadComment();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The song-mark and ad requests are cancelled so their callbacks cannot touch released
        // views.
        RxUtils.unsubscribe(this.songSubscription, this.adSubscription);
        if (this.billActionHandler != null) {
            this.billActionHandler.release();
        }
        if (this.delegateFactory != null) {
            // The location manager is released before the factory removes all views and adapters
            // it holds.
            this.delegateFactory.getLocationManager().release();
            this.delegateFactory.removeAll();
        }
        // The receiver exists only if an ad list arrived, hence the null check.
        if (this.stateReceiver != null) {
            BroadcastHelper.unregister(this.stateReceiver);
        }
        if (this.bottomAdLayout != null) {
            this.bottomAdLayout.release();
        }
        if (this.exposureTracker != null) {
            this.exposureTracker.release();
        }
        if (this.feeStrengthenDelegate != null) {
            this.feeStrengthenDelegate.destroy();
        }
        if (this.commentAdapter != null) {
            this.commentAdapter.destroyComment();
        }
        if (this.avatarLoader != null) {
            this.avatarLoader.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.commentAdapter != null) {
            this.commentAdapter.clear();
        }
        if (this.cloudSyncController != null) {
            this.cloudSyncController.restart();
        }
    }

    @Override
    public void onClick(View v) {
        // Click tracking is wrapped so any failure in it never stops the click from being handled.
        try {
            DataCollector.getInstance().track(v);
        } catch (Throwable th) {
        }
        handleClick(v);
    }
}
