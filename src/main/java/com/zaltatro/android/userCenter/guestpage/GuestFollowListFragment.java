/*
 * Shows another user's follow list as a paged list. Each page is loaded in requestPage and handed
 * to a FansListAdapter through setPageData or appendPageData. The type argument picks the fetch
 * path: type 1 asks AddedUserListFetcher, and any other value uses UserListProtocol. On a
 * successful first page, that path also puts followed singers, turned into RoomUser rows, in front
 * of the users. Later pages are checked against rows the adapter already holds, so a known user is
 * updated in place instead of being listed twice. Clicks send each row to a room, a singer page or
 * a user profile, based on fields set while loading.
 */
package com.zaltatro.android.userCenter.guestpage;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.mymusic.FollowedSingerLoader;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.userCenter.FansListAdapter;
import com.zaltatro.android.userCenter.FollowedSingerPage;
import com.zaltatro.android.userCenter.ListPageLoadFragmentBase;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.FollowedSingerInfo;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.request.AddedUserListFetcher;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.userCenter.request.UserListProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.fanxing.enterproxy.Source;

import java.util.ArrayList;
import java.util.Iterator;

import rx.functions.Action1;

/**
 * 他人中心-关注列表
 */
@FragmentId(id = 272596429)
public class GuestFollowListFragment extends ListPageLoadFragmentBase {

