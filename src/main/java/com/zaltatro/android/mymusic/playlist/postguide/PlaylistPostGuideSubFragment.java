/*
 * Shows a guide list for playlist contributions. On start it reads tags and an entrance source
 * from its arguments, builds a recycler view with a business header, and then loads the guide
 * items and the user's follow list side by side on the io scheduler. Whichever load finishes
 * second sees the other's data, so both result handlers lead to markFollowedTalents before the
 * adapter redraws. Follow and unfollow taps from rows pass network and login checks, run a request
 * and update the row through the adapter; follow changes posted on the EventBus do the same. Every
 * request is held in a Subscription that is cancelled before it is replaced and again in
 * onDestroyView.
 */
package com.zaltatro.android.mymusic.playlist.postguide;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.postguide.entity.KnowMoreItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.PostGuideItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.PostGuideParams;
import com.zaltatro.android.mymusic.playlist.postguide.entity.PostGuideResponse;
import com.zaltatro.android.mymusic.playlist.postguide.entity.TalentPlaylistItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.DynamicCircleItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.TalentInfo;
import com.zaltatro.android.mymusic.playlist.postguide.helper.PostGuideConfig;
import com.zaltatro.android.mymusic.playlist.postguide.helper.PostGuideStatistics;
import com.zaltatro.android.mymusic.playlist.postguide.holder.PostGuideViewHolder;
import com.zaltatro.android.mymusic.playlist.postguide.protocol.PostGuideProtocol;
import com.zaltatro.android.netmusic.discovery.special.playlistbusiness.OnPlaylistStateListener;
import com.zaltatro.android.netmusic.discovery.special.playlistbusiness.PlaylistBusinessManager;
import com.zaltatro.android.netmusic.discovery.special.playlistbusiness.PlaylistBusinessResult;
import com.zaltatro.android.netmusic.discovery.special.playlistbusiness.PlaylistBusinessView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.UserInfoRelationDao;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Lists guide items and keeps their follow buttons in step; it also receives playlist business
 * state through PlaylistBusinessManager, registered in initBusinessView and removed in
 * onDestroyView.
 */
@FragmentId(id = 464251213)
public class PlaylistPostGuideSubFragment extends DelegateFragment implements OnPlaylistStateListener {
    protected KGCommRecyclerView recyclerView;
    protected View loadingView;
    protected View errorView;
    protected View emptyView;
    /**
     * Created in initViews with followListener and entranceSource; showContent uses it without a
     * null check, so initViews must run first.
     */
    protected PostGuideListAdapter adapter;
    /**
     * The last non-empty list from a guide response; the same list object is handed to the
     * adapter, so markFollowedTalents and insertGroupHeader change what the adapter shows.
     */
    protected List<PostGuideItem> items;
    /**
     * Ids of users the logged-in user follows, filled by loadFollowList; it stays null until a
     * non-empty list arrives, and marking is skipped while it is null or empty.
     */
    protected HashSet<Long> followedUserIds;
    /**
     * Read from "BUNDLE_DATA_TAGS" and sent with the guide request; null when the fragment has no
     * arguments.
     */
    private List<String> tags;
    /**
     * Read before initViews because the adapter and every statistics call receive it.
     */
    protected String entranceSource;
    /**
     * Created once in initBusinessView and placed inside headerContainer.
     */
    protected PlaylistBusinessView businessView;
    protected LinearLayout headerContainer;
    // The tips of the page's header; a subclass that shows them sets them and hides them in the hooks below.
    protected View newTip;
    protected View tryTip;
    protected View byteTip;
    /**
     * Each of these subscriptions is cancelled before its request starts again, so a newer request
     * replaces one still in flight.
     */
    private Subscription fetchPostGuideSubscription;
    private Subscription friendListSubscription;
    private Subscription followSubscription;
    private Subscription unfollowSubscription;
    /**
     * One dialog, reused for every unfollow confirmation.
     */
    private MessageDialog dialog;

