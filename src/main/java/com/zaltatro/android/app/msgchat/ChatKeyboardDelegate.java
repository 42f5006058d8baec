package com.zaltatro.android.app.msgchat;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.android.common.delegate.AbsKeyboardDelegate;

/**
 * The chat page's input: the message box opens with the soft keyboard and closes when it goes down.
 * The page's content root is watched for the keyboard until the page's view is destroyed.
 */
public class ChatKeyboardDelegate extends AbsKeyboardDelegate {

    public ChatKeyboardDelegate(Activity activity, EditText inputEditText, View contentRoot) {
        super(activity);
        this.inputEditText = inputEditText;
        this.contentRoot = contentRoot;
        initViews();
        contentRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutCallback);
    }

    /** The keyboard went down: the message box closes with it. */
    @Override
    public void onKeyboardHidden() {
        dismissInputPanel();
    }

    @Override
    public void onDestroyView() {
        if (contentRoot != null) {
            contentRoot.getViewTreeObserver().removeOnGlobalLayoutListener(layoutCallback);
        }
        super.onDestroyView();
    }
}
