/*
 * Builds a header view that shows the user's follows in a horizontal list or, when there are none,
 * a panel of up to three avatars, with a header row whose tap opens the add-friend screen. refresh
 * loads the follow list on an io thread from the local relation cache or the network, appends
 * followed singers that the list lacks, and hands the result to FollowListAdapter on the main
 * thread. A successful load starts two background lookups: star info for the adapter's special
 * items, whose completion reaches this header as an EmptyMarkerD event, and VIP status for the
 * displayed items. The constructor registers with EventBus, so release must be called to
 * unregister and clear the subscription holder.
 */
package com.zaltatro.android.musiccircle.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.musiccircle.adapter2.FollowListAdapter;
import com.zaltatro.android.musiccircle.bean.MusicZoneFollowListHeadBean;
import com.zaltatro.android.musiccircle.event.EmptyMarkerD;
import com.zaltatro.android.mymusic.MyMusicSyncHelper;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.FollowSyncResult;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.DynamicItem;
import com.zaltatro.common.userCenter.FollowedSingerDb;
import com.zaltatro.common.userCenter.FollowedSingerInfo;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RankingList;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.UserInfoRelationDao;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.userCenter.request.StarInfoProtocol;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.userCenter.request.StarVipApi.StarVipResult;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.HTCLinearLayout;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.SpaceItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FollowListHeader implements View.OnClickListener {
    List<RoomUser> followList = new ArrayList<RoomUser>();
    /**
     * Singers that mergeFollows added because they had no matching follow, keyed by the id of the
     * RoomUser built for them; rebuilt on each merge.
     */
    HashMap<Long, RoomUser> addedFollows = new HashMap<Long, RoomUser>();
    /**
     * Every follow of the last merged result plus the singers added to it, keyed by user id;
     * rebuilt on each merge.
     */
    HashMap<Long, RoomUser> followsById = new HashMap<Long, RoomUser>();
    public View rootView;
    private CircleImageView avatar1;
    private CircleImageView avatar2;
    private CircleImageView avatar3;
    private View emptyView;
    private HTCLinearLayout headerLayout;
    private RelativeLayout contentLayout;
    private VHRecRecyclerView recyclerView;
    private FollowListAdapter adapter;
    /**
     * Copied from the adapter after each non-empty load and each EmptyMarkerD event; stays 0 until
     * then.
     */
    private int followCount = 0;
    DelegateFragment fragment;
    /**
     * Holds the rx subscriptions made by refresh and bindSingerInfo so release can clear them.
     */
    protected SubscriptionManager2 subscriptionHolder;
    private FollowListCallback listener;

    public FollowListHeader(DelegateFragment fragment) {
        this.fragment = fragment;
        initView();
    }

    public int getFollowCount() {
        return this.followCount;
    }

    /** Which part the header shows, for the feed's statistics: 1 the empty panel, 0 the list of follows. */
    public int getSwitchState() {
        return contentLayout != null && contentLayout.getVisibility() == View.VISIBLE ? 1 : 0;
    }

    public void setListener(FollowListCallback listener) {
        this.listener = listener;
    }

    public void pauseAdapter() {
        if (this.adapter != null) {
            this.adapter.cancelAnimators();
        }
    }

    public void resumeAdapter() {
        if (this.adapter != null) {
            this.adapter.refresh();
        }
    }

    /**
     * true shows the avatar panel and hides the list and its empty view, loading the three avatars
     * only when MusicZoneFollowListHeadBean has all three URLs; it does nothing if contentLayout
     * is null. false shows the list and hides the panel.
     */
    public void showHeader(boolean show) {
        if (show) {
            if (this.contentLayout != null) {
                this.contentLayout.setVisibility(View.VISIBLE);
                this.emptyView.setVisibility(View.GONE);
                this.recyclerView.setVisibility(View.GONE);
                if (MusicZoneFollowListHeadBean.getInstance().hasThreeUrl()) {
                    avatar1.setVisibility(View.VISIBLE);
                    avatar2.setVisibility(View.VISIBLE);
                    avatar3.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(this.fragment).load(MusicZoneFollowListHeadBean.getInstance().avatarUrl1).placeholder(R.drawable.e72).crossFade().into(this.avatar1);
                    com.bumptech.glide.Glide.with(this.fragment).load(MusicZoneFollowListHeadBean.getInstance().avatarUrl2).placeholder(R.drawable.e72).crossFade().into(this.avatar2);
                    com.bumptech.glide.Glide.with(this.fragment).load(MusicZoneFollowListHeadBean.getInstance().avatarUrl3).placeholder(R.drawable.e72).crossFade().into(this.avatar3);
                } else {
                    avatar1.setVisibility(View.GONE);
                    avatar2.setVisibility(View.GONE);
                    avatar3.setVisibility(View.GONE);
                }
            }
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.VISIBLE);
            this.contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Converts 4dp to pixels (8px at a density of 2), passes it as the first two spacings, and
     * removes the first item's left spacing.
     */
    private RecyclerView.ItemDecoration createItemDecoration() {
        int space = DisplayUtil.dipToPx(fragment.getContext(), 4f);
        SpaceItemDecoration decoration = new SpaceItemDecoration(space, space, 0, 0);
        decoration.setFirstItemLeft(0);
        return decoration;
    }

    /**
     * Called from the constructor: inflates the layout, sets up the adapter with a horizontal
     * layout manager, registers this object on EventBus, which release undoes, and starts on the
     * avatar panel until refresh finds follows.
     */
    public void initView() {
        rootView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.cpj, null, true);
        emptyView = rootView.findViewById(R.id.mkg);
        recyclerView = (VHRecRecyclerView) rootView.findViewById(R.id.mkh);
        if (recyclerView != null) {
            recyclerView.addItemDecoration(createItemDecoration());
        }
        avatar1 = (CircleImageView) rootView.findViewById(R.id.mkc);
        avatar2 = (CircleImageView) rootView.findViewById(R.id.mkd);
        avatar3 = (CircleImageView) rootView.findViewById(R.id.mke);
        headerLayout = (HTCLinearLayout) rootView.findViewById(R.id.mkf);
        headerLayout.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(fragment.getContext(), SkinColorType.COMMON_WIDGET));
        headerLayout.setOnClickListener(this);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.mka);
        adapter = new FollowListAdapter(fragment);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false));
        subscriptionHolder = SubscriptionManager2.getInstance();
        EventBus.getDefault().register(this);
        showHeader(true);
    }

    /**
     * After this, EmptyMarkerD events no longer reach this header, so star info loaded later is
     * not redrawn.
     */
    public void release() {
        subscriptionHolder.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posted by loadUserDetails after it has written star info into the adapter's items;
     * rebuilding the display list shows the new values and refreshes followCount.
     */
    public void onEventMainThread(EmptyMarkerD event) {
        if (event != null) {
            this.adapter.rebuildDisplayList();
            followCount = this.adapter.getFollowCount();
            this.adapter.notifyDataSetChanged();
        }
    }

    public void onFollowMoreClick(View view) {
        // Only a click on the header row navigates; the click is reported to statistics first.
        if (view == null || view.getId() != R.id.mkf) {
            return;
        }
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FOLLOW_LIST_MORE_CLICK).setFo("我的-动态tab").setSvar1("关注列表-关注更多"));
        NavigationUtils.startAddFriendFragment(this.fragment);
    }

    // 读取本地缓存的关注列表
    private FriendListResult loadLocalFollows() {
        // The cached attentions serve as both the follow list and the user list, with status 1, so
        // refresh handles them like a successful network result; mergeFollows then appends the
        // followed singers.
        FriendListResult ret = new FriendListResult();
        ArrayList<RoomUser> local = UserInfoRelationDao.getAttentions(UserPrefs.getValidUserId(), 0);
        if (local == null || local.isEmpty()) // 本地无数据时返回null，由调用方改为请求网络
            return null;
        ret.setFollowList(local);
        ret.setUserList(local);
        ret.setTotal(local.size());
        ret.setStatus(1);
        mergeFollows(ret);
        return ret;
    }

    private FriendListResult loadNetworkFollows() {
        // Requests page 0 of the follows. Only a status of 1 is cached and merged; any other
        // result, including null, is returned unchanged.
        FriendListResult ret = new FollowListProtocol().getFollowList(0);
        if (ret != null && ret.getStatus() == 1) {
            ret.setFollowList(ret.getFollowList());
            saveFollowCache(ret);
            mergeFollows(ret);
        }
        return ret;
    }

    /**
     * Saves the user list as relations of the current user. The cache time and total are recorded
     * only when rows were saved or the list was empty, so a failed save of a non-empty list leaves
     * the old cache time.
     */
    private void saveFollowCache(FriendListResult ret) {
        if (ret != null && ret.getUserList() != null) {
            long count = UserInfoRelationDao.saveRelations(ret.getUserList(), UserPrefs.getValidUserId(), 1);
            if (ret.getUserList().size() == 0 || count > 0) {
                PreferenceManager2.getInstance().setFollowCacheTime(System.currentTimeMillis());
                PreferenceManager2.getInstance().setFollowCount(ret.getTotal());
            }
        }
    }

    /**
     * Starts from the local database when the stored followed count is positive. A server sync is
     * skipped only when the local list is non-empty, has no entry with follow status 0, and
     * needUpdate is false; mergeFollows passes true, so it syncs whenever the network is connected
     * and the app is online.
     */
    private ArrayList<FollowedSingerInfo> fetchFollowedSingers(boolean needUpdate, boolean isRefresh) {
        int count = PreferenceManager2.getInstance().getFollowedCount();

        ArrayList<FollowedSingerInfo> ret;
        if (count > 0)
            ret = FollowedSingerDb.loadFollowedSingers(UserPrefs.getValidUserId());
        else
            ret = new ArrayList<FollowedSingerInfo>();

        boolean foundZero = false;
        for (FollowedSingerInfo e : ret) {
            if (e != null && e.getFollowStatus() == 0) {
                foundZero = true;
                break;
            }
        }

        // The count sent to the sync is reset to 0 unless the local list is clean and non-empty,
        // or the follows are marked synced and the list is empty. For example, 3 local singers
        // with one at status 0 give foundZero true, the synced check fails on size 3, and count
        // becomes 0.
        boolean skipSync = false;
        if (ret.size() > 0 && !foundZero) {
            skipSync = true;
        } else {
            if (PreferenceManager2.getInstance().isFollowSynced() && ret.size() == 0) {
                skipSync = false;
            } else {
                skipSync = false;
                count = 0;
            }
        }

        // Without a connection, or while offline, the local list is returned unchanged.
        if (!DisplayUtils.isNetworkConnected(fragment.getContext())) {
            return ret;
        }

        if (!EnvManager.isOnline()) { // 离线状态
            return ret;
        }

        if (skipSync && !needUpdate) {
            return ret;
        } else {
            MyMusicSyncHelper helper = new MyMusicSyncHelper();
            FollowSyncResult result = helper.syncFollows(count);
            // Result code 1 with status 0 marks the follows synced but keeps the local list, and
            // any other failure, including null, clears the synced flag. Only code 1 with status 1
            // replaces the local list with the server's, and an empty server list leaves it empty.
            if (result == null || result.getResultCode() != 1 || result.getStatus() != 1) {
                if (result != null && result.getResultCode() == 1 && result.getStatus() == 0) {
                    PreferenceManager2.getInstance().setFollowSynced(true);
                    return ret;
                }

                PreferenceManager2.getInstance().setFollowSynced(false);
                return ret;
            }

            PreferenceManager2.getInstance().setFollowSynced(true);
            ArrayList<FollowedSingerInfo> followList = result.getFollowList();
            if (followList != null && followList.size() > 0) {
                ret.clear();
                ret.addAll(followList);
            } else {
                ret.clear(); // 同步结果为0时清空数据
            }

            return ret;
        }
    }

    /**
     * Runs on rx io threads and blocks on fetchFollowedSingers, which may sync with the server, so
     * it must stay off the main thread; synchronized so merges from overlapping refresh calls
     * don't interleave over the shared maps. data's follow list is changed in place.
     */
    public synchronized void mergeFollows(FriendListResult data) {
        followsById.clear();
        for (RoomUser roomUser : data.getFollowList()) {
            followsById.put(roomUser.getUserId(), roomUser);
        }

        followList.clear();
        addedFollows.clear();
        List<RoomUser> followsWithoutUserId = new ArrayList<RoomUser>();

        // 关注的歌手中不在列表里的，转换后追加到列表
        List<FollowedSingerInfo> singers = fetchFollowedSingers(true, true);
        for (FollowedSingerInfo entry : singers) {
            boolean added = false;
            // A singer id of 0 never matches a follow, so such a singer always becomes a new
            // entry.
            if (entry.getSingerId() != 0) {
                added = followsById.containsKey(entry.getSingerId());
                if (added) {
                    // A singer already followed keeps its follow entry and only takes over the
                    // singer's listen count.
                    RoomUser target = followsById.get(entry.getSingerId());
                    target.setListenCount((int) entry.getListenCount());
                }
            }

            if (!added) {
                RoomUser user = new RoomUser();
                user.setUserName(entry.getName());
                user.setPinyin(entry.getPinyin());
                user.setPinyinInitials(entry.getPinyinInitials());
                user.setCount(2);
                user.setUserIdNum(entry.getSingerId());
                user.setListenCount((int) entry.getListenCount());
                user.setAvatarUrl(entry.getAvatarUrl());
                user.setCount(entry.getCount());
                followsWithoutUserId.add(user);
                addedFollows.put(user.getUserId(), user);
                followsById.put(user.getUserId(), user);
            }
        }

        // Appending after the loop keeps the fetched follows first and the converted singers after
        // them.
        data.getFollowList().addAll(followsWithoutUserId);
    }

    /**
     * Runs on BackgroundExecutor because loadUserDetails makes a network request; its result comes
     * back to the main thread through EmptyMarkerD.
     */
    private void updateUserInfoAsync() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadUserDetails();
            }
        });
    }

    /**
     * Looks up star info for the owners of the adapter's special items. Only a response with a
     * total of 1 and at least one entry is applied: matching items are updated, EmptyMarkerD is
     * posted so the main thread redraws, and the entries are stored through UserInfoRelationDao.
     * When two items share an owner, only the later one is in entriesById and gets updated.
     */
    private void loadUserDetails() {
        List<DynamicItem> list = adapter.getSpecialList();
        if (list != null && list.size() > 0) {
            ArrayList<Long> ids = new ArrayList<Long>();
            Map<Long, DynamicItem> vips = new HashMap<Long, DynamicItem>();
            Set<Long> addedKeys = new HashSet<Long>();
            HashMap<Long, DynamicItem> entriesById = new HashMap<Long, DynamicItem>();
            for (DynamicItem item : list) {
                ids.add(item.getOwnerId());
                entriesById.put(item.getOwnerId(), item);
            }

            StarInfoProtocol protocol = new StarInfoProtocol();
            RankingList result = protocol.getStarInfo(ids);
            if (result != null && result.getTotal() == 1 && result.getEntries() != null && result.getEntries().size() > 0) {
                List<RankingList.RankingEntry> entries = result.getEntries();
                for (RankingList.RankingEntry entry : entries) {
                    long userId = entry.getUserId();
                    if (entriesById.containsKey(userId)) {
                        DynamicItem target = entriesById.get(userId);
                        target.setRank(entry.getVipLevel());
                        target.setLikeCount(entry.getRank());
                        target.setShareCount(entry.getScore());
                        target.setComment(entry.getNickName());
                        if (entry.getScore() == 1) {
                            vips.put(target.getOwnerId(), target);
                        }
                    }
                }
                EventBus.getDefault().post(new EmptyMarkerD());
                UserInfoRelationDao.applyRelationUpdates(result.getEntries());
            }
        }
    }

    /**
     * networkMode true always uses the network. Otherwise the local cache is tried first only when
     * a last refresh time other than -1 is stored, and the network is used if the cache is empty.
     * Example: networkMode false with a stored time of -1 gives isPassive false and mode 1, the
     * network.
     */
    public void refresh(final boolean networkMode) {
        boolean isPassive = PreferenceManager2.getInstance().getLastRefreshTime() != -1 && !networkMode;
        final int mode = networkMode || !isPassive ? 1 : 0;
        // 刷新列表数据
        Subscription subscribe = rx.Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, FriendListResult>() {
            @Override
            public FriendListResult call(Object o) {
                // load data
                if (mode == 1) { // 请求网络
                    return loadNetworkFollows();
                } else { // 尝试加载本地数据
                    FriendListResult ret = loadLocalFollows();
                    if (ret == null) {
                        return loadNetworkFollows();
                    }

                    return ret;
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                // 刷新ui及回调
                .subscribe(new Action1<FriendListResult>() {
                    @Override
                    public void call(FriendListResult data) {
                        // Only a non-empty follow list switches to the list view; a null result or
                        // an empty list shows the avatar panel and calls onEmpty.
                        if (data != null && data.getFollowList() != null && !data.getFollowList().isEmpty()) {
                            adapter.setFollowData(data);
                            followCount = adapter.getFollowCount();
                            showHeader(false);
                            // Both lookups read the adapter, so they start only after
                            // setFollowData has filled it.
                            updateUserInfoAsync();

                            if (listener != null) {
                                listener.onLoaded();
                            }
                            List<DynamicItem> items = adapter.getDisplayList();
                            bindSingerInfo(items);
                        } else {
                            showHeader(true);
                            if (listener != null) {
                                listener.onEmpty();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    // A thrown load error calls onEmpty but leaves the views as they were.
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onEmpty();
                        }
                    }
                });
        subscriptionHolder.add(subscribe);
    }

    private void bindSingerInfo(List<DynamicItem> singerList) {
        // Queries VIP status for the displayed items on an io thread; only a non-null result
        // reaches the adapter, and errors are ignored, leaving the current state.
        Subscription subscription = rx.Observable.just((Object) singerList).subscribeOn(Schedulers.io()).map(new Func1<Object, StarVipResult>() {
            @Override
            public StarVipResult call(Object dataList) {
                return queryUserInfoBatch((List<DynamicItem>) dataList);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<StarVipResult>() {
            @Override
            public void call(StarVipResult starVipResult) {
                if (starVipResult != null) {
                    adapter.setStatusManager(starVipResult);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
        subscriptionHolder.add(subscription);
    }

    /**
     * 将用户id按每50个一组用逗号拼接，查询第一组的状态
     */
    private StarVipResult queryUserInfoBatch(List<DynamicItem> dataList) {
        // A group closes when a positive id sits at position i with i+1 a multiple of 50, or at
        // the last item; the check after the loop keeps ids left over when the last item had no
        // positive id. With 120 items, all positive, the groups hold 50, 50 and 20 ids. The result
        // is null when no id is positive or the response has no records.
        List<String> userIdConcat = new ArrayList<String>();
        if (dataList != null && !dataList.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getOwnerId() > 0) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(dataList.get(i).getOwnerId());
                    int modValue = (i + 1) % 50;
                    if (modValue == 0) {
                        userIdConcat.add(builder.toString());
                        builder.setLength(0);
                    } else if (i == dataList.size() - 1) {
                        userIdConcat.add(builder.toString());
                        builder.setLength(0);
                    }
                }
            }
            if (builder.length() > 0)
                userIdConcat.add(builder.toString());
            StarVipResult result = null;
            if (userIdConcat.size() > 0) {
                String keyChart = userIdConcat.get(0);
                StarVipApi api = new StarVipApi();
                result = api.fetchStarVipStatus(keyChart);
                if (result.records != null && !result.records.isEmpty()) {
                    return result;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        try {
            // Any error from click recording is swallowed so the navigation check still runs.
            DataCollector.getInstance().recordClick(v);
        } catch (Throwable t) {
        }
        onFollowMoreClick(v);
    }

    /**
     * refresh calls onLoaded after showing a non-empty list, and onEmpty when there is nothing to
     * show or loading threw; both calls arrive on the main thread.
     */
    public static interface FollowListCallback {
        public void onLoaded();

        public void onEmpty();
    }
}
