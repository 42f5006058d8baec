/*
 * Keeps the signed-in user's follow list mirrored in local storage, and wraps FollowProtocolV2's
 * follow, unfollow, blacklist, fan-list and relation queries in callback-style calls. A sync reads
 * the stored list version from PreferenceManager2 and fetches the list from the network.
 * saveFollowResult then writes the relations through UserInfoRelationDao, records the new version
 * and sync time, and announces the change on the main thread. isFollowing answers only from that
 * local copy, through loadLocalFollowList, which turns RoomUser rows back into UserInfo. Every
 * remote call runs on the RxJava io scheduler and answers its callback on the Android main thread.
 */
package com.zaltatro.android.app.remixflutter.follow;

import com.idlefish.flutterboost.FlutterBoost;
import com.zaltatro.android.app.remixflutter.follow.data.AllFollowListData;
import com.zaltatro.android.app.remixflutter.follow.data.FollowListResponse;
import com.zaltatro.android.app.remixflutter.follow.data.MyFansListResult;
import com.zaltatro.android.app.remixflutter.follow.data.OtherFansListrResult;
import com.zaltatro.android.app.remixflutter.follow.data.OtherFollowListResult;
import com.zaltatro.android.app.remixflutter.follow.data.RelationStatuResultEntity;
import com.zaltatro.android.app.remixflutter.follow.data.RelationUserIdResultEntity;
import com.zaltatro.android.app.remixflutter.follow.data.UserInfo;
import com.zaltatro.android.app.remixflutter.view.story.StoryMarker;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.UserInfoRelationDao;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Holds only static members, so it keeps no per-instance state; the shared state is the syncLock
 * monitor, the version and sync time in PreferenceManager2, and the relation rows in
 * UserInfoRelationDao.
 */
public class FollowRelationManager {

    /**
     * Zero-length array used only as a monitor, so that no two Runnables queued by syncFollowList
     * check the stored version, fetch and save at the same time.
     */
    private static final byte[] syncLock = new byte[0];

