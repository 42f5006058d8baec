/*
 * Builds a user's profile page as a vertical list of sections (recent-week listening, three
 * playlist groups, comments, KTV, short videos, videos, music photos, live works and others), each
 * driven by a BaseGuestHeadDelegate. onCreate reads the arguments, initDelegates builds the
 * delegates and the list and sets contentReady, setUserVisibleHint sets mainInfoReady, and
 * setGuestUserInfo sets userInfoReady; tryStartLoad runs loadNetData once all three are true.
 * Delegates report back through onLoadResult, onLoadEmpty and onLoadFail, which add or drop
 * adapter rows, switch the loading, retry and empty views, and report status. A jump request waits
 * for its sections to settle, then scrolls to one section and flashes it. EventBus events and
 * broadcasts reload playlists, and section exposure is reported two seconds after scrolling stops.
 */
package com.zaltatro.android.userCenter.newest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.event.CommentReplyEvent;
import com.zaltatro.android.app.msgchat.revenuechat.adapter.RevenueChatAdapter;
import com.zaltatro.android.app.player.comment.event.CommentPostedEvent;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.mainv2.expose.RecycleViewExposeDelegate;
import com.zaltatro.android.audiobook.mainv2.expose.UserCenterExposeCollector;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistChangedEvent;
import com.zaltatro.android.mymusic.playlist.postrecord.event.PostRecordCountEvent;
import com.zaltatro.android.mymusic.playlist.cloudremove.CloudRemoveEvent;
import com.zaltatro.android.netmusic.discovery.flow.zone.ZoneArticleUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.recentweek.GuestListenRankMainFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.adapter.UserCenterSongTagAdapter;
import com.zaltatro.android.userCenter.event.PlaylistUpdateEvent;
import com.zaltatro.android.userCenter.event.PlaylistsEvent;
import com.zaltatro.android.userCenter.guesthead.AbsGuestPlayListDelegate;
import com.zaltatro.android.userCenter.guesthead.BaseGuestHeadDelegate;
import com.zaltatro.android.userCenter.guesthead.FavGuestPlayListDelegate;
import com.zaltatro.android.userCenter.guesthead.GuestKtvHead;
import com.zaltatro.android.userCenter.guesthead.GuestKuqunDelegate;
import com.zaltatro.android.userCenter.guesthead.GuestLiveWorksCard;
import com.zaltatro.android.userCenter.guesthead.GuestMusicPhotoDelegate;
import com.zaltatro.android.userCenter.guesthead.GuestShortVideoSection;
import com.zaltatro.android.userCenter.guesthead.GuestShortVideoTab;
import com.zaltatro.android.userCenter.guesthead.GuestVideoWorksView;
import com.zaltatro.android.userCenter.guesthead.MineGuestPlayListDelegate;
import com.zaltatro.android.userCenter.guesthead.NewGuestBottomDelegate;
import com.zaltatro.android.userCenter.guesthead.NewGuestRecentWeekDelegate;
import com.zaltatro.android.userCenter.guesthead.NewUserCommentEntryDelegate;
import com.zaltatro.android.userCenter.guesthead.PostGuestPlayListDelegate;
import com.zaltatro.android.userCenter.guesthead.RadioSectionCard;
import com.zaltatro.android.userCenter.guestpage.GuestMusicPhotoListFragment;
import com.zaltatro.android.userCenter.guestpage.songlist.PlaylistAdapter;
import com.zaltatro.android.userCenter.guestpage.songlist.GuestSongListPresenter;
import com.zaltatro.android.userCenter.guestpage.songlist.PlaylistNavigator;
import com.zaltatro.android.userCenter.guestpage.songlist.UserCenterPlayListMainFragment;
import com.zaltatro.android.userCenter.newest.entity.GuestHeadHolder;
import com.zaltatro.android.userCenter.newest.entity.StatusPage;
import com.zaltatro.android.userCenter.newest.entity.UserCenterMusicPhotoInfoEntity;
import com.zaltatro.android.userCenter.newest.entity.UserInfoDetail;
import com.zaltatro.android.userCenter.newest.event.EmptyEventL;
import com.zaltatro.android.userCenter.newest.view.UserCenterSongTagRecylerView;
import com.zaltatro.android.userCenter.shortvideo.UserShortVideoFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.userCenter.UserCenterInfo;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.PlayerOpus;
import com.zaltatro.common.userCenter.UserDetail;
import com.zaltatro.common.userCenter.VideoListResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.ShortVideoConfig;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.mymusic.cloudtool.CoverUpdater;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.shortvideo.play.SvPlayJumper;
import com.zaltatro.shortvideoplay.shortvideo.usercenter.entity.SvpLvOpus;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Every section delegate is given this fragment as its GuestItemCallback, so each section's load
 * outcome arrives at onLoadResult, onLoadEmpty or onLoadFail.
 */
@FragmentId(value = 239518362)
public class NewUserCenterSongListFragment extends UserCenterBaseFragment implements BaseGuestHeadDelegate.GuestItemCallback {
    /**
     * Holds one GuestHeadHolder row per section that loaded content. Rows are added in
     * onLoadResult and removed in onLoadEmpty, and the adapter also carries the loading, retry and
     * empty states.
     */
    private UserCenterSongTagAdapter adapter3;
    private PostGuestPlayListDelegate postPlayListDelegate;
    private MineGuestPlayListDelegate minePlayListDelegate;
    private FavGuestPlayListDelegate favPlayListDelegate;
    private NewGuestBottomDelegate bottomDelegate;
    private NewGuestRecentWeekDelegate recentWeekDelegate;
    /**
     * Go by each field's type rather than its name when tracing: kuqunDelegate holds the
     * GuestKtvHead, followDelegate the GuestLiveWorksCard, guestListDelegate the RadioSectionCard
     * and liveDelegate the GuestKuqunDelegate.
     */
    private GuestKtvHead kuqunDelegate;
    private GuestLiveWorksCard followDelegate;
    private RadioSectionCard guestListDelegate;
    private GuestKuqunDelegate liveDelegate;
    private GuestVideoWorksView videoDelegate;
    private GuestShortVideoSection liveOpusDelegate;
    private GuestShortVideoTab shortVideoDelegate;
    private GuestMusicPhotoDelegate musicPhotoDelegate;
    private NewUserCommentEntryDelegate commentEntryDelegate;
    private Menu menu;

    /**
     * Built in a fixed order by initGuestDelegates. That order sets the order of loading in
     * loadNetData, and the list is also scanned for the all-empty and all-failed checks and walked
     * on release.
     */
    private ArrayList<BaseGuestHeadDelegate> guestDelegates = new ArrayList<>();


