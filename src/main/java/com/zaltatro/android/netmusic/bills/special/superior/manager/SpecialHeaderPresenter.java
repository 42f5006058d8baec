/*
 * Drives a special detail header made of a switch layout holding two collect-user header views,
 * plus a user info bar with a follow button. The constructor looks up the views, applies the skin,
 * builds both header views and registers on EventBus, so unregisterEvents is needed to stop event
 * delivery. setCollectVisible shows the info bar and starts a one-time load through
 * SpecialCollectPresenter, whose callbacks fill collectUsers and push avatar URLs into both header
 * views. Follow-button visibility comes from owner checks, an asynchronous relationship query,
 * whether a listed song is playing, and EventBus events, with flags that suppress repeats.
 */
package com.zaltatro.android.netmusic.bills.special.superior.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.FollowHelper;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.collect.presenter.SpecialCollectPresenter;
import com.zaltatro.android.netmusic.bills.special.collect.protocol.SpecialCollectUserProtocol;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialCollectInfo;
import com.zaltatro.android.netmusic.bills.special.superior.model.CollectUserEvent;
import com.zaltatro.android.netmusic.bills.special.superior.model.ListItemInfo;
import com.zaltatro.android.netmusic.bills.special.superior.model.SpecialFilter;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.SpecialDetailHeader;
import com.zaltatro.android.netmusic.bills.special.superior.widget.AllCreationHeadView;
import com.zaltatro.android.netmusic.bills.special.superior.widget.AllCreationHeadViewTypeOne;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialSwitchLayout;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialUserInfoLayout;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.fanxing.staronline.entity.StartStatusEntity;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Special Header Presenter
 */
public class SpecialHeaderPresenter implements SpecialCollectUserView, SkinAware {
    private View headerView;
    private SpecialSwitchLayout switchLayout;
    private SpecialUserInfoLayout userInfoLayout;
    private AllCreationHeadView creationHead;
    private AllCreationHeadViewTypeOne creationHeadOne;
    private SpecialCollectPresenter collectPresenter;
    /**
     * Replaced by onDataLoaded and CollectUserEvent, and edited by addSelfUser and removeSelfUser.
     * updateNameViews iterates it, so it must be non-null whenever that method runs.
     */
    private ArrayList<SpecialCollectUserModel> collectUsers;
    /**
     * Set just before the first collect-user request so that loadCollectPlaylist sends at most one
     * per presenter.
     */
    private boolean playlistLoaded;
    private boolean hasFavorited;
    /**
     * Set by scheduleRefresh and cleared when the scroll position drops below the boundary. While
     * it is true, onScrollChanged does not hide the switch layout.
     */
    private boolean tabVisible;
    private boolean favorite;
    /**
     * Blocks overlapping queryMsgStatus calls. Only the result callback clears it.
     */
    private boolean followInProgress;
    /**
     * Set once and never cleared, so scheduleRefresh runs at most once per instance.
     */
    private boolean refreshScheduled;
    /**
     * True after checkFollowStatus takes the owner branch. It stops updateFollowButton,
     * loadFollowStatus and the playing-check result from showing the button.
     */
    private boolean followHidden;
    private boolean collectShown;
    private SpecialDetailFragment fragment;
    private SpecialDetailHeader detailDelegate;
    private String sourcePath;
    /**
     * Pixel height read from a dimen resource and used as the layout height of both header views.
     */
    private int headerHeight;

    public SpecialHeaderPresenter(SpecialDetailFragment fragment) {
        this.fragment = fragment;
        this.detailDelegate = fragment.getHeaderDelegate();
        initViews();
    }