    /**
     * Both callbacks first need the network (checkNetworkReady gives its own feedback) and then a
     * logged-in user; without one the tap does nothing. Follow shows a progress dialog and sends
     * the request at once, while unfollow asks for confirmation first.
     */
    private PostGuideViewHolder.FollowListener followListener = new PostGuideViewHolder.FollowListener() {
        @Override
        public void onFollow(long userId)
        {
            if (checkNetworkReady())
            {
                if (UserPrefs.hasValidUser())
                {
                    showProgressDialog();
                    followUser(userId);
                }
            }
        }

        @Override
        public void onUnfollow(long userId)
        {
            if (checkNetworkReady())
            {
                if (UserPrefs.hasValidUser())
                {
                    showUnfollowDialog(userId);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.b2o, container, false);
    }

    /**
     * Arguments are read before initViews, and initViews runs before any loading, because
     * loadPostGuide and showError touch the views it looks up. When the network check fails, the
     * error view is shown and no request starts; a tap on the error view retries.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        PostGuideConfig.loadConfig();
        EventBus.getDefault().register(this);
        if (this.getArguments() != null) {
            this.tags = this.getArguments().getStringArrayList("BUNDLE_DATA_TAGS");
            this.entranceSource = this.getArguments().getString("ENTRANCE_SOURCE");
        }
        this.initViews();
        if (!this.checkNetworkReady()) {
            this.showError();
        } else {
            this.loadPostGuide();
        }
        PostGuideStatistics.trackEditorSource(this.entranceSource, this.getSourcePath());
    }

    private void initViews()
    {
        this.recyclerView = (KGCommRecyclerView) this.$(R.id.ium);
        this.adapter = new PostGuideListAdapter(this.getContext(), this, this.followListener, this.entranceSource);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.initHeaderView();
        this.recyclerView.setAdapter(this.adapter);
        this.loadingView = this.$(R.id.c75);
        this.errorView = this.$(R.id.d5u);
        this.emptyView = this.$(R.id.a90);
        // Retry repeats the checks of checkNetworkReady and also requires a logged-in user; a
        // failed check leaves the error view showing.
        this.errorView.setOnClickListener(new View.OnClickListener() {
            public void onRetryClick(View view)
            {
                if (UserPrefs.hasValidUser()) {
                    if (DisplayUtils.isNetworkConnected(PlaylistPostGuideSubFragment.this.getContext())) {
                        if (EnvManager.isOnline()) {
                            PlaylistPostGuideSubFragment.this.loadPostGuide();
                        } else {
                            DisplayUtils.openNetworkSettings(PlaylistPostGuideSubFragment.this.getContext());
                        }
                    } else {
                        ToastUtils.showToast(PlaylistPostGuideSubFragment.this.getContext(), R.string.c2a);
                    }
                }
            }

            @Override
            public void onClick(View view)
            {
                // A failure in click tracking is swallowed so it never blocks the retry.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                this.onRetryClick(view);
            }
        });
    }

    /**
     * On large screens, setting the same adapter again makes the recycler view drop its rows and
     * bind them anew for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if ((DisplayUtils.isLargeScreen()) && ((this.recyclerView != null) && (this.adapter != null))) {
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Footer with a help and feedback entry; it is added from the success path of loadPostGuide
     * each time a load returns items.
     */
    private void addHelpEntry()
    {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.b2r, null);
        view.findViewById(R.id.iuw).setOnClickListener(new View.OnClickListener() {
            public void onHelpClick(View view)
            {
                PlaylistPostGuideMainFragment.openHelpFeedback(PlaylistPostGuideSubFragment.this.getCurrentFragment());
                PostGuideStatistics.trackEvent(PlaylistPostGuideSubFragment.this, PlaylistPostGuideSubFragment.this.entranceSource, "帮助与反馈");
            }

            @Override
            public void onClick(View view)
            {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                this.onHelpClick(view);
            }
        });
        this.recyclerView.addFooterView(view);
    }

    /**
     * Shows loading, starts the follow-list load alongside, then fetches the guide on the io
     * scheduler with the fragment's tags and handles the answer on the main thread; the mapper
     * ignores the value passed to just.
     */
    private void loadPostGuide()
    {
        this.showLoading();
        this.loadFollowList();
        RxUtils.unsubscribe(this.fetchPostGuideSubscription);
        this.fetchPostGuideSubscription = Observable.just("").map(new Func1<String, PostGuideResponse>() {
            @Override
            public PostGuideResponse call(String input)
            {
                return this.requestPostGuide(input);
            }

            public PostGuideResponse requestPostGuide(String input)
            {
                return new PostGuideProtocol().fetchPostGuide(PlaylistPostGuideSubFragment.this.buildParams(PlaylistPostGuideSubFragment.this.tags));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PostGuideResponse>() {
            @Override
            public void call(PostGuideResponse response)
            {
                this.handleGuideResponse(response);
            }

            public void handleGuideResponse(PostGuideResponse response)
            {
                // showContent runs first so the loading view is hidden on every path; the empty or
                // error view is then shown if needed.
                PlaylistPostGuideSubFragment.this.showContent();
                // Status 1 with items shows content, status 1 with a null or empty list shows the
                // empty view, and a null response or any other status shows the error view.
                if ((response != null) && (response.getStatus() == 1)) {
                    List<PostGuideItem> list = response.getItems();
                    if ((list != null) && (list.size() > 0)) {
                        PlaylistPostGuideSubFragment.this.items = list;
                        // Marks with whatever follow ids have arrived so far; if the friend list
                        // comes later, its handler marks again.
                        PlaylistPostGuideSubFragment.this.markFollowedTalents();
                        PlaylistPostGuideSubFragment.this.addHelpEntry();
                        // This runs after marking, so a group header lands at index 0 of the same
                        // list the adapter receives.
                        if (PlaylistPostGuideSubFragment.this.shouldInsertGroupHeader()) {
                            PlaylistPostGuideSubFragment.this.insertGroupHeader(list);
                        }
                        PlaylistPostGuideSubFragment.this.adapter.setItems(list);
                        PlaylistPostGuideSubFragment.this.adapter.notifyDataSetChanged();
                    } else {
                        PlaylistPostGuideSubFragment.this.showEmpty();
                    }
                } else {
                    PlaylistPostGuideSubFragment.this.showError();
                }
            }
        });
    }

    /**
     * Finds the first know-more item and, if it has a circle, inserts a copy of that circle's
     * cover, name and id at the head of the list. The loop stops at that first know-more item
     * whether or not it had a circle, so the iterator is not used again after the insert.
     */
    private void insertGroupHeader(List<PostGuideItem> list)
    {
        if ((list != null) && (list.size() > 0)) {
            Iterator<PostGuideItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                PostGuideItem item = iterator.next();
                if ((item.getType() == "TYPE_KNOW_MORE") && ((item instanceof KnowMoreItem))) {
                    DynamicCircleItem circle = ((KnowMoreItem) item).circle;
                    if (circle != null) {
                        DynamicCircleItem header = new DynamicCircleItem();
                        header.groupCover = circle.groupCover;
                        header.groupName = circle.groupName;
                        header.groupId = circle.groupId;
                        list.add(0, header);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Skipped when no user is logged in, leaving followedUserIds as it was. The list comes from
     * the server when it answers with status 1, and otherwise from the local attention table for
     * the current user.
     */
    private void loadFollowList()
    {
        if (UserPrefs.hasValidUser()) {
            RxUtils.unsubscribe(this.friendListSubscription);
            this.friendListSubscription = Observable.just("").map(new Func1<String, List<RoomUser>>() {
                @Override
                public List<RoomUser> call(String input)
                {
                    return this.loadFriendList(input);
                }

                public List<RoomUser> loadFriendList(String input)
                {
                    FriendListResult result = new FollowListProtocol().getFollowList(0);
                    if ((result != null) && (result.getStatus() == 1)) {
                        return result.getFriendList();
                    }
                    return UserInfoRelationDao.getAttentions(UserPrefs.getValidUserId(), 0);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<RoomUser>>() {
                @Override
                public void call(List<RoomUser> list)
                {
                    this.handleFriendList(list);
                }

                public void handleFriendList(List<RoomUser> list)
                {
                    // A null or empty list leaves the previous set untouched; for users 11 and 12
                    // the set becomes {11, 12}.
                    if ((list != null) && (list.size() > 0)) {
                        PlaylistPostGuideSubFragment.this.followedUserIds = new HashSet<>();
                        int i = 0;
                        while (i < list.size()) {
                            PlaylistPostGuideSubFragment.this.followedUserIds.add(list.get(i).getUserIdNum());
                            i++;
                        }
                        // Marks again only while the fragment is alive and guide items already
                        // exist; otherwise the guide handler marks with this set once its items
                        // arrive.
                        if ((PlaylistPostGuideSubFragment.this.isAlive()) && ((PlaylistPostGuideSubFragment.this.adapter != null) && ((PlaylistPostGuideSubFragment.this.items != null) && (PlaylistPostGuideSubFragment.this.items.size() > 0)))) {
                            PlaylistPostGuideSubFragment.this.markFollowedTalents();
                            PlaylistPostGuideSubFragment.this.adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless both items and followedUserIds are non-empty. Each talent in a talent
     * playlist item gets follow 1 and is pulled out if followed, or follow 0 otherwise; the list
     * is then cut to PostGuideConfig.firstLimit or topped up toward it with followed talents. A
     * know-more item only gets its manager's follow flag set.
     */
    private void markFollowedTalents()
    {
        if (!CollectionUtils.isNotEmpty(this.items)) {
            return;
        } else {
            if (CollectionUtils.isNotEmpty(this.followedUserIds)) {
                List<PostGuideItem> itemList = this.items;
                // Declared outside the loop, so followed talents gathered from one playlist item
                // can also fill later ones.
                List<TalentInfo> followedTalents = new ArrayList<>();
                int index = 0;
                while (index < itemList.size()) {
                    PostGuideItem item = itemList.get(index);
                    if (item.getType() == "TYPE_TALENT_PLAYLIST") {
                        TalentPlaylistItem playlistItem = ((TalentPlaylistItem) item);
                        if ((playlistItem.talents != null) && (playlistItem.talents.size() > 0)) {
                            // Followed talents are taken out and only used to fill the list up to the configured size
                            Iterator<TalentInfo> iterator = playlistItem.talents.iterator();
                            while (iterator.hasNext()) {
                                TalentInfo talent = iterator.next();
                                if (this.followedUserIds.contains(talent.getUserId())) {
                                    followedTalents.add(talent);
                                    talent.setFollow(1);
                                    iterator.remove();
                                } else {
                                    talent.setFollow(0);
                                }
                            }
                            // Example with firstLimit 6: eight talents with three followed leave
                            // five, 5 < 6, so subList(0, min(3, 1)) adds one followed talent back,
                            // giving six. Nine talents with none followed give 9 ≥ 6, and
                            // subList(0, 6) keeps the first six.
                            int size = playlistItem.talents.size();
                            int limit = PostGuideConfig.firstLimit;
                            if (size < limit) {
                                if (followedTalents.size() > 0) {
                                    List<TalentInfo> fill = followedTalents.subList(0, Math.min(followedTalents.size(), (limit - size)));
                                    if (fill != null) {
                                        playlistItem.talents.addAll(fill);
                                    }
                                }
                            } else {
                                // subList gives a view over the first limit entries of the
                                // previous list, not a new list.
                                playlistItem.talents = playlistItem.talents.subList(0, limit);
                            }
                        }
                    } else if (item.getType() == "TYPE_KNOW_MORE") {
                        KnowMoreItem knowMoreItem = ((KnowMoreItem) item);
                        if (knowMoreItem.manager != null) {
                            knowMoreItem.manager.setFollow(this.followedUserIds.contains(knowMoreItem.manager.getUserId()) ? 1 : 0);
                        }
                    }
                    index++;
                }
            }
        }
    }

    /**
     * User id and token come from the logged-in user info; tags may be null when the fragment had
     * no arguments.
     */
    private PostGuideParams buildParams(List<String> tags)
    {
        PostGuideParams params = new PostGuideParams();
        UserInfo2 userInfo = UserPrefs.getLoginUserInfo();
        params.userId = userInfo.userId;
        params.token = userInfo.token;
        params.module = "";
        params.tags = tags;
        return params;
    }

    /**
     * The view argument is not used; the list jumps to position 0, where the header sits.
     */
    public void scrollToTop(View view)
    {
        this.recyclerView.scrollToPosition(0);
    }

    /**
     * Runs only once: it creates the business view with this page's source tag, reports its clicks
     * with the entrance source, registers this fragment for state changes and asks the manager to
     * refresh state for that tag, which later arrives in onStateChanged.
     */
    protected void initBusinessView()
    {
        if (this.businessView == null) {
            this.businessView = new PlaylistBusinessView(this, this.getSourceTag(), "投稿指南页");
            this.businessView.setOnBusinessViewClickCallback(new PlaylistBusinessView.OnBusinessClickListener() {
                @Override
                public void onBusinessClicked(String label, int index)
                {
                    PostGuideStatistics.trackPostAction(PlaylistPostGuideSubFragment.this, PlaylistPostGuideSubFragment.this.entranceSource, label, index);
                }
            });
            PlaylistBusinessManager.getInstance().addListener(this);
            PlaylistBusinessManager.getInstance().refreshState(this.getSourceTag());
        }
    }

    /** Hooks for the header's tips; this page shows none. */
    public void hideNewTip()
    {
    }

    public void hideTryTip()
    {
    }

    public void hideByteTip()
    {
    }

    /** Whether the page may show its guide; a subclass that always allows it says so. */
    public boolean canShowGuide()
    {
        return false;
    }

    /**
     * The vertical container is built once, with match-parent width and wrap-content height, and
     * holds the business view.
     */
    protected void initHeaderView()
    {
        this.initBusinessView();
        if (this.headerContainer == null) {
            this.headerContainer = new LinearLayout(this.getContext());
            this.headerContainer.setOrientation(LinearLayout.VERTICAL);
            this.headerContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        // The 10dp gap is reduced by the business view's corner radius constant, the large one in
        // night mode and the small one otherwise; the bottom margin copies the top.
        params.topMargin = DisplayUtils.dpToPx(10.0F)
                - (SkinUtils.isNightMode() ? PlaylistBusinessView.ROUND_RADIUS_LARGE : PlaylistBusinessView.ROUND_RADIUS_SMALL);
        params.bottomMargin = params.topMargin;
        if (this.businessView != null) {
            this.headerContainer.addView(this.businessView, params);
        }
        this.recyclerView.addHeaderView(this.headerContainer);
    }

    /**
     * After a skin change, rows are redrawn and the business view restyles itself.
     */
    @Override
    public void onSkinAllChanged()
    {
        super.onSkinAllChanged();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        if (this.businessView != null) {
            this.businessView.updateSkin();
        }
    }

    /**
     * Undoes what onActivityCreated and initBusinessView set up: the EventBus registration, the
     * business-state listener and all four pending requests, so their result handlers no longer
     * run.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        PlaylistBusinessManager.getInstance().removeListener(this);
        RxUtils.unsubscribe(this.followSubscription, this.unfollowSubscription, this.fetchPostGuideSubscription, this.friendListSubscription);
    }

    /**
     * Forwards business state from the manager, with this page's source tag, to the header view.
     */
    @Override
    public void onStateChanged(PlaylistBusinessResult result, boolean changed)
    {
        if (this.businessView != null) {
            this.businessView.bindState(result, changed, this.getSourceTag());
        }
    }

    /**
     * Returns true only when there is a connection and EnvManager reports online; with no
     * connection it shows a toast, and when offline it opens the network settings.
     */
    private boolean checkNetworkReady()
    {
        if (!DisplayUtils.isNetworkConnected(this.getContext())) {
            ToastUtils.showToast(this.getContext(), R.string.c2a);
            return false;
        } else {
            if (!EnvManager.isOnline()) {
                DisplayUtils.openNetworkSettings(this.getContext());
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * A dialog already showing is dismissed before it is reused, so only one confirmation is on
     * screen; only the positive button starts the unfollow.
     */
    private void showUnfollowDialog(final long userId)
    {
        if (this.dialog == null) {
            this.dialog = new MessageDialog(this.getContext());
        } else {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        }
        this.dialog.setTitleVisible(false);
        this.dialog.setMessage("确定对ta取消关注？");
        this.dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick()
            {
                PlaylistPostGuideSubFragment.this.unfollowUser(userId);
            }

            @Override
            public void onNegativeClick()
            {
            }

            @Override
            public void onOptionClick(DialogOption option)
            {
            }
        });
        this.dialog.show();
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread. Success,
     * or error code 31702, marks the row followed, shows a toast and records statistics; any other
     * result or a thrown error shows a failure toast. The progress dialog opened in onFollow is
     * dismissed on every path.
     */
    private void followUser(final long userId)
    {
        RxUtils.unsubscribe(this.followSubscription);
        this.followSubscription = Observable.just(Long.valueOf(userId)).subscribeOn(Schedulers.io()).map(new Func1<Long, FollowResult2>() {
            @Override
            public FollowResult2 call(Long id)
            {
                return this.requestFollow(id);
            }

            public FollowResult2 requestFollow(Long id)
            {
                return new UserFollowManager().follow(0, id);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowResult2>() {
            @Override
            public void call(FollowResult2 result)
            {
                this.handleFollowResult(result);
            }

            public void handleFollowResult(FollowResult2 result)
            {
                if ((result != null) && ((result.isSuccess()) || (result.getErrorCode() == 31702))) {
                    if (PlaylistPostGuideSubFragment.this.adapter != null) {
                        PlaylistPostGuideSubFragment.this.adapter.updateItemState(userId, true);
                    }
                    PlaylistPostGuideSubFragment.this.showSuccessedToast("关注成功");
                    PostGuideStatistics.trackPostResult(PlaylistPostGuideSubFragment.this, PlaylistPostGuideSubFragment.this.entranceSource, userId, true);
                } else {
                    PlaylistPostGuideSubFragment.this.showFailToast("关注失败");
                }
                PlaylistPostGuideSubFragment.this.dismissProgressDialog();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error)
            {
                this.handleFollowError(error);
            }

            public void handleFollowError(Throwable error)
            {
                PlaylistPostGuideSubFragment.this.dismissProgressDialog();
                PlaylistPostGuideSubFragment.this.showFailToast("关注失败");
            }
        });
    }

    /**
     * Works like followUser, with error code 31709 accepted as success. When the request succeeds,
     * the worker also posts a follow-count event, adds the user to the message center's strangers
     * and posts an unread event, all before the main-thread handler runs.
     */
    private void unfollowUser(final long userId)
    {
        RxUtils.unsubscribe(this.unfollowSubscription);
        this.unfollowSubscription = Observable.just(Long.valueOf(userId)).subscribeOn(Schedulers.io()).map(new Func1<Long, FollowResult2>() {
            @Override
            public FollowResult2 call(Long id)
            {
                return this.requestUnfollow(id);
            }

            public FollowResult2 requestUnfollow(Long id)
            {
                FollowResult2 result = new UserRelationFetcher().fetchUserRelation(40, id);
                if ((result != null) && (result.isSuccess())) {
                    // This fragment is registered for IdCountPair, so its own onEventMainThread
                    // may update the row as well.
                    EventBus.getDefault().post(new IdCountPair(id, 2, 0));
                    RelationshipEntity relationship = new RelationshipEntity();
                    relationship.userId = id;
                    relationship.relation = 0;
                    StrangerMsgHelper.addStranger(relationship);
                    EventBus.getDefault().post(new UnreadEvent(true));
                }
                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowResult2>() {
            @Override
            public void call(FollowResult2 result)
            {
                this.handleUnfollowResult(result);
            }

            public void handleUnfollowResult(FollowResult2 result)
            {
                if ((result != null) && ((result.isSuccess()) || (result.getErrorCode() == 31709))) {
                    if (PlaylistPostGuideSubFragment.this.adapter != null) {
                        PlaylistPostGuideSubFragment.this.adapter.updateItemState(userId, false);
                    }
                    PlaylistPostGuideSubFragment.this.showSuccessedToast("已取消关注");
                    PostGuideStatistics.trackPostResult(PlaylistPostGuideSubFragment.this, PlaylistPostGuideSubFragment.this.entranceSource, userId, false);
                } else {
                    PlaylistPostGuideSubFragment.this.showFailToast("取消关注失败");
                }
                PlaylistPostGuideSubFragment.this.dismissProgressDialog();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error)
            {
                this.handleUnfollowError(error);
            }

            public void handleUnfollowError(Throwable error)
            {
                PlaylistPostGuideSubFragment.this.dismissProgressDialog();
                PlaylistPostGuideSubFragment.this.showFailToast("取消关注失败");
            }
        });
    }

    /**
     * Keeps rows in step with follow changes posted elsewhere: a count of 1 marks the user
     * followed, and any other count marks them unfollowed.
     */
    public void onEventMainThread(IdCountPair event)
    {
        if (event != null) {
            if (this.adapter != null) {
                this.adapter.updateItemState(event.getUserId(), event.getCount() == 1);
            }
        }
    }

    /**
     * The record's timestamp is passed as the user id, and a progress of 1 as followed.
     */
    public void onEventMainThread(ProgressRecord event)
    {
        if (event != null) {
            if (this.adapter != null) {
                this.adapter.updateItemState(event.getTimestamp(), event.getProgress() == 1);
            }
        }
    }

    /**
     * Loading, error and empty views are shown one at a time; these methods need initViews to have
     * run.
     */
    public void showLoading()
    {
        this.loadingView.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
    }

    public void showError()
    {
        this.loadingView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
    }

    public void showEmpty()
    {
        this.loadingView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Also refreshes and shows the list; a response handler may switch to the empty or error view
     * right after.
     */
    public void showContent()
    {
        this.loadingView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        this.adapter.notifyDataSetChanged();
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false here, so insertGroupHeader never runs for this page unless a subclass
     * overrides this.
     */
    public boolean shouldInsertGroupHeader()
    {
        return false;
    }

    /**
     * Passed to the business view, to refreshState and to bindState, so all three refer to the
     * same page.
     */
    public String getSourceTag()
    {
        return "contribute_ret";
    }
}
