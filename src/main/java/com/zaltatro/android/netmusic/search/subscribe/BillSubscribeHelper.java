/*
 * Marks singers in search results as followed or not, and lets the user follow or unfollow them
 * while keeping list items, the adapter and other screens in step. refreshFollowState loads the
 * followed list on the io scheduler. It uses the server reply when that reply says the list
 * changed and the local database otherwise, then applyFollowFlags sets each item's flag on the
 * main thread. subscribeBill and confirmUnsubscribeBill send the request off the main thread,
 * update the item and adapter on success, and call postSubscribeEvents so listeners elsewhere hear
 * of the change. Each Rx chain is added to the caller's SubscriptionManager2.
 */
package com.zaltatro.android.netmusic.search.subscribe;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.mymusic.MyMusicSyncHelper;
import com.zaltatro.android.netmusic.bills.SingerFocusHelper;
import com.zaltatro.android.netmusic.bills.singer.event.SingerBillsRequest;
import com.zaltatro.android.userCenter.FollowedSingerResult;
import com.zaltatro.android.userCenter.UserCenterUpdateEvent;
import com.zaltatro.android.userCenter.event.UserFollowChangeEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.FollowedSingerDb;
import com.zaltatro.common.userCenter.FollowedSingerInfo;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.framework.netmusic.bills.singerfollow.FollowSinger;
import com.zaltatro.framework.netmusic.bills.singerfollow.UnfollowSinger;
import com.zaltatro.framework.netmusic.entity.SearchItemData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 搜索结果中歌手[关注]辅助方法
 *
 */

public class BillSubscribeHelper {
    //最近一次加载关注列表时的用户id
    public static long lastUserId = -1L;