    /**
     * With a boundary of 300, currentY 320 scrolls the switch layout to the bottom unless
     * tabVisible is set. currentY 100 clears tabVisible and scrolls it back to the top.
     */
    public void onScrollChanged(int currentY, int boundary) {
        if (currentY >= boundary) {
            if (!tabVisible) {
                hideSwitchLayout();
            }
        } else {
            tabVisible = false;
            showSwitchLayout();
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void resetFollow() {
        // Resets the button to unfollowed and clears collectShown; the next follow decision comes
        // from later calls.
        setFollowState(false);
        collectShown = false;
    }

    public void refreshUserState() {
        checkFollowStatus();
    }

    private View findView(int id) {
        return fragment.findViewById(id);
    }

    @Override
    public Context getContext() {
        return fragment.getContext();
    }

    private void initViews() {
        // The height must be read before initCollectList and initCreationHead build their layout
        // params. switchLayout must be found before the skin is applied and the views are added.
        headerHeight = fragment.getContext().getResources()
                .getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_special_user_info_bar_height);
        headerView = findView(com.zaltatro.android.remix.R.id.jfr);
        switchLayout = (SpecialSwitchLayout) findView(com.zaltatro.android.remix.R.id.jfs);
        applySkinBackground();
        initUserInfo();
        initCollectList();
        initCreationHead();
        // Registration comes last, once every view the four onEventMainThread handlers touch
        // exists.
        EventBus.getDefault().register(this);
    }

    private void initUserInfo() {
        userInfoLayout = detailDelegate.getUserInfoLayout();
        // The bar stays hidden until updateUserInfo(true) fills it.
        userInfoLayout.setVisibility(View.GONE);
    }

    private void initCollectList() {
        // Added to switchLayout first and visible from the start. creationHead is added second and
        // starts hidden.
        creationHeadOne = new AllCreationHeadViewTypeOne(getContext());
        creationHeadOne.setFragment(fragment);
        creationHeadOne.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                headerHeight);
        switchLayout.addView(creationHeadOne, lp1);
        collectPresenter = new SpecialCollectPresenter(this);
        collectPresenter.setShowCollectInfo(false);
    }