    /**
     * Entry point for refreshing the local follow list; it returns as soon as the Runnable is
     * handed to LocalMusicManager's execute, and nothing reports the outcome to the caller. It is
     * also called after every successful or failed follow, unfollow and blacklist response.
     */
    public static void syncFollowList() {
        LocalMusicManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The version check and the save that may follow must happen as one step.
                // Otherwise two overlapping syncs could both see an old version and write their
                // lists in either order.
                synchronized (syncLock) {
                    // The value read here is the one saveFollowResult stores from getListVer(), so
                    // it is the version of the list last saved locally.
                    long followListVer = PreferenceManager2.getInstance().getKey140Value();
                    // A stored version of zero or less, for example before any list has been
                    // saved, skips the version comparison and goes straight to a full
                    // fetch-and-save.
                    if (followListVer <= 0) {
                        syncFromNetwork();
                    } else {
                        syncByVersion(followListVer);
                    }
                }
            }
        });
    }

    /**
     * Compares the server's version with the local one and fetches and saves the list again only
     * when they differ. Example: stored 5, server reports 7, so fetchMyFollowList(true) is called
     * and, on status 1, saveFollowResult stores 7. If the server also reports 5, nothing is
     * written and the sync time is left unchanged.
     */
    private static void syncByVersion(long followListVer) {
        FollowProtocolV2 followProtocolV2 = new FollowProtocolV2();
        // The first call passes false and its result is used only to read status and getListVer().
        // It is never saved.
        AllFollowListData allFollowListData = followProtocolV2.fetchMyFollowList(false);
        if (DebugLog.enabled) {
            DebugLog.log("FollowRelationMannger", "syncDataByVersion AllFollowListData --: " + allFollowListData + "followListVer : " + followListVer);
        }

        // A null response ends the sync and leaves the stored version as it is, so the next sync
        // compares against the same number again.
        if (allFollowListData == null) return;

        // A status other than 1 is treated like a failed fetch: nothing is compared or saved.
        if (allFollowListData.status == 1) {
            if (allFollowListData.getListVer() != followListVer) {
                if (DebugLog.enabled) {
                    DebugLog.log("FollowRelationMannger", "saveNewestFollowResult 版本号不一致需要从网络更新数据: ");
                }
                // The second call passes true, and only its result is handed to saveFollowResult,
                // again only when it is non-null with status 1.
                AllFollowListData allFollowListData2 = followProtocolV2.fetchMyFollowList(true);
                if (allFollowListData2 != null && allFollowListData2.status == 1) {
                    saveFollowResult(allFollowListData2);
                }
            }
        }
    }

    /**
     * Used when no positive version is stored yet; it always fetches with true and saves on status
     * 1, without comparing versions.
     */
    private static void syncFromNetwork() {
        if (DebugLog.enabled) {
            DebugLog.log("FollowRelationMannger", "saveNewestFollowResult 从网络更新数据: ");
        }
        FollowProtocolV2 followProtocolV2 = new FollowProtocolV2();
        AllFollowListData AllFollowListData = followProtocolV2.fetchMyFollowList(true);
        if (DebugLog.enabled) {
            DebugLog.log("FollowRelationMannger", "syncNetDataAndSaveLocal AllFollowListData --: " + AllFollowListData);
        }

        // A null response leaves everything unchanged, so the stored version stays at zero or
        // below and the next syncFollowList takes this path again.
        if (AllFollowListData == null) return;

        if (AllFollowListData.status == 1) {
            saveFollowResult(AllFollowListData);
        }
    }

    /**
     * Answers from the local store only and never touches the network, so a follow made elsewhere
     * shows here only after a sync has saved it.
     */
    public static boolean isFollowing(long userIdNum) {
        // loadLocalFollowList builds a new object from the DAO on every call, so each isFollowing
        // runs one local query and one linear scan.
        AllFollowListData allFollowListData = loadLocalFollowList();
        if (CollectionUtils.isNotEmpty(allFollowListData.getUserSaveInfos())) {
            for (UserInfo userInfo : allFollowListData.getUserSaveInfos()) {
                // The id is matched against both the user id and the singer id. A singer id comes
                // back from the store only for rows whose status was above zero when saved (see
                // toRemixUserInfos), so other rows can match on the user id alone.
                if (userIdNum == userInfo.getSingerid() || userIdNum == userInfo.getUserid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Public so that a caller holding a fresh list can save it directly; it does not take syncLock
     * itself, so only the calls made from syncFollowList are serialized. It replaces the stored
     * relations, records the list version and time, and notifies listeners.
     */
    public static void saveFollowResult(AllFollowListData userListResultEntity) {
        // A null list is ignored completely: no version, time or notification is written.
        if (userListResultEntity == null) return;

        // An empty or missing user list means the user follows no one, so the stored relations are
        // deleted instead of saved.
        if (!CollectionUtils.isNotEmpty(userListResultEntity.getUserSaveInfos())) {
            // The last argument 1 matches the one passed to saveRelations below, so deletion and
            // saving work on the same kind of relation.
            UserInfoRelationDao.deleteRelations(UserPrefs.getValidUserId(), 1);
            // The notification is posted to the main thread because the sync itself runs inside
            // the executor's Runnable. The Flutter side receives an empty map, so listeners must
            // reload the list themselves, for example through loadLocalFollowList.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> map = new HashMap<>();
                    FlutterBoost.instance().channel().sendEvent("notifyFollowingChange", map);
                    EventBus.getDefault().post(new StoryMarker());
                }
            });
            // Time and version are written after the delete in this branch. The next syncByVersion
            // then compares against this list's version.
            PreferenceManager2.getInstance().setFollowSyncTime(System.currentTimeMillis());
            PreferenceManager2.getInstance().setKey140Value(userListResultEntity.getListVer());
        } else {
            // The UserInfo entries are first repacked into RoomUser rows by toMsgCenUserInfos,
            // because the DAO stores RoomUser.
            long result = UserInfoRelationDao.saveRelations(toMsgCenUserInfos(userListResultEntity.getUserSaveInfos()),
                    UserPrefs.getValidUserId(), 1);
            // Listeners are told only when saveRelations returns a positive count. A return of 0
            // or less skips the Flutter event and the StoryMarker.
            if (result > 0) {
                if (DebugLog.enabled) {
                    DebugLog.log("FollowRelationMannger", "saveNewestFollowResult update version : " + userListResultEntity.getListVer());
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> map = new HashMap<>();
                        FlutterBoost.instance().channel().sendEvent("notifyFollowingChange", map);
                        EventBus.getDefault().post(new StoryMarker());
                    }
                });
            }
            // Unlike the notification, the sync time and version are stored whatever saveRelations
            // returned, so a save that returned 0 or less still counts as synced at this version.
            PreferenceManager2.getInstance().setFollowSyncTime(System.currentTimeMillis());
            PreferenceManager2.getInstance().setKey140Value(userListResultEntity.getListVer());
        }
    }

    /**
     * Maps UserInfo into RoomUser slots: nickname, source into level, pic into avatar URL, and
     * user id into user id number. A null or empty input gives an empty list, not null.
     */
    private static ArrayList<RoomUser> toMsgCenUserInfos(ArrayList<UserInfo> remixUserInfos) {
        ArrayList<RoomUser> userInfoList = new ArrayList<>();
        if (!CollectionUtils.isNotEmpty(remixUserInfos)) return userInfoList;
        for (UserInfo remixUserInfo : remixUserInfos) {
            if (DebugLog.enabled) {
                DebugLog.log("FollowRelationMannger", "getMsgCenUserInfos -- useinfo : " + remixUserInfo.toString());
            }
            RoomUser userInfo = new RoomUser();
            userInfo.setNickName(remixUserInfo.getNickname());
            userInfo.setLevel(remixUserInfo.getSource());
            userInfo.setAvatarUrl(remixUserInfo.getPic());
            userInfo.setUserIdNum(remixUserInfo.getUserid());
            // Status and singer id are kept only when status is positive. Example: status 2 with
            // singer id 123 is stored as room role 2 and listen count 123. Status 0 or below is
            // stored as room role 0, and the singer id is dropped.
            if (remixUserInfo.getStatus() > 0) {
                userInfo.setRoomRole(remixUserInfo.getStatus());
                // The long singer id is narrowed to int to fit the listen-count slot, so values
                // outside the int range do not survive the round trip.
                userInfo.setListenCount((int) remixUserInfo.getSingerid());
            } else {
                userInfo.setRoomRole(0);
            }

            userInfoList.add(userInfo);
        }
        return userInfoList;
    }

    /**
     * The reverse of toMsgCenUserInfos, used when reading the store: room role becomes status, and
     * listen count becomes singer id only for positive roles. A null or empty input gives an empty
     * list.
     */
    private static ArrayList<UserInfo> toRemixUserInfos(ArrayList<RoomUser> msgCenUserInfos) {
        ArrayList<UserInfo> userInfoList = new ArrayList<>();
        if (!CollectionUtils.isNotEmpty(msgCenUserInfos)) return userInfoList;

        for (RoomUser userInfo : msgCenUserInfos) {
            UserInfo remixUserInfo = new UserInfo();
            if (DebugLog.enabled) {
                DebugLog.log("FollowRelationMannger", "getRemixUserInfos -- useinfo : " + userInfo.toString());
            }
            // The nickname is read back with getUserName, while toMsgCenUserInfos wrote it with
            // setNickName.
            remixUserInfo.setNickname(userInfo.getUserName());
            remixUserInfo.setSource(userInfo.getLevel());
            remixUserInfo.setPic(userInfo.getAvatarUrl());
            remixUserInfo.setStatus(userInfo.getRoomRole());
            remixUserInfo.setUserid(userInfo.getUserIdNum());
            // For rows stored with room role 0 the singer id is never set, so it keeps whatever
            // default UserInfo gives it. Example: role 2, listen count 123 comes back as status 2,
            // singer id 123.
            if (userInfo.getRoomRole() > 0) {
                remixUserInfo.setSingerid(userInfo.getListenCount());
            }

            userInfoList.add(remixUserInfo);
        }
        return userInfoList;
    }

    /**
     * Builds a follow-list object from the local rows for the current valid user id. It is marked
     * status 1 so it can be handled like a successful server response.
     */
    public static AllFollowListData loadLocalFollowList() {
        // The second argument is 0 here, while saveFollowResult and the delete path pass 1.
        ArrayList<RoomUser> roomUserList = UserInfoRelationDao.getAttentions(
                UserPrefs.getValidUserId(), 0);
        AllFollowListData localFollowListData = new AllFollowListData();
        // The count is taken from the raw row list, which has the same size as the converted list,
        // since toRemixUserInfos adds exactly one entry per row.
        localFollowListData.addUserInfos(toRemixUserInfos(roomUserList));
        localFollowListData.setCount(roomUserList.size());
        localFollowListData.status = 1;
        return localFollowListData;
    }

    /**
     * Follows a user and then triggers a sync of the local list. Only the protocol call runs on
     * the io scheduler; the callback runs on the main thread.
     */
    public static void followUser(final long userId, final boolean singerTag, final FollowOperationCallback callback) {
        // In RxJava 1 just(null) emits a single null item, which only serves to start the chain on
        // the io scheduler; the map ignores it.
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, FollowProtocolV2.FollowResult>() {
                    @Override
                    public FollowProtocolV2.FollowResult call(Object o) {
                        FollowProtocolV2 followProtocolV2 = new FollowProtocolV2();
                        FollowProtocolV2.FollowResult result = followProtocolV2.followUser(userId, singerTag);
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowProtocolV2.FollowResult>() {
                    @Override
                    public void call(FollowProtocolV2.FollowResult result) {
                        if (result != null) {
                            DebugLog.log("FollowRelationMannger", "FollowProtocolV2.FollowResult : " + result.toString());
                        }
                        // Null means the protocol returned nothing usable, reported as code -1. A
                        // non-null result with status 1 is success; any other status passes on the
                        // server's error_code and data.
                        if (result == null) {
                            callback.onFailure(-1, "empty reseponse");
                        } else if (result.status == 1) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(result.error_code, result.data);
                        }

                        // The sync runs after every delivered result, failures included, so the
                        // local list is brought back in line with the server whatever the outcome.
                        // It does not run on the error path below.
                        FollowRelationManager.syncFollowList();
                    }
                }, new Action1<Throwable>() {
                    // Reached when the protocol call throws. Every such error is reported as code
                    // 500 with a fixed network-error message, whatever the actual cause; the
                    // throwable is only logged.
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.log("FollowRelationMannger", throwable.getMessage());
                        callback.onFailure(500, "请检查网络连接");
                    }
                });
    }

    /**
     * Same flow as followUser but calls unfollowUser: null result gives -1, status 1 gives
     * success, and anything else gives the server's code and data. A sync follows every delivered
     * result.
     */
    public static void unfollowUser(final long userId, final boolean singerTag, final FollowOperationCallback callback) {
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, FollowProtocolV2.UnFollowResult>() {
                    @Override
                    public FollowProtocolV2.UnFollowResult call(Object o) {
                        FollowProtocolV2 followProtocolV2 = new FollowProtocolV2();
                        FollowProtocolV2.UnFollowResult result = followProtocolV2.unfollowUser(userId, singerTag);
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowProtocolV2.UnFollowResult>() {
                    @Override
                    public void call(FollowProtocolV2.UnFollowResult result) {
                        if (result != null) {
                            DebugLog.log("FollowRelationMannger", "FollowProtocolV2.FollowResult : " + result.toString());
                        }
                        if (result == null) {
                            callback.onFailure(-1, "empty reseponse");
                        } else if (result.status == 1) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(result.error_code, result.data);
                        }
                        FollowRelationManager.syncFollowList();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.log("FollowRelationMannger", throwable.getMessage());
                        callback.onFailure(500, "请检查网络连接");
                    }
                });
    }

    /**
     * Adds the user to the blacklist when addBlackList is true, and otherwise calls
     * updateBlackList with false. It then syncs the follow list, so the local follow rows reflect
     * the server's list after the change.
     */
    public static void setBlackList(final long userId, final boolean addBlackList, final BlackListOperationCallback callback) {
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, FollowProtocolV2.BlackListResult>() {
                    @Override
                    public FollowProtocolV2.BlackListResult call(Object o) {
                        FollowProtocolV2 followProtocolV2 = new FollowProtocolV2();
                        FollowProtocolV2.BlackListResult result = followProtocolV2.updateBlackList(userId, addBlackList);
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowProtocolV2.BlackListResult>() {
                    @Override
                    public void call(FollowProtocolV2.BlackListResult result) {
                        if (result != null) {
                            DebugLog.log("FollowRelationMannger", "FollowProtocolV2.BlackListResult : " + result.toString());
                        }
                        // Status 1 is success; any other status passes on the server's error_code
                        // and data.
                        if (result.status == 1) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(result.error_code, result.data);
                        }
                        FollowRelationManager.syncFollowList();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.log("FollowRelationMannger", throwable.getMessage());
                        callback.onFailure(500, "请检查网络连接");
                    }
                });
    }

    /**
     * Fetches one page of another user's follow list. Nothing is cached or synced here: the result
     * object goes straight to the callback on status 1.
     */
    public static void getOtherFollowList(final long targetUserId, final int page, final int pageSize, final OtherFollowListCallback callback) {
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, OtherFollowListResult>() {
                    @Override
                    public OtherFollowListResult call(Object o) {
                        FollowProtocolV2 followProtocolV2 = new FollowProtocolV2();
                        OtherFollowListResult fetchOtherFollowList = followProtocolV2.fetchOtherFollowList(targetUserId, page, pageSize);
                        return fetchOtherFollowList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OtherFollowListResult>() {
                    @Override
                    public void call(OtherFollowListResult result) {
                        if (result != null) {
                            DebugLog.log("FollowRelationMannger", "FollowProtocolV2.OtherFollowListResult : " + result.toString());
                        }
                        if (result.status == 1) {
                            callback.onSuccess(result);
                        } else {
                            // On a non-1 status only the server error code is passed on, with an
                            // empty message.
                            callback.onFailure(result.error_code, "");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.log("FollowRelationMannger", throwable.getMessage());
                        callback.onFailure(500, "请检查网络连接");
                    }
                });
    }

    /**
     * Same paging flow as getOtherFollowList but for the target user's fans, using
     * OtherFansListrResult. Nothing is stored locally.
     */
    public static void getOtherFansList(final long targetUserId, final int page, final int pageSize, final OtherFansListCallback callback) {
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, OtherFansListrResult>() {
                    @Override
                    public OtherFansListrResult call(Object o) {
                        FollowProtocolV2 followProtocolV2 = new FollowProtocolV2();
                        OtherFansListrResult fetchOtherFansListr = followProtocolV2.fetchOtherFansList(targetUserId, page, pageSize);
                        return fetchOtherFansListr;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OtherFansListrResult>() {
                    @Override
                    public void call(OtherFansListrResult result) {
                        if (result != null) {
                            DebugLog.log("FollowRelationMannger", "FollowProtocolV2.OtherFollowListResult : " + result.toString());
                        }
                        if (result.status == 1) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(result.error_code, "");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.log("FollowRelationMannger", throwable.getMessage());
                        callback.onFailure(500, "请检查网络连接");
                    }
                });
    }

    /**
     * Fetches one page of the signed-in user's own fans. There is no user id parameter, so which
     * user is meant is left to fetchMyFansList.
     */
    public static void getMyFansList(final int page, final int pageSize, final MyFansListCallback callback) {
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, MyFansListResult>() {
                    @Override
                    public MyFansListResult call(Object o) {
                        FollowProtocolV2 followProtocolV2 = new FollowProtocolV2();
                        MyFansListResult fetchMyFansList = followProtocolV2.fetchMyFansList(page, pageSize);
                        return fetchMyFansList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MyFansListResult>() {
                    @Override
                    public void call(MyFansListResult result) {
                        if (result != null) {
                            DebugLog.log("FollowRelationMannger", "FollowProtocolV2.OtherFollowListResult : " + result.toString());
                        }
                        if (result.status == 1) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(result.error_code, "");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.log("FollowRelationMannger", throwable.getMessage());
                        callback.onFailure(500, "请检查网络连接");
                    }
                });
    }

    /**
     * Fetches one page of the blacklist. Unlike the other list calls it checks for a null response
     * first and reports code -1.
     */
    public static void getMyBlackList(final int page, final int pageSize, final MyBlackListCallback callback) {
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, FollowListResponse>() {
                    @Override
                    public FollowListResponse call(Object o) {
                        FollowProtocolV2 followProtocolV2 = new FollowProtocolV2();
                        FollowListResponse blackList = followProtocolV2.fetchBlackList(page, pageSize);
                        return blackList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowListResponse>() {
                    @Override
                    public void call(FollowListResponse result) {
                        if (result == null) {
                            callback.onFailure(-1, "empty reseponse");
                            return;
                        }

                        DebugLog.log("FollowRelationMannger", "FollowProtocolV2.getMyBlackList : " + result.toString());
                        // The status and error code are read through getters, because
                        // FollowListResponse exposes them that way.
                        if (result.getStatus() == 1) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(result.getErrorCode(), "");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.log("FollowRelationMannger", throwable.getMessage());
                        callback.onFailure(500, "请检查网络连接");
                    }
                });
    }

    /**
     * Asks the server for the relation to one user and passes the relation int from data on to the
     * callback. The local follow list is neither read nor changed.
     */
    public static void getRelationStatus(final long userId, final RelationStatusCallback callback) {
        // The id is emitted as the stream item and read back in map, instead of being captured
        // like the other methods do.
        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, RelationStatuResultEntity>() {
                    @Override
                    public RelationStatuResultEntity call(Long userId) {
                        FollowProtocolV2 followProtocolV2 = new FollowProtocolV2();
                        RelationStatuResultEntity result = followProtocolV2.fetchRelationStatus(userId);
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RelationStatuResultEntity>() {
                    @Override
                    public void call(RelationStatuResultEntity resultEntity) {
                        if (resultEntity != null) {
                            if (DebugLog.enabled) {
                                DebugLog.log("FollowRelationMannger", "getRelationStatus : " + resultEntity.toString());
                            }

                            // A response whose data is null counts as failure with the entity's
                            // error_code, even if its status would say otherwise, since status is
                            // not checked here.
                            if (resultEntity.data != null) {
                                int status = resultEntity.data.getRelation();
                                callback.onSuccess(status);
                            } else {
                                callback.onFailure(resultEntity.error_code, "");
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.enabled) {
                            DebugLog.log("FollowRelationMannger", "setAuthorData throwable : " + throwable.getMessage());
                        }
                        callback.onFailure(500, "请检查网络连接");
                    }
                });
    }

    /**
     * Looks up a related user id and its fan total for the given id. Success is decided only by
     * non-null data, as in getRelationStatus.
     */
    public static void getArtistInfo(final long userId, final ArtistInfoCallback callback) {
        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, RelationUserIdResultEntity>() {
                    @Override
                    public RelationUserIdResultEntity call(Long userId) {
                        FollowProtocolV2 followProtocolV2 = new FollowProtocolV2();
                        RelationUserIdResultEntity result = followProtocolV2.fetchRelationUserId(userId);
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RelationUserIdResultEntity>() {
                    @Override
                    public void call(RelationUserIdResultEntity resultEntity) {
                        if (resultEntity != null) {
                            if (DebugLog.enabled) {
                                DebugLog.log("FollowRelationMannger", "getArtistInfo : " + resultEntity.toString());
                            }

                            if (resultEntity.getData() != null) {
                                // The callback's second argument, named follows, receives
                                // getT_fans_total(), and its first receives getT_userid().
                                callback.onSuccess(resultEntity.getData().getT_userid(), resultEntity.getData().getT_fans_total());
                            } else {
                                callback.onFailure(resultEntity.getError_code(), "");
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.enabled) {
                            DebugLog.log("FollowRelationMannger", "setAuthorData throwable : " + throwable.getMessage());
                        }
                        callback.onFailure(500, "请检查网络连接");
                    }
                });
    }

    /**
     * Callback for follow and unfollow. Both methods run on the main thread, and errorCode is -1
     * for an empty response, 500 for a thrown error, or the server's error_code.
     */
    public interface FollowOperationCallback {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * Callback for setBlackList. It is invoked on the main thread, with 500 for a thrown error or
     * the server's error_code for a non-1 status.
     */
    public interface BlackListOperationCallback {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * Callback for getOtherFollowList. It receives the whole result on status 1, and an empty
     * message with the failure code otherwise.
     */
    public interface OtherFollowListCallback {
        void onSuccess(OtherFollowListResult result);

        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * Callback for getOtherFansList. Its success and failure rules are the same as for
     * OtherFollowListCallback.
     */
    public interface OtherFansListCallback {
        void onSuccess(OtherFansListrResult result);

        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * Callback for getMyFansList. It receives the whole page result on status 1.
     */
    public interface MyFansListCallback {
        void onSuccess(MyFansListResult result);

        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * Callback for getMyBlackList. Failure codes are -1 for a null response, 500 for a thrown
     * error, or the response's getErrorCode().
     */
    public interface MyBlackListCallback {
        void onSuccess(FollowListResponse result);

        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * Callback for getRelationStatus. The relation int is passed through as the server returned
     * it.
     */
    public interface RelationStatusCallback {
        void onSuccess(int relation);

        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * Callback for getArtistInfo. The first argument comes from getT_userid() and the second from
     * getT_fans_total().
     */
    public interface ArtistInfoCallback {
        void onSuccess(long userId, int follows);

        void onFailure(int errorCode, String errorMsg);
    }
}
