/*
 * Shows a paged feed of EventInfo entries in a pull-to-refresh list, loading a cached first page
 * before the network one. A fetch starts in fetchOpusDynamic. Its callback stores the page, and
 * for network pages loadFeedExtras asks for comment and gift details, with a room-focus list also
 * requested on first pages. Three loaded flags join these requests; the callback that finishes
 * last merges the page and pushes it as a FeedResult into a ReplaySubject, whose subscriber
 * refreshView updates the adapter, empty view, header and tips. Lifecycle, visibility and two
 * login callbacks decide when to reload, using pending flags such as needLoadOnResume,
 * loginPending and pendingJump. Config flag 1005 switches refresh handling between the list itself
 * and the parent KtvMainController.
 */
package com.zaltatro.ktv.android.dynamic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ViewUtils2;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.dto.sing.event.DynamicKRoomFocus;
import com.zaltatro.dto.sing.event.EventCommentInfo;
import com.zaltatro.dto.sing.event.EventDynamicInfo;
import com.zaltatro.dto.sing.event.EventInfo;
import com.zaltatro.dto.sing.event.EventSendGiftInfo;
import com.zaltatro.dto.sing.event.VideoInfo;
import com.zaltatro.framework.database.contact.ContactRegisterUserDao;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.loading.LoadingController;
import com.zaltatro.ktv.android.common.notify.KtvNotifyHelper;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.common.widget.KtvEmptyView;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.dynamic.delegate.DynamicListHelper;
import com.zaltatro.ktv.android.dynamic.delegate.ExposureTracker;
import com.zaltatro.ktv.android.dynamic.model.MvPageLoader;
import com.zaltatro.ktv.android.dynamic.feed.FeedResult;
import com.zaltatro.ktv.android.main.activity.KtvMainController;
import com.zaltatro.ktv.android.main.activity.KtvMainFragment;
import com.zaltatro.ktv.android.main.activity.MainTabCallback;
import com.zaltatro.ktv.android.model.LyricsParser;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.dynamic.CommentRequest;
import com.zaltatro.ktv.android.protocol.dynamic.KRoomFocusRequest;
import com.zaltatro.ktv.android.protocol.gift.SendGiftRequest;
import com.zaltatro.ktv.android.song.helper.SongHelper;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.framework.common.sign.ConfigFlagChecker;
import com.zaltatro.ktv.framework.common.sign.PreferenceUtil;
import com.zaltatro.ktv.level.RoomUserStatusDelegate;
import com.zaltatro.ktv.statistics.EventTracker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.ReplaySubject;

/**
 * Holds all feed, paging and pending-login state for one list; fetch callbacks never write to the
 * adapter directly but emit FeedResult objects that refreshView applies.
 */