    /**
     * Read from the "extra_from_source" argument, defaulting to 0; a value of 44 is sent as "1" in
     * the page-show event and any other value as "2".
     */
    private int fromSource;
    /**
     * Section type to scroll to once sections have settled, or -1 for none. checkNeedJump resets
     * it to -1 after the jump has been handled.
     */
    private int jumpPosition = -1;
    /**
     * Set at the end of initDelegates, once the list and the delegates exist.
     */
    private boolean contentReady = false;
    /**
     * Set by setGuestUserInfo, or by the retry click when guest info is already present.
     */
    private boolean userInfoReady = false;
    int firstVisiblePos = 0;
    int lastVisiblePos = 0;
    /**
     * Page number of the scroll offset, from integer division: an offset of 2500 in a list 1000
     * high gives 2. It stays 0 while the list height is 0.
     */
    int scrollPageIndex = 0;
    /**
     * Section types already exposed, stored as the string form of the holder index, so each type
     * is exposed at most once for the life of this fragment.
     */
    private CopyOnWriteArraySet<String> exposedTypes = new CopyOnWriteArraySet<>();
    /**
     * Supplied by the host through setListener. The live-works card's clicks are forwarded only
     * while this is non-null.
     */
    private LiveWorksListener listener;

    /** Takes the live-works card's clicks: its "more" with the user and card index, and one work. */
    public interface LiveWorksListener {
        /**
         * userId is this page's user, and index comes from the clicked card's UserCenterInfo.
         */
        void onMoreClicked(long userId, int index);

        void onWorkClicked(long workId);
    }

    /**
     * Accepts null, which stops the forwarding of live-works clicks.
     */
    public void setListener(LiveWorksListener listener) {
        this.listener = listener;
    }

    public LiveWorksListener getListener() {
        return listener;
    }


