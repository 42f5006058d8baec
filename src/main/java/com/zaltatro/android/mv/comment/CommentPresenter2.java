/*
 * Runs the comment section of a music-video playback page. Comment pages of 20 are fetched on an
 * io thread, kept in memory as hot and latest lists, and pushed to a CommentView on the main
 * thread. updateSource resets the lists and cursor for a new hash, loadComments shows state once
 * per source (guarded by started), and loadPage plus loadNextPage drive paging, with the loading
 * flag preventing overlapping requests. Like, delete, copy and send register their Rx
 * subscriptions with a SubscriptionManager2 so that clearComments and destroy can drop pending
 * callbacks. A login-state receiver registered in attachView reloads the section, and sending arms
 * a 10-second countdown that can mark the reply as timed out.
 */
package com.zaltatro.android.mv.comment;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentParams;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.denpant.PendantCommentGuide;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.mv.ChildMVPlaybackFragment;
import com.zaltatro.android.mv.comment.contract.CommentContract;
import com.zaltatro.android.mv.comment.contract.CommentView;
import com.zaltatro.android.mv.comment.entity.CommentListResult;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.mv.comment.entity.MVComment;
import com.zaltatro.android.mv.comment.request.CommentListRequest;
import com.zaltatro.android.mv.comment.request.DeleteCommentRequest;
import com.zaltatro.android.mv.comment.protocol.LikeCommentRequest;
import com.zaltatro.android.mv.comment.request.SendCommentRequest;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.useraccount.entity.CommentUserSpecialInfoEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CommentPresenter2 implements CommentContract {

    /**
     * Cleared by destroy; used to launch login directly and as the host for opening another user's
     * centre.
     */
    private ChildMVPlaybackFragment fragment;
    private CommentView view;
    private Context context;
    /**
     * Starts empty so that the first non-empty hash passed to updateSource is always accepted.
     */
    private String hash = "";
    private String sourceTag = "";
    /**
     * Replaced by each successful page response and passed to delete, send and report requests;
     * reset to "" when the source changes.
     */
    private String pageCursor = "";
    /**
     * Filled only from the first successful page that carries hot comments, while latestComments
     * grows with every page.
     */
    private List<MVComment> hotComments;
    private List<MVComment> latestComments;
    /**
     * One-based page number; loadNextPage increments it before requesting and a failed response
     * decrements it, so a retry asks for the same page.
     */
    private int pageIndex;
    private boolean firstPageLoaded;
    private boolean loading;
    private final SubscriptionManager2 subscriptions;
    /**
     * True once loadComments has put the section on screen for the current source; blocks repeated
     * loads and gates rendering in loadPage's callback.
     */
    private boolean started;
    private CommentParams config = null;
    private BroadcastReceiver loginReceiver;
    // set once the send countdown has expired; a late send response is then ignored
    private boolean timedOut;
    /**
     * Counts down 10,000 ms in 1,000 ms ticks; only its expiry matters, because onTick does
     * nothing.
     */
    private final CommentCountDownTimer countDownTimer;

    public CommentPresenter2(ChildMVPlaybackFragment fragment, CommentParams config) {
        this.fragment = fragment;
        // The context is taken from the fragment's activity at construction time and is nulled
        // again in destroy.
        context = this.fragment.getActivity();
        hotComments = new ArrayList<>();
        latestComments = new ArrayList<>();
        subscriptions = SubscriptionManager2.create();
        countDownTimer = new CommentCountDownTimer(10000, 1000);
        this.config = config;
    }

    @Override
    public void attachView(CommentView view) {
        this.view = view;
        // A second attachView only swaps the view, so the receiver is never registered twice.
        if (loginReceiver != null)
            return;
        loginReceiver = new UserStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("com.zaltatro.android.user_login_success");
        BroadcastHelper.registerReceiver(loginReceiver, filter);
    }

    @Override
    public boolean updateSource(String hash, String sourceTag) {
        // Rejects an empty hash or the current one without touching state, so calling updateSource
        // twice with "a" returns true and then false.
        if (TextUtils.isEmpty(hash) || TextUtils.equals(this.hash, hash))
            return false;
        this.hash = hash;
        // A null tag is stored as "", so the tag passed to requests is never null.
        this.sourceTag = (sourceTag == null ? "" : sourceTag);
        this.pageCursor = "";
        // Clearing also drops in-flight subscriptions, so a response for the previous hash cannot
        // be appended to the new lists.
        clearComments();
        if (view != null && view.isShowing())
            view.reset();
        // Reloads at once only if the section was already shown; started is cleared first so that
        // loadComments gets past its guard.
        if (started) {
            started = false;
            loadComments();
        }
        return true;
    }

    @Override
    public void setHash(String hash) {
        // Unlike updateSource, this keeps the lists and cursor; a later updateSource with the same
        // value returns false and loads nothing.
        this.hash = hash;
    }

    @Override
    public void loadComments() {
        if (started)
            return;
        if (!view.isShowing())
            view.show();
        // With no network and nothing cached, an error is shown and started stays false, so the
        // next call tries again; cached comments fall through and are shown.
        if (!DisplayUtils.isNetworkAvailable(context) && hasNoComments()) {
            view.showError(context.getString(com.zaltatro.android.remix.R.string.c2a), hasNoComments());
            return;
        }
        if (!EnvManager.isOnline() && hasNoComments()) {
            view.showOffline();
            view.showError("", true);
            return;
        }
        // Until a page has arrived, the loading state is shown and page 1 is requested unless a
        // request is already pending; started is set anyway so the callback renders the result.
        if (!firstPageLoaded) {
            if (!DisplayUtils.isNetworkAvailable(context)) {
                view.showError(context.getString(com.zaltatro.android.remix.R.string.c2a), hasNoComments());
            } else {
                view.showLoading();
                if (!loading) {
                    loadPage(pageIndex = 1);
                }
            }
        } else {
            if (hasNoComments()) {
                view.showEmpty();
            } else {
                view.showComments(hotComments, latestComments);
            }
        }
        // Reached on every path that shows content or a loading state; the two early error returns
        // leave started false.
        started = true;
    }

    @Override
    public void reload() {
        // Clears lists and subscriptions and resets started, so loadComments begins again from
        // page 1.
        clearComments();
        started = false;
        loadComments();
    }

    @Override
    public void loadNextPage() {
        // Skipped while a page is pending; otherwise, for example, page 1 becomes 2 before the
        // request, and a failure moves it back to 1.
        if (loading)
            return;
        pageIndex++;
        loadPage(pageIndex);
    }

    @Override
    public void replyComment(final MVComment comment) {
        // The login check comes first, so a logged-out user sees the login dialog even when the
        // comment is null or has no id.
        if (!checkLogin(com.zaltatro.common.R.string.comment_login_before_replying))
            return;
        if (comment == null)
            return;
        if (TextUtils.isEmpty(comment.id)) {
            view.showToast("该评论暂不支持此操作");
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(context)) {
            view.showToast("未找到可用的网络连接");
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(context);
            return;
        }
        view.showReplyInput(comment);
    }

    @Override
    public void sendComment(final MVComment comment, String text) {
        if (TextUtils.isEmpty(text)) {
            view.showToast("评论不能为空");
            return;
        }
        // Text of only spaces passes the empty check above but fails here once it is trimmed.
        if (TextUtils.isEmpty(text.trim())) {
            view.showToast("评论不能全为空格");
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(context)) {
            view.showToast(context.getString(com.zaltatro.android.remix.R.string.c2a));
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(context);
            return;
        }
        // sendNewComment repeats the network check because it is the point where the countdown and
        // request start.
        sendNewComment(comment, text);
    }

    @Override
    public void deleteComment(final MVComment comment) {
        // A null message makes checkLogin open the login page directly instead of showing a
        // dialog.
        if (!checkLogin(null))
            return;
        final String commentId = comment.id;
        if (TextUtils.isEmpty(commentId)) {
            view.showToast("该评论暂不支持此操作");
            return;
        }
        // The delete request runs on an io thread and the result is handled on the main thread; a
        // null or failed result leaves the lists unchanged.
        Subscription subscription = Observable.just(commentId).subscribeOn(Schedulers.io()).map(new Func1<String, CommentResult>() {
            @Override
            public CommentResult call(String id) {
                return new DeleteCommentRequest(pageCursor, sourceTag, comment.id)
                        .execute(new CommentResult());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentResult>() {
            @Override
            public void call(CommentResult result) {
                if (result == null || !result.isSuccess()) {
                    view.showToast("");
                    return;
                }
                // Removes only the first entry with a matching id from each list; the break right
                // after remove ends the loop before the iterator is used again.
                for (MVComment item : hotComments) {
                    if (commentId.equals(item.id)) {
                        hotComments.remove(item);
                        break;
                    }
                }
                for (MVComment item : latestComments) {
                    if (commentId.equals(item.id)) {
                        latestComments.remove(item);
                        break;
                    }
                }
                // The view is told to remove the comment even if it was found in neither list,
                // then switches to the empty state if both lists are now empty.
                view.removeComment(comment);
                if (hasNoComments())
                    view.showEmpty();
                view.showToast("");
            }
        });
        subscriptions.add(subscription);
    }

    @Override
    public void copyComment(MVComment comment) {
        final String text = comment.content;
        if (TextUtils.isEmpty(text))
            return;
        // There is no subscribeOn, so the clipboard write runs on the thread that calls
        // copyComment; only the toast is moved to the main thread.
        Subscription subscription = Observable.just(text).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                // After destroy the context is null, so the clipboard is skipped but the value is
                // still emitted.
                if (context != null) {
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("mv_comment", text));
                }
                return text;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                if (view != null)
                    view.showToast("");
            }
        });
        subscriptions.add(subscription);
    }

    @Override
    public void likeComment(final MVComment comment) {
        if (!checkLogin(com.zaltatro.common.R.string.comment_login_before_like))
            return;
        final String commentId = comment.id;
        if (TextUtils.isEmpty(commentId)) {
            view.showToast("该评论暂不支持此操作");
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(context) || !EnvManager.isOnline()) {
            view.showToast("");
            return;
        }
        // Optimistic toggle: a comment with 5 likes and liked false becomes liked with 6, and
        // unliking at 0 gives -1, which is clamped to 0.
        int likeCount = comment.like.count;
        final boolean liked = !comment.like.liked;
        if (liked) {
            likeCount++;
        } else {
            likeCount--;
        }
        if (likeCount < 0)
            likeCount = 0;
        comment.like.liked = liked;
        comment.like.count = likeCount;
        // The view is updated before the request; the result only decides whether a trace event is
        // sent, and the local state stays toggled either way.
        view.updateComment(comment);
        // subscribe() is called without observeOn or callbacks, so the result is consumed on the
        // io thread.
        Subscription subscription = Observable.just(commentId).subscribeOn(Schedulers.io()).map(new Func1<String, CommentResult>() {
            @Override
            public CommentResult call(String id) {
                CommentResult result = new LikeCommentRequest(id).execute(new CommentResult());
                // Only a successful like is traced, not an unlike.
                if (result.isSuccess() && liked) {
                    EasyTraceTask task = new EasyTraceTask(context, EasyTraceEvent.MV_COMMENT_LIKE);
                    BackgroundServiceUtil.trace(task);
                }
                return result;
            }
        }).subscribe();
        // The list entries may be different objects from the one passed in, so the new state is
        // copied onto them by id.
        for (MVComment item : hotComments) {
            if (commentId.equals(item.id)) {
                item.like.liked = liked;
                item.like.count = likeCount;
                break;
            }
        }
        for (MVComment item : latestComments) {
            if (commentId.equals(item.id)) {
                item.like.liked = liked;
                item.like.count = likeCount;
                break;
            }
        }
        subscriptions.add(subscription);
    }

    @Override
    public void reportComment(MVComment comment) {
        if (!checkLogin(com.zaltatro.common.R.string.comment_login_before_reporting))
            return;
        // The current page cursor goes to the report dialog along with the comment.
        if (view != null)
            view.showReportDialog(comment, pageCursor);
    }

    @Override
    public void openUserInfo(MVComment comment) {
        // The user id string is parsed to a long and compared with the signed-in user to choose
        // between the own user centre and a guest profile.
        long uid = NumberParser2.parseLong(comment.userId);
        if (UserPrefs.getUserId() == uid) {
            PendantUtils.openUserCenter("", PendantUtils.getMvCommentPendant(comment));
        } else {
            Bundle data = new Bundle();
            data.putLong("guest_user_id", uid);
            data.putString("guest_nick_name", comment.userName);
            // A fixed source code is passed through unchanged to the user centre.
            data.putInt("source", 26);
            data.putString("guest_pic", comment.userPic);
            data.putInt("key_svip_type", comment.getSvipType());
            data.putInt("key_smp_type", comment.getSmpType());
            data.putString("source_page", "");
            data.putString("user_info_source_page", "");
            data.putParcelable("user_avator_denpant_model", PendantUtils.getMvCommentPendant(comment));
            NavigationUtils.openUserCenter((AbsFrameworkFragment) fragment, data);
        }
    }

    @Override
    public void destroy() {
        // The timer is cancelled so onFinish cannot reach the view after it is nulled, and the
        // subscriptions are cleared so no pending callback runs afterwards.
        if (loginReceiver != null) {
            BroadcastHelper.unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
        countDownTimer.cancel();
        subscriptions.clear();
        context = null;
        fragment = null;
        view = null;
    }

    @Override
    public String getPageCursor() {
        return pageCursor;
    }

    /**
     * Besides emptying both lists, this resets firstPageLoaded and loading and cancels pending
     * work, so the next loadComments requests page 1.
     */
    private void clearComments() {
        hotComments.clear();
        latestComments.clear();
        firstPageLoaded = false;
        loading = false;
        subscriptions.clear();
    }

    /**
     * Returns true only for a valid signed-in user; every logged-out path returns false, including
     * when context or fragment is already null.
     */
    private boolean checkLogin(final Integer msgResId) {
        if (!UserPrefs.hasValidUser()) {
            if (msgResId != null) {
                if (context == null)
                    return false;
                // On confirm, the dialog hides the reply input and then opens the login page.
                CommentUtils.showLoginDialog(context, msgResId.intValue(), new DataCallback2() {
                    @Override
                    public void onData(Object data) {
                        if (view != null)
                            view.hideInput();
                        NavigationUtils.startLoginFragment(context, "");
                    }
                });
            } else {
                if (fragment == null)
                    return false;
                com.zaltatro.common.base.FragmentLauncher.startLogin(fragment, "");
            }
            return false;
        }
        return true;
    }

    /**
     * Null-checked because the view is cleared by destroy while async callbacks may still call
     * this.
     */
    public void showSendProgress() {
        if (view != null) {
            view.showSending();
        }
    }

    public void hideSendProgress() {
        if (view != null) {
            view.hideSending();
        }
    }

    /**
     * An inner class, not static, so that onFinish can set the presenter's timedOut flag and reach
     * its view.
     */
    public class CommentCountDownTimer extends CountDownTimer {

        public String pendingText;
        public MVComment pendingComment;

        public CommentCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Records the text and reply target of the send that just started.
         */
        public void setPending(String sendingText, MVComment sendingComment) {
            pendingText = sendingText;
            pendingComment = sendingComment;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Set before hiding the progress, so a response that arrives later skips adding the
            // comment and showing its message.
            timedOut = true;
            hideSendProgress();
            view.showToast("");
        }
    }

    private void sendNewComment(final MVComment replyComment, final String text) {
        if (!DisplayUtils.isNetworkAvailable(context) || !EnvManager.isOnline()) {
            view.showToast("");
            return;
        }
        // Each send resets timedOut and restarts the countdown, so an earlier send's countdown
        // cannot expire during this one.
        if (countDownTimer != null) {
            timedOut = false;
            countDownTimer.cancel();
            countDownTimer.setPending(text, replyComment);
            countDownTimer.start();
        }
        showSendProgress();
        Subscription subscription = Observable.just(text).subscribeOn(Schedulers.io()).map(new Func1<String, CommentResult>() {
            @Override
            public CommentResult call(String text) {
                String parentId = null;
                if (replyComment != null) {
                    parentId = replyComment.id;
                    // The reply quote is added only to the copy sent to the server: text "hi"
                    // replying to user "u" who wrote "ok" is sent as "hi//@u:ok", while the local
                    // comment keeps "hi".
                    text += "//@" + replyComment.userName + ":" + replyComment.content;
                }
                CommentResult result = new SendCommentRequest(pageCursor, sourceTag, parentId, text)
                        .execute(new CommentResult());
                if (result.isSuccess() && replyComment != null) {
                    EasyTraceTask task = new EasyTraceTask(context, EasyTraceEvent.MV_COMMENT_REPLY);
                    BackgroundServiceUtil.trace(task);
                }
                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentResult>() {
            @Override
            public void call(CommentResult result) {
                // The response stops the countdown; a null result returns right after the progress
                // is hidden.
                if (countDownTimer != null)
                    countDownTimer.cancel();
                hideSendProgress();
                boolean showMessage = false, showComment = false;
                String message = "";
                if (result != null) {
                    showMessage = result.shouldShowMessage();
                    showComment = result.shouldShowComment();
                    message = result.message;
                }
                if (result == null) {
                    return;
                }

                // After a timeout the response is ignored: nothing is added and no message is
                // shown.
                if (!timedOut) {
                    String newCommentid = "";
                    // On failure the id stays "", yet a local comment is still built and shown if
                    // the result asks for it.
                    if (result.isSuccess()) {
                        newCommentid = String.valueOf(result.commentId);
                        // When the pendant guide is due, its dialog replaces the result toast.
                        if (PendantCommentGuide.shouldShowGuide()) {
                            PendantCommentGuide.checkShowGuideDialog();
                            showMessage = false;
                        }
                    }

                    MVComment comment;
                    if (replyComment == null)
                        comment = buildComment(newCommentid, text);
                    else
                        comment = buildReply(replyComment, newCommentid, text);
                    if (showComment) {
                        // Inserted at the head of latestComments so the new comment is first and
                        // survives the next full render.
                        latestComments.add(0, comment);
                        view.addComment(comment, showComment);
                    }
                    if (showMessage) {
                        view.showToast(message);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On error only the progress is hidden; the countdown keeps running until it
                // expires or a later send restarts it.
                hideSendProgress();
            }
        });
        subscriptions.add(subscription);
    }

    private void loadPage(final int pageIndex) {
        // Set before subscribing and cleared at the end of the main-thread callback; clearComments
        // also resets it when it cancels the request.
        loading = true;
        Subscription subscription = Observable.just(pageIndex).subscribeOn(Schedulers.io()).map(new Func1<Integer, CommentListResult>() {
            @Override
            public CommentListResult call(Integer page) {
                // Reads hash and sourceTag at request time on the io thread, asking for 20
                // comments per page.
                return new CommentListRequest(hash, sourceTag, page, 20)
                        .execute(new CommentListResult());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentListResult>() {
            @Override
            public void call(CommentListResult result) {
                if (view == null)
                    return;
                view.finishLoadMore();
                view.hideLoading();
                if (result != null && result.isSuccess()) {
                    // The total count is shown only for the first successful page of a source.
                    if (!firstPageLoaded)
                        view.showCommentCount(result.commentCount);
                    firstPageLoaded = true;
                    // Hot comments are taken only while the list is empty, so later pages that
                    // repeat them do not add duplicates.
                    if (result.hotComments != null && hotComments.isEmpty())
                        hotComments.addAll(result.hotComments);
                    if (result.latestComments != null) {
                        latestComments.addAll(result.latestComments);
                        // An empty latest batch marks the end, and showNoMore receives the total
                        // loaded so far.
                        if (result.latestComments.isEmpty())
                            view.showNoMore(latestComments.size());
                    }
                    pageCursor = result.cursor;
                    // Renders only once loadComments has marked the section started; otherwise the
                    // data is kept for later.
                    if (started) {
                        if (hasNoComments()) {
                            view.showEmpty();
                        } else {
                            view.showComments(hotComments, latestComments);
                        }
                    }
                } else {
                    // The parameter shadows the field, so the field is named explicitly: if
                    // loadNextPage moved from 2 to 3, a failure returns it to 2.
                    CommentPresenter2.this.pageIndex--;
                    // Cleared so that a later loadComments shows loading and requests page 1
                    // again.
                    firstPageLoaded = false;
                    String message = result != null ? result.errorMessage : "";
                    if (TextUtils.isEmpty(message))
                        message = "";
                    // Messages containing "error page" are blanked rather than shown.
                    if (message.contains("error page"))
                        message = "";
                    // The flag tells the view whether the error replaces an empty list or appears
                    // over comments already shown.
                    if (hasNoComments())
                        view.showError(message, true);
                    else
                        view.showError(message, false);
                }
                loading = false;
            }
        });
        subscriptions.add(subscription);
    }

    private boolean hasNoComments() {
        // True only when both lists are null or empty.
        return (hotComments == null || hotComments.isEmpty()) &&
                (latestComments == null || latestComments.isEmpty());
    }

    /**
     * Builds a local placeholder from the signed-in user's profile, stamped with the current time
     * and a fresh like state; the id is "" when the send failed.
     */
    private MVComment buildComment(String commentId, String text) {
        MVComment comment = new MVComment();
        comment.id = commentId;
        comment.userId = String.valueOf(UserPrefs.getUserId());
        comment.userName = UserPrefs.getNickName();
        comment.userPic = UserPrefs.getUserPic();
        comment.content = text;
        comment.addTime = currentTime();
        comment.isLocal = true;
        comment.like = new MVComment.Like();
        comment.vipType = PreferenceManager2.getInstance().getVipType();
        comment.yearVipType = PreferenceManager2.getInstance().getYearVipType();
        comment.musicPackType = PreferenceManager2.getInstance().getMusicPackType();
        comment.setSmpType(UserPrefs.getSmpType());
        comment.setSvipType(com.zaltatro.common.useraccount.utils.UserAccountCleaner.getSvipExtInfo().getSvipType());
        comment.setIdentity(PreferenceManager2.getInstance().getUserIdentity());
        comment.setSpecialInfo(CommentUserSpecialInfoEntity.getCurrent());
        return comment;
    }

    private MVComment buildReply(MVComment original, String commentId, String text) {
        // Starts from an ordinary local comment, then adds the quoted author and content that make
        // up the reply text.
        MVComment comment = buildComment(commentId, text);
        comment.isReply = true;
        comment.replyUserName = original.userName;
        comment.replyContent = original.content;
        comment.replyText = MVComment.buildReplyText(comment.replyUserName, comment.replyContent);
        comment.addTime = currentTime();
        comment.isLocal = true;
        comment.like = new MVComment.Like();
        comment.setSpecialInfo(CommentUserSpecialInfoEntity.getCurrent());
        return comment;
    }

    private String currentTime() {
        long time = System.currentTimeMillis();
        // Formats the current time as year-month-day hours:minutes:seconds in the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(new Date(time));
    }

    private class UserStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored unless the view exists and is both showing and active.
            if (view == null || !view.isShowing() || !view.isActive())
                return;
            String action = intent.getAction();
            if ("com.zaltatro.android.user_logout".equals(action)
                    || "com.zaltatro.android.user_login_success".equals(action)) {
                // Login or logout resets the view and reloads, so per-user fields such as like
                // state are fetched again from page 1.
                view.reset();
                reload();
            }
        }
    }
}
