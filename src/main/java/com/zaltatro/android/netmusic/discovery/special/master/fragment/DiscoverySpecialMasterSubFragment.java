/*
 * Shows recommended master entries with follow buttons on top of the base special list fragment,
 * in a three-column grid plus a header adapter that sits in an overlay view. loadMasterList
 * fetches entries on an io thread, groups them by category name and fills the header adapter's
 * tabs. It then fetches the followed user ids into followedIds, and onDataLoaded rebuilds the main
 * list so that it excludes anyone already followed. Follow and unfollow clicks call the network on
 * io threads, then update followedIds and localFollowedIds on the main thread and refresh both
 * adapters. Login and logout broadcasts reload or reset the view. EventBus events set
 * followChanged, which makes the followed list be fetched again on resume or when the fragment
 * becomes visible.
 */
package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.userCenter.event.SingerFollowEvent;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.discovery.adapter.BaseSongListAdapter;
import com.zaltatro.android.netmusic.discovery.adapter.SpecialListAdapter;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FollowTextView;
import com.zaltatro.android.netmusic.discovery.protocol.SpecialNetworkApi;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.MasterListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeMasterItem;
import com.zaltatro.android.netmusic.discovery.special.master.adapter2.SpecialMasterHeaderAdapter;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.netmusic.discovery.special.master.protocol2.SpecialMasterProtocol;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The overlay view emptyView6 does double duty: it shows a login prompt when no user is logged in
 * and a follow prompt when the user follows nobody, while the base list and its header are hidden.
 */
@com.zaltatro.common.base.FragmentId(id = 645236883)
public class DiscoverySpecialMasterSubFragment extends DiscoverySpecialSubFragment {

    /**
     * Header text views stay null until initHeaderView runs, which is why applySkinToHeader checks
     * them first.
     */
    private TextView headerMoreView;
    private TextView headerTitleView;

