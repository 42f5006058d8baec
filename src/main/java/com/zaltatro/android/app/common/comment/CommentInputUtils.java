package com.zaltatro.android.app.common.comment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/** The comment input's text, focus and hint as the keyboard delegate changes them. */
public class CommentInputUtils {
    private static final String DEFAULT_HINT = "期待您的神评论";

    private CommentInputUtils() {
    }

    /** Lets go of the input: no focus, no soft keyboard. */
    public static void releaseInput(EditText input) {
        if (input == null) {
            return;
        }
        input.clearFocus();
        InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    /** Puts the text into the input, the cursor at its end, and brings the soft keyboard up. */
    public static void fillInput(Activity activity, EditText input, String content) {
        if (input == null || content == null) {
            return;
        }
        input.setText(content);
        input.setSelection(input.getText().length());
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Readies the input for writing again once the soft keyboard went: focus and the hint of the reply. */
    public static void prepareInput(CommentKeyboardDelegate delegate, EditText input, CommentEntity replyTarget) {
        input.requestFocus();
        setDefaultHint(replyTarget, 0, input);
    }

    /** The hint: "回复" and the name of the comment answered, else the default one. */
    public static void setDefaultHint(CommentEntity replyTarget, int keyboardMode, EditText input) {
        if (input == null) {
            return;
        }
        if (replyTarget != null && !TextUtils.isEmpty(replyTarget.userName)) {
            input.setHint("回复 " + replyTarget.userName + "：");
        } else {
            input.setHint(DEFAULT_HINT);
        }
    }
}
