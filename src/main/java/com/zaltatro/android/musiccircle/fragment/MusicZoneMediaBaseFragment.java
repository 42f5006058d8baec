package com.zaltatro.android.musiccircle.fragment;


import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.dynamic.MusicZoneFollowAdapter;
import com.zaltatro.android.userCenter.contacts.ContactsSection;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the music zone's feed tabs (the follow tab): the tab's list of feed items with a
 * header section above them, its list helper, and the first load once the tab's view is ready.
 * This version holds no request for a tab's feed, so a tab's list is filled only by what its
 * subclass puts in; an empty list shows page state 1 with the tab's guide text.
 */
public abstract class MusicZoneMediaBaseFragment extends DelegateFragment {
    protected MusicZoneFollowAdapter listHelper;
    protected boolean isViewReady;
    protected boolean needFirstLoad = true;
    protected FeedListAdapter listAdapter = new FeedListAdapter();
    private int pageState;

    /** The tab's feed items, with the section shown above them. */
    public static class FeedListAdapter {
        private final List<MusicZoneBean> datas = new ArrayList<>();
        private ContactsSection headerSection;

        public List<MusicZoneBean> getDatas() {
            return datas;
        }

        public void addHeaderSection(ContactsSection section) {
            headerSection = section;
        }

        public void removeHeaderSection() {
            headerSection = null;
        }

        public ContactsSection getHeaderSection() {
            return headerSection;
        }
    }

    public FeedListAdapter getListAdapter() {
        return listAdapter;
    }

    /** The first page: with no feed request in this version the list stays as it is, empty on a first load. */
    protected void loadFirstPage() {
        listHelper.setLoaded();
        refreshList();
    }

    protected void reloadData() {
        loadFirstPage();
    }

    /** Shows the list again; an empty one shows page state 1 (the guide text). */
    protected void refreshList() {
        if (listAdapter.getDatas().isEmpty()) {
            showPageState(1);
        } else {
            showPageState(0);
        }
    }

    protected void showPageState(int state) {
        pageState = state;
    }

    public int getPageState() {
        return pageState;
    }

    /** Runs the task now while the tab is still added to its page. */
    protected void runWhenReady(Runnable task) {
        if (isAdded()) {
            task.run();
        }
    }

    public abstract void onItemChanged(long userid, int followState);

    public abstract MusicZoneContracts.MusicZoneListPresenter getListPresenter();

    protected abstract int getPageType();

    public abstract boolean needShowLoading();

    protected abstract String getEmptyGuideText();

    public abstract DelegateFragment getDelegateFragment();

    protected abstract void loadRecommendSection();
}
