package com.zaltatro.android.app.common.comment;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/**
 * The state of one comment input: what it answers, which extras it allows, and the send, which
 * goes to the submit listener and empties the input.
 */
public class CommentInputPresenter implements CommentInputContract.Presenter {
    private final CommentKeyboardDelegate view;
    private CommentKeyboardDelegate.OnCommentSubmitListener submitListener;
    private CommentEntity replyEntity;
    private CommentEntity currentEntity;
    private int commentType;
    private boolean topicEnabled = true;
    private boolean atEnabled = true;
    private boolean mentionEnabled = true;
    private boolean shareMode;
    private boolean syncTipEnabled;
    private boolean fromPaste;

    public CommentInputPresenter(CommentKeyboardDelegate view) {
        this.view = view;
    }

    @Override
    public void init() {
        clear();
    }

    @Override
    public int getCommentType() {
        return commentType;
    }

    @Override
    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    @Override
    public CommentEntity getReplyTarget() {
        return replyEntity;
    }

    @Override
    public void setReplyEntity(CommentEntity entity) {
        this.replyEntity = entity;
    }

    @Override
    public CommentEntity getCurrentEntity() {
        return currentEntity != null ? currentEntity : replyEntity;
    }

    @Override
    public void setCommentEntity(CommentEntity entity) {
        this.currentEntity = entity;
    }

    @Override
    public boolean isTopicEnabled() {
        return topicEnabled;
    }

    @Override
    public void setTopicEnabled(boolean enabled) {
        this.topicEnabled = enabled;
    }

    @Override
    public boolean isSendEnabled() {
        return atEnabled && !shareMode;
    }

    @Override
    public boolean isPlaylistAllowed() {
        return !shareMode && replyEntity == null;
    }

    @Override
    public boolean isInputAvailable() {
        return mentionEnabled;
    }

    @Override
    public void setAtEnabled(boolean enabled) {
        this.atEnabled = enabled;
    }

    @Override
    public void setMentionEnabled(boolean enabled) {
        this.mentionEnabled = enabled;
    }

    @Override
    public void setShareMode(boolean enabled) {
        this.shareMode = enabled;
    }

    @Override
    public void setSyncTipEnabled(boolean enabled) {
        this.syncTipEnabled = enabled;
    }

    @Override
    public boolean isSyncTipEnabled() {
        return syncTipEnabled;
    }

    @Override
    public void setFromPaste(boolean fromPaste) {
        this.fromPaste = fromPaste;
    }

    @Override
    public boolean hasSubjectHash() {
        return view.subjectHashes != null && !view.subjectHashes.isEmpty();
    }

    @Override
    public java.util.List<String> getTags() {
        return view.subjectHashes != null ? new java.util.ArrayList<String>(view.subjectHashes)
                : new java.util.ArrayList<String>();
    }

    @Override
    public boolean hasImageAttachment() {
        return view.getImageLayout() != null && view.getImageLayout().hasContent();
    }

    @Override
    public boolean hasExtraContent() {
        return syncTipEnabled || hasImageAttachment();
    }

    @Override
    public boolean shouldUpdateHint() {
        return replyEntity != null && !TextUtils.isEmpty(replyEntity.userName);
    }

    @Override
    public void setSubmitListener(CommentKeyboardDelegate.OnCommentSubmitListener listener) {
        this.submitListener = listener;
    }

    @Override
    public void submit(CommentContentEntity content, int syncType) {
        if (content != null) {
            content.setFromPaste(fromPaste);
        }
        if (submitListener != null) {
            submitListener.onCommentSubmit(replyEntity, content, syncType);
        }
        view.clearInput();
        fromPaste = false;
    }

    @Override
    public void clear() {
        replyEntity = null;
        fromPaste = false;
    }
}