    /**
     * 刷新关注状态
     *
     * @param itemList     需要设置关注状态的列表项
     * @param adapter      ListAdapter
     * @param subscription {@link SubscriptionManager2#add(Subscription)}
     */
    public static void refreshFollowState(final ArrayList<SearchItemData> itemList, final AbstractKGAdapter adapter,
                                          SubscriptionManager2 subscription) {
        ArrayList<SearchItemData> items = itemList;

        // A logged-out user gets no request, and the items keep whatever flags they already have.
        if (!UserPrefs.isLoggedIn()) {
            return;
        }

        // With a null or empty list there is nothing to mark, so no network or database work is
        // started.
        if (items == null || items.size() == 0) {
            return;
        }


        // The chain goes into the caller's manager so it can be unsubscribed with the caller's
        // other work. The fetch runs on the io scheduler and the result is applied on the main
        // thread, where the adapter may be touched.
        subscription.add(
                Observable.just((Object) null)
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<Object, ArrayList<FollowedSingerInfo>>() {
                            @Override
                            public ArrayList<FollowedSingerInfo> call(Object o) {
                                long userId = UserPrefs.getUserId();
                                // The stored followed-singer version is sent with the request,
                                // whereas postSubscribeEvents asks with 0.
                                int deviceId = PreferenceManager2.getInstance().getFollowedSingerVersion();
                                FollowedSingerResult followListResponse = new MyMusicSyncHelper().fetchFollowedSingers(deviceId);

                                // This is recorded before the reply is checked, so it names the
                                // user of the latest load attempt even when the server reply is
                                // unusable and the local copy is used.
                                lastUserId = userId;
                                // The server list is used only when status and updateFlag both
                                // equal 1. For example, status 1 with updateFlag 0, or a null
                                // response, falls through to the local database.
                                if (followListResponse != null &&
                                        followListResponse.getStatus() == 1 &&
                                        followListResponse.getUpdateFlag() == 1) {
                                    return followListResponse.getSingers();
                                }

                                //取不到时从本地读取已关注列表
                                return FollowedSingerDb.loadFollowedSingers(userId);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ArrayList<FollowedSingerInfo>>() {
                            @Override
                            public void call(ArrayList<FollowedSingerInfo> followedSingerInfos) {
                                // items is the caller's own list, so the flags are written into
                                // the caller's objects, and the adapter shown to the user reflects
                                // them.
                                applyFollowFlags(followedSingerInfos, items, adapter);
                            }
                        }));
    }

    /**
     * 用已关注的歌手对列表置关注状态
     *
     * @param followedSingerInfos 已关注的歌手
     * @param items               列表项
     * @param adapter             adapter
     */
    public static void applyFollowFlags(ArrayList<FollowedSingerInfo> followedSingerInfos, ArrayList<SearchItemData> items, AbstractKGAdapter adapter) {
        ArrayList<FollowedSingerInfo> infos = followedSingerInfos;

        // A null followed list returns before any item is touched. Existing true flags
        // are not cleared and the adapter is not notified.
        if (infos == null) {
            return;
        }

        if (items == null || items.size() == 0) {
            return;
        }

        // Each item is reset to false first, so a singer missing from the followed list loses an
        // old mark. For example, items with singer ids 5 and 7 checked against followed [7] end
        // with 5 false and 7 true. The inner loop has no break, so a duplicate followed entry only
        // sets true again, and the work is items times followed entries.
        for (int i = 0; i < items.size(); i++) {
            SearchItemData item = items.get(i);
            item.setFollowed(false);
            for (int j = 0; j < infos.size(); j++) {
                FollowedSingerInfo info = infos.get(j);
                if (item.getSingerId() == info.getSingerId()) {
                    item.setFollowed(true);
                }
            }
        }
        // A single notify after every flag is set makes the list redraw once.
        adapter.notifyDataSetChanged();
    }

    /**
     * 关注歌手
     *
     * @param item         item
     * @param adapter      adapter
     * @param subscription {@link SubscriptionManager2#add(Subscription)}
     * @param statEvent    {@link StatisticsEvent}
     */
    public static void subscribeBill(final SearchItemData item, final AbstractKGAdapter adapter,
                                     SubscriptionManager2 subscription, final StatisticsEvent statEvent) {
        // observeOn(io) placed before map moves the follow request onto the io scheduler, and the
        // second observeOn brings the reply back to the main thread.
        subscription.add(
                Observable.just((Object) null)
                        .observeOn(Schedulers.io())
                        .map(new Func1<Object, FollowResult2>() {
                            @Override
                            public FollowResult2 call(Object o) {
                                FollowSinger followSinger = new FollowSinger(KGCommonApplication.getContext());
                                return followSinger.followSinger(item.getSingerId());
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<FollowResult2>() {

                            @Override
                            public void call(FollowResult2 followResult) {
                                onFollowResult(followResult);
                            }

                            private void onFollowResult(FollowResult2 result) {
                                // A null result counts as a failure and leaves the item's flag
                                // untouched.
                                if (result != null && result.isSuccess()) {
                                    item.setFollowed(true);
                                    adapter.notifyDataSetChanged();
                                    SingerFocusHelper.showFocusSuccessToast(KGCommonApplication.getContext());
                                    // The events are posted only after the local flag and the list
                                    // are updated. statEvent may be null and is reported only on
                                    // success.
                                    postSubscribeEvents(item.getSingerId(), UserPrefs.getUserId(), true);
                                    if (statEvent != null) {
                                        StatisticsReporter.report(statEvent);
                                    }
                                } else {
                                    // true marks this toast as a follow failure; the unfollow path
                                    // passes false to the same helper.
                                    SingerFocusHelper.showFocusFailureToast(KGCommonApplication.getContext(), true);
                                }
                            }
                        }));
    }

    /**
     * 确认后取消关注歌手
     *
     * @param item         item
     * @param fragment     fragment
     * @param adapter      adapter
     * @param subscription {@link SubscriptionManager2#add(Subscription)}
     * @param statEvent    {@link StatisticsEvent}
     */
    public static void confirmUnsubscribeBill(final SearchItemData item, final DelegateFragment fragment, final AbstractKGAdapter adapter,
                                              final SubscriptionManager2 subscription,
                                              final StatisticsEvent statEvent) {
        // Nothing is sent until the user confirms, and a negative click only dismisses the dialog.
        final BaseDialog2 dialog = SingerFocusHelper.createDefaultUnfocusDialog(fragment.getContext());
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                // The singer id is read when the user confirms, not when the dialog is built, and
                // is boxed to start the chain. The request runs on io and the reply is handled on
                // the main thread.
                Subscription unfollowSubscription = Observable.just(Integer.valueOf(item.getSingerId()))
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<Integer, FollowResult2>() {

                            @Override
                            public FollowResult2 call(Integer singerId) {
                                UnfollowSinger unfollowSinger = new UnfollowSinger(KGCommonApplication.getContext());
                                return unfollowSinger.unfollowSinger(singerId);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<FollowResult2>() {
                            @Override
                            public void call(FollowResult2 followResult) {
                                onUnfollowResult(followResult);
                            }

                            private void onUnfollowResult(FollowResult2 result) {

                                // Success here means a code of 1, while the follow path asks
                                // isSuccess. Any other code, including a null result, shows the
                                // failure toast and keeps the item marked as followed.
                                if (result != null && result.getCode() == 1) {
                                    item.setFollowed(false);
                                    SingerFocusHelper.showUnfocusSuccessToast(KGCommonApplication.getContext());
                                    adapter.notifyDataSetChanged();
                                    postSubscribeEvents(item.getSingerId(), UserPrefs.getUserId(), false);
                                    if (statEvent != null) {
                                        StatisticsReporter.report(statEvent);
                                    }
                                } else {
                                    SingerFocusHelper.showFocusFailureToast(KGCommonApplication.getContext(), false);
                                }
                            }
                        });
                // The chain is added to the manager only at confirm time, so a dialog that is
                // cancelled leaves no subscription behind.
                subscription.add(unfollowSubscription);

            }
        });
        dialog.show();
    }

    /**
     * 发送关注相关的事件
     *
     * @param singerId   singerId
     * @param userId     userId
     * @param isFollowed isFollowed
     */
    public static void postSubscribeEvents(final int singerId, final long userId, final boolean isFollowed) {
        // All follow-up work runs on the background executor, so the network call and the event
        // posts stay off the calling main thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The followed list is fetched again with 0 as the version, where
                // refreshFollowState sends the stored value, before any event is posted.
                new MyMusicSyncHelper().fetchFollowedSingers(0);

                //在后台线程发送关注状态变化事件
                EventBus.getDefault().post(new UserFollowChangeEvent(singerId, userId, isFollowed));

                // The second event carries the singer id, the new follow state and a refresh flag
                // for SingerBillsRequest listeners.
                SingerBillsRequest event = new SingerBillsRequest(true);
                event.setSingerId(singerId);
                event.setFollow(isFollowed);
                event.setRefresh(true);
                EventBus.getDefault().post(event);

                // The last event is a user-center update flagged as updated, sent after the other
                // two.
                UserCenterUpdateEvent updateEvent = new UserCenterUpdateEvent(true);
                updateEvent.setUpdated(true);
                EventBus.getDefault().post(updateEvent);
            }
        });
    }

}