    /**
     * Created in onViewCreated; setPageData, appendPageData and onDestroyView use it without a
     * null check, so they depend on that method having run first.
     */
    private FansListAdapter adapter;
    private long userId;
    /**
     * Read from the "source" argument with a default of 0, returned by getSource and passed to
     * UserListProtocol.
     */
    private int source;
    // type=0关注，1关注的主播
    private int type;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userId = getArguments().getLong("user_id");
        source = getArguments().getInt("source", 0);
        type = getArguments().getInt("type", 0);
        adapter = new FansListAdapter(this, null);
        // The header is shown only when the viewed user id equals the logged-in user's id.
        adapter.setShowHeader(userId == UserPrefs.getUserInfo().userId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void updateTitle() {
        super.updateTitle();
        // Any type other than 0 or 1 falls back to the same title as type 0.
        if (type == 0) {
            getTitleDelegate().setTitle("关注");
        } else if (type == 1) {
            getTitleDelegate().setTitle("关注的主播");
        } else {
            getTitleDelegate().setTitle("关注");
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onListScroll(int firstVisibleItem, int visibleItemCount, boolean idle) {

    }

    @Override
    protected int getSource() {
        return this.source;
    }

    @Override
    public ListView getListView() {
        return null;
    }

    @Override
    protected BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getHeaderCount() {
        return 0;
    }

    @Override
    public int getFooterCount() {
        return 0;
    }

    @Override
    protected void setPageData(FriendListResult result) {
        adapter.addItems(result);
    }

    @Override
    protected void appendPageData(FriendListResult result) {
        adapter.setItems(result);
    }

    @Override
    public ArrayList<Integer> getAllSource() {
        return null;
    }

    @Override
    protected void onStateChanged(StarVipApi.StarVipResult starVipResult) {
        if (adapter != null) {
            adapter.setFilter(starVipResult);
        }
    }

    @Override
    protected FriendListResult requestPage() {
        // Type 1 skips both the singer insertion and the duplicate merge below, and always asks
        // for 30 items per page.
        if (type == 1) {
            return new AddedUserListFetcher().getAddedUsers(type, userId, currentPage, 30);
        }
        final FriendListResult friendListResult = new UserListProtocol().fetchUserListFiltered(userId, currentPage, 0, source, type);
        // 第一页时在列表前插入关注的歌手
        if (friendListResult.getStatus() == 1 && currentPage == 1) {
            // The list is final so the anonymous callback can fill it; it is read right after
            // subscribe returns, so singers appear only if the callback has run by then.
            final ArrayList<FollowedSingerInfo> list_singer = new ArrayList<>();
            FollowedSingerLoader.loadFollowedSingers(userId).subscribe(new Action1<FollowedSingerPage>() {
                @Override
                public void call(FollowedSingerPage followedSingerPage) {
                    if (followedSingerPage.getStatus() == 1 && followedSingerPage.getSingers() != null) {
                        list_singer.addAll(followedSingerPage.getSingers());
                    }
                    // The status of the whole result is replaced by the singer page's status, so a
                    // failed singer load changes the returned status even when the user fetch
                    // succeeded.
                    friendListResult.setStatus(followedSingerPage.getStatus());
                }
            });
            if (!list_singer.isEmpty()) {
                ArrayList<RoomUser> list = new ArrayList<>();
                for (FollowedSingerInfo follow : list_singer) {
                    // Only singers whose user id is zero or negative are turned into rows; a
                    // singer with a positive user id is left out here.
                    if (follow.getUserId() <= 0L) {
                        RoomUser user = new RoomUser();
                        user.setUserName(follow.getName());
                        // Count is set to 2, and listenCount holds the singer id cast to int; for
                        // example, singer id 123 gives listenCount 123, which onListItemClick
                        // reads as greater than 0 and opens SingerDetailFragment with
                        // singer_id_search 123.
                        user.setCount(2);
                        user.setUserIdNum(follow.getUserId());
                        user.setListenCount((int) follow.getSingerId());
                        user.setAvatarUrl(follow.getAvatarUrl());
                        user.setLastActiveTime(follow.getLastActiveTime());
                        list.add(user);
                    }
                }
                // Inserting at index 0 puts every singer row ahead of the fetched users and keeps
                // the singers in their loaded order.
                friendListResult.getUserList().addAll(0, list);
            }
        } else {
            // 已在列表中的用户只更新其信息，不重复添加
            if (friendListResult.getUserList() != null) {
                // Reached for any page after the first, or for a first page whose status is not 1.
                // Each incoming user is compared by userIdNum with every adapter row; the first
                // match gets the fresh fields copied in and is removed from the result, so the
                // existing row updates in place. The work grows with incoming size times adapter
                // size.
                Iterator<RoomUser> iterator = friendListResult.getUserList().iterator();
                while (iterator.hasNext()) {
                    RoomUser followItem = iterator.next();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        RoomUser chatItem = (RoomUser) adapter.getItem(i);
                        if (chatItem != null && chatItem.getUserIdNum() == followItem.getUserIdNum()) {
                            copyFollowItem(followItem, chatItem);
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
        return friendListResult;
    }

    /**
     * Copies eight fields onto the adapter's row; name, avatar, id and room role of the existing
     * row stay unchanged.
     */
    private void copyFollowItem(RoomUser followItem, RoomUser chatItem) {
        chatItem.setGender(followItem.getGender());
        chatItem.setCount(followItem.getCount());
        chatItem.setFansCount(followItem.getFansCount());
        chatItem.setSortKey(followItem.getSortKey());
        chatItem.setSignature(followItem.getSignature());
        chatItem.setFollowerCount(followItem.getFollowerCount());
        chatItem.setSongCount(followItem.getSongCount());
        chatItem.setLevel(followItem.getLevel());
    }

    @Override
    public void updateData(boolean showLoading, long delay) {

    }

    @Override
    protected void showEmptyView(View emptyView) {
        // An OutOfMemoryError while setting the icon is logged and swallowed, so the text setup
        // below still runs.
        try {
            ((ImageView) tagIconView.findViewById(R.id.empty_icon)).setImageResource(R.drawable.empty_icon);
        } catch (OutOfMemoryError e) {
            DebugLog.e(e);
        }
        TextView empty_primary_title = (TextView) emptyView.findViewById(R.id.empty_primary_title);
        TextView empty_secondary_title = (TextView) emptyView.findViewById(R.id.empty_secondary_title);
        TextView empty_add_friend = (TextView) emptyView.findViewById(R.id.empty_add_friend);

        empty_primary_title.setVisibility(View.VISIBLE);
        empty_secondary_title.setVisibility(View.GONE);
        empty_add_friend.setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_icon).setVisibility(View.VISIBLE);
        empty_primary_title.setText("还没有关注的人");
    }

    @Override
    protected String getPageTitle() {
        return "关注列表";
    }

    @Override
    public void onLoadFinished(boolean hasData) {
        super.onLoadFinished(hasData);
        // These are base-class views: after each load the tag icon is shown and the MV icon
        // hidden.
        mvIconView.setVisibility(View.GONE);
        tagIconView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the adapter's bitmaps together with the view; the adapter object itself stays.
        adapter.clearBitmapCache();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (getAdapter() == null) {
            return;
        }
        RoomUser friend = (RoomUser) getAdapter().getItem(position);
        if (friend != null) {
            // The order of checks matters: room rows win first, then any row with listenCount
            // above 0 is treated as a singer, and everything else opens a user profile; a room
            // row's signature is passed as the room argument.
            if (friend.getRoomRole() == 1 && friend.getSongCount() == 1) {
                // 房间用户，进入房间
                RoomEnterUtil.enterPcRoom(getActivity(), friend.getSignature(), Source.TING_USER_INFO_FOLLOW);
            } else if (friend.getListenCount() > 0) {// 歌手
                Bundle bundle = new Bundle();
                bundle.putString("singer_search", friend.getUserName());
                bundle.putInt("singer_id_search", friend.getListenCount());
                startFragment(SingerDetailFragment.class, bundle);
            } else {
                // 普通用户
                int level = friend.getLevel();
                // A level of 0 is replaced with 18 before being passed, twice, to the profile tab.
                if (level == 0)
                    level = 18;
                NavigationUtils.openUserProfileTab(this, friend.getUserIdNum(), level, level, this.getPageTitle());
            }

        }
    }

    @Override
    public void updateTitleForPage(FriendListResult data, boolean firstPage) {
        super.updateTitleForPage(data, firstPage);
        String pt = "关注";
        if (type == 0) {
            pt = "关注";
        } else if (type == 1) {
            pt = "关注的主播";
        }
        // For a type other than 0 or 1, pt keeps its "关注" default; the shown count comes from the
        // result's total count, not the number of loaded rows.
        getTitleDelegate().setTitle((CharSequence) formatTitleWithCount(pt, data.getTotalCount()));
    }
}
