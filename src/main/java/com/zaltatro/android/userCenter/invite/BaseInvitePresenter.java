/*
 * Presents contact-invite data to a FriendView and runs follow actions for it. It registers with
 * the shared ContactInviteManager as a sync listener when constructed. loadData either starts a
 * contact upload or refresh, or reuses one already done, and showData reloads the list when a sync
 * ends. Single and batch follows run the network call on an io scheduler; then, on the main
 * thread, they update the contact entities, store the follow flags through ContactRegisterUserDao
 * and post EventBus events. Every Rx chain is added to the shared SubscriptionManager2, which
 * detachView clears along with the EventBus registration and the manager listener.
 */
package com.zaltatro.android.userCenter.invite;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.friend.FriendRemarkHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.collect.LatestOpusManager;
import com.zaltatro.android.userCenter.collect.PrivacyStatusManager;
import com.zaltatro.android.userCenter.event.FollowContactEvent;
import com.zaltatro.android.userCenter.event.NicknameEvent;
import com.zaltatro.android.userCenter.userinfo.UserInfoPrivacyUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.KtvOpusMessage;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.UserRelationEvent;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.contact.ContactRegisterUserDao;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.framework.database.contact.LocalContactEntity;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Subclasses supply the contact source (getContacts), the gate for follow requests (canRequest)
 * and the follow-success hooks (onUserFollowed, onFollowFinished).
 */
public abstract class BaseInvitePresenter implements InviteContract.InviteItem, ContactInviteManager.ContactSyncListener {

    /**
     * Comes from SubscriptionManager2.getInstance(); each Rx subscription started here is added to
     * it so detachView can clear them.
     */
    protected SubscriptionManager2 subscriptions;

    /**
     * Null until attachView is called; every async callback checks it for null before touching the
     * view.
     */
    protected InviteContract.FriendView currentView;

    /**
     * The listener is added at construction, not at attach, so onRefresh and onError can arrive
     * before a view is attached; only detachView removes it.
     */
    public BaseInvitePresenter() {
        subscriptions = SubscriptionManager2.getInstance();
        ContactInviteManager.getInstance().addListener(this);
    }

    /**
     * Read by showData, which copies its extraInfo onto the list entry with the same kgId and then
     * resets this field to null.
     */
    private LocalContactEntity follow;
    /**
     * Written on an io thread by loadFollowStatus from PrivacyStatusManager; it stays 0 until that
     * load finishes, and 0 is the value that also triggers the latest-works fetch.
     */
    private int recommendStatus = 0;

    public int getRecommendStatus() {
        return recommendStatus;
    }

