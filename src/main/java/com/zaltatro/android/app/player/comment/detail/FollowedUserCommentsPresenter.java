/*
 * Lists comment activity from users followed by the given userId, with cursor-based paging.
 * loadComments always requests the first batch with an empty cursor and stores the last entity's
 * fileid and the response's ext. loadMore sends that pair to fetch the next batch. The requesting
 * flag stops overlapping loadComments calls, and both methods register their subscriptions with
 * subscriptionManager.
 */
package com.zaltatro.android.app.player.comment.detail;

import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.request.CommentConfigLoader;
import com.zaltatro.android.app.player.comment.entity.MineCommentResult;
import com.zaltatro.android.app.player.comment.request.MineCommentListProtocol;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

// 评论区关注人评论列表
public class FollowedUserCommentsPresenter extends UserCommentsPresenter {

    /**
     * Together with lastFileId this is the paging cursor for loadMore. loadComments resets both to
     * an empty string, and each successful batch sets them again.
     */
    protected String lastExt = "";
    protected String lastFileId;
    /**
     * Only loadComments checks this flag; loadMore does not.
     */
    protected boolean requesting = false;

    public FollowedUserCommentsPresenter(CommentsFragment fragment,
                                         String commentHash,
                                         String ownerId,
                                         String ownerType,
                                         String extraParams,
                                         long userId) {
        super(fragment, commentHash, ownerId, ownerType, extraParams, userId);
    }

    /**
     * pageIndex only decides whether config is loaded, the follow manager is created and the list
     * is cleared. The request itself always uses an empty cursor.
     */
    @Override
    public void loadComments(final int pageIndex) {
        if (requesting) {
            return;
        }
        requesting = true;
        // The argument is true for a refresh or for any page after the first.
        fragment.showLoadingState(refreshing || pageIndex > 1);
        resetPageIndex();
        lastFileId = "";
        lastExt = "";
        clearAddedIds();
        subscription = Observable.just(pageIndex)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Integer, Observable<MineCommentResult>>() {
                    @Override
                    public Observable<MineCommentResult> call(Integer pageIndex) {
                        // Runs on the IO thread, so waiting for the fragment's first start does
                        // not block the UI.
                        fragment.waitForFragmentFirstStart();
                        if (pageIndex == 1) {
                            CommentConfigLoader.loadConfig();
                        }
                        // hasCommentPlayer is true in UserCommentsPresenter, so the first page
                        // load creates and registers the follow manager once, if none exists yet.
                        if (hasCommentPlayer()) {
                            if (pageIndex == 1 && commentPlayer == null) {
                                commentPlayer = new CommentFollowManager();
                                commentPlayer.setListener(playerCallback);
                                commentPlayer.refresh();
                                commentPlayer.register();
                            }
                        }
                        // flatMap subscribes to the protocol's Observable, which emits the
                        // response that the subscriber below receives.
                        return MineCommentListProtocol.fetchMineCommentsFrom(userId, "", "");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MineCommentResult>() {
                    @Override
                    public void call(MineCommentResult mineCommentListResponse) {
                        if (pageIndex == 1) {
                            fragment.clearComments();
                        }
                        // This runs even when the response failed, so the fragment always gets the
                        // current follow manager.
                        fragment.setFollowManager(commentPlayer, false);
                        if (mineCommentListResponse != null && mineCommentListResponse.getStatus() == 1) {
                            fragment.finishLoadingView();
                            // When hasMoreData is true, the entities are shown and the cursor is
                            // set from the last entity. Example: a last fileid of "X" and ext "E"
                            // make loadMore send (userId, "X", "E").
                            if (mineCommentListResponse.hasMoreData()) {
                                ArrayList<DynamicEntity> entities = mineCommentListResponse.getData().follows.list;
                                removeDuplicates(entities);
                                fragment.onDynamicInfo(mineCommentListResponse.getData().follows);
                                lastFileId = entities.get(entities.size() - 1).fileid;
                                lastExt = mineCommentListResponse.getData().follows.ext;
                                // After the first batch, load-more is enabled without checking
                                // isMore, unlike loadMore.
                                setLoadingMore(true);
                            } else {
                                setLoadingMore(false);
                                fragment.onDynamicInfo(null);
                            }
                            fragment.notifyDataChanged();
                        } else {
                            handleLoadError();
                            if (fragment != null) {
                                fragment.removeLoadingView();
                            }
                        }
                        // A pull-to-refresh spinner is stopped only on a first-page load, on both
                        // the success and error paths.
                        if (pageIndex == 1 && refreshing) {
                            fragment.finishRefresh();
                        }
                        // Both flags are reset on success and on error, so the next loadComments
                        // is not rejected.
                        requesting = false;
                        refreshing = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        if (pageIndex == 1 && refreshing && fragment != null) {
                            fragment.finishRefresh();
                        }
                        requesting = false;
                        refreshing = false;
                        handleLoadError();
                        if (fragment != null) {
                            fragment.notifyDataChanged();
                            fragment.removeLoadingView();
                        }
                    }
                });
        subscriptionManager.add(subscription);
    }

    /**
     * Fetches the batch after the stored cursor. Any failure shows a toast and leaves load-more
     * enabled, so the user can retry.
     */
    public void loadMore(final int pageIndex) {
        fragment.createLoadingView(true, pageIndex);
        subscription =
                MineCommentListProtocol.fetchMineCommentsFrom(userId, lastFileId, lastExt)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<MineCommentResult>() {
                            @Override
                            public void call(MineCommentResult mineCommentListResponse) {
                                if (mineCommentListResponse != null && mineCommentListResponse.getStatus() == 1) {
                                    if (fragment != null) {
                                        fragment.finishLoadingView();
                                    }
                                    if (mineCommentListResponse.hasMoreData()) {
                                        ArrayList<DynamicEntity> entities = mineCommentListResponse.getData().follows.list;
                                        removeDuplicates(entities);
                                        fragment.onDynamicInfo(mineCommentListResponse.getData().follows);
                                        // Later batches keep load-more enabled only while the
                                        // server reports isMore as 1.
                                        setLoadingMore(1 == mineCommentListResponse.getData().follows.isMore);
                                        lastFileId = entities.get(entities.size() - 1).fileid;
                                        lastExt = mineCommentListResponse.getData().follows.ext;
                                        // onEntitiesLoaded receives the same list that was just
                                        // passed to onDynamicInfo.
                                        fragment.onEntitiesLoaded(mineCommentListResponse.getData().follows.list);
                                    } else {
                                        setLoadingMore(false);
                                    }
                                } else {
                                    setLoadingMore(true);
                                    if (fragment != null) {
                                        fragment.showToast(R.string.b2p);
                                        fragment.removeLoadingView();
                                    }
                                }
                                fragment.notifyDataChanged();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                setLoadingMore(true);
                                if (fragment != null) {
                                    fragment.showToast(R.string.b2p);
                                    fragment.removeLoadingView();
                                    fragment.notifyDataChanged();
                                }
                            }
                        });
        subscriptionManager.add(subscription);
    }

    /**
     * This label and the title are used by the statistics traces in UserCommentsPresenter.
     */
    @Override
    protected String getPageTag() {
        return "评论区关注人评论页面";
    }

    @Override
    protected String getPageTitle() {
        return "评论区关注人评论页面";
    }

}
