package com.zaltatro.android.app.player.comment.diversion;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.common.comment.KtvOpusCommentPanel;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.player.comment.AbsCommentTabMainFragment;

/**
 * The comment input shared by the tabs of a comment page: it sits in the page's panel container,
 * hands what is written to the page's SubmitListener, and opens, closes and resets with the page.
 */
public class CommentPanelDelegate extends CommentKeyboardDelegate implements CommentPanel {

    /** Takes a written comment; parentComment is null for a new post. True leaves the input as is. */
    public interface SubmitListener {
        boolean onSubmit(CommentEntity parentComment, CommentContentEntity content, int photoCount);
    }

    private final AbsCommentTabMainFragment host;
    private final boolean showInputOnBind;
    private KtvOpusCommentPanel opusPanel;
    private String source;
    private String tag;

    public CommentPanelDelegate(AbsCommentTabMainFragment host, boolean showInputOnBind) {
        super(host.getActivity(), host.panelContainer, host);
        this.host = host;
        this.showInputOnBind = showInputOnBind;
    }

    /** The panel for posting a sung work, in its own container under the input. */
    public KtvOpusCommentPanel createOpusPanel(ViewGroup container) {
        opusPanel = new KtvOpusCommentPanel(host.getActivity(), container, host);
        return opusPanel;
    }

    /** Starts following the keyboard and brings the views in line with the input's state. */
    public void bindPanel() {
        initLayoutObserver();
        updateHint();
        onPanelShown();
        if (showInputOnBind) {
            showInputDelayed(300);
        }
    }

    public void setSubmitListener(final SubmitListener listener) {
        setSubmitListener(new OnCommentSubmitListener() {
            @Override
            public void onCommentSubmit(CommentEntity entity, CommentContentEntity content, int flag) {
                if (listener != null && !listener.onSubmit(entity, content, flag)) {
                    clearInput();
                    dismissInputPanel();
                }
            }
        });
    }

    /** The page sets its soft input mode: the input starts closed. */
    public void onInitSoftInput() {
        Activity activity = getContext();
        if (activity != null) {
            activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    public void setPanelVisible(boolean visible) {
        super.setPanelVisible(visible);
    }

    /** The page came back: hint and avatar follow the current login and reply target. */
    public void refreshPanel() {
        updateHint();
        updateAvatar(com.zaltatro.common.environment.UserPrefs.isLogin(), isInputPanelShown2(), false);
    }

    /** The page's data is ready: the input takes the current hint and draft. */
    public void refreshInput() {
        updateHint();
        loadCommentCacheAsync();
    }

    /** Back to a new post: reply target and typed text cleared. */
    public void resetInputState() {
        setReplyEntity(null);
        clearInput();
        updateHint();
    }

    public void hidePanel() {
        onPanelHidden();
    }

    public void setHintText(String text) {
        setCustomHint(text);
        updateHint();
    }

    /** The tabs take no touch while the input is open. */
    public boolean isTouchBlocked() {
        return isPanelVisible();
    }

    public void release() {
        onDestroyView();
        if (opusPanel != null) {
            opusPanel.onDestroyView();
        }
    }

    public void reset() {
        resetCommentsPanel();
        resetInputState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The only result the input asks for is a picked picture.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            setImageUri(data.getData());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            onHide();
            return true;
        }
        return false;
    }

    @Override
    public void onHide() {
        onPanelHidden();
    }

    @Override
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public boolean isShowing() {
        return isPanelVisible();
    }

    @Override
    public void onShow() {
        setPanelVisible(true);
        showInputDelayed(0);
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void onResumePanel() {
        refreshPanel();
    }

    @Override
    public void onStartPanel() {
        handleIntent(null);
    }

    @Override
    public void onStopPanel() {
        onPause();
    }
}
