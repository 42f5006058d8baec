/*
 * Shows one singer's songs as a paged ListView inside the parent singer page held in
 * singerFragment. Pages are loaded through SingerDetailLoader in the current sort order and
 * appended to a SingerSongAdapter. Row taps and popup-menu actions arrive through a list delegate
 * and play, pause, queue, download, share, pin or comment on a song. An edit-mode delegate swaps
 * the sort/edit header for an edit bar. Shared fields such as sortType, pageNum, playingPosition,
 * pendingRefresh and pendingPositions link the loader callbacks, click handlers, Handler and
 * broadcast receiver. onViewCreated must read arguments and build the delegate and list before
 * viewCreated is set and loading starts; the receiver and EventBus registration made there are
 * undone in onDestroyView.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate.EditModeListener;
import com.zaltatro.android.common.delegate.DelegateFactory.DelegateMenuListener;
import com.zaltatro.android.common.delegate.LocationDelegate.ListViewLocationTarget;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.ChannelUtil;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SortPopupWindow;
import com.zaltatro.android.netmusic.bills.singer.detail.SingerSortStore;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter2.SingerSongAdapter;
import com.zaltatro.android.netmusic.bills.singer.detail.data.StickSaveResult;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.singer.detail.dialog.StickTipPopup;
import com.zaltatro.android.netmusic.bills.singer.detail.state.BoolHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.state.StateRefreshEvent;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.netmusic.bills.singer.musician.task.TaskTipManager;
import com.zaltatro.android.netmusic.bills.songlist.SongListAdapter;
import com.zaltatro.android.netmusic.discovery.exposure.ExposureHelper;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.event.NetworkEvent;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.player.queue.TitleIdQueue;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinDrawableTextView;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGSongDao;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.bills.protocol.model.ListResult;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayInfoFactory;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fills SingerDetailSubFragment's paging hooks (loadData, loadMore, refreshList) with the song
 * loader, and reports tab counts and header state back to the parent singer page.
 */
@FragmentId(id = 361481779)
public class SingerDetailSongFragment extends SingerDetailSubFragment {