    /**
     * Tints both header texts and every compound drawable of the more view with the skin's primary
     * text color. mutate() gives each drawable its own state, so the color filter does not leak
     * into other users of the same resource. It runs after the header is inflated and again on
     * each skin change.
     */
    private void applySkinToHeader() {
        if (headerTitleView == null || headerMoreView == null) {
            return;
        }
        int primaryColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        headerTitleView.setTextColor(primaryColor);
        headerMoreView.setTextColor(primaryColor);
        Drawable[] drawables = headerMoreView.getCompoundDrawables();
        if (drawables == null) {
            return;
        }
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    private static final String TITLE_MASTER = "登录后获取更多优质达人歌单";
    private static final String TITLE_NOT_FOLLOWED = "你还没有关注达人\n点击关注，获取更多达人歌单";
    /**
     * Category key that is always placed first among the tabs and is exempt from the five-entry
     * minimum applied to other categories.
     */
    private static final String ALL_TAB = "推荐";

    /**
     * Null means not yet fetched or logged out; isFollowedEmpty treats null and empty alike. The
     * refresh methods replace the whole set, and logout sets it back to null.
     */
    private Set<Long> followedIds = null;
    /**
     * Same set instance is handed to both adapters and is only changed in place by markFollowed
     * and markUnfollowed, so those adapters keep seeing its contents.
     */
    private Set<Long> localFollowedIds = new HashSet<>();
    /**
     * Set by the EventBus handlers and cleared only after fetchFollowingUsers gets a successful
     * response; while true the cached follow list is bypassed.
     */
    private boolean followChanged = false;
    private SpecialMasterHeaderAdapter adapter2;
    private View headerView;
    /**
     * Overlay added over the base content in onCreateView; it holds recyclerView2 and the header
     * adapter used for the login and no-follow states.
     */
    private View emptyView6;
    /**
     * Kept so a second dialog replaces the first and so onDestroyView can dismiss one that is
     * still showing.
     */
    private MessageDialog unfollowDialog;

    /**
     * Registered in onViewCreated and unregistered in onDestroyView; it routes only the logout and
     * login-success actions.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.user_logout".equals(action)) {
                DiscoverySpecialMasterSubFragment.this.onUserLogout();
            } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                DiscoverySpecialMasterSubFragment.this.onUserLogin();
            }
        }
    };

    /**
     * Adds the overlay as the last child of the base root so it draws above the list; this only
     * happens when the root is a ViewGroup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if(rootView instanceof ViewGroup){
            // Inflating with the root as parent gives the right layout params; attach is false
            // because addView follows explicitly.
            emptyView6 = inflater.inflate(R.layout.aef,(ViewGroup) rootView, false);
            emptyView6.setVisibility(View.GONE);
            ((ViewGroup) rootView).addView(emptyView6);
        }
        return rootView;
    }

    private KgDataRecylerView recyclerView2;

    private SubscriptionManager2 subscriptionManager;

    /**
     * Order matters here: super runs first so the base views exist, and initHeaderView runs last
     * because it adds a header to the base recyclerView. The overlay's list is looked up inside
     * emptyView6, so onCreateView must have created it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        subscriptionManager = SubscriptionManager2.getInstance();
        registerLoginReceiver();
        recyclerView2 = (KgDataRecylerView) emptyView6.findViewById(R.id.h71);

        // The cast requires the overlay list's parent in that layout to be a FrameLayout.
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) recyclerView2.getLayoutParams();
        params2.bottomMargin = getResources().getDimensionPixelSize(R.dimen.at4);
        recyclerView2.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // followedIds is passed by its current reference, which is null on first creation; later
        // reassignments of the field do not reach the adapter through this argument.
        adapter2 = new SpecialMasterHeaderAdapter(this, followClickListener, followedIds,localFollowedIds);
        recyclerView2.setAdapter(adapter2);
        // When nobody is logged in, this opens login. The callback only clears
        // LoginCallbackManager on each outcome and takes no action of its own. For a logged-in
        // user the click only records tracking.
        adapter2.setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking errors are swallowed so that a failure there never stops the click from
                // being handled.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (!UserPrefs.hasValidUser()) {
                    KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), "关注");
                    LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
                        @Override
                        public void onLoginSuccess(FrameworkActivity host) {
                            LoginCallbackManager.getInstance().clear();
                            LoginCallbackManager.getInstance().setCallback(null);
                        }

                        @Override
                        public void onRegisterSuccess(FrameworkActivity host) {
                            LoginCallbackManager.getInstance().clear();
                            LoginCallbackManager.getInstance().setCallback(null);
                        }

                        @Override
                        public void onCancel(FrameworkActivity host) {
                            LoginCallbackManager.getInstance().clear();
                            LoginCallbackManager.getInstance().setCallback(null);
                        }
                    });
                }
            }
        });
        initHeaderView();
    }

    /**
     * 初始化sub list头部
     */
    private void initHeaderView() {
        // Inflated without a parent and added to the base list as its header; the more view opens
        // SpecialMasterFragment with an empty bundle.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.aeb, null, false);
        headerTitleView = (TextView) headerView.findViewById(R.id.h6p);
        headerMoreView = (TextView) headerView.findViewById(R.id.h6q);
        headerMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                Bundle bundle = new Bundle();
                startFragment(SpecialMasterFragment.class, bundle);
            }
        });
        recyclerView.addHeaderView(headerView);
        applySkinToHeader();
    }

    /**
     * Shared by both adapters; each follow button carries its user id as a Long tag.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleFollowClick(v);
        }

        // Ignores clicks whose tag is null or 0L, on views that are not FollowTextView, and with
        // tags that are not Long. For a valid id, a followed button asks for confirmation before
        // unfollowing, while an unfollowed one follows at once. For example, tag 0L returns before
        // the view type is checked.
        private void handleFollowClick(View v) {
            Object tag = v.getTag();
            if(tag == null) {
                return;
            }
            if (tag instanceof Long && ((Long) tag).longValue() == 0L) {
                return;
            }
            if(!(v instanceof FollowTextView)) {
                return;
            }
            final FollowTextView followBtn = (FollowTextView) v;
            boolean isFollowed = followBtn.isFollowed();
            if (tag instanceof Long) {
                Long userId = (Long) tag;
                if (isFollowed) {
                    confirmUnfollow(userId);
                } else {
                    followUser(userId);
                }
            }
        }
    };

    /**
     * Does nothing when offline. When logged out it opens login and registers a callback that
     * calls followUser again with the same id after a login or a registration. Otherwise it shows
     * a progress dialog and follows on an io thread.
     */
    private void followUser(final long userId) {
        if (!isNetworkAvailable()) {
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), "关注");
            LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
                @Override
                public void onLoginSuccess(FrameworkActivity host) {
                    followUser(userId);
                    LoginCallbackManager.getInstance().clear();
                    LoginCallbackManager.getInstance().setCallback(null);
                }

                @Override
                public void onRegisterSuccess(FrameworkActivity host) {
                    followUser(userId);
                    LoginCallbackManager.getInstance().clear();
                    LoginCallbackManager.getInstance().setCallback(null);
                }

                @Override
                public void onCancel(FrameworkActivity host) {
                    LoginCallbackManager.getInstance().clear();
                    LoginCallbackManager.getInstance().setCallback(null);
                }
            });
            return;
        }
        // Both the success and error callbacks below dismiss this dialog, so it never stays open
        // after the request ends.
        showProgressDialog();
        Subscription followSub = rx.Observable.just(Long.valueOf(userId))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, FollowResult2>() {
                    @Override
                    public FollowResult2 call(Long userId) {
                        // Runs on an io thread because of subscribeOn; only the result handling is
                        // moved back to the main thread.
                        return new UserFollowManager().follow(40, userId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult2>() {
                    @Override
                    public void call(FollowResult2 result) {
                        // A null result fails. A non-success result also fails unless its error
                        // code is 31702, which is handled like success: for example, isSuccess
                        // false with code 31702 still marks the user followed and reports it.
                        if (result == null || (!result.isSuccess() && result.getErrorCode() != 31702)) {
                            showFailToast("关注失败");
                        } else {
                            markFollowed(userId);
                            showSuccessedToast("关注成功");
                            reportFollow(userId);
                        }
                        dismissProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        dismissProgressDialog();
                        showFailToast("关注失败");
                    }
                });
        // Registered with the manager so that unsubscribeAll in onDestroyView stops the callbacks
        // from touching a destroyed view.
        subscriptionManager.add(followSub);
    }

    /**
     * Creates followedIds if logout had nulled it, records the id in both sets, and refreshes the
     * list adapter. The header adapter is refreshed only when it still exists, since onDestroyView
     * sets it to null.
     */
    private void markFollowed(long userId) {
        if(followedIds == null) {
            followedIds = new HashSet<>();
        }
        if(localFollowedIds == null) {
            localFollowedIds = new HashSet<>();
        }
        followedIds.add(userId);
        localFollowedIds.add(userId);
        adapter.refreshData();
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * Mirror of markFollowed; removing an id that is not in a set changes nothing, but both
     * adapters are refreshed anyway.
     */
    private void markUnfollowed(long userId) {
        if (followedIds == null) {
            followedIds = new HashSet<>();
        }
        if (localFollowedIds == null) {
            localFollowedIds = new HashSet<>();
        }
        followedIds.remove(userId);
        localFollowedIds.remove(userId);
        adapter.refreshData();
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * Follow sends both an EasyTrace event and a stat event, while reportUnfollow sends only the
     * stat event.
     */
    private void reportFollow(long followId) {
        StatisticsReporter.onEvent(EasyTraceEvent.FOLLOW_RECOMMEND_MASTER);
        StatisticsReporter.report(StatEventFactory.follow(
                "推荐达人",
                "歌单/关注/推荐达人",
                String.valueOf(followId)));
    }

    private void reportUnfollow(long followId) {
        StatisticsReporter.report(StatEventFactory.unfollow(
                "推荐达人",
                "歌单/关注/推荐达人",
                String.valueOf(followId)));
    }

    private void confirmUnfollow(final long userId) {
        showUnfollowDialog(userId);
    }

    /**
     * Any dialog still showing is dismissed before it is replaced, so at most one is open. Only
     * the positive button acts, by calling unfollowUser; the negative and option clicks do
     * nothing.
     */
    private void showUnfollowDialog(final long userId) {
        if (unfollowDialog != null && unfollowDialog.isShowing()) {
            unfollowDialog.dismiss();
        }
        unfollowDialog = new MessageDialog(getContext());
        unfollowDialog.setTitleVisible(false);
        unfollowDialog.setMessage("确定对ta取消关注？");
        unfollowDialog.setOnDialogClickListener(
                new DialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        DiscoverySpecialMasterSubFragment.this.unfollowUser(userId);
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onOptionClick(DialogOption option) {
                    }
                });
        unfollowDialog.show();
    }

    /**
     * Unlike followUser, this uses checkNetwork(true), and a logged-out state simply returns
     * without opening login. Work and result handling follow the same io-then-main pattern.
     */
    private void unfollowUser(long userId) {
        AppUtils.checkState();
        if(!checkNetwork(true)){
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        if(DebugLog.isDebugEnabled()){
            DebugLog.debug("MasterUnFollow","unFollow user id:"+userId);
        }
        showProgressDialog();
        final long unfollowId = userId;
        Subscription unfollowSub = rx.Observable.just(Long.valueOf(userId))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, FollowResult2>() {
                    @Override
                    public FollowResult2 call(Long userId) {
                        // The EventBus posts and the stranger entry happen on the io thread and
                        // only when isSuccess is true. The 31709 case, accepted as success below,
                        // gets none of these side effects.
                        FollowResult2 result = new UserRelationFetcher().fetchUserRelation(40, userId);
                        if (result != null && result.isSuccess()) {
                            EventBus.getDefault().post(new IdCountPair(userId, 2, 0));
                            RelationshipEntity entity = new RelationshipEntity();
                            entity.userId = userId;
                            entity.relation = 0;
                            StrangerMsgHelper.addStranger(entity);
                            EventBus.getDefault().post(new UnreadEvent(true));
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult2>() {
                    @Override
                    public void call(FollowResult2 result) {
                        // Same rule as following, with error code 31709 accepted as success, so
                        // the id is removed from both sets.
                        if (result == null || (!result.isSuccess() && result.getErrorCode() != 31709)) {
                            showFailToast("取消关注失败");
                        } else {
                            markUnfollowed(unfollowId);
                            showSuccessedToast("已取消关注");
                            reportUnfollow(unfollowId);
                        }
                        dismissProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        dismissProgressDialog();
                        showFailToast("取消关注失败");
                    }
                });
        subscriptionManager.add(unfollowSub);
    }

    /**
     * Sets adapter2 to null first so that late callbacks that check it skip the header adapter. It
     * then dismisses the dialog, unregisters both listeners and cancels every subscription before
     * the base view is destroyed.
     */
    @Override
    public void onDestroyView() {
        adapter2 = null;
        if (unfollowDialog != null && unfollowDialog.isShowing()) {
            unfollowDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        unregisterLoginReceiver();
        if (followedIdsSubscription != null) {
            followedIdsSubscription.unsubscribe();
        }
        if (followingUsersSubscription != null) {
            followingUsersSubscription.unsubscribe();
        }
        if (subscriptionManager != null){
            subscriptionManager.unsubscribeAll();
        }
        super.onDestroyView();
    }

    @Override
    protected void initAdapter(BaseSongListAdapter.SongAdapterCallback callback, com.bumptech.glide.RequestManager requestManager) {
        // The span count 3 matches the three columns used by the span lookup and the item
        // decoration below. localFollowedIds is shared so the list can show follow state.
        adapter = new SpecialListAdapter(getContext(), callback, requestManager,
                3, this, followClickListener, localFollowedIds);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (followChanged) {
            refreshFollowedIds();
        }
    }

    @Override
    protected void applyCachedItems() {
        if (!isNetworkAvailable()) {
            showErrorView();
            return;
        }
        loadMasterList();
    }

    /**
     * False while loadMasterList is running and true after it succeeds or fails. The empty-state
     * checks use it to tell "still loading" from "loaded but nothing to show", and only the second
     * case shows the error view.
     */
    private boolean dataLoaded = false;
    public void onEventMainThread(ProgressRecord event) {
        // A ProgressRecord with progress 0 is ignored; any other value marks the follow list as
        // stale.
        if (event.getProgress() == 0) {
            return;
        }
        followChanged = true;
    }

    public void onEventMainThread(SingerFollowEvent event) {
        followChanged = true;
    }

    @Override
    protected void loadInitialData() {
        if (!isNetworkAvailable()) {
            showErrorView();
            return;
        }
        loadMasterList();
    }

    private Subscription followedIdsSubscription;
    private Subscription followingUsersSubscription;
    /**
     * Category name mapped to its entries in arrival order, since LinkedHashMap keeps insertion
     * order; it is rebuilt in loadMasterList and read by onDataLoaded.
     */
    private LinkedHashMap<String, List<SpecialMasterInfo>> groupedMasterItems = new LinkedHashMap<>();

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        emptyView6.setVisibility(View.GONE);
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
        emptyView6.setVisibility(View.GONE);
    }

    /**
     * Sends the current followed ids and asks for the page after pageIndex.
     */
    @Override
    protected CategorySpecialResult buildRequest() {
        List<Long> userList = new ArrayList<>();
        if(followedIds != null){
            userList.addAll(followedIds);
        }
        // The request gets a copy of the followed ids, the page after pageIndex, a page size of 30
        // and the flag 1.
        return SpecialNetworkApi.requestSpecials(userList,pageIndex + 1,30,1);
    }

    @Override
    public void reload() {
        if(isNetworkAvailable()){
            adapter.clearData();
            adapter.notifyDataSetChanged();
            showEmptyView();
            loadMasterList();
        }
    }

    @Override
    protected void onDataLoaded(boolean loadMore) {
        if (updateEmptyState(false)) {
            if (dataLoaded && (adapter2 == null || adapter2.isSongListEmpty())) {
                showErrorView();
            }
        } else {
            recyclerView.scrollToPosition(0);
            if (adapter instanceof SpecialListAdapter) {
                // only masters that are not followed yet are recommended
                List<SpecialMasterInfo> songs = new ArrayList<>();
                // Shuffles a copy so masterItems keeps the server order for later rebuilds.
                ArrayList<SpecialMasterInfo> temp = new ArrayList<>(masterItems);
                Collections.shuffle(temp);
                for(SpecialMasterInfo info : temp){
                    if(!followedIds.contains(info.getUserId()))
                        songs.add(info);
                }
                // Rebuilds each non-empty category with only the unfollowed entries and drops
                // those left with fewer than five. For example, a category of 7 entries with 3
                // followed keeps 4 and is removed.
                LinkedHashMap<String, List<SpecialMasterInfo>> groupedSongs = new LinkedHashMap<>();
                if (groupedMasterItems != null && !groupedMasterItems.isEmpty()) {
                    for(String key : groupedMasterItems.keySet()){
                        if(TextUtils.isEmpty(key)){
                            continue;
                        }
                        List<SpecialMasterInfo> value = groupedMasterItems.get(key);
                        if(!groupedSongs.containsKey(key)){
                            groupedSongs.put(key,new ArrayList<SpecialMasterInfo>());
                        }
                        if(value != null && !value.isEmpty()){
                            List<SpecialMasterInfo> list = groupedSongs.get(key);
                            for(SpecialMasterInfo info : value){
                                if(!followedIds.contains(info.getUserId()))
                                    list.add(info);
                            }
                            if(list.size() < 5) {
                                groupedSongs.remove(key);
                            }
                        }
                    }
                }
                // sb holds the selected tab name and starts as ALL_TAB. The tab list puts ALL_TAB
                // first when that group survived and shuffles the rest after it.
                StringBuilder sb = new StringBuilder();
                sb.append(ALL_TAB);
                List<String> groups = new ArrayList<>(groupedSongs.keySet());
                groups.remove(ALL_TAB);
                Collections.shuffle(groups);
                if(groupedSongs.get(ALL_TAB) != null){
                    groups.add(0,ALL_TAB);
                }
                // With more than one tab, the first is selected and the grouped map is kept. With
                // exactly one tab, it is selected and its entries replace songs. In both the
                // single-tab and no-tab cases the grouped map is dropped. For example, one tab
                // with 6 entries gives songs of those 6 and a null map.
                if(groups.size() > 1){
                    sb.delete(0,sb.length());
                    sb.append(groups.get(0));
                }else {
                    if(groups.size() == 1){
                        sb.delete(0,sb.length());
                        sb.append(groups.get(0));
                        songs.clear();
                        songs.addAll(groupedSongs.get(sb.toString()));
                    }
                    groupedSongs = null;
                }
                // Without groups, fewer than five ungrouped entries means nothing is shown: 4
                // entries and no tabs give a null list.
                if(groupedSongs == null && songs.size() < 5){
                    songs = null;
                }
                ((SpecialListAdapter)adapter).setSongGroups(songs, groupedSongs, groups,sb,followedIds);
                ((SpecialListAdapter)adapter).notifyDataSetChanged();
            }
            super.onDataLoaded(loadMore);
        }
    }

    @Override
    protected void refreshUi() {
        super.refreshUi();
        boolean noSongs = adapter == null || adapter.getDatas() == null
                || adapter.getDatas().isEmpty();
        if (!noSongs) {
            headerView.setVisibility(View.VISIBLE);
        } else if (adapter != null && adapter.getCount() == 0 && dataLoaded) {
            showErrorView();
        } else {
            onEmptyState();
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Relies on the base class returning a GridLayoutManager. View types -100, -101 and 1 span
        // all three columns, and every other type takes one cell.
        GridLayoutManager layoutManager = (GridLayoutManager) super.createLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                switch (type) {
                    case -100:
                    case -101:
                        return 3;
                    case 1:
                        return 3;
                    default:
                        return 1;
                }
            }
        });
        return layoutManager;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only type 0 cells get offsets. Their position is turned into a grid index by
                // subtracting one preceding row, or two for items past a shown footer. For
                // example, with the footer shown at 10, position 12 becomes 10, which is column 1.
                int position = ((GridLayoutManager) parent.getLayoutManager()).getPosition(view);
                if (!(adapter instanceof SpecialListAdapter)) {
                    return;
                }

                SpecialListAdapter sla = (SpecialListAdapter) adapter;

                int type = adapter.getItemViewType(position);
                if (type != 0) {
                    return;
                }
                int footerPos = sla.getFooterPosition();
                if (position <= footerPos || !sla.isFooterShown()) {
                    position--;
                } else {
                    position -= 2;
                }
                int itemSpacing = DisplayUtils.dpToPx(15.0F);
                // Falls back to the screen width until the list width is known (0 or less).
                if (listWidth <= 0) {
                    listWidth = DisplayUtils.getScreenWidth(getContext());
                }
                // Each column's left and right offsets add up to listWidth / 3 - the item width, so all
                // three cells get the same width. Example: width 1080, item width 30, spacing 45
                // gives 285 and 165. Column 0 gets 45 + 285, column 1 gets 165 + 165, column 2
                // gets 285 + 45, and each sums to 330.
                int itemRightWidth = listWidth / 3 - adapter.getItemWidth() - itemSpacing;
                // Half of the space left in a column, given to both sides of a middle-column cell
                // so it stays centred.
                int itemWidth = (listWidth / 3 - adapter.getItemWidth()) / 2;
                switch (position % 3) {
                    case 0:
                        outRect.left = itemSpacing;
                        outRect.right = itemRightWidth;
                        break;
                    case 2:
                        outRect.left = itemRightWidth;
                        outRect.right = itemSpacing;
                        break;
                    default:
                        outRect.left = itemWidth;
                        outRect.right = itemWidth;
                        break;
                }
            }
        };
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && followChanged) {
            refreshFollowedIds();
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        applySkinToHeader();
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
        if (adapter != null) {
            adapter.releaseHolder();
        }
    }

    @Override
    protected void onEmptyState() {
        updateEmptyState(true);
    }

    @Override
    public void showContentView() {
        super.showContentView();
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int measureItemHeight() {
        return super.measureItemHeight();
    }

    /**
     * When nobody is logged in, this shows the overlay with the login title and badge and hides
     * the header, failure view, loading, list and base empty view, then returns true. When logged
     * in it only makes the header visible and returns false, which lets loadMasterList go on to
     * fetch followed ids.
     */
    private boolean updateLoginState() {
        boolean isEmpty = false;
        emptyView6.setVisibility(View.GONE);
        if (!UserPrefs.hasValidUser()) {
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
            isEmpty = true;
            emptyView6.setVisibility(View.VISIBLE);
            adapter2.setHeaderTitle(TITLE_MASTER);
            adapter2.setShowBadge(true);
            adapter2.notifyDataSetChanged();
        } else if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }
        if (isEmpty) {
            failureView.setVisibility(View.GONE);
            hideLoading();
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
        return isEmpty;
    }

    /**
     * Shows the overlay when forced by isRequest or when no followed ids are known, clearing the
     * header adapter's entries. It returns true in that case. For example, isRequest false with
     * followedIds of {5} returns false and shows the header.
     */
    private boolean updateEmptyState(boolean isRequest) {
        boolean isEmpty = false;
        emptyView6.setVisibility(View.GONE);
        if (isRequest || isFollowedEmpty()) {
            isEmpty = true;
            emptyView6.setVisibility(View.VISIBLE);
            adapter2.setHeaderTitle(TITLE_NOT_FOLLOWED);
            adapter2.setShowBadge(false);
            adapter2.clearSongs();
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
            adapter2.notifyDataSetChanged();
        } else if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }

        if (isEmpty) {
            failureView.setVisibility(View.GONE);
            hideLoading();
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
        return isEmpty;
    }

    @Override
    public void initStateHelper() {
        super.initStateHelper();
        onEmptyState();
    }

    public void checkEmptyState() {
        // After a load with no list data this shows the error view; in every other case it shows
        // the overlay state.
        if (dataLoaded && (adapter == null || adapter.getDatas() == null
                || adapter.getDatas().isEmpty())) {
            showErrorView();
        } else {
            onEmptyState();
        }
    }

    /**
     * Together with followChanged, this decides whether cachedFollowingUsers can be returned
     * without a request; logout resets it.
     */
    private boolean userListLoaded = false;
    private List<RoomUser> cachedFollowingUsers;
    /**
     * Flat list of every loaded entry, whether or not it has a category; onUserLogin uses its
     * emptiness to choose between a full load and an id refresh.
     */
    private List<SpecialMasterInfo> masterItems = new ArrayList<>();

    private boolean isFollowedEmpty() {
        return followedIds == null || followedIds.isEmpty();
    }

    private void registerLoginReceiver() {
        // Listens for exactly the two actions that loginReceiver handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(this.loginReceiver, filter);
    }

    private void unregisterLoginReceiver() {
        BroadcastHelper.unregisterReceiver(this.loginReceiver);
    }

    /**
     * If the master list never loaded, it loads everything; otherwise only the followed ids are
     * fetched and the list is rebuilt.
     */
    private void onUserLogin() {
        if (masterItems.isEmpty()) {
            applyCachedItems();
        } else {
            refreshFollowedIds();
        }
    }

    /**
     * Clearing userListLoaded makes the next fetch skip the cached list. The view then switches to
     * the login prompt.
     */
    private void onUserLogout() {
        userListLoaded = false;
        followedIds = null;
        updateLoginState();
    }

    /**
     * Fails quietly when offline and cancels any earlier refresh, so only the latest result
     * updates followedIds. On success it resets the view and runs onDataLoaded again.
     */
    private void refreshFollowedIds() {
        if (!checkNetwork(false)) {
            return;
        }
        if (followedIdsSubscription != null) {
            followedIdsSubscription.unsubscribe();
        }
        followedIdsSubscription =
                rx.Observable
                        .just((Object) null)
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<Object, Set<Long>>() {
                            @Override
                            public Set<Long> call(Object o) {
                                List<RoomUser> userList = fetchFollowingUsers();
                                if (userList != null) {
                                    // A new set is built here and assigned to followedIds in the
                                    // success callback on the main thread. A null list, from being
                                    // logged out or a failed request, keeps the previous set.
                                    Set<Long> ids = new HashSet<>();
                                    for (RoomUser user : userList) {
                                        if (user.hasFlagOne()) {
                                            ids.add(user.getUserIdNum());
                                        }
                                    }
                                    return ids;
                                }
                                return null;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Set<Long>>() {
                            @Override
                            public void call(Set<Long> userIds) {
                                if (userIds != null) {
                                    followedIds = userIds;
                                }
                                // Resets visibility before onDataLoaded decides between the
                                // overlay, the error view and the content.
                                showEmptyView();
                                onDataLoaded(false);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                DebugLog.error("MasterFollow", throwable);
                            }
                        });
    }

    /**
     * Unlike refreshFollowedIds, this always replaces followedIds, with an empty set when the
     * fetch returns null, so a failed fetch counts as following nobody. observeOn with the io
     * scheduler moves the map, and so the network call, onto an io thread.
     */
    private void loadFollowedIdsFallback() {
        followingUsersSubscription = rx.Observable
                .just((Object) null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, List<RoomUser>>() {
                    @Override
                    public List<RoomUser> call(Object o) {
                        return fetchFollowingUsers();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<RoomUser>>() {
                    @Override
                    public void call(List<RoomUser> users) {
                        followedIds = new HashSet<>();
                        if (users != null) {
                            for (RoomUser user : users) {
                                if (user.hasFlagOne()) {
                                    followedIds.add(user.getUserIdNum());
                                }
                            }
                        }
                        onDataLoaded(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.error("MasterFollow", throwable);
                    }
                });
    }

    /**
     * Marks the data as not loaded and fetches the list on an io thread. The list is parsed on the
     * main thread. Success fills the header tabs and preview and then fetches followed ids when
     * logged in, while failure still fetches followed ids.
     */
    private void loadMasterList() {
        dataLoaded = false;
        subscriptionManager.add(rx.Single.create(new rx.Single.OnSubscribe<List<MasterListItem>>() {
                    @Override
                    public void call(rx.SingleSubscriber<? super List<MasterListItem>> observableResult) {
                        ArrayList<MasterListItem> items = new SpecialMasterProtocol().fetchSpecialMasters();
                        // A null response is turned into an error so that onError handles it
                        // instead of the map.
                        if (items == null) {
                            observableResult.onError(new IllegalStateException("data is null !"));
                        } else {
                            observableResult.onSuccess(items);
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<List<MasterListItem>, Object>() {
                            @Override
                            public Object call(List<MasterListItem> masterListItems) {
                                // Both collections are cleared before rebuilding so that repeated
                                // loads do not duplicate entries.
                                masterItems.clear();
                                groupedMasterItems.clear();
                                for (MasterListItem listItem : masterListItems) {
                                    if (listItem instanceof RelativeMasterItem) {
                                        RelativeMasterItem item = (RelativeMasterItem) listItem;
                                        if (item.getData() instanceof SpecialMasterInfo) {
                                            SpecialMasterInfo info = (SpecialMasterInfo) item.getData();
                                            masterItems.add(info);
                                            // Entries without a source category go only into
                                            // masterItems and never into a tab.
                                            if (item.getSource() != null && item.getSource().getCategory() != null){
                                                String category = item.getSource().getCategory().getName();
                                                if (!groupedMasterItems.containsKey(category)) {
                                                    groupedMasterItems.put(category, new ArrayList<SpecialMasterInfo>());
                                                }
                                                groupedMasterItems.get(category).add(info);
                                            }
                                        }
                                    }
                                }
                                return null;
                            }
                        }).subscribe(new SingleSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The load statistic is reported at most once per pending flag: "1" on
                        // success here and "0" on failure below.
                        if (isStatsPending()) {
                            StatisticsReporter.report(
                                    new EasyTraceTask(getContext(), EasyTraceKeys.SPECIAL_MASTER_LOAD)
                                            .setSvar1("1").setAbsSvar3(getIdentifier()));
                            setStatsPending(false);
                        }

                        // Removes null entries and every category except ALL_TAB with fewer than
                        // five entries, or a null list, from the shared map.
                        if (!groupedMasterItems.isEmpty()) {
                            Iterator<Map.Entry<String, List<SpecialMasterInfo>>> iterator = groupedMasterItems.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, List<SpecialMasterInfo>> entry = iterator.next();
                                if(entry == null){
                                    iterator.remove();
                                    continue;
                                }
                                if(TextUtils.equals(entry.getKey(),ALL_TAB)){
                                    continue;
                                }
                                List<SpecialMasterInfo> value = entry.getValue();
                                if(value == null || value.size() < 5){
                                    iterator.remove();
                                }
                            }
                            List<String> temp = new ArrayList<>(groupedMasterItems.keySet());
                            temp.remove(ALL_TAB);
                            Collections.shuffle(temp);
                            if(groupedMasterItems.containsKey(ALL_TAB)){
                                temp.add(0,ALL_TAB);
                            }
                            // Picks unfollowed entries from a shuffled copy and stops once the
                            // count passes five, so the preview holds at most six. When
                            // followedIds is null, nothing is excluded.
                            ArrayList<SpecialMasterInfo> masterTemp = new ArrayList<>(masterItems);
                            Collections.shuffle(masterTemp);
                            ArrayList<SpecialMasterInfo> previewSongs = new ArrayList<>();
                            for(SpecialMasterInfo info :masterTemp){
                                if(followedIds == null || !followedIds.contains(info.getUserId())) {
                                    previewSongs.add(info);
                                } else {
                                    continue;
                                }
                                if(previewSongs.size() > 5){
                                    break;
                                }
                            }
                            adapter2.setDefaultSongs(previewSongs);
                            // Selects the first tab, which is ALL_TAB whenever that group exists,
                            // or ALL_TAB when no tabs remain.
                            adapter2.updateTabs(groupedMasterItems,temp, !temp.isEmpty() ? temp.get(0) : ALL_TAB);
                            adapter2.notifyDataSetChanged();
                        }
                        // Set before updateLoginState so the empty-state checks see a finished
                        // load; a logged-out user skips the followed-id fetch.
                        dataLoaded = true;
                        if (!updateLoginState()) {
                            loadFollowedIdsFallback();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dataLoaded = true;
                        if (isStatsPending()) {
                            StatisticsReporter.report(
                                    new EasyTraceTask(getContext(), EasyTraceKeys.SPECIAL_MASTER_LOAD)
                                            .setSvar1("0").setSvar2("接口请求失败").setAbsSvar3(getIdentifier()));
                            setStatsPending(false);
                        }
                        // Even after a failed list load the followed ids are fetched, so
                        // onDataLoaded still runs and settles the view.
                        loadFollowedIdsFallback();
                        if (DebugLog.isDebug) {
                            DebugLog.info("MasterList", "load follower fail with " + e.toString());
                        } else {
                            DebugLog.logException(e);
                        }
                    }
                }));
    }

    /**
     * Called on io threads by both refresh pipelines; the lock on the fragment serializes them and
     * guards the cache fields. It returns null when logged out or when the status is not 1. It
     * returns the cached list when nothing changed since the last successful fetch, and otherwise
     * fetches again and, on success, updates the cache and clears followChanged.
     */
    private List<RoomUser> fetchFollowingUsers() {
        synchronized (this) {
            if (!UserPrefs.hasValidUser()) {
                return null;
            }
            if (!followChanged && userListLoaded && cachedFollowingUsers != null) {
                return cachedFollowingUsers;
            }
            FollowListProtocol fetcher = new FollowListProtocol();
            FriendListResult result = fetcher.getFollowList(5);
            if (result == null || result.getStatus() != 1) {
                return null;
            }
            userListLoaded = true;
            followChanged = false;
            cachedFollowingUsers = result.getUserList();
            return cachedFollowingUsers;
        }
    }
}
