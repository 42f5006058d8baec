/*
 * Loads and pages the user's own comment screen through three request flows that share paging and
 * duplicate-tracking state. loadComments does a full reload: it resets the cursors, page index and
 * seen-id set, then on the io thread optionally loads config and creates the follow manager before
 * fetching the first result. On the main thread it builds the list with marker entities around the
 * sections. loadNewComments fetches the next comment page by pageIndex, and
 * loadMoreComments/loadComments2 fetches more follow entries using the lastFileId and pageExt
 * cursor left by the previous load. Every subscription is added to subscriptionManager.
 */
package com.zaltatro.android.app.common.comment;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.helper.CommentStatistics;
import com.zaltatro.android.app.common.comment.request.CommentConfigLoader;
import com.zaltatro.android.app.player.comment.detail.UserCommentsPresenter;
import com.zaltatro.android.app.player.comment.emoji.EmojiManager;
import com.zaltatro.android.app.player.comment.entity.MineCommentResult;
import com.zaltatro.android.app.player.comment.request.MineCommentListProtocol;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.framework.setting.comment.CommentSettingPrefs;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CommentListPresenter extends UserCommentsPresenter {

    /**
     * pageExt and lastFileId together form the cursor that loadComments2 sends to
     * fetchMineCommentsFrom; a full reload empties both, and each successful follow page replaces
     * them.
     */
    protected String pageExt = "";
    protected String lastFileId;
    /**
     * Holds the reply total shown in the comment section header: totalCount when the server's
     * showcount is 1, otherwise an empty string.
     */
    protected String replyCount = "";

    /**
     * Set at the start of loadComments and cleared in both of its callbacks, so a second full
     * reload while one is in flight returns at once; the paging methods do not check it.
     */
    protected boolean isLoading = false;

    public CommentListPresenter(CommentsFragment fragment, String commentId,
                                String hash, String source,
                                String mixSongId, long userId) {
        super(fragment, commentId, hash, source, mixSongId, userId);
    }

    /**
     * 回复个数减一，仍大于 0 时返回新的个数，否则返回空串
     */
    public String isInnerListOfCurrentTab() {
        // The decremented value is written back even when it is not positive, e.g. "3" gives "2"
        // and returns "2", while "1" stores "0" and returns "", and a further call stores "-1".
        replyCount = String.valueOf(NumberParser2.parseInt(replyCount) - 1);
        if (NumberParser2.parseInt(replyCount) > 0) {
            return replyCount;
        }
        return "";
    }

    public void removeFromCache(CommentEntity entity) {
        // Taking the id out of the set lets a later page carrying the same id pass
        // filterDuplicates again; null entities, empty ids and an empty set are skipped.
        if (addedCommentIds != null && addedCommentIds.size() > 0
                && entity != null && !TextUtils.isEmpty(entity.id)) {
            addedCommentIds.remove(entity.id);
        }
    }

    /**
     * Drops in place every entry whose id is already in addedCommentIds and records the ids of the
     * rest, e.g. with seen ids {a} the list [a, b] becomes [b] and the set {a, b}; null entries
     * stay in the list and empty ids are not recorded.
     */
    protected void filterDuplicates(CommentResult commentResult) {
        if (commentResult == null) {
            return;
        }

        final ArrayList<CommentEntity> entities = commentResult.entities;
        if (entities != null && entities.size() > 0) {
            // Matches are collected and removed after the loop, because removing from the list
            // during the for-each would throw ConcurrentModificationException.
            ArrayList<CommentEntity> commentEntities = new ArrayList<>();
            for (CommentEntity entity : entities) {
                if (entity != null && addedCommentIds.contains(entity.id)) {
                    commentEntities.add(entity);
                } else if (entity != null && !TextUtils.isEmpty(entity.id)) {
                    // Because ids are recorded as the loop goes, a second entry with the same id
                    // later in the same batch is collected for removal too.
                    addedCommentIds.add(entity.id);
                }
            }
            if (commentEntities.size() > 0) {
                entities.removeAll(commentEntities);
            }
        }
    }

    @Override
    public void loadComments(final int from) {
        if (isLoading) return;
        isLoading = true;

        fragment.showLoadingState(false);
        // The reset happens before the fetch so the new first page starts from page 1, an empty
        // cursor and an empty seen-id set.
        resetPageIndex();
        lastFileId = "";
        pageExt = "";
        replyCount = "";
        clearAddedIds();

        // Starting from just(from) on the io thread keeps the fragment wait and the config load
        // off the main thread; flatMap then hands over to the comment fetch.
        subscription = rx.Observable.just(from).subscribeOn(Schedulers.io())
                .flatMap(new Func1<Integer, rx.Observable<MineCommentResult>>() {
                    @Override
                    public rx.Observable<MineCommentResult> call(Integer integer) {
                        fragment.waitForFragmentFirstStart();
                        int type = integer.intValue();
                        //初始化评论设置
                        if (type == 1) {
                            CommentConfigLoader.loadConfig();
                        }
                        //评论播放助手初始化
                        if (hasCommentPlayer()) {
                            if (type == 1 && commentPlayer == null) {

                                commentPlayer = new CommentFollowManager();
                                // The listener is attached before refresh and register are called.
                                commentPlayer.setListener(playerCallback);
                                commentPlayer.refresh();
                                commentPlayer.register();
                            }
                        }
                        return MineCommentListProtocol.fetchMineComments(userId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MineCommentResult>() {
                    @Override
                    public void call(MineCommentResult mineCommentResult) {
                        // For a first load the existing items are cleared and pageIndex set to 1
                        // before anything is added, so after a page of comments it becomes 2.
                        if (from == 1) {
                            pageIndex = from;
                            fragment.clearComments();
                            fragment.onCacheReady();
                            EmojiManager.getInstance().clearCache();
                        }
                        // Any other status, or a null result, goes to the failure branch that
                        // shows the failure view.
                        if (mineCommentResult != null && mineCommentResult.getStatus() == 1) {//非错误状态
                            fragment.finishLoadingView();
                            CommentResult commentResult = null;
                            boolean canEdit = false;
                            if (mineCommentResult.getData() != null) {
                                // canEdit decides whether the comment section header is placed at
                                // position 1 or 0.
                                canEdit = fragment.canHandleResult(mineCommentResult.getData().users);
                            }

                            // With comments the section is a type 16 header carrying replyCount,
                            // the filtered comments, then a type 19 entry with extra "0"; without
                            // comments the header has an empty extra and the type 19 entry gets
                            // "3".
                            if (mineCommentResult.hasComments()) {
                                commentResult = mineCommentResult.getData().users;
                                //过滤重复的评论
                                filterDuplicates(commentResult);

                                fragment.setFollowManager(commentPlayer, true);
                                CommentEntity commentEntity = new CommentEntity();
                                commentEntity.specialViewType = 16;
                                commentEntity.special = true;
                                // Example: showcount 1 and totalCount "12" put "12" in the header;
                                // any other showcount leaves it empty.
                                replyCount = commentResult.showcount == 1 ? commentResult.totalCount : "";
                                commentEntity.extra = replyCount;
                                fragment.onEntityPosition(commentEntity, canEdit ? 1 : 0);

                                fragment.showPage(commentResult, pageIndex);
                                fragment.onEntitiesInserted(commentResult.entities, -1);
                                CommentEntity add = new CommentEntity();
                                add.specialViewType = 19;
                                add.extra = "0";
                                fragment.onEntityPosition(add, -1);
                                ArrayList<CommentEntity> adds = new ArrayList<>();
                                adds.add(add);
                                fragment.onEntitiesInserted(adds, -1);

                                // Advances so the next loadNewComments asks for the page after
                                // this one.
                                pageIndex++;
                            } else {
                                CommentEntity commentEntity = new CommentEntity();
                                commentEntity.specialViewType = 16;
                                commentEntity.special = true;
                                commentEntity.extra = "";
                                fragment.onEntityPosition(commentEntity, canEdit ? 1 : 0);
                                CommentEntity add = new CommentEntity();
                                add.specialViewType = 19;
                                add.extra = "3";
                                fragment.onEntityPosition(add, -1);
                                ArrayList<CommentEntity> adds = new ArrayList<>();
                                adds.add(add);
                                fragment.onEntitiesInserted(adds, -1);
                            }
                            // The follow section is a type 17 header followed by the follow
                            // entries after removeDuplicates.
                            if (mineCommentResult.hasMoreData()) {
                                CommentEntity commentEntity = new CommentEntity();
                                commentEntity.specialViewType = 17;
                                commentEntity.special = true;
                                fragment.onEntityPosition(commentEntity, -1);
                                ArrayList<DynamicEntity> list = mineCommentResult.getData().follows.list;
                                removeDuplicates(list);

                                fragment.onDynamicInfo(mineCommentResult.getData().follows);
                                fragment.onEntitiesLoaded(list);
                                // The cursor is taken from the last entry of the filtered list,
                                // together with the server's ext value.
                                lastFileId = list.get(list.size() - 1).fileid;
                                pageExt = mineCommentResult.getData().follows.ext;
                                setLoadingMore(true);
                            } else {
                                // Without more data paging is switched off and the follow section
                                // ends with a type 19 entry whose extra is "4".
                                setLoadingMore(false);
                                CommentEntity commentEntity = new CommentEntity();
                                commentEntity.specialViewType = 17;
                                commentEntity.special = true;
                                fragment.onEntityPosition(commentEntity, -1);
                                CommentEntity add = new CommentEntity();
                                add.specialViewType = 19;
                                add.extra = "4";
                                fragment.onEntityPosition(add, -1);
                                ArrayList<CommentEntity> adds = new ArrayList<>();
                                adds.add(add);
                                fragment.onEntitiesLoaded(adds);
                            }
                            // Notified once after all entries of both sections are in place.
                            fragment.notifyDataChanged();
                            if (from == 1) {
                                if (refreshing) {
                                    fragment.finishRefresh();
                                }
                            }
                            refreshing = false;
                            fragment.hideLoading();

                            // When there were no comments commentResult stays null, so the
                            // previous oppose-button flag, source and server values are kept and
                            // the previous source reaches setChildrenId.
                            if (commentResult != null) {
                                showOpposeButton = commentResult.showOpposeButton;
                                commentSource = commentResult.source;
                                returnServer = commentResult.returnserver;
                            }

                            fragment.setChildrenId(commentSource);
                            // Keys 16 and 17 match the section header types; a stored state of
                            // false calls onTabChanged with false for that section.
                            boolean collapse1 = CommentSettingPrefs.getInstance().getMineCommentTitleViewExpandState(16);
                            if (!collapse1) {
                                fragment.onTabChanged(16, false);
                            }
                            boolean collapse2 = CommentSettingPrefs.getInstance().getMineCommentTitleViewExpandState(17);
                            if (!collapse2) {
                                fragment.onTabChanged(17, false);
                            }
                        } else {
                            if (from == 1 && refreshing) {
                                fragment.finishRefresh();
                            }
                            refreshing = false;
                            fragment.hideLoading();
                            fragment.showFailureView();
                            fragment.removeLoadingView();
                        }
                        // Cleared only after the UI work, so a new full reload cannot start while
                        // this result is being applied.
                        isLoading = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Cleared first so a retry can start even if the UI calls below fail.
                        isLoading = false;
                        if (from == 1 && refreshing) {
                            fragment.finishRefresh();
                        }
                        refreshing = false;
                        fragment.hideLoading();
                        fragment.showFailureView();
                        fragment.removeLoadingView();
                    }
                });
        subscriptionManager.add(subscription);
    }

    /**
     * Fetches the comment page at the current pageIndex without clearing the seen-id set, so
     * filterDuplicates drops comments already shown; the item is marked "0" on every result and
     * "2" when the page is empty.
     */
    public void loadNewComments() {
        fragment.createLoadingView(true, 1);

        subscription = MineCommentListProtocol
                .fetchMineCommentsPage(userId, pageIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MineCommentResult>() {
                    @Override
                    public void call(MineCommentResult result) {
                        if (fragment != null) {
                            fragment.markCommentItem("0");
                        }
                        if (result != null && result.getStatus() == 1) {
                            if (fragment != null) {
                                fragment.finishLoadingView();
                            }

                            if (result.hasComments()) {
                                CommentResult commentResult = result.getData().users;
                                filterDuplicates(commentResult);
                                // pageIndex only advances when the page had comments, so an empty
                                // page is requested again on the next call.
                                pageIndex++;
                                fragment.onExtraData(commentResult);

                                // Recomputed from each page by the same showcount rule and passed
                                // on as the title.
                                replyCount = commentResult.showcount == 1 ? commentResult.totalCount : "";
                                fragment.onTitleData(replyCount);
                            } else {
                                if (fragment != null) {
                                    fragment.markCommentItem("2");
                                }
                            }
                        } else {
                            // On a failed status the page index is unchanged, so a retry asks for
                            // the same page.
                            if (fragment != null) {
                                fragment.showToast(R.string.b2p);
                                fragment.removeLoadingView();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (fragment != null) {
                            fragment.showToast(R.string.b2p);
                            fragment.removeLoadingView();
                            fragment.markCommentItem("0");
                        }
                    }
                });
        subscriptionManager.add(subscription);
    }

    /**
     * Passes 2 as from, which in loadComments2 only reaches createLoadingView.
     */
    public void loadMoreComments() {
        loadComments2(2);
    }

    /**
     * Fetches the next follow entries from the saved cursor; a successful page moves the cursor to
     * its last entry, while errors leave it unchanged for a retry.
     */
    public void loadComments2(final int from) {

        fragment.createLoadingView(true, from);
        subscription = MineCommentListProtocol.fetchMineCommentsFrom(userId, lastFileId, pageExt).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MineCommentResult>() {
                    @Override
                    public void call(MineCommentResult mineCommentResult) {
                        if (mineCommentResult != null && mineCommentResult.getStatus() == 1) {
                            if (fragment != null) {
                                fragment.finishLoadingView();
                            }
                            if (mineCommentResult.hasMoreData()) {
                                ArrayList<DynamicEntity> list = mineCommentResult.getData().follows.list;
                                removeDuplicates(list);

                                fragment.onDynamicInfo(mineCommentResult.getData().follows);
                                // The server's isMore value of 1 keeps paging on; any other value
                                // stops it even though this page was loaded.
                                setLoadingMore(mineCommentResult.getData().follows.isMore == 1);
                                lastFileId = list.get(list.size() - 1).fileid;
                                pageExt = mineCommentResult.getData().follows.ext;
                                // Passes follows.list, the same list that removeDuplicates
                                // filtered above.
                                fragment.onEntitiesLoaded(mineCommentResult.getData().follows.list);
                            } else {
                                //所有内容都加载完毕
                                setLoadingMore(false);
                            }
                        } else {//服务器异常
                            // Paging is switched back on so the next load-more trigger retries
                            // with the unchanged cursor.
                            setLoadingMore(true);//异常状态增加重试
                            if (fragment != null) {
                                fragment.showToast(R.string.b2p);
                                fragment.removeLoadingView();//退出加载界面
                            }
                        }
                        // Runs after both the success and the failed-status branch.
                        fragment.hideLoading();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // As with a failed status, paging stays on so the same cursor can be
                        // retried.
                        setLoadingMore(true);
                        if (fragment != null) {
                            fragment.showToast(R.string.b2p);
                            fragment.removeLoadingView();//退出加载界面
                            fragment.hideLoading();
                        }
                    }
                });
        subscriptionManager.add(subscription);
    }

    @Override
    protected void traceCommentLike(boolean isLike, CommentEntity entity, String playSource) {
        // Reports only like versus unlike, under a fixed like-button tag, choosing the label from
        // isLike.
        CommentStatistics.reportCommentWithTag("点赞按钮", isLike ? "点赞" : "取消点赞");
    }
}