    /**
     * Needed so onEventMainThread receives UserLoginEvent; attachView calls it and detachView
     * undoes it.
     */
    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Branches on the manager status. Status 1 waits for the pending sync to call onRefresh or
     * onError. Status 0 or 3 starts a sync. Status 2 shows the cached data at once and posts
     * ContactRefreshEvent. Any other status does nothing.
     */
    public void loadData() {
        DebugLog.info("invite", "loadData");
        // 状态：1 请求中；2 请求完成；0 / 3 未开始或出错
        if (ContactInviteManager.getInstance().getStatus() == 1) {
            if (DebugLog.DEBUG) {
                DebugLog.debug("invite friend", "hhhh 数据已经在请求，等待回调重新显示数据");
            }
        } else if (ContactInviteManager.getInstance().getStatus() == 0 || ContactInviteManager.getInstance().getStatus() == 3) {
            // Subclasses that return false from shouldLoadFromServer get refreshContacts instead
            // of uploadContacts.
            if (shouldLoadFromServer()) {
                ContactInviteManager.getInstance().uploadContacts();
            } else {
                ContactInviteManager.getInstance().refreshContacts();
            }
            if (DebugLog.DEBUG) {
                DebugLog.debug("invite friend", "hhhh 请求已经发生错误，或者还没开始请求，那么开始请求");
            }
        } else {
            if (ContactInviteManager.getInstance().getStatus() == 2) {
                showData();
                if (DebugLog.DEBUG) {
                    DebugLog.debug("invite friend", "hhhh 请求已经完成，直接显示数据");
                }
                // Posted only on the already-complete path, right after showData has been
                // scheduled.
                ContactRefreshEvent event = new ContactRefreshEvent();
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * The default of true makes loadData use uploadContacts; override it to use refreshContacts.
     */
    protected boolean shouldLoadFromServer() {
        return true;
    }

    /**
     * getContacts runs on an io thread and the result is rendered on the main thread. A null list,
     * an empty list or a thrown error all end in the empty view plus the bottom view.
     */
    public void showData() {
        DebugLog.info("invite", "showData");
        Subscription subscription = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, List<LocalContactEntity>>() {
                    @Override
                    public List<LocalContactEntity> call(Object object) {
                        // This runs inside map, on the io scheduler thread, before getContacts is
                        // called.
                        if (currentView != null) {
                            currentView.showInitLoading();
                        }
                        return getContacts();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<LocalContactEntity>>() {
                    @Override
                    public void call(List<LocalContactEntity> contacts) {
                        if (contacts == null || contacts.isEmpty()) {
                           if (currentView != null) {
                               currentView.showEmptyView();
                               currentView.showBottomView();
                           }
                        } else {
                            // A pending follow entity with extraInfo has that text copied to the
                            // first list entry with the same kgId, and follow is cleared so it is
                            // applied once. The list is shown in both branches.
                            if (follow != null && !TextUtils.isEmpty(follow.getExtraInfo())) {
                                 for (LocalContactEntity entity : contacts) {
                                     if (entity != null && entity.getKgUser() != null && entity.getKgUser().getKgId() == follow.getKgUser().getKgId()) {
                                         entity.setExtraInfo(follow.getExtraInfo());
                                         follow = null;
                                         break;
                                     }
                                 }
                                 if (currentView != null) {
                                     currentView.showContacts(contacts);
                                 }
                            } else {
                                if (currentView != null) {
                                    currentView.showContacts(contacts);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                       if (currentView != null) {
                           currentView.showEmptyView();
                           currentView.showBottomView();
                       }
                    }
                });
        subscriptions.add(subscription);
    }


    /**
     * Batch follow. The trace event is sent before any check, so it is recorded even when
     * canRequest fails or the list is empty.
     */
    public void followContacts(final List<LocalContactEntity> contacts) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.FOLLOW_ALL_CONTACTS));
        if (!canRequest()) {
            return;
        }
        if (CollectionUtils.isEmpty(contacts)) {
            return;
        }
        // Only non-null entries whose kgUser is not followed are sent. For example, ids 11 and 22
        // with 33 already followed build "11,22,", and the trailing comma is cut to give "11,22".
        String followUserIds = "";
        for (LocalContactEntity item : contacts) {
            if (item != null && item.getKgUser() != null && !item.getKgUser().isFollowed()) {
                followUserIds = followUserIds + item.getKgUser().getKgId() + ",";
            }
        }
        // Empty means each contact was null or already followed, so no request is made and no
        // loading indicator is shown.
        if (TextUtils.isEmpty(followUserIds)) {
            return;
        }
        followUserIds = followUserIds.substring(0, followUserIds.length() - 1);
        if (currentView != null) {
            currentView.showLoading();
        }
        Subscription subscription = Observable.just(followUserIds)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, BatchFollowProtocol.FollowBatchResult>() {
                    @Override
                    public BatchFollowProtocol.FollowBatchResult call(String s) {
                        return new BatchFollowProtocol().follow(s);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BatchFollowProtocol.FollowBatchResult>() {
                    @Override
                    public void call(final BatchFollowProtocol.FollowBatchResult result) {
                        if (currentView != null) {
                            currentView.hideLoading();
                        }
                        // ids collects the newly followed kgIds as a comma-terminated string for
                        // NicknameEvent, and followedIds holds the same ids for UserRelationEvent.
                        String ids = new String();
                        ArrayList<Long> followedIds = new ArrayList<>();
                        // A null or unsuccessful result only shows the server-error toast and
                        // changes no local state.
                        if (result != null && result.isSuccess()) {
                            if (result.failCount == 0) {
                                if (currentView != null) {
                                    currentView.showToast("已关注全部通讯录好友");
                                }
                            } else {
                                if (currentView != null) {
                                    currentView.showToast(result.successCount + "个好友关注成功，" + result.failCount + "个好友关注失败");
                                }
                            }
                            // Each contact still unfollowed locally is marked followed unless its
                            // kgId is in failedIds. Wrapping that list in commas makes the ",id,"
                            // test match whole ids: ",12,34," contains ",34," but not ",3,".
                            for (LocalContactEntity contact : contacts) {
                                if (contact != null && contact.getKgUser() != null && !contact.getKgUser().isFollowed()) {
                                    if (!TextUtils.isEmpty(result.failedIds)) {
                                        result.failedIds = "," + result.failedIds + ",";
                                        if (result.failedIds.contains("," + contact.getKgUser().getKgId() + ",")) {
                                            continue;
                                        }
                                    }
                                    long kgId = contact.getKgUser().getKgId();
                                    ids = ids + kgId + ",";
                                    followedIds.add(kgId);
                                    // The flags are set on the entity before the DAO calls, so the
                                    // stored rows for the current valid user get the new follow
                                    // and isNew values.
                                    contact.getKgUser().setIsNew(false);
                                    contact.getKgUser().setFollowStatus(true);
                                    contact.getKgUser().setFlagged(true);
                                    ContactRegisterUserDao.updateFollowStatus(contact.getKgUser(), UserPrefs.getValidUserId());
                                    ContactRegisterUserDao.updateIsNew(contact.getKgUser(), UserPrefs.getValidUserId());
                                }
                            }
                            // Receives the server's successCount, not the number of contacts
                            // updated in the loop above.
                            onFollowFinished(result.successCount);

                            if (ids != null && !ids.isEmpty()) {
                                NicknameEvent nicknameEvent = new NicknameEvent(ids);
                                EventBus.getDefault().post(nicknameEvent);
                            }
                            if (!followedIds.isEmpty()) {
                                UserRelationEvent.postUserListEvent(followedIds);
                            }
                            // followUser makes the same key reset after a single follow.
                            PreferenceManager2.getInstance()
                                    .setKey140Value(-1L);
                            // Posted with null here, whereas followUser posts the single followed
                            // contact.
                            FollowContactEvent event = new FollowContactEvent(null);
                            EventBus.getDefault().post(event);
                        } else {
                            if (currentView != null) {
                                currentView.showToast("服务器异常，关注失败");
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (currentView != null) {
                            currentView.hideLoading();
                            currentView.showToast("服务器异常，关注失败");
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Forwards both values for the current valid user id, with a fixed last argument of 1, on the
     * caller's thread.
     */
    public void sendInviteStat(int ivkStat, int inviteType) {
        UserInfoPrivacyUtil.updateSocialPrivacy(UserPrefs.getValidUserId(), ivkStat, inviteType, 1);
    }


    /**
     * 关注一个用户
     *
     * @param contact contact
     */
    public void followUser(final LocalContactEntity contact, final int followType) {
        if (!canRequest()) {
            return;
        }
        // A null contact or kgUser throws here and is turned into -1. That case, like a real kgId
        // of -1, returns without a request.
        long targetKgId;
        try {
            targetKgId = contact.getKgUser().getKgId();
        } catch (Exception e) {
            DebugLog.error(e);
            targetKgId = -1;
        }
        if (targetKgId == -1) {
            return;
        }
        if (currentView != null) {
            currentView.showLoading();
        }

        // Copied into a final local so the anonymous callbacks can use it, for example in
        // deleteItemById.
        final long targetId = targetKgId;

        Subscription subscription = Observable.just(targetId)
                .subscribeOn(Schedulers.io()).map(new Func1<Long, FollowResult2>() {
                    @Override
                    public FollowResult2 call(Long aLong) {
                        return new UserFollowManager().follow(followType, aLong);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult2>() {
                    @Override
                    public void call(FollowResult2 followResult2) {
                        if (currentView != null) {
                            currentView.hideLoading();
                        }
                        if (followResult2.isSuccess()) {
                            // 成功
                            contact.getKgUser().setIsNew(false);
                            contact.getKgUser().setFollowStatus(true);
                            contact.getKgUser().setFlagged(true);
                            String nickName = contact.getKgUser().getContactName();

                            // The contact name, cut to its first 10 characters, becomes extraInfo
                            // and the remark passed to FriendRemarkHelper; a 12-character name
                            // keeps characters 0 to 9. With an empty name, the existing extraInfo
                            // is used as the remark.
                            if (!TextUtils.isEmpty(nickName)) {
                                if (nickName.length() > 10) {
                                    nickName = nickName.substring(0, 10);
                                }
                                contact.setExtraInfo(nickName);
                            }
                            // 更新好友备注名
                            FriendRemarkHelper.updateRemark(null, contact.getKgUser().getKgId(), contact.getExtraInfo());
                            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.FOLLOW_CONTACT));

                            ContactRegisterUserDao.updateFollowStatus(contact.getKgUser(), UserPrefs.getValidUserId());
                            ContactRegisterUserDao.updateIsNew(contact.getKgUser(), UserPrefs.getValidUserId());
                            if (currentView != null) {
                                currentView.showToast("已关注" + contact.getKgUser().getKgNickName());
                            }
                            onUserFollowed(contact);
                            PreferenceManager2.getInstance()
                                    .setKey140Value(-1L);

                            FollowContactEvent event = new FollowContactEvent(contact);
                            EventBus.getDefault().post(event);

                            // Carries 0, the followed kgId and the count from the follow result.
                            ActionRecord event2 = new ActionRecord(0, contact.getKgUser().getKgId(), followResult2.getCount());
                            EventBus.getDefault().post(event2);
                        } else {
                            if (currentView != null) {
                                // Status 1 or 3 is checked first: with those statuses, error 20001
                                // shows the busy toast and any other code shows the
                                // unfollow-failed text. For other statuses, known error codes map
                                // to their own toasts.
                                if (followResult2.getStatus() == 1 || followResult2.getStatus() == 3) {
                                    if (followResult2.getErrorCode() == 20001) {
                                        currentView.showToast("网络繁忙, 请重试");
                                    } else {
                                        currentView.showToast("取消关注失败");
                                    }
                                } else if (followResult2.getErrorCode() == 31701) {
                                    currentView.showToast("由于对方设置，你无法对ta进行关注");
                                } else if (followResult2.getErrorCode() == 31704) {
                                    currentView.showToast("你已经拉黑ta了，无法再关注");
                                } else if (followResult2.getErrorCode() == 31703) {
                                    currentView.showToast("你关注的用户数已超过上限");
                                } else if (followResult2.getErrorCode() == 31712) {
                                    currentView.showToast("对方的粉丝数已超过上限");
                                } else if (followResult2.getErrorCode() == 20001) {
                                    currentView.showToast("网络繁忙, 请重试");
                                } else if(followResult2.getErrorCode() == 31702){
                                    // The already-followed case (31702) also removes the row from
                                    // the view by kgId.
                                    currentView.showToast("你已关注ta了，不需要再关注");
                                    currentView.deleteItemById(targetId);
                                } else {
                                    currentView.showToast("关注失败");
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (currentView != null) {
                            currentView.hideLoading();
                            currentView.showToast("关注失败");
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Pairs with detachView, which unregisters from EventBus.
     */
    @Override
    public void attachView(InviteContract.FriendView view) {
        currentView = view;
        registerEventBus();
    }

    @Override
    public void detachView() {
        // Undoes attachView, removes the listener added in the constructor and clears
        // subscriptions. currentView keeps its reference.
        unregisterEventBus();
        ContactInviteManager.getInstance().removeListener(this);
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    @Override
    public void onRefresh() {
        // Sync-listener callback: a finished sync reloads the list.
        showData();
    }

    @Override
    public void onError(Throwable ce) {
        // A ContactSyncException with code 1 shows the empty view. Any other code or exception
        // type shows the network error. Nothing happens when there is no view.
        if (ce instanceof ContactSyncException && currentView != null) {
            if (((ContactSyncException) ce).getCode() == 1) {
                currentView.showEmptyView();
            } else {
                currentView.showNetworkError();
            }
        } else if (currentView != null) {
            currentView.showNetworkError();
        }
    }

    /**
     * On io it gathers each kgUser, syncs privacy status and stores recommendStatus. Only when
     * that status is 0 does it fetch the latest works keyed by kgId; otherwise an empty map
     * reaches updateFollowStatus. The error handler does nothing, so a failure leaves the view
     * unchanged.
     */
    public void loadFollowStatus(List<LocalContactEntity> userList) {
        Subscription subscription = Observable.just(userList)
                .subscribeOn(Schedulers.io())
                .map(new Func1<List<LocalContactEntity>, HashMap<Long, KtvOpusMessage>>() {

                    @Override
                    public HashMap<Long, KtvOpusMessage> call(List<LocalContactEntity> list) {
                        List<ContactRegisterUserEntity> localList = new ArrayList<ContactRegisterUserEntity>();
                        // A null element in the list throws here, which ends in the empty error
                        // handler.
                        for (LocalContactEntity contact : list) {
                            if (contact.getKgUser() != null) {
                                localList.add(contact.getKgUser());
                            }
                        }
                        PrivacyStatusManager privacyStatusManager = new PrivacyStatusManager();
                        privacyStatusManager.syncPrivacyStatus(localList);
                        recommendStatus = privacyStatusManager.getRecommendStatus();
                        HashMap<Long, KtvOpusMessage> map = new HashMap<>();
                        if (recommendStatus == 0) {
                            LatestOpusManager latestOpusManager = new LatestOpusManager();
                            map = latestOpusManager.fetchLatestOpus(localList);
                        }
                        return map;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HashMap<Long, KtvOpusMessage>>() {
                    @Override
                    public void call(HashMap<Long, KtvOpusMessage> stringBooleanHashMap) {
                        if (currentView != null) {
                            currentView.updateFollowStatus(stringBooleanHashMap);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
        subscriptions.add(subscription);
    }


    /**
     * EventBus calls this on the main thread after a login, but only while it is registered
     * through attachView.
     */
    public void onEventMainThread(com.zaltatro.common.useraccount.UserLoginEvent event) {
        if (currentView != null) {
            currentView.refreshOnLogin();
        }
    }
    /**
     * 当进行关注的时候 查看网络是否可用
     *
     * @return 网络可用且在线时返回 true
     */
    protected boolean checkNetworkAndOnline() {
        // No connection shows the no-network toast and returns false, before the online check
        // runs.
        if (!DisplayUtils.isNetworkConnected(KGApplication.getContext())) {
            if (currentView != null) {
                currentView.showToast(KGApplication.getContext().getString(R.string.no_network_toast));
            }
            return false;
        }

        // Reached only with a connection: when EnvManager is not online, it shows the no-network
        // view instead of a toast.
        if (!EnvManager.isOnline()) {
            if (currentView != null) {
                currentView.showNoNetwork();
            }
            return false;
        }
        return true;
    }

    /**
     * 关注成功后的回调
     *
     * @param contact contact
     */
    protected abstract void onUserFollowed(LocalContactEntity contact);

    /**
     * followUser checks this first, and followContacts checks it after its trace. A false result
     * aborts with no change to the view.
     */
    protected abstract boolean canRequest();

    /**
     * 获取联系人列表
     */
    protected abstract List<LocalContactEntity> getContacts();

    protected abstract boolean canShowInvite();

    /**
     * Called after a successful batch follow, with the server's success count.
     */
    protected abstract void onFollowFinished(int pos);
}
