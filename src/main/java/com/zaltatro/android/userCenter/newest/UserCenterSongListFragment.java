/*
 * Shows one user's playlists in a user-center page. It runs either as a full playlist page
 * (onlySongList) with a collapsing header and a follow button, or as a tab that can also carry
 * header cards. loadPlaylists fetches playlists on an io thread and merges them into playlists on
 * the main thread; the first completion chains loadPublishedPlaylists, and refreshList hands the
 * result to the adapter. Play counts are then requested in pages of 30 as items become visible,
 * and exposure is reported on scroll idle. EventBus and the playlist broadcast receiver are
 * registered in initViews, trigger reloads or follow-state changes, and are unregistered in
 * onDestroyView.
 */
package com.zaltatro.android.userCenter.newest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.helper.PlaylistTabHelper;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistChangedEvent;
import com.zaltatro.android.mymusic.playlist.TraceBuilder;
import com.zaltatro.android.mymusic.playlist.cloudremove.CloudRemoveEvent;
import com.zaltatro.android.mymusic.event.PlaylistRefreshEvent;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistSelection;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistStatus;
import com.zaltatro.android.mymusic.playlist.event.PlaylistSyncedEvent;
import com.zaltatro.android.mymusic.playlist.postrecord.state.Counter;
import com.zaltatro.android.mymusic.playlist.postrecord.state.Flag;
import com.zaltatro.android.mymusic.playlist.postrecord.util.PostRecordHelper;
import com.zaltatro.android.mymusic.playlist.widget.TrackPickDialog;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.userCenter.event.SingerFollowEvent;
import com.zaltatro.android.netmusic.discovery.exposure.ExposureTracker;
import com.zaltatro.android.netmusic.discovery.special.PlayCountCache;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.recentweek.GuestListenRankMainFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.PlaylistCountEvent;
import com.zaltatro.android.userCenter.guesthead.GuestFavoritePlaylistView;
import com.zaltatro.android.userCenter.guesthead.GuestHeadCommentView;
import com.zaltatro.android.userCenter.guesthead.GuestHeadRankView;
import com.zaltatro.android.userCenter.guesthead.GuestPurchasedMusicCard;
import com.zaltatro.android.userCenter.guesthead.PostRecordDelegate;
import com.zaltatro.android.userCenter.guestpage.GuestPlaylistAdapter;
import com.zaltatro.android.userCenter.newest.entity.PlaylistCollectCountEntity;
import com.zaltatro.android.userCenter.event.PlaylistUpdateEvent;
import com.zaltatro.android.userCenter.newest.event.StatusIdHolder;
import com.zaltatro.android.userCenter.newest.request.PlaylistCollectCountRequest;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.userCenter.UserCenterProfile;
import com.zaltatro.common.userCenter.UserCenterStatistics;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserInfoFetcher;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CoverUpdater;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.CircleTransformation;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Playlist page fragment that handles its own view clicks and receives edit callbacks from
 * publishLoader, which is built with this fragment as its listener; the follow, paging and reload
 * logic all run through the fields below.
 */
