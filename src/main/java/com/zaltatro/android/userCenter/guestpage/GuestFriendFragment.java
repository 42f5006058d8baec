/*
 * Shows another user's friend list as a paged list on the same base class as the follow list, but
 * without singer rows or merging. Each page comes from UserListFetcher2, keyed by user id and the
 * base class's currentPage, and goes to the FansListAdapter unchanged. The title first reads "好友",
 * then shows the total count once a page arrives. When the list is empty, only the primary empty
 * text and icon are shown, and clicks are left to the base class.
 */
package com.zaltatro.android.userCenter.guestpage;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.userCenter.FansListAdapter;
import com.zaltatro.android.userCenter.ListPageLoadFragmentBase;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.userCenter.request.UserListFetcher2;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

/**
 * 用户中心-他人好友列表
 */
@FragmentId(id = 175636377)
public class GuestFriendFragment extends ListPageLoadFragmentBase {

    /**
     * Created in onViewCreated; the page data methods and onDestroyView use it without a null
     * check.
     */
    private FansListAdapter adapter;
    private long userId;
    private int source;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userId = getArguments().getLong("user_id");
        source = getArguments().getInt("source", 0);
        adapter = new FansListAdapter(this, null);
        // The header is shown only when the viewed user is the logged-in user.
        adapter.setShowHeader(userId == UserPrefs.getUserInfo().userId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void updateTitle() {
        super.updateTitle();
        getTitleDelegate().setTitle("好友");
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
        // Receives each result as fetched, with no removal of users that are already in the
        // adapter.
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
        UserListFetcher2 fetcher2 = new UserListFetcher2();
        // The current page number is kept by the base class; this fragment never changes it.
        return fetcher2.fetchUserList(userId, currentPage);
    }

    @Override
    public void updateData(boolean showLoading, long delay) {

    }

    @Override
    public void onLoadFinished(boolean hasData) {
        super.onLoadFinished(hasData);
        mvIconView.setVisibility(View.GONE);
        tagIconView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showEmptyView(View emptyView) {
        // An OutOfMemoryError while decoding the icon is logged, so the empty texts are still set
        // up.
        try {
            ((ImageView) tagIconView.findViewById(R.id.empty_icon)).setImageResource(R.drawable.kg_mv_empty_icon);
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
        empty_primary_title.setText("还没有好友");
    }

    @Override
    protected String getPageTitle() {
        return "好友列表";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bitmaps are released when the view goes away, while the adapter object remains.
        adapter.clearBitmapCache();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // No routing of its own: unlike the follow list, a tapped friend is handled only by the
        // base class.
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void updateTitleForPage(FriendListResult data, boolean firstPage) {
        super.updateTitleForPage(data, firstPage);
        // The count comes from the result's total count field, so it can exceed the rows loaded so
        // far.
        getTitleDelegate().setTitle((CharSequence) formatTitleWithCount("好友", data.getTotalCount()));
    }
}