    /**
     * Sort order sent to the loader and persisted per singer. 2 is paired with the
     * singer_songs_hot label and 1 with singer_songs_newest. initHeaderViews overwrites the
     * default 2 with the value stored for this singer before the first load.
     */
    private int sortType = 2;
    private View headerContainer;
    private TextView sortLabel;
    private View sortButton;
    private SortPopupWindow sortPopup;
    private View editModeHeader;
    /**
     * Adapter index (header rows already subtracted) of the last row tapped to play or toggle. It
     * is set only by onItemClick.
     */
    public int playingPosition;
    /**
     * Shared by the header's edit button and the edit-mode header bar, and by the play-mode view
     * when no play-mode delegate exists. Only the c3g id enters edit mode; every other id is just
     * traced.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClickImpl(View view) {
            int i = view.getId();
            ClickTraceTask.traceClick(view.getId(), getContext(), getSourcePath());
            if (i == R.id.c3g) {
                turnToEditMode();

            }

        }

        // Runs the tracker first and swallows anything it throws, then runs onClickImpl for every
        // click either way.
        @Override
        public void onClick(View view) {
            // click tracking must never break the click itself
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable ignored) {
            }
            onClickImpl(view);
        }

    };

    /**
     * Picks a sort order from the popup. When the network is unusable the selection is dropped, so
     * the label, stored order and list all stay as they were. Choosing the order already in force
     * returns early, which avoids a reload and a duplicate statistics event.
     */
    private SortPopupWindow.OnSortSelectedListener sortListener = new SortPopupWindow.OnSortSelectedListener() {

        @Override
        public void onSortSelected(int index) {
            if (!DisplayUtils.isNetworkUsable(getContext())) {
                return;
            }
            switch (index) {
                case 1:
                    if (sortType == 1) {
                        return;
                    }
                    // setSortType reloads the list when the view exists; the label and the stored
                    // order are updated after that call.
                    setSortType(1);
                    sortLabel.setText(com.zaltatro.common.R.string.singer_songs_newest);
                    // The singer id is cast to int for the store key; initHeaderViews reads it
                    // back with the same cast, so the saved and restored values match. true is
                    // stored for index 1 and false for index 2.
                    SingerSortStore.getInstance().saveSortOrder((int) singerFragment.getSingerId(), true);
                    StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(),EasyTraceKeys.TAB_NEW_SONGS)
                            .setIvar1( String.valueOf( singerFragment.getSingerId()))
                            .setFo(getSourcePath())
                    );
                    break;

                case 2:
                    if (sortType == 2) {
                        return;
                    }
                    setSortType(2);
                    sortLabel.setText(com.zaltatro.common.R.string.singer_songs_hot);
                    SingerSortStore.getInstance().saveSortOrder((int) singerFragment.getSingerId(), false);

                    StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.TAB_HOT_SONGS)
                            .setIvar1(String.valueOf(singerFragment.getSingerId()))
                            .setFo(getSourcePath())
                    );
                    break;
            }
        }
    };

    private View headerView;
    /**
     * 点击了第几个
     */
    private int lastClickedPosition;

    /**
     * Set after each row tap that gets past the early returns, and consumed by the metachanged
     * broadcast. When true, that broadcast only redraws the list; when false, it also relocates
     * the locate-button target. The broadcast always resets it to false.
     */
    public boolean pendingRefresh;

    /**
     * Message 1 is sent when the insert animation of the czj menu action ends. By then the user
     * may have queued several positions, and all of them are inserted in the order they were
     * added.
     */
    private SafeHandler handler = new SafeHandler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Initiator initiator = Initiator.create(getPageKey());
                // Positions are adapter indexes captured when the menu item was chosen, so each
                // resolves to whatever song sits at that index when the message runs.
                for (int index : pendingPositions) {
                    PlaybackServiceUtil.insertPlay(getApplicationContext(),
                            songAdapter.getSongAt(index),
                            false,
                            initiator,
                            getContext().getMusicFeesDelegate());
                }
                // Clearing after the loop keeps a later message from inserting the same songs
                // again.
                pendingPositions.clear();
            }
        }
    };

    /**
     * Created in setupList and handed to the parent's location delegate. onScrollStateChanged
     * toggles its dimmed state.
     */
    private ListViewLocationTarget locationScrollListener;

    /**
     * The in-flight page request. loadSongs cancels it before starting another, and onDestroyView
     * cancels it so no callback touches the adapter after the view is gone.
     */
    private Subscription loadSubscription;

    private ExposureHelper musicLibraryTracker;

    /**
     * Becomes true in onViewCreated only after the adapter and delegates exist. Page/tab changes,
     * onSongsUpdated and setSortType use it to avoid touching the list before then.
     */
    private boolean viewCreated = false;

    View refreshView;

    private View loadingView;

    private TextView titleView;

    /**
     * Read from the fragment arguments. The first non-empty page plays from index 0 and then
     * clears this flag, so autoplay happens at most once.
     */
    private boolean autoPlay = false;
    /**
     * Adapter indexes waiting for the handler's message 1.
     */
    private List<Integer> pendingPositions = new ArrayList<>();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.cgc, container, false);
    }

    private SingerSongAdapter songAdapter;

    /**
     * The order matters. Arguments must be read before the first load so autoPlay is known, and
     * the list delegate must exist before setupList reads its menu listener and list view.
     * viewCreated is set before loadData so load callbacks can refresh header and locate views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        readArguments();

        setupListDelegate();

        setupList();

        viewCreated = true;

        loadData();

        // Registering after the adapter exists means any broadcast or event handler that
        // dereferences songAdapter finds it set.
        registerReceivers();

    }


    /**
     * Missing arguments or a missing key both leave autoPlay false.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        autoPlay = arguments != null && arguments.getBoolean("kugou_scheme_page_auto_paly", false);
    }

    @Override
    public String getSourcePathSuffix(){
        return getString(com.zaltatro.common.R.string.singer_song);
    }

    /**
     * Builds the adapter, header rows and locate button.
     */
    private void setupList() {
        // The adapter gets the delegate's menu listener, so row popup menus end in
        // onMenuItemClick. It is built in rank mode.
        songAdapter = new SingerSongAdapter(this, false, null,
                getListDelegate().getMenuListener(), null,
                AnimationHelper.createMenu(this), SongListAdapter.MODE_RANK);
        songAdapter.disableDownloadStatus();

        initFooterView();
        getListView().setAdapter(songAdapter);
        initHeaderViews();
        initLoadingHeader();

        //定位接口监听
        this.locationScrollListener = new ListViewLocationTarget(getListDelegate().getListView(), songAdapter) {
            @Override
            public void scrollToOffset(final int position, final int offset) {
                getListView().post(new Runnable() {
                    @Override
                    public void run() {
                        getListView().smoothScrollBy(0, 0);
                    }
                });

                getListView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        singerFragment.scrollToTab(position);
                    }
                }, 0L);

                getListView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSongAdapter().notifyDataSetChanged();
                        getListView().setSelectionFromTop(position, offset);
                    }
                }, 0L);
            }

        };
        // The locate button's click asks the parent's delegate to find flagged songs in the
        // adapter's current data.
        singerFragment.enableLocationViewDeleagate(this.locationScrollListener,
                new LocationDelegate.ClickListener() {
                    @Override
                    public void onLocateClick(View v) {
                        singerFragment.getLocationViewDeleagate().locateSongsFlagged(songAdapter.getDatas(), true, true, true);
                    }
                }, 10, true);

        singerFragment.getLocationViewDeleagate().initLocationSize();

        initDelegates();

        //第一次创建头部导航
        if (singerFragment.isDataReady() && ConfigManager.getInstance().isFeatureOn(AppConstants.FEATURE_SINGER_BANNER)) {
            headerView = getLayoutInflater().inflate(R.layout.cex, null);
            getListView().addHeaderView(headerView);
            final SkinDrawableTextView bannerText = (SkinDrawableTextView) headerView.findViewById(R.id.m0m);
            // A banner tap opens the singer page entry and reports a click event with the singer
            // id.
            headerView.setOnClickListener(new View.OnClickListener() {
                public void onClickImpl(View v) {
                    SingerPageNavigator.openSingerPageEntry(SingerDetailSongFragment.this);

                    StatisticsReporter.report(
                            new EasyTraceTask(EasyTraceKeys.SINGER_BANNER_CLICK)
                                    .setSvar2("" + singerFragment.getSingerId())
                    );

                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    onClickImpl(v);
                }
            });
            headerView.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            bannerText.setmDrawableColorType(SkinColorType.COMMON_WIDGET);
            // setCompoundDrawables uses the drawable's own bounds, so the arrow is sized
            // explicitly to 4.5 by 9.5 dp before it is attached.
            Drawable rightArrow = getResources().getDrawable(R.drawable.di1);
            rightArrow.setBounds(0, 0, DisplayUtils.dpToPx(KGApplication.getContext(), 4.5f), DisplayUtils.dpToPx(KGApplication.getContext(), 9.5f));
            bannerText.setCompoundDrawables(null, null, rightArrow, null);
            bannerText.updateSkin();

            // The show event is reported once, when the banner is added.
            StatisticsReporter.report(
                    new EasyTraceTask(EasyTraceKeys.SINGER_BANNER_SHOW)
                            .setSvar2("" + singerFragment.getSingerId())
            );

        }
    }

    /**
     * Swiping to another page leaves edit mode and recomputes the header and locate button. Calls
     * that arrive before the view exists are ignored.
     */
    @Override
    public void onPageChanged(int position) {

        if (!viewCreated) {
            return;
        }

        //编辑状态要退出
        if (getEditModeDelegate() != null) {
            getEditModeDelegate().exitEditMode();
        }

        updateHeaderVisibility();

        updateLocationView();
    }

    /**
     * Same as onPageChanged, except super runs first. super is skipped entirely before the view
     * exists.
     */
    @Override
    public void onTabChanged(int position) {
        if (!viewCreated) {
            return;
        }
        super.onTabChanged(position);
        //编辑状态要退出
        if (getEditModeDelegate() != null) {
            getEditModeDelegate().exitEditMode();
        }

        updateHeaderVisibility();

        updateLocationView();
    }

    /**
     * The sort/edit header shows only when the adapter has at least one song and edit mode is off.
     * With 0 songs, or while editing, it is hidden. Without an adapter or edit delegate nothing
     * changes.
     */
    private void updateHeaderVisibility() {
        if (this.songAdapter == null || getEditModeDelegate() == null) {
            return;
        }

        boolean visible = this.songAdapter.getCount() > 0 && !getEditModeDelegate().isEditMode();
        ViewClickUtils.setViewVisible(headerContainer, visible);
    }

    /**
     * The locate button needs a non-empty list, a parent that reports the current page as playing,
     * and edit mode off. Any other case hides it.
     */
    private void updateLocationView() {
        if (songAdapter != null && songAdapter.getCount() > 0 &&
                singerFragment.getLocationViewDeleagate().isCurPagePlaying() &&
                !getEditModeDelegate().isEditMode()) {

            singerFragment.getLocationViewDeleagate().showLocationView();
        } else {
            singerFragment.getLocationViewDeleagate().hideLocationView();
        }
    }

    /**
     * Registers row and menu handling, then edit-mode callbacks.
     */
    private void setupListDelegate() {
        enableListDelegate(new DelegateMenuListener() {
            @Override
            public void onItemClick(ListView parent, View view, int position, long id) {
                boolean netState = DisplayUtils.isNetworkConnected(getApplicationContext());
                boolean online = EnvManager.isOnline();
                boolean mobileDataAllowed = PreferenceManager2.getInstance().isMobileDataAllowed();

                if (netState == false || online == false || mobileDataAllowed) {
                    // List positions include header rows. For example, with one header a tap at
                    // position 3 is adapter index 2.
                    int pos = position - parent.getHeaderViewsCount();
                    if (pos < songAdapter.getCount()) {
                        KGSong song = songAdapter.getSongAt(pos);
                        boolean isCurrentSong = PlaybackServiceUtil.comparePlaySongAndInputSong(song);
                        //当前在播放 转暂停
                        if (isCurrentSong && PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                            return;
                        }

                        boolean isLocked = song != null && song.isLocked();

                        int downloadFileCacheType = KGSongDao.getDownloadFileCacheType(song, DataChecks.getCurrentQuality(getApplicationContext()));

                        // Only a song with a cache type of -1 that is not locked is checked
                        // further. Each failed check shows a prompt and returns, so the song does
                        // not play.
                        if (downloadFileCacheType == -1 && isLocked == false) {
                            if (netState == false) {
                                showToast(R.string.c2a);
                                return;
                            }
                            if (online == false) {
                                DisplayUtils.showNoNetworkTip(getContext());
                                return;
                            }

                            // On a mobile network the tap opens a confirm dialog and stops here;
                            // playback is not started by this click.
                            if (DisplayUtils.isMobileNetwork(getContext())) {
                                DisplayUtils.showConfirmDialog(getContext(), "继续播放");
                                return;
                            }
                        }
                    }

                }

                // Playback phase. It recomputes the adapter index and redraws before acting.
                int pos = position - parent.getHeaderViewsCount();
                if (pos < songAdapter.getCount()) {
                    KGSong song = songAdapter.getSongAt(pos);
                    notifyDataSetChanged(songAdapter);
                    // For the current song, the tap toggles between pause and play and records the
                    // row as playingPosition.
                    if (PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                        } else {
                            PlaybackServiceUtil.play();
                        }
                        playingPosition = pos;
                    } else {
                        if (playingPosition == pos && PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
                            View realView = view;
                            View v = parent.getChildAt(pos - parent.getFirstVisiblePosition() + parent.getHeaderViewsCount());
                            if (v != null) {
                                realView = v;
                            }
                            ActionSheetHelper.animateToPlayNoteFromLeft(getApplicationContext(), realView,
                                    new ActionSheetHelper.ActionSheetCallback() {

                                        @Override
                                        public void onAnimationEnd() {
                                            PlaybackServiceUtil.play();
                                        }
                                    });
                        } else {
                            // The child index is the adapter index minus the first visible list
                            // position plus the header count. For example, with one header and the
                            // first visible position at 4, adapter index 7 is child 4. If the
                            // previous row is off screen, getChildAt gives null and its progress
                            // view is left alone.
                            View lastView = getListDelegate().getListView().getChildAt(lastClickedPosition - parent.getFirstVisiblePosition() + parent.getHeaderViewsCount());
                            if (lastView != null && lastView.findViewById(android.R.id.progress) != null) {
                                lastView.findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
                            }

                            // Shows the progress view on the tapped row; the index of that row
                            // becomes lastClickedPosition for the next tap.
                            if (view.findViewById(android.R.id.progress) != null) {
                                view.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
                            }

                            lastClickedPosition = pos;

                            if (song != null) {
                                View realView = view;
                                View v = parent.getChildAt(pos - parent.getFirstVisiblePosition() + parent.getHeaderViewsCount());
                                if (v != null) {
                                    realView = v;
                                }
                                // The animation callback is empty because playFromPosition starts
                                // playback right away, without waiting for the animation.
                                ActionSheetHelper.animateToPlayNoteFromLeft(getApplicationContext(), realView,
                                        new ActionSheetHelper.ActionSheetCallback() {

                                            @Override
                                            public void onAnimationEnd() {

                                            }
                                        });
                                playFromPosition(pos);
                                playingPosition = pos;
                            }
                        }
                    }
                }
                // Reached by every tap that did not return early. It tells the next metachanged
                // broadcast to just redraw.
                pendingRefresh = true;
            }

            @Override
            public void onMenuItemClick(MenuItem item, int position, View actionView) {
                String sourcePath = getFullSourcePath();
                ClickTraceTask.traceMenuClick(item.getItemId(), getApplicationContext(), sourcePath);
                int i = item.getItemId();
                if (i == R.id.cyz) {
                    KGSong song = songAdapter.getSongAt(position);
                    List<KGSong> songs = new ArrayList<>();
                    songs.add(song);
                    // Keeps a one-song SearchPlayItem tagged with this class name before adding to
                    // the playlist. The vip_state_change broadcast later re-adds that song through
                    // CloudPlaylistManager2 and clears the item.
                    SearchPlayManager.getInstance().setCurrentItem(
                            new SearchPlayManager.SearchPlayItem(SingerDetailSongFragment.this.getClass()
                                    .getName(), KGMusic.toMusicList(songs)));
                    Initiator initiator = Initiator.create(getPageKey());
                    KGSystemUtil.addToPlayList(getContext(), initiator, song, -1L, "SingerDetailFragment",
                            getCloudIdentifySourceName());
                } else if (i == R.id.cyx) {
                    KGSong song = songAdapter.getSongAt(position);
                    FavTagHelper.getInstance().addFavTag(
                            getPageKey(),
                            song.getMusic(), "SingerDetailFragment", getContext().getMusicFeesDelegate());
                } else if (i == R.id.czr) {
                    // Sharing needs a connection and an online environment; each failure shows its
                    // own prompt and aborts.
                    if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
                        showToast(R.string.c2a);
                        return;
                    }
                    if (!EnvManager.isOnline()) {
                        DisplayUtils.showNoNetworkTip(getContext());
                        return;
                    }
                    ShareSong songInfo = ShareSong.fromKGSong(songAdapter.getSongAt(position));
                    songInfo.shareUrl = "14";
                    songInfo.shareImageUrl = "1";
                    Initiator initiator = Initiator.create(getPageKey());
                    ShareUtils.share(getContext(), initiator, songInfo);
                    // Sets a static flag on TaskTipManager after the share call returns.
                    TaskTipManager.shareReady = true;
                } else if (i == R.id.cz4) {
                    // cz4 and cz5 both download without the selector flag; czv passes true.
                    downloadSongAt(position, false);
                } else if (i == R.id.czv) {
                    downloadSongAt(position, true);
                } else if (i == R.id.cz5) {
                    downloadSongAt(position, false);
                } else if ( i == R.id.czj ) {
                    // Queues the position and inserts it after the animation ends, through handler
                    // message 1 with the non-immediate insertPlay flag.
                    pendingPositions.add(position);
                    ActionSheetHelper.animateInsertSong(getApplicationContext(), actionView,
                            new ActionSheetHelper.ActionSheetCallback() {
                                @Override
                                public void onAnimationEnd() {
                                    handler.sendEmptyMessage(1);
                                }
                            });

                } else if ( i == com.zaltatro.common.R.id.pop_rightmenu_play){
                    // Unlike the queued insert, this inserts immediately and passes true.
                    Initiator initiator = Initiator.create(getPageKey());
                    PlaybackServiceUtil.insertPlay(getApplicationContext(), songAdapter.getSongAt(position),
                            true, initiator, getContext().getMusicFeesDelegate());
                }else if (i == R.id.cz2) {
                    KGSong song = songAdapter.getSongAt(position);
                    CommentHelper.openComment(SingerDetailSongFragment.this, song.getHash(), song.getDisplayName(), 3, null, "播放展开栏", song);
                } else if (i == R.id.cza) {
                    ConfirmDialogHelper.showKGMusicConfirmFile(songAdapter.getSongAt(position).getMusic(), (DelegateFragment) SingerDetailSongFragment.this);
                } else if (i == R.id.czd) {
                    // Gives the MV downloader the whole song list, the chosen index and a fixed
                    // mode value.
                    MvBatchDownloader batchDownloader = new MvBatchDownloader(SingerDetailSongFragment.this);
                    String sourcePath1 = getSourcePath();
                    batchDownloader.download(songAdapter.getDatas(), sourcePath1, position, 2);
                } else if (i == R.id.cyu) {
                    openRecord(position);
                } else if (i == R.id.cz8) {
                    GoHotUtil.openGoHot(songAdapter.getSongAt(position));
                } else if (i == R.id.czw) { // 置顶

                    // Without a network the pin action returns silently, with no prompt.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        return;
                    }

                    KGSong song = songAdapter.getSongAt(position);

                    if (song != null) {
                        // Pinning a song that is not pinned first asks for confirmation. A song
                        // already pinned is sent to stickSong directly, which reverses its state.
                        if (!song.isSticky()) {

                            showStickConfirm(song);
                        } else {
                            stickSong(song);
                        }

                        // The report reads isSticky right after the request is sent. The shown
                        // code never changes that flag, so the report records the state before the
                        // action.
                        StatisticsReporter.report(
                                new EasyTraceTask(EasyTraceKeys.SONG_STICK_CLICK)
                                        .setSvar1(song.isSticky() ? "取消置顶" : "置顶")
                                        .setSvar2(String.valueOf(getSingerId()))
                                        .setAbsSvar3(String.valueOf(song.getSongId()))
                        );
                    }
                }
            }

            // Sends the singer id, song id and the song's current pinned flag. On status 1 the
            // toast is picked from that same flag: the cancel text when it was pinned, the success
            // text otherwise. A null result, any other status, or an error all show the failure
            // text.
            private void stickSong(final KGSong target) {
                SingerDetailLoader.saveStickState(getSingerId(),
                        target.getSongId(), target.isSticky(),
                        new Action1<StickSaveResult>() {

                            @Override
                            public void call(StickSaveResult stickSaveResult) {

                                if (stickSaveResult != null && stickSaveResult.getStatus() == 1) {
                                    if (target.isSticky()) {

                                        showTextToast("已取消置顶 新的排序将于5分钟后生效");
                                    } else {
                                        showTextToast("置顶成功 新的排序将于5分钟后生效");
                                    }
                                } else {
                                    showTextToast("操作失败，请稍后重试");
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                                showTextToast("操作失败，请稍后重试");
                            }
                        });
            }

            // Built on first use and reused afterwards. stickTarget is overwritten on each call,
            // so the positive button always acts on the song chosen most recently.
            private MessageDialog confirmDialog;
            private KGSong stickTarget;

            private void showStickConfirm(final KGSong target) {
                stickTarget = target;

                if (confirmDialog == null) {
                    confirmDialog = new MessageDialog(getContext());
                    confirmDialog.setTitleVisible(false);
                    confirmDialog.setMessage("设置后，该歌曲将在你的歌手页置顶显示，只能选择一首歌曲置顶喔~");
                    confirmDialog.getmText().setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
                    confirmDialog.setButtonMode(2);
                    confirmDialog.setPositiveHint("确定");
                    confirmDialog.setNegativeHint("取消");
                    confirmDialog.setOnDialogClickListener(new DialogClickListener() {
                        @Override
                        public void onOptionClick(DialogOption dialogOption) {

                        }

                        @Override
                        public void onPositiveClick() {

                            // Records that the pin tip has been seen before dismissing and sending
                            // the request.
                            PreferenceManager2.getInstance().setTopSongTipShown(true);

                            confirmDialog.dismiss();


                            stickSong(stickTarget);
                        }

                        @Override
                        public void onNegativeClick() {
                            confirmDialog.dismiss();
                        }

                    });
                }

                confirmDialog.show();
            }

            // A null song is ignored. Otherwise the song gets a fixed source code and a resolved
            // save path, and a single-select trace model is built. selectorFlag is passed through
            // unchanged to downloadMusicWithSelector.
            private void downloadSongAt(int position, boolean selectorFlag) {
                KGSong song = songAdapter.getSongAt(position);
                if (song != null) {
                    song.setSourceCode(10007);

                    String savePath = DownloadPaths.resolve("/mixes/down_c/default/");

                    DownloadTraceModel traceModel = new DownloadTraceModel();
                    traceModel.setSelectMode(DownloadTraceTypes.SelectMode.Single);
                    traceModel.setMediaType("单曲");
                    traceModel.setExtraInfo("下载弹窗");
                    traceModel.setItemType(1);
                    traceModel.setItemType(song.getSourceFlag());

                    downloadMusicWithSelector(song, savePath, selectorFlag, traceModel);
                }

            }

            // Converts the list position to an adapter index. The footer row is always selectable,
            // and so is an index with no song. A locked song is not. For example, with one header,
            // list position 1 checks adapter index 0.
            @Override
            public boolean isItemSelectable(int position) {
                int pos;
                pos = position - getListDelegate().getListView().getHeaderViewsCount();
                if (pos == songAdapter.getFooterPosition()) {
                    return true;
                }
                KGSong song = songAdapter.getSongAt(pos);
                return song == null || !song.isLocked();
            }

            @Override
            public void onItemTouched(int position) {
            }

            // Opens the recording room for the song, after the same connection and online checks
            // used for sharing. The source path is built from this page's path plus a fixed
            // segment.
            private void openRecord(int position) {

                if (!DisplayUtils.isNetworkConnected(getActivity())) {
                    showToast(R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showNoNetworkTip(getActivity());
                    return;
                }
                KGSong song = songAdapter.getSongAt(position);
                if (song != null) {
                    SourcePathTracer tracer = SourcePathTracer.getInstance().addPath(getSourcePath()).addPath("歌手详情");

                    RoomEnterUtil.enterKtvFull(song.getSongName(), song.getSingerName(), song.getHash(), getActivity(),
                            "ktv_ting_yueku_singer_gorecord", tracer.toString(), song.getSongId(), "");
                }
            }

        });
        // Only entering edit mode does work here; the other callbacks are empty.
        enableEditModeDelegate(new EditModeListener() {
            @Override
            public void onEditCancelled() {
            }

            @Override
            public void onEditModeEnter() {
                // Hides the edit-mode header that turnToEditMode made visible, then shows the
                // locate button if the current page is playing. The two update calls that follow
                // recompute both views from the real edit state; updateLocationView hides the
                // button again while editing.
                if (editModeHeader != null) {
                    editModeHeader.setVisibility(View.GONE);
                }

                if (singerFragment.getLocationViewDeleagate() != null &&
                        singerFragment.getLocationViewDeleagate().isCurPagePlaying()) {
                    singerFragment.getLocationViewDeleagate().showLocationView();
                }

                updateHeaderVisibility();

                updateLocationView();

                // Broadcasts the current edit state so other subscribers can react.
                EventBus.getDefault().post(new BoolHolder(getEditModeDelegate().isEditMode()));
            }

            @Override
            public void onEditTextChanged(String text) {

            }

            @Override
            public void onEditSelectionChanged(boolean selectAll) {

            }
        });
    }

    /**
     * 歌曲列表头部view初始化
     */
    private void initHeaderViews() {
        // sortType is restored from SingerSortStore before initSortPopup, because the popup sets
        // its label from it.
        headerContainer = findViewById(R.id.w9);
        View view = headerContainer.findViewById(R.id.xx);
        view.setVisibility(View.GONE);
        // view now holds the c3l child. At the end of this method it is bound to play-mode
        // handling, or to clickListener when no play-mode delegate exists.
        view = headerContainer.findViewById(R.id.c3l);
        View helpTipBtn = findViewById(R.id.fbg);
        helpTipBtn.setVisibility(View.GONE);
        View freeListenTipBtn = findViewById(R.id.fbh);
        freeListenTipBtn.setVisibility(View.GONE);

        sortButton = findViewById(R.id.diz);
        sortLabel = (TextView) findViewById(R.id.dj0);

        sortButton.setVisibility(View.VISIBLE);

        sortType = SingerSortStore.getInstance().isNewestSort((int) singerFragment.getSingerId()) ?
                1 : 2;

        initSortPopup();
        // Opens the popup with the current sortType as the selected tab. Tracking runs first and
        // cannot stop the click.
        sortButton.setOnClickListener(new View.OnClickListener() {

            public void onClickImpl(View view) {
                if (sortPopup != null) {
                    sortPopup.showWithTabIndex(sortButton, sortType);
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable ignored) {
                }
                onClickImpl(view);
            }
        });
        View editButton = headerContainer.findViewById(R.id.c3g);
        editButton.setOnClickListener(clickListener);

        View marginTop = headerContainer.findViewById(R.id.c3j);
        marginTop.setVisibility(View.VISIBLE);

        // Margins are cleared first; the height is then fixed at 15 dp and, inside a LinearLayout,
        // the view is centred.
        ViewUtils.setMargins(marginTop, 0, 0, 0, 0);

        ViewGroup.LayoutParams layoutParams = marginTop.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = DisplayUtil.dpToPx(getContext(), 15.0f);
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
                linearParams.gravity = Gravity.CENTER;
            }
            marginTop.setLayoutParams(layoutParams);
        }

        // The edit bar shares clickListener with the edit button and stays hidden until
        // turnToEditMode shows it.
        editModeHeader = findViewById(com.zaltatro.common.R.id.common_bar_edit_mode_header_bg);
        editModeHeader.setOnClickListener(clickListener);
        editModeHeader.setVisibility(View.GONE);

        if (getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindPlayModeView(view, getSourcePath());
        } else {
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * Runs after initHeaderViews in setupList. The loading view starts visible. The refresh view
     * re-runs loadData, and a tap on the title or fbd scrolls the parent header only when the top
     * fragment is a SingerDetailFragment.
     */
    public void initLoadingHeader() {
        loadingView = findViewById(R.id.fbb);
        refreshView = findViewById(R.id.fbc);
        titleView = (TextView)findViewById(R.id.fbe);

        // Fake bold draws the title bold through the Paint without needing a bold typeface.
        titleView.getPaint().setFakeBoldText(true);

        View marginTop = findViewById(R.id.c3l);
        marginTop.setVisibility(View.GONE);

        loadingView.setVisibility(View.VISIBLE);

        View.OnClickListener headerClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int id = view.getId();
                if(id == R.id.fbc ){
                    loadData();
                }else if(id == R.id.fbe || id==R.id.fbd){
                    if( SingerDetailFragment.class.isInstance(FragmentLauncher.getTopFragment())) {
                        SingerDetailFragment fragment = (SingerDetailFragment) FragmentLauncher.getTopFragment();
                        fragment.scrollHeaderTo(true);
                    }
                }
            }
        };

        refreshView.setOnClickListener(headerClickListener);
        titleView.setOnClickListener(headerClickListener);
        findViewById(R.id.fbd).setOnClickListener(headerClickListener);
    }

    /**
     * With no songs it only shows a toast. Otherwise it hides the locate button and sort header,
     * shows the edit bar, and configures the edit delegate: mode 4 first, then the parent's header
     * count as the selected count, the source path, and finally the adapter and list.
     */
    @Override
    public void turnToEditMode() {
        if (songAdapter != null && songAdapter.getCount() > 0) {
            singerFragment.getLocationViewDeleagate().hideLocationView();
            headerContainer.setVisibility(View.GONE);
            editModeHeader.setVisibility(View.VISIBLE);
            getEditModeDelegate().enterEditMode(4);
            getEditModeDelegate().setSelectedCount(singerFragment.getHeaderCount());
            getEditModeDelegate().setSourcePath(getSourcePath());
            getEditModeDelegate().enterEditMode(songAdapter, getListDelegate().getListView());
        } else {
            showToast(com.zaltatro.common.R.string.to_editmode_song_is_empty);
        }

        // Sent on both paths, so subscribers receive the real edit state even when entry was
        // refused.
        EventBus.getDefault().post(new BoolHolder(getEditModeDelegate().isEditMode()));
    }

    /**
     * The label mirrors sortType: 2 shows one text and any other value shows the other, matching
     * the listener's mapping.
     */
    private void initSortPopup() {
        sortPopup = new SortPopupWindow(getContext(), sortListener);
        sortLabel.setText(sortType == 2 ? "最热" : "最新");
        final ImageButton anchorButton = (ImageButton) findViewById(R.id.djt);
        sortPopup.setAnchorButton(anchorButton);
        SortPopupWindow.fixAnchorScrollBug(sortPopup);

        // Highlights the anchor arrow while a finger is down and clears it on up or cancel. It
        // returns false so the button's click listener still fires.
        sortButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouchImpl(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        anchorButton.setSelected(true);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        anchorButton.setSelected(false);
                        break;
                }
                return false;
            }

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    DataCollector.getInstance().trackTouch(view, motionEvent);
                } catch (Throwable ignored) {
                }
                return onTouchImpl(view, motionEvent);
            }
        });
    }

    /**
     * Queues the whole loaded list and starts at songIndex. For example, with 30 songs loaded and
     * index 4, all 30 are handed to playAll and playback begins at the fifth. A missing adapter, a
     * null array, or an index at or past the end returns without playing.
     */
    final void playFromPosition(int songIndex) {
        if (songAdapter == null) {
            return;
        }

        final KGSong[] songs = songAdapter.getSongs();
        if (songs == null || songs.length <= songIndex) {
            return;
        }

        // The one-element array only supplies the hash and bitrate for the play trace.
        KGSong[] oneSong = { songs[songIndex] };
        String hash = oneSong[0].getHash();
        int bitrate = oneSong[0].getBitrate();
        MusicTraceTask.trace(PlayInfoFactory.create(hash, "", bitrate));

        if (songs.length > songIndex && songs[songIndex] != null) {
            songs[songIndex].setPlayFlag(true);
        }

        SingerInfo singerInfo = singerFragment.getSingerInfo();
        String playFrom = "";

        // When singer info is known, its id and name are formatted as the play-from channel.
        // Otherwise playFrom stays empty and the songs keep their existing value.
        if (singerInfo != null) {
            TitleIdQueue queue = new TitleIdQueue();
            queue.id = (int) singerInfo.singerId;
            queue.title = singerInfo.singerName;
            playFrom = ChannelUtil.format(queue);
        }

        // Every song is tagged with the same play source before the list goes to the player.
        for (KGSong s: songs) {
            s.playSource = 1016;

            if (!TextUtils.isEmpty(playFrom)) {
                s.setPlayFrom(playFrom);
            }
        }

        Initiator initiator = Initiator.create(getPageKey());
        PlaybackServiceUtil.playAll(
                getContext(), songs, songIndex, -3L, initiator, getContext().getMusicFeesDelegate());
    }

    /**
     * Forwards code to the parent as updateTabCount(0, code); msg is not used. After a successful
     * page, code carries the total song count.
     */
    @Override
    public void onDataError(int code, String msg) {
            singerFragment.updateTabCount(0, code);
    }

    @Override
    public AbstractKGAdapter getDataAdapter() {
        return getSongAdapter();
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * Paging reuses loadSongs. pageNum is not reset here, so the next page is requested.
     */
    @Override
    protected void loadMore() {
        loadSongs();
    }

    @Override
    public void onFirstLoad() {}

    @Override
    public void onDataLoaded() {}

    /**
     * Sets the tab count through onDataError(0, ""), which becomes updateTabCount(0, 0), then
     * reloads through refreshList2. Before the view exists it does nothing.
     */
    public void onSongsUpdated(int songCount) {
        if (!viewCreated) {
            return;
        }
        onDataError(0, "");
        refreshList2();
    }

    /**
     * The same value does nothing. A new value is stored and, once the view exists, triggers a
     * reload. Before that, the first loadSongs simply uses it.
     */
    public void setSortType(int sortType) {
        if (this.sortType == sortType) {
            return;
        }
        this.sortType = sortType;
        if (viewCreated) {
            refreshList2();
        }
    }

    /**
     * Leaves edit mode and then calls the superclass refreshList directly, skipping this class's
     * override, so the parent header is not reset by a sort change.
     */
    private void refreshList2() {
        getEditModeDelegate().exitEditMode();
        super.refreshList();
    }

    @Override
    protected void initHeaderView() {

    }

    /**
     * With no usable network the empty state is shown and no request is made.
     */
    @Override
    protected void loadData() {
        if (!checkNetwork(true)) {
            handleLoadEmpty();
            return;
        }
        loadSongs();
    }

    /**
     * Resets the parent's header before the superclass reload.
     */
    @Override
    protected void refreshList() {
        singerFragment.resetHeader();
        super.refreshList();
    }

    /**
     * The singer's rating, or 0 while singer info is not loaded. It is sent with every page
     * request and is one input of isSongLocked.
     */
    public int getSingerCategory() {
        if (singerFragment.getSingerInfo() != null) {
            return singerFragment.getSingerInfo().rating;
        }

        return 0;
    }

    /**
     * Loads page pageNum in the current sort order.
     */
    private void loadSongs() {

        // Cancels the previous request, so a stale page cannot be appended after a newer request
        // such as one made after a sort change.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }

        singerFragment.prepareLoad();

        showLoadingIndicator();

        isLoading = true;

        loadSubscription = SingerDetailLoader
                .loadDynamicPage(getSingerCategory(), sortType, getSourcePath(), getStatisSource(),
                        getSingerId(), getSingerName(), pageNum, new Action1<ListResult>() {

                            @Override
                            public void call(ListResult result) {
                                if (result != null && result.success) {
                                    // The parent receives every successful page, even an empty
                                    // one.
                                    singerFragment.applySongs(result.songs);

                                    totalCount = result.totalCount;

                                    // The total count travels through onDataError and reaches the
                                    // parent as updateTabCount(0, totalCount).
                                    onDataError(totalCount, getSourcePathSuffix());

                                    if (!CollectionUtils.isEmpty(result.songs)) {
                                        songAdapter.addData(result.songs);

                                        songAdapter.notifyDataSetChanged();

                                        // The first page locates with flags and animation; later
                                        // pages use the plain locate. For example, pageNum 1
                                        // animates and pageNum 2 does not. pageNum is incremented
                                        // right after this.
                                        updateLocationData(pageNum <= 1);

                                        pageNum++;
                                        // The end of the list is reached once the adapter holds at
                                        // least totalCount songs. For example, 30 loaded of 30
                                        // total sets isEnd, while 20 of 30 keeps paging. A
                                        // successful but empty page leaves pageNum unchanged and
                                        // goes to handleLoadEmpty.
                                        if (songAdapter.getDatas().size() >= result.totalCount)
                                            isEnd = true;

                                        showContent();

                                        // Autoplay starts only on the first page that has songs,
                                        // then turns itself off.
                                        if (autoPlay) {
                                            playFromPosition(0);
                                            autoPlay = false;
                                        }

                                        // Only on API level 17 and below, the view is laid out
                                        // again half a second later. The view is checked again
                                        // when the runnable runs because it may be gone by then.
                                        if (getView() != null && Build.VERSION.SDK_INT <= 17) {
                                            getView().postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (getView() != null)
                                                    getView().requestLayout();
                                                }
                                            }, 500L);
                                        }
                                    } else {
                                        // A successful page with no songs shows the empty state
                                        // and leaves pageNum unchanged.
                                        handleLoadEmpty();
                                    }
                                    // Header and locate visibility are recomputed on every
                                    // successful result, whether or not it had songs.
                                    updateHeaderVisibility();

                                    updateLocationView();

                                    singerFragment.setContentShown(true);

                                    if (DebugLog.enabled) {
                                        DebugLog.log("singer_song", "song loadData true");
                                    }
                                } else {
                                    singerFragment.hideHeaderLoading();
                                    handleLoadError();
                                    singerFragment.setContentShown(false);
                                    if (DebugLog.enabled) {
                                        DebugLog.log("singer_song", "song loadData false");
                                    }
                                }

                                // isLoading is cleared on success and on failure here, and in the
                                // error callback below, so paging can resume either way.
                                isLoading = false;

                                hideFooterLoading();
                            }
                        }, new Action1<Throwable>() {

                            // An exception from the loader is handled like an unsuccessful result.
                            @Override
                            public void call(Throwable e) {
                                singerFragment.hideHeaderLoading();
                                isLoading = false;
                                handleLoadError();
                                hideFooterLoading();
                                singerFragment.setContentShown(false);
                                if (DebugLog.enabled) {
                                    DebugLog.log("singer_song", "song loadData error");
                                }
                            }
                        });
    }

    /**
     * All four must hold: a valid user is logged in, the singer's user id is positive and equals
     * that user's id, and the guide state is 1.
     */
    public boolean isFreeListenAllowed() {
        return UserPrefs.hasValidUser() && getSingerUserId() > 0
                && getSingerUserId() == UserPrefs.getValidUserId()
                && PreferenceManager2.getInstance().getGuideState() == 1;
    }

    /**
     * The fee part is true unless the fee id passes both isFreeTrack and isPaidTrack. The whole
     * result also needs singer category 0, sort order 2 and isFreeListenAllowed. In this class it
     * decides only whether the first song gets the guide popup.
     */
    public boolean isSongLocked(KGSong song) {
        return (!MusicFeeUtils.isFreeTrack(song.getFeeId()) || !MusicFeeUtils
                .isPaidTrack(song.getFeeId()))
                && getSingerCategory() == 0
                && getSortType() == 2 && isFreeListenAllowed();
    }

    /**
     * guideShown limits the popup to once per fragment instance; the preference written when it is
     * shown keeps the popup from showing on later visits once isGuideDisabled reports it.
     */
    private boolean guideShown = false;
    private StickTipPopup guidePopup;

    /**
     * Called on every scroll, so each gate is cheap and returns early. The guide needs: not shown
     * yet, not disabled in preferences, this singer page on top, the list scrolled to its first
     * row, and a first song that isSongLocked accepts.
     */
    public void showGuideIfNeeded() {
        //只显示一次
        if(guideShown){
            return;
        }
        if (PreferenceManager2.getInstance().isGuideDisabled()) {
            return;
        }

        if (!(FragmentLauncher.getTopFragment() instanceof SingerDetailFragment)) {
            return;
        }

        if (getListView() == null
                || getListView().getFirstVisiblePosition() != 0) {
            return;
        }

        if (songAdapter == null) {
            return;
        }

        if (CollectionUtils.isEmpty(songAdapter.getDatas())
                || songAdapter.getDatas().get( 0) == null) {
            return;
        }


        if (!isSongLocked(songAdapter.getDatas().get(0))) {
            return;
        }

        // The anchor is looked up in the first child and, failing that, the second, since the
        // first child may be a header row without it.
        View anchorView = null;
        if (getListView().getChildAt(0) != null) {
            anchorView = getListView().getChildAt(0).findViewById(
                    R.id.nn);
        }

        if (anchorView == null && getListView().getChildAt(1) != null) {
            anchorView = getListView().getChildAt(1).findViewById(R.id.nn);
        }

        // Only when an anchor is found is the popup shown and marked as shown, both in this
        // instance and in preferences. Without an anchor the next scroll tries again.
        if (anchorView != null) {
            if (guidePopup == null) {
                guidePopup = new StickTipPopup(getContext());
            }

            guidePopup.showAtAnchor(
                    anchorView,
                    DisplayUtil.dpToPxRounded(getContext(), 5.0f),
                    DisplayUtil.dpToPxRounded(getContext(), 5.0f)
            );

            guidePopup.showAtLocation(getView(), 0, 0, 0);
            guideShown = true;
            PreferenceManager2.getInstance().setGuideShown(true);
        }
    }


    /**
     * 重新设置定位数据
     */
    private void updateLocationData(final boolean anim) {
        // Posted so the locate delegate reads the adapter data after the list has handled the
        // latest notifyDataSetChanged. The anim flag picks the flagged, animated locate or the
        // plain one.
        getListView().post(new Runnable() {

            @Override
            public void run() {
                if (anim)
                    singerFragment.getLocationViewDeleagate().locateSongsWithFlags(songAdapter.getDatas(), true, true);
                else
                    singerFragment.getLocationViewDeleagate().locateSongList(songAdapter.getDatas());
            }
        });
    }


    /**
     * Undoes what onViewCreated set up: EventBus registration, edit mode, the pending request and
     * the broadcast receiver. It also clears the shared sort-store cache.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);

        if (getEditModeDelegate() != null) {
            getEditModeDelegate().exitEditMode();
        }
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        if (receiver != null) {
            BroadcastHelper.unregisterReceiver(receiver);
        }

        SingerSortStore.getInstance().clearCache();
    }

    /**
     * Popups are dismissed on fragment pause and again in onPause, so neither stays attached when
     * the page leaves the screen.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        if (sortPopup != null) {
            sortPopup.dismiss();
        }

        if( guidePopup != null ){
            guidePopup.dismiss();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();

        if (sortPopup != null) {
            sortPopup.dismiss();
        }

        if( guidePopup != null ){
            guidePopup.dismiss();
        }
    }

    /**
     * The statistics source value depends on whether the arguments flag the page as reached from a
     * search key; missing arguments count as not.
     */
    private String getStatisSource() {
        Bundle arg = getArguments();
        boolean searchKey = arg != null && arg.getBoolean("statis_from_search_key");
        return searchKey ? "7" : "2";
    }

    /**
     * Feeds exposure tracking, updates the parent header helper only when the parent cannot scroll
     * its header itself, and then checks whether the guide popup can be shown.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        getStatTracker().onScroll(view, firstVisibleItem,
                getVisibleCount(firstVisibleItem, visibleItemCount), totalItemCount);

        if (singerFragment.getHeaderHelper() != null && !singerFragment.canScrollHeader()) {
            singerFragment.getHeaderHelper().onScrollChanged(view.getFirstVisiblePosition());
        }

        showGuideIfNeeded();
    }

    /**
     * While the list moves, the locate button is dimmed; at SCROLL_STATE_IDLE it is undimmed. The
     * target is then recomputed from the adapter data. Nothing happens here in edit mode.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        getStatTracker().onScrollStateChanged(view, scrollState);

        if (!getEditModeDelegate().isEditMode()) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                locationScrollListener.setDimmed(false);
            } else {
                locationScrollListener.setDimmed(true);
            }
            singerFragment.getLocationViewDeleagate().locateSongList(songAdapter.getDatas());
        }
    }

    /**
     * A touch scroll reports the visible rows to the exposure tracker, followed by state 0, which
     * is SCROLL_STATE_IDLE, so the tracker treats the gesture as a finished scroll. Nothing is
     * reported when the visible count is 0 or below.
     */
    @Override
    public void onTouchScroll(MotionEvent e1, int x, int y, int distance){
        super.onTouchScroll(e1,x,y,distance);
        if(getListView() != null && getListView().getAdapter() != null ){
            int visibleCount = calcRealVisibleCount();
            if( visibleCount > 0){
                getStatTracker().onScroll(getListView(), getListView().getFirstVisiblePosition(),
                        visibleCount , getListView().getAdapter().getCount());
                getStatTracker().onScrollStateChanged(getListView(),0);
            }
        }
    }

    /**
     * Created on first use with a fixed tag and shared by all the scroll callbacks.
     */
    private ExposureHelper getStatTracker() {

        if (musicLibraryTracker == null) {
            musicLibraryTracker = new ExposureHelper("乐库");
        }
        return musicLibraryTracker;
    }

    public ListViewLocationTarget getLocationListener() {
        return locationScrollListener;
    }

    public SongListAdapter getSongAdapter() {
        return songAdapter;
    }

    /**
     * Reacts to playback and library broadcasts. The list-change and login/logout actions are
     * registered but handled as no-ops.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.zaltatro.android.music.listchanged".equals(action)) {
                // ignored
            } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                String currentPlayHashvalue = intent.getStringExtra("currentplayhashvalue");
                String currentPlayExtname = intent.getStringExtra("currentplayextname");
                // The adapter gets the stopped track's hash and extension only when both extras
                // are present.
                if (currentPlayHashvalue != null && currentPlayExtname != null && songAdapter != null) {
                    songAdapter.setSourceInfo(currentPlayHashvalue, currentPlayExtname);
                }
            } else if ("com.zaltatro.android.action.local_audio_change".equals(action) || "com.zaltatro.android.action.cache_complete".equals(action) ||
                    "com.zaltatro.android.clear_song_cache".equals(action)) {

                // Local audio changes, finished caching and cleared caches each rescan the loaded
                // songs.
                rescanSongs();
            } else if ("android.intent.action.cloudmusic.success".equals(action)
                    || "com.zaltatro.android.user_login_success".equals(action) || "action_login_activity_finish".equals(action)
                    || "com.zaltatro.android.user_logout".equals(action)) {
                // ignored
            } else if ("com.zaltatro.android.action.vip_state_change".equals(intent.getAction())) {
                Initiator initiator = Initiator.create(getPageKey());
                SearchPlayManager.SearchPlayItem playItem = SearchPlayManager
                        .getInstance().getCurrentItem();
                // Only an item stored by this class's menu action is re-added, after which it is
                // cleared so it is added once.
                if (playItem != null && playItem.getClassName().equals(SingerDetailSongFragment.this.getClass().getName())) {

                    CloudPlaylistManager2.getInstance().addToPlaylist(
                            getContext(),
                            initiator,
                            playItem.getSong(),
                            -1L,
                            new ActionCallback() {
                                @Override
                                public void onAction() {
                                }
                            }, "SingerDetailFragment");

                    SearchPlayManager.getInstance().clearCurrentItem();
                }
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                // Consumes pendingRefresh set by row taps. After such a tap the list is only
                // redrawn; otherwise the locate target is also recomputed. The flag is cleared
                // either way.
                if (songAdapter != null) {
                    if (pendingRefresh) {
                        songAdapter.notifyDataSetChanged();
                    } else {
                        singerFragment.getLocationViewDeleagate().locateSongListDefault(songAdapter.getDatas());
                    }
                    songAdapter.notifyDataSetChanged();
                }
                pendingRefresh = false;
            }

        }
    };

    /**
     * Registers the same actions the receiver checks. EventBus registration lets the
     * onEventMainThread methods below receive events.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.listchanged");
        filter.addAction("com.zaltatro.android.music.changeto_stopstate");
        filter.addAction("com.zaltatro.android.action.local_audio_change");
        filter.addAction("com.zaltatro.android.action.cache_complete");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.android.clear_song_cache");
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.action.vip_state_change");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("action_login_activity_finish");
        BroadcastHelper.registerReceiver(receiver, filter);

        EventBus.getDefault().register(this);
    }

    /**
     * Scans a copy of the adapter list on an IO thread, so the background work does not walk the
     * adapter's own list. Back on the main thread the adapter data is replaced with the scanned
     * copy and redrawn. Scan errors are dropped.
     */
    private void rescanSongs() {
        Observable.just(new ArrayList<KGSong>(songAdapter.getDatas()))
                .subscribeOn(Schedulers.io())
                .map(new Func1<List<KGSong>, List<KGSong>>() {

                    @Override
                    public List<KGSong> call(List<KGSong> kgSongs) {
                        ScanUtil.scanSongs(kgSongs, false);
                        return kgSongs;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<KGSong>>() {
                    @Override
                    public void call(List<KGSong> kgMusics) {
                        songAdapter.clearData();
                        songAdapter.setData(kgMusics);
                        songAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Under EventBus's onEventMainThread naming, these run on the main thread and just redraw the
     * rows.
     */
    public void onEventMainThread(StateRefreshEvent event) {
        songAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(NetworkEvent event) {
        songAdapter.notifyDataSetChanged();
    }

    /**
     * After a skin change the adapter and the banner row take the new colours; the banner is
     * recoloured only if it was added.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (songAdapter != null) {
            songAdapter.updateSkin();
            songAdapter.notifyDataSetChanged();
        }
        if (headerView != null) {
            headerView.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        }
    }

    /**
     * Appends a fixed segment to the parent's path, or returns a fixed path when no parent is set.
     */
    @Override
    public String getSourcePath() {
        return singerFragment != null ? singerFragment.getSourcePath() + "/单曲" : "歌手页/单曲";
    }
}
