/*
 * Drives an alphabetically indexed friend list screen, which subclasses complete through abstract
 * and no-op hooks. Loading work is queued as numbered messages on listHandler: page load, saving a
 * network result, network refresh, data reset, follow toggle and exposure report. Results return
 * to the screen as numbered messages on uiHandler, which dispatchMessage routes. This class never
 * assigns either handler, so a subclass must set both before any load is requested. A side letter
 * bar and a floating letter overlay in the window manager let the user jump to a first-letter
 * section, and scrolling keeps the bar's highlight in step with the top row. Each network request
 * registers a countdown latch, released after its result is saved or at once when its status is
 * not 1.
 */
package com.zaltatro.android.userCenter;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.friend.FriendPageRange;
import com.zaltatro.android.friend.MyFriendSubFragmentBase;
import com.zaltatro.android.mymusic.playlist.PlaylistStatHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.RelationEvent;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.UserInfo2;
import com.zaltatro.common.userCenter.UserInfoRelationDao;
import com.zaltatro.common.userCenter.request.FriendListProtocol;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.LetterListView;
import com.zaltatro.common.widget.OnTouchingLetterChangedListener;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

/**
 * Implements the title bar's list delegate (counts, selection, menu and tab callbacks) and the
 * letter bar's change listener on top of the friend sub-fragment base.
 */
public abstract class BaseFriendListFragment extends MyFriendSubFragmentBase implements TitleDelegate.ListDelegate, LetterListView.OnLetterChangeListener {
    protected boolean skinEnabled;
    /**
     * Page number sent with each friend list request; updateData resets it to 1 before queuing a
     * refresh.
     */
    protected int pageIndex;
    /**
     * While false, scrolling leaves the letter bar's highlighted letter alone.
     */
    protected boolean showLetterIndex;
    /**
     * Tracks whether letterOverlay is attached to windowManager, so it is added and removed at
     * most once each; adding a view that is already attached makes the window manager throw.
     */
    protected boolean overlayAdded;
    /**
     * Runs load work by message code: 0 page load, 5 save network result, 6 network refresh, 16
     * data reset, 18 follow toggle, 19 exposure report.
     */
    protected BaseFriendListFragment.ListLoadHandler listHandler;
    /**
     * Receives UI messages routed by dispatchMessage: 1, 2, 3 and 14 go to onMessage, 4 hides the
     * overlay, 15 and 17 call the refresh hooks.
     */
    protected BaseFriendListFragment.ListEventHandler uiHandler;
    protected View loadingView;
    protected View contentView;
    protected View emptyView;
    protected View errorView;
    protected ListView listView;
    protected View headerView;
    protected View footerView;
    protected UserListAdapter adapter;
    protected TextView letterOverlay;
    protected LetterListView letterListView;
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams overlayParams;
    protected TextView countText;
    /**
     * Letter last pushed to the letter bar; it starts empty, so the first scroll that finds a
     * letter always updates the bar.
     */
    protected String lastLetter;
    /**
     * Load type passed as arg1 of load messages: 0 loads all friends, 1 and 2 are role-filtered
     * subsets, and 3 fetches like 0 but is reported with message 14.
     */
    protected int loadType;
    /**
     * Filter value set by refreshTab, reset to 0 by the refresh button in my-friend mode, and
     * returned from getSelectedCount.
     */
    protected int sourceType;
    protected boolean initialLoaded;
    /**
     * Set once updateFriendList has finished a network fetch, whatever its outcome.
     */
    protected boolean networkLoaded;
    // Latches keyed by the hash code of a network result, released once that result has been saved.
    public HashMap<Integer, CountDownLatch> pendingLatches;
    /**
     * Forwards scroll state changes to the handleScrollState hook and, on every scroll, syncs the
     * letter bar with the first visible row.
     */
    protected AbsListView.OnScrollListener scrollListener;

