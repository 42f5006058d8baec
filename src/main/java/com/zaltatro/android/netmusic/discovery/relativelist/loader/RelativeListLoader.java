/*
 * Runs two loads on io threads and joins them on the main thread: followed users from the follow
 * list, and rows from the subclass's fetchItems. Rows are collected into items, and type 0 headers
 * are also added to tagGroups. The rows go to the listener once the user load has ended, or when a
 * 3 second wait ends, whichever comes first. Handler message 1 is that wait, and cancel removes it
 * and stops both loads.
 */
package com.zaltatro.android.netmusic.discovery.relativelist.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LongSparseArray;

import com.zaltatro.android.netmusic.discovery.relativelist.entity.MasterListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeTagGroup;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class RelativeListLoader {

    private Subscription userSub;
    private Subscription listSub;
    /**
     * The listener gets these same lists, not copies. The next loadItems clears them, so the
     * adapters' setItems copies them.
     */
    private ArrayList<MasterListItem> items = new ArrayList<>(100);
    private ArrayList<MasterListItem> tagGroups = new ArrayList<>(12);
    private ListCallbacks.Listener listener;

    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Runs when the 3 second wait ends before users arrive. It stops the user load so no
            // user result comes after the rows, then delivers the rows.
            if (msg.what == 1 && listener != null) {
                if (userSub != null) {
                    userSub.unsubscribe();
                }
                listener.onItemsLoaded(items, tagGroups);
            }
        }
    };
    /**
     * Set to false when a row load starts and true when it completes. It stays true afterwards, so
     * a later successful loadUsers delivers the rows again after the users.
     */
    private boolean listDone = false;

    public RelativeListLoader(ListCallbacks.Listener listener) {
        this.listener = listener;
    }

    public void cancel() {
        handler.removeMessages(1);
        RxUtils.unsubscribe(userSub, listSub);
    }

    public void loadUsers() {
        // With no valid user nothing loads and userSub keeps its old value.
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        RxUtils.unsubscribe(userSub);
        userSub = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, FriendListResult>() {
                    @Override
                    public FriendListResult call(String s) {
                        return new FollowListProtocol().getFollowList(0);
                    }
                })
                .filter(new Func1<FriendListResult, Boolean>() {

                    @Override
                    public Boolean call(FriendListResult friendListResult) {
                        // A null result is dropped, so onUsersLoaded is not called. Rows that
                        // finished first then wait for the timer.
                        return friendListResult != null;
                    }
                })
                .map(new Func1<FriendListResult, LongSparseArray<RoomUser>>() {
                    @Override
                    public LongSparseArray<RoomUser> call(FriendListResult friendListResult) {
                        ArrayList<RoomUser> users = friendListResult.getUserList();
                        // Sized to the user count with a minimum of 1. A later user with the same
                        // id replaces an earlier one.
                        LongSparseArray<RoomUser> userMap = new LongSparseArray<>(Math.max(users.size(), 1));
                        for (RoomUser user : users) {
                            userMap.put(user.getUserIdNum(), user);
                        }
                        return userMap;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LongSparseArray<RoomUser>>() {

                    @Override
                    public void call(LongSparseArray<RoomUser> userMap) {
                        listener.onUsersLoaded(userMap);
                        // If the rows finished first, the pending wait is dropped and the rows are
                        // delivered now, right after the users.
                        if (listDone) {
                            handler.removeMessages(1);
                            listener.onItemsLoaded(items, tagGroups);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug()) {
                            throwable.printStackTrace();
                        }
                    }
                });
    }

    public void loadItems() {
        RxUtils.unsubscribe(listSub);
        listSub = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<MasterListItem>>() {
                    @Override
                    public ArrayList<MasterListItem> call(String s) {
                        return fetchItems();
                    }
                })
                .flatMap(new Func1<ArrayList<MasterListItem>, Observable<MasterListItem>>() {
                    @Override
                    public Observable<MasterListItem> call(ArrayList<MasterListItem> masterListItems) {
                        // Runs on the io thread, before any row reaches the main thread.
                        listener.onLoadStart();
                        return Observable.from(masterListItems);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MasterListItem>() {

                    @Override
                    public void onNext(MasterListItem masterListItem) {
                        addItem(masterListItem);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        handler.removeMessages(1);
                        listDone = false;
                        items.clear();
                        tagGroups.clear();
                    }

                    @Override
                    public void onCompleted() {
                        listDone = true;
                        // userSub is null before any user load and unsubscribed once a user load
                        // has finished or failed, so the rows go out at once. Otherwise they wait
                        // up to 3 * 1000 ms for the users.
                        if (userSub == null || userSub.isUnsubscribed()) {
                            listener.onItemsLoaded(items, tagGroups);
                        } else {
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(1, 3 * 1000L);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (DebugLog.isDebug()) {
                            e.printStackTrace();
                        }
                        // listDone stays false, so a user result that arrives later does not
                        // deliver rows.
                        listener.onLoadFailed();
                    }

                    public void addItem(MasterListItem item) {
                        items.add(item);
                        // Type 0 items must be RelativeTagGroup. They also stay in items, so
                        // tagGroups keeps them in list order.
                        if (item.getItemType() == 0) {
                            RelativeTagGroup group = (RelativeTagGroup) item;
                            tagGroups.add(group);
                        }
                    }
                });
    }

    public abstract ArrayList<MasterListItem> fetchItems();
}
