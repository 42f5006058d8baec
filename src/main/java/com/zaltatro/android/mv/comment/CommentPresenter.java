package com.zaltatro.android.mv.comment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.mv.comment.entity.MVComment;
import com.zaltatro.framework.common.utils.DataCallback2;

/**
 * The comment input of the MV page, laid into the page's comment container: a text field and a send
 * button. It remembers the comment being replied to, asks the page (through its Callback) to check
 * the login on a touch and to send the text, and lets a submit interceptor run first.
 */
public class CommentPresenter implements CommentInputHelper {
    private final Activity activity;
    private final ViewGroup container;
    private CommentInputBar.Callback listener;
    private CommentKeyboardDelegate.SubmitInterceptor submitInterceptor;
    private EditText inputView;
    private Button sendButton;
    private MVComment replyTarget;
    private boolean commentsShown;
    private boolean sending;
    private int headerHeight;

    public CommentPresenter(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public void setListener(CommentInputBar.Callback listener) {
        this.listener = listener;
    }

    public void setSubmitInterceptor(CommentKeyboardDelegate.SubmitInterceptor submitInterceptor) {
        this.submitInterceptor = submitInterceptor;
    }

    /** Builds the bar into the container. */
    public void init() {
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        inputView = new EditText(activity);
        inputView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return listener != null && listener.onCheckLoginBeforeComment(event);
            }
        });
        sendButton = new Button(activity);
        sendButton.setText(android.R.string.ok);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        bar.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRequestPostComment();
                }
            }
        });
        container.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The interceptor may hold the send back; it lets it go by calling back. */
    private void submit() {
        if (sending || inputView == null) {
            return;
        }
        final String text = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (submitInterceptor != null) {
            submitInterceptor.onSubmit(new DataCallback2() {
                @Override
                public void onData(Object data) {
                    send(text);
                }
            });
        } else {
            send(text);
        }
    }

    private void send(String text) {
        if (listener != null) {
            sending = true;
            sendButton.setEnabled(false);
            listener.onSendComment(text);
        }
    }

    @Override
    public void onPostFinished(boolean success) {
        sending = false;
        if (sendButton != null) {
            sendButton.setEnabled(true);
        }
        if (success) {
            clearInput();
        }
    }

    /** The comment the next send replies to, or null for a new comment. */
    public MVComment getReplyTarget() {
        return replyTarget;
    }

    /** Opens the input as a reply to this comment. */
    public void showReply(MVComment comment) {
        replyTarget = comment;
        if (inputView != null && comment != null && !TextUtils.isEmpty(comment.userName)) {
            inputView.setHint("@" + comment.userName);
        }
        openInput();
    }

    public void clearInput() {
        replyTarget = null;
        if (inputView != null) {
            inputView.setText("");
            inputView.setHint(null);
        }
    }

    public void openInput() {
        show();
        if (inputView != null) {
            inputView.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(inputView, 0);
            }
        }
    }

    public void hideInput() {
        if (inputView != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            }
        }
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    /** Whether the comment list is what the user sees now; the bar is shown with it. */
    public void setCommentsShown(boolean shown) {
        this.commentsShown = shown;
        container.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (!shown) {
            hideInput();
        }
    }

    public boolean isCommentsShown() {
        return commentsShown;
    }

    /** Drops the reply, the text and the sending state, as for a new MV. */
    public void reset() {
        sending = false;
        if (sendButton != null) {
            sendButton.setEnabled(true);
        }
        clearInput();
        hideInput();
    }

    /** The comments of a new MV are coming: the bar measures itself again for them. */
    public void loadComments() {
        headerHeight = 0;
        refreshList();
    }

    /** Measures the bar again; the page keeps that much room above its list. */
    public void refreshList() {
        container.requestLayout();
        int height = container.getHeight();
        if (height > 0) {
            headerHeight = height;
        }
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void destroy() {
        hideInput();
        listener = null;
        submitInterceptor = null;
        container.removeAllViews();
    }
}