    public BaseFriendListFragment() {
        this.skinEnabled = false;
        this.showLetterIndex = false;
        this.overlayAdded = false;
        this.lastLetter = "";
        this.loadType = 0;
        this.sourceType = 0;
        this.initialLoaded = false;
        this.networkLoaded = false;
        this.pendingLatches = new HashMap();
        this.scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                BaseFriendListFragment.this.handleScrollState(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Nothing is synced until an adapter exists and holds rows, so early scroll
                // callbacks during layout are ignored.
                if (BaseFriendListFragment.this.adapter != null) {
                    if (BaseFriendListFragment.this.showLetterIndex && BaseFriendListFragment.this.adapter.getCount() > 0) {
                        RoomUser item = (RoomUser) BaseFriendListFragment.this.adapter.getItem(firstVisibleItem);
                        if (item != null) {
                            String sortKey = item.getSortKey();
                            if (!TextUtils.isEmpty(sortKey)) {
                                String currentLetter = sortKey.toLowerCase();
                                // Only a single letter a to z keeps its own entry; "B" becomes
                                // "b", while "3" or a longer key such as "zh" falls into the "#"
                                // bucket.
                                if (!currentLetter.matches("[a-z]")) {
                                    currentLetter = "#";
                                }

                                // Only a change of letter calls the bar, so scrolling within one
                                // section does not redraw it.
                                if (!currentLetter.equals(BaseFriendListFragment.this.lastLetter)) {
                                    BaseFriendListFragment.this.letterListView.changeChosenLetter(currentLetter);
                                }

                                BaseFriendListFragment.this.lastLetter = currentLetter;
                            }
                        }
                    }

                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bgd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initViews(this.getView());
    }

    /**
     * Looks up the shared views, lets the subclass set up data and adapter, then wires the refresh
     * button, the scroll listener, the letter bar and the overlay.
     */
    protected void initViews(View root) {
        this.loadingView = root.findViewById(R.id.c6p);
        this.contentView = root.findViewById(com.tencent.talvarix.R.id.content);
        this.emptyView = root.findViewById(com.zaltatro.common.R.id.common_empty);
        this.errorView = root.findViewById(R.id.d5n);
        this.listView = (ListView) root.findViewById(android.R.id.list);
        this.listView.setSelector(R.drawable.aus);
        // The order matters: initData and initExtraViews run first, createAdapter must assign
        // adapter, and initFooter runs before setAdapter so footers are added while the list has
        // no adapter yet.
        this.initData();
        this.initExtraViews();
        this.createAdapter();
        this.initFooter();
        this.listView.setAdapter(this.adapter);
        root.findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {
            // Checks connectivity first, then the app's network mode, and only then forces a
            // reload of the current load type.
            public void handleRefreshClick(View v) {
                if (!DisplayUtils.isNetworkAvailable(BaseFriendListFragment.this.getApplicationContext())) {
                    BaseFriendListFragment.this.showToast(R.string.c2a);
                } else if (!UserPrefs.isNetworkReady()) {
                    DisplayUtils.promptNetworkMode(BaseFriendListFragment.this.getActivity());
                } else {
                    // In my-friend mode a manual refresh always returns to the full list with no
                    // filter.
                    if (BaseFriendListFragment.this.isMyFriendMode()) {
                        BaseFriendListFragment.this.sourceType = 0;
                        BaseFriendListFragment.this.loadType = 0;
                    }

                    BaseFriendListFragment.this.requestPage(BaseFriendListFragment.this.loadType, true);
                }

            }

            @Override
            public void onClick(View v) {
                // Click collection failures are swallowed so they can never block the refresh
                // itself.
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable ignored) {
                }

                this.handleRefreshClick(v);
            }
        });
        this.listView.setOnScrollListener(this.scrollListener);
        this.letterListView = (LetterListView) root.findViewById(R.id.c2i);
        // The bar is 18 dp wide and as tall as the parent, with 1 dp side margins, a 55 dp top
        // margin and a bottom margin of the bottom bar's height plus 10 dp.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(this.getActivity(), 18.0F), -1);
        params.leftMargin = DisplayUtil.dp2px(this.getActivity(), 1.0F);
        params.rightMargin = DisplayUtil.dp2px(this.getActivity(), 1.0F);
        params.topMargin = DisplayUtil.dp2px(this.getActivity(), 55.0F);
        params.bottomMargin = DeviceUtil.getBottomBarHeight() + DisplayUtil.dp2px(this.getActivity(), 10.0F);
        // Rule 11 is RelativeLayout.ALIGN_PARENT_RIGHT, pinning the bar to the right edge.
        params.addRule(11);
        this.letterListView.setLayoutParams(params);
        this.letterListView.setOnLetterChangeListener(this);
        this.letterListView.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first row of the touched letter when the adapter knows it (-1 means
                // no such section), but still shows the overlay for letters without rows.
                int position = BaseFriendListFragment.this.adapter.getPositionOf(s);
                if (position != -1) {
                    BaseFriendListFragment.this.listView.setSelection(position);
                }

                BaseFriendListFragment.this.letterOverlay.setText(s);
                BaseFriendListFragment.this.letterOverlay.setVisibility(View.VISIBLE);
                // Dropping the pending hide first restarts the one-second timer, so the overlay
                // only hides one second after the last letter touched.
                BaseFriendListFragment.this.uiHandler.removeMessages(4);
                BaseFriendListFragment.this.uiHandler.sendEmptyMessageDelayed(4, 1000L);
            }

            @Override
            public void onScrolledAndHandUp() {
                // Traces one letter-index scroll event when the finger lifts, tagged with this
                // page's source path.
                BackgroundServiceUtil.trace((new EasyTraceTask(BaseFriendListFragment.this.getContext(), EasyTraceEvent.FRIEND_LETTER_INDEX_SCROLL).setSource(BaseFriendListFragment.this.getSourcePath())));
            }
        });
        this.createLetterOverlay();
        this.setupEmptyView(root);
        this.headerView = root.findViewById(R.id.yz);
        this.footerView = root.findViewById(R.id.h4);
        // My-friend mode hides both the header and the footer.
        if (this.isMyFriendMode()) {
            this.headerView.setVisibility(View.GONE);
            this.footerView.setVisibility(View.GONE);
        }

        // With skinning on, the bar takes its two colors from the app's resources instead of its
        // defaults.
        if (this.skinEnabled) {
            this.letterListView.setSkinBEColor(this.getResources().getColor(com.zaltatro.common.R.color.v8_edit_text_hint));
            this.letterListView.setSkinCCColor(this.getResources().getColor(R.color.yd));
        }

    }

    /**
     * Sets up the shared empty layout to show only the icon and this fragment's primary text,
     * hiding the secondary title and the add-friend button.
     */
    private void setupEmptyView(View root) {
        // Decoding the icon can run out of memory; the error is only logged, so the rest of the
        // empty view is still set up.
        try {
            ((ImageView) this.emptyView.findViewById(com.zaltatro.common.R.id.empty_icon)).setImageResource(com.zaltatro.common.R.drawable.unserinfo_main_empty_icon);
        } catch (OutOfMemoryError e) {
            DebugLog.e(e);
        }

        TextView emptyTitle = (TextView) root.findViewById(com.zaltatro.common.R.id.empty_primary_title);
        emptyTitle.setText(this.getEmptyText());
        emptyTitle.setVisibility(View.VISIBLE);
        root.findViewById(com.zaltatro.common.R.id.empty_secondary_title).setVisibility(View.GONE);
        root.findViewById(com.zaltatro.common.R.id.empty_add_friend).setVisibility(View.GONE);
        root.findViewById(com.zaltatro.common.R.id.empty_icon).setVisibility(View.VISIBLE);
    }

    /**
     * Creates the big centered letter shown while the user drags along the letter bar and attaches
     * it, hidden, to the window.
     */
    private void createLetterOverlay() {
        this.letterOverlay = (TextView) LayoutInflater.from(this.getContext()).inflate(R.layout.c5r, null);
        this.letterOverlay.setVisibility(View.GONE);
        // Wrap-content size, application window type, flags 8 and 16 (not focusable, not
        // touchable) so touches pass through, and a translucent pixel format.
        this.overlayParams = new WindowManager.LayoutParams(-2, -2, 2, 24, -3);
        // Gravity 17 centers the overlay on the screen.
        this.overlayParams.gravity = 17;
        if (this.windowManager == null) {
            this.windowManager = (WindowManager) this.getContext().getSystemService("window");
        }

        // The flag guards against attaching the same view twice when this method and
        // onFragmentResume both run.
        if (!this.overlayAdded) {
            this.windowManager.addView(this.letterOverlay, this.overlayParams);
            this.overlayAdded = true;
        }

    }

    private void hideLetterOverlay() {
        if (this.letterOverlay != null) {
            this.letterOverlay.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the loading state, then queues a page load (message 0) with the load type in arg1 and
     * arg2 set to 1 when forced.
     */
    protected void requestPage(int loadType, boolean forceUpdate) {
        this.loadingView.setVisibility(View.VISIBLE);
        this.contentView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.GONE);
        // Any page load still queued is dropped, so a burst of requests ends in one load for the
        // latest arguments.
        this.listHandler.removeMessages(0);
        this.listHandler.obtainMessage(0, loadType, forceUpdate ? 1 : 0).sendToTarget();
    }

    public void scrollToTop() {
        if (this.listView != null && this.listView.getCount() > 0) {
            this.listView.setSelection(0);
        }

    }

    /**
     * The overlay is detached while the fragment is paused; onFragmentResume attaches it again.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (this.overlayAdded && this.windowManager != null) {
            this.windowManager.removeView(this.letterOverlay);
            this.overlayAdded = false;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.overlayAdded && this.windowManager != null) {
            this.windowManager.removeView(this.letterOverlay);
            this.overlayAdded = false;
        }

        // Clearing both queues stops any pending load or UI message from reaching the fragment
        // after destruction.
        this.uiHandler.removeCallbacksAndMessages(null);
        this.listHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds a map from each sort key to the position where its run begins, comparing keys
     * case-insensitively. For keys A, a, B, B, C the map is A→0, B→2, C→4; a key that appears
     * again later is overwritten by its later position. If the first key is null, the map keeps
     * only null→0.
     */
    protected LetterIndex buildLetterIndex(ArrayList<RoomUser> users) {
        HashMap<String, Integer> positionMap = new HashMap();
        if (!users.isEmpty()) {
            String currentLetter = users.get(0).getSortKey();
            positionMap.put(currentLetter, 0);
            int size = users.size();

            for (int i = 0; i < size; ++i) {
                // A new run starts whenever the key differs from the current run's key, ignoring
                // case.
                if (currentLetter != null && !currentLetter.equalsIgnoreCase(users.get(i).getSortKey())) {
                    currentLetter = users.get(i).getSortKey();
                    positionMap.put(currentLetter, i);
                }
            }
        }

        LetterIndex letterIndex = new LetterIndex();
        letterIndex.setItems(users);
        letterIndex.setPositionMap(positionMap);
        return letterIndex;
    }

    /**
     * In my-friend mode the header and footer are hidden, and the refresh button resets loadType
     * and sourceType to 0.
     */
    protected abstract boolean isMyFriendMode();

    /**
     * Called from initViews before initExtraViews and createAdapter.
     */
    protected abstract void initData();

    protected void initExtraViews() {
    }

    /**
     * Must assign adapter; initViews passes it to the list straight afterwards.
     */
    protected abstract void createAdapter();

    protected void initFooter() {
    }

    /**
     * Text shown as the empty view's primary title.
     */
    protected abstract String getEmptyText();

    /**
     * Reads the stored friend list for the current user and load type and wraps it as a result
     * with status 1, even when the store returns nothing.
     */
    protected FriendListResult loadCachedFriends(int loadType) {
        ArrayList<RoomUser> result = UserInfoRelationDao.queryFriends(UserPrefs.getValidUserId(), loadType, true);
        FriendListResult friendListResult = new FriendListResult();
        friendListResult.setFriends(result);
        friendListResult.setStatus(1);
        if (result != null && !result.isEmpty()) {
            // The invitable-user map is rebuilt only when the cache holds rows, so an empty cache
            // keeps the previous entries.
            this.mSpecialTalentMap.clear();
            Iterator iterator = result.iterator();

            while (iterator.hasNext()) {
                RoomUser localUser = (RoomUser) iterator.next();
                if (localUser.isInvitable()) {
                    this.mSpecialTalentMap.put(localUser.getUserId(), localUser);
                }
            }
        }

        return friendListResult;
    }

    /**
     * Fetches one page of friends, registers a latch for the result, and on status 1 merges vip
     * data into invitable users and records them in mSpecialTalentMap.
     */
    protected FriendListResult loadNetworkFriends(int loadType) {
        FriendListProtocol protocol = new FriendListProtocol();
        long time = System.currentTimeMillis();
        // Load type 3 is fetched as the full list (0).
        if (loadType == 3) {
            loadType = 0;
        }

        CountDownLatch countDownLatch = new CountDownLatch(1);
        FriendListResult result = protocol.getFriendList(loadType, this.pageIndex);
        if (DebugLog.isDebug) {
            DebugLog.trace("FollowListDetailsFragment", "getNetUserInfoResult time" + (System.currentTimeMillis() - time));
        }

        // The latch is keyed by the result's hash code, the same key handleNetworkResult looks up
        // once the result is saved.
        this.pendingLatches.put(Integer.valueOf(result.hashCode()), countDownLatch);
        if (result.getStatus() == 1) {
            // Only a full-list fetch is marked and queued for saving (message 5); the save and the
            // latch release happen later on listHandler.
            if (loadType == 0) {
                result.setCachedFriends(result.getFriends());
                this.applyCachedMarks(result);
                this.listHandler.obtainMessage(5, result).sendToTarget();
            }

            if (result.getFriends() != null) {
                // Stored publish info of type 2 is preferred; users without an entry fall back to
                // the earlier recommendation map.
                HashMap<Long, UserInfo2.Relation2> remoteRelations = UserInfoRelationDao.getPublishInfos(UserPrefs.getValidUserId(), 2);
                Iterator iterator = result.getFriends().iterator();

                while (iterator.hasNext()) {
                    RoomUser user = (RoomUser) iterator.next();
                    if (user.isInvitable()) {
                        if (remoteRelations != null && !remoteRelations.isEmpty() && remoteRelations.containsKey(user.getUserId())) {
                            UserInfo2.Relation2 relation3 = remoteRelations.get(user.getUserId());
                            if (relation3 != null) {
                                user.setVipFlag(relation3.isSelected());
                                user.setVip(relation3);
                            }
                        } else {
                            // The fallback copies the vip flag and data only from a user that is
                            // also invitable there.
                            RoomUser localUser = this.mLoadedExpertRecMap.get(user.getUserId());
                            if (localUser != null && localUser.isInvitable()) {
                                user.setVipFlag(localUser.hasVipPrivilege());
                                user.setVip(localUser.getVip());
                            }
                        }

                        this.mSpecialTalentMap.put(user.getUserId(), user);
                    }
                }
            }
        } else {
            // A failed fetch is never saved, so its latch is released right away.
            countDownLatch.countDown();
        }

        return result;
    }

    /**
     * Saves the network friends for the current user, records the update time and cursor when the
     * save succeeds, then releases the latch registered for this result.
     */
    private void handleNetworkResult(FriendListResult friendListResult) {
        if (friendListResult != null && friendListResult.getNetworkFriends() != null) {
            long saveResult = UserInfoRelationDao.saveRelations(friendListResult.getNetworkFriends(), UserPrefs.getValidUserId(), 0);

            // An empty list counts as a success even though nothing is written; a non-empty list
            // needs a positive save result.
            if (friendListResult.getNetworkFriends().size() == 0 || saveResult > 0L) {
                PreferenceManager2.getInstance().setLastUpdateTime(System.currentTimeMillis());
                PreferenceManager2.getInstance().setLastCursor((long) friendListResult.getCursor());
            }

            if (this.pendingLatches.containsKey(friendListResult.hashCode())) {
                CountDownLatch countDownLatch = this.pendingLatches.get(friendListResult.hashCode());
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }

        }
    }

    public void onPageLoaded(int pageType, boolean forceUpdate, boolean starVip) {
    }

    protected void onMessage(Message message) {
    }

    protected void onListLoaded(int loadType, ArrayList<RoomUser> users) {
    }

    /**
     * Fetches the full list from the network and turns it into the UI message for the requested
     * load type.
     */
    public void updateFriendList(int loadType) {
        long requestStart = System.currentTimeMillis();
        // The fetch always asks for the full list; filtering by role happens below.
        FriendListResult friendList = this.loadNetworkFriends(0);
        if (DebugLog.isDebug) {
            DebugLog.print("robinfriend", "friend network update data time=" + (System.currentTimeMillis() - requestStart));
        }

        this.networkLoaded = true;
        if (friendList != null && friendList.getStatus() == 1) {
            // A total of 0 sends the empty message (2) for every load type and posts a zero range.
            if (friendList.getTotal() == 0) {
                this.uiHandler.obtainMessage(2, loadType, 0).sendToTarget();
                EventBus.getDefault().post(new FriendPageRange(friendList.getTotal(), -1));
            } else if (loadType == 0) {
                this.uiHandler.obtainMessage(1, loadType, 0, this.buildLetterIndex(friendList.getFriends())).sendToTarget();
                EventBus.getDefault().post(new FriendPageRange(friendList.getTotal(), -1));
            } else if (loadType == 3) {
                this.uiHandler.obtainMessage(14, loadType, 1, this.buildLetterIndex(friendList.getFriends())).sendToTarget();
            } else {
                // Other load types keep friends by room role: type 2 keeps role 1, type 1 keeps
                // roles below 1. For roles 1, 0 and -1, type 2 keeps one row and type 1 keeps two;
                // any other type keeps none and shows the empty state.
                ArrayList<RoomUser> friends = friendList.getFriends();
                FriendListResult roleResult = new FriendListResult();
                int length = friends.size();
                ArrayList list = new ArrayList();
                if (length > 0) {
                    for (int i = 0; i < length; ++i) {
                        if (friends.get(i).getRoomRole() == 1 && (loadType == 0 || loadType == 2)) {
                            list.add(friends.get(i));
                        }

                        if (friends.get(i).getRoomRole() < 1 && (loadType == 0 || loadType == 1)) {
                            list.add(friends.get(i));
                        }
                    }
                }

                if (list.size() == 0) {
                    this.uiHandler.obtainMessage(2, loadType, 0).sendToTarget();
                } else {
                    roleResult.setFriends(list);
                    roleResult.setStatus(1);
                    this.uiHandler.obtainMessage(1, loadType, 0, this.buildLetterIndex(roleResult.getFriends())).sendToTarget();
                }

                // The posted range is the filtered count, not the server total.
                EventBus.getDefault().post(new FriendPageRange(list.size(), -1));
                if (DebugLog.isDebug) {
                    DebugLog.print("robinfriend", "friend child update data time=" + (System.currentTimeMillis() - requestStart));
                }
            }

            // The hook runs with the unfiltered result after the UI message has been queued.
            this.onFriendsUpdated(friendList);
            // A data reset (message 16) is queued only when skinning is off.
            if (!this.skinEnabled) {
                this.listHandler.obtainMessage(16).sendToTarget();
            }

        }
    }

    /**
     * Switches to the content state and hands the letter index to the adapter.
     */
    public void showFriendList(LetterIndex letterIndex) {
        this.loadingView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.GONE);
        if (letterIndex != null) {
            HashMap<String, Integer> glanceLetters = letterIndex.getPositionMap();
            // The letter bar is shown only when the list spans more than one first letter.
            if (glanceLetters != null && glanceLetters.size() > 1) {
                this.letterListView.setVisibility(View.VISIBLE);
            } else {
                this.letterListView.setVisibility(View.GONE);
            }
        } else {
            this.letterListView.setVisibility(View.GONE);
        }

        this.adapter.setData(letterIndex);
        this.adapter.notifyDataSetChanged();
        // The count label shows how many rows the adapter holds after the update.
        this.countText.setText(String.format("共%d位", new Object[]{Integer.valueOf(this.adapter.getCount())}));
        this.countText.setVisibility(View.VISIBLE);
        // Posting after the list lays out the new data fires an idle scroll state once, so
        // handleScrollState runs for the first visible rows without any scrolling.
        this.listView.post(new Runnable() {
            @Override
            public void run() {
                BaseFriendListFragment.this.scrollListener.onScrollStateChanged(BaseFriendListFragment.this.listView, 0);
            }
        });
    }

    public void showErrorView() {
        this.loadingView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.GONE);
        this.letterListView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.VISIBLE);
    }

    public void showEmptyView() {
        this.loadingView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.GONE);
        this.letterListView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.GONE);
    }

    /**
     * Empties the adapter and hides the count label; it does nothing before an adapter exists.
     */
    protected void clearList() {
        if (this.adapter != null) {
            this.adapter.clearData();
            this.adapter.notifyDataSetChanged();
            this.countText.setVisibility(View.GONE);
        }
    }

    /**
     * Tells the letter bar whether a letter has a section in the current data.
     */
    @Override
    public boolean onLetterChange(String letter) {
        return this.adapter != null && this.adapter.getPositionOf(letter) != -1;
    }

    public void onDataReset() {
    }

    /**
     * Reports an exposure event for each visible user not yet in mExposedSet; the range comes from
     * PlaylistStatHelper, and both arguments go unused.
     */
    private void reportExposure(int firstVisible, int lastVisible) {
        int[] range = PlaylistStatHelper.getVisibleRange(this.listView, this.hasPlayingBar());
        if (range != null) {
            int first = range[0];
            // The helper's end bound is exclusive, so one is taken off.
            int last = range[1] - 1;
            // The copy keeps the loop stable if the adapter's list changes while reporting.
            ArrayList<RoomUser> items = new ArrayList(this.adapter.getItems());
            if (!items.isEmpty()) {
                last = Math.min(last, items.size() - 1);
                first = Math.max(0, first);

                try {
                    for (int i = first; i <= last; ++i) {
                        RoomUser user = items.get(i);
                        // Users are deduplicated by their id as a string, so each is reported once
                        // per set.
                        if (user != null && !this.mExposedSet.contains("" + user.getUserId())) {
                            this.mExposedSet.add("" + user.getUserId());
                            EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.FRIEND_LIST_EXPOSURE);
                            task.setSvar1(String.valueOf(user.getUserIdNum()));
                            task.setIvar1(user.isInvitable() ? "1" : "0");
                            if (user.hasVipPrivilege()) {
                                task.setGlobalCollectionId(user.getVip().getCollectionId());
                            }

                            // The reported position is 1-based: row 0 is sent as "1".
                            task.setIvarr2(String.valueOf(i + 1));
                            task.setAbsSvar3(user.getAlias());
                            task.setIvar4(String.valueOf(user.getListenCount()));
                            StatisticsReporter.report(task);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    protected void handleScrollState(AbsListView view, int scrollState) {
    }

    protected void onRequestResult(StarVipApi.StarVipResult result) {
    }

    /**
     * Persists the publish-info flag, broadcasts the relation change and asks the UI for a refresh
     * (message 17).
     */
    public void toggleFollow(long userId, boolean selected) {
        UserInfoRelationDao.setShowPublishInfo(userId, selected);
        // The event carries the inverse of selected.
        EventBus.getDefault().post(new RelationEvent(userId, 2, !selected));
        this.uiHandler.sendEmptyMessage(17);
    }

    @Override
    public void onEmptyViewAttached(View emptyView) {
    }

    /**
     * Redraws visible rows on the affected API levels and attaches the overlay again if
     * onFragmentPause detached it.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (this.getListDelegate() != null && this.getListDelegate().getListView() != null) {
            this.refreshVisibleViews(this.getListDelegate().getListView());
        }

        // This only runs once createLetterOverlay has created the window manager.
        if (!this.overlayAdded && this.windowManager != null) {
            this.windowManager.addView(this.letterOverlay, this.overlayParams);
            this.overlayAdded = true;
        }

    }

    /**
     * Routes uiHandler messages to hooks; codes it does not list are dropped.
     */
    protected void dispatchMessage(Message message, BaseFriendListFragment fragment) {
        switch (message.what) {
            case 1:
            case 2:
            case 3:
            case 14:
                fragment.onMessage(message);
                break;
            case 4:
                fragment.hideLetterOverlay();
                break;
            case 15:
                fragment.onRefreshDone();
                break;
            case 17:
                fragment.onRefreshRequested();
        }

    }

    // Forces the list rows to redraw on API levels 15 and 19.
    public void refreshVisibleViews(AbsListView listView) {
        int sdkVersion = DisplayUtils.getSdkVersion();
        if (listView != null && (sdkVersion == 15 || sdkVersion == 19)) {
            listView.invalidateViews();
        }

    }

    public void onRefreshDone() {
    }

    public void onRefreshRequested() {
    }

    public void onFriendsUpdated(FriendListResult result) {
    }

    /**
     * Returns the current filter type, not a count of selected rows.
     */
    @Override
    public int getSelectedCount() {
        return this.sourceType;
    }

    @Override
    public int getCount() {
        return this.adapter != null ? this.adapter.getCount() : 0;
    }

    @Override
    public int getFragmentType() {
        return 0;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public ArrayList<Integer> getAllSource() {
        return null;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onPrepareMenu(Menu menu) {
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
    }

    /**
     * Stores the tab's load type and filter, then requests the page without forcing.
     */
    @Override
    public void refreshTab(int loadType, int filterType, boolean isOnlineMode) {
        this.loadType = loadType;
        this.sourceType = filterType;
        this.requestPage(loadType, false);
    }

    /**
     * Starts a network refresh from page 1 for the current load type; force and specifiedUserId
     * are not used.
     */
    @Override
    public void updateData(boolean force, long specifiedUserId) {
        DebugLog.d("robinfriend", "更新好友列表");
        this.pageIndex = 1;
        // A refresh still waiting in the queue is replaced, so repeated calls run one update.
        this.listHandler.removeMessages(6);
        this.listHandler.obtainMessage(6, this.loadType, 0).sendToTarget();
    }

    @Override
    public void loadData() {
    }

    @Override
    public ListView getListView() {
        return this.listView;
    }

    /**
     * Event bus callback: any event carrying data reloads the current load type without forcing,
     * replacing any queued page load.
     */
    public void onEvent(DataHolder event) {
        if (event != null && event.data != null) {
            DebugLog.print("caseylog FriendListFragment", "onEvent --- event.personalInfo:" + event.data);
            this.listHandler.removeMessages(0);
            this.listHandler.obtainMessage(0, this.loadType, 0).sendToTarget();
        }

    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive, and drops messages once
     * it is gone or no longer alive.
     */
    protected static class ListEventHandler extends SafeHandler {
        private WeakReference<BaseFriendListFragment> fragmentRef;

        public ListEventHandler(Looper looper, BaseFriendListFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.fragmentRef != null) {
                BaseFriendListFragment fragment = this.fragmentRef.get();
                if (fragment != null && fragment.isAlive()) {
                    fragment.dispatchMessage(msg, fragment);
                }

            }
        }
    }

    /**
     * Runs load messages on the looper it was built with, again holding the fragment only weakly
     * and skipping messages once it is no longer alive.
     */
    protected static class ListLoadHandler extends SafeHandler {
        private WeakReference<BaseFriendListFragment> fragmentRef;

        public ListLoadHandler(Looper looper, BaseFriendListFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.fragmentRef != null) {
                BaseFriendListFragment fragment = this.fragmentRef.get();
                if (fragment != null && fragment.isAlive()) {
                    switch (msg.what) {
                        case 0:
                            Bundle data = msg.getData();
                            // A page load counts as a star vip load only when its bundle sets
                            // "load_star_vip"; arg2 of 1 means forced.
                            if (data != null && data.getBoolean("load_star_vip", false)) {
                                fragment.onPageLoaded(msg.arg1, msg.arg2 == 1, true);
                            } else {
                                fragment.onPageLoaded(msg.arg1, msg.arg2 == 1, false);
                            }
                            break;
                        case 5:
                            fragment.handleNetworkResult((FriendListResult) msg.obj);
                            break;
                        case 6:
                            fragment.updateFriendList(msg.arg1);
                            break;
                        case 16:
                            fragment.onDataReset();
                            break;
                        case 18:
                            // The user id arrives boxed in obj and is unboxed here; arg1 of 1
                            // means selected.
                            fragment.toggleFollow((Long) msg.obj, msg.arg1 == 1);
                            break;
                        case 19:
                            fragment.reportExposure(msg.arg1, msg.arg2);
                    }

                }
            }
        }
    }
}
