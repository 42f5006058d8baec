/*
 * Drives a comment list screen for a CommentsFragment. It loads pages of comments on the io
 * scheduler and turns each result into fragment calls on the main thread. It also handles sending,
 * replying, copying, pinning, god-reply toggling and following. Loading starts in loadInitial,
 * refreshComments or refreshLatest, runs through loadComments (or loadCommentById when a target
 * comment id is set) and ends in handleCommentResult. handleCommentResult updates the view and
 * moves pageIndex forward only while the server reports more pages. The fields pageIndex,
 * refreshing, loadingMore, cancelled and commentPlayer are shared by these paths. Every Rx
 * subscription is also registered with subscriptionManager, so cancelRequests can stop them all
 * together.
 */
package com.zaltatro.android.app.common.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.common.comment.addplaylist.event.CommentAddPlaylistEvent;
import com.zaltatro.android.app.common.comment.entity.CmtContributeBean;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.protocol.CommentStickyProtocol;
import com.zaltatro.android.app.common.comment.protocol.GodReplyOperationProtocol;
import com.zaltatro.android.app.common.comment.request.CommentConfigLoader;
import com.zaltatro.android.app.common.comment.request.ContributionApi;
import com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.minigame.share.DailyTaskHelper;
import com.zaltatro.android.app.player.comment.AbsCommentTabMainFragment;
import com.zaltatro.android.app.player.comment.CommentDetailFragment;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.adapter.CommentListAdapter2;
import com.zaltatro.android.app.player.comment.emoji.EmojiManager;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.musiccircle.fragment.DynamicCommentFragment;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialCommentDelegate;
import com.zaltatro.common.apm.data.record.ApmErrorParser;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.share.entity.ShareCmtContributeResult;
import com.zaltatro.framework.useraccount.entity.CommentUserSpecialInfoEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Abstract presenter. Methods it calls but does not declare here, such as loadPageData,
 * sendRequest, fetchDetail, fetchInfo, resetSending and the sendTask field, come from
 * BaseCommentController. Subclasses must implement showNewComment. They can override
 * hasCommentPlayer, showResult and the empty hooks onLoadStatus, onPageLoaded and onDetailLoaded.
 */
public abstract class BaseCommentPresenter extends BaseCommentController {
    /**
     * Used only for the debug log written when a comment is longer than 140 characters.
     */
    private static final String TAG = BaseCommentPresenter.class.getSimpleName();
    // view
    protected CommentsFragment fragment;
    // model
    protected String commentSource;
    /**
     * Copied onto every locally built comment as special_child_name; buildReplyComment then
     * replaces it with the parent's value.
     */
    protected String specialChildName;
    protected String requestId;
    /**
     * Comment ids already kept across pages, which removeDuplicates uses to drop repeats. Entities
     * with an empty id are never recorded. The set only grows until clearAddedIds runs.
     */
    protected Set<String> addedCommentIds = new HashSet();
    /**
     * Every subscription made in this class is added here, and cancelRequests calls unsubscribeAll
     * on it.
     */
    protected SubscriptionManager2 subscriptionManager;

    // 包装第一页加载结果
    private static class LoadResult {
        public CommentListResponse data;

        /**
         * Returns exactly what hasValidComments returns, so both checks agree for any data.
         */
        public boolean isValid() {
            return hasValidComments();
        }

        public boolean hasValidComments() {
            CommentListResponse data = this.data;
            // Valid only when the response exists, carries a result and that result reports
            // success; a response whose result is null counts as invalid.
            if (data == null || data.getResult() == null || !this.data.getResult().isSuccess()) {
                return false;
            }
            return true;
        }
    }

    /**
     * Java runs field initializers after super() and before this body, so keyword's "" default is
     * replaced here by mixId. A non-empty commentId makes loadInitial take the single-comment
     * path.
     */
    public BaseCommentPresenter(CommentsFragment commentsFragment, String mixId, String commentSource,
                                String specialChildName, String commentId) {
        super(commentsFragment);
        this.fragment = commentsFragment;
        this.keyword = mixId;
        this.commentSource = commentSource;
        this.specialChildName = specialChildName;
        this.targetCommentId = commentId;
        this.subscriptionManager = SubscriptionManager2.getInstance();
    }


    /**
     * Next page to request. It starts at 1, is set back to 1 when page 1 succeeds, and grows only
     * in handleCommentResult when a page reports more. After an error it stays the same, so
     * reloadPage asks for the same page again.
     */
    protected int pageIndex = 1;
    /**
     * True after a page that reports more data and after any load error. False once a page reports
     * no more or has no items. setLoadMoreState maps any non-zero state to true.
     */
    private boolean loadingMore = false;
    protected long timestamp = 0;
    protected String keyword = "";

    /**
     * Copied onto each comment built by buildComment; replies take the parent's value instead.
     */
    protected String moduleCode = "fc4be23b4e972707f36b8a828a93ba8a";
    /**
     * Set by sendReply after it has already inserted a local comment. While it is true, the send
     * and reply handlers skip inserting the server's copy. sendComment and replyComment reset it
     * to false only when a sendTask exists.
     */
    protected boolean cancelled = false;
    /**
     * True only while a refreshLatest load of page 1 runs. It changes the loading indicator,
     * triggers the comment-count update and finishRefresh, and suppresses the related and hot
     * comment loads. Every loadComments completion clears it.
     */
    protected boolean refreshing = false;
    /**
     * Passed to attachEntity after a successful reply.
     */
    protected int sortType;
    /**
     * Taken from the latest result and copied into a new local comment's extraInfo when that
     * comment has one.
     */
    protected int showOpposeButton = 0;
    /**
     * Overwritten from result.returnserver on every handled result.
     */
    protected String returnServer;
    protected String sortKey = null;