@FragmentId(id = 239518362)
public class UserCenterSongListFragment extends com.zaltatro.android.userCenter.newest.UserCenterBaseFragment
        implements View.OnClickListener, com.zaltatro.android.userCenter.newest.task.PlaylistActions.PlaylistEditListener {
    /**
     * Adapter that owns the display list; most methods read it back through getDisplayList or
     * getPlaylist rather than through playlists.
     */
    private GuestPlaylistAdapter playlistAdapter;
    /**
     * When non-empty, loadPlaylists prepends these ahead of both the published and the fetched
     * playlists.
     */
    private List<Playlist> localPlaylists;
    /**
     * Last successful result of loadPublishedPlaylists; on later host reloads loadPlaylists
     * prepends it again, because published playlists are fetched only once.
     */
    private ArrayList<Playlist> publishedPlaylists;

    /**
     * Two-step gate shared by initViews and setGuestUserInfo: the first of them to run only sets
     * it, and the second calls loadRemoteData, so header data is requested only after both the
     * views and the guest info exist.
     */
    private boolean initialized = false;
    /**
     * Makes loadPublishedPlaylists run only once per fragment instance, after the first playlist
     * fetch finishes.
     */
    private boolean publishLoaded = false;

    private boolean refreshPending = false;

    /**
     * Split dialog returned by PlaylistActions.showSplitDialog; the same instance is passed back
     * in on the next open and is updated by PlaylistStatus events.
     */
    private TrackPickDialog playlistWidget;

    private BroadcastReceiver playlistReceiver = null;
    /**
     * Header card delegates: all five are created together in initViews, but they are attached to
     * the adapter only when a matching StatusIdHolder event arrives.
     */
    private GuestHeadRankView guestHeadDelegate;
    private GuestPurchasedMusicCard assetsTagsDelegate;
    private GuestFavoritePlaylistView collectDelegate;
    private PostRecordDelegate postRecordDelegate;
    private GuestHeadCommentView listenCommentDelegate;

    private ImageView coverImage;
    private TextView fansText;
    private TextView followStatusText;
    private View followButton;
    private ImageView followIcon;
    private TextView followLabel;

    private ScrollFadeController topBarHelper;
    private ScrollFadeController bottomBarHelper;
    /**
     * Follow state of the viewer toward this user: -1 until known, 1 and 3 count as following (3
     * shows the mutual label), any other value counts as not following.
     */
    private int currentFollowState = -1;
    /**
     * Store for the entity built in openPlaylist, written under a key that ends in userId before
     * each navigation.
     */
    private KeyValueStore playingListCache;
    private View guestHeaderView;
    private MessageDialog messageDialog;
    private KGTransTextView postRecordButton;
    /**
     * Playlist-author info read from the arguments in the full-page layout; it fills the header
     * and supplies nickname and avatar when opening the user center.
     */
    private SpecialMasterInfo specialMaster;
    /**
     * Merged playlist list: replaced as a whole in loadPlaylists and in full-page refreshList,
     * prepended to in loadPublishedPlaylists, and shrunk by onPlaylistDeleted.
     */
    private ArrayList<Playlist> playlists = new ArrayList<>();
    /**
     * Guest flag captured in onViewCreated; the receiver compares it with the current isGuest2 to
     * notice that a login or logout changed whose page this is.
     */
    private boolean isGuestView = true;

    /**
     * Play-count cache: loadPageData fills it per page and updateSpecialBills copies the cached
     * counts onto playlist objects.
     */
    private PlayCountCache specialBillsLoader = new PlayCountCache();
    /**
     * Indexes of 30-item pages whose play counts were already requested; cleared whenever the
     * adapter receives a new list, so paging restarts from page 0.
     */
    private Set<Integer> loadedPages = new HashSet<>();

    /**
     * Set only when a collect-count response is usable, so a failed or empty response lets the
     * next loadPlaylists try again.
     */
    private boolean collectCountLoaded = false;

    /**
     * Built lazily by getPlaylistPager; use the getter, because this field stays null until the
     * first report.
     */
    private ExposureTracker exposureTracker;
    /**
     * Tracks onFragmentResume and onFragmentPause; it is one of the four conditions
     * syncCloudPlaylistsIfNeeded checks.
     */
    private boolean fragmentResumed;

    /**
     * Last value passed to setUserVisibleHint; the first exposure report in onScrolled waits for
     * it.
     */
    private boolean userVisible;
    /**
     * Tab index from setCurrentTab or onStateChanged; 1 enables cover sync and idle-scroll replay.
     */
    private int currentTab;

    /**
     * Cleared by the first onScrolled that happens while userVisible, so the initial exposure
     * report fires once.
     */
    private boolean initialScrollPending = true;

    /**
     * Cloud id of the playlist last sent to the edit or add-songs page; PlaylistUpdateEvent falls
     * back to it when the event id matches no displayed item.
     */
    private int targetPlaylistId;

    /**
     * Reused buffer for getLocationInWindow, so measuring does not allocate on every scroll.
     */
    private int[] listLocation = new int[2];
    /**
     * Screen height cached by getListHeight on first use; zero means not yet read.
     */
    private int cachedListHeight;
    /**
     * Handles published-playlist loading, editing, adding songs and deleting; its requests are
     * cancelled in onDestroyView.
     */
    private com.zaltatro.android.userCenter.newest.task.PlaylistActions publishLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugLog.isDebug()) {
            DebugLog.d("ucsl_load", "--UserCenterSongListFragment--onCreateView");
        }
        // Inflates without attaching to the container; all wiring happens in onViewCreated.
        return inflater.inflate(R.layout.ay8, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (DebugLog.isDebug()) {
            DebugLog.d("ucsl_load", "--UserCenterSongListFragment--onViewCreated");
        }
        // rootView and isGuestView must be set before initViews, which looks up every view through
        // rootView and builds the adapter and dialogs from the guest flag.
        rootView = view;
        isGuestView = isGuest2();
        initViews();
    }

    /**
     * Builds the exposure tracker on first use. It is created disabled and given a source path and
     * page key. The integer list depends on the view, with 7 and 8 for a guest and 5 and 6 for the
     * host.
     */
    public ExposureTracker getPlaylistPager() {
        if (exposureTracker == null) {
            ArrayList<Integer> dataList = new ArrayList<Integer>();
            if (isGuestView) {
                dataList.add(7);
                dataList.add(8);
            } else {
                dataList.add(5);
                dataList.add(6);
            }
            exposureTracker = new ExposureTracker(dataList);
            exposureTracker.setEnabled(false);
            // extra_jump_from picks a fixed path prefix: 2 or 3 selects the author prefix and 1
            // selects the collector prefix. Any other value falls back to getSourcePath. Example:
            // from=1 in a host view gives the collector prefix plus the host suffix, and from=0 in
            // a guest view gives getSourcePath() plus the guest suffix.
            int from = getArguments().getInt("extra_jump_from", 0);
            String state = isGuestView ? "/客态" : "/主态";
            String prefix = "";
            if (from == 3 || from == 2) {
                prefix = "/歌单作者/个人中心";
            } else if (from == 1) {
                prefix = "/歌单收藏者/个人中心";
            }
            if (TextUtils.isEmpty(prefix))
                prefix = getSourcePath() + state;
            else
                prefix = prefix + state;
            exposureTracker.setSourcePath(prefix);
            exposureTracker.setPageKey(String.valueOf(getPageKey()));
        }
        return exposureTracker;
    }

    private void registerEventBus() {
        try {
            // EventBus throws if this subscriber is already registered; the exception is printed
            // so the rest of initViews still runs.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The UI is touched only when the state differs from the stored one, so a call with the
     * current value, including the initial -1 from initViews, does nothing.
     */
    private void setFollowState(int followState) {
        if (currentFollowState != followState) {
            currentFollowState = followState;
            updateFollowButton(followState);
        }
    }

    private void updateFollowButton(int followState) {
        // The follow views are looked up only in the full-page layout, so in any other layout this
        // returns before touching them.
        if (!onlySongList) {
            return;
        }
        // 是否是自己的歌单
        if (!isGuest2()) {
            followButton.setVisibility(View.GONE);
            followStatusText.setVisibility(View.GONE);
            return;
        }
        followButton.setVisibility(View.VISIBLE);
        // Example: state 3 hides the plus icon, uses 11dp padding on both sides and shows the
        // mutual label on both texts; state 0 shows the icon, narrows the left padding to 9dp and
        // makes the status text visible with the plain follow label.
        if (followState == 1 || followState == 3) {
            followIcon.setVisibility(View.GONE);
            followButton.setPadding(DisplayUtils.dip2px(11.0F), 0,
                    DisplayUtils.dip2px(11.0F), 0);
            followLabel.setText(followState == 3
                    ? "互相关注" : "已关注");
            followStatusText.setText(followState == 3
                    ? "互相关注" : "已关注");
        } else {
            followIcon.setVisibility(View.VISIBLE);
            followButton.setPadding(DisplayUtils.dip2px(9.0F), 0,
                    DisplayUtils.dip2px(11.0F), 0);
            followLabel.setText("关注");
            followStatusText.setText("关注");
            followStatusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (DebugLog.isDebug()) {
            DebugLog.d("ucsl_load", "--UserCenterSongListFragment--setUserVisibleHint isVisibleToUser:" + isVisibleToUser);
        }

        // The show trace carries the guest or host label and the page owner's id.
        if (isVisibleToUser) {
            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(),
                  EasyTraceEvent.USER_CENTER_SONG_LIST_SHOW)
                  .setSvar1(isGuest2() ? "客态" : "主态").setSvar2("" + userId));
        }

        userVisible = isVisibleToUser;
        // A zero-distance onScrolled lets the one-time initial exposure report fire as soon as the
        // page becomes visible, without waiting for a real scroll.
        if (isVisibleToUser && scrollListener != null && recyclerView != null) {
            scrollListener.onScrolled(recyclerView, 0, 0);
        }
        if (isVisibleToUser) {
            boolean wasLoaded = loaded;
        }
        // Called on every visibility change; syncCloudPlaylistsIfNeeded applies its own
        // conditions.
        syncCloudPlaylistsIfNeeded();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume is one of the events that can satisfy the cover-sync conditions, so the check
        // runs again here.
        syncCloudPlaylistsIfNeeded();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The flag must be set before the sync check, which requires it.
        fragmentResumed = true;
        syncCloudPlaylistsIfNeeded();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        fragmentResumed = false;
    }

    /**
     * Delegates to the base tab handling, stores the index and re-checks cover sync. On tab 1 it
     * replays an idle scroll state so exposure is reported and visible pages load. The adapter
     * check stands in for initViews having run, since the scroll listener also needs layoutManager
     * and recyclerView.
     */
    public void setCurrentTab(int currentTab) {
        super.onTabChanged(currentTab);
        this.currentTab = currentTab;
        syncCloudPlaylistsIfNeeded();
        if (this.currentTab == 1) {
            if (playlistAdapter != null) {
                scrollListener.onScrollStateChanged(recyclerView, 0);
            }
        }
    }

    /**
     * Same tab-1 replay as setCurrentTab for state changes from the base class; it does not run
     * the cover-sync check.
     */
    @Override
    public void onStateChanged(int state) {
        super.onStateChanged(state);
        this.currentTab = state;
        if (this.currentTab == 1) {
            if (playlistAdapter != null) {
                scrollListener.onScrollStateChanged(recyclerView, 0);
            }
        }
    }

    /**
     * Refreshes the favorite-playlist cover only when all four hold: Android reports the fragment
     * resumed, the framework resume flag is set, tab 1 is current and the viewer owns the page.
     */
    private void syncCloudPlaylistsIfNeeded() {
        if (isResumed() && fragmentResumed && currentTab == 1 && !isGuest2()) {
            CoverUpdater.updateFavoritePlaylistCover();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Analytics collection is wrapped so that any Throwable from it still lets the click
            // through to handleClick.
            DataCollector.getInstance().collect(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.e7f:
            case R.id.gcm:
                // Header area or avatar: opens this user's user center at tab 1, reading nickname
                // and avatar from specialMaster.
                Bundle bundle = new Bundle();
                bundle.putLong("guest_user_id", userId);
                bundle.putString("guest_nick_name", specialMaster.getNickname());
                bundle.putString("guest_pic", specialMaster.getAvatarUrl());
                bundle.putInt("extra_ucenter_jump_tab", 1);
                NavigationUtils.openUserCenter((AbsFrameworkFragment) this, bundle);
                break;
            case R.id.igt:
            case R.id.ih4:
                // Follow button and follow status text go through these checks in order: login (it
                // dismisses any open unfollow dialog before starting login), click blocking,
                // connectivity and network readiness. Only then does the follow state pick the
                // path.
                if (!UserPrefs.hasValidUser()) {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                    KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), "关注");
                    return;
                }
                if (MusicFeeUtils.isClickBlocked())
                    return;
                if (!DisplayUtils.isNetworkConnected(getContext())) {
                    showToast(R.string.b2u);
                    return;
                }
                if (!UserPrefs.isNetworkReady()) {
                    DisplayUtils.showOfflineTip(getContext());
                    return;
                }
                // Already following (1 or 3) asks for confirmation first; any other state follows
                // at once.
                if (currentFollowState == 3 ||
                        currentFollowState == 1) {
                    showUnfollowDialog();
                } else {
                    StatisticsReporter.onEvent(EasyTraceEvent.FOLLOW_CLICK);
                    // 关注
                    toggleFollow();
                }
                break;
            default:
                break;
        }
    }

    private void showUnfollowDialog() {
        // Any dialog still showing is dismissed first so only one confirmation is on screen.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        messageDialog = new MessageDialog(getContext());
        messageDialog.setTitleVisible(false);
        messageDialog.setMessage("确定对ta取消关注？");
        messageDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Confirming calls toggleFollow, which unfollows because currentFollowState is
                // still 1 or 3 at this point.
                toggleFollow();
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        messageDialog.show();
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
    }

    private void toggleFollow() {
        // Snapshots currentFollowState, runs requestFollowStatus on an io thread and handles its
        // result on the main thread. A null result is dropped without any toast, and errors are
        // only logged. The subscription is kept in commentManager with the fragment's other
        // requests.
        commentManager.add(Single.just(currentFollowState).subscribeOn(Schedulers.io())
                .map(new Func1<Integer, FollowResult>() {
                    @Override
                    public FollowResult call(Integer followType) {
                        return requestFollowStatus(followType);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<FollowResult>() {
                    @Override
                    public void onSuccess(FollowResult followResult) {
                        if (followResult != null) {
                            if (followResult.success) {
                                onFollowSuccess(userId, followResult.followState);
                            } else {
                                onFollowFailed(followResult.errorCode, followResult.followState);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (DebugLog.DEBUG) {
                            DebugLog.log("ucsl_follow", "update follow status error : " + e.toString());
                        } else {
                            DebugLog.e(e);
                        }
                    }
                }));
    }

    private void onFollowSuccess(long userId, int followStatus) {
        // Posts the action record, stores the new state, then picks the toast and statistics event
        // by whether the new state is a following state (1 or 3).
        EventBus.getDefault().post(new ActionRecord(0, userId, followStatus));
        setFollowState(followStatus);
        if (followStatus == 1 || followStatus == 3) {
            showIconToast("关注成功", R.drawable.dp0);
            StatisticsReporter.onEvent(StatEventFactory.createFollowEvent("歌单达人详情页", "歌单/关注/推荐达人/歌单达人详情页", String.valueOf(userId)));
        } else {
            showIconToast("已取消关注", R.drawable.dp0);
            StatisticsReporter.onEvent(StatEventFactory.createUnfollowEvent("歌单达人详情页", "歌单/关注/推荐达人/歌单达人详情页", String.valueOf(userId)));
        }
    }

    private void showIconToast(String msg, int resId) {
        CustomToast.showCustomIconToast(KGApplication.getContext(), resId, msg, 0)
                .show();
    }

    private void onFollowFailed(int errorno, int followStatus) {
        // requestFollowStatus changes the state only on success, so on failure this is the state
        // before the request. A value of 1 or 3 therefore means an unfollow failed: error 20001
        // gets the busy message and any other code the unfollow-failed message.
        setFollowState(followStatus);
        if (followStatus == 1 || followStatus == 3) {
            if (errorno == 20001) {
                showIconToast("网络繁忙, 请重试", R.drawable.doy);
            } else {
                showIconToast("取消关注失败", R.drawable.doy);
            }
            return;
        }
        // A failed follow maps each known error code to its own message, and an unknown code gets
        // the generic follow-failed message.
        if (errorno == 31701) {
            showIconToast("由于对方设置，你无法对ta进行关注", R.drawable.doy);
        } else if (errorno == 31704) {
            showIconToast("你已经拉黑ta了，无法再关注", R.drawable.doy);
        } else if (errorno == 31703) {
            showIconToast("你关注的用户数已超过上限", R.drawable.doy);
        } else if (errorno == 31712) {
            showIconToast("对方的粉丝数已超过上限", R.drawable.doy);
        } else if (errorno == 20001) {
            showIconToast("网络繁忙, 请重试", R.drawable.doy);
        } else if (errorno == 31702) {
            showIconToast("你已经关注ta了", R.drawable.doy);
        } else {
            showIconToast("关注失败", R.drawable.doy);
        }
    }

    /**
     * Carries the request outcome from the io thread to the main thread: a success flag, the
     * server error code (0 on success) and the follow state to show.
     */
    private class FollowResult {
        FollowResult(boolean success, int errorCode, int followState) {
            this.success = success;
            this.errorCode = errorCode;
            this.followState = followState;
        }

        boolean success;
        int errorCode;
        int followState;
    }

    /**
     * Runs on an io thread. An unfollow maps 1 to 0 and 3 to 2. A follow maps a returned status of
     * 1 to 3 (mutual) and anything else to 1. On success it posts an IdCountPair (1 for unfollow,
     * 2 for follow), records the relation as a stranger entry and posts UnreadEvent. The result is
     * reported to statistics even when null, and a null result makes this return null.
     */
    private FollowResult requestFollowStatus(int followStatus) {
        FollowResult2 result;
        if (followStatus == 1 || followStatus == 3) {
            // 取关
            result = new UserRelationFetcher().fetchUserRelation(0, userId);
            if (result != null && result.isSuccess()) {
                followStatus = followStatus == 1 ? 0 : 2;
                EventBus.getDefault().post(new IdCountPair(userId, 1,
                        followStatus));
                RelationshipEntity entity = new RelationshipEntity();
                entity.userId = userId;
                entity.relation = followStatus;
                StrangerMsgHelper.addStranger(entity);
                EventBus.getDefault().post(new UnreadEvent(true));
            }
        } else {
            // 关注
            result = new UserFollowManager().follow(0, userId);
            if (result != null && result.isSuccess()) {
                followStatus = result.getFollowStatus() == 1 ? 3 : 1;
                EventBus.getDefault().post(new IdCountPair(userId, 2,
                        followStatus));
                RelationshipEntity entity = new RelationshipEntity();
                entity.userId = userId;
                entity.relation = followStatus;
                StrangerMsgHelper.addStranger(entity);
                EventBus.getDefault().post(new UnreadEvent(true));
            }
        }
        UserCenterStatistics.report("42124", result);
        if (result != null && result.isSuccess()) {
            EventBus.getDefault().post(new ActionRecord(0, userId, followStatus));
            return new FollowResult(true, 0, followStatus);
        }
        // A failed request keeps the original followStatus because the reassignments above happen
        // only on success.
        return result != null ? new FollowResult(false, result.getErrorCode(), followStatus) : null;
    }

    /**
     * Sets up the whole page. Order matters: EventBus registration, the cache and the RecyclerView
     * come first, then the delegates (which need userId and the nickname), header callbacks,
     * delegate titles and the broadcast receiver. Layout adjustments, the adapter, and finally the
     * first loads follow.
     */
    private void initViews() {
        registerEventBus();
        playingListCache = KeyValueStore.getInstance(KGCommonApplication.getContext(),
                "personal_center_playing_list_data");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.ih0);

        guestHeadDelegate = new GuestHeadRankView(getContext(), getHostNickname(), userId);
        collectDelegate = new GuestFavoritePlaylistView(getContext(), userId, getHostNickname());
        assetsTagsDelegate = new GuestPurchasedMusicCard(getContext(), userId);
        postRecordDelegate = new PostRecordDelegate(this, userId, entrance, onlySongList);
        listenCommentDelegate = new GuestHeadCommentView(getContext(), userId, getHostNickname());
        bindHeaderCallbacks();

        initCommentManager();
        registerPlaylistReceiver();

        DisplayUtils.setStatusBarPadding(emptyView, getContext(),
                getResources().getDimensionPixelSize(R.dimen.oh));

        // Adjust top margin
        int topMargin = 0;
        // On API 19 and up the content view grows by the status-bar height and is padded down by
        // the same amount, so its content starts below the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            topMargin = DisplayUtils.getStatusBarHeight();
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        lp.height += topMargin;
        contentView.setPadding(0, topMargin, 0, 0);

        KtvScrollableLayout scrollLayout = (KtvScrollableLayout) rootView.findViewById(
                com.zaltatro.common.R.id.scroll_layout);
        // The header cannot collapse by default (max scroll 0); the full-page layout below
        // re-enables it with a measured range.
        scrollLayout.setDispatchEventEnable(false);
        scrollLayout.setMaxY(0, true);
        // Singer-detail layout: skinned background, scroll layout pushed below the title bar, and
        // a title built from userName. The title reads "我" (me) when the logged-in user owns the
        // page and falls back to a plain title when the name is empty.
        if (singerDetail) {
            rootView.setBackgroundDrawable(
                    SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));
            ViewUtils.setMargins(scrollLayout, 0, DisplayUtils.getTitleBarHeight(getContext()), 0, 0);
            enableTitleDelegate();
            getTitleDelegate().initTitle();
            getTitleDelegate().setTitleClickable(true);
            String hostName = userName;
            if (UserPrefs.hasValidUser() && (UserPrefs.getValidUserId() == userId)) {
                hostName = "我";
            }
            if (!StringUtils.isEmpty(hostName)) {
                getTitleDelegate().setTitle(hostName + "的歌单");
            } else {
                getTitleDelegate().setTitle("歌单");
            }
            getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener() {
                @Override
                public void onTitleClick(View v) {
                    // Tapping the title opens the playlist detail through the adapter with a null
                    // argument.
                    playlistAdapter.openPlaylistDetail(null);
                }
            });
        }
        // Full-page layout: a collapsible header with avatar, names, fans and collect counts, a
        // follow button, a back button and a post-record button.
        if (onlySongList) {
            rootView.setBackground(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));

            // 顶部头部视图
            switchView(true);
            guestHeaderView = rootView.findViewById(R.id.e7f);
            guestHeaderView.setOnClickListener(this);
            coverImage = (ImageView) rootView.findViewById(R.id.gcm);
            coverImage.setOnClickListener(this);
            TextView nameText = (TextView) rootView.findViewById(R.id.igw);
            TextView titleText2 = (TextView) rootView.findViewById(R.id.zo);
            TextView favsNumText = (TextView) rootView.findViewById(R.id.igy);
            TextView titleText = (TextView) rootView.findViewById(R.id.igx);
            View backButton = rootView.findViewById(R.id.ih2);
            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().collect(v);
                        } catch (Throwable e) {
                        }
                        closePage(v);
                    }

                    private void closePage(View v) {
                        finish();
                    }
                });
            }
            postRecordButton = (KGTransTextView) rootView.findViewById(R.id.ih5);
            postRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collect(v);
                    } catch (Throwable e) {
                    }
                    openPostRecord(v);
                }

                private void openPostRecord(View v) {
                    PostRecordHelper.openRecord(v, UserCenterSongListFragment.this, entrance);
                }
            });

            fansText = (TextView) rootView.findViewById(R.id.igz);
            followButton = rootView.findViewById(R.id.igt);
            followButton.setOnClickListener(this);
            followIcon = (ImageView) rootView.findViewById(R.id.igu);
            followLabel = (TextView) rootView.findViewById(R.id.igv);
            followStatusText = (TextView) rootView.findViewById(R.id.ih4);
            // The top-bar status text starts unclickable; onScroll enables it once the header is
            // at least half collapsed.
            followStatusText.setClickable(false);
            followStatusText.setOnClickListener(this);
            setFollowState(-1);

            // measure(0, 0) uses unspecified specs to get the header's natural height. The
            // collapse distance is that height minus the content view's height, e.g. 600 - 200 =
            // 400 px. The same distance is the range of both fade controllers and the scroll
            // layout's max Y.
            emptyView.measure(0, 0);
            int topHeight = emptyView.getMeasuredHeight();
            int viewHeight = contentView.getLayoutParams().height;
            int scrollHeight = topHeight - viewHeight;
            // The top bar fades in the small title, plus the follow status text on a guest page,
            // over a content background that starts fully transparent.
            topBarHelper = new ScrollFadeController();
            topBarHelper.addView(titleText2);
            if (isGuest2()) {
                topBarHelper.addView(followStatusText);
            }
            topBarHelper.setBackgroundView(contentView);
            contentView.getBackground().setAlpha(0);
            topBarHelper.setRange(scrollHeight);

            // The bottom controller fades the avatar, follow button, header area and both count
            // texts as the header collapses.
            bottomBarHelper = new ScrollFadeController();
            bottomBarHelper.addView(rootView.findViewById(R.id.gcm));
            bottomBarHelper.addView(followButton);
            bottomBarHelper.addView(rootView.findViewById(R.id.e7f));
            bottomBarHelper.addView(fansText);
            bottomBarHelper.addView(favsNumText);
            // 动态计算出的值
            bottomBarHelper.setRange(scrollHeight);

            scrollLayout.setDispatchEventEnable(true);
            scrollLayout.setMaxY(scrollHeight, true);
            scrollLayout.getHelper().setCurrentScrollableContainer(new ScrollableHelper.ScrollableContainer() {
                @Override
                public View getScrollableView() {
                    return recyclerView;
                }
            });
            // Example with range 400: y of 200 or more makes the top status text clickable, and y
            // of 200 or less keeps the header views clickable, so at exactly 200 both are.
            scrollLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
                @Override
                public void onScroll(int y, int range, int maxY) {
                    int halfRange = range / 2;
                    followStatusText.setClickable(y >= halfRange);
                    boolean isHeadMode = y <= halfRange;
                    coverImage.setClickable(isHeadMode);
                    guestHeaderView.setClickable(isHeadMode);
                    followButton.setClickable(isHeadMode);
                    topBarHelper.onScroll(y);
                    bottomBarHelper.onScroll(y, true);
                    // 恢复为初始值
                    if (y <= 0) {
                        boolean visible = currentFollowState != 1 && currentFollowState != 3;
                        followStatusText.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public void onAction(MotionEvent event, int y, int range, int maxY) {
                }
            });
            specialMaster = (SpecialMasterInfo) getArguments().getSerializable("extra_special_master");
            // Without specialMaster the header texts and avatar keep their layout defaults.
            if (specialMaster != null) {
                // 加载图片
                com.bumptech.glide.Glide.with(getActivity())
                        .load(specialMaster.getAvatarUrl())
                        .placeholder(R.drawable.c82)
                        .transform(new BitmapTransformation[]{new CircleTransformation(getActivity())})
                        .into(coverImage);
                nameText.setText(specialMaster.getNickname());
                titleText2.setText(specialMaster.getNickname());
                // The collect text has its own word removed before the fixed prefix is added, so
                // the word appears once.
                favsNumText.setText("收藏  " + specialMaster.getCollectText().replaceAll("收藏", ""));
                titleText.setText(specialMaster.getDescription());
            }
            // Fetches the profile on an io thread. A null profile becomes an error that is only
            // logged. The fan count and the follow state are applied only when profile.getGender()
            // returns 1.
            commentManager.add(Single.create(new Single.OnSubscribe<UserCenterProfile>() {
                @Override
                public void call(SingleSubscriber<? super UserCenterProfile> subscriber) {
                    UserCenterProfile profile = new UserInfoFetcher()
                            .fetchUserInfoById(getUserId(), 0, getHostCount());
                    if (profile != null) {
                        subscriber.onSuccess(profile);
                    } else {
                        subscriber.onError(new IllegalStateException("get fans number error with null !"));
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleSubscriber<UserCenterProfile>() {
                        @Override
                        public void onSuccess(UserCenterProfile profile) {
                            if (profile != null && profile.getGender() == 1) {
                                // 显示粉丝数目
                                String usersCountStr = CountTextFormatter.formatCount(profile.getFanNum());
                                fansText.setText("粉丝  " + usersCountStr);
                                // 设置关注状态
                                setFollowState(profile.getUserType());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (DebugLog.DEBUG) {
                                DebugLog.log("ucsl_follow", "get fans number error " + e.toString());
                            } else {
                                DebugLog.e(e);
                            }
                        }
                    }));
        }
        // The full-page layout shows every playlist and hides item menus, while other layouts
        // preview 3 and show the good tag and multi-issue marks; singer detail hides counts.
        publishLoader = new com.zaltatro.android.userCenter.newest.task.PlaylistActions(this, this);
        playlistAdapter = new GuestPlaylistAdapter(this, isGuest2());
        playlistAdapter.setHideCounts(singerDetail);
        playlistAdapter.setPreviewLimit(onlySongList ? Integer.MAX_VALUE : 3);
        playlistAdapter.setShowGoodTag(!onlySongList);
        playlistAdapter.setMultiIssue(!onlySongList);
        playlistAdapter.setHideMenu(onlySongList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(playlistAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        playlistAdapter.setMoreListener(new PlaylistActions.VoidCallback() {
            @Override
            public void onDone() {
                playlistWidget = PlaylistActions.showSplitDialog(UserCenterSongListFragment.this,
                        playlistWidget, playlistAdapter.getCollectCount(),
                        playlistAdapter.getCreateCount(), isGuestView, userId, playlistAdapter.getPageMode(),
                        new PlaylistActions.TripleValueCallback() {
                            @Override
                            public void onSelected(int pageMode,
                                                  boolean isGuest, long userId) {
                                // Applies the chosen mode only when the dialog's guest flag and
                                // user id match this fragment, so a selection meant for another
                                // page instance is ignored. Modes 1 and 2 pass through and any
                                // other value becomes 3; the adapter is then re-fed with
                                // playlists.
                                if (isGuest == isGuestView && UserCenterSongListFragment.this.userId == userId) {
                                    switch (pageMode) {
                                        case 1:
                                            playlistAdapter.setPageMode(1);
                                            break;
                                        case 2:
                                            playlistAdapter.setPageMode(2);
                                            break;
                                        default:
                                            playlistAdapter.setPageMode(3);
                                    }
                                    playlistAdapter.refreshPlaylists(playlists, false);
                                    playlistAdapter.notifyDataSetChanged();
                                }
                            }
                        });
            }
        });
        playlistAdapter.setItemListener(new GuestPlaylistAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(View v, int position) {
                UserCenterSongListFragment.this.onItemClick(position);
            }

            @Override
            public void onRetryClicked() {
                // Retry does nothing offline, leaving the retry state on screen.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    return;
                }
                loadPlaylists();
            }

            @Override
            public void onFeedbackClick(Playlist playlist) {
                // The cloud id is kept so a later PlaylistUpdateEvent can find this playlist even
                // if the event carries a different id.
                targetPlaylistId = playlist.getCloudListId();
                publishLoader.openEditPage(playlist);
            }

            @Override
            public void onDeleteClick(Playlist playlist) {
                publishLoader.deletePlaylist(playlist);
            }

            @Override
            public void onAddSongClick(Playlist playlist) {
                targetPlaylistId = playlist.getCloudListId();
                publishLoader.openAddSongs(playlist);
            }
        });
        // Playlists load first, then host-only cached header data; loadRemoteData runs here only
        // if setGuestUserInfo has already come through.
        loadPlaylists();
        loadLocalData();
        if (initialized) {
            loadRemoteData();
        } else {
            initialized = true;
        }
        // loaded is set only after all setup and the first requests have started.
        loaded = true;
    }

    private void bindHeaderCallbacks() {
        guestHeadDelegate.setListener(new GuestHeadRankView.GuestHeadRankListener() {
            @Override
            public void onRankClick() {
                // Opens the listen-rank page for this user with the delegate's week count; the
                // trace carries the user id only on a guest page.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isMySelf", false);
                bundle.putLong("targetId", userId);
                bundle.putString("targetName", getHostNickname());
                bundle.putInt("total_listen_count", guestHeadDelegate.getWeekCount());
                startFragment(GuestListenRankMainFragment.class, bundle);
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                        EasyTraceEvent.LISTEN_RANK_CLICK)
                        .setSvar1(isGuest2() ? "客态" : "主态").setSvar1(isGuest2() ? "客态" : "主态")
                        .setSvar2(isGuest2() ? "" + userId : ""));
            }
        });
        collectDelegate.setListener(new GuestFavoritePlaylistView.OnPlaylistClickListener() {
            @Override
            public void onPlaylistClicked(Playlist playlist) {
                // Playlists clicked in the favorite-playlist card follow the same routing as list
                // items.
                openPlaylist(playlist);
            }
        });
        assetsTagsDelegate.setListener(new GuestPurchasedMusicCard.OnPurchasedClickListener() {
            @Override
            public void onPurchasedClicked() {
                //BI
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                        EasyTraceEvent.PURCHASED_MUSIC_CLICK));
                // Purchased-music card: traces the click, then opens the assets page.
                NavigationUtils.onMyAssetsTagsClick(UserCenterSongListFragment.this, true);
            }
        });
        listenCommentDelegate.setListener(new GuestHeadCommentView.CommentEntryListener() {
            @Override
            public void onDataLoaded() {
                // When comment data exists the entry is shown and TimeFormatter.notifyCommentEntry
                // is told there is data; onDataEmpty tells it there is none.
                listenCommentDelegate.showCommentEntry();
                TimeFormatter.notifyCommentEntry(UserCenterSongListFragment.this,
                        isGuest2(), getHostCount(), true, true);
            }

            @Override
            public void onEntryClicked() {
                NavigationUtils.startUserCommentFragment(UserCenterSongListFragment.this,
                        getHostNickname(), userId);
                BackgroundServiceUtil.trace(new StatisticsEvent(getContext(),
                        EasyTraceEvent.USER_COMMENT_CLICK)
                        .setSvar1(isGuest2() ? "客态" : "主态").setSvar2(isGuest2() ? "" + userId : ""));
            }

            @Override
            public void onDataEmpty() {
                TimeFormatter.notifyCommentEntry(UserCenterSongListFragment.this,
                        isGuest2(), getHostCount(), false, true);
            }
        });
    }

    /**
     * Hands the guest user's id and the guest flag to the rank and purchased cards;
     * getGuestUserInfo must already return an entity when initViews runs.
     */
    public void initCommentManager() {
        // 传入一些必要的参数
        guestHeadDelegate.setTitle(getGuestUserInfo().getUserId(), isGuest2());
        assetsTagsDelegate.setTitle(getGuestUserInfo().getUserId(), isGuest2());
    }

    /**
     * Cached header data is loaded only on the viewer's own page and never in singer detail. The
     * comment card is read from cache only when the default style is 1.
     */
    public void loadLocalData() {
        if (singerDetail) {
            return;
        }
        if (isGuest2()) {
            // 仅自己的主页可以加载缓存
            return;
        }
        assetsTagsDelegate.loadLocalData(userId);
        guestHeadDelegate.loadLocalData(userId);
        if (listenCommentDelegate != null && getGuestUserInfo().getDefaultStyle() == 1) {
            listenCommentDelegate.loadLocalData(userId);
        }
    }

    /**
     * Skipped for the full-page and singer layouts, which never attach header cards. The purchased
     * card loads only for the owner. When the default style is not 1, the comment card is not
     * loaded and the entry is reported as absent.
     */
    public void loadRemoteData() {
        if (onlySongList ||
                singerDetail) {
            return;
        }
        if (DebugLog.isDebug()) {
            DebugLog.d("ucsl_load", "--UserCenterSongListFragment--start loadListenComment");
        }

        if (guestHeadDelegate == null) {
            return;
        }
        if (!isGuest2()) {
            assetsTagsDelegate.loadData(userId);
        }
        guestHeadDelegate.loadData(userId);

        if (listenCommentDelegate != null) {
            if (getGuestUserInfo().getDefaultStyle() == 1) {
                listenCommentDelegate.loadData(userId, getHostNickname());
            } else {
                TimeFormatter.notifyCommentEntry(this, isGuest2(),
                        getHostCount(), false, false);
            }
        }
    }

    @Override
    public void setGuestUserInfo(GuestUserInfoEntity guestUserInfo) {
        // Shares the initialized gate with initViews; the second of the two calls triggers
        // loadRemoteData.
        if (!initialized) {
            initialized = true;
        } else {
            loadRemoteData();
        }
    }

    public void onEventMainThread(Counter counter) {
        if (counter != null && postRecordDelegate != null) {
            // Count 0 refreshes the post-record count from a single value and count 1 from a multi
            // value; any other count is ignored.
            if (counter.count == 0) {
                postRecordDelegate.refreshCount(counter.value);
            } else if (counter.count == 1) {
                postRecordDelegate.refreshCountFromMulti(counter.value);
            }
        }
    }

    public void onEventMainThread(Flag flag) {
        // The post-record button is shown only for an enabled flag in the full-page layout; a null
        // flag or any other case hides it.
        if (flag != null && flag.enabled && onlySongList) {
            if (postRecordButton != null) {
                postRecordButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (postRecordButton != null) {
                postRecordButton.setVisibility(View.GONE);
            }
        }
    }

    public void onEventMainThread(StatusIdHolder event) {
        if (DebugLog.isDebug()) {
            DebugLog.d("ucsl_load", "--UserCenterSongListFragment--end loadListenComment");
        }
        // Only events for this page's user count, and only outside the full-page and singer
        // layouts. The header cards are attached (the purchased and post-record cards only for the
        // owner, the comment card only for default style 1). The adapter is then re-fed and paging
        // restarts from page 0.
        if (event != null && event.statusId == userId) {
            if (onlySongList || singerDetail) {
                return;
            }
            playlistAdapter.setTopDelegate(guestHeadDelegate);
            playlistAdapter.setHeaderDelegate(collectDelegate);
            if (!isGuest2()) {
                playlistAdapter.setBottomDelegate(assetsTagsDelegate);
            }
            if (!isGuest2()) {
                playlistAdapter.setPostRecordDelegate(postRecordDelegate);
            }
            if (getGuestUserInfo().getDefaultStyle() == 1)
                playlistAdapter.setSearchDelegate(listenCommentDelegate);
            // 把原始数据交给Adapter
            playlistAdapter.refreshPlaylists(playlists, false);
            playlistAdapter.notifyDataSetChanged();
            loadedPages.clear();
            loadPageData(playlistAdapter.getDisplayList(), 0);
        }
    }

    /**
     * Loads created and collected counts once. A null entity, a status other than 1 or missing
     * data leaves collectCountLoaded false, so the next loadPlaylists retries.
     */
    private void loadCollectCount() {
        if (collectCountLoaded) {
            return;
        }
        commentManager.add(Single
                .create(new Single.OnSubscribe<PlaylistCollectCountEntity>() {
                    @Override
                    public void call(SingleSubscriber<? super PlaylistCollectCountEntity> subscriber) {
                        subscriber.onSuccess(new PlaylistCollectCountRequest().fetchPlaylistCollectCount(getUserId()));
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<PlaylistCollectCountEntity>() {
                    @Override
                    public void onSuccess(PlaylistCollectCountEntity entity) {
                        onCollectCountLoaded(entity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e(e);
                    }

                    void onCollectCountLoaded(PlaylistCollectCountEntity data) {
                        boolean status = data != null && data.status == 1 && data.data != null;
                        if (status) {
                            // Source 1 sets the created-times count and source 5 the
                            // collected-times count; other sources are ignored, and a later entry
                            // with the same source overwrites an earlier one.
                            for (PlaylistCollectCountEntity.Data d : data.data) {
                                if (d.source == 1) {
                                    playlistAdapter.setCreatedTimes(d.total);
                                } else {
                                    if (d.source == 5) {
                                        playlistAdapter.setCollectedTimes(d.total);
                                    }
                                }
                            }
                            playlistAdapter.notifyDataSetChanged();
                        }
                        collectCountLoaded = status;
                    }
                }));
    }

    private void loadPlaylists() {
        // Offline, a guest page shows retry and stops, while a host page goes on because its
        // playlists come from the local database.
        if (!checkNetwork()) {
            if (isGuest2()) {
                showEmptyState();
                return;
            }
        }
        if (DebugLog.isDebug()) {
            DebugLog.d("ucsl_load", "--UserCenterSongListFragment--start getPlayList");
        }
        // The server switch must be on; otherwise the empty state is shown and nothing is fetched.
        if (!isPlaylistEnabled()) {
            showErrorState();
            return;
        }
        // showLoadFailed shows the loading footer only while the display list is empty, so a
        // reload keeps existing rows on screen.
        if (isGuest2() || onlySongList) {
            showLoadFailed();
        }
        if (!onlySongList) {
            loadCollectCount();
        }
        Subscription subscription = Observable.just(new Object()).subscribeOn(Schedulers.io())
                .map(new Func1<Object, ArrayList<Playlist>>() {
                    @Override
                    public ArrayList<Playlist> call(Object o) {
                        return fetchPlaylists();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ArrayList<Playlist>, Object>() {
                    @Override
                    public Object call(ArrayList<Playlist> playlistList) {
                        if (DebugLog.isDebug()) {
                            DebugLog.d("ucsl_load", "--UserCenterSongListFragment--end getPlayList");
                        }
                        if (playlistList != null) {
                            // Merge order ends up local, then published, then fetched, because
                            // each addAll inserts at 0. Example: fetched [A, B], published [P] and
                            // local [L] give [L, P, A, B]. Published playlists are merged only on
                            // the host page.
                            playlists = playlistList;
                            if (!isGuest2() && publishedPlaylists != null &&
                                    publishedPlaylists.size() > 0) {
                                playlists.addAll(0, publishedPlaylists);
                            }
                            if (localPlaylists != null && localPlaylists.size() > 0) {
                                playlists.addAll(0, localPlaylists);
                            }
                            // In the full-page layout the adapter is not refreshed here;
                            // loadPublishedPlaylists refreshes it after adding the published
                            // playlists.
                            if (!onlySongList) {
                                refreshList(playlistList);
                            }
                            // 自己的主页才需要获取本地草稿状态
                            if (userId == UserPrefs.getValidUserId()) {
                                postRecordDelegate.loadLocalData(userId);
                            }
                        } else {
                            showToast(R.string.c2a);
                            showEmptyState();
                        }
                        // The first completed fetch, successful or not, starts the one-time
                        // published-playlist load.
                        if (!publishLoaded) {
                            publishLoaded = true;
                            loadPublishedPlaylists();
                        }
                        return null;
                    }
                }).subscribe();
        commentManager.add(subscription);
    }

    private void loadPublishedPlaylists() {
        if (DebugLog.isDebug()) {
            DebugLog.d("ucsl_load", "--UserCenterSongListFragment--end getPublish");
        }
        Subscription subscription = Observable.just(new Object()).subscribeOn(Schedulers.io())
                .map(new Func1<Object, ArrayList<Playlist>>() {
                    @Override
                    public ArrayList<Playlist> call(Object o) {
                        // Requests page 1: 50 items for the full page or a guest, otherwise 3.
                        return publishLoader.loadCollections(isGuest2(), 1,
                                onlySongList || isGuest2() ? 50 : 3, userId);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ArrayList<Playlist>, Object>() {
                    @Override
                    public Object call(ArrayList<Playlist> playlistList) {
                        if (DebugLog.isDebug()) {
                            DebugLog.d("ucsl_load", "--UserCenterSongListFragment--end getPublish");
                        }
                        // Success stores the list for later host reloads and prepends it to
                        // playlists. A null result on the owner's full page shows a toast and
                        // retry. A null result on a guest's full page still refreshes with what is
                        // there, and the tab layout does nothing.
                        if (playlistList != null) {
                            publishedPlaylists =
                                    playlistList;
                            playlists.addAll(0, playlistList);
                            // 更新歌单信息
                            refreshList(playlists);
                        } else if (onlySongList && !isGuest2()) {
                            showToast(R.string.c2a);
                            showEmptyState();
                        } else if (onlySongList) {
                            refreshList(playlists);
                        }
                        return null;
                    }
                }).subscribe();
        commentManager.add(subscription);
    }

    /**
     * Runs on an io thread. A guest page reads the user's playlists from the cloud manager and the
     * host reads its own from the database. Either list is then reordered and given cached play
     * counts before it is returned.
     */
    private ArrayList<Playlist> fetchPlaylists() {
        ArrayList<Playlist> playlistList;
        if (isGuest2()) {
            if (DebugLog.isDebug()) {
                DebugLog.d("ucsl_load", "--UserCenterSongListFragment--start CloudPlaylistUtil.getPlayListByUser");
            }
            playlistList = CloudPlaylistManager.getLocalPlaylists(userId);
            if (DebugLog.isDebug()) {
                DebugLog.d("ucsl_load", "--UserCenterSongListFragment--end CloudPlaylistUtil.getPlayListByUser");
            }
        } else {
            playlistList = KGPlayListDao.getPlaylists(2, true);
            if (DebugLog.DEBUG) {
                for (Playlist list : playlistList) {
                    DebugLog.print("ucsl-playlist-host", "weight " + list.getShareCount() + " name " + list.getListName() +
                            " id " + list.getCloudListId());
                }
            }
            // An empty host list falls back to the database playlist with id 1, unless preferences
            // record the default playlist as removed.
            if (playlistList == null ||
                    playlistList.isEmpty()) {
                if (!PreferenceManager2.getInstance().isDefaultPlaylistRemoved()) {
                    Playlist favlist = KGPlayListDao.getPlaylistById(1L);
                    if (favlist != null) {
                        if (playlistList == null) {
                            playlistList = new ArrayList<Playlist>();
                        }
                        playlistList.add(favlist);
                    }
                }
            }
        }

        if (playlistList != null && playlistList.size() >= 1) {
            Playlist likeList = null;
            Playlist favList = null;
            // Both special lists match either a fixed string resource or the nickname plus a fixed
            // suffix; if several match, the last one wins.
            for (Playlist playlist : playlistList) {
                // 默认收藏
                if (KGCommonApplication.getContext().getString(R.string.az2).equals(playlist.getListName()) ||
                        TextUtils.equals(getHostNickname() + "的默认收藏", playlist.getListName())) {
                    favList = playlist;
                }
                // 喜欢的音乐
                if (KGCommonApplication.getContext().getString(R.string.b1h).equals(
                        playlist.getListName()) ||
                        TextUtils.equals(getHostNickname() + "喜欢的音乐", playlist.getListName())) {
                    likeList = playlist;
                }
            }
            // Example: [A, fav, like] becomes [like, A, fav] after the liked list moves to 0, then
            // [like, fav, A] after the default list moves to 1. The default list moves only when
            // the list has more than one item.
            if (likeList != null) {
                playlistList.remove(likeList);
                playlistList.add(0, likeList);
                // While the adapter's config is off, the favorite-playlist card is loaded from the
                // liked list.
                if (!playlistAdapter.isConfigEnabled()) {
                    if (collectDelegate != null) {
                        collectDelegate.loadData(likeList, userId);
                    }
                }
            }
            if (favList != null) {
                if (playlistList.size() > 1) {
                    playlistList.remove(favList);
                    playlistList.add(1, favList);
                }
            }
        }

        updateSpecialBills(playlistList);
        return playlistList;
    }

    @Override
    public String getHostNickname() {
        // Singer detail uses the name it was given instead of the base class nickname.
        return singerDetail ? userName : super.getHostNickname();
    }

    @Override
    public void onPageSelected(boolean hidden) {
        super.onPageSelected(hidden);
        // When the argument is true, an idle scroll state is replayed, reporting exposure and
        // loading visible pages as setCurrentTab does.
        if (hidden) {
            if (playlistAdapter != null) {
                scrollListener.onScrollStateChanged(recyclerView, 0);
            }
        }
    }

    private void refreshList(ArrayList<Playlist> playlistList) {
        if (DebugLog.isDebug()) {
            DebugLog.d("ucsl_load", "--UserCenterSongListFragment--start refreshData");
        }

        // Hides the footer before the list changes, whether or not there is a new list.
        playlistAdapter.setShowFooter(false);
        if (playlistList != null) {
            onRefreshStart();
            if (!isGuest2()) {
                playlistAdapter.setGuestId(userId);
            } else {
                playlistAdapter.setGuestId(userId);
            }
            // The full-page layout filters and deduplicates the list in place and makes it the new
            // playlists; an empty result shows the empty state and skips the adapter refresh.
            if (onlySongList) {
                removeDuplicatePlaylists(playlistList);
                playlists = playlistList;

                if (CollectionUtils.isEmpty(playlistList)) {
                    showErrorState();
                    return;
                }
            }
            // 把原始数据交给Adapter
            playlistAdapter.refreshPlaylists(playlistList, true);
            loadedPages.clear();
            loadPageData(playlistAdapter.getDisplayList(), 0);
            scrollListener.onScrollStateChanged(recyclerView, 0);
        }
        if (DebugLog.isDebug()) {
            DebugLog.d("ucsl_load", "--UserCenterSongListFragment--end refreshData");
        }
    }

    /**
     * Filters in place, in the full-page layout only. A playlist stays only if its special type is
     * 1, or if it has a non-zero sync type with sync status 1. Among those, the first with each
     * global id is kept and later ones are dropped; a HashSet holds one null, so a second null id
     * is dropped too. The remaining count becomes the adapter's page count.
     */
    private void removeDuplicatePlaylists(ArrayList<Playlist> playlistList) {
        if (!onlySongList) {
            return;
        }
        Set<String> gidArr = new HashSet<>();
        Iterator<Playlist> it = playlistList.iterator();
        while (it.hasNext()) {
            Playlist playlist = it.next();
            if (!(playlist.getSpecialType() == 1 ||
                    (playlist.getSyncType() != 0 &&
                            playlist.getSyncStatus() == 1))) {
                it.remove();
                continue;
            }
            if (gidArr.contains(playlist.getGlobalId())) {
                it.remove();
                continue;
            }
            gidArr.add(playlist.getGlobalId());
        }
        // 更新个数
        onCountChanged(playlistList.size());
    }

    /**
     * Requests play counts for one 30-item page of the display list. Example: with 45 items, page
     * 1 covers indexes 30 to 44 and page 2 starts at 60, past the end, so it returns. The page is
     * marked loaded before the request, so repeated scroll events do not ask again.
     */
    private void loadPageData(List<Playlist> displayList, int page) {
        if (displayList == null) {
            return;
        }
        if (loadedPages.contains(page)) {
            return;
        }
        int index = 30 * page;
        if (index >= displayList.size()) {
            return;
        }
        // The sublist is copied so removing items below never changes the adapter's list.
        List<Playlist> visiblePlaylists = new ArrayList<Playlist>(
                displayList.subList(index, Math.min(displayList.size(), index + 30)));
        loadedPages.add(page);
        Iterator<Playlist> it = visiblePlaylists.iterator();
        while (it.hasNext()) {
            Playlist playlist = it.next();
            // Drops nulls and items with neither a global id nor a special id. Outside the
            // full-page layout it also drops items whose list source is not 2 or 3.
            boolean shouldRemove = playlist == null || (TextUtils.isEmpty(playlist.getGlobalId()) &&
                    playlist.getSpecialId() == 0);
            if (!onlySongList && !shouldRemove) {
                shouldRemove = playlist.getListSource() != 2 && playlist.getListSource() != 3;
            }
            if (shouldRemove) {
                it.remove();
            }
        }
        specialBillsLoader.loadPlaylistPlayCounts(visiblePlaylists, new PlayCountCache.Callback() {
            @Override
            public void onComplete() {
                // Counts are applied to the whole merged list, not just this page, before the
                // redraw.
                updateSpecialBills(playlists);
                if (playlistAdapter != null) {
                    playlistAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void updateSpecialBills(List<Playlist> displayList) {
        if (specialBillsLoader != null && displayList != null) {
            specialBillsLoader.applyPlaylistPlayCounts(displayList);
        }
    }

    private void onRefreshStart() {
    }

    /**
     * Marks the adapter's empty state and redraws.
     */
    @Override
    public void showErrorState() {
        playlistAdapter.setEmptyState(true);
        playlistAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyState() {
        playlistAdapter.setShowRetry(true);
        playlistAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadFailed() {
        if (CollectionUtils.isEmpty(playlistAdapter.getDisplayList())) {
            playlistAdapter.setShowRetry(false);
            playlistAdapter.setEmptyState(false);
            playlistAdapter.setShowLoading(true);
            playlistAdapter.setShowFooter(true);
            playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The config value must be exactly 1; any other value disables playlists.
     */
    private boolean isPlaylistEnabled() {
        return ConfigManager.getInstance().getInt(ConfigKeys.USER_CENTER_PLAYLIST_SWITCH) == 1;
    }

    public void onItemClick(int pos) {
        // Positions with no playlist behind them are ignored.
        if (playlistAdapter.getPlaylist(pos) != null) {
            openPlaylist(playlistAdapter.getPlaylist(pos));
        }
    }

    /*
     * 打开普通歌单
     */
    private void openPlaylist(Playlist playlist) {
        if (playlist == null) {
            return;
        }
        int from = getArguments().getInt("extra_jump_from", 0);
        String preAction = "";
        if (from == 3 || from == 2) {
            preAction = "歌单作者";
        } else if (from == 1) {
            preAction = "歌单收藏者";
        }
        final String identifyPrefix = preAction;
        if (playlist.getPostState() > 0 &&
                (playlist.getSpecialType() == 1 || playlist.getSpecialType() == 6) &&
                playlist.isPublished()) {
            Bundle bundle = new Bundle();
            GuestSpecialListEntity data = new GuestSpecialListEntity();
            data.setUserId(userId);
            data.setCloudListId(playlist.getCloudListId());
            data.setGlobalCollectionId(playlist.getGlobalId());
            data.setType(4);
            // The full-page layout uses entity type 5 instead of 4 and writes its custom
            // identifier into this fragment's own arguments.
            if (onlySongList) {
                data.setType(5);
                getArguments().putString("key_custom_identifier", "个人中心" + "/发布歌单" +
                        (isGuestView ? "/客态" : "/主态"));
            }
            bundle.putInt("activity_index_key", 19);
            bundle.putInt("specialid", playlist.getSpecialId());
            bundle.putInt("source_type", 3);
            bundle.putInt("list_time", 2);
            bundle.putParcelable("personal_center_list_data_", data);
            bundle.putString("global_collection_id", playlist.getGlobalId());
            bundle.putString("playlist_name", playlist.getListName());
            bundle.putString("key_middle_identifier", identifyPrefix);
            startFragment(SpecialDetailFragment.class, bundle);
            return;
        } else if (playlist.getPostState() > 0 && playlist.getPostAuditStatus() == 2) {
            showToast("歌单未审核通过，请重新编辑");
            return;
        } else if (playlist.getPostState() > 0 && playlist.getPostAuditStatus() > -1) {
            showToast("歌单正在审核中，请稍候");
            return;
        }
        // The entity type is chosen in steps that override each other: list type 0 gives 1 and
        // list type 1 gives 2. Special type 1 or 6 then overrides with 4, and the full-page layout
        // overrides everything with 5. Example: a collected list (type 1) with special type 6 on
        // the full page ends as 5.
        GuestSpecialListEntity data = new GuestSpecialListEntity();
        data.setUserId(userId);
        data.setCloudListId(playlist.getCloudListId());
        data.setGlobalCollectionId(playlist.getGlobalId());
        data.setLikeListName(KGPlayListDao.isMyFavorite(playlist),
                String.format("%s喜欢的音乐", (getHostNickname())));
        data.setDefaultListName(KGPlayListDao.isDefaultFavorite(playlist),
                String.format("%s的默认收藏", getHostNickname()));
        if (playlist.getListType() == 0) {
            data.setType(1);
        }
        if (playlist.getListType() == 1) {
            data.setType(2);
            if (playlist.getListSource() == 3 &&
                    userId == playlist.getCreateUserId()) {
                // Opening the user's own listen-summary playlist (list type 1, source 3, created
                // by this user) adds a trace with its special id.
                BackgroundServiceUtil.trace(new TraceBuilder(EasyTraceEvent.LISTEN_SUMMARY_PLAYLIST_OPEN)
                        .setSpecialId((long) playlist.getSpecialId()));
            }
        }
        if (playlist.getSpecialType() == 1 ||
                playlist.getSpecialType() == 6) {
            data.setType(4);
        }
        if (onlySongList) {
            data.setType(5);
        }
        // The entity is stored before navigating.
        playingListCache.put("personal_center_list_data_" + userId, data);
        // Negative local or cloud ids open nothing.
        if (playlist.getListId() >= 0 && playlist.getCloudListId() >= 0) {
            Bundle bundle = new Bundle();
            int sourceType = playlist.getListSource();
            int specialId = playlist.getSpecialId();
            // A guest page never opens a playlist with cloud id 0. Sources 1, 3 and 5 open the
            // special detail, 2 opens the album detail, and any other source opens nothing.
            if (isGuest2()) {
                if (playlist.getCloudListId() == 0) {
                    return;
                }
                switch (sourceType) {
                    case 1:
                    case 3:
                    case 5:
                        bundle.putInt("activity_index_key", 19);
                        bundle.putString("title_key", playlist.getListName());
                        bundle.putInt("list_id", playlist.getListId());
                        bundle.putInt("playlist_id", playlist.getListId());
                        bundle.putString("playlist_name", playlist.getListName());
                        bundle.putInt("source_type", 3);
                        bundle.putLong("list_user_id",
                                playlist.getCreateUserId());
                        bundle.putInt("list_type", 2);
                        bundle.putInt("specialid", specialId);
                        bundle.putInt("cloudListId", playlist.getCloudListId());
                        bundle.putLong("cloudUserId",
                                playlist.getCreateUserId());
                        bundle.putString("playlist_name", playlist.getListName());
                        bundle.putInt("list_source", sourceType);
                        bundle.putInt("playlist_type", playlist.getListType());
                        bundle.putParcelable("personal_center_list_data_", data);
                        bundle.putString("key_middle_identifier", identifyPrefix);
                        if (onlySongList) {
                            getArguments().putString("key_custom_identifier", "个人中心" + "/发布歌单" + (isGuestView ? "/客态" : "/主态"));
                        } else {
                            // Example outside the full-page layout: list type 0, from=1 and a
                            // guest view give the user-center, created-list, collector and guest
                            // parts joined with slashes.
                            String listTypePrefix = (playlist.getListType() == 0 ? "/自建歌单" : "/收藏歌单");
                            String stateIdentifier = isGuestView ? "/客态" : "/主态";
                            String middleIdentifier = !TextUtils.isEmpty(identifyPrefix) ? "/" + identifyPrefix : "";
                            getArguments().putString("key_custom_identifier", "个人中心" + listTypePrefix + middleIdentifier + stateIdentifier);
                        }
                        bundle.putString("global_collection_id", playlist.getGlobalId());
                        startFragment(SpecialDetailFragment.class, bundle);
                        break;
                    case 2:
                        startFragment(AlbumDetailFragment.class, PlaylistActions.buildGuestListBundle(playlist, data));
                        break;
                    default:
                        break;
                }
                return;
            }
            // The host path starts an APM measurement tagged with the playlist's tab name.
            ApmReporter.getInstance().begin("42127");
            ApmReporter.getInstance().addParam("42127", "tab",
                    PlaylistTabHelper.getTabName(playlist.getListType(), playlist.getListName()));
            // Offline or private playlists open a delete confirmation instead of a detail page.
            if (PlaylistActions.isOfflinePlaylist(playlist) || PlaylistActions.isPrivatePlaylist(playlist)) {
                PlaylistActions.deletePlaylistWithConfirm(getContext(), playlist, playlistAdapter, getPageKey(), getSourcePath());
            } else if (playlist.isCollected() || PlaylistActions.isDroppablePlaylist(playlist)) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("ucsl_nav", "globalid: " + playlist.getGlobalId());
                }
                if (sourceType == 2) {
                    startFragment(AlbumDetailFragment.class,
                            PlaylistActions.buildGuestListBundle(playlist, data));
                } else {
                    startFragment(SpecialDetailFragment.class,
                            PlaylistActions.buildSpecialListBundle(1, isGuestView, playlist, identifyPrefix));
                }
                if (playlist.isShowNewTag()) {
                    playlist.setShowNewTag(false);
                    deletePlaylistInBackground(playlist);
                }
            } else {
                // 自己的歌单跳转到本地详情
                if (playlist.isEdited() &&
                        playlist.getSyncType() != 0 &&
                        playlist.getSyncStatus() == 2) {
                    playlist.setEdited(false);
                    updatePlaylistInBackground(playlist);
                }
                Bundle args = PlaylistActions.buildPlaylistBundle(playlist);
                args.putBoolean("from_personal_center", true);
                args.putParcelable("personal_center_list_data_", data);
                int playlistType = playlist.getListType();

                boolean guest = isGuestView;
                startFragment(MyCloudMusicListFragment.class, args);
            }
        }
    }

    public void onEventMainThread(ProgressRecord record) {
        // Only the full-page layout follows these records: progress 1 takes the state from
        // getMaxProgress, progress 2 resets to unknown, and other values are ignored.
        if (!onlySongList) {
            return;
        }
        if (record != null) {
            if (record.getProgress() == 1) {
                setFollowState(record.getMaxProgress());
            } else if (record.getProgress() == 2) {
                setFollowState(-1);
            }
        }
    }

    public void onEventMainThread(SingerFollowEvent event) {
        // A follow made elsewhere for this user is shown as following (1).
        if (event.getSingerId() == getUserId()) {
            setFollowState(1);
        }
    }

    public void onEventMainThread(PlaylistUpdateEvent event) {
        if (event == null) {
            return;
        }
        // Only successful updates with a positive id count. The item is found by cloud id, or
        // failing that by targetPlaylistId. It is marked sync status 0 and takes the non-empty
        // name, the non-empty cover and a positive post id from the event.
        if (event.songListId > 0 &&
                event.success) {
            int cloudListId = event.songListId;
            if (playlistAdapter != null &&
                    playlistAdapter.getCount() != 0) {
                Playlist playlist = null;
                for (Playlist item : playlistAdapter.getDisplayList()) {
                    if (item.getCloudListId() == cloudListId) {
                        playlist = item;
                        break;
                    }
                }
                if (playlist == null && targetPlaylistId > 0) {
                    for (Playlist item : playlistAdapter.getDisplayList()) {
                        if (item.getCloudListId() == targetPlaylistId) {
                            playlist = item;
                            break;
                        }
                    }
                }
                if (playlist != null) {
                    playlist.setSyncStatus(0);
                    if (!TextUtils.isEmpty(event.name)) {
                        playlist.setListName(event.name);
                    }
                    if (!TextUtils.isEmpty(event.coverUrl)) {
                        playlist.setIconUrl(event.coverUrl);
                    }
                    if (event.postId > 0) {
                        playlist.setPostId(event.postId);
                    }
                    playlistAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void onEventMainThread(PlaylistCountEvent event) {
        if (event == null || playlistAdapter == null || playlistAdapter.getDisplayList() == null ||
                playlistAdapter.getDisplayList().size() <= 0) {
            return;
        }
        // Only counts for this page's user apply. The first playlist with the event's list id and
        // a different post id takes the new post id; the loop stops there and redraws only if
        // something changed.
        if (event.getUserId() != userId) {
            return;
        }
        int total = playlistAdapter.getCount();
        int listId = (int) event.getPlaylistId();
        long postId = event.getPostId();
        boolean modify = false;
        for (int i = 0; i < total; i++) {
            Playlist playlist = playlistAdapter.getPlaylist(i);
            if (playlist == null) {
                continue;
            }
            if (playlist.getListId() == listId && playlist.getPostId() != postId) {
                // 更新投稿歌单ID
                playlist.setPostId((int) postId);
                modify = true;
                break;
            }
        }
        if (modify) {
            playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the fragment weakly so the registered receiver does not keep a destroyed fragment
     * alive. It acts only while the fragment reports itself alive.
     */
    static class PlaylistReceiver extends BroadcastReceiver {
        private WeakReference<UserCenterSongListFragment> fragmentRef;

        public PlaylistReceiver(UserCenterSongListFragment fragment) {
            super();
            fragmentRef = new WeakReference<UserCenterSongListFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            UserCenterSongListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.isAlive()) {
                    String action = intent.getAction();
                    if (DebugLog.DEBUG) {
                        DebugLog.log("ucsl_ppp", "action " + action);
                    }
                    if ("com.zaltatro.android.cloud_music_delete_success".equals(action) ||
                            "com.zaltatro.android.add_net_fav_success".equals(action) ||
                            "com.zaltatro.android.update_playlist".equals(action) ||
                            "com.zaltatro.android.cloud_update_coverpic_success".equals(action) ||
                            "com.zaltatro.android.action.update_list_success_refresh".equals(action) ||
                            "com.zaltatro.android.cloud_playlist_updateed".equals(action)) {
                        // Playlist-change broadcasts reload only the owner's page. When the
                        // boolean extra is set, the cover sync check runs before the reload.
                        if (!fragment.isGuest2()) {
                            boolean refresh = intent.getBooleanExtra("android.intent.action.is.my.fav.cloud.music.success", false);
                            if (DebugLog.DEBUG) {
                                DebugLog.print("ucslCover",
                                        "主态页收到同步完成广播：" + fragment.isResumed());
                            }
                            if (refresh) {
                                fragment.syncCloudPlaylistsIfNeeded();
                            }
                            fragment.loadPlaylists();
                        }
                    } else if ("com.zaltatro.android.user_login_success".equals(action) ||
                            "com.zaltatro.android.user_logout".equals(action)) {
                        // Only the full page reacts to login or logout: it closes when the guest
                        // status no longer matches, for example when the viewer logs in as the
                        // page owner.
                        if (!fragment.onlySongList) {
                            return;
                        }
                        if (fragment.isGuestView != fragment.isGuest2()) {
                            fragment.finish();
                        }
                    } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                        boolean status = intent.getBooleanExtra("android.intent.action" +
                                ".is.my.fav.cloud" +
                                ".music.success", false);
                        if (DebugLog.DEBUG) {
                            DebugLog.print("ucslCover",
                                    "我首页收到同步完成广播：" + fragment.isResumed());
                        }
                        // A completed cloud sync re-checks the favorite cover only when its
                        // boolean extra is set.
                        if (status) {
                            fragment.syncCloudPlaylistsIfNeeded();
                        }
                    } else if ("com.zaltatro.android.cloud_music_saved".equals(action) ||
                            "com.zaltatro.android.refresh_fav_cover".equals(action)) {
                        fragment.syncCloudPlaylistsIfNeeded();
                    }
                }
            }
        }
    }

    /**
     * Registers eleven actions, each with a branch in PlaylistReceiver.onReceive; unregistered in
     * onDestroyView.
     */
    private void registerPlaylistReceiver() {
        playlistReceiver = new PlaylistReceiver(this);
        IntentFilter playListChangeFilter = new IntentFilter();
        playListChangeFilter.addAction("com.zaltatro.android.action.update_list_success_refresh");
        playListChangeFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
        playListChangeFilter.addAction("com.zaltatro.android.update_playlist");
        playListChangeFilter.addAction("com.zaltatro.android.cloud_update_coverpic_success");
        playListChangeFilter.addAction("com.zaltatro.android.cloud_playlist_updateed");
        playListChangeFilter.addAction("com.zaltatro.android.user_login_success");
        playListChangeFilter.addAction("com.zaltatro.android.user_logout");
        playListChangeFilter.addAction("com.zaltatro.android.add_net_fav_success");
        playListChangeFilter.addAction("android.intent.action.cloudmusic.success");
        playListChangeFilter.addAction("com.zaltatro.android.cloud_music_saved");
        playListChangeFilter.addAction("com.zaltatro.android.refresh_fav_cover");
        BroadcastHelper.registerReceiver(playlistReceiver, playListChangeFilter);
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onCountChanged(int playlistCount) {
        // The count from publishLoader or removeDuplicatePlaylists becomes the adapter's page
        // count.
        playlistAdapter.setPage(playlistCount);
    }

    @Override
    public void onPlaylistDeleted(Playlist playlist) {
        // Removes the playlist from the merged list, lowers the adapter's page count, re-feeds the
        // adapter, restarts paging from page 0 and confirms with a toast.
        playlists.remove(playlist);
        playlistAdapter.decrementPage();
        playlistAdapter.refreshPlaylists(playlists, false);
        loadedPages.clear();
        loadPageData(playlistAdapter.getDisplayList(), 0);
        showSuccessedToast("删除成功");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes both registrations from initViews.
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(playlistReceiver);
        // A guest page resets the stored split-playlist count for this user to 3 on the way out.
        if (isGuestView) {
            CloudPlaylistPrefs.getInstance().setSplitPlaylistCount(userId, 3);
        }
        // All four delegates are created together in initViews, so one null check covers them.
        if (guestHeadDelegate != null) {
            guestHeadDelegate.release();
            collectDelegate.release();
            assetsTagsDelegate.release();
            listenCommentDelegate.release();
        }
        if (publishLoader != null) {
            publishLoader.cancelRequests();
        }
        if (exposureTracker != null) {
            exposureTracker.release();
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Redraws rows and reapplies the skinned background after a skin change.
        if (playlistAdapter != null) {
            if (DebugLog.DEBUG) {
                DebugLog.log("ucsl_notify", " onSkinAllChanged");
            }
            playlistAdapter.notifyDataSetChanged();
        }
        if (rootView != null) {
            rootView.setBackground(SkinManager2.getInstance()
                    .getDrawable(SkinResourceType.MAIN));
        }
    }

    @Override
    public void onPageHide() {
        // Redraws the adapter when the page is hidden.
        if (playlistAdapter != null) {
            if (DebugLog.DEBUG) {
                DebugLog.log("ucsl_notify", " onSkinAllChanged");
            }
            playlistAdapter.notifyDataSetChanged();
        }
    }

    // 后台保存歌单并通知刷新
    private void deletePlaylistInBackground(final Playlist playlist) {
        // Saves the playlist on the io thread, posts a change event, then redraws on the
        // main thread.
        Observable.just(playlist).subscribeOn(Schedulers.io()).map(new Func1<Playlist, Object>() {
            @Override
            public Object call(Playlist playlist) {
                // The event is posted only after the database write, so listeners that reload from
                // the database see the cleared tag.
                KGPlayListDao.updatePlaylist(playlist);
                EventBus.getDefault().post(new PlaylistChangedEvent());
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                playlistAdapter.notifyDataSetChanged();
            }
        });
    }

    // 后台保存歌单状态并通知刷新
    private void updatePlaylistInBackground(final Playlist playlist) {
        // Saves the playlist on the io thread, posts a change event, then redraws on the
        // main thread.
        Observable.just(playlist).subscribeOn(Schedulers.io()).map(new Func1<Playlist, Object>() {
            @Override
            public Object call(Playlist playlist) {
                // Saves the cleared edited flag before posting the change event, for the same
                // reason.
                KGPlayListDao.updatePlaylist(playlist);
                EventBus.getDefault().post(new PlaylistChangedEvent());
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                playlistAdapter.notifyDataSetChanged();
            }
        });
    }

    public void onEventMainThread(PlaylistSyncedEvent event) {
        // A finished cloud sync reloads the playlists.
        loadPlaylists();
    }

    public void onEventMainThread(CloudRemoveEvent event) {
        // A cloud removal reloads the playlists so removed items disappear.
        loadPlaylists();
    }

    public void onEventMainThread(PlaylistRefreshEvent event) {
        // An explicit refresh request reloads the playlists.
        loadPlaylists();
    }

    /**
     * With the first row at 0 the count is measured on screen; otherwise it is last minus first
     * plus one, e.g. rows 4 to 9 give 6.
     */
    private int getVisibleCount(int startPos, int endPos) {
        return (startPos == 0 ?
                getRealVisibleCount() : endPos - startPos + 1);
    }

    /**
     * Estimates how many rows fit, using the last child's height as the row height and the part of
     * the screen below the list's top. The count is rounded up. Example: screen 1920, list top 400
     * gives 1520, which is less than a list height of 1600; rows of 300 give 5, and since 1500 <
     * 1520 the result is 6. It returns 0 when the list is not laid out or not at the top.
     */
    private int getRealVisibleCount() {
        long before = System.currentTimeMillis();
        int realVisibleCount = 0;
        if (recyclerView != null &&
                layoutManager.findFirstVisibleItemPosition() == 0 &&
                recyclerView.getHeight() > 0 &&
                layoutManager.getChildCount() > 0) {
            int firstHeight = 0;
            recyclerView.getLocationInWindow(listLocation);
            View child = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
            if (child != null) {
                firstHeight = child.getHeight();
            }
            if (firstHeight > 0 && listLocation[1] > 0) {
                int listHeight = (getListHeight() - listLocation[1]);
                if (listHeight < recyclerView.getHeight()) {
                    realVisibleCount = listHeight / firstHeight;
                    realVisibleCount = ((realVisibleCount * firstHeight) < listHeight) ?
                            (realVisibleCount + 1) : realVisibleCount;
                } else {
                    realVisibleCount = recyclerView.getHeight() / firstHeight;
                    realVisibleCount = ((realVisibleCount * firstHeight) < recyclerView
                            .getHeight()) ?
                            (realVisibleCount + 1) : realVisibleCount;
                }
            }
        }
        DebugLog.log("ucsl_bi",
                "-----------getRealVisibleCount time------ = " + (System.currentTimeMillis() -
                        before) + " " + "realVisibleCount = "
                        + realVisibleCount);
        return realVisibleCount;
    }

    /**
     * The screen height is read once and reused; a zero result is read again on the next call.
     */
    private int getListHeight() {
        if (cachedListHeight > 0) {
            return cachedListHeight;
        }
        cachedListHeight = DisplayUtils.getScreenHeight(getContext());
        return cachedListHeight;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int visibleCount = getVisibleCount(firstVisibleItem, lastVisibleItem);

            // On idle, the first row and visible count go to the exposure tracker in a Message,
            // and play counts load for every 30-item page the visible range touches. Example: rows
            // 25 to 65 load pages 0, 1 and 2.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Message m = Message.obtain();
                m.arg1 = firstVisibleItem;
                m.arg2 = visibleCount;
                m.obj = playlistAdapter;
                getPlaylistPager().report(m, recyclerView);

                if (DebugLog.DEBUG) {
                    DebugLog.log("ucsl_bi", "first:" + firstVisibleItem + ",last:" + lastVisibleItem
                            + ",visible:" + visibleCount);
                }

                if (playlistAdapter != null) {
                    for (int page = firstVisibleItem / 30; page <= lastVisibleItem / 30; page++) {
                        loadPageData(playlistAdapter.getDisplayList(), page);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The one-time initial exposure report; the zero-distance call from setUserVisibleHint
            // can trigger it before any real scroll.
            if (userVisible && initialScrollPending) {
                initialScrollPending = false;
                // 初始加载
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int visibleCount = getVisibleCount(firstVisibleItem, lastVisibleItem);
                Message m = Message.obtain();
                m.arg1 = firstVisibleItem;
                m.arg2 = visibleCount;
                m.obj = playlistAdapter;
                getPlaylistPager().report(m, recyclerView);
            }
        }
    };

    public void onEventMainThread(PlaylistSelection event) {
        // A deselection switches the adapter to the event's index as page mode and reloads the
        // playlists.
        if (!event.isSelected()) {
            playlistAdapter.setPageMode(event.getIndex());
            loadPlaylists();
            playlistAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(PlaylistStatus event) {
        // A disabled status updates the split dialog with the event's level and total; an enabled
        // one does nothing.
        if (event.isEnabled()) {
            // NO-OP
        } else {
            PlaylistActions.updateSplitDialog(playlistWidget, event.getLevel(),
                    event.getTotal());
        }
    }

    @Override
    public void onTabChanged(int index) {
        try {
            // Analytics collection failures are swallowed so tab switching always reaches
            // setCurrentTab, which also runs the base tab handling.
            DataCollector.getInstance().collect((Object) this);
        } catch (Throwable e) {
        }
        setCurrentTab(index);
    }
}
