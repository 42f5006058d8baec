package com.zaltatro.android.friend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.fragment.BaseSwipeTabFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.FollowListDetailsFragment;
import com.zaltatro.android.userCenter.FriendListFragment;
import com.zaltatro.android.userCenter.guestpage.GuestFansListFragment;
import com.zaltatro.android.userCenter.visitors.VisitorsFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.framework.database.contact.ContactRegisterUserDao;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own lists in tabs: friends, follows, fans and visitors; "tab_num" picks the tab shown
 * first and "filter_type" the source the list filters by. The list tabs reach this page through
 * {@link MyFriendSubFragmentBase.ParentCallback}: they open pages over it, read the sources they
 * filter by, and switch it to another tab; their counts go on the tab strip when they change.
 */
public class MyFriendFragment extends BaseSwipeTabFragment implements MyFriendSubFragmentBase.ParentCallback {

    private final List<AbsFrameworkFragment> tabs = new ArrayList<>();
    private final SparseSources sources = new SparseSources();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_friend_fragment, container, false);
    }

    @Override
    public void initTitleBar() {
        getTitleDelegate().setTitle(R.string.my_friend_title);
    }

    @Override
    public SwipeDelegate.PageAdapter buildSwipeDelegate() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("filter_type")) {
            ArrayList<Integer> filter = new ArrayList<>();
            filter.add(args.getInt("filter_type"));
            sources.put(0, filter);
        }
        SwipeDelegate.PageAdapter adapter = new SwipeDelegate.PageAdapter();
        tabs.clear();
        addTab(adapter, FriendListFragment.class, getString(R.string.my_friend_tab_friends), "friends", 0);
        addTab(adapter, FollowListDetailsFragment.class, getString(R.string.my_friend_tab_follows), "follows", 0);
        addTab(adapter, GuestFansListFragment.class, getString(R.string.my_friend_tab_fans), "fans", 0);
        addTab(adapter, VisitorsFragment.class, getString(R.string.my_friend_tab_visitors), "visitors", 0);
        return adapter;
    }

    private void addTab(SwipeDelegate.PageAdapter adapter, Class<? extends AbsFrameworkFragment> cls,
                        String title, String tag, int loadType) {
        AbsFrameworkFragment page = findOrCreateFragment(cls, tag);
        if (page == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("is_from_my_friend", true);
        args.putInt("load_type", loadType);
        args.putLong("user_id", UserPrefs.getValidUserId());
        if (page.getArguments() == null && !page.isAdded()) {
            page.setArguments(args);
        }
        adapter.addPage(page, title, tag);
        tabs.add(page);
    }

    @Override
    protected void setupTabs() {
        super.setupTabs();
        Bundle args = getArguments();
        int first = args == null ? 0 : args.getInt("tab_num", 0);
        if (first > 0 && first < tabs.size() && getSwipeDelegate() != null) {
            getSwipeDelegate().setCurrentItem(first, false);
        }
    }

    @Override
    public void startFragment(Class cls, Bundle data) {
        super.startFragment(cls, data);
    }

    @Override
    public ArrayList<Integer> getFriendSource(int type) {
        return sources.get(type);
    }

    @Override
    public void showLoading(int type) {
        notifyDataChanged();
    }

    @Override
    public void showRefresh(int type) {
        notifyDataChanged();
    }

    /** Shows the tab of the list of that type, filtered by the source given. */
    @Override
    public void switchTab(int source, int type) {
        for (int i = 0; i < tabs.size(); i++) {
            AbsFrameworkFragment page = tabs.get(i);
            if (page instanceof MyFriendSubFragmentBase
                    && ((MyFriendSubFragmentBase) page).getFragmentType() == type) {
                ArrayList<Integer> filter = new ArrayList<>();
                filter.add(source);
                sources.put(type, filter);
                if (getSwipeDelegate() != null) {
                    getSwipeDelegate().setCurrentItem(i, false);
                }
                ((MyFriendSubFragmentBase) page).refreshTab(source, type, false);
                return;
            }
        }
    }

    /** The list tabs' counts go on the tab strip. */
    @Override
    public void notifyDataChanged() {
        SwipeTabView strip = getSwipeDelegate() == null ? null : getSwipeDelegate().getTabView();
        if (!(strip instanceof MyFriendTabView)) {
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            AbsFrameworkFragment page = tabs.get(i);
            if (page instanceof MyFriendSubFragmentBase) {
                int count = ((MyFriendSubFragmentBase) page).getCount();
                ((MyFriendTabView) strip).setTabCount(i, count > 0 ? String.valueOf(count) : "");
            }
        }
    }

    /** The user's contacts that have an account, as the contacts match stored them. */
    @Override
    public List<ContactRegisterUserEntity> getRegisteredContacts() {
        return ContactRegisterUserDao.queryByUserId(UserPrefs.getValidUserId());
    }

    /** The sources each list type filters by. */
    private static class SparseSources extends android.util.SparseArray<ArrayList<Integer>> {
    }
}