    /**
     * Null unless a subclass returns true from hasCommentPlayer, in which case loadComments
     * creates it on the first page-1 load. shareComment and isCommentPlaying do nothing useful
     * while it is null.
     */
    protected CommentFollowManager commentPlayer = null;
    /**
     * Turns the follow count into a boolean through isFollowStatus and forwards it with the user
     * id. It is skipped when fragment is null.
     */
    protected CommentFollowManager.FollowCountListener playerCallback = new CommentFollowManager.FollowCountListener() {
        @Override
        public void onFollowCountChanged(String userId, int count) {
            boolean flag = CommentFollowManager.isFollowStatus(count);

            if (fragment != null)
                fragment.onFollowResult(flag, userId);
        }
    };


    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }


    public void setCommentPlayer(CommentFollowManager commentPlayer) {
        this.commentPlayer = commentPlayer;
    }

    public CommentFollowManager getCommentPlayer() {
        return commentPlayer;
    }

    /**
     * The id becomes songId, which every page fetch passes to loadPageData.
     */
    public void setHashes(final String hash, final String id) {
        this.songHash = hash;
        this.songId = id;
    }


    protected String songHash;
    protected String songId;

    public void setCommentSource(String commentSource) {
        this.commentSource = commentSource;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** The extra query a message hands on for loading one comment and for loading the whole list. */
    protected String oneCommentParams = "";
    protected String allCommentParams = "";

    /**
     * Stores null as an empty string.
     */
    public void setRequestParams(String oneCommentParams, String allCommentParams) {
        this.oneCommentParams = oneCommentParams == null ? "" : oneCommentParams;
        this.allCommentParams = allCommentParams == null ? "" : allCommentParams;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Clears the fragment's state and starts the "40027" trace, which handleCommentResult stops on
     * a non-empty first page. It does not reset pageIndex; refreshComments does that before
     * calling here. With a target id it loads through loadCommentById. Otherwise refreshing is
     * forced false, so this load shows the full first-load behaviour rather than the refresh
     * behaviour.
     */
    public void loadInitial() {
        fragment.clearState();
        startTrace("40027");
        if (!TextUtils.isEmpty(targetCommentId)) {
            loadCommentById(targetCommentId);
        } else {
            this.refreshing = false;
            loadComments(pageIndex);
        }
    }

    protected String targetCommentId;


    /**
     * Cancels the pending send, then drops all Rx subscriptions so no callback reaches the
     * fragment after teardown, then unregisters the follow manager. The commentPlayer reference
     * itself is kept.
     */
    public void cancelRequests() {
        if (sendTask != null) {
            sendTask.cancel();
        }
        subscriptionManager.unsubscribeAll();
        if (commentPlayer != null) {
            commentPlayer.unregister();
        }

    }

    public void resetPageIndex() {
        pageIndex = 1;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /** Restores the load-more state a cached page kept: non-zero while more pages remain. */
    public void setLoadMoreState(int state) {
        setLoadingMore(state != 0);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Asks again for the current pageIndex, for example page 3 after a failed attempt to load page
     * 3.
     */
    public void reloadPage() {
        loadComments(pageIndex);
    }

    /**
     * Leaves loadingMore true so that pageIndex, which was not advanced, can be requested again.
     * The fragment then decides whether to show its empty state.
     */
    protected void handleLoadError() {
        setLoadingMore(true);
        fragment.checkEmptyState();
    }

    /**
     * The loadComments path goes through here, so subclasses can intercept its results.
     * loadCommentById calls handleCommentResult directly and skips this override.
     */
    protected void showResult(CommentResult result) {
        handleCommentResult(result, false);
    }

    /**
     * Called with "5" after every loadComments completion, on both the success and the error path.
     */
    protected void onLoadStatus(String type) {

    }

    /**
     * Called on the io thread right after page 1 is fetched, before any main-thread handling.
     */
    protected void onPageLoaded() {

    }

    /**
     * Called on the main thread after a successful page 1 is shown, and only on the main tab.
     */
    protected void onDetailLoaded() {

    }

    /**
     * Callers pass only non-null, successful results; from the header update onward the result is
     * dereferenced without a check. The work runs in four parts: first-page header and binding,
     * then either the empty-state path or the population path, then a reload if comments are
     * closed, and finally copying per-result settings into fields. Any pageIndex change happens in
     * the population path.
     */
    protected void handleCommentResult(CommentResult result, boolean inMicroblog) {
        // An encounter value of 1 asks the fragment to show its opus entry.
        if (result != null && result.encounter == 1) {
            fragment.showKtvOpusEntry();
        }
        // Holds only while a refreshLatest page 1 is being applied. loadComments has already set
        // pageIndex to 1 before showing it.
        if (pageIndex == 1 && refreshing) {
            int index = fragment.getInsertIndex(result);
            fragment.updateCommentCount(index);
            fragment.notifyDataChanged();
        }
        if (pageIndex == 1) {
            fragment.updateHeader(result.headerText, result.headerSubText);
            fragment.bindResult(result);
        }
        // A result counts as empty only when it is flagged empty and also carries no normal
        // comment list.
        if (result.isEmptyResult() && (result.commentList == null || result.commentList.size() == 0)) {
            if (pageIndex == 1) {
                fragment.onInitDelegates();
                reportApm("40027", null);
            }
            // The follow manager is handed over with false on the empty path and true on the
            // populated path.
            fragment.setFollowManager(commentPlayer, false);
            fragment.updateFooter();
            fragment.updateTitle();
            //评论标题内容
            if (!TextUtils.isEmpty(result.defaultContent)) {
                fragment.showEmptyTip(result.defaultContent);
            } else if (!TextUtils.isEmpty(CommentUtils.getDefaultContent())) {
                fragment.showEmptyTip(CommentUtils.getDefaultContent());
            }
            // 评论空状态
            fragment.showEmptyView();
        } else {
            fragment.setFollowManager(commentPlayer, true);
            if (pageIndex == 1) {
                stopTrace("40027");
                fragment.notifyDataChanged();
            }
            // Records whether pinned and normal comments were both present. This is used below to
            // decide whether a result with only pinned comments shows the empty view.
            boolean hasHotData = false;
            if (result.hasPinned() && result.hasNormal()) {
                fragment.onDataLoaded(result);
                hasHotData = true;
            }
            if (result.hasCommentItems()) {
                fragment.onPageResult(result, pageIndex);
                // Keeps the page number that was just shown before it is advanced. For example,
                // with pageIndex 2 and hasMore true, the field becomes 3 while showPage still
                // receives 2.
                int pageIndex = this.pageIndex;
                if (result.hasMore()) {
                    this.pageIndex++;
                    setLoadingMore(true);
                } else {
                    setLoadingMore(false);
                }
                fragment.showPage(result, pageIndex);
            } else {
                setLoadingMore(false);
                // Pinned comments with no normal list and no items still show the empty view,
                // except inside the microblog context.
                if (result.hasPinned() && !hasHotData && !inMicroblog) {
                    fragment.onInitDelegates();
                    fragment.showEmptyView();
                }
            }
        }
        //评论关闭时刷新页面
        if (CommentUtils.isCmtClosed()) {
            fragment.reloadData();
        }

        // These settings come from the latest result of any page. commentSource then becomes the
        // source of later local comments and is pushed to the fragment.
        if (result.extraInfo != null) {
            fragment.setExtraData(result);
        }
        fragment.notifyDataChanged();
        showOpposeButton = result.showOpposeButton;
        commentSource = result.sourceCode;
        returnServer = result.returnserver;
        fragment.setChildrenId(commentSource);
    }

    /**
     * Holds only the most recent subscription because each method overwrites it; earlier ones stay
     * reachable only through subscriptionManager.
     */
    protected rx.Subscription subscription;

    /**
     * Default false, so no follow manager is created unless a subclass opts in.
     */
    protected boolean hasCommentPlayer() {
        return false;
    }

    /**
     * Fetches on the io scheduler and handles the result on the main thread. Only page 1 loads the
     * config, creates the follow manager, drives header and flag callbacks, and sets pageIndex
     * back to 1. A refresh or a later page shows the lighter loading state: the first load passes
     * false, while load-more and refresh pass true.
     */
    protected void loadComments(final int page) {
        fragment.showLoadingState(refreshing || page > 1);
        subscription = Observable.just(page)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, CommentListResponse>() {
                    @Override
                    public CommentListResponse call(Integer page) {
                        // Called before any network work on every page.
                        fragment.waitForFragmentFirstStart();
                        CommentListResponse data;
                        if (page == 1) {
                            CommentConfigLoader.loadConfig();
                        }
                        // The CommentFollowManager is created once, on the io thread, and only for
                        // subclasses whose hasCommentPlayer returns true. The null check stops a
                        // refresh from registering a second listener.
                        synchronized (BaseCommentPresenter.this) {
                            if (hasCommentPlayer() && page == 1 && commentPlayer == null) {
                                commentPlayer = new CommentFollowManager();
                                commentPlayer.setListener(playerCallback);
                                commentPlayer.refresh();
                                commentPlayer.register();
                            }
                        }
                        // The response may be null; the main-thread handler checks for that before
                        // reading the result.
                        data = loadPageData(page, songId);
                        // These fragment calls run on the io thread. onFlagChanged(false) here
                        // pairs with onFlagChanged(true) on the main thread once a successful or
                        // failed response has been handled.
                        if (1 == page) {
                            fragment.onHeaderData(null);
                            fragment.onFlagChanged(false);
                            fragment.onEntityChanged(data);
                            onPageLoaded();
                        }
                        return data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentListResponse>() {
                    @Override
                    public void call(CommentListResponse commentListResponse) {
                        onLoadStatus("5");
                        CommentResult result = null;
                        if (commentListResponse != null) {
                            result = commentListResponse.getResult();
                            // This reads the field pageIndex, not the requested page. A refresh of
                            // page 1 started while pageIndex is 3 therefore reports nothing to APM
                            // here.
                            if (pageIndex == 1) {
                                if (result != null) {
                                    if (!result.isSuccess()) {
                                        // An unsuccessful result is reported with its error code
                                        // and message. A missing result is reported with the
                                        // response's own APM record.
                                        ApmRecord apmRecord = ApmErrorParser.create(result.errorCode, result.getMessage());
                                        reportApm("40027", apmRecord);
                                    }
                                } else {
                                    ApmRecord apmRecord = commentListResponse.getApmRecord();
                                    reportApm("40027", apmRecord);
                                }
                            }
                        }

                        if (result != null && result.isSuccess()) {
                            if (fragment != null) {
                                fragment.finishLoadingView();
                            }
                            // Setting pageIndex to 1 before showResult makes handleCommentResult
                            // run its first-page steps during a refresh, and makes a page that
                            // reports more advance the index to 2.
                            if (page == 1) {
                                pageIndex = page;
                                if (isMainTab()) {
                                    fragment.showTopAd(result.topad);
                                }
                            }
                            //第一页的时候也需要先清空下,同时置为null
                            if (page == 1 && isMainTab() && fragment.getAdapter() instanceof CommentListAdapter2) {
                                ((CommentListAdapter2) fragment.getAdapter()).setDiversionBeans(null);
                            }
                            showResult(result);

                            if (page == 1) {
                                if (isMainTab()) {
                                    onDetailLoaded();
                                }
                                // Emoji state is reset once per successful first page, after the
                                // result is shown.
                                EmojiManager.getInstance().reset();
                                fragment.canHandleResult(result);
                            }

                        } else {
                            // A null response, a missing result or an unsuccessful result all land
                            // here.
                            handleLoadError();
                            if (fragment != null) {
                                fragment.removeLoadingView();
                            }
                        }
                        if (page == 1 && refreshing) {
                            fragment.finishRefresh();
                        }
                        // These steps run only on a first page that is not a refresh, whether or
                        // not it succeeded. They must read refreshing before it is cleared below.
                        if (page == 1 && !refreshing) {
                            //加载相关歌曲评论
                            fragment.loadRelatedComments(CommentUtils.getInputHint());
                            // 加载更多热门评论
                            fragment.loadMoreComments();
                        }

                        if (page == 1 && !refreshing) {
                            //刷新顶部的数据统计
                            fragment.onHeaderRefresh();
                            EventBus.getDefault().post(new CommentAddPlaylistEvent());
                        }

                        // Cleared after every page so a later load-more does not behave like a
                        // refresh.
                        BaseCommentPresenter.this.refreshing = false;
                        if (1 == page) {
                            fragment.onFlagChanged(true);
                            fragment.onSelectedCleared();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error path removes the loading view and ends a pending refresh like
                        // the failure branch. It does not call the first-page flag and selection
                        // callbacks.
                        throwable.printStackTrace();
                        handleLoadError();
                        if (fragment != null) {
                            fragment.removeLoadingView();
                        }
                        if (page == 1 && refreshing) {
                            fragment.finishRefresh();
                        }
                        BaseCommentPresenter.this.refreshing = false;
                        onLoadStatus("5");
                    }
                });
        // Registered so cancelRequests can stop it.
        subscriptionManager.add(subscription);
    }


    /**
     * Fetches page 1 for songId on the io scheduler. Unlike loadComments, it skips config loading,
     * follow-manager creation, the io-thread fragment callbacks and the refresh handling. On
     * success it passes the result straight to handleCommentResult; on a failed or invalid
     * response or an error it only calls handleLoadError.
     */
    private void loadCommentById(String id) {
        subscription = Observable.just(id)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, LoadResult>() {
                    @Override
                    public LoadResult call(String id) {
                        fragment.waitForFragmentFirstStart();
                        LoadResult loadResult = new LoadResult();
                        loadResult.data = loadPageData(1, songId);
                        return loadResult;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LoadResult>() {
                    @Override
                    public void call(LoadResult loadResult) {
                        if (pageIndex == 1 && loadResult != null && loadResult.data != null) {
                            CommentResult result = loadResult.data.getResult();
                            if (result != null) {
                                if (!result.isSuccess()) {
                                    ApmRecord apmRecord = ApmErrorParser.create(result.errorCode, result.getMessage());
                                    reportApm("40027", apmRecord);
                                }
                            } else {
                                ApmRecord apmRecord = loadResult.data.getApmRecord();
                                reportApm("40027", apmRecord);
                            }
                        }
                        // Once isValid holds, hasValidComments holds as well, so a valid result is
                        // always shown.
                        if (loadResult != null && loadResult.isValid()) {
                            if (loadResult.hasValidComments()) {

                                CommentResult result = loadResult.data.getResult();
                                handleCommentResult(result, false);
                            }

                        } else {
                            handleLoadError();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        handleLoadError();
                    }
                });
        subscriptionManager.add(subscription);
    }





    public void hideProgress() {
        if (fragment != null) {
            fragment.dismissProgressDialog();
        }
    }

    /**
     * True only inside a tab page whose parent is an AbsCommentTabMainFragment showing a tab after
     * the first. isMainTab is the same test for tab 0, so both are false outside such a parent.
     */
    protected boolean isSecondaryTab() {
        return fragment.isInTabPage() && fragment.getParentFragment() instanceof AbsCommentTabMainFragment && ((AbsCommentTabMainFragment) fragment.getParentFragment()).currentIndex > 0;
    }

    protected boolean isMainTab() {
        return fragment.isInTabPage() && fragment.getParentFragment() instanceof AbsCommentTabMainFragment && ((AbsCommentTabMainFragment) fragment.getParentFragment()).currentIndex == 0;
    }

    /**
     * When a sendTask exists, it first clears cancelled, stops the previous task and restarts it
     * with this draft. The request itself is issued either way and starts the "40028" trace. Its
     * result is handled on the main thread by handleSendResult, and any error only resets the
     * sending state.
     */
    public void sendComment(final CommentContentEntity content) {
        if (sendTask != null) {
            cancelled = false;
            sendTask.cancel();
            sendTask.setDraft(content, false, 0);
            sendTask.start();
        }
        startTrace("40028");
        hideProgress();
        subscription = sendRequest(content, null, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentResult>() {
                    @Override
                    public void call(CommentResult result) {
                        handleSuccess(result);
                    }

                    private void handleSuccess(CommentResult result) {
                        handleSendResult(result, content);
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    private void onError(Throwable throwable) {
                        resetSending();
                    }

                });
        subscriptionManager.add(subscription);
    }

    /**
     * A successful result inserts a local comment carrying the server's resultHash unless
     * sendReply already inserted one. Tracking, word level and the task report run in both cases.
     * A failure inserts a local comment with an empty hash without a tip, unless cancelled, and
     * then shows the error. content must be non-null, because buildComment and the word-level step
     * read it.
     */
    protected void handleSendResult(CommentResult result, CommentContentEntity content) {
        if (result != null && result.isSuccess()) {
            boolean refreshed = false;
            if (!cancelled) {
                refreshed = result.isRefreshed();
                // Runs before the opus check, so msgtype may already have been raised to 2 or 3
                // and the refresh flag is then kept.
                markMsgType(result);
                // A plain message for an opus that came from the external app always inserts
                // without refreshing, whatever the server reported.
                if (result.msgtype == 0 && content != null && content.getOpus() != null && content.getOpus().isOpusFromKtvApp()) {
                    refreshed = false;
                }
                CommentEntity newComment = buildComment(result.resultHash, content, result.contribute, result.contributeTag);
                if (content != null) {
                    ExtendTrace extendTrace = content.getExtendTrace();
                    if (extendTrace != null) {
                        // The draft's trace data, if any, is moved onto the displayed comment.
                        newComment.setExtendTrace(extendTrace);
                    }
                }
                fragment.handleNewComment(newComment, refreshed, result, 0, "");

                fragment.notifyDataChanged();
            }
            trackEntity(content);
            requestByWordCount(content.getContent());
            // 任务打点
            DailyTaskHelper.fetchDogTask(3, null);
        } else {
            if (!cancelled) {
                CommentEntity newComment = this.buildPlainComment("", content, null);
                if (result != null) {
                    fragment.handleNewCommentWithoutTip(newComment, result.isRefreshed(), result, 0);
                } else {
                    fragment.handleNewCommentWithoutTip(newComment, false, result, 0);

                }
            }
            showSendError(result);
        }
    }

    /**
     * Picks a message type in priority order. A null result or msgtype 1 is left alone. A showable
     * showconfig gives 3; otherwise a shown contribute gives 2; otherwise the value is unchanged.
     * For example, msgtype 0 with a hidden showconfig and a shown contribute becomes 2.
     */
    protected void markMsgType(CommentResult result) {
        if (result == null || result.msgtype == 1) {
            //这边判断的时候要加上result可能为空的情况
        } else if (result.showconfig != null && result.showconfig.canShow()) {
            result.msgtype = 3;
        } else if (result.contribute != null && result.msgtype != 1 && result.contribute.isShow()) {
            result.msgtype = 2;
        }
    }


    /**
     * Follows the same flow as sendComment, but for a reply to parent. The replySource and the
     * result's listTag are passed to the fragment when the reply is inserted.
     */
    public void replyComment(CommentEntity parent, CommentContentEntity content, int replySource) {
        if (sendTask != null) {
            cancelled = false;
            sendTask.cancel();
            sendTask.setReply(content, parent, true, replySource);
            sendTask.start();
        }
        startTrace("40028");
        hideProgress();
        subscription = sendRequest(content, parent, replySource)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentResult>() {
                    @Override
                    public void call(CommentResult result) {
                        handleReplyResult(result);
                    }

                    private void handleReplyResult(CommentResult result) {
                        if (result != null && result.isSuccess()) {
                            CommentEntity newComment = null;

                            if (!cancelled) {
                                boolean refreshed = result.isRefreshed();
                                markMsgType(result);
                                // Built from the parent, so the reply takes over the parent's
                                // at-list, module code and images.
                                newComment = buildReplyComment(parent, result.resultHash, content, result.contribute);
                                if (content != null) {
                                    ExtendTrace extendTrace = content.getExtendTrace();
                                    if (extendTrace != null) {
                                        newComment.setExtendTrace(extendTrace);
                                    }
                                }
                                fragment.handleNewComment(newComment, refreshed, result, replySource, result.listTag);
                                fragment.notifyDataChanged();
                            }
                            // Also runs when cancelled, in which case newComment is still null.
                            attachEntity(newComment, sortType);
                            requestByWordCount(content.getContent());
                            // 任务打点
                            DailyTaskHelper.fetchDogTask(3, null);
                        } else {
                            if (!cancelled) {
                                // The refreshed flag is true only when a result exists and reports
                                // a refresh.
                                fragment.handleNewCommentWithoutTip(buildReplyComment(parent, "", content, null), result != null && result.isRefreshed(), result, replySource);
                            }
                            showSendError(result);
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    private void onError(Throwable throwable) {
                        resetSending();
                    }

                });
        subscriptionManager.add(subscription);
    }


    @Override
    protected void onCommentLongPress(CommentEntity entity, View view) {

    }

    /**
     * A plain click passes an empty list tag.
     */
    public void onCommentClick(CommentEntity entity, View view) {
        handleCommentClick(entity, view, "");
    }

    /**
     * Fetches the comment's detail on the io scheduler and, on success, records a click whose opus
     * flag is true when opusType is 1. Failures are only printed.
     */
    public void handleCommentClick(CommentEntity entity, View view, String listTag) {
        String resultHash = entity.id;
        subscription = Observable.just(entity)
                .subscribeOn(Schedulers.io())
                .map(new Func1<CommentEntity, CommentResult>() {
                    @Override
                    public CommentResult call(CommentEntity entity) {
                        return fetchDetail(entity);
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentResult>() {
                    @Override
                    public void call(CommentResult commentResult) {
                        handleResult(commentResult);
                    }

                    private void handleResult(CommentResult result) {
                        if (result != null && result.isSuccess()) {
                            traceClick(result.opusType == 1, entity, listTag);
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        subscriptionManager.add(subscription);
    }


    /**
     * Shows a progress dialog that is dismissed on both success and error. The fragment shares
     * only when the response exists and isOk holds.
     */
    public void loadShareContribute() {
        fragment.showProgressDialog();
        subscription = new ContributionApi().fetchContribution(UserPrefs.getValidUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShareCmtContributeResult>() {
                    @Override
                    public void call(ShareCmtContributeResult result) {
                        handleResult(result);
                    }

                    private void handleResult(ShareCmtContributeResult result) {
                        if (fragment != null) {
                            fragment.dismissProgressDialog();
                        }
                        if (result != null) {
                            if (result.isOk() && fragment != null) {
                                fragment.shareContribution(result.getData());
                            }
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    private void onError(Throwable throwable) {
                        if (fragment != null) {
                            fragment.dismissProgressDialog();
                        }
                    }

                });
        subscriptionManager.add(subscription);
    }


    /**
     * Fetches with fetchInfo on the io scheduler and reports the outcome through the fragment's
     * delete callbacks. A null or failed result, or an error, goes to onDeleteFailed; an error
     * passes an empty id.
     */
    public void loadCommentInfo(CommentEntity entity) {
        subscription = Observable.just(entity)
                .subscribeOn(Schedulers.io())
                .map(new Func1<CommentEntity, CommentResult>() {
                    @Override
                    public CommentResult call(CommentEntity entity) {
                        return fetchInfo(entity);
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentResult>() {
                    @Override
                    public void call(CommentResult result) {
                        handleInfo(result);
                    }

                    private void handleInfo(CommentResult result) {
                        if (result != null && result.isSuccess()) {
                            fragment.onCommentDeleted(entity, getResultId(result));
                        } else {
                            fragment.onDeleteFailed(getResultId(result));
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        fragment.onDeleteFailed(getResultId(null));
                    }
                });
        subscriptionManager.add(subscription);
    }

    public void copyComment(final CommentEntity entity) {
        // When the copy config forbids copying (canCopy 0) and gives a how-to page, that page
        // opens instead and nothing is copied.
        if (CommentConfigPrefs.getInstance().getCopyConfig() != null && CommentConfigPrefs.getInstance().getCopyConfig().getCanCopy() == 0 && !TextUtils.isEmpty(CommentConfigPrefs.getInstance().getCopyConfig().getH5HowTo())) {
            KugouWebUtils.openWebFragment("", CommentConfigPrefs.getInstance().getCopyConfig().getH5HowTo(), false);
            return;
        }

        subscription = CommentUtils.copyCommentObservable(entity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    public void call(String s) {
                        onCopied(s);
                    }

                    // The success toast is shown only when copyWithToast is already set. Otherwise
                    // the flag is switched on, so a first copy with the flag off is silent and the
                    // next copy of the same entity shows the toast.
                    private void onCopied(String result) {
                        if (entity.copyWithToast) {
                            fragment.onCopySuccess();
                        } else {
                            entity.copyWithToast = true;
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    private void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        ToastUtils.showToast(KGCommonApplication.getContext(), "内容复制失败");
                    }

                });
        subscriptionManager.add(subscription);
    }

    /**
     * Sends the pin request with the entity's module, id, source and target position. Status 1
     * reports success with getMessage and any other status reports failure with getMsg. A null
     * result or an error changes nothing on screen.
     */
    public void stickComment(final CommentEntity entity, final int position) {
        subscription = new CommentStickyProtocol()
                .requestSticky(entity.moduleCode, entity.id, entity.commentSource, position)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentStickyProtocol.CommentStickyResult>() {
                    public void call(CommentStickyProtocol.CommentStickyResult result) {
                        handleSticky(result);
                    }

                    private void handleSticky(CommentStickyProtocol.CommentStickyResult result) {
                        if (result != null) {
                            if (result.getStatus() == 1) {
                                //操作成功
                                fragment.onCommentPinned(entity, result.getMessage());
                            } else {
                                //报错提示
                                fragment.onSetTopFailed(entity, result.getMsg());
                            }
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    private void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                });
        subscriptionManager.add(subscription);
    }

    /**
     * A comment that already holds a god reply is cleared directly. Otherwise the server is asked
     * first: status 1 with an existing god reply asks the fragment for confirmation, status 1
     * without one sets it, and any other status reports failure. entity must be non-null, because
     * the check request reads its fields.
     */
    public void checkGodReply(CommentEntity entity) {
        boolean isGodReply = entity != null && entity.getGodReply() != null && entity.getGodReply().isGodReply();
        if (isGodReply) {
            setGodReply(entity, false);
        } else {
            subscription = new GodReplyOperationProtocol().checkGodReplyStatus(entity.moduleCode, entity.tid, entity.id, entity.commentSource).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<GodReplyOperationProtocol.GodReplyCheckResult>() {
                        public void call(GodReplyOperationProtocol.GodReplyCheckResult result) {
                            handleCheck(result);
                        }

                        private void handleCheck(GodReplyOperationProtocol.GodReplyCheckResult result) {
                            if (result != null) {
                                if (result.getStatus() == 1) {
                                    if (result.hasGodReply()) {
                                        fragment.showGodReplyConfirm(entity, result.getTips(), result.getOk_tips());
                                    } else {
                                        //成功验证
                                        setGodReply(entity, true);
                                    }
                                } else {
                                    //错误提示
                                    fragment.onGodReplyFailed(entity, result.getMsg());
                                }
                            }
                        }

                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onError(throwable);
                        }

                        private void onError(Throwable throwable) {
                            throwable.printStackTrace();
                            // In this branch isGodReply is always false, so the second message is
                            // the one shown.
                            fragment.onGodReplyFailed(null, isGodReply ? "取消翻牌失败" : "翻牌失败");
                        }

                    });
            subscriptionManager.add(subscription);
        }
    }

    /**
     * On status 1 the entity takes the server's god reply when setting and null when clearing, and
     * only then is the fragment told. Any other status, or an error, reports a failure whose
     * message depends on isGodReply.
     */
    public void setGodReply(final CommentEntity entity, final boolean isGodReply) {
        subscription = new GodReplyOperationProtocol().updateGodReplyStatus(entity.moduleCode, entity.tid, entity.id, entity.commentSource, isGodReply)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GodReplyOperationProtocol.GodReplyUpdateResult>() {
                    public void call(GodReplyOperationProtocol.GodReplyUpdateResult result) {
                        handleUpdate(result);
                    }

                    private void handleUpdate(GodReplyOperationProtocol.GodReplyUpdateResult result) {
                        if (result != null) {
                            if (result.getStatus() == 1) {
                                //设置成功
                                entity.setGodReply(isGodReply ? result.getGodreply() : null);
                                fragment.onGodReplyUpdated(isGodReply, entity, result);
                            } else {
                                //错误提示
                                fragment.onGodReplyFailed(entity, result.getMsg());
                            }
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    private void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        fragment.onGodReplyFailed(null, isGodReply ? "翻牌失败" : "取消翻牌失败");
                    }

                });
        subscriptionManager.add(subscription);
    }

    /**
     * Starts over from page 1; loadInitial also clears refreshing, so this takes the full
     * first-load path.
     */
    public void refreshComments() {
        pageIndex = 1;
        loadInitial();
    }

    /**
     * Builds a comment for the current user before the server list contains it, marked isLocal.
     * The nickname falls back to the default nickname when empty. Identity, VIP types, pendant and
     * fan badge come from the current user preferences. Source and module code come from this
     * presenter, and the source reflects the latest result handled.
     */
    protected CommentEntity buildComment(String resultHash, CommentContentEntity content, CmtContributeBean cmtContributeBean, String contributeTag) {
        String userName = UserPrefs.getNickname();
        if (TextUtils.isEmpty(userName)) {
            userName = PreferenceManager2.getInstance().getDefaultNickname();
        }
        CommentEntity newComment = new CommentEntity(resultHash, String.valueOf(UserPrefs.getValidUserId()), userName,
                UserPrefs.getBoundPhone());
        newComment.mixid = content.getMixId();
        newComment.setContent(content);
        if (content.getOpus() != null) {
            newComment.setCmtKtvOpusEntity(content.getOpus());
        }
        newComment.sourceTag = getSourceTag();
        newComment.isLocal = true;//标识是本地评论
        newComment.contributeTag = contributeTag;
        newComment.setVipType(UserPrefs.getVipType());
        newComment.setMusicVipType(UserPrefs.getMusicVipType());
        newComment.setPlatformValue(PreferenceManager2.getInstance().getSecondaryId());
        newComment.setSpecialInfoEntity(CommentUserSpecialInfoEntity.getCurrent());
        PendantUtils.applySelfPendant(newComment);
        newComment.commentSource = commentSource;
        newComment.special_child_name = specialChildName;
        newComment.moduleCode = moduleCode;
        newComment.fanBadgeUrl = PreferenceManager2.getInstance().getFanBadgeUrl();
        newComment.fanBadgeSingerId = PreferenceManager2.getInstance().getFanBadgeSingerId();
        // show_oppose is copied only when the new entity already carries extraInfo.
        if (newComment.extraInfo != null) {
            newComment.extraInfo.show_oppose = showOpposeButton;
        }
        newComment.contributeBean = cmtContributeBean;
        return newComment;
    }

    /**
     * The same as buildComment with no contribute tag.
     */
    protected CommentEntity buildPlainComment(String resultHash, CommentContentEntity content, CmtContributeBean entity) {
        return this.buildComment(resultHash, content, entity, null);
    }

    private CommentEntity buildReplyComment(CommentEntity parent, String resultHash, CommentContentEntity content, CmtContributeBean entity) {
        CommentEntity newComment = buildPlainComment(resultHash, content, entity);
        newComment.getContent().getAtlist().addAll(parent.getContent().getAtlist());
        newComment.tid = parent.id;
        newComment.isReply = true;
        newComment.replyUserName = parent.userName;
        newComment.replyUserID = parent.userId;
        newComment.replyContent = TextUtils.isEmpty(parent.rawText) ? parent.getContentStr() : parent.rawText;
        newComment.parentId = parent.id;
        String reMsg = " //@" + newComment.replyUserName + ": " + newComment.replyContent;
        newComment.forwardText = reMsg;
        newComment.sourceTag = getSourceTag();
        newComment.isLocal = true;
        newComment.moduleCode = parent.moduleCode;
        newComment.special_child_name = parent.special_child_name;
        newComment.setpImagesBeans(parent.getCmtImageEntities());
        return newComment;
    }

    /**
     * A time string from CommentUtils, taken at the moment the comment is built.
     */
    public String getSourceTag() {
        return CommentUtils.getCurrentTimeString();
    }


    /**
     * Gives an empty string for a null result.
     */
    protected String getResultId(CommentResult result) {
        return result == null ? "" : result.resultId;
    }

    // 根据评论字数设置等级
    public void requestByWordCount(String cmntWord) {
        if (TextUtils.isEmpty(cmntWord)) {
            return;
        }
        int count = cmntWord.length();
        if (count <= 10) {
            setWordLevel(1);
        } else if (count <= 20) {
            setWordLevel(2);
        } else if (count <= 40) {
            setWordLevel(3);
        } else if (count <= 140) {
            setWordLevel(5);
        } else {
            if (DebugLog.DEBUG) {
                DebugLog.logDebug(TAG, "comment's words size err.");
            }
        }
    }

    public String getCommentSource() {
        return commentSource;
    }

    /**
     * Reloads page 1 whatever pageIndex is. Because refreshing is true, handleCommentResult
     * updates the comment count and the pull-to-refresh indicator is finished.
     */
    public void refreshLatest() {
        refreshing = true;
        loadComments(1);
    }

    /**
     * Marks later server results as cancelled so the send and reply handlers will not insert a
     * second copy, then resets the sending state. It inserts a local comment at once, with
     * refreshed true and no result, as a reply when needParent is set and as a plain comment
     * otherwise.
     */
    @Override
    protected void sendReply(CommentContentEntity commentContentEntity, CommentEntity parent, boolean needParent, int replySource) {
        cancelled = true;
        resetSending();
        if (needParent) {
            CommentEntity newComment = buildReplyComment(parent, "", commentContentEntity, null);
            fragment.handleNewCommentWithoutTip(newComment, true, null, replySource);
        } else {
            CommentEntity newComment = buildPlainComment("", commentContentEntity, null);
            fragment.handleNewCommentWithoutTip(newComment, true, null, replySource);
        }
    }

    public void shareComment(View view, CommentEntity entity, Context activity, int position) {
        // Without a CommentFollowManager nothing is followed, so this does nothing until hasCommentPlayer
        // has caused one to be created.
        if (activity == null || commentPlayer == null || entity == null) {
            return;
        }

        trackEntity(entity);
        StatisticsEvent event = null;
        String userId = entity.userId;
        String ptab = "";
        // The page label depends on the fragment's type; any other fragment leaves it empty, and
        // follow then receives a null event.
        if (fragment instanceof SpecialCommentDelegate) {
            ptab = "歌单歌曲底部精彩评论";
        } else if (fragment instanceof CommentDetailFragment) {
            ptab = "评论详情页";
        } else if (fragment instanceof CommentsListFragment) {
            ptab = "评论列表页";
        } else if (fragment instanceof DynamicCommentFragment) {
            ptab = "我的动态";
        }

        if (!TextUtils.isEmpty(ptab)) {
            // The event type depends on whether the author is already followed.
            if (isCommentPlaying(userId)) {
                event = StatEventFactory.createPlayingEvent(ptab, fragment.getSourcePath(), userId);
            } else {
                event = StatEventFactory.createEvent(ptab, fragment.getSourcePath(), userId);
            }
        }
        CommentFollowManager.follow(userId, commentPlayer, activity, event, position);
    }

    public boolean isCommentPlaying(String userId) {
        // Reports not playing when no CommentFollowManager exists.
        if (commentPlayer == null) {
            return false;
        }
        return commentPlayer.isFollowed(userId);
    }

    /**
     * 作用：清空addedCommentIds
     */
    protected void clearAddedIds() {
        if (addedCommentIds != null) {
            addedCommentIds.clear();
        }
    }

    /**
     * 去除重复评论
     */
    protected void removeDuplicateComments(CommentListResponse data) {
        if (data == null) {
            return;
        }
        CommentResult result = data.getResult();
        if (result == null) {
            return;
        }
        removeDuplicates(result.pinnedList);
        removeDuplicates(result.commentList);
    }

    /**
     * Entities whose id was seen earlier, in this call or on a previous page, are collected and
     * removed after the loop. Removing inside the for-each loop would throw
     * ConcurrentModificationException. Null entities and entities with an empty id are kept and
     * never recorded.
     */
    private void removeDuplicates(ArrayList<CommentEntity> entityList) {
        if (entityList != null && entityList.size() > 0) {
            ArrayList<CommentEntity> removeList = new ArrayList<>();
            for (CommentEntity entity : entityList) {
                if (entity != null) {
                    // 判断是否重复
                    if (addedCommentIds.contains(entity.id)) {
                        removeList.add(entity);
                    } else if (!TextUtils.isEmpty(entity.id)) { // 否则，被添加至addedCommentIds中
                        addedCommentIds.add(entity.id);
                    }
                }
            }

            // 去除重复
            if (removeList.size() > 0) {
                entityList.removeAll(removeList);
            }
        }
    }

    public abstract void showNewComment(CommentEntity newComment, String listTag);
}
