/*
 * Base fragment for user-center tab pages. It holds the profile owner's id and info, a vertical
 * LinearLayoutManager, a NewestAdapter, a UserCenterStatusLoader and a paging scroll listener,
 * which subclasses wire together. onCreate reads the owner from the arguments, and onViewCreated
 * then replaces the id and info with values from a parent fragment that implements UserCenterHost.
 * Paging works like this: LoadMoreScrollListener sees the list near its end and calls
 * loadNextPage, which raises page and asks the loader. onDataLoaded and onPageLoaded then take a
 * StatusPage result, merge its groups, set the footer, and either re-arm or stop further loading.
 * Most on... methods are empty hooks for subclasses.
 */
package com.zaltatro.android.userCenter.newest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.ChildMVPlaybackFragment;
import com.zaltatro.android.mv.MVPlaybackFragment;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.guesthead.GuestHeadView;
import com.zaltatro.android.userCenter.newest.adapter.NewestAdapter;
import com.zaltatro.android.userCenter.newest.entity.StatusPage;
import com.zaltatro.android.userCenter.newest.entity.UserInfoDetail;
import com.zaltatro.android.userCenter.newest.task.UserCenterStatusLoader;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.ChildModeUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class UserCenterBaseFragment extends DelegateFragment {
    protected NewestAdapter adapter;
    protected LoadMoreScrollListener scrollListener;
    protected UserCenterHost host;
    protected RecyclerView recyclerView;
    protected UserCenterStatusLoader dataLoader;
    public long userId;
    protected String userName, headUrl;
    /**
     * The page number starts at 1. loadNextPage raises it, and failed or empty loads lower it
     * again, but never below 1.
     */
    protected int page = 1;
    protected GuestUserInfoEntity guestUserInfo;
    protected LinearLayoutManager layoutManager;
    /**
     * loaded is set by a subclass once it has wired its list, so that setup runs only once.
     */
    protected boolean loaded, onlySongList, singerDetail, mainInfoReady;
    /**
     * This list is empty and is passed to the adapter when a placeholder state is shown.
     */
    protected List<UserInfoDetail> dataList = new ArrayList<>();
    protected View emptyView, contentView, rootView;
    protected SubscriptionManager2 commentManager;
    protected String entrance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present here; a missing user id gives -1, and missing strings give
        // "".
        userId = getArguments().getLong("extra_userid", -1);
        userName = getArguments().getString("extra_name", "");
        headUrl = getArguments().getString("extra_head_url", "");
        guestUserInfo = getArguments().getParcelable("extra_user_info");
        onlySongList = getArguments().getBoolean("extra_only_song_list", false);
        singerDetail = getArguments().getBoolean("extra_singer_detail", false);
        entrance = getArguments().getString("extra_entrance", "");
        initCommentManager();
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The listener starts disabled, so no paging happens until a first-page result turns it
        // on.
        scrollListener = new LoadMoreScrollListener();
    }

    public void setHost(UserCenterHost host) {
        this.host = host;
        // Values from the host replace those read from the arguments in onCreate.
        userId = host.getHostUserId();
        guestUserInfo = host.getHostUserInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment parentFragment = getParentFragment();
        // Only a parent fragment that implements UserCenterHost becomes the host. Without one,
        // host stays null and the getters below fall back to argument values or defaults.
        if (parentFragment instanceof UserCenterHost) {
            setHost((UserCenterHost) parentFragment);
        }
        emptyView = findViewById(R.id.igs);
        contentView = findViewById(R.id.ih1);
        if (emptyView != null) {
            // The empty view consumes its own clicks without doing anything.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        switchView(false);
    }

    protected void switchView(boolean empty) {
        // Both views are optional, and a layout that lacks either makes this a no-op.
        if (emptyView == null || contentView == null) return;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        contentView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void initCommentManager() {
        commentManager = SubscriptionManager2.getInstance();
    }

    public boolean isVerified() {
        return host != null && host.isHostVisible();
    }

    public int getHostCount() {
        if (host != null) return host.getHostTotal();
        return 0;
    }

    public String getHostTitle() {
        return host != null ? host.getHostTitleText() : "";
    }

    public boolean isGuest2() {
        // With a host, the result comes from host.isHostReady(). Without one, it is true when
        // userId differs from the signed-in id.
        return host != null ? host.isHostReady() : userId != UserPrefs.getValidUserId();
    }

    public GuestUserInfoEntity getGuestUserInfo() {
        // When there is no host info, a new entity is built from the argument fields on each call.
        GuestUserInfoEntity hostUserInfo = host != null ? host.getHostUserInfo() : null;
        if (hostUserInfo == null) {
            hostUserInfo = new GuestUserInfoEntity();
            hostUserInfo.setUserId(String.valueOf(userId));
            hostUserInfo.setNickName(userName);
            hostUserInfo.setAvatarUrl(headUrl);
        }
        return hostUserInfo;
    }

    public long getUserId() {
        return userId;
    }

    public void setGuestUserInfo(GuestUserInfoEntity guestUserInfo) {
        this.guestUserInfo = guestUserInfo;
    }

    public String getHostNickname() {
        return host != null ? host.getHostName() : "";
    }

    public GuestHeadView getGuestHead() {
        return host != null ? host.getHostGuestHead() : null;
    }

    protected boolean checkNetwork() {
        // There are two checks in order: device network first, which shows a toast, then the app's
        // online mode, which shows the offline hint. The method returns true only if both pass.
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.c2a);
            return false;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineHint(getContext());
            return false;
        }
        return true;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        if (scrollListener != null) {
            scrollListener.setEnabled(enabled);
        }
    }

    public void onPageShow() {
        //override
    }

    public void onPageHide() {
        //override
    }

    public void onPageReset() {
        // override
    }

    public void onTabChanged(int tabIndex) {
        //override
    }

    /**
     * The adapter and dataLoader must already be set by a subclass. The footer is shown before the
     * next page is requested by both loader calls.
     */
    public void loadNextPage() {
        adapter.setFooterVisible(true);
        page++;
        dataLoader.loadStatusList(page);
        dataLoader.loadStatusPage(page, userId);
    }

    public void onDataLoaded(StatusPage info) {
        // Only a first-page result that has groups is merged. On page 1, fewer than 5 groups means
        // there is nothing more to page: with 3 groups, loading and the footer are turned off, and
        // with 5 or more they are turned on.
        if (info != null && info.pageIndex == 1 && !CollectionUtils.isEmpty(info.groups)) {
            adapter.mergeItems(info.groups, true);
            if (page == 1 && info.groups.size() < 5) {
                setLoadMoreEnabled(false);
                adapter.setFooterVisible(false);
            } else {
                setLoadMoreEnabled(true);
                adapter.setFooterVisible(true);
            }
            // setFirstPage(false) re-arms the scroll listener, which blocks itself after it fires
            // once.
            scrollListener.setFirstPage(false);
        } else {
            // Any other result turns paging off: null, a pageIndex other than 1, or no groups.
            setLoadMoreEnabled(false);
            adapter.setFooterVisible(false);
        }
    }

    public void onPageLoaded(StatusPage info, boolean preload) {
        // A first-page result has three outcomes. New groups are merged. If there is nothing at
        // all, the error state is shown. If there are no new groups but items are already shown,
        // this is treated as the end of the list.
        if (info != null && info.pageIndex == 1) {
            if (!CollectionUtils.isEmpty(info.groups)) {
                adapter.mergeItems(info.groups, false);
                scrollListener.setFirstPage(false);
                if (page == 1 && info.groups.size() < 5) {
                    setLoadMoreEnabled(false);
                    adapter.setFooterVisible(false);
                } else {
                    setLoadMoreEnabled(true);
                    adapter.setFooterVisible(true);
                }
            } else if (CollectionUtils.isEmpty(adapter.getItems())) {
                showErrorState();
            } else {
                // This undoes the increment from loadNextPage, so the next attempt asks for the
                // same page. For example, if page 3 returns nothing, page goes back to 2 and the
                // next scroll asks for 3 again.
                if (page > 1) {
                    page--;
                }
                adapter.setFooterVisible(false);
                showTextToast("无更多内容");
            }
        } else {
            // A null result, or a pageIndex other than 1, counts as a failed load. The page number
            // is rolled back in the same way, and paging stops.
            if (page > 1) {
                page--;
            }
            showToast(R.string.c1h);
            // The empty state is shown only when nothing is on screen; items already shown stay.
            if (CollectionUtils.isEmpty(adapter.getItems())) {
                showEmptyState();
            }
            setLoadMoreEnabled(false);
            adapter.setFooterVisible(false);
        }
    }

    /**
     * The three show... methods act only on an empty adapter and differ only in the flag they set.
     * setItems(dataList) then refreshes the adapter with the empty list.
     */
    public void showErrorState() {
        if (CollectionUtils.isEmpty(adapter.getItems())) {
            adapter.setShowEmpty(true);
            adapter.setItems(dataList);
        }
    }

    public void showLoadFailed() {
        if (CollectionUtils.isEmpty(adapter.getItems())) {
            adapter.setShowProgress(true);
            adapter.setItems(dataList);
        }
    }

    public void showEmptyState() {
        if (CollectionUtils.isEmpty(adapter.getItems())) {
            adapter.setShowRefresh(true);
            adapter.setItems(dataList);
        }
    }

    public void onScrollStateChanged(int i) {
        //override
    }

    public void onPageScrolled(int i, float v, int i1) {
        //override
    }

    public void onPageSelected(boolean selected) {
        //override
    }

    /** The main page's sticky header scrolled. */
    public void onParentScroll() {
        //override
    }

    /** The main page's header is being pulled down by offset pixels. */
    public void onHeaderOffset(int offset) {
        //override
    }

    /** The main page's header came unstuck; current is true for the page on the selected tab. */
    public void onStickyReset(boolean current) {
        //override
    }

    /** The skin changed while this page is shown. */
    public void onSkinChanged() {
        //override
    }

    public void onRefreshed() {
        //override
    }

    public void onStateChanged(int state) {
        //override
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        commentManager.release();
    }

    /**
     * Builds a one-item MV list and opens playback at position 0 with quick-play flags; child mode
     * picks ChildMVPlaybackFragment instead. The bundle strings are read back from the MV fields
     * just set, so the hash goes to mv_hash_key, the name to mv_filename_key and the owner's id to
     * mv_singer_key.
     */
    public void playMv(String hash, String name) {
        ArrayList<MV> mvArrayList = new ArrayList<>(0);
        MV mv = new MV("");
        mv.setGenre(hash);
        mv.setSingerName(name);
        mv.setSourceNameValue("个人中心");
        mv.setSongName(getGuestUserInfo().getUserId());
        mv.setFileSize(userId);
        mvArrayList.add(mv);
        Bundle bundle = new Bundle();
        bundle.putBoolean("mv_is_list_data", false);
        bundle.putBoolean("mv_is_update_data", true);
        bundle.putBoolean("is_from_flow", true);
        bundle.putString("mv_hash_key", mvArrayList.get(0).getGenre());
        bundle.putString("mv_filename_key", mvArrayList.get(0).getSingerName());
        bundle.putString("mv_singer_key", mvArrayList.get(0).getSongName());
        bundle.putString("mv_source_key", mvArrayList.get(0).getSourceName());
        bundle.putInt("mv_play_pos", 0);
        bundle.putParcelableArrayList("mv_quick_play_array", mvArrayList);
        bundle.putBoolean("mv_quick_play", true);
        if (ChildModeUtils.isChildMode()) {
            startFragmentFromRecent(ChildMVPlaybackFragment.class, bundle, true);
        } else {
            startFragmentFromRecent(MVPlaybackFragment.class, bundle, true);
        }
    }

    /**
     * Calls loadNextPage when scrolling stops near the end of the list. The firstPage flag works
     * as a latch: after the listener fires, it blocks further loads until a page result calls
     * setFirstPage(false).
     */
    public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        private int itemCount, lastVisible;
        private boolean enabled = false, firstPage;
        /**
         * threshold is how many items from the end count as near the end.
         */
        private int threshold = 5;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (!enabled) return;
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                itemCount = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                // With 20 items, the load fires once the last visible position is 15 or more,
                // unless the latch is set.
                if (!firstPage && lastVisible >= itemCount - threshold) {
                    onLoadMore();
                    firstPage = true;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        /** The list came near its end: the next page loads. */
        public void onLoadMore() {
            loadNextPage();
        }

        public void setFirstPage(boolean firstPage) {
            this.firstPage = firstPage;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

    }

    /**
     * Implemented by the parent page so that each tab can read the owner's id, info, title, name,
     * count and head view.
     */
    public interface UserCenterHost {

        GuestUserInfoEntity getHostUserInfo();

        boolean isHostVisible();

        int getHostTotal();

        void setHostFlag(boolean birthdaySwitch);

        long getHostUserId();

        boolean isHostReady();

        String getHostTitleText();

        String getHostName();

        GuestHeadView getHostGuestHead();
    }

    public interface ImagePickListener extends com.zaltatro.android.netmusic.discovery.flow.zone.widget.PictureLayout.GifPhotoInterface {
        void onImageSelected(ChatImageItem image);

    }
}
