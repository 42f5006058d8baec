/*
 * Sends follow and unfollow requests for one user on the io thread. On success it publishes the
 * new relation status on EventBus as an ActionRecord, records the relation for stranger messages,
 * and posts an unread event. It then reports success or failure to the callback on the main
 * thread. Each request is registered through addSubscription so the BasePresenter base can manage
 * it, and onDestroy only defers to that base.
 */
package com.zaltatro.android.aiRead.usercenter;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserFollowManager extends BasePresenter {
    /**
     * callback may be null, in which case the request still runs and only its side effects remain.
     */
    public void doUnfollow(final long userId, final int followState, final FollowCallback callback) {
        addSubscription(Observable.create(new Observable.OnSubscribe<FollowResult2>() {
            @Override
            public void call(Subscriber<? super FollowResult2> subscriber) {
                emit(subscriber);
            }

            public void emit(Subscriber<? super FollowResult2> subscriber) {
                UserRelationFetcher userRelationFetcher = new UserRelationFetcher();
                FollowResult2 followResult2 = userRelationFetcher.fetchUserRelation(0, userId);
                if (followResult2 != null && followResult2.isSuccess()) {
                    // relation status after unfollowing depends on the previous follow state
                    int status;
                    // For example followState 1 gives status 0, while 3 or any other value gives
                    // 2.
                    if (followState == 1) {
                        status = 0;
                    } else {
                        status = 2;
                    }
                    // These posts happen on the io thread, before the callback on the main thread
                    // sees the result.
                    ActionRecord actionRecord = new ActionRecord(0, userId, status);
                    EventBus.getDefault().post(actionRecord);
                    RelationshipEntity entity = new RelationshipEntity();
                    entity.userId = userId;
                    entity.relation = status;
                    StrangerMsgHelper.addStranger(entity);
                    EventBus.getDefault().post(new UnreadEvent(true));
                }
                // A null or failed result is still emitted so the callback reports failure instead
                // of getting nothing.
                subscriber.onNext(followResult2);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowResult2>() {
            @Override
            public void call(FollowResult2 followResult2) {
                onResult(followResult2);
            }

            public void onResult(FollowResult2 followResult2) {
                if (callback != null) {
                    // Success needs a non-null result whose isSuccess is true; anything else is a
                    // failure.
                    if (followResult2 != null && followResult2.isSuccess()) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable throwable) {
                // A thrown error is logged and reported as a failure, like a failed result.
                throwable.printStackTrace();
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }));
    }

    /**
     * Same flow as doUnfollow, but the request follows the user and the status comes from the
     * server reply.
     */
    public void doFollow(final long userId, final FollowCallback callback) {
        addSubscription(Observable.create(new Observable.OnSubscribe<FollowResult2>() {
            @Override
            public void call(Subscriber<? super FollowResult2> subscriber) {
                emit(subscriber);
            }

            public void emit(Subscriber<? super FollowResult2> subscriber) {
                com.zaltatro.common.userCenter.request.UserFollowManager followRequest =
                        new com.zaltatro.common.userCenter.request.UserFollowManager();
                FollowResult2 followResult2 = followRequest.follow(0, userId);
                if (followResult2 != null && followResult2.isSuccess()) {
                    // relation type 1 from the server means a mutual follow
                    int status;
                    // For example relationType 1 gives status 3, and any other type gives 1.
                    if (followResult2.getRelationType() == 1) {
                        status = 3;
                    } else {
                        status = 1;
                    }
                    ActionRecord actionRecord = new ActionRecord(0, userId, status);
                    EventBus.getDefault().post(actionRecord);
                    RelationshipEntity entity = new RelationshipEntity();
                    entity.userId = userId;
                    entity.relation = status;
                    StrangerMsgHelper.addStranger(entity);
                    EventBus.getDefault().post(new UnreadEvent(true));
                }
                // Emitted whether or not the follow succeeded, so the result handler decides
                // between success and failure.
                subscriber.onNext(followResult2);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowResult2>() {
            @Override
            public void call(FollowResult2 followResult2) {
                onResult(followResult2);
            }

            public void onResult(FollowResult2 followResult2) {
                if (callback != null) {
                    if (followResult2 != null && followResult2.isSuccess()) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }));
    }

    @Override
    public void onDestroy() {
        // Adds no cleanup of its own beyond the base class.
        super.onDestroy();
    }
}
