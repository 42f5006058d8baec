/*
 * Shows a list of ListenUser items with follow buttons and links to each user's page, and keeps
 * followedUserIds, the ids the current user follows. A RecommendEvent of type 256 reloads that set
 * from the follow list, marks matching users in pendingList as followed and applies the list again
 * through setData; type 257 clears the set. onFollowClick makes the change through
 * changeFollowState and then posts ActionRecord, which onEventMainThread also receives to update
 * followedUserIds and redraw. setData posts a RecommendEvent of type 2 each time.
 */
package com.zaltatro.android.app.player.recommend;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.recommend.entity.OtherListenData;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.UserCenterStatistics;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.e_2;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.k;
import rx.schedulers.Schedulers;

public class OtherListenView extends FrameLayout {

    AbsFrameworkFragment fragment;
    private KGRecyclerView recyclerView;
    TextView emptyView;
    List<OtherListenData.ListenUser> dataList;
    private OtherListenAdapter adapter;
    private View progressView;
    public boolean loading = false;
    public boolean multiLoading = false;
    /**
     * False from the moment a reload starts or the set is cleared, and true once the follow list
     * has completed.
     */
    public boolean dataLoaded = false;
    /**
     * The last list passed to setData, even if null or empty, kept so the follow-list reload can
     * mark followed users and apply it again.
     */
    private List<OtherListenData.ListenUser> pendingList;
    /**
     * Filled by loadRelatedUsers, added to or removed from by onEventMainThread, and cleared on
     * event type 257.
     */
    public ArrayList<Long> followedUserIds = new ArrayList<>();

    public OtherListenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtherListenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Posts the type 2 event first; this view's own subscriber ignores that type, so the setData
     * call from the reload's completion does not start another reload. A null or empty list clears
     * the adapter and hides the list.
     */
    public void setData(List<OtherListenData.ListenUser> data) {
        postRefreshEvent();
        pendingList = data;
        loading = false;
        dataList = null;
        progressView.setVisibility(GONE);
        if (data != null && data.size() > 0) {
            dataList = data;
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(VISIBLE);
            recyclerView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
            adapter.clearData();
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(GONE);
        }
        recyclerView.smoothScrollToPosition(0);
    }

    public void postRefreshEvent() {
        EventBus.getDefault().post(new RecommendEvent(2));
    }


    public void openUserCenter(OtherListenData.ListenUser userInfo) {
        Bundle arguments = new Bundle();
        long userId = 0;
        // A userId that is null or not a decimal number leaves 0 as guest_user_id instead of
        // throwing.
        try {
            userId = Long.valueOf(userInfo.userId);
        } catch (NumberFormatException e) {
        }
        arguments.putLong("guest_user_id", userId);
        arguments.putInt("source", 0);
        arguments.putString("user_info_source_page", "播放页/关联推荐/正在听这首歌的用户");
        arguments.putBoolean("flag_new_instance", true);
        // Opened through FragmentLauncher, so the bound fragment is not needed here.
        FragmentLauncher.startFragment(NewestUserCenterMainFragment.class, arguments);
    }

