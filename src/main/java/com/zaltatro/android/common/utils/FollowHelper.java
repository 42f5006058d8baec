/*
 * Runs follow, unfollow and private-message-status requests for a user from a DelegateFragment.
 * Each method first checks readiness, network and login, returning null instead of a Subscription
 * when a check fails. Otherwise it wraps the id in an RxJava Observable, runs the network call on
 * the io scheduler, and handles the result on the Android main thread. Follow and unfollow show a
 * progress dialog and a toast and report through their callback interfaces. The status query runs
 * silently and reports whether chatting is allowed.
 */
package com.zaltatro.android.common.utils;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.protocol.RelationshipProtocol;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DisplayUtils;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的关注相关帮助类
 */
public class FollowHelper {

    /**
     * 关注用户
     *
     * @param fragment 当前的fragmnet
     * @param userId   关注者MID
     * @param callback 关注结果回调
     */
    public static Subscription followUser(final DelegateFragment fragment, final long userId,
                                          final int source, final FollowCallback callback) {
        AppUtils.ensureReady();
        // On a failed network check the method returns null with no progress dialog and no
        // callback, so callers must accept a null Subscription.
        if (!DisplayUtils.checkNetwork(fragment.getActivity())) return null;

        // A logged-out user is sent to the login fragment with the fragment's source path and the
        // "关注" label; the callback is not invoked.
        if (!UserPrefs.isLogin()) {
            KGSystemUtil.startLoginFragment(fragment.getContext(), fragment.getSourcePath(), "关注");
            return null;
        }

        // The progress dialog opens before subscribing, and both the result handler and the error
        // handler dismiss it.
        fragment.showProgressDialog();
        // subscribeOn(io) runs the follow request off the main thread; observeOn(mainThread)
        // brings the result back to the main thread for toasts and callbacks.
        return Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, FollowResult2>() {
                    @Override
                    public FollowResult2 call(Long uid) {
                        UserFollowManager manager = new UserFollowManager();
                        return manager.follow(source, uid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult2>() {
                    @Override
                    public void call(FollowResult2 followResult) {
                        // Either isSuccess() or error code 31702 counts as a successful follow; a
                        // null result counts as failure.
                        if (followResult != null && (followResult.isSuccess() || followResult.getErrorCode() == 31702)) {
                            fragment.showSuccessedToast("关注成功");
                            if (callback != null) {
                                callback.onSuccess(followResult, userId);
                            }
                        } else {
                            fragment.showFailToast("关注失败");
                            if (callback != null) {
                                callback.onFailure(userId);
                            }
                        }
                        // Here the dialog is dismissed after the callback runs; the error handler
                        // dismisses it first.
                        fragment.dismissProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        fragment.dismissProgressDialog();
                        fragment.showFailToast("关注失败");
                        if (callback != null) {
                            callback.onFailure(userId);
                        }
                    }
                });
    }

    /**
     * 取消关注
     *
     * @param fragment 当前的fragmnet
     * @param userId   关注者MID
     * @param callback 关注结果回调
     */
    public static Subscription unfollowUser(final DelegateFragment fragment, final long userId,
                                            final UnfollowCallback callback) {
        AppUtils.ensureReady();
        if (!DisplayUtils.checkNetwork(fragment.getActivity())) return null;

        // The login prompt reuses the "关注" label, the same as followUser.
        if (!UserPrefs.isLogin()) {
            KGSystemUtil.startLoginFragment(fragment.getContext(), fragment.getSourcePath(), "关注");
            return null;
        }

        fragment.showProgressDialog();
        return Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, FollowResult2>() {
                    @Override
                    public FollowResult2 call(Long uid) {
                        // The unfollow request goes through UserRelationFetcher.fetchUserRelation
                        // with 0 as the first argument and the user id as the second.
                        UserRelationFetcher manager = new UserRelationFetcher();
                        return manager.fetchUserRelation(0, uid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult2>() {
                    @Override
                    public void call(FollowResult2 followResult) {
                        // Only isSuccess() counts here; no error code is accepted as success.
                        if (followResult != null && followResult.isSuccess()) {
                            fragment.showSuccessedToast("取消关注成功");
                            if (callback != null) {
                                callback.onSuccess(followResult, userId);
                            }
                        } else {
                            fragment.showFailToast("取消关注失败");
                            if (callback != null) {
                                callback.onFailure(userId);
                            }
                        }
                        fragment.dismissProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        fragment.dismissProgressDialog();
                        fragment.showFailToast("取消关注失败");
                        if (callback != null) {
                            callback.onFailure(userId);
                        }
                    }
                });
    }

    /**
     * 查询私信状态
     *
     * @param fragment 当前的fragmnet
     * @param targetId 被查询用户MID
     * @param callback 查询结果回调
     */
    public static Subscription queryMsgStatus(final DelegateFragment fragment, final long targetId,
                                              final MsgStatusCallback callback) {
        AppUtils.ensureReady();
        // Uses the quiet network check and returns null for a logged-out user without opening
        // login, so this query never prompts the user.
        if (!DisplayUtils.checkNetworkQuietly(fragment.getActivity())) return null;

        if (!UserPrefs.isLogin()) return null;

        // subscribeOn(mainThread) followed by observeOn(io) makes the fetch in map run on the io
        // scheduler; the final observeOn returns the result to the main thread.
        return Observable.just(targetId)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(new Func1<Long, RelationshipEntity>() {
                    @Override
                    public RelationshipEntity call(Long uid) {
                        RelationshipProtocol protocol = new RelationshipProtocol();
                        return protocol.fetchRelation(uid, 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RelationshipEntity>() {
                    @Override
                    public void call(RelationshipEntity relationshipEntity) {
                        // canChat is true only for relation 1 or 3. A null entity gives false, and
                        // the callback is still called with that null entity.
                        boolean canChat = relationshipEntity != null && (relationshipEntity.relation == 1
                                || relationshipEntity.relation == 3);

                        if (callback != null) {
                            callback.onStatusResult(relationshipEntity, targetId, canChat);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    public interface FollowCallback {
        void onSuccess(FollowResult2 result, long userId);
        /**
         * The parameter named result receives the user id, not a result object.
         */
        void onFailure(long result);
    }

    public interface UnfollowCallback {
        void onSuccess(FollowResult2 result, long userId);
        void onFailure(long result);
    }

    public interface MsgStatusCallback {
        void onStatusResult(RelationshipEntity entity, long userId, boolean canChat);
    }
}