@FragmentId(value = 312254774)
public class DynamicFriendsFragment extends KtvSwipeBaseFragment
        implements ScrollableHelper.ScrollableContainer, MainTabCallback {


    private KtvPullToRefreshListView listView;
    private TextView focusUpdateCountView;
    private KtvEmptyView emptyView;
    private com.zaltatro.ktv.android.dynamic.adapter.DynamicFeedAdapter feedAdapter;

    /**
     * Drives the list header's login state, tips and numeric state (states 1 and 2 are set below);
     * it is created in initHeaderController before the adapter is set.
     */
    private ExposureTracker headerController;

    /**
     * Created last in initViews; the network path of fetchOpusDynamic calls resetLoader on it
     * without a null check, so a network fetch must not start before initViews has finished.
     */
    private LoadingController listStateHelper;

    private DynamicListHelper dynamicHelper;

    /**
     * Assigned in readArguments only when the fragment tag contains "_1"; it picks the adapter
     * type (7 when true, 1 otherwise) and the tracking event names, and is passed to every feed
     * request.
     */
    private boolean onlyFriend;

    /**
     * Set when the login callback fails while the list is empty; the next cached result with no
     * items then shows the error view, and the flag is cleared once a result has been applied.
     */
    private boolean hasLoadError;

    /**
     * Makes the header tip in the zero-count branch of showUpdateTips fire at most once per
     * fragment instance.
     */
    private boolean newFeedNotified;

    /**
     * Only created when opusType is not 1, so every use of it is null-checked.
     */
    private RoomUserStatusDelegate loadMoreHelper;
    private SongHelper recommendHelper;

    /**
     * Created in onViewCreated with a replay size of 2, so a subscriber attached after a fetch
     * callback has already emitted still receives the last two results.
     */
    private ReplaySubject<FeedResult> dataSubject;

    /**
     * Kept so onDestroyView can unsubscribe; subscribeData subscribes again only when this is null
     * or already unsubscribed, so refreshView never gets each result twice.
     */
    private Subscription dataSubscription;

    /**
     * Created lazily on the first fetch and reused for both cache and network requests.
     */
    private com.zaltatro.ktv.android.protocol.dynamic.MvPageLoader dynamicFetcher;

    /**
     * Response of the latest first-page fetch (currIndex 0); refreshView uses it for the header
     * state and tips and then nulls it, and fetchKRoomFocus merges its event list when the focus
     * request completes last.
     */
    private EventDynamicInfo pendingInfo;

    /**
     * Set before triggerRefresh when the page should be shown by the parent instead of refreshed;
     * triggerRefresh clears it in its tab-switch branch.
     */
    boolean pendingJump;

    /**
     * Blocks a second tab switch while one started by triggerRefresh is pending; onPaused resets
     * it.
     */
    boolean tabSwitching;

    /**
     * Set by onAccountLoginSuccess while the page is paused but visible; onFragmentResume consumes
     * it, and while it is set isLoginReady lets onResume proceed.
     */
    private boolean loginPending;

    private int opusType;
    /**
     * Paging cursor sent with each request: reset to 0 for a first page and advanced by
     * updateLastFeedId to the last positive feed id of a network page.
     */
    private long lastFeedId = 0;
    /**
     * True from the start of a feed request until its callback runs; while it is true
     * fetchOpusDynamic returns at once, so pull-to-refresh, retry and reload calls made meanwhile
     * are dropped, not queued.
     */
    private boolean fetching = false;
    /**
     * These three flags form a join: each extra request (gifts, comments, room focus) sets its
     * flag on success or failure, and the callback that finds the other two already set merges and
     * emits; loadFeedExtras sets a flag directly when no request is needed.
     */
    private boolean giftLoaded = false;
    private boolean commentLoaded = false;
    private boolean recommendLoaded = false;

    private List<ContactRegisterUserEntity> contactList;
    /**
     * Gets the checkLoadFinish result for network pages, is cleared when a network request starts
     * and set true for an empty response; fetchKRoomFocus passes it on as isLoadFinish.
     */
    private boolean hasMore = false;

    /**
     * Set when a login arrives while this page is not on the current tab; onIndexChanged then
     * loads once, and onPaused and onDestroyView clear it.
     */
    private boolean needLoadOnResume = false;

    /**
     * Records whether the current scroll gesture has already been reported, so the slide event is
     * logged once per gesture.
     */
    private boolean userScrolling = false;

    /**
     * Replaced by each non-empty response; checkLoadFinish reads it.
     */
    private List<EventInfo> eventList = new ArrayList<EventInfo>();
    private List<EventSendGiftInfo> giftList = new ArrayList<EventSendGiftInfo>();
    private List<EventCommentInfo> commentList = new ArrayList<EventCommentInfo>();
    /**
     * Filled by fetchKRoomFocus and cleared at the start of every network fetch; merged results
     * hold a copy, so clearing it does not empty a header entry already in the adapter.
     */
    private List<DynamicKRoomFocus> kRoomFocusList = new ArrayList<DynamicKRoomFocus>();

    private int enterKCircleType = 0;

    /**
     * Does nothing while the adapter is missing or empty.
     */
    @Override
    public void scrollToTop() {
        if (!isListEmpty() && listView != null) {
            listView.setSelection(0);
        }
    }

    /**
     * Runs a login load that onUserLoginSuccess deferred because this page was not on the current
     * tab; loadOpusOnResume clears the flag, so the load runs once.
     */
    @Override
    public void onIndexChanged(int index) {
        if (needLoadOnResume) {
            loadOpusOnResume();
        }
    }

    /**
     * Called from onUserVisibleChanged; it stores the visibility in isHidden, and when the page is
     * shown it logs the view, starts a login load, and refreshes when the parent's tab 1 tip is
     * visible.
     */
    public void onFragmentVisibilityChanged(boolean isVisiable) {
        isHidden = !isVisiable;

        if (DebugLog.isEnabled()) {
            DebugLog.log("DynamicFriendsFragment", "onPageSelected"
                    + " isSelected:" + isVisiable);
        }
        // A hidden page does no tracking and no loading.
        if (isHidden) {
            return;
        }

        if (onlyFriend) {
            EventTracker.trackEvent(context, "ktv_click_dynamic_friends");
        } else {
            EventTracker.trackEvent(context, "ktv_click_dynamic_follow");
            EventTracker.trackEvent(context, "ktv_click_dynamic_follow_new");
        }
        // An empty list goes through tryLogin, which starts a cache-first load on every path; a
        // filled list only runs the login checks.
        if (isListEmpty()) {
            tryLogin();
        } else {
            handleLoginLogic();
        }

        // When the parent's getTabRedTipVisibility(1) is VISIBLE, refreshOrScrollTop(false)
        // scrolls to the top and refreshes, but only for a page with onlyFriend false, items
        // present and no refresh running.
        if (GlobalUser2.isKtvLoggedIn() && getParentFragment() instanceof KtvMainFragment) {
            KtvMainFragment mainFragment = (KtvMainFragment) getParentFragment();
            if (mainFragment.getTabRedTipVisibility(1) == View.VISIBLE) {
                refreshOrScrollTop(false);
            }

        }
    }

    /**
     * Applies the current login state. Offline, it marks the header logged out when a main account
     * is logged in, then stops. With a ready header, a ktv login refreshes the header, scrolls to
     * the top and refreshes, while a main-account-only login marks the header logged out and
     * starts the ktv login. With a header that is not ready, no login at all empties and reloads
     * the list, and a main-account-only login starts the ktv login.
     */
    private void handleLoginLogic() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (headerController != null && GlobalUser2.isLoggedIn()) {
                headerController.setLoginState(false);
            }
            return;
        }
        if (headerController != null && headerController.isReady()) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("DynamicFriendsFragment", "handleLoginLogoutLogic" + " 1");
            }
            if (GlobalUser2.isKtvLoggedIn()) {//k歌登录
                updateHeaderState();
                if (DebugLog.isEnabled()) {
                    DebugLog.log("DynamicFriendsFragment", "handleLoginLogoutLogic" + " 2");
                }

                listView.setSelection(0);

                triggerRefresh();

            } else if (GlobalUser2.isLoggedIn() && !GlobalUser2.isKtvLoggedIn()) {//无k歌登录有主账号登录
                if (DebugLog.isEnabled()) {
                    DebugLog.log("DynamicFriendsFragment", "handleLoginLogoutLogic" + " 3");
                }
                // 有主账号登录未k登录
                headerController.setLoginState(false);
                doLoginAction();
            }
        } else if (headerController != null && !headerController.isReady()) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("DynamicFriendsFragment", "handleLoginLogoutLogic" + " 4");
            }
            // With neither account logged in, the list is emptied and a network first-page load
            // starts.
            if (!GlobalUser2.isLoggedIn() && !GlobalUser2.isKtvLoggedIn()) {
                clearAndReload();
            } else if (GlobalUser2.isLoggedIn() && !GlobalUser2.isKtvLoggedIn()) {
                doLoginAction();
            }
        }
    }

    /**
     * A missing adapter counts as empty, so calls made before initViews see an empty list.
     */
    private boolean isListEmpty() {
        return feedAdapter == null
                || feedAdapter.isEmpty();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DebugLog.isEnabled()) {
            DebugLog.log("DynamicFriendsFragment", "onCreate");
        }
        // This must run before onViewCreated, because initViews reads onlyFriend, opusType and
        // enterKCircleType.
        readArguments(savedInstanceState);
    }

    /**
     * Saved state replaces the arguments when it holds the onlyFriend key. onSaveInstanceState
     * writes that key only when onlyFriend is true, so a page restored with false falls back to
     * its arguments.
     */
    private void readArguments(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (savedInstanceState != null && savedInstanceState.containsKey(KtvIntent.IS_ONLY_FRIEND)) {
            args = savedInstanceState;
        }

        String tag = getTag();
        // onlyFriend keeps its default false unless the tag contains "_1": a tag ending in "_1"
        // with the key set to true gives true, while any tag without "_1" leaves it false whatever
        // the key holds.
        if (args != null && args.containsKey(KtvIntent.IS_ONLY_FRIEND)
                && !CommonUtil.isNullOrEmptyText(tag)
                && tag.contains("_1")) { // 此时这里才真正赋值
            onlyFriend = args.getBoolean(KtvIntent.IS_ONLY_FRIEND);
        }
        // Both values default to 0 when they are absent.
        if (args != null) {
            opusType = args.getInt("KEY_OPUS_TYPE", 0);

            enterKCircleType = args.getInt("KEY_ENTER_K_CIRCLE_TYPE");
        }

        if (onlyFriend) {
            EventTracker.trackEvent(context, "ktv_click_dynamic_friends");
        } else {
            EventTracker.trackEvent(context, "ktv_click_dynamic_follow");

            // The second follow event is logged only when the parent KtvMainController's current
            // tab is not 1.
            if (getParentFragment() instanceof KtvMainController
                    && ((KtvMainController) getParentFragment()).getCurrentTab() != 1) {
                EventTracker.trackEvent(context, "ktv_click_dynamic_follow_new");
            }
        }
        DebugLog.log("DynamicFriendsFragment", "isOnlyFriend:" + onlyFriend);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_dynamic_friends_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subject is created before initViews and tryLogin because the fetch they start may
        // push results before subscribeData runs; the replay buffer hands those results to the
        // subscriber afterwards.
        dataSubject = ReplaySubject.createWithSize(2);
        initViews(view);
        tryLogin();
        subscribeData();
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        if (DebugLog.isEnabled()) {
            DebugLog.log("DynamicFriendsFragment", "onFragmentFirstStart" + " 1");
        }
    }

    /**
     * Connects dataSubject to refreshView with no scheduler applied, so refreshView runs on
     * whichever thread called onNext; the error action shows a toast.
     */
    private void subscribeData() {
        DebugLog.log("DynamicFriendsFragment", "subscribeHandle" + " 1");

        if (dataSubject != null && (dataSubscription == null || dataSubscription.isUnsubscribed())) {
            DebugLog.log("DynamicFriendsFragment", "subscribeHandle" + " 2");
            dataSubscription = dataSubject.subscribe(
                    new Action1<FeedResult>() {
                        @Override
                        public void call(FeedResult result) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.log("DynamicFriendsFragment", "subscribeHandle" + " 3");
                            }
                            refreshView(result);
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ToastUtils.showToast(context, "获取动态数据失败!");
                        }
                    }

            );
        }
    }

    /**
     * Clears the deferred load, stops delivery to refreshView, clears and releases the adapter and
     * removes the scroll listener before the superclass tears the view down.
     */
    @Override
    public void onDestroyView() {
        needLoadOnResume = false;
        // 取消订阅
        if (dataSubscription != null && !dataSubscription.isUnsubscribed()) {
            dataSubscription.unsubscribe();
        }

        if (feedAdapter != null) {
            feedAdapter.clear();
            feedAdapter.release();
        }

        if (listView != null) {
            listView.setOnScrollListener(null);
        }
        super.onDestroyView();
    }


    /**
     * Starts a first-page load. Under config flag 1005 with opusType not 1, the list's own pull is
     * disabled; this matches completeRefresh and triggerRefresh, which hand refresh to the parent
     * under the same condition. opusType 1 pulls from the start. The cursor is reset before
     * fetching.
     */
    private void readyLoadOpusDynamic(boolean isFetchCache) {
        if (ConfigFlagChecker.isConfigFlag1005() && listView != null && this.opusType != 1) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else if (listView != null && this.opusType == 1) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("DynamicFriendsFragment", "readyLoadOpusDynamic" + " " + isFetchCache);
            }
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        lastFeedId = 0;
        // While a fetch is running, the loading view is not shown again and fetchOpusDynamic below
        // returns without starting a request.
        if (!fetching) {
            showEmptyLoading();
        }
        fetchOpusDynamic(0, 0, isFetchCache);
    }

    /**
     * Loads after a ktv login. If the page is hidden or paused and no account login is pending, it
     * stops when hidden, and when only paused it goes on only if the adapter exists and is empty.
     * It then loads at once if the main container is on tab index 99 or 4 and the page is
     * user-visible; otherwise needLoadOnResume defers the load to onIndexChanged.
     */
    @Override
    public void onUserLoginSuccess() {
        super.onUserLoginSuccess();
        if (DebugLog.isEnabled()) {
            DebugLog.log("DynamicFriendsFragment", "userLoginSuccess" + " 1");
        }
        if ((isHidden || isPaused) && !isLoginReady()) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("DynamicFriendsFragment", "userLoginSuccess" + " 2");
            }
            if (isHidden) {
                return;
            }
            // A null adapter takes the else branch and returns.
            if (feedAdapter != null && feedAdapter.isEmpty()) {
                DebugLog.log("DynamicFriendsFragment", "userLoginSuccess empty execute");
            } else {
                return;
            }
        }
        if (getMainFragmentContainer() != null
                && ((getMainFragmentContainer().getCurrentTabIndex() == 99 && getUserVisibleHint())
                || (getMainFragmentContainer().getCurrentTabIndex() == 4 && getUserVisibleHint()))) {
            loadOpusOnResume();
        } else {
            needLoadOnResume = true;
        }

    }

    /**
     * With items, it scrolls to the top and sets pendingJump so triggerRefresh may switch tabs;
     * with no items, it starts a cache-first load.
     */
    private void loadOpusOnResume() {
        needLoadOnResume = false;
        if (DebugLog.isEnabled()) {
            DebugLog.log("DynamicFriendsFragment", "userLoginSuccess" + " 3 readyLoadOpusDynamic");
        }
        if (!isListEmpty() && listView != null) {
            listView.setSelection(0);
            pendingJump = true;
            triggerRefresh();
        } else {
            readyLoadOpusDynamic(true);
        }
    }

    /**
     * Only records a pending login, and only when the page is paused but visible; onFragmentResume
     * consumes it. No load starts here, even when the page is visible and running.
     */
    @Override
    public void onAccountLoginSuccess(Intent intent) {
        super.onAccountLoginSuccess(intent);
        DebugLog.log("DynamicFriendsFragment", "tuneboxLoginSuccess" + " 1");
        if (isHidden || isPaused) {
            DebugLog.log("DynamicFriendsFragment", "tuneboxLoginSuccess" + " 2");
            if (isPaused && !isHidden) {
                loginPending = true;
                if (DebugLog.isEnabled()) {
                    DebugLog.log("DynamicFriendsFragment", "tuneboxLoginSuccess" + " isMyLoginSuccess:" + loginPending);
                }
            }
        }

    }


    /**
     * Pausing resets the deferred load and the tab-switch guard, then empties the list and reloads
     * it from the network.
     */
    @Override
    public void onPaused() {
        super.onPaused();
        if (DebugLog.isEnabled()) {
            DebugLog.log("DynamicFriendsFragment", "isPause:" + isPaused + " isHidden:" + isHidden + " isOnlyFriend:" + onlyFriend);
        }
        needLoadOnResume = false;
        tabSwitching = false;

        clearAndReload();
    }

    /**
     * Empties the adapter, hides the footer spinner, enables the header and starts a network
     * first-page load that skips the cache.
     */
    private void clearAndReload() {
        if (feedAdapter != null) {
            feedAdapter.setList(null);
        }
        if (listView != null) {
            listView.hiddenFootLoading();
        }
        if (headerController != null) {
            headerController.setHeaderEnabled(true);
        }
        readyLoadOpusDynamic(false);
    }

    /**
     * Handles a login that arrived while paused; the flag is cleared first, so the handling runs
     * once.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (!isHidden && feedAdapter != null) {
            feedAdapter.onVisible();
        }
        if (loginPending) {
            loginPending = false;
            if (DebugLog.isEnabled()) {
                DebugLog.log("DynamicFriendsFragment", "onFragmentResume" + " handleLoginLogoutLogic");
            }

            scrollToTop();
            handleLoginLogic();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DebugLog.isEnabled()) {
            DebugLog.log("DynamicFriendsFragment", "onResume");
        }
        // While the page is hidden or paused, onResume does nothing unless an account login is
        // pending for a paused, visible page.
        if (isHidden || isPaused) {
            if (!isLoginReady()) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("DynamicFriendsFragment", "onResume" + " 1");
                }
                return;
            }
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log("DynamicFriendsFragment", "onResume" + " isMyLoginSuccess:" + loginPending);
        }
        handleLoginLogic();
        if (feedAdapter != null) {
            feedAdapter.onVisible();
        }

    }

    /**
     * True only while an account login is pending and the page is paused and visible.
     */
    private boolean isLoginReady() {
        return loginPending && isPaused && !isHidden;
    }

    /**
     * Every path starts a cache-first load, and a main-account-only login also starts the ktv
     * login. The offline-and-empty check returns before the login state is read.
     */
    public void tryLogin() {
        if (DebugLog.isEnabled()) {
            DebugLog.log("DynamicFriendsFragment", "tryLogin");
        }
        if (!NetworkUtils.isNetworkAvailable(context) && isListEmpty()) {
            readyLoadOpusDynamic(true);
            return;
        }

        DebugLog.log("DynamicFriendsFragment", "isTuneboxLogin:" + GlobalUser2.isLoggedIn() + "isKtvLogin:" + GlobalUser2.isKtvLoggedIn());
        if (GlobalUser2.isKtvLoggedIn()) {// k歌登录成功
            if (DebugLog.isEnabled()) {
                DebugLog.log("DynamicFriendsFragment", "tryLogin" + "1");
            }
            readyLoadOpusDynamic(true);
        } else if (GlobalUser2.isLoggedIn() && !GlobalUser2.isKtvLoggedIn()) {// 主账号登录成功
            if (DebugLog.isEnabled()) {
                DebugLog.log("DynamicFriendsFragment", "tryLogin" + "2");
            }
            readyLoadOpusDynamic(true);
            doLoginAction();
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.log("DynamicFriendsFragment", "tryLogin" + "3");
            }
            readyLoadOpusDynamic(true);
        }
    }

    /**
     * Does nothing offline. On success it clears hasLoadError and refreshes the header. On failure
     * with an empty list it stores the message, sets hasLoadError and reloads from cache, so the
     * cache branch of refreshView can show the error.
     */
    public void doLoginAction() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        GlobalUser2.login(context, "DynamicFriendsFragment:doLoginAction", new GlobalUser2.LoginCallback() {
            @Override
            public void onSuccess() {
                hasLoadError = false;
                if (DebugLog.isEnabled()) {
                    DebugLog.log("DynamicFriendsFragment", "doLoginAction");
                }
                if (headerController != null) {
                    headerController.refreshHeader();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                if (isListEmpty()) {
                    hasLoadError = true;
                    if (emptyView != null) {
                        emptyView.setErrorMessage(errorMessage);
                    }
                    readyLoadOpusDynamic(true);
                }
            }
        });
    }

    /**
     * Builds the list, header, adapter, empty view and helpers. Order matters: the header is
     * attached before the adapter is set, bindListeners needs dynamicHelper and feedAdapter, and
     * listStateHelper comes last, before tryLogin in onViewCreated can start network fetches.
     */
    private void initViews(View parentView) {
        focusUpdateCountView = (TextView) parentView.findViewById(R.id.ktv_dynamic_focus_update_count_tv);
        listView = (KtvPullToRefreshListView) parentView.findViewById(R.id.ktv_dynamic_opus_list);

        // Load-more is enabled, and scrolling is allowed while a refresh is running.
        listView.setLoadMoreEnable(true);
        listView.setScrollingWhileRefreshingEnabled(true);

        // 先建立ListView的header
        initHeaderController();

        // Adapter type is 1 when onlyFriend is false and 7 when it is true.
        feedAdapter = new com.zaltatro.ktv.android.dynamic.adapter.DynamicFeedAdapter(
                this,
                !onlyFriend ? 1 : 7,
                listView
        );
        listView.setAdapter(feedAdapter);
        // && binds tighter than ||, so setup runs for a KtvMainFragment parent, or for opusType 1
        // with enterKCircleType 0; opusType 1 with enterKCircleType 2 under another parent skips
        // it.
        if (getParentFragment() instanceof KtvMainFragment || opusType == 1 && enterKCircleType == 0) {
            MvPageLoader.setupListView(context, listView.getRefreshableView());
        }
        ViewUtils2.setupListView(listView.getRefreshableView());

        emptyView = (KtvEmptyView) parentView.findViewById(R.id.ktv_dynamic_empty);
        // For opusType 1 the empty view is centered in its RelativeLayout parent, and the header's
        // loading layout gets view type 2 and size 1.
        if (opusType == 1) {
            if (emptyView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) emptyView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
                // Setting the same params object again makes the view request a layout with the
                // added rule.
                emptyView.setLayoutParams(emptyView.getLayoutParams());
                XCommonLoadingLayout layout = (XCommonLoadingLayout) listView.getHeaderLayout().findViewById(R.id.x_comm_loading_bg);
                if (layout != null) {
                    layout.setViewType(2);
                    layout.setViewSize(1);
                }
            }
        }
        emptyView.setEmptyMessage("这里空空哒，先去关注几个歌友再来吧");
        // Retry click: offline shows a toast; when UserPrefs.isNetworkReady is false it calls
        // DisplayUtils.openWifiSettings; otherwise it shows loading and calls retryLoad.
        emptyView.setErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed so they cannot stop the retry.
                try {
                    DataCollector.getInstance().trackView(v);
                } catch (Throwable e) {}
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showToastRes(context, R.string.ktv_no_network);
                    return;
                }
                if (!UserPrefs.isNetworkReady()) {
                    DisplayUtils.openWifiSettings(getActivity());
                    return;
                }
                emptyView.showLoading();
                retryLoad();
            }
        });

        // The empty view starts in its loading state; refreshView later hides it or switches it to
        // the empty or error state.
        showEmptyLoading();

        dynamicHelper = new DynamicListHelper(this, opusType);
        addDelegate(dynamicHelper);
        bindListeners();
        MvPageLoader.setupEmptyView(getParentFragment(), context, emptyView);
        // The user-status delegate exists only when opusType is not 1, and it is shared with the
        // adapter.
        if (opusType != 1) {
            loadMoreHelper = new RoomUserStatusDelegate(context, feedAdapter);
            loadMoreHelper.initKtvTarget(this);
            loadMoreHelper.setPkRoomType(1);
            feedAdapter.setUserStatusDelegate(loadMoreHelper);
        }
        recommendHelper = new SongHelper(context);
        feedAdapter.setSongHelper(recommendHelper);

        syncOpusType();

        // Created last; see the listStateHelper field.
        listStateHelper = new LoadingController(emptyView, this);
    }

    /**
     * With a ktv login, the header is refreshed only when it is in state 1; without one, the
     * header is enabled.
     */
    private void initHeaderController() {
        headerController = new ExposureTracker(this);
        headerController.setOnlyFriend(onlyFriend);
        headerController.attachListView(listView);

        if (GlobalUser2.isKtvLoggedIn()) {
            if (headerController.getState() == 1) {
                headerController.refreshHeader();
            }
        } else {
            headerController.setHeaderEnabled(true);
        }

    }

    /**
     * With a main-account login, a header in state 1 is refreshed; without one, the header is put
     * into state 1.
     */
    private void updateHeaderState() {
        if (headerController == null) {
            return;
        }
        if (GlobalUser2.isLoggedIn()) {
            if (headerController.getState() == 1) {
                headerController.refreshHeader();
            }
        } else {
            headerController.setState(1);
        }
    }

    /**
     * Returns when called before initViews has found the empty view.
     */
    private void showEmptyLoading() {
        if (emptyView == null) {
            return;
        }
        emptyView.showLoading();
    }

    /**
     * Pull down reloads page 0 from the network. Pull up gets an offset from
     * MvPageLoader.getRequestOffset and passes it as both index and page type, so refreshView
     * appends unless the offset is 0.
     */
    private void bindListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshFeed();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                int visibleRefreshIfNeed = MvPageLoader.getRequestOffset(feedAdapter);
                fetchOpusDynamic(visibleRefreshIfNeed, visibleRefreshIfNeed, false);
            }
        });

        if (dynamicHelper != null) {
            dynamicHelper.bindList(listView, feedAdapter);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                // The first non-idle state of a gesture logs one slide event; the idle state
                // allows the next one.
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
                    userScrolling = false;
                } else if (!userScrolling) {
                    EventTracker.onEvent(context, "ktv_dynamic_slide", "1");
                    userScrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Network reload of the first page, used by pull-down and onParentRefresh.
     */
    void refreshFeed() {
        lastFeedId = 0;
        fetchOpusDynamic(0, 0, false);
    }

    /**
     * Only reloads when the adapter exists and is empty; a filled list ignores retries.
     */
    private void retryLoad() {
        if (feedAdapter == null || !feedAdapter.isEmpty()) {
            return;
        }
        lastFeedId = 0;
        fetchOpusDynamic(0, 0, false);
    }

    /**
     * Applies one FeedResult. A cached result may start a network refresh or fetch. A network
     * result either shows an error, replaces the list for page type 0, or appends for any other
     * page type. Nothing happens once the list view is gone.
     */
    private void refreshView(FeedResult feedResult) {
        if (listView == null) {
            return;
        }
        List<EventInfo> feedList = feedResult.feedList;
        boolean isCacheData = feedResult.isCacheData;
        String errorText = feedResult.errorMessage;
        int pageType = feedResult.pageType;
        boolean isLoadFinish = feedResult.isLoadFinish;
        DebugLog.log("DynamicFriendsFragment", "refreshView" + " 1" + " isCacheData:" + isCacheData + " isLoadFinish:" + isLoadFinish + " pageType:" + pageType);
        if (isCacheData) {
            DebugLog.log("DynamicFriendsFragment", "isTuneboxLogin:" + GlobalUser2.isLoggedIn() + "isKtvLogin:" + GlobalUser2.isKtvLoggedIn());
            // isLogin is true when a main account is logged in without a ktv login; it suppresses
            // the follow-up network fetch and refresh below.
            boolean isLogin = false;
            if ((GlobalUser2.isLoggedIn() && !GlobalUser2.isKtvLoggedIn())) {
                // Offline, with an empty cache in that login state, the page shows the
                // ktv_no_network error and stops.
                if (!NetworkUtils.isNetworkAvailable(context) && CollectionUtils.isEmpty(feedList)) {
                    DebugLog.log("DynamicFriendsFragment", "refreshView" + " 2");
                    String errorMessage = getString(R.string.ktv_no_network);
                    showErrorMessage(errorMessage);
                    return;
                }
                isLogin = true;
            }
            finishParentRefresh();
            completeRefresh();
            listView.loadFinish(true);
            // An empty cache outside that login state leads to a network fetch of page 0. Every
            // path that emits an empty cached result clears fetching first, so this fetch is not
            // dropped.
            if (CollectionUtils.isEmpty(feedList) && !isLogin) {
                DebugLog.log("DynamicFriendsFragment", "refreshView" + " 3");
                fetchOpusDynamic(0, 0, false);
                return;
            } else if (CollectionUtils.isEmpty(feedList) && hasLoadError) {
                emptyView.showError();
            } else if (!CollectionUtils.isEmpty(feedList)) {
                emptyView.hideAllView();
            }
            hasLoadError = false;

            // Cached items are shown at once; unless isLogin is set, pendingJump plus
            // triggerRefresh then asks for a network refresh, or for a tab switch when
            // triggerRefresh's switch conditions hold.
            feedAdapter.setList(feedList);
            if (!isLogin) {
                pendingJump = true;
                triggerRefresh();
            } else if (NetworkUtils.isNetworkAvailable(context) && !UserPrefs.isNetworkReady()) {
                DisplayUtils.openWifiSettings(getActivity());
            }
            // pendingInfo is consumed here, so the header count and tips are applied once per
            // first-page response.
            if (pendingInfo != null) {
                updateHeaderByEventNum(pendingInfo);
                showTips(pendingInfo);
                pendingInfo = null;
            }
            updateHeaderState();
        } else {
            // For network results, the error flag is cleared and the pull and footer states are
            // finished before branching.
            hasLoadError = false;
            completeRefresh();
            listView.loadFinish(isLoadFinish);
            emptyView.hideAllView();

            if (!TextUtils.isEmpty(errorText)) {
                String errorMessage = errorText;
                // When items are already shown, the error does not replace them: with a network
                // that is up and ready, a loading message shows the error text; otherwise loading
                // stops. For page type 0 the footer is marked finished.
                if (feedAdapter.getCount() > 0) {
                    DebugLog.log("DynamicFriendsFragment", "refreshView" + " 4");
                    // Offline, the ktv_no_network string replaces the server text.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        errorMessage = getResources().getString(R.string.ktv_no_network);
                    }
                    if (NetworkUtils.isNetworkAvailable(context) && UserPrefs.isNetworkReady()) {
                        if (listStateHelper != null) listStateHelper.showLoadingMessage(errorMessage);
                    } else {
                        if (listStateHelper != null) listStateHelper.stopLoading();
                    }
                    if (pageType == 0) {
                        listView.loadFinish(true);
                    }
                    updateHeaderState();

                } else {
                    // With no items, the list state helper shows the ktv_only_wifi_connect_tips
                    // string when the network is not ready and the ktv_no_network string when
                    // offline; offline wins because it is checked last.
                    DebugLog.log("DynamicFriendsFragment", "refreshView" + " 5");
                    if (!UserPrefs.isNetworkReady()) {
                        errorMessage = getResources().getString(R.string.ktv_only_wifi_connect_tips);
                    }
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        errorMessage = getString(R.string.ktv_no_network);
                    }
                    if (listStateHelper != null) listStateHelper.updateMessage(errorMessage);
                }
                if (NetworkUtils.isNetworkAvailable(context) && !UserPrefs.isNetworkReady()) {
                    DisplayUtils.openWifiSettings(getActivity());
                }
                listView.hiddenFootLoading();
            } else {
                if (listStateHelper != null) listStateHelper.dismissLoading();
                // Page type 0 is a first page and replaces the list; any other value appends.
                if (pageType == 0) {
                    finishParentRefresh();
                    // An empty first page keeps any existing items; only an empty adapter switches
                    // to the empty view with pull disabled.
                    if (CollectionUtils.isEmpty(feedList)) {
                        if (feedAdapter != null && feedAdapter.getCount() > 0) {
                            return;
                        }
                        DebugLog.log("DynamicFriendsFragment", "refreshView" + " 6");
                        feedAdapter.setList(null);
                        emptyView.showEmpty();
                        listView.loadFinish(true);
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        updateHeaderState();
                    } else {
                        // The new-item count is computed against the stored newest id before
                        // saveNewestFeedId overwrites it; the other order would compare the page
                        // against its own first positive id.
                        int newEventNum = 0;
                        if (pendingInfo != null) {
                            newEventNum = pendingInfo.getEventNum();
                        }
                        showUpdateTips(countNewFeeds(feedList), newEventNum);
                        DebugLog.log("DynamicFriendsFragment", "refreshView" + " 7");

                        // A page with fewer than 5 items hides the footer spinner; for example, a
                        // 3-item page shows no load-more footer.
                        if (feedList.size() < 5) {
                            listView.hiddenFootLoading();
                        }
                        saveNewestFeedId(feedList);
                        feedAdapter.setList(feedList);
                        feedAdapter.onVisible();
                        if (pendingInfo != null) {
                            // The merged list is written back into pendingInfo before the header
                            // and tips use it.
                            pendingInfo.setEventOpusInfo(feedList);
                            updateHeaderByEventNum(pendingInfo);
                            showTips(pendingInfo);
                            pendingInfo = null;
                        }
                        updateHeaderState();
                    }
                    // The per-page helpers are cleared on a first page, so statuses and song data
                    // start again from this page.
                    if (loadMoreHelper != null) {
                        loadMoreHelper.clear();
                    }
                    if (recommendHelper != null) {
                        recommendHelper.clear();
                    }
                    if (dynamicHelper != null) {
                        dynamicHelper.onDataRefreshed();
                    }
                } else {
                    // Any other page type appends.
                    DebugLog.log("DynamicFriendsFragment", "refreshView" + " 8");
                    feedAdapter.addData(feedList);
                }
                // User statuses, medals and song data are requested for the new items on both
                // first pages and appends.
                if (loadMoreHelper != null) {
                    loadMoreHelper.loadUserStatuses(feedList);
                    loadMoreHelper.loadMedals(feedList);
                }
                if (recommendHelper != null) {
                    recommendHelper.addOpusList(feedList);
                }
            }
        }
    }

    /**
     * Counts the items newer than the stored newest feed id for this player. It returns 0 when
     * there is no ktv player id, no stored id, or a null list. For example, a stored id of 500 and
     * items 510, 505 and 498 give 2.
     */
    private int countNewFeeds(List<EventInfo> feeds) {
        if (GlobalUser2.getKtvPlayerId() <= 0) {
            return 0;
        }

        long newestFeedId = PreferenceUtil.getLong("keyFollowDynamicNewestFeedId" + GlobalUser2.getKtvPlayerId(), 0);
        if (newestFeedId <= 0 || feeds == null) {
            return 0;
        }

        int count = 0;
        for (EventInfo event : feeds) {
            if (event != null && event.getFeedId() > newestFeedId) {
                count++;
            }
        }
        return count;
    }

    private void showErrorMessage(String errorMessage) {
        emptyView.setErrorMessage(errorMessage);
        emptyView.showError();
    }

    /**
     * Stores the first item with a positive feed id under a per-player key, then calls
     * MsgCenterManager.hasMsg with 0 and disables KtvNotifyHelper notifications. Leading items
     * that are null or have id 0 are skipped, so ids 0, 720, 700 store 720; a page with no
     * positive id stores nothing.
     */
    private void saveNewestFeedId(List<EventInfo> eventInfos) {
        if (eventInfos == null) {
            return;
        }

        for (EventInfo event : eventInfos) {
            if (event != null && event.getFeedId() > 0) {
                PreferenceUtil.putLong("keyFollowDynamicNewestFeedId" + GlobalUser2.getKtvPlayerId(), event.getFeedId());
                MsgCenterManager.hasMsg("ktveventnotify", 0L);
                KtvNotifyHelper.setNotifyEnabled(false);
                break;
            }
        }
    }

    /**
     * Under config flag 1005 with opusType not 1, the parent controller is told the refresh is
     * complete; otherwise the list's own refresh ends.
     */
    private void completeRefresh() {
        if (ConfigFlagChecker.isConfigFlag1005() && this.opusType != 1) {
            if (getParentFragment() instanceof KtvMainController) {
                ((KtvMainController) getParentFragment()).onRefreshComplete();
            }
        } else {
            listView.onRefreshComplete();
        }
    }

    /**
     * Only under config flag 1005, and only with a KtvMainController parent, is the parent told
     * that data arrived.
     */
    private void finishParentRefresh() {
        if (!ConfigFlagChecker.isConfigFlag1005()) {
            return;
        }
        if (getParentFragment() instanceof KtvMainController) {
            ((KtvMainController) getParentFragment()).onChildDataLoaded();
        }
    }

    /**
     * Shows how many items are new; nothing is shown when onlyFriend is true. A positive count
     * becomes text capped at "20+", so 19 shows 19 and 20 shows "20+"; the parent shows it under
     * flag 1005, and the local view fades it otherwise. A zero count may show the header tip once
     * and the parent's generic update text.
     */
    private void showUpdateTips(int count, int eventNum) {
        if (onlyFriend) {
            return;
        }

        if (count > 0) {
            String numText = String.valueOf(count);
            if (count >= 20) {
                numText = "20+";
            }
            String updateTipsText = "更新了" + numText + "条新动态";

            if (headerController != null) {
                headerController.resetTip();
            }
            if (ConfigFlagChecker.isConfigFlag1005() && (getParentFragment() instanceof KtvMainController)) {
                ((KtvMainController) getParentFragment()).showTip(updateTipsText);
                return;
            }

            // The local tip is made fully opaque and visible, waits 1000 ms, fades to 0 over 500
            // ms and is then hidden, so it is gone about 1.5 s after it appears.
            focusUpdateCountView.clearAnimation();
            focusUpdateCountView.setText(updateTipsText);
            focusUpdateCountView.setAlpha(1.0f);
            focusUpdateCountView.setVisibility(View.VISIBLE);
            focusUpdateCountView.animate().alpha(0).setDuration(500).setStartDelay(1000)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            focusUpdateCountView.setVisibility(View.GONE);
                        }
                    });
        } else {
            // opusType 1 shows no tip for a zero count.
            if (opusType == 1) {
                return;
            }
            String updateTipsText = getString(R.string.ktv_dynamic_data_update_tips);

            KtvMainController parentFragment = null;
            if (getParentFragment() instanceof KtvMainController) {
                parentFragment = (KtvMainController) getParentFragment();
            }

            long newestFeedId = PreferenceUtil.getLong("keyFollowDynamicNewestFeedId" + GlobalUser2.getKtvPlayerId(), 0);

            // The header tip needs a ktv player, a positive new-event count from the response, a
            // header, no earlier tip from this instance and a stored newest id; it is skipped
            // while the parent is already showing a tip.
            if (GlobalUser2.getKtvPlayerId() > 0
                    && eventNum > 0
                    && headerController != null
                    && !newFeedNotified
                    && newestFeedId > 0) {

                if (parentFragment != null && parentFragment.isTipShowing()) {
                    return;
                }

                newFeedNotified = true;
                headerController.showTip();
            }

            // Under flag 1005 the parent also shows the generic update text, unless a tip is
            // already showing.
            if (ConfigFlagChecker.isConfigFlag1005() && parentFragment != null) {
                if (parentFragment.isTipShowing()) {
                    return;
                }

                parentFragment.showTip(updateTipsText);
            }
        }
    }

    /**
     * Scans from the end for the last item with a positive feed id and uses it as the next cursor;
     * for example, ids 900, 0, 850, 0 give 850. If no item qualifies, lastFeedId keeps its value.
     */
    private void updateLastFeedId(List<EventInfo> eventInfos) {
        for (int i = eventInfos.size() - 1; i >= 0; i--) {
            EventInfo eventInfo = eventInfos.get(i);
            if (eventInfo != null && eventInfo.getFeedId() > 0) {
                lastFeedId = eventInfo.getFeedId();
                break;
            }
        }
    }

    /**
     * Requests one page of 20 items from cache or network. currIndex 0 marks a first page, whose
     * response becomes pendingInfo. originPageType is carried into the FeedResult, where it
     * decides whether refreshView replaces or appends. Calls made while fetching is true are
     * dropped.
     */
    private void fetchOpusDynamic(final int currIndex, final int originPageType, final boolean isFetchCache) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("DynamicFriendsFragment", "getOpusDynamic: currIndex " + currIndex
                    + " originPageType:" + originPageType + " isFetchCache:" + isFetchCache);
        }
        if (fetching) {
            DebugLog.log("DynamicFriendsFragment", "getOpusDynamic" + " 1");
            return;
        }
        // For network first pages with onlyFriend false, an event is posted on the default
        // EventBus before the request; loadFeedExtras posts the same event when it merges without
        // waiting for extras.
        if (!onlyFriend && !isFetchCache && originPageType == 0) {
            EventBus.getDefault().post(new LyricsParser(0));
        }
        if (dynamicFetcher == null) {
            dynamicFetcher = new com.zaltatro.ktv.android.protocol.dynamic.MvPageLoader(getActivity());
        }
        long userId = GlobalUser2.getKtvPlayerId();
        fetching = true;
        com.zaltatro.ktv.android.protocol.dynamic.MvPageLoader.Callback callback = new com.zaltatro.ktv.android.protocol.dynamic.MvPageLoader.Callback() {
            @Override
            public void onSuccess(Object result) {
                onDynamicLoaded((EventDynamicInfo) result);
            }

            public void onDynamicLoaded(EventDynamicInfo info) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("DynamicFriendsFragment", "getOpusDynamic success");
                }
                // A response that arrives after the fragment is no longer alive, or with a null
                // info, ends the fetch and stops loading without emitting.
                if (isAlive() && info != null) {
                    if (currIndex == 0) {
                        pendingInfo = info;
                    }
                    List<EventInfo> eventOpusInfo = info.getEventOpusInfo();
                    // An empty page ends the fetch before emitting, so a follow-up fetch from
                    // refreshView is accepted. A cached empty page marks the focus part done,
                    // because cache loads start no focus request.
                    if (CollectionUtils.isEmpty(eventOpusInfo)) {
                        fetching = false;
                        hasMore = true;
                        if (isFetchCache) {
                            recommendLoaded = true;
                        }
                        loadFeedExtras(null, isFetchCache, originPageType, true, info.getNewEventNum());
                        return;
                    }
                    eventList = eventOpusInfo;
                    // Cached pages skip the comment, gift and focus requests and are emitted
                    // directly.
                    if (isFetchCache) {
                        if (eventList.size() == 0) {
                            fetching = false;
                            DebugLog.log("DynamicFriendsFragment", "getOpusDynamic" + " 4");
                            dataSubject.onNext(new FeedResult(eventList, isFetchCache, originPageType, true, ""));
                            return;
                        }
                        fetching = false;
                        // The trailing 0 is the new-event count of a cached page.
                        dataSubject.onNext(new FeedResult(eventList, isFetchCache, originPageType, true, "", 0));
                    } else {
                        DebugLog.log("DynamicFriendsFragment", "getOpusDynamic" + " 5");
                        // Network pages compute the finish flag, advance the cursor, fill contact
                        // names for type 105 items, and then request extras.
                        boolean loadFinish = checkLoadFinish(info);
                        hasMore = loadFinish;
                        updateLastFeedId(eventList);
                        DebugLog.log("DynamicFriendsFragment", "getOpusDynamic" + " 7");
                        transformRecommendInfo(info);
                        loadFeedExtras(eventList, isFetchCache, originPageType, loadFinish, info.getNewEventNum());
                        // fetching is cleared only after loadFeedExtras, so a result it emits
                        // right away still sees a fetch in progress.
                        fetching = false;
                    }
                    return;
                }
                if (listStateHelper != null) {
                    listStateHelper.stopLoading();
                }
                fetching = false;
            }

            // Failures clear fetching even when the fragment is no longer alive. A cache failure
            // is emitted as an empty cached result, which makes refreshView try the network; a
            // network failure carries its message with isLoadFinish false.
            @Override
            public void onFail(int errorCode, String errorMessage, ProtocolError error) {
                fetching = false;
                if (!isAlive()) {
                    return;
                }
                DebugLog.log("DynamicFriendsFragment", "getOpusDynamic" + " 8");
                if (isFetchCache) {
                    dataSubject.onNext(new FeedResult(null, isFetchCache, originPageType, true, ""));
                } else {
                    dataSubject.onNext(new FeedResult(null, isFetchCache, originPageType, false, errorMessage));
                }
            }
        };
        // Cache loads record an APM time point for the friend or focus page, chosen by onlyFriend.
        if (isFetchCache) {
            if (onlyFriend) {
                ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_KTV_HOMEPAGE_FRIEND_DYNAMIC, -2L);
            } else {
                ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_KTV_HOMEPAGE_FOCUS_DYNAMIC, -2L);
            }
            dynamicFetcher.requestCache(currIndex, 20, userId, lastFeedId, onlyFriend, opusType, callback);
        } else {
            // Network loads clear hasMore and reset the loader before requesting. The focus list
            // is cleared, and it is fetched again only for page 0 with a logged-in account and
            // opusType not 1; otherwise its part of the join counts as done.
            hasMore = false;
            listStateHelper.resetLoader(false, this);
            dynamicFetcher.request(currIndex, 20, userId, lastFeedId, onlyFriend, opusType, callback);
            if (kRoomFocusList != null) {
                kRoomFocusList.clear();
            }
            if (originPageType == 0 && GlobalUser2.isLoggedIn() && opusType != 1) {
                fetchKRoomFocus();
            } else {
                recommendLoaded = true;
            }
        }
    }

    /**
     * Non-empty tips from the response go to the header; empty or null tips clear it.
     */
    private void showTips(EventDynamicInfo info) {
        if (headerController != null && info != null) {
            if (!CommonUtil.isNullOrEmptyText(info.getTips())) {
                headerController.setTips(info.getTips());
            } else {
                headerController.clearTips();
            }
        }
    }

    /**
     * Returns true when no further page is expected, and true for an empty eventList. With
     * eventNum 0 the raw size decides: 19 items give true, 20 give false. Otherwise only items
     * with a positive feed id are counted, so 20 items of which 2 have id 0 count 18 and give
     * true.
     */
    private boolean checkLoadFinish(EventDynamicInfo info) {
        boolean loadFinish = true;
        if (eventList != null && eventList.size() != 0) {
            if (info != null && info.getEventNum() == 0) {
                return eventList.size() < 20;
            }
            int count = 0;
            for (EventInfo eventInfo : eventList) {
                if (eventInfo != null && eventInfo.getFeedId() > 0) {
                    count++;
                }
            }
            if (count >= 20) {
                loadFinish = false;
            }
        }
        return loadFinish;
    }

    /**
     * With a ktv player, eventNum 0 sets header state 2, and any other count refreshes the header.
     */
    private void updateHeaderByEventNum(EventDynamicInfo info) {
        if (headerController != null && GlobalUser2.getKtvPlayerId() != 0) {
            if (info.getEventNum() == 0) {
                headerController.setState(2);
            } else {
                headerController.refreshHeader();
            }
        }
    }

    /**
     * Requests comments for the collected feed and opus ids, from cache or network to match the
     * page, with a fixed argument of 3. Success stores the list; failure keeps the previous
     * commentList. Either way, the callback that finds gifts and focus already done merges and
     * emits.
     */
    private void fetchCommentInfo(final int pageType, List<Long> feedIds, List<Long> opusIds, final List<EventInfo> eventInfos,
                                  final boolean isCacheData, final boolean isLoadFinish, final int newEventNum) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("DynamicFriendsFragment", "getCommentInfo start");
        }
        // Cleared before the request, so the gift or focus callback cannot merge without comments.
        commentLoaded = false;
        CommentRequest request = new CommentRequest(context);
        CommentRequest.Callback callback = new CommentRequest.Callback() {
            @Override
            public void onSuccess(List<EventCommentInfo> commentInfos) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("DynamicFriendsFragment", "getCommentInfo suc");
                }
                if (!isAlive()) {
                    return;
                }
                commentLoaded = true;
                commentList = commentInfos;
                if (giftLoaded && recommendLoaded) {
                    List<EventInfo> list = mergeExtraInfo(eventInfos, commentList, giftList, kRoomFocusList);
                    dataSubject.onNext(new FeedResult(list, isCacheData, pageType, isLoadFinish, "", newEventNum));
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage, ProtocolError error) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("DynamicFriendsFragment", "getCommentInfo fail");
                }
                if (!isAlive()) {
                    return;
                }
                commentLoaded = true;
                if (giftLoaded && recommendLoaded) {
                    List<EventInfo> list = mergeExtraInfo(eventInfos, commentList, giftList, kRoomFocusList);
                    dataSubject.onNext(new FeedResult(list, isCacheData, pageType, isLoadFinish, "", newEventNum));
                }
            }
        };
        if (isCacheData) {
            request.requestCache(GlobalUser2.getKtvPlayerId(), feedIds, opusIds, 3, callback);
        } else {
            request.request(GlobalUser2.getKtvPlayerId(), feedIds, opusIds, 3, callback);
        }
    }

    /**
     * Same join step as fetchCommentInfo, for gift senders, with a fixed argument of 5.
     */
    private void fetchSendGiftInfo(final int pageType, List<Long> feedIds, List<Long> opusIds, final List<EventInfo> eventInfos,
                                   final boolean isCacheData, final boolean isLoadFinish, final int newEventNum) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("DynamicFriendsFragment", "getSendGiftInfo start");
        }
        giftLoaded = false;
        SendGiftRequest request = new SendGiftRequest(context);
        SendGiftRequest.Callback callback = new SendGiftRequest.Callback() {
            @Override
            public void onSuccess(List<EventSendGiftInfo> sendGiftInfos) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("DynamicFriendsFragment", "getSendGiftInfo suc");
                }
                if (!isAlive()) {
                    return;
                }
                giftLoaded = true;
                giftList = sendGiftInfos;
                if (commentLoaded && recommendLoaded) {
                    List<EventInfo> list = mergeExtraInfo(eventInfos, commentList, giftList, kRoomFocusList);
                    dataSubject.onNext(new FeedResult(list, isCacheData, pageType, isLoadFinish, "", newEventNum));
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage, ProtocolError error) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("DynamicFriendsFragment", "getSendGiftInfo fail");
                }
                if (!isAlive()) {
                    return;
                }
                giftLoaded = true;
                if (commentLoaded && recommendLoaded) {
                    List<EventInfo> list = mergeExtraInfo(eventInfos, commentList, giftList, kRoomFocusList);
                    dataSubject.onNext(new FeedResult(list, isCacheData, pageType, isLoadFinish, "", newEventNum));
                }
            }
        };
        if (isCacheData) {
            request.requestCache(GlobalUser2.getKtvPlayerId(), feedIds, opusIds, 5, callback);
        } else {
            request.request(GlobalUser2.getKtvPlayerId(), feedIds, opusIds, 5, callback);
        }
    }

    /**
     * Loads room-focus entries for a first network page. Whichever of the three extra requests
     * finishes last emits; when this one does, it merges pendingInfo's events as a non-cached page
     * 0 with hasMore as the finish flag.
     */
    private void fetchKRoomFocus() {
        // Cleared first, so the gift and comment callbacks wait for this request.
        recommendLoaded = false;
        new KRoomFocusRequest(KGCommonApplication.getContext()).request(GlobalUser2.getKtvPlayerId(), new KRoomFocusRequest.Callback() {
            @Override
            public void onSuccess(Object result) {
                onFocusLoaded((List) result);
            }

            public void onFocusLoaded(List<DynamicKRoomFocus> focusList) {
                if (!isAlive()) {
                    return;
                }
                recommendLoaded = true;
                kRoomFocusList = focusList;
                // pendingInfo supplies the events, because this request is not given a page list;
                // when refreshView has already consumed it, nothing is emitted.
                if (giftLoaded && commentLoaded && pendingInfo != null) {
                    List<EventInfo> list = mergeExtraInfo(pendingInfo.getEventOpusInfo(), commentList, giftList, kRoomFocusList);
                    dataSubject.onNext(new FeedResult(list, false, 0, hasMore, "", pendingInfo.getNewEventNum()));
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage, ProtocolError error) {
                if (!isAlive()) {
                    return;
                }
                // A failure still completes this part, leaving kRoomFocusList as fetchOpusDynamic
                // cleared it.
                recommendLoaded = true;
                if (giftLoaded && commentLoaded && pendingInfo != null) {
                    List<EventInfo> list = mergeExtraInfo(pendingInfo.getEventOpusInfo(), commentList, giftList, kRoomFocusList);
                    dataSubject.onNext(new FeedResult(list, false, 0, hasMore, "", pendingInfo.getNewEventNum()));
                }
            }
        });
    }

    /**
     * Collects ids for the extra requests and starts the ones needed. A type 108 item adds its
     * video id when the video has comments. Other items with base info add their opus id for
     * comments (type 0) and for gifts (type 0 or 107), and items with contact source 6 get a
     * nickname. If nothing is pending, the page is merged without comments or gifts and emitted.
     */
    private void loadFeedExtras(List<EventInfo> eventInfos, boolean isCacheData, int pageType, boolean isLoadFinish, int newEventNum) {


        List<Long> opusIds = new ArrayList<Long>();
        List<Long> feedIds = new ArrayList<Long>();

        List<Long> giftOpusIds = new ArrayList<Long>();
        List<Long> giftFeedIds = new ArrayList<Long>();

        feedIds.clear();
        opusIds.clear();

        giftOpusIds.clear();
        giftFeedIds.clear();


        // A null list, as for an empty response, skips the loop and goes straight to the merge
        // check.
        for (int i = 0; eventInfos != null && i < eventInfos.size(); i++) {
            EventInfo eventInfo = eventInfos.get(i);
            if (eventInfo == null) {
                continue;
            }
            if (eventInfo.getEventType() == 108) {
                if (eventInfo.getExtra() != null && eventInfo.getExtra().getPbVideoInfo() != null) {
                    VideoInfo videoInfo = eventInfo.getExtra().getPbVideoInfo();
                    if (videoInfo.getCommentNum() > 0) {
                        opusIds.add((videoInfo.getVideoId()));
                        feedIds.add(eventInfo.getFeedId());
                    }
                }
            } else {
                if (eventInfo.getPhoneContactSource() == 6) {
                    fillContactNickname(eventInfo);
                }

                if (eventInfo.getOpusBaseInfo() != null) {
                    if (eventInfo.getCommentNum() > 0 && eventInfo.getEventType() == 0) {
                        opusIds.add((eventInfo.getOpusBaseInfo().getOpusId()));
                        feedIds.add(eventInfo.getFeedId());
                    }
                    if (eventInfo.getSendGiftNum() > 0 && (eventInfo.getEventType() == 0
                            || eventInfo.getEventType() == 107)) {
                        giftOpusIds.add((eventInfo.getOpusBaseInfo().getOpusId()));
                        giftFeedIds.add(eventInfo.getFeedId());
                    }
                }
            }
        }

        // A part with no ids is marked done at once, so it never holds up the join.
        if (giftFeedIds.size() > 0) {
            fetchSendGiftInfo(pageType, giftFeedIds, giftOpusIds, eventInfos, isCacheData, isLoadFinish, newEventNum);
        } else {
            giftLoaded = true;
        }
        if (feedIds.size() > 0) {
            fetchCommentInfo(pageType, feedIds, opusIds, eventInfos, isCacheData, isLoadFinish, newEventNum);
        } else {
            commentLoaded = true;
        }

        // This emits only when both flags were already set here and the focus part is done;
        // otherwise the last callback to finish emits.
        if (giftLoaded && commentLoaded && recommendLoaded) {
            List<EventInfo> list = mergeExtraInfo(eventInfos, null, null, kRoomFocusList);
            dataSubject.onNext(new FeedResult(list, isCacheData, pageType, isLoadFinish, "", newEventNum));

            if (!onlyFriend && !isCacheData && pageType == 0) {
                EventBus.getDefault().post(new LyricsParser(0));
            }
        }
    }

    /**
     * Reads the contact list for the ktv player once and keeps it; a null query result is queried
     * again on the next call. The first contact whose positive user id equals the event player's
     * id supplies the nickname.
     */
    private void fillContactNickname(EventInfo eventInfo) {

        if (contactList == null) {
            contactList = ContactRegisterUserDao.queryByUserId(GlobalUser2.getKtvPlayerId());
        }

        if (contactList != null && contactList.size() > 0) {
            for (ContactRegisterUserEntity contact : contactList) {
                if (eventInfo.getEventPlayer() != null && contact != null &&
                        contact.getUserId() > 0 && contact.getUserId() == eventInfo.getEventPlayer().getPlayerId()) {
                    eventInfo.setPhoneContactNickname(contact.getContactName());
                    break;
                }
            }
        }
    }

    /**
     * Builds a new list of the non-null events, attaching comment and gift lists by feed id; when
     * several entries share a feed id, the last one wins. A non-empty focus list adds a header
     * entry at the top and removes the first type 109 item, so [A, B(109), C(109)] with two focus
     * entries gives [header, A, C]. Empty input yields just the header, or an empty list.
     */
    private List<EventInfo> mergeExtraInfo(List<EventInfo> eventInfos, List<EventCommentInfo> commentInfoList,
                                           List<EventSendGiftInfo> sendGiftPlayerList, List<DynamicKRoomFocus> kRoomFocusList) {
        List<EventInfo> infos = new ArrayList<EventInfo>();
        if ((eventInfos == null || eventInfos.isEmpty())) {
            insertRecommendHeader(infos, kRoomFocusList);
            return infos;
        }
        boolean hasComment = commentInfoList != null && commentInfoList.size() > 0;
        boolean hasSendGift = sendGiftPlayerList != null && sendGiftPlayerList.size() > 0;
        for (int i = 0; i < eventInfos.size(); i++) {
            EventInfo info = eventInfos.get(i);
            if (info == null) {
                continue;
            }
            if (hasComment) {
                for (EventCommentInfo commentInfo : commentInfoList) {
                    if (commentInfo.getFeedId() == info.getFeedId()) {
                        info.setCommentList(commentInfo.getCommentList());
                    }
                }
            }
            if (hasSendGift) {
                for (EventSendGiftInfo sendGiftInfo : sendGiftPlayerList) {
                    if (sendGiftInfo.getFeedId() == info.getFeedId()) {
                        info.setSendGiftPlayer(sendGiftInfo.getSendGiftPlayer());
                    }
                }
            }

            infos.add(info);
        }

        insertRecommendHeader(infos, kRoomFocusList);
        if (!CollectionUtils.isEmpty(infos) && !CollectionUtils.isEmpty(kRoomFocusList)) {
            EventInfo target = null;
            for (EventInfo info : infos) {
                if (info != null && info.getEventType() == 109) {
                    target = info;
                    break;
                }
            }
            if (target != null) {
                infos.remove(target);
            }
        }
        return infos;
    }

    private void insertRecommendHeader(List<EventInfo> infos, List<DynamicKRoomFocus> kRoomFocusList) {
        if (!CollectionUtils.isEmpty(kRoomFocusList)) {
            // The header gets its own copy because kRoomFocusList is cleared at the start of the
            // next network fetch.
            ArrayList<DynamicKRoomFocus> copy = new ArrayList<>(kRoomFocusList);
            EventInfo add = new EventInfo();
            // Event type -1 marks the header entry built here, inserted at index 0.
            add.setEventType(-1);
            add.setkRoomFocusList(copy);
            infos.add(0, add);
        }
    }

    /**
     * Fills contact nicknames for the type 105 items of a network page before the extras are
     * merged.
     */
    private void transformRecommendInfo(EventDynamicInfo eventDynamicInfo) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("DynamicFriendsFragment", "transformRecommendInfo info：" + eventDynamicInfo);
        }
        if (eventDynamicInfo == null) {
            return;
        }
        if (CollectionUtils.isNotEmpty(eventDynamicInfo.getEventOpusInfo())) {
            for (EventInfo eventInfo : eventDynamicInfo.getEventOpusInfo()) {
                if (eventInfo != null && eventInfo.getEventType() == 105) {
                    fillContactNickname(eventInfo);
                }
            }
        }
    }

    /**
     * The scroll container gets the inner ListView, or null before initViews has run.
     */
    @Override
    public View getScrollableView() {
        if (listView == null) {
            return null;
        }
        return listView.getRefreshableView();
    }


    /**
     * Busy while a fetch is running or the list shows its refresh state.
     */
    public boolean isRefreshingNow() {
        return fetching
                || (listView != null && listView.isRefreshing());
    }

    /**
     * For pages with onlyFriend false, items present and no refresh running, scrolls to the top
     * and refreshes; otherwise, if toLyricsBang is set, it posts the EventBus event instead.
     */
    public void refreshOrScrollTop(boolean toLyricsBang) {
        if (!onlyFriend) {
            if (!isListEmpty()
                    && listView != null
                    && !isRefreshingNow()) {
                listView.setSelection(0);

                triggerRefresh();
                return;
            }
        }
        if (toLyricsBang) {
            EventBus.getDefault().post(new LyricsParser(0));
        }
    }

    /**
     * Starts a refresh. Under flag 1005 with opusType not 1, the tab-switch branch runs when
     * pendingJump is set, the parent is on tab 1, no switch is running and the page is not paused:
     * it clears pendingJump, marks the switch, unhides this page and calls the parent's
     * onChildShown 200 ms later. In every other case under the flag, onParentRefresh reloads page
     * 0. Without the flag, the list's own refresh starts.
     */
    void triggerRefresh() {
        if (ConfigFlagChecker.isConfigFlag1005() && this.opusType != 1) {
            if (pendingJump && isInFirstTab()
                    && !tabSwitching
                    && !isPaused) {
                pendingJump = false;
                // The cast holds because isInFirstTab has checked the parent's type.
                final KtvMainController tabHost = (KtvMainController) getParentFragment();
                tabSwitching = true;
                setHidden(false);
                // The delayed callback checks isAlive again, since the fragment may be gone 200 ms
                // later.
                if (getHandler() != null)
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAlive() && tabHost != null) {
                                tabHost.onChildShown();
                            }
                        }
                    }, 200);

            } else {
                onParentRefresh(null);
            }
        } else {
            DebugLog.log("DynamicFriendsFragment", "onRefreshing" + " " + listView.getMode());
            // Posting defers onRefreshing to a later pass of the main thread's message queue.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshing();
                }
            });
        }
    }

    private boolean isInFirstTab() {
        return getParentFragment() instanceof KtvMainController
                && ((KtvMainController) getParentFragment()).getCurrentTab() == 1;
    }


    /**
     * Reselecting the tab scrolls to the top and refreshes, but only under flag 1005 and once the
     * list exists.
     */
    @Override
    public void onTabReselected() {
        if (!ConfigFlagChecker.isConfigFlag1005()) {
            return;
        }
        if (listView == null) {
            return;
        }
        listView.setSelection(0);
        triggerRefresh();
    }

    /**
     * Only a true value is saved; see readArguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (onlyFriend) {
            outState.putBoolean(KtvIntent.IS_ONLY_FRIEND, onlyFriend);
        }
    }


    /**
     * Forces the adapter to rebind every row and notifies it now, then once more on a later pass
     * of the message queue.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (feedAdapter != null && listView != null) {
            feedAdapter.setForceRebind(true);
            feedAdapter.notifyDataSetChanged();
            listView.post(new Runnable() {
                @Override
                public void run() {
                    feedAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Passes the skin change on to the adapter and the header.
     */
    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        if (feedAdapter != null) {
            feedAdapter.updateSkin();
        }
        if (headerController != null) {
            headerController.updateSkin();
        }
    }

    /**
     * A parent pull-to-refresh reloads page 0 from the network.
     */
    @Override
    public void onParentRefresh(PullToRefreshBase<KtvScrollableLayout> refreshView) {
		refreshFeed();
    }

    @Override
    public boolean isPageHidden() {
        return isHidden;
    }

    /**
     * Both the fragment-level pause and the platform pause mark the adapter invisible; onResume
     * and onFragmentResume make it visible again.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (feedAdapter != null) {
            feedAdapter.onInvisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (feedAdapter != null) {
            feedAdapter.onInvisible();
        }
    }

    private void syncOpusType() {
        if (listView == null) {
            return;
        }
        int type = opusType;

    }

    /**
     * Tracking errors are swallowed, and the visibility change then goes to
     * onFragmentVisibilityChanged.
     */
    @Override
    public void onUserVisibleChanged(boolean isSelected) {
        try{
            DataCollector.getInstance().track(this);
        }catch(Throwable e){}
        onFragmentVisibilityChanged(isSelected);

    }
}