    // Loads the ids of the users the current user follows, then marks them in the pending list
    private void loadRelatedUsers() {
        // The Func1 steps in turn check that the user id is positive, fetch the follow list, check
        // that it holds users, and hand those users on. The chain is given Schedulers.io() and
        // later AndroidSchedulers.mainThread(), and the subscriber adds each user's id to
        // followedUserIds.
        e_2.a(UserPrefs.getValidUserId())
                .b(Schedulers.io())
                .b(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        return aLong > 0;
                    }
                })
                .d(new Func1<Long, FriendListResult>() {
                    @Override
                    public FriendListResult call(Long aLong) {
                        return new FollowListProtocol().getFollowList(0, 0, "PlayViewRelatedRec");
                    }
                })
                .b(new Func1<FriendListResult, Boolean>() {
                    @Override
                    public Boolean call(FriendListResult rsp) {
                        return rsp != null && rsp.getUserList() != null && rsp.getUserList().size() > 0;
                    }
                })
                .c(new Func1<FriendListResult, e_2<RoomUser>>() {
                    @Override
                    public e_2<RoomUser> call(FriendListResult rsp) {
                        return e_2.a(rsp.getUserList());
                    }
                })
                .a(AndroidSchedulers.mainThread())
                .b(new k<RoomUser>() {
                    @Override
                    public void onNext(RoomUser user) {
                        addUser(user);
                    }

                    @Override
                    public void onCompleted() {
                        // Marks each pending user whose id is in followedUserIds, then calls
                        // setData again so the adapter shows the marks; with no pending list only
                        // dataLoaded changes.
                        dataLoaded = true;
                        if (pendingList != null) {
                            for (OtherListenData.ListenUser song : pendingList) {
                                // The ListenUser id string must parse as a decimal long for this
                                // lookup.
                                if (followedUserIds.contains(Long.parseLong(song.userId))) {
                                    song.followed = true;
                                }
                            }
                            setData(pendingList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are printed only when debug logging is on.
                        if (DebugLog.isEnabled())
                            e.printStackTrace();
                    }

                    private void addUser(RoomUser user) {
                        followedUserIds.add(user.getUserIdNum());
                    }
                });
    }

    public String getMusicZoneUrl(long userId) {
        return MusicZoneUtils.getMusicZoneUrl(userId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private FollowResult2 changeFollowState(long userId, int currState) {
        FollowResult2 changeResult;
        // States 1 and 3, which this class treats as followed, take this branch. On success 1
        // becomes 0 and 3 becomes 2, and an IdCountPair with 1 as its second value is posted.
        if (currState == 1 || currState == 3) {
            changeResult = new UserRelationFetcher().fetchUserRelation(0, userId);
            if (changeResult != null && changeResult.isSuccess()) {
                int newRelationState = (currState == 1 ? 0 : 2);
                changeResult.setRelationType(newRelationState);
                EventBus.getDefault().post(new IdCountPair(userId, 1, newRelationState));
                RelationshipEntity relation = new RelationshipEntity();
                relation.userId = userId;
                relation.relation = newRelationState;
                StrangerMsgHelper.addStranger(relation);
                EventBus.getDefault().post(new UnreadEvent(true));
            }
            // Reported under 42124 whether the result is null, failed or successful.
            UserCenterStatistics.reportResult("42124", changeResult);
            return changeResult;
        }

        changeResult = new UserFollowManager().follow(0, userId);
        if (changeResult != null && changeResult.isSuccess()) {
            // A server relation of 1 becomes 3 and any other becomes 1; the IdCountPair here
            // carries 2 as its second value.
            int newRelation = (changeResult.getRelationType() == 1 ? 3 : 1);
            changeResult.setRelationType(newRelation);
            EventBus.getDefault().post(new IdCountPair(userId, 2, newRelation));
            RelationshipEntity relation = new RelationshipEntity();
            relation.userId = userId;
            relation.relation = newRelation;
            StrangerMsgHelper.addStranger(relation);
            EventBus.getDefault().post(new UnreadEvent(true));
        }
        UserCenterStatistics.reportResult("42124", changeResult);
        return changeResult;
    }


    public void onFollowClick(final TextView followTxt, final OtherListenData.ListenUser item, final boolean currFollow) {
        // The fully qualified name picks musicfees.MusicFeeUtils, not the imported
        // check.MusicFeeUtils.
        if (com.zaltatro.framework.musicfees.MusicFeeUtils.isClickBlocked())
            return;

        // Each guard ends the click: no network shows a toast, and a logged-out user is sent to
        // the login page.
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            ToastUtils.show(getContext(), R.string.b2u);
            return;
        }

        if (!UserPrefs.isLoggedIn()) {
            DisplayUtils.showLoginPage(getContext());
            return;
        }

        // Statistics differ by direction: a click on a followed user reports 42124, otherwise a
        // trace task with the follow-click key is dispatched.
        if (currFollow) {
            UserCenterStatistics.reportClick("42124");
        } else {
            TaskDispatcher.dispatch(new EasyTraceTask(getContext(), StatisticsKeys.PLAYER_FOLLOW_CLICK)
                    .setFo("播放页/关联推荐/正在听这首歌的用户"));
        }

        e_2.a((Object) null)
                .a(Schedulers.io())
                .d(new Func1<Object, FollowResult2>() {
                    @Override
                    public FollowResult2 call(Object arg) {
                        // currFollow maps to state 1 or 0, so changeFollowState takes its followed
                        // branch only when currFollow is true.
                        return changeFollowState(Long.parseLong(item.userId), currFollow ? 1 : 0);
                    }
                }).a(AndroidSchedulers.mainThread())
                .b(new Action1<FollowResult2>() {
                    @Override
                    public void call(FollowResult2 result) {
                        // A failed non-null result shows an error toast chosen from its code and
                        // follow status; a null result shows nothing.
                        if (result != null && result.isSuccess()) {
                            EventBus.getDefault().post(new ActionRecord(0, Long.parseLong(item.userId), result.getFollowStatus()));
                            onFollowStateChanged(Long.parseLong(item.userId), result.getFollowStatus());
                        } else {
                            if (result != null)
                                showFollowError(result.getErrorCode(), result.getFollowStatus());
                        }
                    }
                });
    }

    private void showToast(String content, int res) {
        CustomToast.showCustomIconToast(getContext(), res, content, 0).show();
    }

    private void showFollowError(int code, int currState) {
        // No toast is shown once the host fragment is gone or was never bound.
        if (fragment == null || !fragment.isAlive()) {
            return;
        }
        // A status outside 1 and 3 selects the follow-failure messages, one per listed code plus a
        // fallback. Status 1 or 3 selects the unfollow-failure messages, where only 20001 is
        // singled out.
        if (currState != 1 && currState != 3) {
            if (code == 31701) {
                showToast("由于对方设置，你无法对ta进行关注", R.drawable.doy);
            } else if (code == 31704) {
                showToast("你已经拉黑ta了，无法再关注", R.drawable.doy);
            } else if (code == 31703) {
                showToast("你关注的用户数已超过上限", R.drawable.doy);
            } else if (code == 31712) {
                showToast("对方的粉丝数已超过上限", R.drawable.doy);
            } else if (code == 20001) {
                showToast("网络繁忙, 请重试", R.drawable.doy);
            } else if (code == 31702) {
                showToast("你已经关注ta了", R.drawable.doy);
            } else {
                showToast("关注失败", R.drawable.doy);
            }
        } else {
            if (code == 20001) {
                showToast("网络繁忙, 请重试", R.drawable.doy);
            } else {
                showToast("取消关注失败", R.drawable.doy);
            }
        }
    }

    private void onFollowStateChanged(long userId, int followStatus) {
        // Posted before the fragment check, so listeners, including onEventMainThread, hear of the
        // change even when no toast can be shown.
        EventBus.getDefault().post(new ActionRecord(0, userId, followStatus));
        if (fragment == null || !fragment.isAlive()) {
            return;
        }
        // Status 1 or 3 shows the followed toast; any other status shows the unfollowed toast.
        if (followStatus == 1 || followStatus == 3) {
            showToast("关注成功", R.drawable.dp0);
        } else {
            showToast("已取消关注", R.drawable.dp0);
        }
    }

    /**
     * EventBus delivers this on the main thread. getCount carries the follow status: 1 or 3 adds
     * the id, and anything else removes it.
     */
    public void onEventMainThread(ActionRecord actionRecord) {
        if (actionRecord == null) {
            return;
        }

        long userId = actionRecord.getId();
        int status = actionRecord.getCount();
        if (status == 1 || status == 3) {
            followedUserIds.add(userId);
        } else {
            // Long.valueOf makes this call remove(Object), which removes the first matching id,
            // rather than remove(int), which would treat the id as an index.
            followedUserIds.remove(Long.valueOf(userId));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * EventBus delivers this on a background thread. Only types 256 and 257 act here; types 1 and
     * 2, posted by the list views, are ignored.
     */
    public void onEventBackgroundThread(RecommendEvent event) {
        switch (event.type) {
            case 256:
                dataLoaded = false;
                loadRelatedUsers();
                break;

            case 257:
                dataLoaded = false;
                followedUserIds.clear();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    public void setMultiLoading(boolean multiLoading) {
        this.multiLoading = multiLoading;
    }
}
