/*
 * Shows the user results tab of a search screen: bindListView fetches one page of users in the
 * calling thread, drops the response if a newer request has completed, and posts the list update
 * to the UI thread through showResults. When the user is logged in and the page has items, the
 * follow list is fetched and a CommentFollowManager is created on an io thread so the adapter can
 * draw follow state. Row clicks open a user profile, while clicks routed to onClick go through
 * network and login checks before following or, after a confirm dialog, unfollowing. Shared state
 * is pageNo, messageGroup and followHelper, which are written from fetch threads and read on the
 * main thread. The EventBus is registered in initViews and released in releasePage, and the login
 * receiver is registered in onPageShown and released in onDetach.
 */
package com.zaltatro.android.netmusic.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.bills.SingerFocusHelper;
import com.zaltatro.android.netmusic.search.adapter.SongListAdapter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.android.netmusic.search.exposure.ScrollHelper;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.vo.search.SearchTypeEnum;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.UserCenterCache;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.entity.AuthorInfo2;
import com.zaltatro.framework.netmusic.entity.MessageGroup;
import com.zaltatro.framework.netmusic.entity.MessageItem;
import com.zaltatro.framework.netmusic.data.protocol.MessageGroupRequest;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceEntity;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiPageEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Pages through user results 20 at a time, and on page 1 queues the next page right after showing
 * the first.
 */
public class UserSearchTab extends AbstractSearchResultPage implements View.OnClickListener {

    /** The keyword as typed, before the server corrected it automatically. */
    private String originalKeyword;
    /** The users asked for per page: 20, as exceedsLoadedCount counts pages. */
    private final int pageSize = 20;
    /**
     * Last response that passed the stale check; isOnlineRequired, isAllLoaded, showResults and
     * refreshCorrectionTip all read it, so it must be assigned before showResults is posted.
     */
    private MessageGroup messageGroup;
    /**
     * Built in initViews with this tab as its click listener, so its clicks arrive at onClick.
     */
    private SongListAdapter userAdapter;
    private View emptyView;
    /**
     * True only when the config value is 0; with the default of 1 it is false and emptyView stays
     * hidden.
     */
    private boolean followEntryEnabled =
            ConfigManager.getInstance().getInt(AppConstants.KEY_SEARCH_USER_FOLLOW_ENTRY, 1) == 0;
    /**
     * Reacts to login state: a login loads follow data into the adapter, and a logout only redraws
     * the rows.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                loadFollowedUsers();
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                getAdapter().notifyDataSetChanged();
            }
        }
    };

    /**
     * Turns a follower count change into a followed or not-followed flag via
     * CommentFollowManager.isFollowStatus.
     */
    private CommentFollowManager.FollowCountListener followCallback = new CommentFollowManager.FollowCountListener() {
        @Override
        public void onFollowCountChanged(String uid, int newCount) {
            onFollowChanged(CommentFollowManager.isFollowStatus(newCount));
        }
    };
    /**
     * Created in initViews; the scroll callbacks check it for null because they can run before
     * that.
     */
    private ScrollHelper scrollHelper;
    /**
     * Created lazily by ensureFollowHelper and handed to the adapter; followUser passes it to
     * every follow call.
     */
    private CommentFollowManager followHelper = null;
    /**
     * Holds the loadFollowedUsers subscriptions so releasePage can clear them together.
     */
    private SubscriptionManager2 subscriptions = SubscriptionManager2.create();

    public UserSearchTab(SearchMainFragment searchMainFragment,
            AbstractSearchResultPage.OnSearchCountListener countListener) {
        super(searchMainFragment, countListener);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Registration happens here and is undone in releasePage; onEventMainThread depends on it.
        registerEventBus();
        userAdapter = new SongListAdapter(searchFragment, this);
        setAdapter(userAdapter);
        emptyView = contentView.findViewById(R.id.kmc);
        // followEntryEnabled is fixed when the field is initialised, so this visibility is set
        // once per view creation.
        emptyView.setVisibility(followEntryEnabled ? View.VISIBLE : View.GONE);
        // Scroll events are forwarded to this helper from onScroll and onScrollStateChanged, and
        // showResults binds the keyword to it on page 1.
        scrollHelper = new ScrollHelper(resultListView, userAdapter, searchFragment.getSourcePath());
    }

