/*
 * Follow tab of the music circle, which lists entries from followed users with a
 * recommended-friends header on top. A visible hint shows logged-out users a delayed login screen;
 * for logged-in users it triggers the first load or, with the circle switch on, a reload.
 * Event-bus handlers update the loaded rows in place: comments are added or removed, follow states
 * are stored, and rows are removed after an unfollow. Follow work runs in Rx chains, with the DB
 * and network part on the io scheduler and the list edits on the main thread. Every chain is kept
 * in subscriptions, which is cleared in onDestroyView.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.musiccircle.Utils.DynamicActionUtils;
import com.zaltatro.android.musiccircle.bean.FollowResult;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.dynamic.MusicZoneFollowAdapter;
import com.zaltatro.android.musiccircle.event.LongIntMapHolder;
import com.zaltatro.android.musiccircle.event.MusicZoneCommentEvent;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.userCenter.contacts.ContactsSection;
import com.zaltatro.android.userCenter.presenter.UserPresenter;
import com.zaltatro.android.userCenter.presenter.UserPresenterImpl;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.FollowDbHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.android.musiccircle.event.CircleSwitchSetting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 关注页fragment
 */
@FragmentId(id = 185366844)
public class MusicZoneFollowFragment extends MusicZoneMediaBaseFragment {

