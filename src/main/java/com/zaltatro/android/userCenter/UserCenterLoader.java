/*
 * Runs three local lookups off the main thread and hands each result to a DataCallback on the main
 * thread. The lookups are the first friend notification with a positive count, whether the contact
 * table has data, and the first invitable contact. Each load does its work in an Rx map on the io
 * scheduler, then delivers on the main thread. A callback is held strongly in pendingCallbacks
 * while its load runs, and the subscriber reaches it through a weak reference. A null callback
 * makes a load return without starting anything.
 */
package com.zaltatro.android.userCenter;

import android.util.Pair;

import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.FriendFansEntity;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.android.userCenter.invite.ContactInviteManager;
import com.zaltatro.framework.common.utils.DataCallback;
import com.zaltatro.framework.database.contact.LocalContactDao;
import com.zaltatro.framework.database.contact.LocalContactEntity;
import com.zaltatro.framework.database.contact.LocalContactLoader;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 用户中心本地数据加载
 */
public class UserCenterLoader {

    /**
     * A callback instance passed to two loads at once is stored only once, so the first delivery
     * removes it from the set while the other load is still running.
     */
    private Set<DataCallback> pendingCallbacks = new HashSet<>();

    /**
     * 查匹配通知栏粉丝动态
     */
    public void loadFriendFans(DataCallback<FriendFansEntity, Void> callback) {
        if (callback == null) {
            return;
        }
        pendingCallbacks.add(callback);
        final WeakReference<DataCallback> callbackRef = new WeakReference<>(callback);
        rx.Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, FriendFansEntity>() {
                    @Override
                    public FriendFansEntity call(Object o) {
                        // Scans the pairs in list order; a null list, or no pair that matches,
                        // delivers null.
                        List<Pair<MsgEntity, Integer>> pairList = MsgCenterManager.getAllPairs();
                        if (pairList == null) {
                            return null;
                        } else {
                            for (Pair<MsgEntity, Integer> tmpPair : pairList) {
                                // Needs tag friend and a non-null second value above 0: for pairs
                                // (friend, 0) then (friend, 2), the second pair is chosen.
                                if (tmpPair != null && tmpPair.first != null && "friend".equals(tmpPair.first.tag)
                                        && tmpPair.second != null && tmpPair.second > 0) {
                                    // The first match is returned even if its message fails to
                                    // parse, in which case the callback gets null.
                                    return toFriendFansEntity(tmpPair.first);
                                }
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FriendFansEntity>() {
                    @Override
                    public void call(FriendFansEntity friendFansEntity) {
                        DataCallback tempCallback = callbackRef.get();
                        if (tempCallback != null) {
                            tempCallback.onSuccess(friendFansEntity);
                        }
                        // Removal runs even when the weak reference is empty; removing null from
                        // the set changes nothing.
                        pendingCallbacks.remove(tempCallback);
                    }
                });
    }

    /**
     * Copies the message fields, then reads the payload from the JSON in message: pic becomes
     * avatarUrl, msg becomes applyMsg, source becomes sourceType and groupname becomes groupName.
     * Absent keys fall back to 0 or an empty string through the opt getters, and a message that is
     * not a JSON object yields null.
     */
    private FriendFansEntity toFriendFansEntity(MsgEntity msgEntity) {
        FriendFansEntity friendFansEntity = new FriendFansEntity();
        friendFansEntity.msgid = msgEntity.msgid;
        friendFansEntity.tag = msgEntity.tag;
        friendFansEntity.myuid = msgEntity.myuid;
        friendFansEntity.addtime = msgEntity.addtime;
        friendFansEntity.isDelete = msgEntity.isDelete;
        friendFansEntity.isLast = msgEntity.isLast;
        friendFansEntity.sendState = msgEntity.sendState;
        friendFansEntity.type = msgEntity.type;
        friendFansEntity.message = msgEntity.message;
        friendFansEntity.isMsgDone = msgEntity.isMsgDone;
        friendFansEntity.msgtype = msgEntity.msgtype;
        String arrStr = msgEntity.message;
        try {
            JSONObject obj = new JSONObject(arrStr);
            friendFansEntity.uid = obj.optLong("uid");
            friendFansEntity.nickname = obj.optString("nickname");
            friendFansEntity.avatarUrl = obj.optString("pic");
            friendFansEntity.applyMsg = obj.optString("msg");
            friendFansEntity.sourceType = obj.optInt("source");
            friendFansEntity.time = obj.optString("time");
            friendFansEntity.groupName = obj.optString("groupname");
            return friendFansEntity;
        } catch (JSONException e) {
            return null;
        }
    }

    public void loadWithNetworkCheck(DataCallback<Boolean, Void> callback, boolean needCheckNetwork) {
        if (callback == null) {
            return;
        }
        pendingCallbacks.add(callback);
        final WeakReference<DataCallback> callbackRef = new WeakReference<>(callback);
        rx.Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        // When the check is requested and the phone has no contacts, reports false
                        // without touching the contact table.
                        if (needCheckNetwork && !LocalContactLoader.hasPhoneContacts()) {
                            return false;
                        }
                        // Otherwise, the result is whether the contact table holds any row.
                        return hasLocalData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        DataCallback tempCallback = callbackRef.get();
                        if (tempCallback != null) {
                            tempCallback.onSuccess(result);
                            // Unlike loadFriendFans, the set entry is removed only when the
                            // callback is still reachable.
                            pendingCallbacks.remove(tempCallback);
                        }
                    }
                });
    }

    /**
     * Queries the contact table synchronously on the calling thread; the loads call it from the io
     * scheduler.
     */
    public boolean hasLocalData() {
        return !LocalContactDao.isEmpty();
    }

    /**
     * 查询可邀请的通讯录
     */
    public void loadInvite(DataCallback<LocalContactEntity, Void> callback) {
        if (callback == null) {
            return;
        }
        pendingCallbacks.add(callback);
        final WeakReference<DataCallback> callbackRef = new WeakReference<>(callback);
        rx.Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, LocalContactEntity>() {
                    @Override
                    public LocalContactEntity call(Object o) {
                        // Returns the first uninvited contact whose linked user is valid (has a user
                        // id), skipping null entries. The callback gets null when nothing qualifies.
                        List<LocalContactEntity> inviteList = ContactInviteManager.getInstance().getUninvitedContacts();
                        if (inviteList != null && !inviteList.isEmpty()) {
                            for (LocalContactEntity localContactEntity : inviteList) {
                                if (localContactEntity != null && localContactEntity.getKgUser() != null
                                        && localContactEntity.getKgUser().getKgId() > 0) {
                                    return localContactEntity;
                                }
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LocalContactEntity>() {
                    @Override
                    public void call(LocalContactEntity localContactEntity) {
                        DataCallback tempCallback = callbackRef.get();
                        if (tempCallback != null) {
                            // Delivery happens even when the result is null, so the callback must
                            // handle the case where no contact qualifies.
                            tempCallback.onSuccess(localContactEntity);
                            pendingCallbacks.remove(tempCallback);
                        }
                    }
                });
    }
}