    @Override
    protected AbstractKGAdapter getAdapter() {
        return userAdapter;
    }

    @Override
    public View getPageView() {
        return contentView;
    }

    @Override
    protected int getSubTabType() {
        // Uses the same id 8 that getTabId returns, and onFollowChanged compares against it.
        return searchFragment.getTabIndex(8);
    }

    @Override
    protected boolean isOnlineRequired() {
        // A network search is needed until a non-empty group has been kept.
        return messageGroup == null || messageGroup.isEmpty();
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        // Registered each time the page is shown; onDetach is the only place it is unregistered.
        BroadcastHelper.registerReceiver(loginReceiver, filter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BroadcastHelper.unregisterReceiver(loginReceiver);
    }

    @Override
    protected <T> void onSearch(int requestId, String searchText, T t) {
        super.onSearch(requestId, searchText, t);
        // The fetch in bindListView runs in whatever thread the base class calls onSearch from.
        bindListView(requestId);
    }

    private void bindListView(int requestId) {
        // pageNo is increased before fetching, so the first call requests page 1. onLoadFailed
        // undoes the increase.
        pageNo++;
        if (pageNo == 1) {
            // Page-1 only work: log the search and set the search flag before fetching.
            logSearch("41049");
            setSearchFlag(true);
        }
        // The loadtime marks bracket only the fetch call.
        ApmManager.getInstance().mark("41049", "loadtime_start");
        EasyTraceEntity entity = new EasyTraceEntity();
        entity.setType(EasyTraceEntity.TYPE_SEARCH);
        entity.setSearchMode(searchFragment.searchMode);
        // The result comes back directly, so this thread waits here for it.
        MessageGroup group = new MessageGroupRequest(searchFragment.getContext()).fetch(searchFragment.searchText, pageNo, pageSize);
        ApmManager.getInstance().mark("41049", "loadtime_end");
        int latestId;
        // The latest id is read under the search lock, then compared outside it.
        synchronized (searchLock) {
            latestId = completedCount;
        }
        // results of an outdated request are dropped
        if (requestId != latestId) {
            return;
        }
        // Cleared before the hasEmptyKeyword checks below.
        searchFragment.hasEmptyKeyword = false;
        messageGroup = group;
        if (messageGroup.isSuccess()) {
            // When exceedsLoadedCount reports no further pages for this total, the group is flagged with
            // setEnabled(true). An empty later page sets the same flag.
            if (!exceedsLoadedCount(messageGroup.getTotalCount())) {
                messageGroup.setEnabled(true);
            }
            entity.setSuccess(true);
            // hasResult is true only when the message list is non-null and holds at least one
            // item.
            entity.setHasResult(messageGroup.getMessages() != null && messageGroup.getMessages().size() > 0);
            if (!searchFragment.hasEmptyKeyword) {
                // prepareItems loops over getMessages without a null check, so a successful group
                // needs a non-null list.
                prepareItems(group);
                if (UserPrefs.isLogin()){
                    // Follow data is loaded only for a logged-in user and a page with items; the
                    // delay marks time the follow-list fetch.
                    if (group.getMessages() != null && group.getMessages().size() > 0) {
                        ApmManager.getInstance().mark("41049", "delay_start");
                        FriendListResult user = fetchUserInfo();
                        ApmManager.getInstance().mark("41049", "delay_end");
                        // applyFollowState may replace this group's messages; since messageGroup
                        // is the same object, showResults shows the replaced list.
                        applyFollowState(group, user);
                        loadFollowedUsers();
                    }
                }

                if (pageNo == 1) {
                    logTarget("41049", group);
                }
                // The posted runnable reads the messageGroup field when it runs, not the local
                // group.
                showResults();
            } else {
                cancelLoadInfo();
            }
        } else {
            entity.setSuccess(false);
            // A failed page 1 is logged with logTarget just as a successful one is.
            if (pageNo == 1) {
                logTarget("41049", group);
            }
            if (!searchFragment.hasEmptyKeyword) {
                // onLoadFailed steps pageNo back so the retry asks for the same page.
                onLoadFailed();
            } else {
                cancelLoadInfo();
            }
        }
        // Page-1 reporting runs after both success and failure, but never for a dropped stale
        // response, because that path returns earlier.
        if (pageNo == 1) {
            StatisticsManager.report(new KpiPageEvent(searchFragment.getContext(), "6"));
            DataCollector.getTracker().collectSearchType(SearchTypeEnum.SEARCH_STYPE_USER, true);
            // Uses the group's count, not its total count.
            entity.setResultCount(group.getCount());
            entity.setSearchEntry(SearchTraceTask.describeSearchType(getSearchSource()));
            reportTrace(entity);
        }
        // Cleared after either branch so the next load-more request can start.
        setLoadingMore(false);
    }

    private void applyFollowState(MessageGroup messageGroup, FriendListResult user) {
        // Status 1 sets cover "1" and keeps the messages; any other status sets cover "2" and
        // swaps in the user list from the follow result.
        if (user.getStatus() == 1) {
            messageGroup.setCover("1");
        } else {
            messageGroup.setCover("2");
            messageGroup.setMessages(user.getUserList());
        }
    }

    private void prepareItems(MessageGroup messageGroup) {
        // The user cache is cleared only for a new search, so later pages add to it.
        if (pageNo == 1) {
            UserCenterCache.getInstance().clear();
        }
        for (MessageItem item : messageGroup.getMessages()) {
            // Every item gets the search text with zero for the other two arguments.
            item.enqueueDownloads(searchFragment.searchText, 0, 0);
        }
    }

    /**
     * The helper is created on an io thread, and the adapter is updated on the main thread. The
     * emitted group is not used. The subscription is kept so releasePage can clear it.
     */
    private void loadFollowedUsers() {
        Subscription subscription = Observable.create(new Observable.OnSubscribe<MessageGroup>() {
            @Override
            public void call(Subscriber<? super MessageGroup> subscriber) {
                // Synchronized, so a login broadcast and a page load that reach here together
                // still build only one helper.
                ensureFollowHelper();
                // Emits the current group only to reach the main-thread step; the consumer ignores
                // the value.
                subscriber.onNext(messageGroup);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MessageGroup>() {
            @Override
            public void call(MessageGroup userFriendsResult) {
                // The adapter gets the helper only after it exists, then redraws so follow buttons
                // reflect it.
                userAdapter.setFollowHelper(followHelper);
                userAdapter.notifyDataSetChanged();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // Errors are only printed; the adapter keeps its previous helper.
                e.printStackTrace();
            }
        });
        subscriptions.add(subscription);
    }

    private void onFollowChanged(boolean followed) {
        if (followed) {
            // The toast appears only when the search fragment is current and the user tab is
            // selected; the list redraws in every case.
            if (searchFragment.getCurrentFragment() instanceof SearchMainFragment
                    && searchFragment.currentTabIndex2 == searchFragment.getTabIndex(8)) {
                KGCommonApplication.showMsg("关注成功", R.drawable.dp0);
            }
        }
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    private FriendListResult fetchUserInfo() {
        // Returns the follow list result that applyFollowState uses.
        return new FollowListProtocol().getFollowList(0);
    }

    /**
     * Builds the helper once: the listener is set before refresh and register so no count change
     * is missed.
     */
    private synchronized void ensureFollowHelper() {
        if (followHelper == null) {
            followHelper = new CommentFollowManager();
            followHelper.setListener(followCallback);
            followHelper.refresh();
            followHelper.register();
        }
    }

    @Override
    protected void onItemClicked(ListView listView, View view, int pos, long id) {
        super.onItemClicked(listView, view, pos, id);
        // A rapid repeat click returns here after the base class handled it.
        if (isRapidRetry()) {
            return;
        }
        // The list counts header views in pos, so they are subtracted to get the adapter index;
        // for example, pos 3 with one header is item 2.
        int position = pos - resultListView.getHeaderViewsCount();
        // Rejects header rows, positions beyond the data and null items before any report is sent.
        if (position < 0 || position >= userAdapter.getDatas().size() || userAdapter.getItem(position) == null) {
            return;
        }
        MessageItem item = userAdapter.getItem(position);
        StatisticsEvent se = new EasyTraceTask(searchFragment.getContext(), EasyTraceEvent.USER_ITEM_CLICK)
                .setIvar1(userAdapter.getItemKey(item).toString())
                .setIvarr2(String.valueOf(position + 1))
                .setIvar3(String.valueOf(item.getId())).setKw(searchFragment.searchText)
                .setFo(searchFragment.getSearchPagePath());
        SearchTraceReporter.traceEvent(se);
        // Opens the profile by the item id with source type 3 and the entry label.
        NavigationUtils.openUserProfileFrom(searchFragment,
                item.getId(), 3, "搜索入口");
    }

    private void registerEventBus() {
        // The guard avoids the error EventBus raises when an object is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void releasePage() {
        // Stops ActionRecord delivery before the subscriptions and follow helper are released.
        unregisterEventBus();
        if (subscriptions != null) {
            subscriptions.clear();
        }

        if (followHelper != null) {
            // followHelper keeps its reference after unregister, so ensureFollowHelper will not
            // build a new one.
            followHelper.unregister();
        }
    }

    /**
     * 在主线程刷新搜索结果列表
     */
    private void showResults() {
        searchFragment.postToUiThread(new Runnable() {
            public void run() {
                // Reports the group's index with the current keyword on every update.
                SearchReportHelper.report(searchFragment, messageGroup.getIndex(), searchFragment.searchText);
                // Footers are removed first because each branch below adds the one that fits.
                removeFooters();
                if (pageNo == 1) {
                    // A new search replaces the rows; later pages append to them.
                    userAdapter.clearData();
                    scrollHelper.bindKeyword(searchFragment.getSearchPagePath(), searchFragment.searchText);
                }

                ArrayList<MessageItem> list = messageGroup.getMessages();

                if (list.size() == 0) {
                    if (pageNo == 1) {
                        showNoResultView();
                    } else {
                        // An empty later page marks the group as final, so isAllLoaded turns true
                        // and loading stops.
                        messageGroup.setEnabled(true);
                        getAdapter().notifyDataSetChanged();
                        showResultView();
                    }
                } else {
                    userAdapter.addData(list);
                    getAdapter().notifyDataSetChanged();

                    System.out.println("sPage == " + UserSearchTab.this.pageNo);
                    if (pageNo == 1) {
                        // With page size 20, a total of 21 or more means another page exists; 20
                        // or fewer gets the end footer instead.
                        if (messageGroup.getTotalCount() > 20) {
                            addLoadMoreFooter();
                            hideLoadMoreProgress();
                        } else {
                            addPlayingBarFooter();
                        }

                        // Scrolls to the top so a new search starts at its first row.
                        resultListView.setSelectionFromTop(0, 0);
                        // On page 1 the next page is requested right away, using the group's index
                        // as request id. It passes the stale check only if that index equals
                        // completedCount.
                        final int nextRequestId = messageGroup.getIndex();
                        new Thread(new Runnable() {
                            public void run() {
                                bindListView(nextRequestId);
                            }
                        }).start();
                        if (pageLoader != null) {
                            notifyKeywordRefreshed();
                        }
                    } else if (messageGroup.getTotalCount() > pageNo * 20) {
                        addLoadMoreFooter();
                        hideLoadMoreProgress();
                    } else {
                        addPlayingBarFooter();
                    }
                    scrollHelper.reset();
                    showResultView();
                }
                // Shows the result container whether or not any rows were added.
                searchFragment.showSearchResultView();
            }
        });
    }

    private void onLoadFailed() {
        // Runs in the fetch thread before the UI update, so the next bindListView increments back
        // to the page that failed.
        pageNo--;
        searchFragment.postToUiThread(new Runnable() {
            public void run() {
                showRefreshView();
                searchFragment.showSearchResultView();
            }
        });
    }

    /**
     * EventBus delivers this on the main thread; a record updates the count shown for the row with
     * its id.
     */
    public void onEventMainThread(ActionRecord record) {
        if (record != null) {
            userAdapter.updateCount(record.getId(), record.getCount());
        }
    }

    /**
     * The correction is shown only when it carries a non-empty original keyword.
     */
    @Override
    public void bindCorrection(AuthorInfo2 value) {
        if (value != null) {
            String keyword = value.getKeyword();
            if (!TextUtils.isEmpty(keyword)) {
                // hasMore also serves as the correction flag for shouldShowCorrection; it is set
                // true even when applyCorrection returns early because correction is not forced.
                hasMore = true;
                applyCorrection(value);
            } else {
                hasMore = false;
            }
        } else {
            hasMore = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        super.onScrollStateChanged(absListView, scrollState);
        if (scrollHelper != null) {
            scrollHelper.onScrollStateChanged(absListView, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        if (scrollHelper != null) {
            scrollHelper.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean shouldShowCorrection() {
        return hasMore;
    }

    /** True once the group of the last response was flagged as holding the final page. */
    @Override
    protected boolean isAllLoaded() {
        return messageGroup != null && messageGroup.isEnabled();
    }

    private void applyCorrection(AuthorInfo2 authorInfo2) {
        if (authorInfo2 == null) {
            return;
        }
        //纠错判断
        boolean autoCorrect = authorInfo2.isForceCorrection();
        if (!autoCorrect) {
            return;
        }

        // correctionType is 1 for a suggestion and 0 for a forced replacement.
        correctionType = authorInfo2.isSuggestion() ? 1 : 0;
        correctedKeyword = authorInfo2.getCorrectionTip();
        // The keyword that was searched before the correction.
        originalKeyword = authorInfo2.getKeyword();
    }

    public void onFollowClick(View view) {
        // Checks run in order and each stops the click: no connection shows a toast, not online
        // shows the network tip, offline mode shows a toast, and a logged-out user is sent to
        // login.
        if (!DisplayUtils.isNetworkConnected(searchFragment.getContext().getApplicationContext())) {
            searchFragment.showToast(R.string.c2a);
            return;
        }

        if (!EnvManager.isOnline()) {
            DisplayUtils.showNetworkTip(searchFragment.getContext());
            return;
        }

        if (NetworkUtils.isOfflineMode(searchFragment.getContext())) {
            searchFragment.showToast(com.zaltatro.common.R.string.offline_tips);
            return;
        }

        if (!UserPrefs.isLogin()) {
            KGSystemUtil.startLoginFragment(searchFragment.getContext(), true, "关注");
            return;
        }

        if (view != null && view.getTag() != null) {
            // The tag must be an Integer adapter position; unlike onItemClicked, no header offset
            // is subtracted.
            int position = (Integer) view.getTag();
            MessageItem item = (MessageItem) getAdapter().getItem(position);
            followUser(item, position);
        }
    }

    private void followUser(MessageItem item, int position) {
        // The adapter's follow state decides the action: follow right away, or ask before
        // unfollowing.
        if (!userAdapter.isFollowed(String.valueOf(item.getId()))) {
            SearchTraceReporter.traceEvent(new EasyTraceTask(searchFragment.getContext(), EasyTraceEvent.USER_FOLLOW_CLICK)
                    .setIvarr2(String.valueOf(position + 1))
                    .setIvar3(String.valueOf(item.getId()))
                    .setKw(searchFragment.searchText)
                    .setFo(searchFragment.getSearchPagePath()));
            // Follow requests pass the helper, whose listener later triggers onFollowChanged.
            CommentFollowManager.follow(String.valueOf(item.getId()), followHelper, searchFragment.getActivity(),
                    StatEventFactory.create("搜索-超人", searchFragment.getSearchPagePath(), String.valueOf(item.getId()))
                            .setKw(searchFragment.searchText), 3);
        } else {
            SearchTraceReporter.traceEvent(new EasyTraceTask(searchFragment.getContext(), EasyTraceKeys.USER_UNFOLLOW_CLICK)
                    .setFo(searchFragment.getSearchPagePath())
                    .setKw(searchFragment.searchText)
                    .setIvarr2(String.valueOf(position + 1))
                    .setAbsSvar3(userAdapter.getItemKey(item).toString())
                    .setIvar3(String.valueOf(item.getId())));
            // Unfollowing needs a confirm dialog; only the positive button sends the request.
            final BaseDialog2 dialog = SingerFocusHelper.createUnfocusDialog(searchFragment.getContext(), "确定不再关注该用户?");
            dialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    // The same follow call is used with an unfollow event, so the event decides
                    // the direction.
                    CommentFollowManager.follow(String.valueOf(item.getId()), followHelper, searchFragment.getActivity(),
                            StatEventFactory.createUnfollow("搜索-超人", searchFragment.getSearchPagePath(), String.valueOf(item.getId()))
                                    .setKw(searchFragment.searchText), 3);
                }

                @Override
                public void onOptionClick(DialogOption option) {

                }

                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void refreshCorrectionTip() {
        super.refreshCorrectionTip();
        if (messageGroup != null && userAdapter != null) {
            // Redoes the per-item preparation for the current group; if pageNo is still 1 this
            // clears the user cache again.
            prepareItems(messageGroup);
            userAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void showNoResultView() {
        // When the container already has children and the group is not of sequence 145, the result
        // view is shown in place of the no-result view.
        if (getContainerChildCount() > 0 && !isSpecialGroup()) {
            showResultView();
        } else {
            super.showNoResultView();
        }
    }

    private boolean isSpecialGroup() {
        return messageGroup != null && messageGroup.getSequence() == 145;
    }

    @Override
    protected void onRecommendOnNoResult() {
        // Same rule as showNoResultView, so a recommendation on no result still keeps existing
        // content visible.
        if (getContainerChildCount() > 0 && !isSpecialGroup()) {
            showResultView();
        } else {
            super.showNoResultView();
        }
    }


    @Override
    protected int getLoadingType() {
        // The loading type and the resource ids below are fixed for this tab and must match the
        // layout from getLayoutId.
        return 105;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cd4;
    }

    @Override
    protected int getListViewId() {
        return R.id.lw7;
    }

    @Override
    public int getTabId() {
        // Tab id 8, which getSubTabType and onFollowChanged also use through getTabIndex.
        return 8;
    }

    @Override
    protected int getNoResultViewId() {
        return R.id.lw8;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.lw9;
    }

    @Override
    protected int getRefreshViewId() {
        return R.id.lub;
    }

    @Override
    protected int getTabNameResId() {
        return com.zaltatro.common.R.string.kg_search_tab_user;
    }

    @Override
    protected int getNoResultTipViewId() {
        return R.id.lw6;
    }

    @Override
    public void onClick(View v) {
        // Click collection is wrapped so any failure in it still lets the follow handling run.
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable t) {

        }
        // Every click on this listener is treated as a follow button click.
        onFollowClick(v);
    }

    @Override
    protected boolean shouldShowPlayAll() {
        // Returns true for this tab.
        return true;
    }

    @Override
    protected boolean isRapidRetryEnabled() {
        // Returns true for this tab, and onItemClicked checks isRapidRetry before handling a
        // click.
        return true;
    }
}
