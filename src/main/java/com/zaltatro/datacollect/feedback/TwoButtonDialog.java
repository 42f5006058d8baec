/*
 * A dialog with a title, a message and two buttons, whose single click handler reports clicks to
 * an optional ButtonClickListener. The handler first dismisses the dialog when autoDismiss is on
 * and the dialog is showing. It then compares the clicked view with the two buttons to pick
 * onPositiveClick or onNegativeClick. With no listener set, a click only dismisses.
 */
package com.zaltatro.datacollect.feedback;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 自定义的Dialog
 */
public class TwoButtonDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private ButtonClickListener listener;

    // 点击确定和取消之后是否自动dismiss
    private boolean autoDismiss = true;

    /**
     * Dismissal comes before the callback, so a callback that opens another dialog runs after this
     * one is closed. A view that is neither button only triggers the dismiss step.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isResponseButton = listener != null;
            dismissIfAutoDismiss();
            if (v == positiveButton) {
                if (isResponseButton) {
                    listener.onPositiveClick();
                }
            } else if (v == negativeButton) {
                if (isResponseButton) {
                    listener.onNegativeClick();
                }
            }
        }
    };

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the two buttons; it is called at most once per click, after any auto-dismiss.
     */
    public interface ButtonClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    public TwoButtonDialog(Context context) {
        super(context);
    }

    public void setTitleVisible(boolean exist) {
        titleView.setVisibility(exist ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setPositiveText(CharSequence str) {
        positiveButton.setText(str);
    }

    public void setNegativeText(CharSequence str) {
        negativeButton.setText(str);
    }

    /**
     * 设置点击确定或者取消后是否自动dismiss
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /**
     * The isShowing check skips dismiss when the dialog is not on screen, for example if the
     * callback path already closed it.
     */
    private void dismissIfAutoDismiss() {
        if (autoDismiss && isShowing()) {
            dismiss();
        }
    }
}