    /**
     * Shared by all three playlist delegates. A click opens the playlist, and edit, delete and
     * collect go to the presenter once it exists.
     */
    private PlaylistAdapter.PlaylistActionListener playListItemListener = new PlaylistAdapter.PlaylistActionListener() {
        @Override
        public void onItemClicked(DelegateFragment parent, Playlist p) {
            PlaylistNavigator.openPlaylist(NewUserCenterSongListFragment.this, getHostNickname(), userId, p);
        }

        @Override
        public void onFeedbackRequested(Playlist p) {

            // songListManager is created in initDelegates, so actions that arrive earlier are
            // dropped.
            if (songListManager != null) {
                songListManager.editPlaylist(p);
            }
        }

        @Override
        public void onDeleteRequested(Playlist p) {
            if (songListManager != null) {
                songListManager.deletePlaylist(p);
            }
        }

        @Override
        public void onAddSongRequested(Playlist p) {
            if (songListManager != null) {
                songListManager.collectPlaylist(p);
            }
        }
    };
    /**
     * Shared by the three playlist delegates. "More" opens the full playlist screen, and search
     * creates a playlist under the typed name.
     */
    private AbsGuestPlayListDelegate.ListDelegateCallback playListListener = new AbsGuestPlayListDelegate.ListDelegateCallback() {
        @Override
        public void onMoreClick(int index) {
            Bundle bundle = new Bundle();
            // Copies every fragment argument so that the opened screen sees the same user and
            // source.
            bundle.putAll(getArguments());
            // index picks which page of the playlist screen is shown first.
            bundle.putInt("default_page", index);
            // No null check is needed here: songListManager is assigned before initGuestDelegates
            // creates the delegates that can call this.
            bundle.putParcelableArrayList("play_list_data_min", songListManager.getRegularPlaylists());
            bundle.putParcelableArrayList("play_list_data_fav", songListManager.getSubscribedPlaylists());
            bundle.putParcelableArrayList("play_list_data_multi", songListManager.getSpecialPlaylists());
            startFragment(UserCenterPlayListMainFragment.class, bundle);
        }

        @Override
        public void onSearch(String name) {
            if (songListManager != null) {
                songListManager.addPlaylist(name);
            }
        }
    };
    /**
     * Created in initDelegates and released in onDestroyView. It loads the regular, subscribed and
     * special playlists and pushes them into the PlaylistView below.
     */
    private GuestSongListPresenter songListManager;
    private BroadcastReceiver songListReceiver = null;
    /**
     * 1 means this tab is the selected one. Cover sync, list exposure and the jump scroll all need
     * this value.
     */
    private int tabState;
    /**
     * Section types still outstanding before a jump may happen; null means there is nothing to
     * wait for.
     */
    private HashSet<Integer> jumpWaitTypes = null;
    /**
     * The pending debounced exposure task, cancelled whenever a newer one is scheduled.
     */
    private Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ayk, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle.
        jumpPosition = getArguments().getInt("extra_ucenter_jump_pos", -1);
        fromSource = getArguments().getInt("extra_from_source", 0);
        // Must come after jumpPosition is read, because the wait set is built from it.
        initJumpWaitTypes();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view has to exist first, because initDelegates finds the RecyclerView in it.
        initDelegates();
    }

    private void registerEventBus() {
        // Any exception from registering, for example a repeated registration, is printed and
        // ignored.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set in onFragmentResume and cleared in onFragmentPause; it is one of the conditions for
     * syncCloudMusicIfVisible.
     */
    private boolean fragmentResumed;//这个fragment是否onFragmentResume过

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Only ever set to true here. A later call with false still passes the check below and
            // reaches tryStartLoad.
            mainInfoReady = isVisibleToUser;
            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.USER_CENTER_VISIBLE).
                    setSvar1(!isGuest2() ? "主态" : "客态").setSvar2("" + userId));
        }
        // Runs whether or not the page is visible; the method checks its own conditions.
        syncCloudMusicIfVisible();

        if(isVisibleToUser){
            // The second value is "1" on the owner's own page and "2" on a guest view; the third
            // is "1" only when fromSource is 44.
            UmsAgent.onEventWithTwoParams(getContext(), "fx_cc_ucenter_show", "",
                    !isGuest2() ? "1" : "2",
                    fromSource == 44 ? "1" : "2");
        }

        if (!mainInfoReady) {
            return;
        }

        // tryStartLoad itself returns early if data already loaded or another flag is still false.
        tryStartLoad();

        exposeVisibleItemsDebounced();
    }

    /**
     * Starts the network load at most once per successful start, and only when contentReady,
     * userInfoReady and mainInfoReady are all true. Any of the three setters may be the one that
     * completes the set.
     */
    private void tryStartLoad() {
        if (loaded) {
            return;//已经加载完数据，就直接return不执行了
        }
        if (contentReady && userInfoReady && mainInfoReady) {
            //当前数据和UI都已经准备好
            if (isGuest2() && !NetworkUtils.isNetworkAvailable(getActivity())) {
                showEmptyState();
                return;
            }
            if(isGuest2()) {
                // showLoadFailed shows the loading spinner, and only while the adapter has no
                // rows.
                showLoadFailed();
            }
            // Set before loadNetData so that a callback arriving during the load cannot start a
            // second one; onLoadFail resets it when every section fails.
            loaded = true;
            loadNetData();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        syncCloudMusicIfVisible();

        // Exposure tracking resumes as active only when this tab is selected and the fragment is
        // on top.
        if (audioDelegate != null)
            audioDelegate.onResume(this.tabState == 1 && ExposeHelper.isFragmentOnTop(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioDelegate != null)
            audioDelegate.onPause();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Set before the sync check, which needs this flag to be true.
        fragmentResumed = true;
        syncCloudMusicIfVisible();

        if (audioDelegate != null)
            audioDelegate.onParentPageSelect(this.tabState == 1);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        fragmentResumed = false;
        if (audioDelegate != null)
            audioDelegate.onFragmentPause();
    }

    /**
     * Calls super.onTabChanged rather than this class's onTabChanged, because that override calls
     * back into this method and would recurse.
     */
    public void onTabChanged2(int i) {
        super.onTabChanged(i);
        tabState = i;

        syncCloudMusicIfVisible();

        if (audioDelegate != null)
            audioDelegate.onParentPageSelect(this.tabState == 1);
    }

    /**
     * 主态下，页面在前台且当前在该tab时，刷新收藏歌单封面
     */
    private void syncCloudMusicIfVisible() {
        // Refreshes only on the owner's page, when the fragment is resumed in both senses and its
        // tab is selected; otherwise this does nothing.
        if (isResumed() && fragmentResumed && tabState == 1 && !isGuest2()) {
            CoverUpdater.updateFavoritePlaylistCover();
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
    }

    /**
     * Sets up the playlist presenter, the list, its adapter and scroll handling, and every section
     * delegate, then marks contentReady and tries to load.
     */
    @Override
    public void initDelegates() {
        // The frame's own delegates (title, list, tabs) are set up first, then the page's.
        super.initDelegates();
        // Both registrations are undone in onDestroyView.
        registerEventBus();
        registerReceiver();
        // Created before initGuestDelegates because the playlist callbacks attached there call
        // into it.
        songListManager = new GuestSongListPresenter(this, userId);
        songListManager.setView(new GuestSongListPresenter.PlaylistView() {
            @Override
            public String getNickname() {
                return getHostNickname();
            }

            @Override
            public void onPlaylistsLoaded(ArrayList<Playlist> regularPlaylist, ArrayList<Playlist> fav, ArrayList<Playlist> multiPlaylist) {
                if (favPlayListDelegate != null) {
                    favPlayListDelegate.setData(fav);
                }
                if (minePlayListDelegate != null) {
                    minePlayListDelegate.setData(regularPlaylist);
                }
                if (postPlayListDelegate != null) {
                    postPlayListDelegate.setData(multiPlaylist);
                }

                //EventBus 传递数据给子fragment
                PlaylistsEvent playlistsEvent = new PlaylistsEvent(userId, regularPlaylist, fav, multiPlaylist);
                EventBus.getDefault().post(playlistsEvent);
            }

            @Override
            public void updateCounts(int fav, int collect) {
                if (minePlayListDelegate != null) {
                    minePlayListDelegate.setCollectCount(collect);
                }
                if (postPlayListDelegate != null) {
                    postPlayListDelegate.setCollectCount(fav);
                }
            }

            @Override
            public void showContent() {
                if (minePlayListDelegate != null) {
                    minePlayListDelegate.notifyDataSetChanged();
                }
                if (postPlayListDelegate != null) {
                    postPlayListDelegate.notifyDataSetChanged();
                }
                if (favPlayListDelegate != null) {
                    favPlayListDelegate.notifyDataSetChanged();
                }
            }

            @Override
            public void showEmptyView() {
                if (favPlayListDelegate != null) {
                    favPlayListDelegate.setupLoadFail();
                }
                if (minePlayListDelegate != null) {
                    minePlayListDelegate.setupLoadFail();
                }
                if (postPlayListDelegate != null) {
                    postPlayListDelegate.setupLoadFail();
                }
            }

            @Override
            public void onPlaylistRemoved(Playlist playlist, boolean isSubscribedAlbum) {
                showSuccessedToast("删除成功");
                if (isSubscribedAlbum && bottomDelegate != null) {
                    bottomDelegate.decreaseMultiPlaylistCount();
                }
            }

            @Override
            public void onCreatedCountChanged(final int size) {
                if (postPlayListDelegate != null) {
                    postPlayListDelegate.showTotalCount(size);
                }
                if (bottomDelegate != null) {
                    postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bottomDelegate.setMultiPlaylistTotalCount(size);
                        }
                    });
                }
            }
        });
        playingDataCache = KeyValueStore.open(KGCommonApplication.getContext(), "personal_center_playing_list_data");
        // recyclerView and layoutManager are inherited fields; the list must be found before the
        // delegates and adapter are attached to it.
        recyclerView = (RecyclerView) findViewById(R.id.ih0);
        // initGuestDelegates dereferences getGuestUserInfo(), so guest info must already be set on
        // the base class when this runs.
        initGuestDelegates();
        adapter3 = new UserCenterSongTagAdapter(this);
        // Handles the retry button. With no network it does nothing. Otherwise it marks user info
        // ready when present and calls tryStartLoad, which reloads because loaded is still false
        // after an offline start or an all-fail result.
        adapter3.setExternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Click collection errors are swallowed so that the retry itself still runs.
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {

                }
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    return;
                }
                if (getGuestUserInfo() != null) {
                    userInfoReady = true;
                }
                tryStartLoad();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter3);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // findFirstVisibleItemPosition returns -1 on an empty list, so both positions
                    // are clamped to 0.
                    firstVisiblePos = Math.max(layoutManager.findFirstVisibleItemPosition(), 0);
                    lastVisiblePos = Math.max(layoutManager.findLastVisibleItemPosition(), 0);
                    int y = NewUserCenterSongListFragment.this.recyclerView.computeVerticalScrollOffset();
                    scrollPageIndex = 0;
                    if (NewUserCenterSongListFragment.this.recyclerView.getMeasuredHeight() != 0) {
                        scrollPageIndex = y / NewUserCenterSongListFragment.this.recyclerView.getMeasuredHeight();
                    }
                    // Exposure is reported only after scrolling has stopped for two seconds;
                    // playlist exposure runs at once.
                    exposeVisibleItemsDebounced();

                    exposePlaylists();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });


        // A guest view with no network shows the retry state before anything loads.
        if (!checkNetwork() && isGuest2()) {
            showEmptyState();
        }

        // On the owner's page, cached section data is shown before the network load starts.
        loadLocalDelegates();

        // contentReady is set only after the list and delegates are fully built, then the load is
        // attempted in case the other two flags are already true.
        contentReady = true;
        tryStartLoad();

        // Created after the load attempt, so onResume, onPause and the other lifecycle calls check
        // it for null.
        audioDelegate = new RecycleViewExposeDelegate();
        audioDelegate.attachCollector(new UserCenterExposeCollector(getSourcePath(), recyclerView), recyclerView);
    }

    /**
     * Debounces by cancelling the previous task before scheduling a new one, so only the last call
     * within two seconds fires. Calls at 0 s and 1.5 s give a single run at 3.5 s.
     */
    private void exposeVisibleItemsDebounced() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // 停止滚动2秒后再统计可见模块的曝光
        subscription = rx.Observable.just(Integer.valueOf(1))
                .delay(2000L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object integer) {
                        exposeVisibleRange((Integer) integer);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object throwable) {
                        ((Throwable) throwable).printStackTrace();
                    }
                });
    }

    /**
     * Recomputes the visible range, then exposes each visible section that maps to a known
     * delegate. Holder indexes 0, 1, 3, 4, 5, 6 and 8 are handled; any other index is skipped.
     */
    private void exposeVisibleRange(final Integer damper) {
        firstVisiblePos = Math.max(layoutManager.findFirstVisibleItemPosition(), 0);
        lastVisiblePos = Math.max(layoutManager.findLastVisibleItemPosition(), 0);
        int y = recyclerView.computeVerticalScrollOffset();
        scrollPageIndex = 0;
        if (recyclerView.getMeasuredHeight() != 0) {
            scrollPageIndex = y / recyclerView.getMeasuredHeight();
        }

        // Both positions are clamped to 0, so an empty list gives the range 0..0 and the
        // data-count check skips it.
        if (firstVisiblePos <= lastVisiblePos) {
            for (int visibleIndex = firstVisiblePos; visibleIndex <= lastVisiblePos; visibleIndex++) {
                // Positions at or beyond getDataCount() have no section holder and are skipped.
                if (adapter3.getDataCount() <= visibleIndex) {
                    continue;
                }
                GuestHeadHolder holder = adapter3.getItem(visibleIndex);

                switch (holder.getIndex()) {
                    case 0:
                        exposeItem(holder, recentWeekDelegate);
                        break;
                    case 4:
                        exposeItem(holder, favPlayListDelegate);
                        break;
                    case 3:
                        exposeItem(holder, minePlayListDelegate);
                        break;
                    case 5:
                        exposeItem(holder, postPlayListDelegate);
                        break;
                    case 6:
                        exposeItem(holder, kuqunDelegate);
                        break;
                    case 8:
                        exposeItem(holder, videoDelegate);
                        break;
                    case 1:
                        exposeItem(holder, bottomDelegate);
                        break;
                }

            }
        }
    }

    /**
     * Exposes a section once per type, and only when the top edge of its root view lies strictly
     * between 0 and the screen height. A view whose top is at 0 or above the screen is not
     * counted, even if part of it shows.
     */
    private void exposeItem(GuestHeadHolder holder, BaseGuestHeadDelegate delegate) {
        if (delegate == null || holder == null || exposedTypes.contains(holder.getIndex() + "")) {
            return;
        }
        View root = delegate.getRootView();
        if (root == null) {
            return;
        }
        int[] location = new int[2];
        root.getLocationOnScreen(location);
        int screenHeight = DisplayUtils.getScreenHeight();
        boolean isViewVisible = location[1] > 0 && location[1] < screenHeight;
        if (isViewVisible) {
            delegate.expose();
            exposedTypes.add(holder.getIndex() + "");
        }
    }


    private void initGuestDelegates() {
        // Clearing first keeps a repeated call from listing delegates twice.
        guestDelegates.clear();

        recentWeekDelegate = new NewGuestRecentWeekDelegate(getContext(), getHostNickname(), userId);
        recentWeekDelegate.setOnGuestItemCall(new NewGuestRecentWeekDelegate.GuestItemCallback() {
            @Override
            public void onItemClick() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isMySelf", false);
                bundle.putLong("targetId", userId);
                bundle.putString("targetName", getHostNickname());
                bundle.putInt("total_listen_count", recentWeekDelegate.getWeekListenCount());
                startFragment(GuestListenRankMainFragment.class, bundle);
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.CLICK_LISTEN_RANK).
                        setSvar1(!isGuest2() ? "主态" : "客态").
                        setSvar1(isGuest2() ? "客态" : "主态").
                        setSvar2(isGuest2() ? "" + userId : ""));
            }
        });
        // Dereferences getGuestUserInfo() with no null check, so guest info must be present here.
        recentWeekDelegate.setNickName(getGuestUserInfo().getUserId(), isGuest2());

        // The bottom section exists only on the owner's page; on guest views bottomDelegate stays
        // null, and every use checks for that.
        if (!isGuest2()) {
            bottomDelegate = new NewGuestBottomDelegate(this, userId, entrance, onlySongList,
                    getGuestUserInfo().getUserId());
        }

        commentEntryDelegate = new NewUserCommentEntryDelegate(this, userId, getHostNickname());
        commentEntryDelegate.setCommentEntryPrepareListener(new NewUserCommentEntryDelegate.CommentEntryPrepareListener() {
            @Override
            public void onMoreClick() {
                NavigationUtils.startUserCommentFragment(NewUserCenterSongListFragment.this, getHostNickname(), userId);
                BackgroundServiceUtil.trace(new StatisticsEvent(getContext(), EasyTraceEvent.CLICK_COMMENT_MORE).
                        setSvar1(!isGuest2() ? "主态" : "客态").
                        setSvar2(isGuest2() ? "" + userId : ""));
            }
        });

        // The three playlist sections share the same two listeners declared above.
        minePlayListDelegate = new MineGuestPlayListDelegate(this, userId);
        favPlayListDelegate = new FavGuestPlayListDelegate(this, userId);
        postPlayListDelegate = new PostGuestPlayListDelegate(this, userId);

        minePlayListDelegate.setListDelegateInterface(playListListener);
        favPlayListDelegate.setListDelegateInterface(playListListener);
        postPlayListDelegate.setListDelegateInterface(playListListener);
        minePlayListDelegate.setOnItemClickListener(playListItemListener);
        favPlayListDelegate.setOnItemClickListener(playListItemListener);
        postPlayListDelegate.setOnItemClickListener(playListItemListener);


        kuqunDelegate = new GuestKtvHead(getContext(), userId);
        kuqunDelegate.setFragment(this);

        liveOpusDelegate = new GuestShortVideoSection(getContext(), userId);
        shortVideoDelegate = new GuestShortVideoTab(getContext(), userId);
        followDelegate = new GuestLiveWorksCard(getContext(), userId);
        guestListDelegate = new RadioSectionCard(getContext(), userId);
        guestListDelegate.setFragment(this);
        liveDelegate = new GuestKuqunDelegate(getContext(), userId);
        liveDelegate.setFragment(this);
        videoDelegate = new GuestVideoWorksView(getContext(), userId);
        musicPhotoDelegate = new GuestMusicPhotoDelegate(getContext(), userId);
        musicPhotoDelegate.setFragment(this);


        // Each KTV action does nothing while getGuestHead() is null.
        kuqunDelegate.setListener(new GuestKtvHead.KtvListener() {
            @Override
            public void onMoreClick() {
                if (getGuestHead() == null) {
                    return;
                }
                getGuestHead().openWorksList(userId);
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.CLICK_KTV_MORE).
                        setSvar1(!isGuest2() ? "主态" : "客态").
                        setSvar2(isGuest2() ? "" + userId : ""));
            }

            @Override
            public void onItemClick(PlayerOpus item) {
                if (getGuestHead() == null) {
                    return;
                }
                getGuestHead().openHonor(item.getOpusId(), userId, item.getOpusType(), item.getOpusName());
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.CLICK_KTV_ITEM).
                        setSvar1(!isGuest2() ? "主态" : "客态").
                        setSvar2(isGuest2() ? "" + userId : ""));
            }

            @Override
            public void onKtvUnavailable() {
                if (getGuestHead() == null) {
                    return;
                }
                // When KTV is unavailable, the head is told its works are shown.
                getGuestHead().onWorksShown();
            }
        });

        liveOpusDelegate.setListener(new GuestShortVideoSection.GuestShortVideoListener() {
            @Override
            public void onOpusSelected(List<OpusInfo> opus, int position, int pageSize, int pageIndex) {
                // Blocked clicks and null lists are ignored.
                if (MusicFeeUtils.isClickBlocked()) {
                    return;
                }
                if (opus == null) {
                    return;
                }

                // A new ArrayList is built so the Bundle holds its own list rather than the
                // delegate's.
                List<OpusInfo> tmp = new ArrayList<>(opus);

                Bundle bundle = new Bundle();
                bundle.putInt("key.from", 29);
                bundle.putParcelableArrayList("key.videos.list", (ArrayList) tmp);

                bundle.putInt("key.position", position);
                // Turns the delegate's page into a page of 30 items by integer division: pageIndex
                // 2 with pageSize 20 gives 40 / 30 = 1.
                bundle.putInt("key.page.index", (pageIndex* pageSize)/30);

                //这两个字段用来取客态的数据
                bundle.putLong("key.kugouid.code", userId);
                // 1 when this page's user is the logged-in user, otherwise 0.
                bundle.putInt("key.mainstate.code", (userId == UserPrefs.getValidUserId()) ? 1 : 0);

                LiveListNavigator.openOpusList(NewUserCenterSongListFragment.this, bundle);
            }

            @Override
            public void onPageLoaded(VideoListResult result) {
                if (MusicFeeUtils.isClickBlocked()) {
                    return;
                }
                // A guest view opens the user's short videos, picking the screen by the
                // "sv_enable_new_opus_list" config value. The owner's view opens the owner's own
                // works and needs a Fanxing user id greater than 0.
                if (isGuest2()) {
                    Bundle bundle = new Bundle();
                    if (ShortVideoConfig.getInt("sv_enable_new_opus_list", 0) == 1) {
                        bundle.putLong("kugouId", userId);
                        bundle.putString("title", "短视频");
                        bundle.putInt("from", 3);
                        SvPlayJumper.start(8, NewUserCenterSongListFragment.this, bundle);
                    } else {
                        bundle.putLong("extra_userid", userId);
                        startFragment(UserShortVideoFragment.class, bundle);
                    }

                } else {
                    if (GlobalUser.getFanxingUserId() <= 0) {
                        ToastUtils.showToast(getActivity(), "正在加载...");
                        // While logging in, the works screen opens only if the login succeeded.
                        GlobalUser.tryLogin(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                if (GlobalUser.isLogin()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("userId", GlobalUser.getFanxingUserId());
                                    bundle.putLong("kugouId", GlobalUser.getKugouUserId());
                                    bundle.putString("title", "作品");
                                    bundle.putInt("filter", 1);
                                    bundle.putInt("from", 3);
                                    LiveListNavigator.openMyOpus(NewUserCenterSongListFragment.this, bundle);
                                }
                            }
                        });
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putLong("userId", GlobalUser.getFanxingUserId());
                        bundle.putLong("kugouId", GlobalUser.getKugouUserId());
                        bundle.putString("title", "作品");
                        bundle.putInt("filter", 1);
                        bundle.putInt("from", 3);
                        LiveListNavigator.openMyOpus(NewUserCenterSongListFragment.this, bundle);
                    }
                }
            }
        });


        shortVideoDelegate.setListener(new GuestShortVideoTab.OpusActionListener() {
            @Override
            public void onOpusLoaded(SvpLvOpus opus) {
                // Same branching as onPageLoaded, but every path opens the short-video player on
                // tab index 1.
                if (isGuest2()) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("kugouId", userId);
                    bundle.putString("title", "短视频");
                    bundle.putInt("tab_index", 1);
                    bundle.putInt("from", 3);
                    SvPlayJumper.start(8, NewUserCenterSongListFragment.this, bundle);

                } else {
                    if (GlobalUser.getFanxingUserId() <= 0) {
                        ToastUtils.showToast(getActivity(), "正在加载...");
                        GlobalUser.tryLogin(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                if (GlobalUser.isLogin()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("userId", GlobalUser.getFanxingUserId());
                                    bundle.putLong("kugouId", GlobalUser.getKugouUserId());
                                    bundle.putString("title", "作品");
                                    bundle.putInt("tab_index", 1);
                                    bundle.putInt("from", 3);
                                    SvPlayJumper.start(8, NewUserCenterSongListFragment.this, bundle);
                                }
                            }
                        });
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putLong("userId", GlobalUser.getFanxingUserId());
                        bundle.putLong("kugouId", GlobalUser.getKugouUserId());
                        bundle.putString("title", "作品");
                        bundle.putInt("tab_index", 1);
                        bundle.putInt("from", 3);
                        SvPlayJumper.start(8, NewUserCenterSongListFragment.this, bundle);
                    }
                }
            }

            @Override
            public void onItemClick(SvpLvOpus.SvpLvItem track) {
                shortVideoDelegate.playOpus(track);
            }
        });


        musicPhotoDelegate.setOnGuestSvItemCall(new GuestMusicPhotoDelegate.MusicPhotoItemCallback() {


            @Override
            public void onMoreClick(long uid) {
                // Two checks run in turn, device connectivity and then EnvManager's online state;
                // each shows its own prompt and stops the click.
                if (!DisplayUtils.isNetworkConnected(getContext())) {
                    ToastUtils.showToast(getContext(), R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showNoNetworkDialog(getContext());
                    return;
                }
                // Only a positive uid opens the music-photo list.
                if (uid > 0) {
                    if(DebugLog.enabled){
                        DebugLog.d("GuestMusicPhotoDelegate", "clickTitle");
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong("userid", uid);
                    startFragment(GuestMusicPhotoListFragment.class, bundle);
                }
            }

            @Override
            public void onItemClick(UserCenterMusicPhotoInfoEntity.DataBean.ListBean bean,long uid) {
                if(DebugLog.enabled){
                    DebugLog.d("GuestMusicPhotoDelegate", "onItemView");
                }
                if(bean==null){
                    return;
                }
                // If showVideoUpgradeTip returns true, the tip replaces opening the item.
                if(RevenueChatAdapter.showVideoUpgradeTip(bean)){
                    return ;
                }
                RevenueChatAdapter.openAlbumContent(bean.getArticle_id(), bean.getStatus(), "个人空间资料");
            }

            @Override
            public void onCommentClick(UserCenterMusicPhotoInfoEntity.DataBean.ListBean bean, long uid) {
                if(DebugLog.enabled){
                    DebugLog.d("GuestMusicPhotoDelegate", "onCommentView");
                }
                if(RevenueChatAdapter.showVideoUpgradeTip(bean)){
                    return ;
                }
                RevenueChatAdapter.openAlbumComment(bean.getArticle_id(), true, "个人空间资料");
            }
        });


        videoDelegate.setActionListener(new GuestVideoWorksView.VideoWorksActionListener() {
            @Override
            public void onMoreClick(StatusPage statusPage) {
                if (MusicFeeUtils.isClickBlocked()) {
                    return;
                }
                NavigationUtils.startUgcVideoList(NewUserCenterSongListFragment.this, userId, getHostNickname());
                StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_VIDEO_MORE)
                        .setSvar1(isGuest2() ? "客态" : "主态")
                        .setSvar2(getSourcePath() + ""));
            }

            @Override
            public void onVideoClick(UserInfoDetail mv) {
                if (MusicFeeUtils.isClickBlocked()) {
                    return;
                }
                // The video row is turned into a VideoBean so the shared zone player can play it
                // from position 0.
                VideoBean videoBean = (VideoBean) toFlowBean(mv);

                Bundle bundle = new Bundle();
                bundle.putParcelable("zone_data_source_key", videoBean);

                ZoneArticleUtils.playMvAt(NewUserCenterSongListFragment.this, bundle,
                        videoBean.getPlayData(getSourcePath()), getSourcePath(), 0);

                StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_VIDEO_ITEM)
                        .setSvar1(isGuest2() ? "客态" : "主态")
                        .setSvar2(getSourcePath() + ""));
            }


            private BaseFlowBean toFlowBean(UserInfoDetail mv) {
                VideoBean videoBean = new VideoBean();
                // The video list keeps a video's id in level, its title in nickname, its cover in
                // city, its hash in signature, its play count in isVerified and its length in
                // vipType.
                videoBean.ugcId = mv.level;
                videoBean.title = mv.nickname;
                videoBean.coverUrl = mv.city;
                videoBean.hash = mv.signature;
                videoBean.playCount = mv.isVerified;
                videoBean.duration = mv.vipType;
                // Marks the bean as coming from the network rather than from a local source.
                videoBean.isNetBean = true;
                return videoBean;
            }
        });


        followDelegate.setListener(new GuestLiveWorksCard.OnLiveWorkActionListener() {
            @Override
            public void onMoreClicked(UserCenterInfo info) {
                // Clicks are forwarded only to a host-set listener, and the click is traced only
                // after forwarding.
                if (getListener() == null) {
                    return;
                }
                getListener().onMoreClicked(userId, info.getIndex());
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.CLICK_LIVE_MORE).
                        setSvar2(isGuest2() ? "" + userId : ""));
            }

            @Override
            public void onWorkClicked(UserDetail detail) {
                if (getListener() == null) {
                    return;
                }
                getListener().onWorkClicked(detail.getWorkId());
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.CLICK_LIVE_WORK).
                        setSvar2(isGuest2() ? "" + userId : ""));
            }
        });


        // Order here sets load order; bottomDelegate is added only when it was created for the
        // owner's page.
        guestDelegates.add(recentWeekDelegate);
        if (bottomDelegate != null) {
            guestDelegates.add(bottomDelegate);
        }
        guestDelegates.add(minePlayListDelegate);
        guestDelegates.add(favPlayListDelegate);
        guestDelegates.add(postPlayListDelegate);
        guestDelegates.add(commentEntryDelegate);
        guestDelegates.add(kuqunDelegate);
        guestDelegates.add(liveOpusDelegate);
        guestDelegates.add(videoDelegate);
        guestDelegates.add(shortVideoDelegate);
        guestDelegates.add(musicPhotoDelegate);
        guestDelegates.add(guestListDelegate);
        guestDelegates.add(liveDelegate);
        guestDelegates.add(followDelegate);

        for (BaseGuestHeadDelegate item : guestDelegates) {

            // Points each section's load callbacks at this fragment.
            item.setOnGuestDelegateItemCall(this);
        }


        menu = DisplayUtils.createMenu(getContext());
    }

    /**
     * On the owner's page only, fills each section from its local cache and refreshes playlists.
     * Guest pages skip this, and their playlists are refreshed in loadNetData.
     */
    public void loadLocalDelegates() {
        if (isGuest2()) {
            return;
        }
        if (bottomDelegate != null) {
            bottomDelegate.loadLocalData(userId);
        }
        recentWeekDelegate.loadLocalData(userId);
        commentEntryDelegate.loadLocalData(userId);
        kuqunDelegate.loadLocalData(userId);
        liveOpusDelegate.loadLocalData(userId);
        shortVideoDelegate.loadLocalData(userId);
        followDelegate.loadLocalData(userId);
        liveDelegate.loadLocalData(userId);
        videoDelegate.loadLocalData(userId);
        musicPhotoDelegate.loadLocalData(userId);
        songListManager.refresh();
    }


    private KeyValueStore playingDataCache;
    private boolean mvEmpty;
    private boolean stringEmpty;
    private boolean shortVideoEmpty;


    /**
     * Reports once the video, text and short-video types (8, 9 and 7) have each given a result. A
     * set holds them, so repeats do not add to it, but any later call for these types while the
     * set holds all three reports again. For example result 8, empty 9 and result 7 sends mv "1",
     * string "0" and short_video "1".
     */
    private void reportStatus(int contentType) {
        if (contentType == 9
                || contentType == 7
                || contentType == 8) {

            loadingTypes.add(contentType);
            if (loadingTypes.size() == 3) {//mv,text,shortvideo这三个模块都加载完后，上报是否有数据
                UmsAgent.onEventWithBuilder("fx_cc_ucenter_status",
                        UmsAgent.EventParams.create()
                                .put("mv",mvEmpty?"0":"1")
                                .put("string",stringEmpty?"0":"1")
                                .put("short_video",shortVideoEmpty ?"0":"1"));
            }
        }
    }


    /**
     * Starts the network load for every section that needs it and is not already empty, in list
     * order.
     */
    public void loadNetData() {
        //  加载各个模块的数据
        for (BaseGuestHeadDelegate item : guestDelegates) {
            if (DebugLog.isEnabled()) {
                DebugLog.i("ucenterlog", "loadNetData --- guestKuqunDelegate:" + item.isNeedLoadData() + !item.isEmpty() + " " + item.getClass().getSimpleName());
            }
            if (item.isNeedLoadData() && !item.isEmpty()) {
                item.loadData(userId);
            }

        }

        // The owner's playlists were already refreshed by loadLocalDelegates, so only guest views
        // refresh here.
        if (isGuest2()) {
            songListManager.refresh();
        }

    }


    @Override
    public void setGuestUserInfo(GuestUserInfoEntity entity) {
        userInfoReady = true;
        tryStartLoad();
    }


    @Override
    public String getHostNickname() {
        // A singer's page shows userName; others use the base class's nickname.
        if (singerDetail) {
            return userName;
        } else {
            return super.getHostNickname();
        }
    }


    @Override
    public void showErrorState() {
        adapter3.setShowLoading(false);
        adapter3.setShowRefresh(false);
        adapter3.setShowEmpty(true);
        adapter3.notifyDataSetChanged();
    }

    private void hideEmptyState() {
        adapter3.setShowLoading(false);
        adapter3.setShowRefresh(false);
        adapter3.setShowEmpty(false);
        adapter3.notifyDataSetChanged();
    }

    @Override
    public void showEmptyState() {
        adapter3.setShowEmpty(false);
        adapter3.setShowLoading(false);
        adapter3.setShowRefresh(true);
        adapter3.notifyDataSetChanged();
    }

    @Override
    public void showLoadFailed() {
        /**如果没有数据，显示转圈界面**/
        if (adapter3.getItemCount() == 0) {
            adapter3.setShowRefresh(false);
            adapter3.setShowEmpty(false);
            adapter3.setShowLoading(true);
            adapter3.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageSelected(boolean isSelected) {
        super.onPageSelected(isSelected);
        exposePlaylists();
    }

    private void exposePlaylists() {
        if (minePlayListDelegate != null) {
            minePlayListDelegate.doPlaylistExpose();
        }

        if (favPlayListDelegate != null) {
            favPlayListDelegate.doPlaylistExpose();
        }

        if (postPlayListDelegate != null) {
            postPlayListDelegate.doPlaylistExpose();
        }
    }

    /**
     * Listens for playlist, cloud-music and cover updates; FragmentReceiver decides what each
     * action does.
     */
    private void registerReceiver() {
        songListReceiver = new NewUserCenterSongListFragment.FragmentReceiver(this);
        IntentFilter fileter = new IntentFilter();
        fileter.addAction("com.zaltatro.android.action.update_list_success_refresh");
        fileter.addAction("com.zaltatro.android.cloud_music_delete_success");
        fileter.addAction("com.zaltatro.android.update_playlist");
        fileter.addAction("com.zaltatro.android.cloud_update_coverpic_success");
        fileter.addAction("com.zaltatro.android.cloud_playlist_updateed");
        fileter.addAction("com.zaltatro.android.add_net_fav_success");
        fileter.addAction("android.intent.action.cloudmusic.success");
        fileter.addAction("com.zaltatro.android.cloud_music_saved");
        fileter.addAction("com.zaltatro.android.refresh_fav_cover");

        BroadcastHelper.registerReceiver(songListReceiver, fileter);
    }


    /**
     * Only guest views with a jump target wait for sections. Otherwise jumpWaitTypes stays null,
     * and the first checkNeedJump call handles the jump at once.
     */
    private void initJumpWaitTypes() {
        if (isGuest2()) {
            if (jumpPosition != -1) {
                jumpWaitTypes = GuestHeadHolder.createIndexSetWithoutOne(jumpPosition);
            }
        }
    }

    /**
     * Collects the status types seen so far for reportStatus.
     */
    Set<Integer> loadingTypes = new HashSet<>();

    @Override
    public void onLoadResult(int type, boolean create, boolean addToAdapter, BaseGuestHeadDelegate delegate) {
        if (DebugLog.enabled) {
            DebugLog.d("NewUserCenterSongListFragment", "loadResult:" + type);
        }
        if (addToAdapter) {
            adapter3.addItem(new GuestHeadHolder(type, delegate));
            checkNeedJump(type);
        }

        switch (type) {
            case 8:
                mvEmpty = false;
                break;

            case 9:
                stringEmpty = false;
                break;
            case 7:
                shortVideoEmpty=false;
                break;
        }

        reportStatus(type);
    }

    @Override
    public void onLoadEmpty(int type) {
        if (DebugLog.enabled) {
            DebugLog.d("NewUserCenterSongListFragment", "loadEmpty:" + type);
        }

        // checkNeedJump follows the removal, so a jump target that turned out empty is no longer
        // in the adapter.
        adapter3.removeType(type);
        checkNeedJump(type);
        boolean allEmpty = true;
        for (BaseGuestHeadDelegate item : guestDelegates) {
            if (item.isLoading() || item.isSuccess() || item.isFail()) {
                allEmpty = false;
                break;
            }
        }

        switch (type) {
            case 8:
                mvEmpty=true;
                break;

            case 9:
                stringEmpty=true;
                break;
            case 7:
                shortVideoEmpty=true;
                break;

        }
        reportStatus(type);

        if (allEmpty) {
            if (DebugLog.enabled) {
                DebugLog.d("NewUserCenterSongListFragment", "allEmpty all empty");
            }
            showErrorState();
        }

    }


    @Override
    public void onLoadFail(int header) {
        if (DebugLog.enabled) {
            DebugLog.d("NewUserCenterSongListFragment", "loadFail:" + header);
        }
        checkNeedJump(header);
        boolean fail = true;
        for (BaseGuestHeadDelegate item : guestDelegates) {
            if (item.isLoading() || item.isSuccess()) {
                fail = false;
                break;
            }
        }
        if (fail) {
            if (DebugLog.enabled) {
                DebugLog.d("NewUserCenterSongListFragment", "loadFail all fail");
            }

            loaded=false;
            showEmptyState();
        }


    }

    /**
     * Removes the settled type from the wait set. Once nothing is left to wait for, it hides the
     * empty state if rows exist and scrolls to the jump target if that type has a row. If the tab
     * is not selected it returns before clearing jumpPosition, so a later section result can try
     * again.
     */
    private void checkNeedJump(int type) {
        if (jumpWaitTypes != null && jumpWaitTypes.size() > 0) {
            jumpWaitTypes.remove(type);
            if (DebugLog.enabled) {
                DebugLog.d("NewUserCenterSongListFragment", "checkNeedJump remove:" + type + ", waitType:" + jumpWaitTypes.toString());
            }
        }
        if (jumpWaitTypes == null || jumpWaitTypes.size() == 0) {
            if (adapter3.getDataCount() > 0) {
                hideEmptyState();
            }
            if (adapter3.hasType(jumpPosition)) {
                if (DebugLog.enabled) {
                    DebugLog.d("NewUserCenterSongListFragment", "checkNeedJump:" + jumpPosition);
                }
                if (this.tabState != 1) {
                    return;
                }
                scrollToTag(jumpPosition);
            }
            jumpPosition = -1;
        }
    }

    /**
     * Scrolls only when the list is a UserCenterSongTagRecylerView and the target's row index is
     * above 0; the top row needs no scroll.
     */
    private void scrollToTag(int type) {
        if (recyclerView instanceof UserCenterSongTagRecylerView) {
            UserCenterSongTagRecylerView recylerView = (UserCenterSongTagRecylerView) recyclerView;
            int index = adapter3.indexOfType(type);
            if (index > 0) {
                recylerView.scrollToPositionDelayed(index, type, adapter3.getMeasuredHeightUpTo(index), new UserCenterSongTagRecylerView.ScrollCallback() {
                    @Override
                    public void onScrollFinished(int scrollTo) {

                        highlightItem(scrollTo);
                    }

                    @Override
                    public boolean canScroll() {
                        // Checked again during the delayed scroll so that switching tabs meanwhile
                        // stops it.
                        return tabState == 1;
                    }
                });
            }
        }
    }

    /**
     * Flashes the jumped-to section with a tinted background: 0.15 alpha of the secondary text
     * colour in night, dark or custom themes, otherwise 0.1.
     */
    private void highlightItem(int type) {
        final GuestHeadHolder holder = adapter3.findItemByType(type);
        if (holder != null) {
            final GradientDrawable colorDrawable = new GradientDrawable();
            if (SkinUtils.isNightMode() || SkinUtils.isDarkTheme() || SkinUtils.isCustomTheme()) {
                colorDrawable.setColor(SkinManager2.getInstance().getAlphaColor(SkinColorType.SECONDARY_TEXT, 0.15f));
            } else {
                colorDrawable.setColor(SkinManager2.getInstance().getAlphaColor(SkinColorType.SECONDARY_TEXT, 0.1f));
            }
            holder.getGuestHead().getRootView().setBackground(colorDrawable);

            // Runs 0 to 4 over 1200 ms as a triangle wave, giving two fade-in/fade-out flashes of
            // 600 ms each. At value 1.5, for example, alpha is 255 * (2 - 1.5) = 127.
            ValueAnimator alphaAnim = ValueAnimator.ofFloat(0f, 4f); // alpha: 0 -> 255 -> 0 -> 255 -> 0
            alphaAnim.setInterpolator(new LinearInterpolator());
            alphaAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The tint is removed when the animation ends, and an EmptyEventL is posted.
                    holder.getGuestHead().getRootView().setBackground(null);
                    EventBus.getDefault().post(new EmptyEventL());
                }
            });

            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    if (value <= 1f) {
                        colorDrawable.setAlpha((int) (255f * value));
                    } else if (value <= 2f) {
                        colorDrawable.setAlpha((int) (255f * (2f - value)));
                    } else if (value <= 3f) {
                        colorDrawable.setAlpha((int) (255f * (value - 2f)));
                    } else {
                        colorDrawable.setAlpha((int) (255f * (4f - value)));
                    }
                }
            });

            alphaAnim.setDuration(1200);

            alphaAnim.start();
        }
    }

    /**
     * Undoes the registrations from initDelegates and releases every delegate, the presenter and
     * the exposure tracker.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(songListReceiver);

        for (BaseGuestHeadDelegate item : guestDelegates) {
            if (item != null) {
                item.release();
            }
        }
        guestDelegates.clear();
        songListManager.release();
        if (audioDelegate != null)
            audioDelegate.release();
    }


    @Override
    public void onPageHide() {
        if (adapter3 != null) {
            adapter3.notifyDataSetChanged();
        }
        if (guestDelegates != null) {
            for (BaseGuestHeadDelegate item : guestDelegates) {
                item.onShow();
            }
        }
    }

    /**
     * Any playlist change reloads the playlists in the background.
     */
    public void onEventMainThread(PlaylistChangedEvent e) {
        if(songListManager!=null) {
            songListManager.loadDataAsync();
        }
    }

    public void onEventMainThread(PostRecordCountEvent e){
        if(e!=null) {
            if (bottomDelegate!=null){
                // Refreshes the bottom section's post-record count only when the event's count is
                // 0.
                if(e.count==0){
                    bottomDelegate.refreshPostRecordCount(e.value) ;
                }
            }
        }
    }

    public void onEventMainThread(PlaylistUpdateEvent e){
        if (songListManager != null) {
            // Deletes only when the event is for this page's user and its kind is 2.
            if(e.getUserId()==userId&&e.getKind()==2){
                songListManager.deletePlaylist(e.getPlaylist()) ;
            }
        }
    }

    public void onEventMainThread(CloudRemoveEvent e) {
        if (songListManager != null) {
            songListManager.loadDataAsync();
        }
    }

    public void onEventMainThread(CommentPostedEvent event) {
        // A posted comment updates the like state shown in the comment section.
        if (event != null && event.comment != null) {
            //点赞数状态改变
            if (commentEntryDelegate != null) {
                commentEntryDelegate.updateCommentLikeStatus(event.comment);
            }
        }
    }

    public void onEventMainThread(CommentReplyEvent event) {
        if (event != null) {
            //回复数改变
            if (commentEntryDelegate != null) {
                commentEntryDelegate.updateCommentReplyCount(event.getCommentId(), event.getReplyCount());
            }
        }
    }

    /**
     * Holds the fragment weakly so that a registered receiver does not keep it alive, and ignores
     * broadcasts once it is gone or not alive.
     */
    static class FragmentReceiver extends BroadcastReceiver {
        private WeakReference<NewUserCenterSongListFragment> fragmentRef;

        public FragmentReceiver(NewUserCenterSongListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            NewUserCenterSongListFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            String action = intent.getAction();
            if (DebugLog.enabled) {
                DebugLog.i("songlist_action", "action " + action);
            }
            // Playlist update actions reload data only on the owner's page; guest views ignore
            // them.
            if ("com.zaltatro.android.cloud_music_delete_success".equals(action)
                    || "com.zaltatro.android.add_net_fav_success".equals(action)
                    || "com.zaltatro.android.update_playlist".equals(action)
                    || "com.zaltatro.android.cloud_update_coverpic_success".equals(action)
                    || "com.zaltatro.android.action.update_list_success_refresh".equals(action)
                    || "com.zaltatro.android.cloud_playlist_updateed".equals(action)) {
                //发送了更新相关数据广播
                if (fragment.isGuest2()) {
                    //客态目前不用刷新
                } else {
                    boolean syncSuccess = intent.getBooleanExtra("android.intent.action.is.my.fav.cloud.music.success", false);
                    if (DebugLog.enabled) {
                        DebugLog.d("favCoverLog", "主态页收到同步完成广播：" + fragment.isResumed());
                    }
                    // The cover sync runs only when the broadcast marks the favourite cloud sync
                    // as successful.
                    if (syncSuccess) {
                        fragment.syncCloudMusicIfVisible();
                    }
                    if (fragment.songListManager != null) {
                        fragment.songListManager.loadDataAsync();
                    }
                    if (fragment.bottomDelegate != null) {
                        fragment.bottomDelegate.refreshPostRecordData(fragment.userId);
                    }
                }

            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                // For a cloud-music success broadcast, the cover refresh depends on the same extra
                // as above.
                boolean isMyFavSuccess = intent.getBooleanExtra("android.intent.action.is.my.fav.cloud.music.success", false);
                if (DebugLog.enabled) {
                    DebugLog.d("favCoverLog", "我首页收到同步完成广播：" + fragment.isResumed());
                }

                if (isMyFavSuccess) {
                    fragment.syncCloudMusicIfVisible();
                }
            } else if ("com.zaltatro.android.cloud_music_saved".equals(action) || "com.zaltatro.android.refresh_fav_cover".equals(action)) {
                // Saves and cover refresh requests always try the cover sync, which checks its own
                // conditions.
                fragment.syncCloudMusicIfVisible();
            }
        }
    }


    /**
     * Records the page with DataCollector, ignoring any error, then applies the tab change.
     */
    @Override
    public void onTabChanged(int i) {
        try {
            DataCollector.getInstance().collectPage(this);
        } catch (Throwable e) {

        }
        onTabChanged2(i);
    }

    /**
     * Reports RecyclerView exposure through UserCenterExposeCollector; created in initDelegates.
     */
    private RecycleViewExposeDelegate audioDelegate;


    @Override
    public boolean hasPlayingBar() {
        return false;
    }


}
