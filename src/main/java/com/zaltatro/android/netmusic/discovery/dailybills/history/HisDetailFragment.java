/*
 * Shows one past day's recommended song list, picked by the date and name passed in the fragment
 * arguments. The list is fetched on an IO thread and loaded into a SongListAdapter, and a
 * collapsing header shows a blurred cover image, the formatted bill date and the user's nickname.
 * Row clicks, row menus and the header buttons play songs, download them, enter edit mode, or save
 * and remove the whole list as a favourite playlist titled from the bill date. historyData is set
 * by the load and read by the favourite, download and footer code. A broadcast receiver refreshes
 * the rows, the favourite icon and local-file state when playback, cloud-favourite, download or
 * cache events arrive.
 */
package com.zaltatro.android.netmusic.discovery.dailybills.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.KGPullListDelegate;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.bills.songlist.SongListAdapter;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsPreference;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsUtil;
import com.zaltatro.android.netmusic.discovery.dailybills.protocol.HistoryBillsProtocol;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.KGSongDao;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayInfoFactory;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fragment for one historical recommendation list. The work starts in two lifecycle steps:
 * onViewCreated builds the views and delegates, and onActivityCreated reads the arguments, starts
 * the load and registers the receiver that onDestroyView unregisters.
 */
@FragmentId(id = 422688418)
public class HisDetailFragment extends DelegateFragment implements
        View.OnClickListener, LocationDelegate.ClickListener {
    /**
     * Name half of the request key, read from the "KEY_HISTORY_NAME" argument and passed to
     * HistoryBillsProtocol.fetchHistoryOf together with date.
     */
    String historyName;
    /**
     * Date half of the request key, read from the "KEY_DATE" argument; the network call reads this
     * field directly rather than the Pair it is wrapped in.
     */
    String date;
    ImageView coverImage;
    /**
     * Holds the getSingerImage value of the first loaded song that has a usable one, and is used
     * as the Glide model for the cover; it stays null when no song qualifies, and Glide then shows
     * the fallback drawable.
     */
    String singerName;
    TextView titleText;
    TextView subtitleText;
    /** 头部封面底层背景 **/
    View coverView;
    /** 头部背景底 **/
    View headerView;
    View loadingView;
    View retryView;
    View emptyView;
    private View statusView;
    ImageView favoriteButton;
    ImageView downloadIcon;
    SongListAdapter adapter;
    KtvScrollableLayout scrollLayout;
    /** 播放全部与编辑按钮栏 **/
    private View editModeBar;
    /** 编辑模式下的全选、删除栏 **/
    private View editModeView;
    private View editButton;
    private View selectAllButton;
    private CheckBox selectAllCheckBox;
    private TextView selectedCountText;
    private View deleteButton;
    private View playButton;
    /**
     * Identity-hash string passed as the tag when a song is favourited from the row menu; the
     * adapter's own heart button passes an empty tag instead.
     */
    private final String hashTag = String.valueOf(hashCode());
    MessageDialog deleteDialog;
    /**
     * Adapter index of the row last started from this page, or -1 before any row has been played;
     * the feedback button sets it to 0.
     */
    int playingPosition = -1;
    /**
     * Adapter index of the row whose progress spinner was last made visible, so the next click can
     * hide that spinner again.
     */
    private int lastClickPosition = 0;
    /**
     * First bill of the last successful response, written on the IO thread inside loadHistoryData;
     * the favourite, download and title code all read its date and songs.
     */
    HistoryBillsProtocol.BillItem historyData;
    private View footerView;
    private LocationDelegate.ListViewLocationTarget locationHelper;
    /**
     * Current blur job for the header background; it is volatile and replaced under the
     * synchronized blurCoverBackground, so a new cover cancels a blur that has not finished yet.
     */
    private volatile Subscription subscription;

    /**
     * Listener shared by the edit button and the select-all and delete controls of the edit bar;
     * it routes by view id rather than holding one listener per view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Click tracking is wrapped so that any Throwable it raises cannot stop the click from
            // being handled.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleViewClick(v);
        }

        public void handleViewClick(View v) {
            int id = v.getId();
            // The edit button opens edit mode, while the other two ids forward to the edit
            // delegate's select-all toggle and delete-selected actions; any other id is ignored.
            if (id == com.zaltatro.android.remix.R.id.c3g) {
                turnToEditMode();

            } else if (id == com.zaltatro.android.remix.R.id.c3d) {
                getEditModeDelegate().toggleSelectAll();

            } else if (id == com.zaltatro.android.remix.R.id.xn) {
                getEditModeDelegate().deleteSelected();

            }
        }
    };

    /**
     * Returning false keeps the standard options menu off this page; the title bar is configured
     * by hand in initTitleBar.
     */
    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.l_, container, false);
    }

    /**
     * View setup runs here because every step in initViews looks views up in the freshly inflated
     * layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * The order matters: delegates are enabled before any get...Delegate call, views are found
     * before edit mode and status views are wired, and the adapter exists before locationHelper
     * wraps it.
     */
    private void initViews() {
        enableDelegates();
        initDelegates();
        initTitleBar();
        findViews();
        initEditModeViews();
        initAdapter();
        initStatusViews();
        // The scrollable layout collapses the header before the list scrolls; the container
        // callback tells it that the pull list's ListView is the inner view whose scroll position
        // decides when that happens.
        scrollLayout = (KtvScrollableLayout) findViewById(R.id.dn2);
        scrollLayout.setHandleCancalCus(true);
        scrollLayout.getHelper().setCurrentScrollableContainer(new ScrollableHelper.ScrollableContainer() {
            @Override
            public View getScrollableView() {
                return getKGPullListDelegate().getListView();
            }
        });
        // Collapse distance is 200dp minus 15dp, minus a dimension resource, minus the status bar
        // height. For example, at density 3 with a 48-pixel dimension and a 72-pixel status bar it
        // is 600 - 45 - 48 - 72 = 435 pixels.
        int maxscroll = DisplayUtil.dip2px(getContext(), 200f) - DisplayUtil.dip2px(getContext(), 15f) - (int) getContext().getResources().getDimension(R.dimen.oh) - DisplayUtils.getStatusBarHeight(getContext());
        scrollLayout.setMaxY(maxscroll, true);
        scrollLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY, int deltaY) {
                // Fades the header as it collapses: with maxY 435, currentY 0 gives alpha 1, 217
                // gives about 0.5 and 435 gives 0.
                headerView.setAlpha(1.0f - (float) currentY / maxY);
                // While the list is not in edit mode, every header scroll step re-runs the locate
                // logic so the jump-to-playing-song view matches the rows now on screen.
                if (!getEditModeDelegate().isInEditMode())
                    getLocationViewDeleagate().locateSongList(adapter.getDatas());
            }

            @Override
            public void onAction(MotionEvent event, int currentY, int maxY, int deltaY) {

            }
        });


        // Wraps the pull list view and the adapter so the location delegate can find the playing
        // song's row; it must be built after initAdapter, because the adapter reference is
        // captured here.
        locationHelper = new LocationDelegate.ListViewLocationTarget(getKGPullListDelegate().getPullListView(), adapter);
        enableLocationViewDeleagate(locationHelper, this, 6);
        getLocationViewDeleagate().initLocationSize();
        // The footer showing the song count is inflated once here but only attached to the list in
        // updateFooter, after data has arrived.
        footerView = getContext().getLayoutInflater().inflate(R.layout.c8r, null);

    }

    /**
     * Tapping the location view asks the delegate to locate the flagged song in the current
     * adapter data.
     */
    @Override
    public void onLocateClick(View view) {
        getLocationViewDeleagate().locateSongsFlagged(adapter.getDatas(), true, true, true);
    }

    /**
     * Turns on the title, play-mode, list, Rx-lifecycle, pull-list and edit-mode delegates. The
     * pull-list delegate takes the menu listener that handles row menus and row taps, and the
     * edit-mode delegate takes the callback that keeps the edit bar in step with the selection.
     */
    private void enableDelegates() {
        enableTitleDelegate();
        enablePlayModeDelegate();
        enableListDelegate();
        enableRxLifeDelegate();
        enableKGPullListDelegate(
                new DelegateFactory.DelegateMenuListener() {
                    @Override
                    public void onMenuItemClick(
                            MenuItem item, int position, View menuAnchor) {
                        // Every menu choice is traced with its item id before it is dispatched.
                        EasyTraceTask.traceMenuClick(item.getItemId(), getApplicationContext(), getSourcePath());
                        int id = item.getItemId();
                        // This item appends one song: it is wrapped in a one-element list for
                        // SearchPlayManager under this class's name, then handed to addToPlayList
                        // with -1L and an empty string.
                        if (id == R.id.cyz) {
                            KGSong song = adapter.getSongAt(position);
                            List<KGSong> songList = new ArrayList<KGSong>();
                            songList.add(song);
                            SearchPlayManager.getInstance()
                                    .addItem(
                                            new SearchPlayManager.SearchPlayItem(
                                                    HisDetailFragment.this.getClass().getName(),
                                                    KGMusic.toMusicList(songList)));
                            Initiator initiator = Initiator.create(getPageKey());
                            KGSystemUtil
                                    .addToPlayList(
                                            getContext(),
                                            initiator,
                                            song,
                                            -1L,
                                            "",
                                            getCloudIdentifySourceName());

                        } else if (id == R.id.cyx) {
                            // Favourite from the row menu uses hashTag as the tag, unlike the
                            // adapter's own heart button, which passes an empty tag.
                            final KGSong song = adapter.getSongAt(position);
                            FavTagHelper.getInstance().favorite(getPageKey(), song.toKGFile(), hashTag, getContext().getMusicFeesDelegate());
                        } else if (id == R.id.czr) {
                            // Sharing needs both an available network and online mode; each
                            // failure shows its own message and stops the share.
                            if (!DisplayUtils
                                    .isNetworkAvailable(getApplicationContext())) {
                                showToast(R.string.c2a);
                                return;
                            }
                            if (!EnvManager.isOnline()) {
                                DisplayUtils.showOfflineModeTip(getContext());
                                return;
                            }
                            Initiator initiator = Initiator.create(getPageKey());
                            final ShareSong shareSong = ShareSong
                                    .fromKGSong(adapter
                                            .getSongAt(position));
                            // These two stat strings are attached to every song shared from this
                            // page.
                            shareSong.statSource = "14";
                            shareSong.statType = "1";
                            ShareUtils.shareSong(getContext(),
                                    initiator, shareSong);
                        } else if (id == R.id.cz4
                                || id == R.id.czv
                                || id == R.id.cz5) {
                            final KGSong song = adapter.getSongAt(position);
                            final boolean isSelector = id == R.id.czv;
                            if (song != null) {
                                String path = DownloadPaths.getPath("/mixes/down_c/default/");

                                // Trace data for a single-song download: single select mode, media
                                // type "单曲" (single), extra info "下载弹窗" (download dialog), item
                                // count 1, and the song's download key.
                                DownloadTraceModel mDownloadTraceModel = new DownloadTraceModel();
                                mDownloadTraceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                                mDownloadTraceModel.setMediaType("单曲");
                                mDownloadTraceModel.setExtraInfo("下载弹窗");
                                mDownloadTraceModel.setItemType(1);
                                String downKey = song.getDownloadKey();
                                mDownloadTraceModel.setDownloadKey(downKey);
                                mDownloadTraceModel.setPageId(200602);
                                // 单曲下载
                                downloadMusicWithSelector(song, path, isSelector, mDownloadTraceModel);
                            }
                        } else if (id == R.id.czj) { // 插播
                            // Insert-play runs only after the insert animation ends, so the
                            // playSong call sees the row's position at that moment; it differs
                            // from the plain play item below only in passing false instead of
                            // true.
                            ActionSheetHelper.animateInsertSong(getApplicationContext(),
                                    menuAnchor, new ActionSheetHelper.ActionSheetCallback() {
                                        @Override
                                        public void onAnimationEnd() {
                                            PlaybackServiceUtil
                                                    .playSong(getApplicationContext(),
                                                            adapter.getSongAt(position),
                                                            false,
                                                            Initiator.create(getPageKey()),
                                                            getContext().getMusicFeesDelegate());
                                        }
                                    });
                        } else if (id == com.zaltatro.common.R.id.pop_rightmenu_play) {
                            Initiator initiator = Initiator.create(getPageKey());
                            PlaybackServiceUtil
                                    .playSong(
                                            getApplicationContext(),
                                            adapter.getSongAt(position),
                                            true,
                                            initiator,
                                            getContext().getMusicFeesDelegate());


                        } else if (id == R.id.cza) {
                            // Opens the confirm dialog for the song's file, with this fragment as
                            // host.
                            ConfirmDialogHelper
                                    .showKGFileConfirm(adapter.getSongAt(position).toKGFile(), HisDetailFragment.this);
                        } else if (id == R.id.cz2) {
                            // Opens the comment page for the song by hash and display name, tagged
                            // with the "播放展开栏" (play expand bar) source string.
                            final KGSong song = adapter.getSongAt(position);
                            CommentHelper.openComments(HisDetailFragment.this, song.getHash(), song.getDisplayName(), 3,
                                    null, "播放展开栏", song); // 评论

                        } else if (id == R.id.czd) {
                            // Hands the whole adapter list and the tapped position to the MV
                            // helper, so MV playback can continue through the list.
                            MvPlayHelper.openMvFromSongList(adapter.getDatas(), getSourcePath(), position, -1);
                        } else if (id == R.id.cyu) { // 去ktv唱
                            // Like sharing, this entry needs both network and online mode before
                            // the room-entry helper is called with the song's singer, name, hash
                            // and mix id.
                            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                                showToast(R.string.c2a);
                                return;
                            }
                            if (!EnvManager.isOnline()) {
                                DisplayUtils.showOfflineModeTip(getActivity());
                                return;
                            }
                            KGSong singleSong = adapter.getSongAt(position);
                            if (singleSong != null) {
                                RoomEnterUtil.enterKtvFull(singleSong.getSingerName(), singleSong.getSongName(), singleSong.getHash(),
                                        getActivity(), "ktv_ting_yueku_category_gorecord", SourcePathTracer.getInstance().append(getSourcePath()).append("分类页").toString(), singleSong.getMixId(), "");
                            }
                        } else if (id == R.id.cz8) {//去伴唱
                            // Passes the tapped song to GoHotUtil.openGoHot without a null check.
                            GoHotUtil.openGoHot(adapter.getSongAt(position));
                        }

                    }


                    // Row tap. Offline-like states are screened first, then the tapped song is
                    // either toggled, if it is already the current one, or the whole list starts
                    // playing from it after a note animation.
                    @Override
                    public void onItemClick(ListView listView, final View v,
                                  int position, long id) {
                        // This pre-check runs only when the network is missing, the app is
                        // offline, or offline play mode is on.
                        if (!DisplayUtils
                                .isNetworkAvailable(getApplicationContext()) || !EnvManager
                                .isOnline() || PreferenceManager2.getInstance()
                                .isOfflinePlayMode()) {
                            // ListView positions count header rows, so the adapter index is
                            // position minus the header count; for example, with two headers a tap
                            // at position 5 is song 3.
                            int realPos = position
                                    - listView.getHeaderViewsCount();
                            if (realPos < adapter.getCount()) {
                                KGSong song;
                                song = adapter.getSongAt(realPos);
                                if(song==null){
                                    return;
                                }
                                // Tapping the song that is already playing pauses it even while
                                // offline, before any cache check can block the tap.
                                if (PlaybackServiceUtil
                                        .comparePlaySongAndInputSong(song)
                                        && PlaybackServiceUtil
                                        .isPlaying()) {
                                    PlaybackServiceUtil
                                            .pause(7);
                                    return;

                                }
                                // Deleted songs skip the three cache checks below. For any other
                                // song, a cache type of -1 from getDownloadFileCacheType at the
                                // current quality leads, in order, to the no-network toast, the
                                // offline-mode tip, or the mobile-network confirmation.
                                boolean orderDeleted = song.isDeleted();

                                if (KGSongDao
                                        .getDownloadFileCacheType(
                                                song,
                                                DataChecks
                                                        .getQuality(getApplicationContext())) == -1
                                        && !orderDeleted
                                        && !DisplayUtils
                                        .isNetworkAvailable(getApplicationContext())) {
                                    showToast(R.string.c2a);
                                    return;
                                }

                                if (KGSongDao
                                        .getDownloadFileCacheType(
                                                song,
                                                DataChecks
                                                        .getQuality(getApplicationContext())) == -1
                                        && !orderDeleted
                                        && !EnvManager
                                        .isOnline()) {
                                    DisplayUtils
                                            .showOfflineModeTip(getContext());
                                    return;
                                }

                                if (KGSongDao
                                        .getDownloadFileCacheType(
                                                song,
                                                DataChecks
                                                        .getQuality(getApplicationContext())) == -1
                                        && !orderDeleted) {
                                    // Even with network and online mode present, an uncached song
                                    // on a metered connection may need the user's confirmation;
                                    // the dialog is shown and the tap is dropped.
                                    if (DisplayUtils
                                            .needMobileNetworkConfirm(getContext())) {
                                        DisplayUtils
                                                .showMobileNetworkDialog(getContext(),
                                                        "继续播放");
                                        return;
                                    }
                                }
                            }
                        }

                        // Recomputed outside the offline block because the normal path runs on
                        // every tap; it is final so the animation callback below can read it.
                        final int realPos = position
                                - listView.getHeaderViewsCount();
                        if (realPos < adapter.getCount()) {
                            KGSong song = adapter.getSongAt(realPos);
                            // Refreshes the rows before deciding what to do, so play markers
                            // redraw for the new state.
                            notifyDataSetChanged(adapter);
                            // The tapped song is already the player's current song, so the tap
                            // just flips between pause and play and records the row as
                            // playingPosition.
                            if (PlaybackServiceUtil
                                    .comparePlaySongAndInputSong(song)) {
                                // 播放或暂停
                                if (PlaybackServiceUtil.isPlaying()) {
                                    PlaybackServiceUtil
                                            .pause(7);
                                } else {
                                    PlaybackServiceUtil.play();
                                }
                                playingPosition = realPos;

                            } else if (playingPosition == realPos && PlaybackServiceUtil
                                    .comparePlaySongAndInputSong(song)) {
                                // The row's child view index is its list position minus the first
                                // visible position; for example, song 3 with two headers and first
                                // visible position 2 is child 3 + 2 - 2 = 3. When that row is off
                                // screen, the tapped view is used as the animation anchor.
                                View noteAnchorV = listView
                                        .getChildAt(realPos
                                                - listView
                                                .getFirstVisiblePosition()
                                                + listView
                                                .getHeaderViewsCount());
                                if (noteAnchorV == null) {
                                    noteAnchorV = v;
                                }
                                ActionSheetHelper
                                        .animateToPlayNoteFromLeft(
                                                getApplicationContext(),
                                                noteAnchorV,
                                                new ActionSheetHelper.ActionSheetCallback() {
                                                    @Override
                                                    public void onAnimationEnd() {
                                                        PlaybackServiceUtil
                                                                .play();
                                                    }
                                                });
                            } else {
                                // Hides the spinner on the previously clicked row if it is still
                                // on screen, then shows the spinner on the tapped row.
                                View lastChild = getListDelegate().getListView().getChildAt(lastClickPosition - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
                                View progressBar = lastChild == null ? null : lastChild.findViewById(android.R.id.progress);
                                if (null != progressBar) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }

                                progressBar = v.findViewById(android.R.id.progress);
                                if (null != progressBar) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                // Stored before playback starts, so the next tap knows which
                                // spinner to clear.
                                lastClickPosition = realPos;


                                if (song != null) {
                                    View noteAnchorV = listView
                                            .getChildAt(realPos - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
                                    if (noteAnchorV == null)
                                        noteAnchorV = v;
                                    ActionSheetHelper
                                            .animateToPlayNoteFromLeft(
                                                    getApplicationContext(),
                                                    noteAnchorV,
                                                    new ActionSheetHelper.ActionSheetCallback() {
                                                        @Override
                                                        public void onAnimationEnd() {
                                                            // The song array is read when the animation ends,
                                                            // not when the tap happens, so a list changed in
                                                            // between is what gets played; an empty or null
                                                            // array cancels playback.
                                                            final KGSong[] songs = adapter
                                                                    .getSongs();
                                                            if (songs != null
                                                                    && songs.length > 0) {
                                                                KGSong[] clickSongArray = new KGSong[1];
                                                                clickSongArray[0] = songs[realPos];
                                                                MusicTraceTask.trace(PlayInfoFactory.create(clickSongArray[0].getHash(), ""
                                                                        , clickSongArray[0].getDuration()));
                                                                // Only the tapped song is marked as click-played,
                                                                // and only if the index is inside the array and the
                                                                // entry is not null.
                                                                final int count = songs.length;
                                                                if (count > realPos
                                                                        && songs[realPos] != null) {
                                                                    songs[realPos]
                                                                            .setClickPlay(true);
                                                                }

                                                                Initiator initiator = Initiator.create(
                                                                        getPageKey()
                                                                );
                                                                // Starts the whole list from the tapped index rather
                                                                // than just the one song, so the next tracks follow
                                                                // in list order.
                                                                PlaybackServiceUtil
                                                                        .playSongs(
                                                                                getContext(),
                                                                                songs,
                                                                                realPos,
                                                                                -3L,
                                                                                initiator,
                                                                                getContext().getMusicFeesDelegate()
                                                                        );

                                                            }
                                                        }
                                                    });
                                    // Set when the animation is queued, before playback actually
                                    // starts.
                                    playingPosition = realPos;
                                }

                            }
                        }
                        // Tells metaReceiver that the next metachanged broadcast follows a tap on
                        // this page, so it refreshes the rows instead of re-locating the list.
                        needRefresh = true;
                    }

                    // Long press is not consumed, so it falls through to the default list
                    // handling.
                    @Override
                    public boolean onItemLongClick(int position) {
                        return false;
                    }

                    @Override
                    public void onOperate(int event) {
                    }
                });
        // The edit-mode callback keeps the select-all box, the selected-count text and the two
        // bars in step with the delegate's state.
        enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {
            @Override
            public void onSelectAllChanged(boolean onDelete) {
                // The box mirrors isAllSelected, so it also clears when a single row is deselected
                // after select-all.
                if (selectAllCheckBox != null) {
                    selectAllCheckBox.setChecked(getEditModeDelegate().isAllSelected());
                }
            }

            @Override
            public void onSelectionChanged() {
                if (selectAllCheckBox instanceof CheckBox) {
                }
            }

            @Override
            public void onSelectedCountChanged(String selectCountStr) {
                if (selectedCountText != null)
                    selectedCountText.setText(selectCountStr);
            }

            // On exit the action bar comes back, the edit bar goes, and the select-all box is
            // cleared; the location view returns only if this page's list is the one playing.
            @Override
            public void onExitEditMode() {
                if (editModeView != null) {
                    editModeView.setVisibility(View.GONE);
                }
                if (editModeBar != null) {
                    editModeBar.setVisibility(View.VISIBLE);
                }

                if (selectAllCheckBox instanceof CheckBox) {
                    selectAllCheckBox
                            .setChecked(false);
                }

                if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isCurPagePlaying())
                    getLocationViewDeleagate().showLocationView();


            }
        });

    }

    /**
     * Transparent title bar with no divider, search or menu, titled "历史推荐" (history
     * recommendations).
     */
    private void initTitleBar() {
        getTitleDelegate().setTitleBarMode(0);
        getTitleDelegate().setTransparent(true);
        getTitleDelegate().setDividerVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle((CharSequence) "历史推荐");
    }

    /**
     * Looks up the header views; the favourite and download icons route through this fragment's
     * onClick into handleClick.
     */
    private void findViews() {

        coverImage = (ImageView) findViewById(com.zaltatro.android.remix.R.id.fde);
        titleText = (TextView) findViewById(com.zaltatro.android.remix.R.id.fdf);
        subtitleText = (TextView) findViewById(com.zaltatro.android.remix.R.id.fdg);
        favoriteButton = (ImageView) findViewById(com.zaltatro.android.remix.R.id.fdh);
        favoriteButton.setOnClickListener(this);
        downloadIcon = (ImageView) findViewById(com.zaltatro.android.remix.R.id.fdi);
        downloadIcon.setOnClickListener(this);
        coverView = findViewById(com.zaltatro.android.remix.R.id.fdc);
        headerView = findViewById(com.zaltatro.android.remix.R.id.fdd);
    }

    /**
     * Fills the header once data has arrived. It needs historyData to be set, because the title is
     * the bill's formatted date followed by " 推荐歌单" (recommended list).
     */
    private void showHeaderInfo() {
        // The cover loads from the singerName value; while loading it shows the placeholder, and
        // when singerName is null it shows the fallback drawable.
        com.bumptech.glide.Glide.with(getContext())
                .load(singerName)
                .asBitmap()
                .placeholder(com.zaltatro.android.remix.R.drawable.cm_)
                .fallback(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<Bitmap> target, boolean isFirstResource) {
                        // When the load fails, the blurred backdrop becomes a plain dark grey;
                        // returning false still lets Glide handle the failure as usual.
                        coverView.setBackgroundColor(0xff333333);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // A mutable copy is handed on, so the blur chain works on its own bitmap
                        // rather than the one Glide puts into coverImage.
                        blurCoverBackground(resource.copy(resource.getConfig(), true), 1f);
                        return false;
                    }
                })
                .into(coverImage);

        titleText.setText(historyData.getFormattedDate() + " 推荐歌单");
        subtitleText.setText("by " + UserPrefs.getNickname());

    }

    /**
     * 异步给封面裁剪高斯模糊背景
     *
     * @param source 源图片
     * @param radius 背景高斯模糊的模糊度
     */
    private synchronized void blurCoverBackground(Bitmap source, final float radius) {
        // A null source falls back to the same dark grey used when the Glide load fails.
        if (source == null) {
            // blur失败，设置背景色后返回
            coverView.setBackgroundColor(0xff333333);
            return;
        }

        // 中断上一个还未完成的rx操作
        if (subscription != null && !subscription.isUnsubscribed()) {
            // Unsubscribing first ensures that a slow earlier blur can no longer overwrite the
            // background set by this newer one.
            subscription.unsubscribe();
            subscription = null;
        }

        // The blur runs on an IO thread and delivers on the main thread; it is bound to the
        // fragment's DESTROY event so a late result is dropped after teardown.
        subscription = rx.Observable.just(source)
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        return blurBitmap(getContext(), bitmap, radius);
                    }
                })
                // 做耗时操作放到子线程
                .subscribeOn(Schedulers.io())
                // 以下代码回到主线程
                .observeOn(AndroidSchedulers.mainThread())
                // 在destroy时终止
                .compose(HisDetailFragment.this.bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                // finally show
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        showBackground((Bitmap) o);
                    }

                    // The view is updated only if coverView is still set, and it is made visible
                    // once the blurred drawable is in place.
                    void showBackground(Bitmap bitmap) {
                        findViewById(R.id.fdr);
                        if (coverView != null) {
                            coverView.setBackground(new BitmapDrawable(getResources(), bitmap));
                            coverView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * 高斯模糊并调暗背景
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        // Halves each side before blurring, so a 400x400 cover becomes 200x200; this quarters the
        // pixels the blur has to process.
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        // Applies a translucent black mask so the white header text stays readable over light
        // covers.
        newBitmap = BitmapUtils.applyMask(newBitmap, Color.parseColor("#30000000"));
        // The blur radius is 25 times the factor, so the 1f passed from the Glide listener gives
        // 25. The application context is used here rather than the context argument.
        return BlurUtils.blur(KGCommonApplication.getContext(), newBitmap, (int) (25 * radius));
    }


    /**
     * Wires the action bar (play-all, edit) and the hidden edit bar (select all, count, delete).
     * The common edit-mode header inside the action bar is hidden in favour of this layout's own
     * edit view.
     */
    private void initEditModeViews() {
        editModeBar = findViewById(com.zaltatro.android.remix.R.id.y_);
        editButton = editModeBar.findViewById(com.zaltatro.android.remix.R.id.c3g);
        editButton.setOnClickListener(clickListener);
        editModeBar.findViewById(
                com.zaltatro.common.R.id.ic_list_common_bar_header_editmode)
                .setVisibility(View.GONE);
        editModeBar.findViewById(com.zaltatro.android.remix.R.id.fbf)
                .setVisibility(View.VISIBLE);
        //编辑栏
        editModeView = findViewById(com.zaltatro.android.remix.R.id.fdj)
                .findViewById(com.zaltatro.android.remix.R.id.y6);
        // The edit bar itself gets the shared listener too; its id matches none of the branches,
        // so taps on its background are consumed and do nothing.
        editModeView.setOnClickListener(clickListener);
        // The edit bar starts hidden; turnToEditMode shows it and onExitEditMode hides it again.
        editModeView.setVisibility(View.GONE);
        deleteButton = editModeView.findViewById(
                com.zaltatro.android.remix.R.id.xn);
        selectAllButton = editModeView.findViewById(com.zaltatro.android.remix.R.id.c3d);
        selectedCountText = (TextView) editModeView.findViewById(com.zaltatro.android.remix.R.id.zu);
        selectAllCheckBox = (CheckBox) editModeView.findViewById(com.zaltatro.android.remix.R.id.gn);
        deleteButton.setOnClickListener(clickListener);
        selectAllButton.setOnClickListener(clickListener);
        // The feedback and share entries live in the same header layout, so they are set up while
        // the edit views are being wired.
        initFeedbackView();

        // When the play-mode delegate exists it owns the play button, so the shared listener is
        // only a fallback.
        playButton = editModeBar.findViewById(com.zaltatro.android.remix.R.id.c3l);
        if (getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindPlayModeView(playButton, getSourcePath());
        } else {
            playButton.setOnClickListener(clickListener);
        }
    }


    /**
     * 反馈
     */
    private void initFeedbackView() {
        // 屏蔽分享
        findViewById(com.zaltatro.android.remix.R.id.e18).setVisibility(View.GONE);
        // 反馈
        View feedback = findViewById(com.zaltatro.android.remix.R.id.c7u);
        View feedBackIcon = findViewById(com.zaltatro.android.remix.R.id.c7i);
        // Adds 10dp of left padding to the feedback icon.
        feedBackIcon.setPadding(DisplayUtil.dip2px(getContext(), 10f), 0, 0, 0);
        feedback.setVisibility(View.VISIBLE);
        feedback.setOnClickListener(this);
        findViewById(com.zaltatro.android.remix.R.id.fbd).setVisibility(View.VISIBLE);
    }

    /**
     * Enters edit mode only when the adapter has songs; otherwise a toast explains that the list
     * is empty.
     */
    @Override
    public void turnToEditMode() {
        SongListAdapter adp = adapter;
        if (adp != null && adp.getCount() > 0) {
            // Hides the location view while selecting, since locating a row makes no sense in edit
            // mode; onExitEditMode restores it.
            if (getLocationViewDeleagate() != null)
                getLocationViewDeleagate().hideLocationView();

            editModeBar.setVisibility(View.GONE);
            editModeView.setVisibility(View.VISIBLE);
            // Passes the edit type, the source path, the adapter and the list view to the delegate
            // before entering edit mode.
            getEditModeDelegate().setEditType(35);
            getEditModeDelegate().setSourcePath(getSourcePath());
            getEditModeDelegate().enterEditMode(adp, getListDelegate().getListView());

        } else {
            showToast(com.zaltatro.common.R.string.to_editmode_song_is_empty);
        }
    }

    /**
     * Unregisters the receiver registered in onActivityCreated, so broadcasts stop reaching a
     * fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastHelper.unregisterReceiver(metaReceiver);
    }

    /**
     * Builds the song adapter in playlist-tag mode with the list delegate's menu listener, so row
     * menus reach the handler in enableDelegates.
     */
    private void initAdapter() {
        adapter = new SongListAdapter(this
                , false, null,
                getListDelegate().getMenuListener(),
                null, AnimationHelper.createMenu(this)
                , SongListAdapter.MODE_PLAYLIST_TAG.shortValue());
        adapter.init();
        // Shows at most 400 rows, each with its index, without quality icons, in singer mode and
        // with 6dp rounded corners.
        adapter.setItemLimit(400);
        adapter.setShowIndex(true);
        adapter.hideQualityIcon();
        adapter.setSingerMode(true);
        adapter.setCornerRadius(DisplayUtil.dip2px(getContext(), 6f));
        // The heart toggles favourite state with an empty tag, and the predicate decides each
        // row's heart by the song's mix id, hash and display name.
        adapter.setFavListener(new SongListAdapter.SongFavoriteListener() {
                                   @Override
                                   public void onFavoriteClick(KGSong song) {
                                       FavTagHelper.getInstance().favorite(getPageKey(), song.toKGFile(), "", getContext().getMusicFeesDelegate());

                                   }
                               }, new SongListAdapter.SongPredicate() {
                                   @Override
                                   public boolean accept(KGSong inputSong) {
                                       return FavTagHelper.getInstance().isFavorite(inputSong.getMixId(), inputSong.getHash(), inputSong.getDisplayName());

                                   }
                               }
        );

        getKGPullListDelegate().getListView().setAdapter(adapter);
        // While the list scrolls, the location view is dimmed and re-located; when it goes idle
        // the dimming is removed. Nothing is done in edit mode.
        getKGPullListDelegate().getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (!getEditModeDelegate().isInEditMode()) {
                    if (i == SCROLL_STATE_IDLE) {
                        // 结束滚动
                        locationHelper.setDimmed(false);
                    } else {
                        // 开始滚动
                        locationHelper.setDimmed(true);
                    }
                    getLocationViewDeleagate().locateSongList(adapter.getDatas());
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    /**
     * 状态指示图层
     */
    private void initStatusViews() {
        // Loading, retry and empty layers share one container, statusView. The retry layer's click
        // goes through handleClick, which reloads.
        loadingView = findViewById(com.zaltatro.android.remix.R.id.c6p);
        retryView = findViewById(com.zaltatro.android.remix.R.id.d5n);
        emptyView = findViewById(com.zaltatro.common.R.id.common_empty);
        statusView = findViewById(com.zaltatro.android.remix.R.id.c0w);
        retryView.setOnClickListener(this);
    }

    /**
     * Shows exactly one layer and the container: every other layer is hidden first, so passing
     * retryView while loading replaces the spinner.
     */
    private void showStatusView(View show) {
        if(loadingView != show)
            loadingView.setVisibility(View.GONE);
        if(retryView != show)
            retryView.setVisibility(View.GONE);
        if(emptyView != show)
            emptyView.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
        show.setVisibility(View.VISIBLE);
    }

    /**
     * Hides one layer, and hides the container only once all three layers are hidden, so an empty
     * or retry layer stays up.
     */
    private void hideStatusView(View hide) {
        hide.setVisibility(View.GONE);
        if(loadingView.getVisibility() != View.VISIBLE
                && retryView.getVisibility() != View.VISIBLE
                && emptyView.getVisibility() != View.VISIBLE)
            statusView.setVisibility(View.GONE);
    }


    /**
     * Arguments are read before loading because loadHistoryData's network call uses the date and
     * historyName fields.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
        loadHistoryIfOnline();
        // The receiver is registered here and unregistered in onDestroyView.
        registerMetaReceiver(this, metaReceiver);
    }

    /**
     * Expects getArguments to be non-null and to carry "KEY_DATE" and "KEY_HISTORY_NAME"; a
     * missing key leaves the field null.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        date = arguments.getString("KEY_DATE");
        historyName = arguments.getString("KEY_HISTORY_NAME");
    }


    /**
     * The load is handed as a callback to NetworkUtils.checkNetwork; when that check returns
     * false, the retry layer is shown instead.
     */
    private void loadHistoryIfOnline() {

        if(!NetworkUtils.checkNetwork(getContext(), new Action1() {
            @Override
            public void call(Object o) {
                loadHistoryData();
            }
        })) {
            showStatusView(retryView);
        }

    }

    /**
     * Fetches the list off the main thread and applies it on the main thread; a thrown error shows
     * the retry layer.
     */
    private void loadHistoryData() {
        showStatusView(loadingView);

        // The Pair is not used by the mapping step, which reads the date and historyName fields
        // directly.
        rx.Observable.just(new Pair<>(date, historyName))
                .subscribeOn(Schedulers.io())

                .map(new Func1<Pair<String, String>, List<KGSong>>() {
                    @Override
                    public List<KGSong> call(Pair<String, String> input) {
                        HistoryBillsProtocol.HistoryBillsResponse resp = new HistoryBillsProtocol().fetchHistoryOf(date, historyName);
                        // The response is used only when status is 1 and the first bill exists;
                        // any other response maps to a null list, which is not an error.
                        if (resp != null && resp.status == 1 &&
                                resp.bills != null && resp.bills.size() > 0 &&
                                resp.bills.get(0) != null) {
                            HistoryBillsProtocol.BillItem billData = resp.bills.get(0);
                            // Written on the IO thread before the list reaches the main thread, so
                            // historyData is set by the time onHistoryLoaded uses it.
                            historyData = billData;
                            return billData.songs;

                        }
                        return null;
                    }
                })
                // 在主线程接收结果
                .observeOn(AndroidSchedulers.mainThread())
                .compose(HisDetailFragment.this.bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .subscribe(new Action1<List<KGSong>>() {
                    @Override
                    public void call(List<KGSong> data) {
                        onHistoryLoaded(data);
                    }

                    // Order matters here: the header needs singerName and historyData, the footer
                    // needs the adapter count, and the local scan and favourite icon need the new
                    // data.
                    void onHistoryLoaded(List<KGSong> data) {
                        // find singer name
                        if (data != null && data.size() > 0) {
                            // Takes the first song whose singer image is non-empty and not the
                            // literal "album". For example, values ["album", "", "x"] pick "x",
                            // and if no song qualifies singerName keeps its earlier value.
                            for (KGSong song : data) {
                                String bcName = song.getSingerImage();
                                // 优先使用非专辑的字段
                                if (!TextUtils.isEmpty(bcName) && !"album".equals(bcName)) {
                                    singerName = song.getSingerImage();
                                    break;
                                }
                            }
                        }
                        showHeaderInfo();
                        adapter.setData(data);
                        adapter.notifyDataSetChanged();
                        // Only the loading layer is hidden, so a retry or empty layer shown
                        // elsewhere stays visible.
                        hideStatusView(loadingView);
                        scanLocalSongs();
                        refreshFavoriteState();
                        updateFooter();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onLoadError(throwable);
                    }

                    // Any failure, whether from the network call or from the mapping, leads to the
                    // retry layer.
                    void onLoadError(Throwable cause) {
                        showStatusView(retryView);
                    }
                });
    }


    /**
     * Dispatches header clicks: feedback, retry, favourite and download-all.
     */
    public void handleClick(View v) {
        int id = v.getId();
        // Feedback first checks that network use is allowed, then stores "show_feedback_dialog" as
        // false and plays the list from the first song once the note animation ends.
        if (id == R.id.c7u) {// 反馈
            if (!(NetworkChecker.isAllowed())) {
                NetworkChecker.showBlockedTip(1001);
                return;
            }
            DailyBillsPreference.getInstance().writeBoolean("show_feedback_dialog", false);
            // 主动请点击，播放音乐
            ActionSheetHelper.animateToPlayNote(getContext(), v, new ActionSheetHelper.ActionSheetCallback() {
                @Override
                public void onAnimationEnd() {
                    playSongAt(0);
                    playingPosition = 0;
                    notifyDataSetChanged(adapter);
                }
            });

            // The feedback click is traced right away, without waiting for the animation to
            // finish.
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.FEEDBACK_CLICK).setSource(getSourcePath()));
        } else if(id == R.id.d5n) {
            // Hides the loading layer, then runs the same network check and load that the first
            // open runs.
            hideStatusView(loadingView);
            loadHistoryIfOnline();
        } else if(id == R.id.fdh) {
            toggleFavorite(historyData);
        } else if(id == R.id.fdi) {
            // Download-all stops silently when music-fee rules block downloads, and with a toast
            // when the network is missing.
            if(MusicFeeUtils.isDownloadBlocked())
                return;
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                showToast(com.zaltatro.android.remix.R.string.c2a);
                return;
            }
            // With no data or an empty list no download starts, but the download-all click below
            // is still traced.
            if (adapter != null && adapter.getDatas() != null) {
                List allSongs = adapter.getDatas();

                if (allSongs.size() > 0) {

                    String path = DownloadPaths.getPath("/mixes/down_c/default/");

                    // The songs are copied into an array because the multi-song download takes an
                    // array; for a 30-song list this gives 30 entries and an item count of 30.
                    int count = allSongs.size();
                    final KGSong[] songsArray = new KGSong[count];
                    for (int i = 0; i < count; i++) {
                        songsArray[i] = adapter.getDatas().get(i);
                    }
                    // Looks up the favourite playlist titled from the bill date, with type 2, only
                    // for its favourite count; when it is not found the count is 0.
                    Playlist playlist = KGPlayListDao.getPlaylistByName(DailyBillsUtil.buildTitle(historyData.date), 2);
                    // 统计
                    DownloadTraceModel mDownloadTraceModel = new DownloadTraceModel();
                    mDownloadTraceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.ALl);
                    mDownloadTraceModel.setMediaType("歌单");
                    mDownloadTraceModel.setExtraInfo("下载弹窗");
                    mDownloadTraceModel.setItemType(count);
                    // Trace key and extra data come from the first song, which the size check
                    // above guarantees exists.
                    String downKey = songsArray[0].getDownloadKey();
                    mDownloadTraceModel.setDownloadKey(downKey);
                    mDownloadTraceModel.setFavoriteCount(String.valueOf(playlist == null ? 0 : playlist.getFavoriteCount()));
                    mDownloadTraceModel.setPageId(200602) ;
                    mDownloadTraceModel.setExtraData(songsArray[0].getTraceExtra());
                    // 多歌曲下载
                    downloadMusicWithSelector(songsArray, path, mDownloadTraceModel);
                }
            }

            // 发送一次下载点击-- 下载全部
            BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.DOWNLOAD_ALL_CLICK).setSource(getSourcePath()));
        }
    }

    /**
     * 播放历史数据歌单的某首歌曲
     */
    final void playSongAt(final int pos) {
        // Plays the whole list starting at pos. pos must be a valid index: the feedback path
        // passes 0, which the length check covers.
        final KGSong[] allSongs = adapter.getSongs();
        if (allSongs != null && allSongs.length > 0) {
            KGSong[] clickSongArray = new KGSong[1];
            clickSongArray[0] = allSongs[pos];
            MusicTraceTask.trace(PlayInfoFactory.create(clickSongArray[0].getHash(), ""
                    , clickSongArray[0].getDuration()));

            // Every song in the list gets the same play source before playAll.
            for (KGSong item : allSongs) {
                item.playSource = 1014;
            }
            Initiator initiator = Initiator.create(getPageKey());
            PlaybackServiceUtil.playAll(getContext(),
                    allSongs, pos, -3L, initiator, getContext().getMusicFeesDelegate(), true);

        }
    }


    /**
     * 处理收藏/取消收藏按钮事件
     */
    protected void toggleFavorite(HistoryBillsProtocol.BillItem historyData) {
        // Both network and online mode are required, and with no loaded bill nothing happens.
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineModeTip(getContext());
            return;
        }
        if (historyData == null) {
            return;
        }

        // Type 2 is the playlist type also set on the playlist created below, so this lookup finds
        // a playlist this method made earlier. An id above 0 means the list is already a
        // favourite.
        int parendId = KGPlayListDao.getPlaylistIdByName(DailyBillsUtil.buildTitle(historyData.date), 2);

        // Favourited already: instead of removing it at once, a confirmation dialog is shown,
        // carrying the song count (0 when there are no songs) for the trace.
        if (parendId > 0) {
            if (DebugLog.isDebug) {
                DebugLog.d("SpecialDetailFragment", "删除每日推荐");
            }
            showDeleteDialog(parendId, historyData.songs != null ? historyData.songs.size() : 0);
        } else {
            // Not a favourite yet: each song is turned into a file entry, and a new type-2
            // playlist titled from the bill date is saved with all of them.
            if (historyData.songs != null && historyData.songs.size() > 0) {
                ArrayList outterFiles = new ArrayList<>();
                List<KGSong> songs = historyData.songs;
                if (songs != null) {
                    for (KGSong song : songs) {
                        outterFiles.add(song.toKGFile());
                    }
                }

                final Playlist playlist = new Playlist();
                String date = DailyBillsUtil.buildTitle(historyData.date);
                playlist.setListName(date);
                // Sync flag 1, type 2 and sort index 0 are set on the new playlist before it is
                // handed to the cloud helper.
                playlist.setSyncFlag(1);
                playlist.setType(2);
                playlist.setSortIndex(0);
                CloudMusicModel cacheModel = new CloudMusicModel();

                cacheModel.setTitle(getContext().getString(com.zaltatro.android.remix.R.string.ah7));
                cacheModel.setShowToast(true);
                cacheModel.setTraceSourcePath("");
                cacheModel.setSourceType(DownloadTraceTypes.EasyTraceSourceType.ALl);
                cacheModel.setPlace("歌单封面");
                Initiator initiator = Initiator.create(getPageKey());
                // Saving runs in CloudMusicUtil; the favourite icon changes later, when its
                // success broadcast reaches metaReceiver and refreshFavoriteState.
                CloudMusicUtil.getInstance().favoriteMusicsWithModel(initiator,
                        outterFiles, playlist, cacheModel,
                        getActivity(),getContext().getMusicFeesDelegate());
            } else {
                // An empty bill is not saved; a toast says there is nothing to favourite.
                showToast(com.zaltatro.common.R.string.all_favorite_song_is_empty);
            }
        }

    }


    /**
     * Redraws the rows and sets the header icon from whether a type-2 playlist named after the
     * bill date exists. It does nothing until a bill has loaded.
     */
    private void refreshFavoriteState() {
        if(historyData == null)
            return;
        adapter.notifyDataSetChanged();

        // This must use the same title builder and type as toggleFavorite, or the icon and the
        // toggle would disagree.
        final String plistName = DailyBillsUtil.buildTitle(historyData.date);
        int parendId = KGPlayListDao.getPlaylistIdByName(plistName, 2);
        final boolean isFav = parendId > 0 ;

        // 更新UI
        favoriteButton.setImageResource(isFav ? R.drawable.fio : R.drawable.fje);

    }

    /**
     * Set by a row tap and cleared by the next metachanged broadcast.
     */
    private boolean needRefresh = false;

    /**
     * Registered with the filter in registerMetaReceiver. Actions in that filter that have no case
     * below, such as login, logout or VIP changes, reach default and do nothing.
     */
    BroadcastReceiver metaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.zaltatro.android.music.metachanged":
                    // On a track change the rows are redrawn. After a tap on this page they are
                    // redrawn again; otherwise the list is re-located to the new playing song.
                    adapter.notifyDataSetChanged();
                    if (adapter != null) {
                        if (needRefresh) {
                            adapter.notifyDataSetChanged();
                        } else {
                            getLocationViewDeleagate().locateSongList(adapter.getDatas());
                        }
                    }
                    needRefresh = false;
                    break;
                // Every cloud-favourite result, including the out-of-space failures, re-reads the
                // favourite state, so the icon follows what was actually saved.
                case "com.zaltatro.android.cloud_music_saved":
                case "com.zaltatro.android.cloud_music_delete_success":
                case "android.intent.action.cloudmusic.success":
                case "android.intent.action.cloudmusic.fail.song.outofspace":
                case "android.intent.action.cloudmusic.fail.fav.outofspace":
                case "com.zaltatro.android.add_net_fav_success":
                    refreshFavoriteState();
                    break;

                // When downloads or caches finish or are cleared, local files are rescanned so the
                // rows' local markers stay current.
                case "com.zaltatro.android.action.download_complete":
                case "com.zaltatro.android.action.cache_complete":
                case "com.zaltatro.android.clear_song_cache":
                    scanLocalSongs();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Rescans the adapter's songs for local files and then redraws the list. Scan errors are
     * swallowed, and the work is bound to the DESTROY event.
     */
    private void scanLocalSongs() {
        rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<String, Object>() {
                    @Override
                    public Object call(String command) {
                        // The scan works on the adapter's current data list with false as its
                        // second argument; the value returned is ignored.
                        ScanUtil.scanSongs(adapter.getDatas(), false);
                        return null;
                    }
                })
                .compose(HisDetailFragment.this.bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object s) {
                        adapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onScanError(throwable);
                    }

                    // Errors are ignored, leaving the rows as they were.
                    void onScanError(Throwable cause) {

                    }
                });
    }



    /**
     * Builds the filter for metaReceiver and registers it through BroadcastHelper; the helper's
     * unregisterReceiver in onDestroyView removes it.
     */
    public void registerMetaReceiver(DelegateFragment f, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.music.listchanged");
        filter.addAction("com.zaltatro.android.music.changeto_stopstate");
        filter.addAction("com.zaltatro.android.action.cache_complete");
        filter.addAction("com.zaltatro.android.add_net_fav_success");
        filter.addAction("com.zaltatro.android.cloud_music_saved");
        filter.addAction("com.zaltatro.android.add_net_has_fav_list");
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("com.zaltatro.android.action.finish_login");
        filter.addAction("com.zaltatro.android.clear_song_cache");
        filter.addAction("com.zaltatro.android.action.vip_state_change");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.cloud_music_delete_success");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.android.action.download_complete");
        filter.addAction("android.intent.action.cloudmusic.fail.song.outofspace");
        filter.addAction("android.intent.action.cloudmusic.fail.fav.outofspace");
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    /**
     * Shows a confirmation before the favourite playlist is removed; an earlier dialog that is
     * still showing is dismissed first, so only one is on screen.
     */
    private void showDeleteDialog(final int playlistId, final int songCount) {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }

        // The dialog cannot be dismissed by tapping outside it and has no title, only the
        // delete-playlist message.
        deleteDialog = new MessageDialog(getContext());
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setTitleVisible(false);
        deleteDialog.setMessage(getContext().getString(
                com.zaltatro.common.R.string.kg_tip_delete_playlist));

        deleteDialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                final Initiator initiator = Initiator
                        .create(getPageKey());
                // The trace carries "收藏歌单" (favourite list), the source path, the song count and
                // "歌单封面" (list cover).
                CloudFavTraceModel cachedTrace = CloudFavTraceModel
                        .create("收藏歌单", getSourcePath(), "歌单",
                                DownloadTraceTypes.EasyTraceSourceType.ALl, songCount
                                , "歌单封面");

                // Removal happens in CloudPlaylistManager, with success and failure message
                // strings; the icon updates when its delete-success broadcast arrives.
                CloudPlaylistManager.getInstance().deletePlaylistFromFav(
                        getContext(), initiator,
                        playlistId,
                        getContext()
                                .getString(
                                        com.zaltatro.common.R.string.kg_tip_unfoucusplaylist_success),
                        getContext()
                                .getString(
                                        com.zaltatro.common.R.string.kg_tip_unfoucusplaylist_fail),
                        cachedTrace);
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            // Cancelling leaves the favourite in place.
            @Override
            public void onNegativeClick() {
            }
        });

        deleteDialog.show();
    }


    /**
     * Each resume checks the user; without a valid user, the page closes after a 100 ms delay.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (!UserPrefs.hasValidUser()) {
            rx.Observable.just("")
                    .observeOn(Schedulers.io())
                    .delay(100L, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            finishAfterDelay((String) o);
                        }

                        void finishAfterDelay(String s) {
                            finish();
                        }
                    });
        }
    }

    /**
     * Writes "共有N首歌曲" (N songs in total) with the adapter count, so 25 songs give "共有25首歌曲", and
     * attaches the footer through the pull-list delegate as a non-selectable view.
     */
    private void updateFooter() {
        if (adapter != null && footerView != null) {
            TextView old = (TextView) footerView.findViewById(com.zaltatro.android.remix.R.id.c4a);
            old.setText("共有" + adapter.getCount() + "首歌曲");

            getKGPullListDelegate().addFooterView(footerView, null, false);
        }

    }

    /**
     * Header and status clicks come through here; tracking failures are swallowed before
     * handleClick dispatches by id.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }
}
