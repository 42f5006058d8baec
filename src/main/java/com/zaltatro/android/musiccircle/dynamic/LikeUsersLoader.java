/*
 * Loads the users who liked a dynamic entry, ten per page, on an io thread and hands the response
 * to a callback on the main thread. pageIndex is shared across calls and moved by nextPage and
 * resetPage. The cancel flag is checked both before the request and before delivery. While a
 * request is pending the callback is held strongly in a set and reached through a weak reference.
 * Two static helpers update a row's like count and icon state for a like or an unlike.
 */
package com.zaltatro.android.musiccircle.dynamic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CommentResponse;
import com.zaltatro.android.app.player.comment.data.CommentViewUtils;
import com.zaltatro.android.app.player.comment.request.PlayerCommentRequest;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.utils.DataCallback;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 点赞用户数据加载器
 */
public class LikeUsersLoader {

    /**
     * Holds each pending callback strongly so the weak reference below cannot clear before
     * delivery. The entry is removed once onSuccess has run.
     */
    private Set<DataCallback> listeners = new HashSet<DataCallback>();
    private int pageIndex = 1;
    /**
     * Once set by cancel it stays set; nothing here clears it, so this loader stops requesting and
     * delivering for good.
     */
    private boolean cancelled;

    public void loadLikeUsers(final DynamicEntity dynamicEntity, final DataCallback<CommentResponse, Void> callback) {
        // With no callback nothing is requested.
        if (null == callback) {
            return;
        }

        listeners.add(callback);

        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);

        Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new Func1<Object, CommentResponse>() {

                    @Override
                    public CommentResponse call(Object s) {
                        // A cancelled loader returns null here without calling the network.
                        if (cancelled) {
                            return null;
                        }
                        // The module code "circledycmt" maps to "circledylike", the fixed hex code
                        // maps to "mvlike", and any other code is used unchanged.
                        String moduleCode = "circledycmt".equals(dynamicEntity.moduleCode) ? "circledylike" : ("db3664c219a6e350b00ab08d7f723a79".equals(dynamicEntity.moduleCode) ? "mvlike" : dynamicEntity.moduleCode);
                        PlayerCommentRequest request = new PlayerCommentRequest(moduleCode);
                        request.setSource("mh");
                        // For "circledycmt" both ids are chash; for the fixed hex code both are
                        // resourceId; otherwise they are resourceId and id. pageIndex is read when
                        // the io thread runs, so nextPage must come before loadLikeUsers to fetch
                        // the following page.
                        CommentResponse response =
                                request.requestLikes(
                                        "circledycmt".equals(dynamicEntity.moduleCode)
                                                ? dynamicEntity.chash
                                                : dynamicEntity.resourceId
                                        ,
                                        "circledycmt".equals(dynamicEntity.moduleCode)
                                                ? dynamicEntity.chash
                                                : ("db3664c219a6e350b00ab08d7f723a79".equals(dynamicEntity.moduleCode)
                                                ? dynamicEntity.resourceId
                                                : dynamicEntity.id)
                                        , pageIndex, 10);
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentResponse>() {
            @Override
            public void call(CommentResponse commentResponse) {
                deliver(commentResponse);
            }

            void deliver(CommentResponse commentResponse) {
                if (cancelled) {//如果外部已经取消了请求，不做回调
                    return;
                }
                // Delivery happens only if the callback is still reachable.
                DataCallback callback = callbackRef.get();
                if (null != callback) {
                    callback.onSuccess(commentResponse);
                    listeners.remove(callback);
                }
            }
        });
    }

    public void nextPage() {
        pageIndex++;
    }

    public void resetPage() {
        pageIndex = 1;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Shows one more than the entity's stored count, so a count of 9 displays as formatted 10. It
     * then selects both views and plays the like animation, leaving the entity itself unchanged.
     * It returns silently when the entity or either view is missing.
     */
    public static void setLikedView(View view, DynamicEntity dynamicEntity) {
        if (dynamicEntity == null) {
            return;
        }

        TextView likeCountView = (TextView) view.findViewById(com.zaltatro.android.remix.R.id.w0);
        if (likeCountView == null) {
            return;
        }

        ImageView likeView = (ImageView) view.findViewById(com.zaltatro.android.remix.R.id.w1);
        if (likeView == null) {
            return;
        }

        likeCountView.setText(StringUtils.formatCount(dynamicEntity.likeInfo.count + 1));
        likeView.setSelected(true);
        likeCountView.setSelected(true);
        CommentViewUtils.playLikeAnimation(likeView);
    }

    public static void setUnlikedView(View view, DynamicEntity dynamicEntity) {
        if (dynamicEntity == null) {
            return;
        }

        TextView likeCountView = (TextView) view.findViewById(com.zaltatro.android.remix.R.id.w0);
        if (likeCountView == null) {
            return;
        }

        ImageView likeView = (ImageView) view.findViewById(com.zaltatro.android.remix.R.id.w1);
        if (likeView == null) {
            return;
        }

        // Shows one less than the stored count. A result of 0 or below shows the "赞" label instead
        // of a number; for example, a count of 1 gives 0 and displays "赞".
        int count = dynamicEntity.likeInfo.count - 1;
        likeCountView.setText(count <= 0 ? "赞" : StringUtils.formatCount(count));
        likeView.setSelected(false);
        likeCountView.setSelected(false);
    }
}