    private void initCreationHead() {
        creationHead = new AllCreationHeadView(getContext());
        creationHead.setFragment(fragment);
        creationHead.setVisibility(View.GONE);
        creationHead.setOnFavClickListener(new AllCreationHeadView.OnFavClickListener() {
            @Override
            public void onFavClick(boolean isPlaylist, View anchor) {
                // Passes the favorite field, which only setFavorite updates, so the popup reflects
                // the last value set there.
                fragment.showPopupMenu(anchor, isPlaylist, "special_fav_from_user_layout", favorite);
            }
        });
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                headerHeight);
        switchLayout.addView(creationHead, lp2);
    }

    private void checkFollowStatus() {
        // Owner is assumed when getFavCount() is 0 or less, or when it equals
        // UserPrefs.getValidUserId() for a valid user. For example, getFavCount() of 0 hides the
        // follow button and sets followHidden.
        boolean isOwner = false;
        if (fragment.getFavCount() <= 0) {
            isOwner = true;
        }
        if (UserPrefs.hasValidUser() && fragment.getFavCount() == UserPrefs.getValidUserId()) {
            isOwner = true;
        }

        if (isOwner) {
            followHidden = true;
            if (userInfoLayout != null) {
                userInfoLayout.setFollowBtnVisibility(View.GONE);
            }
        } else {
            followHidden = false;
            // Non-owner: the playing check can show the button right away, and the relationship
            // query then sets its followed state.
            loadFollowStatus(false);
            loadFollowState();
        }
    }

    private void loadFollowState() {
        // Without a valid user the button shows at once as unfollowed, but the code still goes on
        // to the query below.
        if (!UserPrefs.hasValidUser()) {
            if (userInfoLayout != null) {
                userInfoLayout.setFollowBtnVisibility(View.VISIBLE);
            }
            this.setFollowState(false);
        }
        if (followInProgress) return;
        followInProgress = true;
        FollowHelper.queryMsgStatus(fragment,
                fragment.getFavCount(),
                new FollowHelper.MsgStatusCallback() {
                    @Override
                    public void onStatusResult(RelationshipEntity entity, long userId, boolean isFollowed) {
                        followInProgress = false;
                        if (userInfoLayout != null) {
                            userInfoLayout.setFollowBtnVisibility(View.VISIBLE);
                        }
                        setFollowState(isFollowed);
                        // The relationship entity's headUrl is used as the avatar only when the
                        // fragment has none and headUrl is non-empty.
                        if (StringUtils.isEmpty(fragment.getAvatarUrl())
                                && entity != null
                                && !StringUtils.isEmpty(entity.headUrl)) {
                            if (userInfoLayout != null) {
                                userInfoLayout.setUserAvatar(entity.headUrl);
                            }
                        }
                    }
                });
    }

    /**
     * Waits 500 ms off the main thread, then calls showFollowButton on the main thread. Each call
     * starts its own timer, and the subscription is not kept.
     */
    public void refreshDelayed() {
        rx.Observable.just("")
                .delay(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onDelayElapsed((String) o);
                    }

                    public void onDelayElapsed(String t) {
                        if (userInfoLayout != null) {
                            userInfoLayout.showFollowButton();
                        }
                    }
                });
    }

    public void onStartStatusChanged(StartStatusEntity statusEntity) {
        // The status goes to the layout even when null. The analytics event with the three ids is
        // sent only for a non-null status.
        if (userInfoLayout != null) {
            userInfoLayout.setStartStatusInfo(statusEntity);
        }
        if (statusEntity != null) {
            UmsAgent.onEventWithThreeParams(
                    getContext(),
                    "hm_songlist_live_show",
                    "",
                    String.valueOf(statusEntity.globalCollectionId),
                    String.valueOf(statusEntity.listUserId),
                    String.valueOf(UserPrefs.getValidUserId()));
        }

        rx.Observable.just("")
                .delay(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onDelayElapsed((String) o);
                    }

                    public void onDelayElapsed(String t) {
                        if (userInfoLayout != null) {
                            if (userInfoLayout != null) {
                                // After 500 ms the live state is toggled with whether the bar is
                                // VISIBLE (0) at that moment.
                                boolean isShowing = userInfoLayout.getVisibility() == 0;
                                userInfoLayout.toggleLive(isShowing);
                            }
                        }
                    }
                });
    }

    public void showSwitchLayout() {
        switchLayout.scrollToTop();
    }

    public void hideSwitchLayout() {
        switchLayout.scrollToBottom();
    }

    public void setCollectVisible(boolean isVisible) {
        // sourcePath is refreshed before updateUserInfo because that method passes it to the info
        // bar.
        sourcePath = fragment.getSourcePath();
        updateUserInfo(isVisible);
        if (isVisible) {
            switchLayout.setVisibility(View.VISIBLE);
            // Both calls make creationHead visible, and the first also starts the one-time
            // collect-user load.
            showCreationHeadAndSetup();
            showCreationHead();
        } else {
            switchLayout.setVisibility(View.GONE);
        }
    }

    private void showCreationHead() {
        creationHead.setVisibility(View.VISIBLE);
    }

    private void showCreationHeadAndSetup() {
        creationHead.setVisibility(View.VISIBLE);
        loadCollectPlaylist();
    }

    private void updateUserInfo(boolean isVisible) {
        if (userInfoLayout == null) return;
        if (isVisible) {
            userInfoLayout.setVisibility(View.VISIBLE);
            SpecialUserInfoLayout.SpecialUserInfo info = new SpecialUserInfoLayout.SpecialUserInfo();
            // Copies fragment values into the info record field by field. userType is filled only
            // when a playlist exists.
            info.userId = fragment.getFavCount();
            info.nickName = fragment.getOriginName();
            info.specialName = fragment.getSpecialKey();
            info.avatarUrl = fragment.getAvatarUrl();
            info.specialId = fragment.getTitle();
            info.playlist = fragment.getPlaylist();
            Playlist pl = fragment.getPlaylist();
            if (pl != null) {
                info.userType = pl.getPrivacy();
            }
            userInfoLayout.setFragment(fragment);
            userInfoLayout.setSpecialUserInfo(info);
            userInfoLayout.setSourcePath(sourcePath);
            userInfoLayout.updateUserInfo();
            // Once the bar is populated, the follow button is re-evaluated for the user now shown.
            checkFollowStatus();
        } else {
            userInfoLayout.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(ProgressRecord record) {
        int progress = record.getProgress();
        // Records with progress 0, or whose getTimestamp() differs from fragment.getFavCount(),
        // are ignored. Progress 1 marks followed, 2 marks unfollowed, and other values change
        // nothing.
        if (progress == 0 || fragment.getFavCount() != record.getTimestamp()) return;
        if (progress == 1) {
            setFollowState(true);
        } else if (progress == 2) {
            setFollowState(false);
        }
    }

    public void onEventMainThread(CollectUserEvent event) {
        if (event == null) return;
        // Replaces the whole list with event.users and redraws the covers from it.
        collectUsers = event.users;
        updateNameViews();
    }

    private void scheduleRefresh() {
        // At most one run: the button is shown now unless blocked, a one-second timer is started,
        // and tabVisible stops onScrollChanged from hiding the switch layout until the next scroll
        // below the boundary.
        if (refreshScheduled) return;
        updateFollowButton(false);
        rx.Observable.just("")
                .delay(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onRefreshTick((String) o);
                    }

                    public void onRefreshTick(String t) {
                    }
                });
        refreshScheduled = true;
        tabVisible = true;
    }

    private void setFollowState(boolean isFollowed) {
        if (userInfoLayout != null) {
            userInfoLayout.setFollowStatus(isFollowed);
        }
    }

    public void unregisterEvents() {
        // Counterpart of the registration in initViews; without it the four handlers keep
        // receiving events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public ArrayList<SpecialCollectUserModel> getDataList() {
        return collectUsers;
    }

    @Override
    public void onDataLoaded(SpecialCollectUserProtocol.UserListResult result, int totalPages) {
        // Actions are re-enabled before any result check, so even a null result leaves them
        // usable.
        SpecialDetailHeader delegate = fragment.getHeaderDelegate();
        if (delegate != null) {
            delegate.enableActions();
        }

        if (result == null) return;
        if (result.isSuccess()) {
            hasFavorited = true;
        }

        // An empty user list only refreshes the fav state (favorited or own playlist counts as
        // favorited). The count and collectUsers stay unchanged.
        if (CollectionUtils.isEmpty(result.users)) {
            if (creationHead != null && delegate != null) {
                boolean fav = delegate.isFavorited() || delegate.isOwnPlaylist();
                creationHead.updateFavState(fav, delegate.isOwnPlaylist(), fragment.isSpecialCollectable());
            }
            return;
        }

        // result.total goes to the delegate and to both header views, and result.users replaces
        // collectUsers.
        long count = result.total;
        if (delegate != null) {
            delegate.enableActions();
            delegate.setFavCount(count);
            delegate.refreshFavoriteSilently(false);
        }

        collectUsers = result.users;

        if (creationHead != null) {
            SpecialCollectInfo info = new SpecialCollectInfo();
            info.collectUsers = collectUsers;
            info.owner = null;
            info.total = count;
            info.playlist = fragment.getPlaylist();

            creationHead.setInfoEntity(info);
            creationHead.setFavCount(result.total);
            creationHead.setVisibility(View.VISIBLE);

            creationHeadOne.setFavCount(result.total);
            creationHeadOne.setInfoEntity(info);
            creationHeadOne.setVisibility(View.VISIBLE);
            updateNameViews();
        }
    }

    @Override
    public void onLoadMoreFailed() {
        // A failed load only re-enables the delegate's actions; the list and counts stay as they
        // were.
        SpecialDetailHeader delegate = fragment.getHeaderDelegate();
        if (delegate != null) {
            delegate.enableActions();
        }
    }

    @Override
    public DelegateFragment getHostFragment() {
        return fragment;
    }

    public void loadCollectPlaylist() {
        Playlist playlist = fragment.getPlaylist();
        // The flag is set only after the null check, so a later call made once a playlist exists
        // still loads. The request uses the fixed arguments 1, 5 and true.
        if (playlist == null) return;
        if (!playlistLoaded) {
            playlistLoaded = true;
            collectPresenter.loadCollectUsers(playlist, 1, 5, true);
        }
    }

    public void addSelfUser() {
        // Any entry whose getCollectTime() equals the valid user id is removed first, so repeated
        // calls leave one self entry. For example, [A, self, B] becomes [self, A, B].
        if (CollectionUtils.isEmpty(collectUsers)) {
            collectUsers = new ArrayList<>();
        } else {
            Iterator<SpecialCollectUserModel> it = collectUsers.iterator();
            while (it.hasNext()) {
                SpecialCollectUserModel model = it.next();
                if (UserPrefs.getValidUserId() == model.getCollectTime()) {
                    it.remove();
                }
            }
        }

        SpecialCollectUserModel self = new SpecialCollectUserModel();
        self.setCollectTime(UserPrefs.getValidUserId());
        self.setNickname(UserPrefs.getNickname());
        self.setAvatarUrl(UserPrefs.getBoundPhone());

        // Nickname and remark are overridden from a cached GuestUserInfoEntity JSON, stored under
        // the id's decimal string in the "NewestUserCenterMainFragment" store, when that entry is
        // non-empty.
        String cached = KeyValueStore.getInstance(getContext(),
                "NewestUserCenterMainFragment")
                .getString("" + UserPrefs.getValidUserId());
        if (!TextUtils.isEmpty(cached)) {
            GuestUserInfoEntity entity = new Gson().fromJson(cached, GuestUserInfoEntity.class);
            if (entity != null) {
                self.setNickname(entity.getNickName());
                self.setRemark(entity.getBgImage());
            }
        }

        // Inserting at index 0 puts the current user's avatar first in both header views.
        collectUsers.add(0, self);
        updateNameViews();
    }

    public void removeSelfUser() {
        // An empty or null list returns without redrawing the covers.
        if (CollectionUtils.isEmpty(collectUsers)) return;
        Iterator<SpecialCollectUserModel> it = collectUsers.iterator();
        while (it.hasNext()) {
            SpecialCollectUserModel model = it.next();
            if (UserPrefs.getValidUserId() == model.getCollectTime()) {
                it.remove();
            }
        }
        updateNameViews();
    }

    private void updateNameViews() {
        List<String> avatarUrls = new ArrayList<>();
        // Avatar URLs are taken in list order, nulls included, and the same list goes to both
        // header views.
        for (SpecialCollectUserModel model : collectUsers) {
            avatarUrls.add(model.getAvatarUrl());
        }
        creationHeadOne.setCovers(avatarUrls);
        creationHead.setCovers(avatarUrls);
    }

    public void onTabSelected(boolean isCollect, boolean favorite, boolean isMine, boolean showFavorite) {
        // Only creationHead receives the fav state. The favorite parameter is separate from the
        // field that setFavorite stores.
        collectShown = isCollect;
        creationHead.updateFavState(isCollect, isMine, showFavorite);
        if (isCollect) {
            addSelfUser();
        } else {
            removeSelfUser();
        }
        // After a collect with favorite set, the follow button is shown at once unless it is
        // already shown or hidden for the owner.
        if (isCollect && favorite) {
            updateFollowButton(false);
        }
    }

    public void updateCollectCount(long count) {
        // Both header views get the same count and the fragment's current playlist.
        creationHead.setFavCount(count);
        creationHead.setPlaylist(fragment.getPlaylist());
        creationHeadOne.setFavCount(count);
        creationHeadOne.setPlaylist(fragment.getPlaylist());
    }

    private void updateFollowButton(boolean delayed) {
        // Does nothing when the button is already shown or followHidden is set. false shows it
        // now, and true shows it after refreshDelayed's 500 ms.
        if (userInfoLayout != null && (userInfoLayout.isFollowShown() || followHidden)) return;
        if (!delayed) {
            if (userInfoLayout != null) {
                userInfoLayout.setFollowBtnVisibility(View.VISIBLE);
            }
        } else {
            refreshDelayed();
        }
    }

    public void loadFollowStatus(final boolean checkVisibility) {
        if (userInfoLayout != null && (userInfoLayout.isFollowShown() || followHidden)) return;
        // The playing check runs off the main thread. Back on the main thread the button is shown
        // only if a song is playing and followHidden is still false, either after a delay when
        // checkVisibility is set or at once otherwise. Errors reach an empty handler and leave the
        // button as it was.
        rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        return isPlaying((String) o);
                    }

                    public Boolean isPlaying(String t) {
                        int idx = findPlayingIndex();
                        // Any index of 0 or more counts as playing.
                        return idx >= 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onPlayingChecked((Boolean) o);
                    }

                    public void onPlayingChecked(Boolean playing) {
                        if (!playing || followHidden) return;
                        if (checkVisibility) {
                            refreshDelayed();
                        } else {
                            if (userInfoLayout != null) {
                                userInfoLayout.setFollowBtnVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onCheckFailed((Throwable) o);
                    }

                    public void onCheckFailed(Throwable t) {
                    }
                });
    }

    public int findPlayingIndex() {
        // Returns the first index whose song PlaybackServiceUtil matches against current playback,
        // such as 2 for the third song. A null or empty list, or no match, gives -1.
        if (fragment.getDetailPresenter().getSongs() == null) return -1;
        List<KGMusicForUI> songs = fragment.getDetailPresenter().getSongs();
        if (songs == null || songs.size() <= 0) return -1;
        int songCount = songs.size();
        for (int i = 0; i < songCount; i++) {
            if (PlaybackServiceUtil.comparePlaySongAndInputSong(songs.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public void onEventMainThread(ListItemInfo event) {
        if (event == null) return;
        // Handled only for the fragment's own special and a selected item. A stuck scroll layout
        // schedules the one-time refresh, and otherwise the follow button is shown after a delay.
        if (!fragment.isCurrentSpecial(event.type, event.timestamp)) return;
        if (event.selected) {
            KtvScrollableLayout scrollable = fragment.getScrollLayout();
            if (scrollable != null) {
                if (scrollable.isSticked()) {
                    scheduleRefresh();
                } else {
                    updateFollowButton(true);
                }
            }
        }
    }

    public void onEventMainThread(SpecialFilter event) {
        if (event == null) return;
        // Same branching as ListItemInfo, with no selected check. The match uses getCount2() and
        // getTitle().
        if (!event.matchesIdOrTag(fragment.getCount2(), fragment.getTitle())) return;
        KtvScrollableLayout scrollable = fragment.getScrollLayout();
        if (scrollable != null) {
            if (scrollable.isSticked()) {
                scheduleRefresh();
            } else {
                updateFollowButton(true);
            }
        }
    }

    @Override
    public void updateSkin() {
        if (creationHead != null) {
            creationHead.updateSkin();
        }
        if (creationHeadOne != null) {
            creationHeadOne.updateSkin();
        }
        // The background is reapplied after the header views so the switch layout follows the
        // current skin as well.
        applySkinBackground();
    }

    private void applySkinBackground() {
        // The special skin uses the fixed color resource a44, and every other skin uses the
        // MSG_BOX color from SkinManager2.
        if (SkinUtils.isSpecialSkin()) {
            switchLayout.setBackgroundColor(fragment.getResources().getColor(com.zaltatro.android.remix.R.color.a44));
        } else {
            int color = SkinManager2.getInstance().getColor(SkinColorType.MSG_BOX);
            switchLayout.setBackgroundColor(color);
        }
    }

    public void setFavorite(boolean isFavorite) {
        // Read later by the fav click listener when it opens the popup menu.
        this.favorite = isFavorite;
    }
}
