/*
 * Shows a playlist creator's page: a header with avatar, tags, fan and collect counts and a follow
 * control, above a list of that user's created and collected playlists. Loading is chained with
 * RxJava. fetchUserPlaylists runs on an io thread and splits the user's playlists into created and
 * collected lists. loadPublishedPlaylists adds published ones and sorts them. refreshData then
 * binds everything to the adapter on the main thread. A scroll listener fades the title bar, keeps
 * the two tab strips in step, reports exposure and loads play counts in pages of 30. Follow state
 * moves through toggleFollow, EventBus events and a login broadcast receiver, all registered in
 * initViews and released in onDestroyView.
 */
package com.zaltatro.android.userCenter.newest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.helper.PlaylistTabHelper;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistChangedEvent;
import com.zaltatro.android.mymusic.playlist.TraceBuilder;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.userCenter.event.SingerFollowEvent;
import com.zaltatro.android.netmusic.bills.special.superior.model.ListItemInfo;
import com.zaltatro.android.netmusic.discovery.exposure.ExposureTracker;
import com.zaltatro.android.netmusic.discovery.special.PlayCountCache;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.netmusic.discovery.ui.PlaylistTagParser;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.PlaylistCountEvent;
import com.zaltatro.android.userCenter.guestpage.GuestPlaylistAdapter2;
import com.zaltatro.android.userCenter.newest.entity.PlaylistCollectCountEntity;
import com.zaltatro.android.userCenter.newest.request.PlaylistCollectCountRequest;
import com.zaltatro.android.userCenter.newest.task.PlaylistActions;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.report.ApmReporter;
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
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.drawable.SkinGradientDrawable;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.userCenter.UserCenterProfile;
import com.zaltatro.common.userCenter.UserCenterStatistics;
import com.zaltatro.common.userCenter.request.GuestUserInfoProtocol;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserInfoFetcher;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.musicv3.MusicFeeEvent;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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
 * The fragment is its own click listener, tab listener and PlaylistActions edit listener. Its two
 * edit callbacks are empty, so removeDuplicatePlaylists' call to onCountChanged has no effect
 * here.
 */
@FragmentId(id = 239518362)
public class PlaylistExpertDetailFragment extends UserCenterBaseFragment implements View.OnClickListener, PlaylistActions.PlaylistEditListener, SwipeTabView.OnTabSelectedListener {

    /**
     * Read from the "extra_special_master" argument in initViews. Its title, desc and summary fill
     * the header. Its collect count is changed by ListItemInfo events and shown by
     * updateCollectCount.
     */
    private SpecialMasterInfo masterInfo;

