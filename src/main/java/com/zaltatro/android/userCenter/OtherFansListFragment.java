/*
 * Shows a paged list of a user's fans, with loadData fetching each page through UserListFetcher
 * and appendData or replaceData filling a FansListAdapter. Arguments read in onViewCreated set the
 * adapter's tab type, and a header is shown only on the logged-in user's own list. The title icon
 * and the empty view are customized only when the user views their own list. Clicks open a live
 * room or a user profile.
 */
package com.zaltatro.android.userCenter;

import com.zaltatro.android.common.delegate.TitleDelegate;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.userCenter.request.UserListFetcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.fanxing.enterproxy.Source;

import java.util.ArrayList;

public class OtherFansListFragment extends ListPageLoadFragmentBase {
    private long userId;

    /**
     * From "source", 0 by default. A value of 2 is sent as 0 in requests and replaces the profile
     * type on clicks.
     */
    private int source;
    /**
     * From "id_type", -1 by default; it is the list type and the adapter's tab type.
     */
    private int idType;

    private FansListAdapter fansAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        this.userId = getArguments().getLong("user_id");
        this.source = getArguments().getInt("source", 0);
        this.idType = getArguments().getInt("id_type", -1);
        // fansAdapter stays null until this runs, which is why onListItemClick and onStarVipLoaded
        // check it.
        fansAdapter = new FansListAdapter(this, null);
        fansAdapter.setTabType(idType);

        // The header is shown only when the listed account is the logged-in user.
        fansAdapter.setShowHeader(userId == UserPrefs.getLoginUserInfo().userId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initTitle() {
        super.initTitle();
        getTitleDelegate().setTitle((CharSequence) "粉丝");
        // The add-friend icon appears only for id type 2 and only on a logged-in user's own list.
        if (idType == 2&&UserPrefs.getUserId() > 0L && UserPrefs.getUserId() == userId) {
            getTitleDelegate().setRightIconVisible(true);
            getTitleDelegate().setRightIconRes(R.drawable.fmo);

            getTitleDelegate().setOnRightIconClickListener(new TitleDelegate.OnRightIconClickListener() {
                public void handleClick(View view) {
                    NavigationUtils.startAddFriendFragment(OtherFansListFragment.this);
                }

                @Override
                public void onRightIconClick(View view) {
                    // Tracking errors are swallowed so the click still navigates.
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

    protected FriendListResult loadData() {
        UserListFetcher fetcher = new UserListFetcher();
        // A source of 2 is sent as 0. Every other source is sent as given, with the fourth
        // argument fixed at 0.
        if(source==2)
            return fetcher.getUserListByIdType(userId, currentPage, 0, 0, idType);
        else
            return fetcher.getUserListByIdType(userId, currentPage, source, 0, idType);
    }
    protected int getSource() {
        return this.source;
    }
    protected BaseAdapter getAdapter() {
        return fansAdapter;
    }

    protected void appendData(FriendListResult result) {
        fansAdapter.addItems(result);
    }

    protected void replaceData(FriendListResult result) {
        fansAdapter.setItems(result);
    }

    protected void onStarVipLoaded(StarVipApi.StarVipResult result) {
        if (fansAdapter != null) {
            fansAdapter.setFilter(result);
        }
    }


    /**
     * Only the user's own list gets custom empty text. The add-friend button is hidden because
     * fans cannot be added.
     */
    public void setupEmptyView(View v) {
        if (userId == UserPrefs.getUserId()) {
            // An out-of-memory error while setting the icon is logged instead of crashing.
            try {
                ((ImageView) tagIconView.findViewById(com.zaltatro.common.R.id.empty_icon)).setImageResource(com.zaltatro.common.R.drawable.kg_mv_empty_icon);
            } catch (OutOfMemoryError e) {
                DebugLog.e(e);
            }
            TextView pt = (TextView) v.findViewById(com.zaltatro.common.R.id.empty_primary_title);
            TextView st = (TextView) v.findViewById(com.zaltatro.common.R.id.empty_secondary_title);
            pt.setVisibility(View.VISIBLE);
            st.setVisibility(View.VISIBLE);
            v.findViewById(com.zaltatro.common.R.id.empty_add_friend).setVisibility(View.GONE);
            v.findViewById(com.zaltatro.common.R.id.empty_icon).setVisibility(View.VISIBLE);
            pt.setText("还没有粉丝");
            st.setText("多多表现自己，积攒人气吧");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onDestroyView() {
        super.onDestroyView();
        fansAdapter.clearBitmapCache();
    }

    public void onListItemClick(ListView listView, View view, int position, long id) {
        if(getAdapter() == null){
            return;
        }
        RoomUser item = (RoomUser) getAdapter().getItem(position);
        if (item != null) {
            // Rows with room role 1 and a song count of 1 enter a room, passing the signature as
            // the room argument.
            if ((item.getRoomRole() == 1) && (item != null) && (item.getSongCount() == 1)) {
                RoomEnterUtil.enterPcRoom(getActivity(), item.getSignature(), Source.TING_USER_INFO_FOLLOW);
            } else {
                // A level of 0 becomes type 19, and a source of 2 overrides it. The raw level, not
                // this type, is passed as the fourth argument.
                int type =item.getLevel();
                if (type==0){
                    type=19;
                }
                if (source == 2){
                    type=source;
                }
                NavigationUtils.openUserProfileTab(this,item.getUserIdNum(),type,item.getLevel(), getPageName());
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

    public void updateData(boolean isPlayingPageMv, long mvHash){
    }

    @Override
    public ListView getMvListView() {
        return null;
    }

    @Override
    protected String getPageName() {
        return "粉丝列表";
    }
}
