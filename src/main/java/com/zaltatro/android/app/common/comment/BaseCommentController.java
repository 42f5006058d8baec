package com.zaltatro.android.app.common.comment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmErrorParser;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ToastUtils;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The request side of a comment list page, under BaseCommentPresenter: each kind of list loads
 * its pages, sends, likes and deletes its own way; this class times the page load (APM key
 * 40027) and the send (40028), and keeps the send task that shows the user's comment locally
 * when its send is slow to answer.
 */
public abstract class BaseCommentController {
    private static final String APM_SEND = "40028";
    /** How long a send may go unanswered before the comment is shown locally anyway. */
    private static final long SEND_TAKEOVER_DELAY = 3000L;

    protected SendTask sendTask;
    /** The length class of the last comment sent (1: up to 10 characters ... 5: up to 140). */
    protected int wordLevel;

    protected BaseCommentController(CommentsFragment fragment) {
        this.sendTask = new SendTask();
    }

    /** Loads one page of the list (page 1 first) for the song; runs off the main thread. */
    protected abstract CommentListResponse loadPageData(int page, String songId);

    /** Sends a comment, or a reply to parent when parent is given; runs off the main thread. */
    protected abstract CommentResult requestSend(CommentContentEntity content, CommentEntity parent, int replySource);

    /** The request behind a tap on a comment; runs off the main thread. */
    protected abstract CommentResult fetchDetail(CommentEntity entity);

    /** Deletes the comment; runs off the main thread. */
    protected abstract CommentResult fetchInfo(CommentEntity entity);

    /** Shows the comment locally when the send task takes over from a slow send. */
    protected abstract void sendReply(CommentContentEntity content, CommentEntity parent, boolean needParent, int replySource);

    /**
     * The send, on the io thread; its answer stops the send task, and ends the send timing as a
     * success or with the failure's code.
     */
    protected Observable<CommentResult> sendRequest(final CommentContentEntity content, final CommentEntity parent, final int replySource) {
        return Observable.just(content)
                .subscribeOn(Schedulers.io())
                .map(new Func1<CommentContentEntity, CommentResult>() {
                    @Override
                    public CommentResult call(CommentContentEntity content) {
                        return requestSend(content, parent, replySource);
                    }
                })
                .doOnNext(new Action1<CommentResult>() {
                    @Override
                    public void call(CommentResult result) {
                        resetSending();
                        if (result != null && result.isSuccess()) {
                            stopTrace(APM_SEND);
                        } else {
                            reportApm(APM_SEND, ApmErrorParser.create(result != null ? result.errorCode : 0,
                                    result != null ? result.getMessage() : null));
                        }
                    }
                });
    }

    /** Stops the send task, so that it shows nothing. */
    protected void resetSending() {
        if (sendTask != null) {
            sendTask.cancel();
        }
    }

    protected void showSendError(CommentResult result) {
        if (result != null && result.needToast()) {
            ToastUtils.show(KGCommonApplication.getContext(), result.getMessage());
        } else {
            ToastUtils.show(KGCommonApplication.getContext(), "评论发送失败");
        }
    }

    protected void setWordLevel(int wordLevel) {
        this.wordLevel = wordLevel;
    }

    // Statistics hooks of the list kinds: a comment sent, a reply shown, a tap traced.

    protected void trackEntity(CommentContentEntity content) {
    }

    protected void trackEntity(CommentEntity entity) {
    }

    protected void attachEntity(CommentEntity entity, int sortType) {
    }

    protected void traceClick(boolean isOpus, CommentEntity entity, String listTag) {
    }

    protected void onCommentLongPress(CommentEntity entity, View view) {
    }

    protected void startTrace(String key) {
        ApmManager.getInstance().startTrace(key);
    }

    /** Ends the timing of the key as a success. */
    protected void stopTrace(String key) {
        ApmManager apm = ApmManager.getInstance();
        if (apm.isStarted(key)) {
            apm.setSuccess(key, true);
            apm.end(key);
        }
    }

    /** Ends the timing of the key: a success without a record, else a failure with its codes. */
    protected void reportApm(String key, ApmRecord record) {
        ApmManager apm = ApmManager.getInstance();
        if (!apm.isStarted(key)) {
            return;
        }
        apm.setSuccess(key, record == null);
        if (record != null) {
            apm.put(key, "te", record.getTe());
            apm.put(key, "fs", record.getFs());
        }
        apm.end(key);
    }

    /**
     * Shows the comment being sent locally (through sendReply) once the send has gone
     * unanswered for a while; the answer cancels it first.
     */
    protected class SendTask implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private CommentContentEntity content;
        private CommentEntity parent;
        private boolean needParent;
        private int replySource;

        public void setDraft(CommentContentEntity content, boolean needParent, int replySource) {
            setReply(content, null, needParent, replySource);
        }

        public void setReply(CommentContentEntity content, CommentEntity parent, boolean needParent, int replySource) {
            this.content = content;
            this.parent = parent;
            this.needParent = needParent;
            this.replySource = replySource;
        }

        public void start() {
            handler.postDelayed(this, SEND_TAKEOVER_DELAY);
        }

        public void cancel() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            sendReply(content, parent, needParent, replySource);
        }
    }
}