    /**
     * Recommended-friends header, built lazily in initRecommend; it is nulled when its listener
     * clears the contacts or when the view is destroyed.
     */
    private ContactsSection recommendLoader;
    /**
     * Loads items into recommendLoader and performs follows from it; it is detached and nulled
     * together with the loader.
     */
    private UserPresenter recommendPager;
    /**
     * Collects each Rx subscription started by the follow handlers and is cleared in
     * onDestroyView.
     */
    private SubscriptionManager2 subscriptions;
    /**
     * Replaced wholesale by each LongIntMapHolder event, and stays null until one arrives.
     */
    HashMap<Long, Integer> followStates;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listHelper = new MusicZoneFollowAdapter(this);
        isViewReady = true;
        subscriptions = SubscriptionManager2.create();
        // Forces the visibility hint in any of four cases: follow-first applies, last tab index is
        // 1 while logged in, circle switch on while logged in, or the unread count is above zero.
        // The last case alone, when logged out, leads to the login prompt.
        if (DynamicActionUtils.shouldShowFollowFirst() || (UserPrefs.isLoggedIn() && 1 == SettingPreferences.getInstance().getMusicZoneLastTabIndex()) || (UserPrefs.isLoggedIn() && CircleSwitchSetting.isCircleSwitchOn()) || SettingPreferences.getInstance().getMusicZoneUnreadCount() > 0) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logged-out path: login opens 120 ms later via runWhenReady, and the early return skips
        // both loading and the FOLLOW_TAB_SHOW trace; with no view it still returns, but shows no
        // prompt.
        if (isVisibleToUser && isViewReady && !UserPrefs.isLoggedIn()) {
            if (getView() != null) {
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runWhenReady(new Runnable() {
                            @Override
                            public void run() {
                                KGSystemUtil.startLoginFragment(getActivity(), true, "其他");
                            }
                        });
                    }
                }, 120L);
            }
            return;
        } else if (isVisibleToUser && isViewReady && needFirstLoad) {
            ApmManager.getInstance().begin("41047");
            loadFirstPage();
        } else if (isVisibleToUser && isViewReady && CircleSwitchSetting.isCircleSwitchOn()) {
            reloadData();
        }
        // Reached only by logged-in users, because the logged-out branch returns above.
        if (isVisibleToUser && isViewReady) {
            BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.FOLLOW_TAB_SHOW));
        }
    }

    @Override
    protected void loadFirstPage() {
        super.loadFirstPage();
        loadRecommendSection();
        // Cleared after the base load and recommend section start, so later visible hints can only
        // take the reload branch.
        needFirstLoad = false;
    }

    /****
     * 添加评论/删除评论
     * @param event
     */
    public void onEventMainThread(MusicZoneCommentEvent event) {
        // With no adapter yet, the event is ignored, including its trace.
        if (listAdapter == null) {
            return;
        }

        if (TextUtils.isEmpty(event.comment.replyId)) {
            BackgroundServiceUtil.trace(EasyTraceEvent.COMMENT_EVENT_WITHOUT_REPLY);
        } else {
            BackgroundServiceUtil.trace(EasyTraceEvent.COMMENT_EVENT_WITH_REPLY);
        }
        List<MusicZoneBean> datas;
        datas = listAdapter.getDatas();
        for (MusicZoneBean data : datas) {
            // Matches by dynamicId when the event's is positive, or by the row's positive topicId.
            // For example, an event with dynamicId 0 and topicId 7 matches a row whose topicId is
            // 7. Only the first matching row is updated.
            if ((event.dynamicId > 0 && data.dynamicID == event.dynamicId) || (data.topicId > 0 && data.topicId == event.topicId)) {
                // Copies the topic id onto the row so later events can match it by topic.
                data.topicId = event.topicId;
                if (event.isDelete) {
                    // Removes only the first loaded comment with the same id; commentCount still
                    // drops by one when the comment was not among the loaded ones.
                    for (Iterator<CommentEntity> it = data.comments.iterator(); it.hasNext();) {
                        CommentEntity comment = it.next();
                        if (comment.id.equals(event.comment.id)) {
                            it.remove();
                            break;
                        }

                    }

                    data.commentCount--;
                } else {
                    // A new comment goes to the front of the row's comment list.
                    data.comments.add(0, event.comment);
                    data.commentCount++;
                }

                refreshList();
                break;
            }
        }
    }

    public void onEventMainThread(LongIntMapHolder followStatesEvent){

        if (followStatesEvent == null) {
            return;
        }
        // Keeps the event's map by reference; getFollowStates hands out that same map.
        followStates = followStatesEvent.map;

    }

    public HashMap<Long, Integer> getFollowStates(){
        return followStates;
    }

    /***
     * 取消关注
     * @param pair
     */
    public void onEvent(IdCountPair pair) {
        if (pair == null) {
            return;
        }
        // An index of 1 or 3 yields false: no DB change, no list change and no dialog dismissal.
        // Any other index, such as 2, deletes the follow record and removes the user's rows.
        final long userId = pair.getUserId();
        final int index = pair.getIndex();
        // observeOn(io) before map moves the DB deletion off the main thread; the second observeOn
        // brings the list edit back to it.
        Subscription subscription = Observable.just((Object) null).observeOn(Schedulers.io())
                .map(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        boolean success = !(index == 1 || index == 3);
                        if (success) {
                            //db操作 取消关注
                            FollowDbHelper.deleteFollow(userId);
                        }
                        return success;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (success) {
                            dismissProgressDialog();
                            List<MusicZoneBean> datas = getListAdapter().getDatas();
                            // Removes every row by this user, not just the first.
                            for (Iterator<MusicZoneBean> it = datas.iterator(); it.hasNext();) {
                                MusicZoneBean data = it.next();
                                if (data.userid == userId) {
                                    it.remove();
                                }
                            }
                            refreshList();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void onItemChanged(final long userid, final int followState) {
        changeFollowState(userid, followState);
    }

    public void changeFollowState(final long userid, final int followState) {
        // A user id of 0 is ignored without starting any work.
        if (userid == 0) {
            return;
        }
        Subscription subscription = Observable.just((Object) null).observeOn(Schedulers.io())
                .map(new Func1<Object, FollowResult>() {
                    @Override
                    public FollowResult call(Object o) {
                        // The follow toggle runs on the io thread; only a result whose fResult
                        // reports success deletes the local follow record.
                        FollowResult followResult = DynamicActionUtils.toggleFollow(userid, followState, 0);
                        if (followResult != null && followResult.fResult != null && followResult.fResult.isSuccess()) {
                            FollowDbHelper.deleteFollow(userid);
                        }
                        return followResult;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult>() {
                    @Override
                    public void call(FollowResult followResult) {
                        dismissProgressDialog();
                        // A null or failed result leaves the list untouched; the dialog has
                        // already been dismissed above.
                        if (followResult == null || followResult.fResult == null || !followResult.fResult.isSuccess()) {
                            return;
                        }
                        for (Iterator<MusicZoneBean> it = getListAdapter().getDatas().iterator(); it.hasNext();) {
                            MusicZoneBean bean = it.next();
                            if (bean.userid == userid) {
                                it.remove();
                            }
                        }
                        refreshList();
                        // When no rows remain, the page switches to state 1.
                        if (getListAdapter().getDatas() == null || getListAdapter().getDatas().size() < 1) {
                            showPageState(1);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        // Errors also dismiss the dialog, so it does not stay on screen after a
                        // failed request.
                        dismissProgressDialog();
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public MusicZoneContracts.MusicZoneListPresenter getListPresenter() {
        // Returns no list presenter; the list is driven through listHelper instead.
        return null;
    }

    @Override
    protected int getPageType() {
        return 1;
    }

    @Override
    public boolean needShowLoading() {
        // Loading is shown until listHelper reports that it has loaded.
        return !listHelper.hasLoaded();
    }

    @Override
    protected String getEmptyGuideText() {
        return "加多几个好友，不要听一个人的歌";
    }

    @Override
    public DelegateFragment getDelegateFragment() {
        return this;
    }

    @Override
    protected void loadRecommendSection() {
        initRecommend();
    }

    /***
     * 推荐好友
     */
    private void initRecommend() {
        // Built once per view; onClearContacts nulls both fields, so the next call builds a fresh
        // loader and pager.
        if (recommendLoader == null) {
            recommendLoader = new ContactsSection(getContext(), getKGPullListDelegate().getListView(),
                    "音乐圈/推荐好友");
            recommendLoader.setListener(new ContactsSection.ContactsListener() {

                @Override
                public void onClearContacts() {
                    if (recommendPager != null) {
                        recommendPager.detach();
                    }
                    if (listAdapter != null) {
                        listAdapter.removeHeaderSection();
                    }
                    recommendLoader = null;
                    recommendPager = null;
                }

                @Override
                public void onVisibilityChanged(boolean visible) {
                    if (visible && listAdapter != null) {
                        // The header is added only when the section turns visible and an adapter
                        // exists.
                        listAdapter.addHeaderSection(recommendLoader);
                    }
                }

                @Override
                public void onFollowResult(boolean success, String msg) {
                    if (success) {
                        showSuccessedToast(msg);
                    } else {
                        showFailToast(msg);
                    }
                }

                @Override
                public void onFollow(long userId) {
                    // Network and online-mode checks run before the progress dialog is shown;
                    // onRefreshed dismisses it.
                    if (!MusicStoreUtils.checkNetwork(getContext()))
                        return;

                    if (!UserPrefs.isOnlineMode()) {
                        DisplayUtils.showOfflineModeTip(getActivity());
                        return;
                    }
                    showProgressDialog();

                    if (recommendPager != null) {
                        recommendPager.follow(1, userId);
                        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
                                EasyTraceEvent.RECOMMEND_FRIEND_FOLLOW));
                    }
                }

                @Override
                public void onUnfollow(long userId) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
                            EasyTraceEvent.RECOMMEND_FRIEND_OPEN));
                    // Opens the user center for the tapped user with source 0 and a forced new
                    // instance.
                    Bundle data = new Bundle();
                    data.putLong("guest_user_id", userId);
                    data.putInt("source", 0);
                    data.putString("user_info_source_page", "音乐圈好友推荐");
                    data.putBoolean("flag_new_instance", true);
                    NavigationUtils.openUserCenter((AbsFrameworkFragment)MusicZoneFollowFragment.this, data);
                }

                @Override
                public void onRefreshed() {
                    dismissProgressDialog();
                }
            });
        }

        // The pager wraps the current loader; loadItems(1, 20) runs on every call, even when both
        // already exist.
        if (recommendPager == null) {
            recommendPager = new UserPresenterImpl(recommendLoader);
        }
        recommendPager.loadItems(1, 20);

    }

    @Override
    public void onDestroyView() {
        // Detaches the pager and clears subscriptions before the base teardown, then drops both
        // recommend references.
        if (recommendPager != null) {
            recommendPager.detach();
        }
        if (subscriptions != null) {
            subscriptions.clear();
        }
        recommendLoader = null;
        recommendPager = null;
        super.onDestroyView();
    }
}
