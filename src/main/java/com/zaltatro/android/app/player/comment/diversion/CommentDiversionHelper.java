package com.zaltatro.android.app.player.comment.diversion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/**
 * The comment input of a comment page: it owns the page's keyboard delegate, opens it to reply,
 * closes it on back or on a touch of the list, takes a picked picture, hands a submitted comment
 * to the page, and follows the page's lifecycle. A page that makes its own input view binds it here.
 */
public abstract class CommentDiversionHelper implements ImagePickResultListener {
    /** The request code of the picture picker of the input. */
    public static final int REQUEST_PICK_IMAGE = 11;

    protected final CommentsFragment fragment;
    protected final boolean inTabPage;
    protected CommentKeyboardDelegate keyboardDelegate;
    protected CommentDiversionPresenter.OnSubmitListener submitListener;
    protected int source;
    private Integer savedSoftInputMode;

    protected CommentDiversionHelper(CommentsFragment fragment, boolean inTabPage) {
        this.fragment = fragment;
        this.inTabPage = inTabPage;
    }

    /** Makes the input of the page inside root. */
    public abstract CommentKeyboardDelegate createKeyboardDelegate(ViewGroup root);

    /** Uses the input view that the page made itself. */
    public void bindInputView(CommentKeyboardDelegate delegate) {
        this.keyboardDelegate = delegate;
        if (delegate != null) {
            delegate.setSubmitListener(new CommentKeyboardDelegate.OnCommentSubmitListener() {
                @Override
                public void onCommentSubmit(CommentEntity entity, CommentContentEntity content, int flag) {
                    if (submitListener != null) {
                        submitListener.onSubmit(entity, content, flag);
                    }
                }
            });
        }
    }

    public void attachInput(CommentKeyboardDelegate delegate) {
        bindInputView(delegate);
    }

    public void setOnSubmitListener(CommentDiversionPresenter.OnSubmitListener listener) {
        this.submitListener = listener;
    }

    /** Where the input was opened from. */
    public void setSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    /** The header of the list is in place: the input shows its hint. */
    public void init() {
        if (keyboardDelegate != null) {
            keyboardDelegate.updateHint();
        }
    }

    /** A load of the list starts: the input is closed. */
    public void onBeforeLoad() {
        hideInput();
    }

    /** Opens the input to reply to entity; false when the page has no input. */
    public boolean onReplyMenuClick(CommentEntity entity) {
        if (keyboardDelegate == null || entity == null) {
            return false;
        }
        keyboardDelegate.setReplyEntity(entity);
        keyboardDelegate.showInputDelayed(0);
        return true;
    }

    public boolean isInputActive() {
        return keyboardDelegate != null && keyboardDelegate.isPanelVisible();
    }

    /** A touch of the list while the input is open only closes the input. */
    public boolean interceptTouch() {
        return isInputActive();
    }

    public void hideInput() {
        if (keyboardDelegate != null) {
            keyboardDelegate.dismissInputPanel();
        }
    }

    /** A comment was sent: a sent one leaves the input empty and closed. */
    public void onSubmitResult(boolean success) {
        if (success && keyboardDelegate != null) {
            keyboardDelegate.clearInput();
            hideInput();
        }
    }

    /** Back closes an open input first. */
    public boolean onBackPressed() {
        if (isInputActive()) {
            hideInput();
            return true;
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && onBackPressed();
    }

    /**
     * Loads the ad shown beside the input. Ad services are not rebuilt, so there is none to load.
     */
    public void loadInputAd() {
    }

    public void onSkinChanged() {
        if (keyboardDelegate != null) {
            keyboardDelegate.applySkin();
        }
    }

    public void onResume() {
        if (keyboardDelegate != null) {
            keyboardDelegate.onFragmentResume();
        }
    }

    public void onPause() {
        if (keyboardDelegate != null) {
            keyboardDelegate.saveDraft();
            keyboardDelegate.onPause();
        }
    }

    public void onDestroy() {
        Activity activity = fragment.getActivity();
        if (activity != null && savedSoftInputMode != null) {
            activity.getWindow().setSoftInputMode(savedSoftInputMode);
        }
        if (keyboardDelegate != null) {
            keyboardDelegate.onDestroyView();
            keyboardDelegate = null;
        }
    }

    /** Keeps the window's soft input mode to put back later, and lets the keyboard resize the page. */
    public void onInitSoftInput() {
        Activity activity = fragment.getActivity();
        if (activity != null && savedSoftInputMode == null) {
            savedSoftInputMode = activity.getWindow().getAttributes().softInputMode;
        }
        restoreSoftInputMode();
    }

    /** Lets the keyboard resize the page again, with the keyboard down. */
    public void restoreSoftInputMode() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /** A picture picked for the input goes into it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        if (uri != null && keyboardDelegate != null) {
            keyboardDelegate.setImageUri(uri);
        }
    }

    @Override
    public void onPickResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
}
