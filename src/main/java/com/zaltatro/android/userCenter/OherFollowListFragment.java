/*
 * Shows a paged list of the accounts a given user follows. loadData builds each page for
 * currentPage, and appendData or replaceData push it into a shared FansListAdapter. On the first
 * page, followed singers that have no user account are added as extra rows ahead of the users. For
 * the signed-in user's own list those singers come from a local cache refreshed by a version-based
 * sync; for another user's list they come from FollowedSingerLoader. Later pages are merged
 * against rows already shown, and item clicks open a live room, a singer page or a user profile
 * depending on the row's fields.
 */
package com.zaltatro.android.userCenter;

import com.zaltatro.android.common.delegate.TitleDelegate;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.mymusic.FollowedSingerLoader;
import com.zaltatro.android.mymusic.MyMusicSyncHelper;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.userCenter.FollowedSingerDb;
import com.zaltatro.common.userCenter.FollowedSingerInfo;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.userCenter.request.UserListProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.level.RoomUserStatusDelegate;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OherFollowListFragment extends ListPageLoadFragmentBase {
    /**
     * Account whose follows are listed; comparing it with the logged-in id selects the own-list
     * paths in the title, in loading and in the empty view.
     */
    private long userId;

    /**
     * From the "source" argument, 0 by default; it goes into the other-user request, and a value
     * of 2 replaces the profile type on item clicks.
     */
    private int source;
    /**
     * From "id_type", -1 by default; it is sent as the list type and set as the adapter's tab
     * type.
     */
    private int idType;
    private int fromSource;

    private FansListAdapter followAdapter;

    /**
     * Null unless the listed account is the global user, in which case syncSingerList does
     * nothing.
     */
    private RoomUserStatusDelegate ktvSyncHelper;

    /**
     * followAdapter stays null until this runs, which is why onListItemClick and onStarVipLoaded
     * check it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        this.userId = getArguments().getLong("user_id");
        this.source = getArguments().getInt("source", 0);
        this.idType = getArguments().getInt("id_type", -1);
        this.fromSource = getArguments().getInt("from_source", 0);

        followAdapter = new FansListAdapter(this, null);
        followAdapter.setTabType(idType);

        // The delegate serves as the adapter's extra-view handler and is also fed each loaded page
        // by syncSingerList, with its source set to "4".
        if(userId == GlobalUser2.getKugouUserId()){
            ktvSyncHelper = new RoomUserStatusDelegate(getActivity(), followAdapter);
            ktvSyncHelper.setFromSource("4");
            followAdapter.setExtraViewHandler(ktvSyncHelper);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initTitle() {
        super.initTitle();
        getTitleDelegate().setTitle((CharSequence) "关注");
        // Only a logged-in user (id > 0) viewing their own list gets the add-friend icon.
        if (UserPrefs.getUserId() > 0L && UserPrefs.getUserId() == userId) {
            getTitleDelegate().setRightIconVisible(true);
            Drawable dr = getResources().getDrawable(R.drawable.fmo);
            SkinManager2.getInstance();
            // Tints the icon with the skin's title primary color so it matches the current skin.
            dr.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR)));
            getTitleDelegate().setRightIcon(dr);

            getTitleDelegate().setOnRightIconClickListener(new TitleDelegate.OnRightIconClickListener() {
                public void handleClick(View view) {
                    NavigationUtils.startAddFriendFragment(OherFollowListFragment.this);
                }

                @Override
                public void onRightIconClick(View view) {
                    try {
                        // A failure in click tracking is swallowed so that navigation still
                        // happens.
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {
                    }
                    {
                        handleClick(view);
                    }
                }
            });
        }
    }

    protected int getSource() {
        return this.source;
    }

    protected FriendListResult loadData() {
        if (userId == UserPrefs.getUserId()) {//我的关注列表
            // Own list: requests 30 entries for currentPage.
            FriendListResult result = new FollowListProtocol().getFollowList(0, idType, "", currentPage, 30);
            if (result.getStatus() == 1) {
                if (currentPage == 1) {
                    // followed singers without a user account go to the top of the first page
                    List<RoomUser> list = new ArrayList<>();
                    // The arguments (true, false) read the cache and still sync whenever the
                    // device is online.
                    ArrayList<FollowedSingerInfo> singers = loadFollowedSingers(true, false);
                    if (singers != null && !singers.isEmpty()) {
                        for (FollowedSingerInfo singer : singers) {
                            // Only singers with a user id of 0 or less become rows.
                            if (singer.getUserId() <= 0) {
                                // Encodes a singer as a row: count 2 and the singer id, cast to
                                // int, in listenCount. onListItemClick treats a listenCount above
                                // 0 as a singer page.
                                RoomUser user = new RoomUser();
                                user.setUserName(singer.getSingerName());
                                user.setCount(2);
                                user.setUserIdNum(singer.getUserId());
                                user.setListenCount((int) singer.getSingerId());
                                user.setAvatarUrl(singer.getAvatarUrl());
                                user.setExtra(singer.getExtra());
                                list.add(user);
                            }
                        }
                        // Inserted at index 0 in cache order, so 2 singers plus 30 users give 32
                        // rows on page 1.
                        result.getList().addAll(0, list);
                    }
                }
            }
            return result;
        } else {//他人关注列表
            // Other user's list: fetched by currentPage with source and idType.
            final FriendListResult result = new UserListProtocol().fetchUserList(userId,currentPage,source, idType);
            if (result.getStatus() == 1 && currentPage == 1) {
                final ArrayList<FollowedSingerInfo> singerList = new ArrayList<>();
                // The emptiness check below runs as soon as subscribe returns, so it sees only
                // singers the loader delivered by then. Only a status of 1 with a non-null list
                // adds them.
                FollowedSingerLoader.loadFollowedSingers(userId).subscribe(new Action1<FollowedSingerResult>() {
                    @Override
                    public void call(FollowedSingerResult singerResult) {
                        if (singerResult.getStatus() == 1 && singerResult.getSingers() != null) {
                            singerList.addAll(singerResult.getSingers());
                        }
                    }
                });
                // Uses the same singer-to-row encoding as the own-list branch.
                if (!singerList.isEmpty()) {
                    List<RoomUser> list = new ArrayList<>();
                    for (FollowedSingerInfo singer : singerList) {
                        if (singer.getUserId() <= 0) {
                            RoomUser user = new RoomUser();
                            user.setUserName(singer.getSingerName());
                            user.setCount(2);
                            user.setUserIdNum(singer.getUserId());
                            user.setListenCount((int) singer.getSingerId());
                            user.setAvatarUrl(singer.getAvatarUrl());
                            user.setExtra(singer.getExtra());
                            list.add(user);
                        }
                    }
                    result.getList().addAll(0, list);
                }
            }else{
                // Reached on any page after the first and on a failed first page. Each incoming
                // user whose id matches a row already in the adapter has its fresh fields copied
                // onto that row and is removed from the result, so appended pages do not repeat
                // rows.
                if(result.getList() != null){
                    // refresh users already shown and drop them from the new page
                    Iterator<RoomUser> iterator = result.getList().iterator();
                    while (iterator.hasNext()){
                        RoomUser user = iterator.next();
                        for(int i = 0; i < followAdapter.getCount(); i++){
                            RoomUser info = (RoomUser) followAdapter.getItem(i);
                            if(info != null && info.getUserIdNum() == user.getUserIdNum()){
                                copyFollowInfo(user, info);
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Returns the followed singers of the logged-in user, from the database when a stored version
     * exists. It syncs through MyMusicSyncHelper when online and records in preferences whether
     * that sync succeeded. Without network, or while offline, the cached list is returned
     * unchanged.
     */
    private ArrayList<FollowedSingerInfo> loadFollowedSingers(boolean needRefreshCache, boolean justNeedCacheData) {
        boolean dataChange = false;
        ArrayList<FollowedSingerInfo> singers;
        int mSigerVersion = PreferenceManager2.getInstance().getFollowedSingerVersion();
        // justNeedCacheData true, or a version of 0, starts from an empty list instead of the
        // database.
        if (mSigerVersion > 0 && !justNeedCacheData) {
            singers = FollowedSingerDb.loadFollowedSingers(UserPrefs.getUserId());
        } else {
            singers = new ArrayList<FollowedSingerInfo>();
        }
        // Any entry with addTime 0 marks the cache as stale.
        for (FollowedSingerInfo info : singers) {
            if (info != null && info.getAddTime() == 0) {
                dataChange = true;
                break;
            }
        }
        boolean isIngoreSync = false;
        // A non-empty cache with no stale entries counts as current. For example, version 5 with 3
        // complete entries skips the sync only when needRefreshCache is false.
        if (singers.size() > 0 && !dataChange) {
            this.waitForFragmentFirstStart();
            isIngoreSync = true;
        } else if (PreferenceManager2.getInstance().isFollowedSingerSynced() && singers.size() == 0) {
            isIngoreSync = false;
        } else {
            // Any other case syncs from version 0, which requests the full list.
            mSigerVersion = 0;
        }
        if(!DisplayUtils.isNetworkAvailable(getContext())){
            return singers;
        }
        if(!EnvManager.isOnline()){
            return singers;
        }
        // With needRefreshCache true, as loadData passes, this early return never happens.
        if(isIngoreSync && !needRefreshCache){
            return singers;
        }
        MyMusicSyncHelper helper = new MyMusicSyncHelper();

        FollowedSingerResult d = helper.syncFollowedSingers(mSigerVersion);
        // updateFlag 1 replaces the cache contents with the server list, or empties it when that
        // list is empty or null. updateFlag 0 keeps the cache, and both set the synced flag.
        if (d != null && d.getStatus() == 1 && d.getUpdateFlag() == 1) {
            PreferenceManager2.getInstance().setFollowedSingerSynced(true);
            ArrayList<FollowedSingerInfo> list = d.getSingers();
            if (list != null && list.size() > 0) {
                singers.clear();
                singers.addAll(list);
            } else {
                singers.clear();
            }
        } else if (d != null && d.getStatus() == 1 && d.getUpdateFlag() == 0) {
            PreferenceManager2.getInstance().setFollowedSingerSynced(true);
        } else {
            PreferenceManager2.getInstance().setFollowedSingerSynced(false);
        }
        return singers;
    }

    @Override
    public void onDataLoaded(FriendListResult result, boolean hasMoreData){
        super.onDataLoaded(result, hasMoreData);
        if(!isCountHidden() && result != null && result.getList() != null){
            countTextView.setText(String.format("共%1$d位", result.getList().size()));
        }
    }

    /**
     * Copies from the newly fetched user onto the row already shown. Name, avatar and id on that
     * row are left as they were.
     */
    private void copyFollowInfo(RoomUser user, RoomUser info){
        info.setGender(user.getGender());
        info.setCount(user.getCount());
        info.setFansCount(user.getFansCount());
        info.setSortKey(user.getSortKey());
        info.setSignature(user.getSignature());
        info.setFollowerCount(user.getFollowerCount());
        info.setSongCount(user.getSongCount());
        info.setLevel(user.getLevel());
    }

    protected BaseAdapter getAdapter() {
        return followAdapter;
    }

    /**
     * Both paths also load room statuses for the new rows when the status delegate exists.
     */
    protected void appendData(FriendListResult result) {
        followAdapter.addItems(result);
        syncSingerList(result);
    }

    protected void replaceData(FriendListResult result) {
        followAdapter.setItems(result);
        syncSingerList(result);
    }

    private void syncSingerList(FriendListResult result){
        if(ktvSyncHelper!= null && result != null) {
            ktvSyncHelper.loadUserStatuses(result.getList());
        }
    }

    /**
     * Applies the star VIP result as a filter on the adapter.
     */
    protected void onStarVipLoaded(StarVipApi.StarVipResult result) {
        if (followAdapter != null) {
            followAdapter.setFilter(result);
        }
    }

    /**
     * Only the user's own list gets a custom empty view with a link to the friend search.
     */
    protected void setupEmptyView(View v) {
        if (userId == UserPrefs.getUserId()) {
            // Running out of memory while decoding the icon is logged instead of crashing the
            // page.
            try {
                ((ImageView) tagIconView.findViewById(com.zaltatro.common.R.id.empty_icon)).setImageResource(com.zaltatro.common.R.drawable.kg_mv_empty_icon);
            } catch (OutOfMemoryError e) {
                DebugLog.e(e);
            }
            TextView pt = (TextView) v.findViewById(com.zaltatro.common.R.id.empty_primary_title);
            TextView st = (TextView) v.findViewById(com.zaltatro.common.R.id.empty_secondary_title);
            TextView add_friend = (TextView) v.findViewById(com.zaltatro.common.R.id.empty_add_friend);
            pt.setVisibility(View.VISIBLE);
            st.setVisibility(View.VISIBLE);
            add_friend.setVisibility(View.VISIBLE);
            v.findViewById(com.zaltatro.common.R.id.empty_icon).setVisibility(View.VISIBLE);
            pt.setText("还没有关注的人");
            st.setText("关注感兴趣的朋友, 订阅ta的动态");

            add_friend.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view) {
                    startFragment(SearchFriendFragment.class, new Bundle(), false);
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {
                    }
                    {
                        handleClick(view);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onDestroyView() {
        super.onDestroyView();
        followAdapter.clearBitmapCache();
    }

    /**
     * Branch order matters: a live room first, then singer rows (listenCount > 0), then user
     * profiles.
     */
    public void onListItemClick(ListView listView, View view, int position, long id) {
        if(getAdapter() == null){
            return;
        }
        RoomUser item = (RoomUser) getAdapter().getItem(position);
        if (item != null) {
            // Rows with room role 1 and a song count of 1 enter a room, passing the row's
            // signature as the room argument.
            if ((item.getRoomRole() == 1) && (item != null) && (item.getSongCount() == 1)) {
                RoomEnterUtil.enterPcRoom(getActivity(), item.getSignature(), Source.TING_USER_INFO_FOLLOW);
            }else {
                if(item.getListenCount() > 0){
                    Bundle bundle = new Bundle();
                    bundle.putString("singer_search", item.getUserName());
                    bundle.putInt("singer_id_search", item.getListenCount());
                    startFragment(SingerDetailFragment.class, bundle);
                }else{
                    // A level of 0 becomes type 18, and a source of 2 overrides either value. The
                    // same type is passed for both profile type arguments.
                    int type = item.getLevel();
                    if(type == 0){
                        type = 18;
                    }
                    if (source== 2){
                        type=source;
                    }
                    NavigationUtils.openUserProfileTab(this, item.getUserIdNum(), type, type, getPageName());
                }
            }
        }
    }

    /**
     * The MV hooks are empty: no header or footer rows, no sources and no list view.
     */
    @Override
    public void stopMvPlayback() {

    }

    @Override
    public void onMvScroll(int arg0, int arg1, boolean arg2) {

    }

    @Override
    public int getMvHeaderCount() {
        return 0;
    }

    @Override
    public int getMvFooterCount() {
        return 0;
    }

    @Override
    public ArrayList<Integer> getAllSource() {
        return null;
    }

    @Override
    protected String getPageName() {
        return "关注列表";
    }
    public void updateData(boolean isPlayingPageMv, long mvHash){

    }

    @Override
    public ListView getMvListView() {
        return null;
    }
}