    /**
     * Store that openPlaylist writes the prepared GuestSpecialListEntity into, under
     * "personal_center_list_data_" plus the user id, before navigating.
     */
    private KeyValueStore playlistCache;
    private TextView countTextView;
    /**
     * Adapter holding the display list. The header view sits at position 0 and playlists start at
     * position 1, which the tab-scroll arithmetic below depends on.
     */
    private GuestPlaylistAdapter2 adapter4;
    protected KGRecyclerView recyclerView3;
    private PlaylistExpertDetailHeadView headView;
    private TextView followButton;
    private boolean isUserVisible;
    private ScrollFadeController titleOffsetHelper;
    private ScrollFadeController bottomOffsetHelper;
    /**
     * Set by updateHeaderOffset to 251dp with tabs or 206dp without. onScrolled subtracts the
     * header's bottom from it to get the title fade offset.
     */
    private int scrollRange;
    /**
     * Chooses the gradient branch or the scaled-bitmap branch in createBackgroundDrawable. It is
     * recomputed on skin change before refreshSkin rebuilds the drawable.
     */
    private boolean useGradientBackground;
    /**
     * Cached result of createBackgroundDrawable, shared by the top tab bar and the count label. It
     * is set to null in refreshSkin and onDestroyView so the next call builds a fresh one.
     */
    private Drawable backgroundDrawable;
    private MessageDialog unfollowDialog;
    private View footerView;
    /**
     * Screen height minus the title bar, 196dp, a bottom dimension and the navigation bar. It is
     * handed to the adapter's constructor.
     */
    private int contentHeight;
    /**
     * Height of the tab bar overlay. Items and the header count as hidden once their edge reaches
     * this line.
     */
    private int tabBarHeight;
    /**
     * Used only for the gradient width. On SDK versions below 19 the status bar height is
     * subtracted from it.
     */
    private int screenWidth;
    /**
     * Half of this height is the threshold for deciding whether an item counts as shown.
     */
    private int itemHeight;
    private ExposureTracker exposureTracker;
    private final String sourcePageSuffix = "/歌单创作者页";
    /**
     * At first holds the filtered list from fetchUserPlaylists. loadPublishedPlaylists then
     * refills it with all created playlists followed by all collected ones, which is the order the
     * tab scrolling assumes.
     */
    private ArrayList<Playlist> displayedPlaylists = new ArrayList<>();
    private ArrayList<Playlist> publishedPlaylists = new ArrayList<>();
    private ArrayList<Playlist> createdPlaylists = new ArrayList<>();
    private ArrayList<Playlist> collectedPlaylists = new ArrayList<>();
    private PlaylistActions playlistProvider;
    private boolean isDataLoaded = false;
    /**
     * Passed to the follow and unfollow requests as their source argument.
     */
    private int fromSource = 0;
    /**
     * -1 until known. 1 and 3 count as followed, with 3 getting the mutual label. A successful
     * unfollow turns 1 into 0 and 3 into 2. A successful follow gives 3 when the server reports
     * status 1, otherwise 1.
     */
    private int followStatus = -1;
    private boolean isGuestView = true;
    private PlayCountCache playlistProcessor = new PlayCountCache();
    /**
     * Page indices, each covering 30 list positions, whose play counts were already requested. It
     * is cleared on each refreshData. Integer.MAX_VALUE marks the first collected page requested
     * from scrollToTab.
     */
    private Set<Integer> loadedPages = new HashSet<>();
    private SwipeTabView tabView;
    private boolean isCollectCountLoaded = false;
    /**
     * -1 until loadFansCount succeeds. While it is negative, any follow change reloads the count
     * from the server instead of adding or subtracting 1 locally.
     */
    private int fansCount = -1;
    /**
     * One list object shared by the top tab strip and the header tabs. updateTabTitles clears and
     * refills it in place.
     */
    ArrayList<CharSequence> tabTitles = new ArrayList<>();
    /**
     * Until the first refreshData, onScrolled returns after the exposure step, so the title bar
     * keeps its initial transparent state.
     */
    private boolean isDataRefreshed = false;
    /**
     * Global ids of created and published playlists, used as a set. Clicks and "end_fo" values are
     * labelled as created when the id is present and as collected otherwise.
     */
    private HashMap<String, String> createdPlaylistIds = new HashMap<>();
    /**
     * Both this flag and isPageResumed must be true before a non-forced exposure report or a
     * triggerScrollCheck replay. One tracks the fragment-level pause/resume and the other tracks
     * onPause/onResume.
     */
    private boolean isFragmentResumed = true;
    private boolean isPageResumed = true;
    /**
     * Limits the page-show report to once per visible period. Either pause callback resets it so
     * the next resume reports again.
     */
    private boolean hasReportedExposure = false;
    /**
     * True only when both the created and the collected lists are non-empty. Then two tabs are
     * shown; otherwise a single count label replaces them.
     */
    private boolean isTabPagingEnabled;
    /**
     * Posted after scrollToTab jumps the list. If the top tab strip then sits at window y 0 or
     * above, it is re-laid out and its background is re-applied. The exposure and paging pass is
     * then re-run.
     */
    private Runnable tabPositionTask = new Runnable() {
        @Override
        public void run() {
            if (tabView != null && tabView.getVisibility() == View.VISIBLE) {
                int[] tabLocation = new int[2];
                tabView.getLocationInWindow(tabLocation);
                if (tabLocation[1] <= 0) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("wwhExpert", "顶部tab有问题，重绘一下");
                    }
                    tabView.requestLayout();
                    if (tabView.getVisibility() == View.VISIBLE) {
                        tabView.setBackgroundDrawable(createBackgroundDrawable());
                    }
                }
            }
            triggerScrollCheck();
        }
    };
    /**
     * Makes the first onScrolled after the page becomes user-visible also report exposure, before
     * any idle state has occurred.
     */
    private boolean isFirstScroll = true;
    /**
     * Reused by countVisibleRows so each call does not allocate a new array.
     */
    private int[] locationBuffer = new int[2];

    private RecyclerView.OnScrollListener scrollListener3 = new RecyclerView.OnScrollListener() {

        // On idle, works out the first item really shown below the tab bar and the number of
        // visible items, reports them to the exposure tracker, and requests play counts for every
        // 30-item page in view.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            super.onScrollStateChanged(recyclerView, state);
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            int validCount = lastVisible - firstVisible;
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                int firstShown;
                if (validCount > 0) {
                    int barHeight = tabBarHeight;
                    int width = screenWidth;
                    firstShown = firstVisible;
                    // items covered by more than half behind the tab bar do not count as shown
                    for (; firstVisible < lastVisible; firstVisible++) {
                        View itemView = layoutManager.findViewByPosition(firstVisible);
                        if (itemView != null && itemView.getBottom() - itemHeight / 2 <= tabBarHeight) {
                            firstShown++;
                        }
                    }
                } else {
                    firstShown = firstVisible;
                }
                Message msg = Message.obtain();
                msg.arg1 = firstShown;
                // Count of shown items is lastVisible - firstShown plus countVisibleRows for the
                // last item. Example: firstShown 3, lastVisible 6, tabs on and the last item's
                // upper half inside the list gives 6 - 3 + 1 = 4 items.
                msg.arg2 = lastVisible - firstShown + countVisibleRows(layoutManager.findViewByPosition(lastVisible));
                msg.obj = adapter4;
                exposureTracker.report(msg, recyclerView);
                if (DebugLog.enabled) {
                    DebugLog.trace("zhpu_bi", "first:" + firstShown + ",last:" + lastVisible + ",visible:" + lastVisible);
                }

                if (adapter4 != null) {
                    // Adapter positions are divided by 30 to get page numbers. Example: firstShown
                    // 25 and lastVisible 65 request pages 0, 1 and 2, and loadPlaylistPage skips
                    // pages already loaded.
                    for (int i = firstShown / 30; i <= lastVisible / 30; i++) {
                        loadPlaylistPage(adapter4.getDisplayList(), i);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The first user-visible scroll reports exposure with the same tab-bar adjustment as
            // the idle path. After data has loaded, each scroll switches the title bar between
            // header mode and solid mode and syncs the tab or count label.
            super.onScrolled(recyclerView, dx, dy);
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            KGRecyclerView rv = (KGRecyclerView) recyclerView;
            if (isUserVisible && isFirstScroll) {
                isFirstScroll = false;
                int validCount = lastVisible - firstVisible;
                if (validCount > 0) {
                    int barHeight = tabBarHeight;
                    int width = screenWidth;
                    int firstShown = firstVisible;
                    for (; firstVisible < lastVisible; firstVisible++) {
                        View itemView = layoutManager.findViewByPosition(firstVisible);
                        if (itemView != null && itemView.getBottom() - itemHeight / 2 <= tabBarHeight) {
                            firstShown++;
                        }
                    }
                    firstVisible = firstShown;
                }
                Message msg = Message.obtain();
                msg.arg1 = firstVisible;
                msg.arg2 = lastVisible - firstVisible + countVisibleRows(layoutManager.findViewByPosition(lastVisible));
                msg.obj = adapter4;
                exposureTracker.report(msg, recyclerView);
            }
            if (!isDataRefreshed) {
                return;
            }
            LinearLayoutManager layoutManager3 = rv.getLinearLayoutManager();
            // while the header still reaches below the tab bar, keep the title bar transparent
            if (firstVisible == 0) {
                View headerView = layoutManager3.findViewByPosition(firstVisible);
                if (headerView != null && headerView.getBottom() > tabBarHeight) {
                    getTitleDelegate().setMiddleVisibility(View.GONE);
                    getTitleDelegate().getBackButton().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), PorterDuff.Mode.SRC_IN);
                    followButton.setAlpha(0.0F);
                    followButton.setClickable(false);
                    tabView.setVisibility(View.GONE);
                    countTextView.setVisibility(View.GONE);
                    titleOffsetHelper.setOffset(scrollRange - headerView.getBottom());
                    bottomOffsetHelper.setMaxOffset(scrollRange - headerView.getBottom(), true);
                    return;
                }

            }
            // Once the header has scrolled above the tab bar line, the title and follow button are
            // restored. The follow button stays hidden when the status is already 1 or 3.
            getTitleDelegate().setMiddleVisibility(View.VISIBLE);
            getTitleDelegate().getBackButton().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), PorterDuff.Mode.SRC_IN);
            followButton.setAlpha(1.0F);
            followButton.setClickable(true);
            tabView.setVisibility(isTabPagingEnabled ? View.VISIBLE : View.GONE);
            if (tabView.getVisibility() == View.VISIBLE) {
                tabView.setBackgroundDrawable(createBackgroundDrawable());
            }
            titleOffsetHelper.setOffset(titleOffsetHelper.getOffset());
            bottomOffsetHelper.setMaxOffset(titleOffsetHelper.getOffset(), true);
            boolean isFollowed = followStatus == 1 || followStatus == 3;
            followButton.setVisibility(isFollowed ? View.GONE : View.VISIBLE);
            // Created items fill positions 1 to size and the first collected item is at size + 1.
            // Example with 5 created: firstVisible 3 selects the created tab; firstVisible 4
            // checks position 6. If position 6 is off screen or its top is at the tab bar or
            // above, the collected tab is selected.
            if (isTabPagingEnabled) {
                if (firstVisible < createdPlaylists.size() - 1) {
                    selectCreatedTab();
                } else {
                    View collectedStart = layoutManager3.findViewByPosition(createdPlaylists.size() + 1);
                    if (collectedStart == null) {
                        selectCollectedTab();
                    } else if (collectedStart.getTop() <= tabBarHeight) {
                        selectCollectedTab();
                    } else {
                        selectCreatedTab();
                    }
                }
            } else {
                // Without tabs, the count label appears once the first playlist at position 1 has
                // its bottom at the tab bar or above. A missing view counts as scrolled past.
                View secondView = layoutManager3.findViewByPosition(1);
                if (secondView == null) {
                    countTextView.setVisibility(View.VISIBLE);
                } else if (secondView.getBottom() <= tabBarHeight) {
                    countTextView.setVisibility(View.VISIBLE);
                } else {
                    countTextView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Replays the idle handling, since state 0 is SCROLL_STATE_IDLE, so exposure and page loading
     * run without a user scroll. It runs only while both resume flags are true.
     */
    private void triggerScrollCheck() {
        if (recyclerView3 != null && isFragmentResumed && isPageResumed) {
            scrollListener3.onScrollStateChanged(recyclerView3, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("wuhq", "--UserCenterSongListFragment--onCreateView");
        }
        return inflater.inflate(R.layout.b28, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (DebugLog.isEnabled()) {
            DebugLog.log("wuhq", "--UserCenterSongListFragment--onViewCreated");
        }

        tabBarHeight = getResources().getDimensionPixelSize(R.dimen.a67);
        screenWidth = DisplayUtils.getScreenWidth(this.getContext());
        itemHeight = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_local_album_item_height);
        fromSource = getArguments().getInt("extra_from_source", 0);
        int statusBarHeigh = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        // Below SDK 19 the status bar height is taken off screenWidth, which only the gradient
        // background size uses.
        if (DisplayUtils.getSdkVersion() < 19) {
            screenWidth -= statusBarHeigh;
        }
        this.rootView = view;
        // Cached guest flag; openPlaylist uses it to pick the "/客态" or "/主态" identifier suffix.
        this.isGuestView = this.isGuest2();
        useGradientBackground = SkinUtils.isGradientSkin() || SkinUtils.isTextureSkin();

        initViews();
        // The tracker is given item types 10 and 11 and starts disabled. reportExposure(true) then
        // sends the page-show event at creation without waiting for the resume flags.
        ArrayList<Integer> visibleItemTypes = new ArrayList<>();
        visibleItemTypes.add(10);
        visibleItemTypes.add(11);
        exposureTracker = new ExposureTracker(visibleItemTypes);
        exposureTracker.setSourcePath(getSourcePath());
        exposureTracker.setPageKey(String.valueOf(getPageKey()));
        exposureTracker.setEnabled(false);
        reportExposure(true);
    }

    /**
     * The force flag bypasses the resume checks but not hasReportedExposure, so at most one report
     * is sent per visible period. ivar1 carries the master info timestamp, or "-1" when there is
     * no master info.
     */
    private void reportExposure(boolean force) {
        if (hasReportedExposure) {
            return;
        }

        if ((isFragmentResumed && isPageResumed) || force) {
            EasyTraceTask et09 = new EasyTraceTask(EasyTraceKeys.EXPERT_PAGE_SHOW);
            et09.setIvar1(String.valueOf(masterInfo != null ? masterInfo.getTimestamp() : "-1"));
            et09.setFo(getSourcePath());
            StatisticsReporter.report(et09);
            hasReportedExposure = true;
        }
    }


    private void registerEventBus() {
        // Registration exceptions are printed and swallowed so view setup goes on; the event
        // handlers just won't fire in that case.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        isFragmentResumed = false;
        hasReportedExposure = false;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        isFragmentResumed = true;
        reportExposure(false);
        triggerScrollCheck();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPageResumed = true;
        reportExposure(false);
        triggerScrollCheck();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPageResumed = false;
        hasReportedExposure = false;
    }

    /**
     * Touches the UI only when the value actually changes, so repeated events with the same status
     * cost nothing.
     */
    private void setFollowStatus(int status) {
        if (this.followStatus != status) {
            this.followStatus = status;
            updateFollowButton(status);
        }
    }

    /**
     * For a guest view, statuses 1 and 3 hide the follow button but still set its label, with 3
     * getting the mutual label. Every other status, including -1, shows the plain follow label.
     */
    private void updateFollowButton(int status) {
        if (!isGuest2()) {
            headView.setFollowState(-1, false);
            followButton.setVisibility(View.GONE);
        } else {
            headView.setFollowState(status, true);
            if ((status == 1 || status == 3)) {
                followButton.setText(status == 3 ? "互相关注" : "已关注");
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setText("关注");
                followButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Becoming visible replays onScrolled with zero deltas. This syncs the title bar and triggers
     * the first-scroll exposure report at once.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("wuhq", "--UserCenterSongListFragment--setUserVisibleHint isVisibleToUser:" + isVisibleToUser);
        }
        this.isUserVisible = isVisibleToUser;
        if (isVisibleToUser && this.scrollListener3 != null && this.recyclerView3 != null) {
            this.scrollListener3.onScrolled(this.recyclerView3, 0, 0);
        }

    }

    /**
     * Three view ids lead to the follow action and three open the user center. Each path reports a
     * click event first.
     */
    public void handleClick(View view) {
        EasyTraceTask et08 = new EasyTraceTask(EasyTraceKeys.EXPERT_PAGE_CLICK);
        et08.setFo(getSourcePath());
        et08.setIvar1(String.valueOf(this.getUserId()));
        switch (view.getId()) {
            case R.id.igt:
            case R.id.igv:
            case R.id.ih4: {
                int status = followStatus;
                et08.setFt(status == 3 || status == 1 ? "取消关注" : "点击关注");
                StatisticsReporter.report(et08);
                // Order of checks: with no valid user, any open dialog is closed and the login
                // page opens. When restricted, nothing happens. With no connection, a toast is
                // shown. When the network is not ready, settings open. Otherwise the user follows
                // directly or confirms an unfollow.
                if (!UserPrefs.hasValidUser()) {
                    if (unfollowDialog != null && unfollowDialog.isShowing()) {
                        unfollowDialog.dismiss();
                    }
                    KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), "关注");
                } else if (!MusicFeeUtils.isRestricted()) {
                    if (!DisplayUtils.isNetworkConnected(getContext())) {
                        showToast(R.string.b2u);
                    } else {
                        if (!UserPrefs.isNetworkReady()) {
                            DisplayUtils.openNetworkSettings(getContext());
                        } else {
                            int currentStatus = followStatus;
                            if (currentStatus != 3 && currentStatus != 1) {
                                StatisticsReporter.report(EasyTraceEvent.CLICK_FOLLOW);
                                toggleFollow();
                            } else {
                                showUnfollowDialog();
                            }
                        }
                    }
                }
                break;
            }
            case R.id.gcm:
            case R.id.e7f:
            case R.id.igw: {
                // Opens the user center on tab 1, passing the master info title and desc as
                // nickname and picture.
                Bundle bundle = new Bundle();
                bundle.putLong("guest_user_id", this.userId);
                bundle.putString("guest_nick_name", masterInfo.getTitle());
                bundle.putString("guest_pic", masterInfo.getDesc());
                bundle.putInt("extra_ucenter_jump_tab", 1);
                NavigationUtils.openUserCenter(this, bundle);
                et08.setFt("访问个人空间");
                StatisticsReporter.report(et08);
                break;
            }
            default:
                break;
        }

    }

    private void showUnfollowDialog() {
        // Any dialog still showing is dismissed so only one confirmation is open. The positive
        // button calls toggleFollow, which reads followStatus at that moment.
        if (unfollowDialog != null && unfollowDialog.isShowing()) {
            unfollowDialog.dismiss();
        }
        unfollowDialog = new MessageDialog(this.getContext());
        unfollowDialog.setTitleVisible(false);
        unfollowDialog.setMessage("确定对ta取消关注？");
        unfollowDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }

            @Override
            public void onPositiveClick() {
                toggleFollow();
            }

            @Override
            public void onNegativeClick() {
            }
        });
        unfollowDialog.show();
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
    }

    private void toggleFollow() {
        // followStatus is captured when toggleFollow is called. The request runs on an io thread
        // and the result is applied on the main thread. A null result, meaning there was no
        // response, is ignored.
        commentManager.addSubscription(Single.just(followStatus).subscribeOn(Schedulers.io()).map(new Func1<Integer, FollowResult2>() {
            @Override
            public PlaylistExpertDetailFragment.FollowResult2 call(Integer status) {
                return requestFollowChange(status);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<FollowResult2>() {

            @Override
            public void onSuccess(FollowResult2 result) {
                if (result != null) {
                    // Error code 31709 is handled like success, so the returned status
                    // is applied and the fan count is adjusted.
                    if (result.success || result.errorCode == 31709) {
                        updateFollowState(userId, result.resultFollowStatus);
                    } else {
                        handleFollowError(result.errorCode, result.resultFollowStatus);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (DebugLog.enabled) {
                    DebugLog.trace("lmr", "update follow status error : " + e.toString());
                } else {
                    DebugLog.printError(e);
                }
            }
        }));
    }

    /**
     * Broadcasts the new status, updates the button and adjusts the fan count by one. The shown
     * value is clamped at 0. A decrement from 0 leaves -1 in the field, so the next change reloads
     * the count from the server.
     */
    private void updateFollowState(long uId, int followStatus) {
        EventBus.getDefault().post(new ActionRecord(0, uId, followStatus));
        setFollowStatus(followStatus);
        if (followStatus != 1 && followStatus != 3) {
            if (fansCount < 0) {
                loadFansCount();
            } else {
                fansCount--;
                headView.setFansCount(CountTextFormatter.formatCountWithSuffix(Math.max(fansCount, 0), true));
            }
            showIconToast("已取消关注", R.drawable.dp0);
            StatisticsReporter.report(StatEventFactory.createUnfollowEvent("歌单创作者页", getSourcePath(), String.valueOf(uId)));
        } else {
            if (fansCount < 0) {
                loadFansCount();
            } else {
                fansCount++;
                headView.setFansCount(CountTextFormatter.formatCountWithSuffix(Math.max(fansCount, 0), true));
            }
            showIconToast("关注成功", R.drawable.dp0);
            StatisticsReporter.report(StatEventFactory.createFollowEvent("歌单创作者页", getSourcePath(), String.valueOf(uId)));
        }
    }

    private void showIconToast(String text, int resId) {
        CustomToast.showCustomIconToast(KGApplication.getContext(), resId, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * failure handling branches on the status the request left in place. Not followed means the
     * follow failed, and each known error code gets its own message. Followed means the unfollow
     * failed, and only 20001 gets a specific message.
     */
    private void handleFollowError(int errorCode, int followStatus) {
        setFollowStatus(followStatus);
        if (followStatus != 1 && followStatus != 3) {
            if (errorCode == 31701) {
                showIconToast("由于对方设置，你无法对ta进行关注", R.drawable.doy);
            } else if (errorCode == 31704) {
                showIconToast("你已经拉黑ta了，无法再关注", R.drawable.doy);
            } else if (errorCode == 31703) {
                showIconToast("你关注的用户数已超过上限", R.drawable.doy);
            } else if (errorCode == 31712) {
                showIconToast("对方的粉丝数已超过上限", R.drawable.doy);
            } else if (errorCode == 20001) {
                showIconToast("网络繁忙, 请重试", R.drawable.doy);
            } else if (errorCode == 31702) {
                showIconToast("你已经关注ta了", R.drawable.doy);
            } else {
                showIconToast("关注失败", R.drawable.doy);
            }
        } else {
            if (errorCode == 20001) {
                showIconToast("网络繁忙, 请重试", R.drawable.doy);
            } else {
                showIconToast("取消关注失败", R.drawable.doy);
            }
        }
    }

    /**
     * Runs on an io thread. For an unfollowed status it sends a follow request; otherwise it calls
     * fetchUserRelationWithNotify. Success maps the status, posts IdCountPair with 1 for follow or
     * 2 for unfollow, records the relation and posts an unread event. Example: status 3 and
     * success give 2.
     */
    private PlaylistExpertDetailFragment.FollowResult2 requestFollowChange(int status) {
        com.zaltatro.common.userCenter.FollowResult2 result;
        if (status != 1 && status != 3) {
            UserFollowManager followChangeManager = new UserFollowManager();
            result = followChangeManager.followAndNotify(fromSource, userId, false);
            if (result != null && result.isSuccess()) {
                if (result.getFollowStatus() == 1) {
                    status = 3;
                } else {
                    status = 1;
                }

                EventBus.getDefault().post(new IdCountPair(userId, 1, status));
                RelationshipEntity entity = new RelationshipEntity();
                entity.userId = userId;
                entity.relation = status;
                StrangerMsgHelper.addStranger(entity);
                EventBus.getDefault().post(new UnreadEvent(true));
            }
        } else {
            UserRelationFetcher fetcher = new UserRelationFetcher();
            result = fetcher.fetchUserRelationWithNotify(fromSource, this.userId, false);
            if (result != null && result.isSuccess()) {
                if (status == 1) {
                    status = 0;
                } else {
                    status = 2;
                }
                EventBus.getDefault().post(new IdCountPair(this.userId, 2, status));
                RelationshipEntity entity = new RelationshipEntity();
                entity.userId = userId;
                entity.relation = status;
                StrangerMsgHelper.addStranger(entity);
                EventBus.getDefault().post(new UnreadEvent(true));
            }
        }

        // The raw result is reported whatever the outcome. Failure keeps the unchanged status with
        // the server error code, and a null response returns null.
        UserCenterStatistics.report("42124", result);
        if (result != null && result.isSuccess()) {
            EventBus.getDefault().post(new ActionRecord(0, this.userId, status));
            return new PlaylistExpertDetailFragment.FollowResult2(true, 0, status);
        } else {
            return result != null ? new PlaylistExpertDetailFragment.FollowResult2(false, result.getErrorCode(), status) : null;
        }
    }

    /**
     * Carries the outcome to the main thread. resultFollowStatus holds the new status on success
     * or the unchanged input status on failure.
     */
    private class FollowResult2 {
        boolean success;
        int errorCode;
        int resultFollowStatus;

        FollowResult2(boolean success, int error, int followStatus) {
            this.success = success;
            this.errorCode = error;
            this.resultFollowStatus = followStatus;
        }
    }

    /**
     * Order matters here. The adapter and header must exist before the title and offset helpers
     * attach to them, the follow button must be found before setFollowStatus, and refreshSkin must
     * run last because it styles followButton, tabView and headView.
     */
    private void initViews() {
        this.registerEventBus();
        // Placeholder titles with no counts. updateTabTitles replaces them once the lists are
        // known.
        tabTitles.add("创建的歌单/");
        tabTitles.add("收藏的歌单/");
        playlistCache = KeyValueStore.getStore(KGCommonApplication.getContext(), "personal_center_playing_list_data");
        recyclerView3 = (KGRecyclerView) this.rootView.findViewById(R.id.ih0);
        countTextView = (TextView) this.rootView.findViewById(R.id.itt);
        // Setting a listener makes the label clickable, so it takes taps instead of passing them
        // to the list underneath.
        countTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        this.tabView = (SwipeTabView) this.rootView.findViewById(R.id.its);
        tabView.setCustomHeight(getResources().getDimensionPixelSize(R.dimen.a67));
        tabView.setCustomWidth(DisplayUtils.getDisplayWidth(getContext()) / 2);
        tabView.setTabArray(tabTitles);
        tabView.setOnTabSelectedListener(this);
        contentHeight = DisplayUtils.getScreenHeight(getContext()) - getResources().getDimensionPixelSize(R.dimen.es) - DisplayUtils.dipToPx(196) - getResources().getDimensionPixelSize(R.dimen.oh) - DisplayUtils.getNavigationBarHeight(getContext());
        this.adapter4 = new GuestPlaylistAdapter2(this, contentHeight);
        this.recyclerView3.setLayoutManager(layoutManager);
        this.recyclerView3.setAdapter(this.adapter4);
        this.recyclerView3.addOnScrollListener(scrollListener3);
        ((RelativeLayout.LayoutParams) this.recyclerView3.getLayoutParams()).bottomMargin = PlayerUtils.calculateBottomOffset(this.getContext(), false, false, false, false);
        this.enableTitleDelegate();
        this.initDelegates();
        this.getTitleDelegate().initTitle();
        this.getTitleDelegate().setTitle(this.getHostNickname());
        ((FrameLayout.LayoutParams) (this.getTitleDelegate().getRightContainer().getLayoutParams())).rightMargin = DisplayUtils.dipToPx(70);
        this.getTitleDelegate().getBackButton().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), PorterDuff.Mode.SRC_IN);
        this.getTitleDelegate().setMiddleVisibility(View.GONE);
        this.getTitleDelegate().setTitleClickable(false);
        this.getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View view) {
                recyclerView3.scrollToPosition(0);
            }
        });
        this.initHeadView();
        playlistProvider = new PlaylistActions(this, this);
        this.registerLoginReceiver();
        this.switchView(true);
        this.followButton = (TextView) this.rootView.findViewById(R.id.ih4);
        this.followButton.setClickable(false);
        this.followButton.setOnClickListener(this);
        this.setFollowStatus(-1);
        this.titleOffsetHelper = new ScrollFadeController();
        this.titleOffsetHelper.attachTarget(this.getTitleDelegate().getTitleBar());
        this.titleOffsetHelper.setMinAlpha(0.0F);
        this.bottomOffsetHelper = new ScrollFadeController();
        this.headView.decorateTopView(this.bottomOffsetHelper);
        // When the summary has no tag keyword, loadGuestInfo fetches the guest profile and fills
        // the auth info and tags from it instead.
        this.masterInfo = (SpecialMasterInfo) (this.getArguments().getSerializable("extra_special_master"));
        if (this.masterInfo != null) {
            this.headView.setUserAvatar(this.masterInfo.getDesc());
            this.headView.setNickName(this.masterInfo.getTitle());
            String authInfo = PlaylistTagParser.findTagKeyword(this.masterInfo.getSummary());
            String[] tags = PlaylistTagParser.splitNames(this.masterInfo.getSummary());
            this.headView.setAuthInfo(authInfo);
            this.headView.setTags(tags);
            if (TextUtils.isEmpty(authInfo)) {
                this.loadGuestInfo();
            }
        }

        this.loadFansCount();
        playlistProvider = new PlaylistActions(this, this);
        // Item taps go to onPlaylistClick. A refresh from the adapter does nothing without
        // network; otherwise it reloads the avatar, the fan count and the playlists.
        adapter4.setActionListener(new GuestPlaylistAdapter2.OnPlaylistActionListener() {
            @Override
            public void onItemClicked(View view, int position) {
                PlaylistExpertDetailFragment.this.onPlaylistClick(position);
            }

            @Override
            public void onRefresh() {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    return;
                }
                headView.setUserAvatar(masterInfo.getDesc());
                loadFansCount();
                loadPlaylists();
            }
        });
        // Loading is only started here and finishes asynchronously, yet both loaded flags are set
        // right away.
        this.loadPlaylists();
        this.isDataLoaded = true;
        loaded = true;

        refreshSkin();
    }

    /**
     * Fetches the profile on an io thread and treats a null profile as an error, which is only
     * logged. Fans and follow status are applied only when getGender() returns 1. The follow
     * status comes from getUserType().
     */
    private void loadFansCount() {
        commentManager.addSubscription(Single.create(new Single.OnSubscribe<UserCenterProfile>() {
            @Override
            public void call(SingleSubscriber<? super UserCenterProfile> s) {
                UserCenterProfile info = new UserInfoFetcher().fetchUserInfoById(getUserId(), 0, getHostCount());
                if (info != null) {
                    s.onSuccess(info);
                } else {
                    s.onError(new IllegalStateException("get fans number error with null !"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<UserCenterProfile>() {

            @Override
            public void onSuccess(UserCenterProfile profile) {
                if (profile != null && profile.getGender() == 1) {
                    fansCount = profile.getFanNum();
                    headView.setFansCount(CountTextFormatter.formatCountWithSuffix(profile.getFanNum(), true));
                    setFollowStatus(profile.getUserType());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (DebugLog.enabled) {
                    DebugLog.trace("lmr", "get fans number error " + throwable.toString());
                } else {
                    DebugLog.printError(throwable);
                }

            }
        }));
    }

    private void loadGuestInfo() {
        Subscription subscription = Observable.just(Long.valueOf(this.getUserId())).subscribeOn(Schedulers.io()).map(new Func1<Long, GuestUserInfoEntity>() {
            @Override
            public GuestUserInfoEntity call(Long userId) {
                // A cached JSON profile under the user id wins over the network. A fetched profile
                // is cached only when getAge() returns 1, and only then is it applied on the main
                // thread.
                String cachedInfo = KeyValueStore.getStore(getApplicationContext(), "NewestUserCenterMainFragment").getString("" + getUserId());
                if (!TextUtils.isEmpty(cachedInfo)) {
                    GuestUserInfoEntity guestInfo = (new Gson()).fromJson(cachedInfo, GuestUserInfoEntity.class);
                    if (guestInfo != null) {
                        return guestInfo;
                    }
                }

                GuestUserInfoEntity resultInfo = GuestUserInfoProtocol.fetchGuestUserInfo(userId);
                if (resultInfo != null && resultInfo.getAge() == 1) {
                    String buffer = (new Gson()).toJson(resultInfo);
                    KeyValueStore.getStore(getApplicationContext(), "NewestUserCenterMainFragment").putString(String.valueOf(getUserId()), buffer);
                }

                return resultInfo;
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<GuestUserInfoEntity, Object>() {
            @Override
            public Object call(GuestUserInfoEntity guestInfo) {
                if (guestInfo != null && guestInfo.getAge() == 1) {
                    guestUserInfo = guestInfo;
                    // The tag keyword and names are parsed from getLastLoginIp() of the stored
                    // guest profile, just as the summary is parsed in initViews.
                    String authInfo = PlaylistTagParser.findTagKeyword(guestUserInfo.getLastLoginIp());
                    String[] tags = PlaylistTagParser.splitNames(guestUserInfo.getLastLoginIp());
                    headView.setAuthInfo(authInfo);
                    headView.setTags(tags);
                }

                return null;
            }
        }).subscribe();
        commentManager.addSubscription(subscription);
    }

    private void initHeadView() {
        // The header carries a second tab strip. Selecting one of its tabs scrolls the list,
        // replays onScrolled, and moves the top tab strip only when it differs.
        headView = new PlaylistExpertDetailHeadView(this, new SwipeTabView.OnTabSelectedListener() {

            @Override
            public void onTabSelected(int position) {
                scrollToTab(position);
                scrollListener3.onScrolled(recyclerView3, 0, 0);
                if (position != tabView.getCurrentItem()) {
                    headView.scrollTabTo(position, 0, 0);
                    tabView.setCurrentItem(position);
                    tabView.setScrollPosition(position, 0.0F, 0);
                }
            }
        }, this, tabTitles);
        headView.updateSkin();
        // The header becomes adapter position 0. The empty footer's minimum height is later set by
        // adjustFooterHeight.
        recyclerView3.addHeaderView(headView);
        footerView = new View(getContext());
        recyclerView3.addFooterView(footerView);
    }

    /**
     * Only acts when tab paging is on. Tab 0 scrolls to position 1 and tab 1 to created.size() +
     * 1, each offset by tabBarHeight so the item lands below the tab bar. Example: 40 created
     * means tab 1 scrolls to position 41.
     */
    private void scrollToTab(int position) {
        if (isTabPagingEnabled) {
            LinearLayoutManager layoutManager3 = (LinearLayoutManager) recyclerView3.getLayoutManager();
            if (position == 0) {
                layoutManager3.scrollToPositionWithOffset(1, tabBarHeight);
            } else {
                layoutManager3.scrollToPositionWithOffset(createdPlaylists.size() + 1, tabBarHeight);
            }
            tabView.post(tabPositionTask);
            // The first 30 collected playlists are bound under page key Integer.MAX_VALUE. That
            // requests their play counts even though their 30-item pages by position may not have
            // loaded yet.
            if (position == 1 && !collectedPlaylists.isEmpty()) {
                bindPlaylistPage(Integer.MAX_VALUE, new ArrayList<Playlist>(collectedPlaylists.subList(0, Math.min(collectedPlaylists.size(), 30))));
            }
        }
    }

    /**
     * Starts at 0 with tabs or 1 without, and adds 1 when the view's upper half is inside the
     * list, that is when its window top plus half an item is at or above the list's bottom. A null
     * view returns only the base value.
     */
    private int countVisibleRows(View view) {
        int visibleRows = isTabPagingEnabled ? 0 : 1;
        if (view == null) {
            return visibleRows;
        } else {
            view.getLocationInWindow(locationBuffer);
            int top = locationBuffer[1];
            return top + itemHeight / 2 <= recyclerView3.getBottom() ? visibleRows + 1 : visibleRows;
        }
    }

    /**
     * Changes both strips only when the top tab is not already selected, so scroll events do not
     * keep re-setting them.
     */
    private void selectCollectedTab() {
        if (tabView.getCurrentItem() != 1) {
            tabView.setCurrentItem(1);
            tabView.setScrollPosition(1, 0.0F, 0);
            headView.setCurrentTab(1);
        }
    }

    private void selectCreatedTab() {
        if (tabView.getCurrentItem() != 0) {
            tabView.setCurrentItem(0);
            tabView.setScrollPosition(0, 0.0F, 0);
            headView.setCurrentTab(0);
        }

    }

    /**
     * Only marks data as loaded; the passed profile is not stored.
     */
    @Override
    public void setGuestUserInfo(GuestUserInfoEntity userInfo) {
        if (!isDataLoaded) {
            this.isDataLoaded = true;
        }
    }

    /**
     * Skipped once a successful load has set isCollectCountLoaded. Totals from sources 1 and 5 go
     * to the adapter and their sum goes into masterInfo.setStatus. Example: 12 and 3 give 15.
     */
    private void loadCollectCount() {
        if (!isCollectCountLoaded) {
            commentManager.addSubscription(Single.create(new Single.OnSubscribe<PlaylistCollectCountEntity>() {
                @Override
                public void call(SingleSubscriber<? super PlaylistCollectCountEntity> s) {
                    PlaylistCollectCountRequest request = new PlaylistCollectCountRequest();
                    s.onSuccess(request.fetchPlaylistCollectCount(getUserId()));
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<PlaylistCollectCountEntity>() {
                @Override
                public void onSuccess(PlaylistCollectCountEntity data) {
                    int totalCount = 0;
                    boolean succeed = data != null && data.status == 1 && data.data != null;
                    if ((succeed)) {
                        Iterator<PlaylistCollectCountEntity.Data> iterator = data.data.iterator();

                        while (iterator.hasNext()) {
                            PlaylistCollectCountEntity.Data entity = iterator.next();
                            if (entity.source == 1) {
                                adapter4.setCollectCount(entity.total);
                                totalCount += entity.total;
                            } else if (entity.source == 5) {
                                adapter4.setMultiPeriodCount(entity.total);
                                totalCount += entity.total;
                            }
                        }

                        if (totalCount >= 0 && masterInfo != null) {
                            masterInfo.setStatus(totalCount);
                        }

                        adapter4.notifyDataSetChanged();
                    }

                    // The header always shows masterInfo's collect count, even on failure. The
                    // loaded flag is set only on success, so the next loadPlaylists tries again.
                    updateCollectCount();
                    isCollectCountLoaded = succeed;
                }

                @Override
                public void onError(Throwable throwable) {
                    DebugLog.printError(throwable);
                    updateCollectCount();
                }
            }));
        }
    }

    private void updateCollectCount() {
        if (masterInfo != null) {
            headView.setCollectCount(CountTextFormatter.formatCountWithSuffix(masterInfo.getCollectCount(), true));
        }
    }

    /**
     * Three outcomes. A guest with no network gets the empty state. When the config disables
     * playlists, the error state is shown. Otherwise the loading state is shown, the collect count
     * is requested, and the playlist chain starts.
     */
    private void loadPlaylists() {
        if (!this.checkNetwork() && this.isGuest2()) {
            updateCollectCount();
            this.showEmptyState();
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.log("wuhq", "--UserCenterSongListFragment--start getPlayList");
            }

            if (!this.isPlaylistEnabled()) {
                updateCollectCount();
                this.showErrorState();
            } else {
                this.showLoadFailed();
                loadCollectCount();
                // Fetching runs on an io thread. On the main thread a null list shows a toast and
                // the empty state; otherwise the list is kept and the published playlists are
                // loaded next.
                Subscription subscription = Observable.just(new Object()).subscribeOn(Schedulers.io()).map(new Func1<Object, ArrayList<Playlist>>() {
                    @Override
                    public ArrayList<Playlist> call(Object o) {
                        return fetchUserPlaylists();
                    }
                }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<ArrayList<Playlist>, Object>() {
                    @Override
                    public Object call(ArrayList<Playlist> data) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("wuhq", "--UserCenterSongListFragment--end getPlayList");
                        }

                        if (data != null) {
                            displayedPlaylists = data;
                            loadPublishedPlaylists();
                        } else {
                            showToast(R.string.c2a);
                            showEmptyState();
                        }

                        return null;
                    }
                }).subscribe();
                this.commentManager.addSubscription(subscription);
            }
        }
    }

    /**
     * On an io thread, merges the published playlists into the created list and records their ids.
     * The created list is then sorted whether or not anything was added. On the main thread the
     * display list is rebuilt and refreshData runs.
     */
    private void loadPublishedPlaylists() {
        if (DebugLog.isEnabled()) {
            DebugLog.log("wuhq", "--UserCenterSongListFragment--end getPublish");
        }

        Subscription subscription = Observable.just(new Object()).subscribeOn(Schedulers.io()).map(new Func1<Object, ArrayList<Playlist>>() {
            @Override
            public ArrayList<Playlist> call(Object o) {
                ArrayList<Playlist> publishedPlaylists = playlistProvider.loadCollections(isGuest2(), 1, 50, PlaylistExpertDetailFragment.this.userId);
                if (publishedPlaylists != null && !publishedPlaylists.isEmpty()) {
                    createdPlaylists.addAll(publishedPlaylists);
                    Iterator<Playlist> iterator = createdPlaylists.iterator();

                    while (iterator.hasNext()) {
                        Playlist createdPlaylist = iterator.next();
                        createdPlaylistIds.put(createdPlaylist.getGlobalId(), createdPlaylist.getGlobalId());
                    }
                }

                Collections.sort(createdPlaylists, new CreatedPlaylistComparator());
                if (DebugLog.isEnabled()) {
                    // 查看排序结果
                    Iterator<Playlist> sortedIterator = createdPlaylists.iterator();

                    while (sortedIterator.hasNext()) {
                        Playlist createdPlaylist = sortedIterator.next();
                        DebugLog.log("wwhPlaylistExpert", " ** postState:" + createdPlaylist.getPubStatus() + " ** pubType:" + createdPlaylist.getPubType() + " ** create time :" + createdPlaylist.getCreateTime() + " ** updateTime:" + createdPlaylist.getLastPlayTime() + " **name :" + createdPlaylist.getListName());
                    }
                }

                return publishedPlaylists;
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<ArrayList<Playlist>, Object>() {
            @Override
            public Object call(ArrayList<Playlist> publishedPlaylistsData) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("wuhq", "--UserCenterSongListFragment--end getPublish");
                }

                // The display list becomes all created playlists followed by all collected ones,
                // the order that scrollToTab and onScrolled index into.
                displayedPlaylists.clear();
                displayedPlaylists.addAll(createdPlaylists);
                displayedPlaylists.addAll(collectedPlaylists);
                publishedPlaylists = publishedPlaylistsData;
                refreshData();
                return null;
            }
        }).subscribe();
        this.commentManager.addSubscription(subscription);
    }

    /**
     * Clears the three collections first so a reload does not add duplicates. After dedup, the
     * default-collection list and the liked-music list are recognized by resource name or by
     * nickname plus suffix and are kept out of both tabs. Private collected lists go to
     * collectedPlaylists and all others to createdPlaylists.
     */
    private ArrayList<Playlist> fetchUserPlaylists() {
        createdPlaylists.clear();
        collectedPlaylists.clear();
        createdPlaylistIds.clear();
        if (DebugLog.isEnabled()) {
            DebugLog.log("wuhq", "--UserCenterSongListFragment--start CloudPlaylistUtil.getPlayListByUser");
        }

        ArrayList<Playlist> data = CloudPlaylistManager.getLocalPlaylists(userId);
        if (DebugLog.isEnabled()) {
            DebugLog.log("wuhq", "--UserCenterSongListFragment--end CloudPlaylistUtil.getPlayListByUser");
        }

        this.removeDuplicatePlaylists(data);
        Playlist like = null;
        Playlist deft = null;
        if (data != null && data.size() >= 1) {
            Iterator<Playlist> iterator = data.iterator();

            while (iterator.hasNext()) {
                Playlist p = iterator.next();
                // 去掉默认收藏和喜欢的音乐
                if (!KGCommonApplication.getContext().getString(R.string.az2).equals(p.getListName()) && !TextUtils.equals(this.getHostNickname() + "的默认收藏", p.getListName())) {
                    if (KGCommonApplication.getContext().getString(R.string.b1h).equals(p.getListName()) || TextUtils.equals(this.getHostNickname() + "喜欢的音乐", p.getListName())) {
                        like = p;
                        continue;
                    }
                    if (p.getListType() == 1 && !isPublicPlaylist(p)) {
                        collectedPlaylists.add(p);
                        continue;
                    }
                    createdPlaylists.add(p);
                    createdPlaylistIds.put(p.getGlobalId(), p.getGlobalId());
                    continue;
                }
                deft = p;

            }

            // Example: [default, liked, A, B] loses liked, leaving 3 items. Because more than one
            // remains, default is removed too, giving [A, B]. Default is kept only if it would be
            // the sole item.
            if (like != null) {
                data.remove(like);
            }

            if (deft != null && data.size() > 1) {
                data.remove(deft);
            }
        }


        // Applies play counts already held in playlistProcessor's cache to the list being
        // returned.
        processPlaylists(data);
        return data;
    }

    /**
     * Falls back from userName to the master info title, and then to the inherited nickname.
     */
    @Override
    public String getHostNickname() {
        if (!TextUtils.isEmpty(this.userName)) {
            return this.userName;
        } else {
            return this.masterInfo != null ? this.masterInfo.getTitle() : super.getHostNickname();
        }
    }

    /**
     * A playlist counts as public when it is published (pubType not 0 with pubStatus 1), or when
     * lastIndex is 1, or when syncStatus is 6. A null playlist is not public.
     */
    private boolean isPublicPlaylist(Playlist playlist) {
        if (playlist == null) {
            return false;
        }

        return ((playlist.getPubType() != 0 && playlist.getPubStatus() == 1)
            || playlist.getLastIndex() == 1
            || (playlist.getSyncStatus() == 6));
    }

    private void refreshData() {
        if (DebugLog.isEnabled()) {
            DebugLog.log("wuhq", "--UserCenterSongListFragment--start refreshData");
        }
        // Set before anything else so that onScrolled starts driving the title bar. The empty
        // branch below returns before the idle replay is posted.
        isDataRefreshed = true;

        if (this.displayedPlaylists != null) {
            this.adapter4.setUserId(userId);
            if (CollectionUtils.isEmpty(displayedPlaylists)) {
                showErrorState();
                return;
            } else {
                this.adapter4.setData(displayedPlaylists, createdPlaylists, collectedPlaylists, publishedPlaylists, true);
            }

            updateTabTitles(createdPlaylists.size(), collectedPlaylists.size());
            // Tabs appear only when both sections are non-empty. Otherwise the count label gets
            // the shared background, because refreshSkin styles it only in that case.
            isTabPagingEnabled = !createdPlaylists.isEmpty() && !collectedPlaylists.isEmpty();
            if (!isTabPagingEnabled) {
                countTextView.setBackgroundDrawable(createBackgroundDrawable());
            }
            updateHeaderOffset(isTabPagingEnabled);
            adjustFooterHeight();

            // A new data set invalidates every loaded page, so page 0 is requested afresh.
            loadedPages.clear();
            loadPlaylistPage(adapter4.getDisplayList(), 0);
            updateSwipeVisibility();
        }

        // Posted so the idle pass runs after the new items are laid out and visible positions are
        // real.
        this.recyclerView3.post(new Runnable() {
            @Override
            public void run() {
                scrollListener3.onScrollStateChanged(recyclerView3, 0);
            }
        });

        if (DebugLog.isEnabled()) {
            DebugLog.log("wuhq", "--UserCenterSongListFragment--end refreshData");
        }
    }

    /**
     * With tabs, if the collected items are shorter than the space below the tab bar, the footer
     * fills the gap so tab 1 can scroll its first item up to the tab bar. Example: space 1200,
     * item 160, 3 items means 480 < 1200, so the footer height is 720.
     */
    private void adjustFooterHeight() {
        int itemHeight = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_local_album_item_height);
        int remainingSpace = DisplayUtils.getScreenHeight(getContext()) - ((RelativeLayout.LayoutParams) recyclerView3.getLayoutParams()).bottomMargin - getResources().getDimensionPixelSize(R.dimen.a67) * 2 - getResources().getDimensionPixelSize(R.dimen.oh) - DisplayUtils.getNavigationBarHeight(getContext());
        if (isTabPagingEnabled && collectedPlaylists.size() * itemHeight < remainingSpace) {
            footerView.setMinimumHeight(remainingSpace - itemHeight * collectedPlaylists.size());
            footerView.requestLayout();
        }
    }

    /**
     * Titles take the form label, slash, count, with the part after the slash highlighted. Tab
     * widths are set to -1, which is MATCH_PARENT. When one section is empty, the count label
     * shows the created count if it is positive and the collected count otherwise.
     */
    private void updateTabTitles(int createdCount, int collectedCount) {
        tabTitles.clear();
        tabTitles.add(CountTextFormatter.highlightAfterSlash("创建的歌单/" + createdCount, 0xb));
        tabTitles.add(CountTextFormatter.highlightAfterSlash("收藏的歌单/" + collectedCount, 0xb));
        headView.setTabList(createdCount, collectedCount, tabTitles);
        tabView.setTabArray(tabTitles);
        tabView.setCurrentItem(0);
        for (int i = 0; i < tabView.getItemCount(); i++) {
            tabView.getTabView(i).getLayoutParams().width = -1;
        }
        if (!(createdCount > 0 && collectedCount > 0)) {
            countTextView.setText(CountTextFormatter.highlightAfterSlash(createdCount > 0 ? "创建的歌单/" + createdCount : "收藏的歌单/" + collectedCount, 0xb));
        }
    }

    /**
     * The header's scroll range is 251dp with tabs and 206dp without, and both fade helpers share
     * it as their maximum offset.
     */
    private void updateHeaderOffset(boolean isPaged) {
        scrollRange = DisplayUtils.dipToPx(isPaged ? 251 : 206);
        if (titleOffsetHelper != null) {
            titleOffsetHelper.setMaxOffset(scrollRange);
        }

        if (bottomOffsetHelper != null) {
            bottomOffsetHelper.setMaxOffset(scrollRange);
        }
    }

    /**
     * Removes lists that have no songs and no icon. Created or public lists are deduplicated by
     * global id in one set. Private collected lists from source 2 are dropped, and the rest are
     * deduplicated by global id in a separate set, so one id can survive once in each group.
     */
    private void removeDuplicatePlaylists(ArrayList<Playlist> playlist) {
        if (playlist != null && !playlist.isEmpty()) {
            Set<String> ids = new HashSet<>();
            Set<String> localIds = new HashSet<>();
            Iterator<Playlist> it = playlist.iterator();

            while (it.hasNext()) {
                Playlist p = it.next();
                if (p.getSongCount() <= 0 && TextUtils.isEmpty(p.getIconUrl())) {
                    it.remove();
                } else {
                    if (p.getListType() != 1 || isPublicPlaylist(p)) {
                        if (ids.contains(p.getGlobalId())) {
                            it.remove();
                        } else {
                            ids.add(p.getGlobalId());
                        }
                    } else if (p.getSource() == 2) {
                        it.remove();
                    } else if (localIds.contains(p.getGlobalId())) {
                        it.remove();
                    } else {
                        localIds.add(p.getGlobalId());
                    }
                }
            }

            this.onCountChanged(playlist.size());
        }

    }

    /**
     * Page p covers positions 30p to 30p + 29, clamped to the list size. Example: size 70 and page
     * 2 give 60 to 69; page 3 starts at 90 >= 70 and returns. The copy lets bindPlaylistPage
     * remove items without touching the adapter's list.
     */
    private void loadPlaylistPage(List<Playlist> playlist, int page) {
        if (playlist != null) {
            if (!loadedPages.contains(page)) {
                int start = page * 30;
                if (start >= playlist.size()) {
                    return;
                }

                int end = Math.min(playlist.size(), start + 30);
                bindPlaylistPage(page, new ArrayList<Playlist>(playlist.subList(start, end)));
            }
        }
    }

    /**
     * The page is marked loaded before filtering, so it is never requested twice. Items with no
     * global id and a zero type flag are dropped. When onlySongList is false, items whose comment
     * count is not 2 or 3 are dropped too.
     */
    private void bindPlaylistPage(int page, List<Playlist> playlist) {
        loadedPages.add(page);
        Iterator<Playlist> localPlaylist = playlist.iterator();

        while (localPlaylist.hasNext()) {
            Playlist it = localPlaylist.next();
            int i;
            if (it != null && (!TextUtils.isEmpty(it.getGlobalId()) || it.getTypeFlag() != 0)) {
                i = 0;
            } else {
                i = 1;
            }
            if (!this.onlySongList && i == 0) {
                if (it.getCommentCount() != 2 && it.getCommentCount() != 3) {
                    i = 1;
                } else {
                    i = 0;
                }
            }

            if (i != 0) {
                localPlaylist.remove();
            }
        }

        // When the play counts arrive they are applied to the whole display list, not just this
        // page, and the adapter redraws.
        this.playlistProcessor.loadPlaylistPlayCounts(playlist, new PlayCountCache.Callback() {
            @Override
            public void onComplete() {
                PlaylistExpertDetailFragment.this.processPlaylists(PlaylistExpertDetailFragment.this.displayedPlaylists);
                if (PlaylistExpertDetailFragment.this.adapter4 != null) {
                    PlaylistExpertDetailFragment.this.adapter4.notifyDataSetChanged();
                }
            }
        });
    }

    private void processPlaylists(List<Playlist> data) {
        if (this.playlistProcessor != null && data != null) {
            this.playlistProcessor.applyPlaylistPlayCounts(data);
        }
    }

    /**
     * The private state: zero-count titles, no tabs, the shorter header range, and loading and
     * failure flags both cleared.
     */
    @Override
    public void showErrorState() {
        headView.setSwipeVisible(false);
        updateTabTitles(0, 0);
        isTabPagingEnabled = false;
        updateHeaderOffset(false);
        this.adapter4.setLoading(false);
        this.adapter4.setLoadFailed(false);
        this.adapter4.setPrivate(true);
        this.adapter4.notifyDataSetChanged();
    }

    private void updateSwipeVisibility() {
        headView.setSwipeVisible(isTabPagingEnabled);
    }

    @Override
    public void showEmptyState() {
        headView.setSwipeVisible(false);
        this.adapter4.setPrivate(false);
        this.adapter4.setLoading(false);
        this.adapter4.setLoadFailed(true);
        this.adapter4.notifyDataSetChanged();
    }

    /**
     * Shows the loading state, and only while nothing is displayed yet, so a reload keeps the
     * existing list visible.
     */
    @Override
    public void showLoadFailed() {
        if (CollectionUtils.isEmpty(adapter4.getDisplayList())) {
            headView.setSwipeVisible(false);
            this.adapter4.setLoadFailed(false);
            this.adapter4.setPrivate(false);
            this.adapter4.setLoading(true);
            this.adapter4.notifyDataSetChanged();
        }

    }

    /**
     * Prefixes the page suffix with the caller's "key_identifier", or with a fixed fallback when
     * there is none.
     */
    @Override
    public String getSourcePath() {
        String preIdentify = getArguments().getString("key_identifier");
        if (!TextUtils.isEmpty(preIdentify)) {
            return preIdentify + sourcePageSuffix;
        }
        return "未知来源" + sourcePageSuffix;
    }

    private boolean isPlaylistEnabled() {
        return ConfigManager.getInstance().getInt(ConfigKeys.USER_PLAYLIST_ENABLED) == 1;
    }

    /**
     * Opens the playlist, then reports the click as created or collected according to
     * createdPlaylistIds. The special id is used when the global id is empty.
     */
    public void onPlaylistClick(int position) {
        if (adapter4.getPlaylistAt(position) != null) {
            Playlist playlistSelect = adapter4.getPlaylistAt(position);
            openPlaylist(playlistSelect);
            EasyTraceTask et12 = new EasyTraceTask(EasyTraceKeys.EXPERT_PAGE_CLICK);
            et12.setIvar1(String.valueOf(getUserId()));
            if (createdPlaylistIds.containsKey(playlistSelect.getGlobalId())) {
                et12.setFt("创建的歌单");
            } else {
                et12.setFt("收藏的歌单");
            }

            et12.setGlobalCollectionId(String.valueOf(!TextUtils.isEmpty(playlistSelect.getGlobalId()) ? playlistSelect.getGlobalId() : playlistSelect.getSpecialId()));
            et12.setFo(getSourcePath());
            StatisticsReporter.report(et12);
        }
    }

    /**
     * Editable playlists with lastIndex 1 or 6 and a finished sync open the detail page directly.
     * Editable ones with syncStatus 2 get a rejection toast, and those with syncStatus above -1
     * get a review toast; 2 is tested first because it also exceeds -1. All others build a
     * GuestSpecialListEntity and navigate by owner state and source.
     */
    private void openPlaylist(Playlist playlist) {
        if (playlist != null) {
            boolean cloudPlaylist = playlist.isEditable();
            String idFlag = isGuestView ? "/客态" : "/主态";
            String playlistFlag = "/创建的歌单";
            if ((cloudPlaylist) && (playlist.getLastIndex() == 1
                || playlist.getLastIndex() == 6)
                && (playlist.isSyncDone())) {
                Bundle bundle = new Bundle();
                GuestSpecialListEntity special = new GuestSpecialListEntity();
                special.setUserId(this.userId);
                special.setFavoriteCount(playlist.getFavoriteCount());
                special.setGlobalId(playlist.getGlobalId());
                special.addFlag(4);
                special.addFlag(5);
                // The identifier is written into this fragment's own arguments, not the new
                // bundle, and is read there by later navigation.
                getArguments().putString("key_custom_identifier", "个人中心/发布歌单" + idFlag);
                bundle.putInt("activity_index_key", 19);
                bundle.putInt("specialid", playlist.getSpecialId());
                bundle.putInt("source_type", 3);
                bundle.putInt("list_time", 2);
                bundle.putParcelable("personal_center_list_data_", special);
                bundle.putString("global_collection_id", playlist.getGlobalId());
                bundle.putString("playlist_name", playlist.getListName());
                bundle.putString("end_fo", sourcePageSuffix + (!createdPlaylistIds.containsKey(playlist.getGlobalId()) ? "/收藏的歌单" : playlistFlag));
                startFragment(SpecialDetailFragment.class, bundle);
            } else if (playlist.isEditable() && playlist.getSyncStatus() == 2) {
                showTextToast("歌单未审核通过，请重新编辑");
            } else if (playlist.isEditable() && playlist.getSyncStatus() > -1) {
                showTextToast("歌单正在审核中，请稍候");
            } else {
                GuestSpecialListEntity special = new GuestSpecialListEntity();
                special.setUserId(this.userId);
                special.setFavoriteCount(playlist.getFavoriteCount());
                special.setGlobalId(playlist.getGlobalId());
                special.setLikeTitle(KGPlayListDao.isMyFavorite(playlist),
                    String.format("%s喜欢的音乐", this.getHostNickname()));
                special.setDefaultTitle(KGPlayListDao.isDefaultFavorite(playlist),
                    String.format("%s的默认收藏", this.getHostNickname()));
                playlist.getListType();
                if (playlist.getListType() == 1) {
                    special.addFlag(2);
                    if (playlist.getSource() == 3
                        && this.userId == playlist.getObjectId()) {
                        BackgroundServiceUtil.trace(new TraceBuilder(EasyTraceEvent.TRACE_COLLECTED_PLAYLIST)
                            .setValue((long) playlist.getTypeFlag()));
                    }
                }

                if ((playlist.getLastIndex() == 1)
                    || playlist.getLastIndex() == 6) {
                    special.addFlag(4);
                }

                if (this.onlySongList) {
                    special.addFlag(5);
                }

                // The prepared entity is cached before any navigation branch runs, so it is stored
                // even when no page opens.
                this.playlistCache.putObject("personal_center_list_data_" + userId, special);
                // Only playlists with a non-negative list id and favorite count can navigate.
                if (playlist.getListId() >= 0 && playlist.getFavoriteCount() >= 0) {
                    Bundle bundle = new Bundle();
                    int theSource = playlist.getSource();
                    int specialId = playlist.getTypeFlag();
                    if (!isGuest2()) {
                        ApmReporter.getInstance().startSession("42127");
                        ApmReporter.getInstance().putParam("42127", "tab", PlaylistTabHelper.getTabName(playlist.getListType(), playlist.getListName()));
                        if (playlist.getShareStatus() > 0 || com.zaltatro.android.mymusic.playlist.PlaylistActions.isPrivatePlaylist(playlist)) {
                            com.zaltatro.android.mymusic.playlist.PlaylistActions.handleInvalidPlaylistClick(this.getContext(), playlist, this.adapter4, this.getPageKey(), this.getSourcePath());
                            return;
                        }

                        if (playlist.isCollected() || com.zaltatro.android.mymusic.playlist.PlaylistActions.isCollectedPlaylist(playlist.getListType(), playlist.getListName())) {
                            if (DebugLog.enabled) {
                                DebugLog.trace("zhpu_nav", "globalid: " + playlist.getGlobalId());
                            }
                            if (theSource == 2) {
                                bundle =
                                    com.zaltatro.android.mymusic.playlist.PlaylistActions.buildGuestListBundle(playlist, special);
                                bundle.putString("end_fo", sourcePageSuffix + (!createdPlaylistIds.containsKey(playlist.getGlobalId()) ? "/收藏的歌单" : playlistFlag));
                                startFragment(AlbumDetailFragment.class, bundle);
                            } else {
                                bundle = com.zaltatro.android.mymusic.playlist.PlaylistActions.buildSpecialListBundleNoKey(1, isGuestView, playlist);
                                bundle.putString("end_fo", sourcePageSuffix + (!createdPlaylistIds.containsKey(playlist.getGlobalId()) ? "/收藏的歌单" : playlistFlag));
                                startFragment(SpecialDetailFragment.class, bundle);
                            }

                            // A deleted flag on a collected playlist is cleared and the row is
                            // deleted in the background.
                            if (playlist.isDeleted()) {
                                playlist.setDeleted(false);
                                deletePlaylistFromDb(playlist);
                            }
                        } else {
                            // An offline playlist that is published with pubStatus 2 is marked
                            // online again and saved.
                            if (playlist.isOffline() && playlist.getPubType() != 0
                                && playlist.getPubStatus() == 2) {
                                playlist.setOffline(false);
                                savePlaylistToDb(playlist);
                            }

                            bundle = com.zaltatro.android.mymusic.playlist.PlaylistActions.buildPlaylistBundle(playlist);
                            bundle.putBoolean("from_personal_center", true);
                            bundle.putParcelable("personal_center_list_data_", special);
                            bundle.putString("key_custom_identifier", "个人中心" + (playlist.getListType() == 0 ? "/自建歌单" : "/收藏歌单") + idFlag);
                            bundle.putString("end_fo", sourcePageSuffix + (!createdPlaylistIds.containsKey(playlist.getGlobalId()) ? "/收藏的歌单" : playlistFlag));
                            startFragment(MyCloudMusicListFragment.class, bundle);
                        }

                    } else if (playlist.getFavoriteCount() != 0) {
                        if (1 != theSource && 3 != theSource && 5 != theSource) {
                            if (2 == theSource) {
                                bundle =
                                    com.zaltatro.android.mymusic.playlist.PlaylistActions.buildGuestListBundle(playlist, special);
                                bundle.putString("end_fo", sourcePageSuffix + (!createdPlaylistIds.containsKey(playlist.getGlobalId()) ? "/收藏的歌单" : playlistFlag));
                                startFragment(AlbumDetailFragment.class, bundle);
                            }

                        } else {
                            bundle.putInt("activity_index_key", 19);
                            bundle.putString("title_key", playlist.getListName());
                            bundle.putInt("list_id", playlist.getOriginId());
                            bundle.putInt("playlist_id", playlist.getListId());
                            bundle.putString("playlist_name", playlist.getListName());
                            bundle.putInt("source_type", 3);
                            bundle.putLong("list_user_id", playlist.getObjectId());
                            bundle.putInt("list_type", 2);
                            bundle.putInt("specialid", specialId);
                            bundle.putInt("cloudListId", playlist.getFavoriteCount());
                            bundle.putLong("cloudUserId", playlist.getObjectId());
                            bundle.putString("playlist_name", playlist.getListName());
                            bundle.putInt("list_source", theSource);
                            bundle.putParcelable("personal_center_list_data_", special);
                            if (this.onlySongList) {
                                getArguments().putString("key_custom_identifier", "个人中心/发布歌单" + idFlag);
                            } else {
                                String playlistWord = playlist.getListType() == 0 ? "/自建歌单" : "/收藏歌单";
                                idFlag = isGuestView ? "/客态" : "/主态";
                                getArguments().putString("key_custom_identifier", "个人中心" + (playlistWord) + idFlag);
                            }
                            bundle.putString("global_collection_id", playlist.getGlobalId());
                            bundle.putString("end_fo", sourcePageSuffix + (createdPlaylistIds.containsKey(playlist.getGlobalId()) ? "/创建的歌单" : "/收藏的歌单"));
                            startFragment(SpecialDetailFragment.class, bundle);
                        }

                    }
                }
            }
        }

    }

    /**
     * Matches records whose getTimestamp() equals the user id. Progress 1 sets the status from
     * getMaxProgress() and adds a fan. Progress 2 resets the status to -1 and removes a fan. Fan
     * counts change only when the record is valid, and a count that isn't loaded yet triggers a
     * reload.
     */
    public void onEventMainThread(ProgressRecord record) {
        if (record != null && record.getTimestamp() == userId) {
            if (record.getProgress() == 1) {
                setFollowStatus(record.getMaxProgress());
                //如果该用户是有效用户
                if (record.isValid()) {
                    if (fansCount < 0) {
                        loadFansCount();
                    } else {
                        fansCount++;
                        headView.setFansCount(CountTextFormatter.formatCountWithSuffix(Math.max(fansCount, 0), true));
                    }
                }
            } else if (record.getProgress() == 2) {
                setFollowStatus(-1);
                //如果该用户是有效用户
                if (record.isValid()) {
                    if (fansCount < 0) {
                        loadFansCount();
                    } else {
                        fansCount--;
                        headView.setFansCount(CountTextFormatter.formatCountWithSuffix(Math.max(fansCount, 0), true));
                    }
                }
            }
        }

    }

    /**
     * Status 1 means followed and status 2 means not followed, matching the checks in
     * updateFollowButton.
     */
    public void onEventMainThread(SingerFollowEvent event) {
        if (event.getSingerId() == this.getUserId()) {
            setFollowStatus(event.isFocus() ? 1 : 2);
        }

    }

    /**
     * Applies only to events whose getTime() equals the user id. getCount() is matched against
     * each item's origin id, and getPlaylistId() becomes that item's song count. Only the first
     * matching item whose count differs is updated, and the long value is narrowed to int.
     */
    public void onEventMainThread(PlaylistCountEvent event) {
        if (event != null && this.adapter4 != null && this.adapter4.getDisplayList() != null && this.adapter4.getDisplayList().size() > 0) {

            if (event.getTime() != userId) {
                return;
            }
            int totalCount = this.adapter4.getCount();
            int playlistId = event.getCount();
            long favoriteCount = event.getPlaylistId();
            boolean isCountChanged = false;

            for (int i = 0; i < totalCount; ++i) {
                Playlist std = this.adapter4.getPlaylistAt(i);
                if (std != null && std.getOriginId() == playlistId && std.getSongCount() != favoriteCount) {
                    std.setSongCount((int) favoriteCount);
                    isCountChanged = true;
                    break;
                }
            }

            if (isCountChanged) {
                this.adapter4.notifyDataSetChanged();
            }
        }

    }

    /**
     * The bottom margin follows the visibility of the fee bar. The footer is re-measured because
     * its free space depends on that margin.
     */
    public void onEventMainThread(MusicFeeEvent event) {
        if (this.recyclerView3 != null) {
            ((RelativeLayout.LayoutParams) this.recyclerView3.getLayoutParams()).bottomMargin = PlayerUtils.calculateBottomOffset(this.getContext(), true, event.isVisible(), false, false);
            this.recyclerView3.requestLayout();
            adjustFooterHeight();
        }

    }

    /**
     * Adds or removes one collect for this user. If the result goes negative, the cached flag is
     * reset and the count reloads when the network is usable; otherwise the header shows the
     * stored count.
     */
    public void onEventMainThread(ListItemInfo info) {
        DebugLog.log("wwhPlaylistExpert", "userId:" + info.timestamp + " ** thisUid :" + this.getUserId() + " ** isFav:" + info.selected);
        if (info.timestamp > 0L && info.timestamp == this.getUserId() && masterInfo != null) {
            masterInfo.setCollectCount(info.selected ? masterInfo.getCollectCount() + 1 : masterInfo.getCollectCount() - 1);
            if (masterInfo.getCollectCount() >= 0) {
                headView.setCollectCount(CountTextFormatter.formatCountWithSuffix(masterInfo.getCollectCount(), true));
            } else {
                isCollectCountLoaded = false;
                if (DisplayUtils.isNetworkUsable() && UserPrefs.isNetworkReady()) {
                    loadCollectCount();
                } else {
                    updateCollectCount();
                }
            }
        }
    }

    /**
     * Listens for login success and logout; onDestroyView unregisters the receiver.
     */
    private void registerLoginReceiver() {
        loginReceiver = new LoginStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.register(loginReceiver, filter);
    }

    /**
     * Holds the fragment weakly and checks isAlive, so a late broadcast never touches a destroyed
     * fragment. Both actions reload the fan count and follow status.
     */
    static class LoginStateReceiver extends BroadcastReceiver {
        private WeakReference<PlaylistExpertDetailFragment> fragmentRef;

        public LoginStateReceiver(PlaylistExpertDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            PlaylistExpertDetailFragment fragment = this.fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                String action = intent.getAction();
                if (DebugLog.enabled) {
                    DebugLog.trace("zhpu_ppp", "action " + action);
                }

                if ("com.zaltatro.android.user_login_success".equals(action) || "com.zaltatro.android.user_logout".equals(action)) {
                    fragment.loadFansCount();
                }
            }
        }
    }

    private BroadcastReceiver loginReceiver = null;

    /**
     * Top-strip selection scrolls the list and moves the header strip. Only tab 1 replays
     * onScrolled right away; tabPositionTask covers the rest after layout.
     */
    @Override
    public void onTabSelected(int position) {
        scrollToTab(position);
        tabView.setScrollPosition(position, 0.0F, 0);
        headView.setCurrentTab(position);
        if (position == 1) {
            scrollListener3.onScrolled(recyclerView3, 0, 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors initViews by unregistering the bus and receiver, releasing the tracker,
        // cancelling provider requests and dropping the cached drawable.
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregister(loginReceiver);
        if (this.exposureTracker != null) {
            this.exposureTracker.release();
        }
        if (this.playlistProvider != null) {
            this.playlistProvider.cancelRequests();
        }
        backgroundDrawable = null;
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        getTitleDelegate().getBackButton().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), PorterDuff.Mode.SRC_IN);
        if (adapter4 != null) {
            if (DebugLog.enabled) {
                DebugLog.trace("zhpu_notify", " onSkinAllChanged");
            }
            adapter4.notifyDataSetChanged();
        }
        // The gradient flag must be refreshed before refreshSkin, because refreshSkin rebuilds the
        // background drawable from it.
        useGradientBackground = SkinUtils.isGradientSkin() || SkinUtils.isTextureSkin();
        refreshSkin();
        ScrollFadeController titleHelper = titleOffsetHelper;
        // Re-applies the title helper's current minimum alpha so the title bar picks up the new
        // skin colours.
        titleHelper.setMinAlpha(titleHelper.getMinAlpha());
    }

    private void refreshSkin() {
        // Default and custom skins get a flat colour; other skins use the main skin drawable.
        if (SkinUtils.isDefaultSkin() || SkinUtils.isCustomSkin()) {
            rootView.setBackgroundColor(getResources().getColor(com.zaltatro.common.R.color.playlist_expert_item_bg));
        } else {
            rootView.setBackgroundDrawable(SkinManager2.getInstance().getSkinDrawable(SkinResourceType.MAIN));
        }
        // Outline for the follow button: a 0.5dp stroke in the title colour, a transparent fill
        // and a 13dp corner radius.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(DisplayUtils.dipToPx(0.5F), SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        drawable.setColor(0);
        drawable.setCornerRadius(DisplayUtils.dipToPx(13));
        followButton.setBackgroundDrawable(drawable);
        tabView.updateSkin();
        tabView.setTabIndicatorColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        // Cleared before createBackgroundDrawable so the tab strip and count label share one
        // drawable rebuilt for the new skin.
        backgroundDrawable = null;
        headView.updateSkin();
        tabView.setBackgroundDrawable(createBackgroundDrawable());
        if (!isTabPagingEnabled) {
            countTextView.setBackgroundDrawable(createBackgroundDrawable());
        }
    }

    @Override
    public void onPageHide() {

        if (adapter4 != null) {
            if (DebugLog.enabled) {
                DebugLog.trace("zhpu_notify", " onSkinAllChanged");
            }
            adapter4.notifyDataSetChanged();
        }
    }

    /**
     * Deletes by list id on an io thread, posts a change event, then refreshes the adapter on the
     * main thread.
     */
    private void deletePlaylistFromDb(Playlist playlist) {
        Observable.just(playlist).subscribeOn(Schedulers.io()).map(new Func1<Playlist, Object>() {
            @Override
            public Object call(Playlist playlist) {
                KGPlayListDao.deletePlaylist(playlist.getListId());
                EventBus.getDefault().post(new PlaylistChangedEvent());
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                adapter4.notifyDataSetChanged();
            }
        });
    }

    /**
     * Saves the updated playlist on an io thread, posts a change event, then refreshes the adapter
     * on the main thread.
     */
    private void savePlaylistToDb(Playlist playlist) {
        Observable.just(playlist).subscribeOn(Schedulers.io()).map(new Func1<Playlist, Object>() {
            @Override
            public Object call(Playlist playlist) {
                KGPlayListDao.updatePlaylist(playlist);
                EventBus.getDefault().post(new PlaylistChangedEvent());
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                adapter4.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns 1 for default and light skins and 3 for all others.
     */
    @Override
    public int getStatusBarActionType() {
        if (SkinUtils.isDefaultSkin() || SkinUtils.isLightSkin()) {
            return 1;
        } else {
            return 3;
        }
    }

    /**
     * Built once and cached. Gradient skins scale screen width and display height by bitmap height
     * over screen height. Example: bitmap height 960 on a 1920 screen gives 0.5, so width 1080
     * becomes 540. Other skins scale the skin bitmap to display size; a missing or recycled bitmap
     * returns null.
     */
    private Drawable createBackgroundDrawable() {
        if (backgroundDrawable == null) {
            if (useGradientBackground) {
                int screen_width = screenWidth;
                int screen_height = DisplayUtils.getDisplayHeight();
                int bm_height = SkinManager2.getInstance().getSkinBitmap(SkinResourceType.MAIN).getHeight();
                int[] s = DisplayUtils.getScreenSize(KGCommonApplication.getContext());
                int gradient_width = (int) (screen_width * (bm_height * 1.0f / s[1]));
                int gradient_height = (int) (screen_height * (bm_height * 1.0f / s[1]));
                int[] colors = new int[]{0, gradient_width};

                if (backgroundDrawable == null) {
                    backgroundDrawable = new SkinGradientDrawable(colors, gradient_height);
                } else {
                    ((SkinGradientDrawable) backgroundDrawable).update(colors[0], colors[1], gradient_height);
                }
            } else {
                Bitmap bitmap = SkinManager2.getInstance().getSkinDrawable(SkinResourceType.MAIN).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    Bitmap background = Bitmap.createScaledBitmap(bitmap, DisplayUtils.getDisplayWidth(getContext()), DisplayUtils.getDisplayHeight(), true);
                    backgroundDrawable = new BitmapDrawable(background);
                }
            }
        }
        return backgroundDrawable;
    }

    @Override
    public void onPlaylistDeleted(Playlist playlist) {
    }

    @Override
    public void onCountChanged(int count) {
    }

    /**
     * Always reports guest mode. updateFollowButton therefore shows the follow control, and
     * openPlaylist takes the guest navigation path.
     */
    @Override
    public boolean isGuest2() {
        return true;
    }

    @Override
    public boolean hasPlayingBar() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Any throwable from click collection is swallowed so click handling always runs.
        try {
            DataCollector.getInstance().recordClick(view);
        } catch (Throwable throwable) {
        }
        this.handleClick(view);
    }
}
