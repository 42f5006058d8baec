package com.zaltatro.common.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

/**
 * The prompt that the app shows while it is offline: a message, a check "don't prompt again", then
 * the buttons cancel (option 0), confirm (option 1, its text given by the caller) and an extra
 * option (2) that the caller may hide. Each press goes to the click listener (onCancelClick or
 * onOKClick, then onOptionClick) and to the option listener. A single-option dialog shows the
 * confirm button alone.
 */
public class CommonDialog extends Dialog {

    /** Hears the buttons of the dialog. */
    public interface DialogClickListener {
        void onOKClick();

        default void onCancelClick() {
        }

        /** 0: cancel, 1: confirm, 2: the extra option. */
        default void onOptionClick(int which) {
        }
    }

    public interface OnOptionClickListener {
        void onOptionClick(int option);
    }

    private final TextView messageView;
    private final Button cancelButton;
    private final Button okButton;
    private final Button optionButton;
    private final CheckBox checkBox;
    private DialogClickListener clickListener;
    private OnOptionClickListener optionClickListener;
    private boolean multiOption = true;

    public CommonDialog(Context context) {
        this(context, context.getString(R.string.common_dialog_go_online));
    }

    /** A prompt of the given kind (the offline prompt is the one kind) whose buttons go to listener. */
    public CommonDialog(Context context, DialogTypes type, DialogClickListener listener) {
        this(context);
        setDialogClickListener(listener);
    }

    public CommonDialog(Context context, String okText) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setText(R.string.common_dialog_offline_message);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);
        checkBox = new CheckBox(context);
        checkBox.setText(R.string.common_dialog_no_more_prompt);
        root.addView(checkBox);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = addButton(buttons, context.getString(R.string.common_dialog_cancel), 0);
        okButton = addButton(buttons, okText, 1);
        optionButton = addButton(buttons, context.getString(R.string.common_dialog_keep_browsing), 2);
        root.addView(buttons);
        setContentView(root);
    }

    private Button addButton(LinearLayout row, String text, final int option) {
        Button button = new Button(row.getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(option);
            }
        });
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    private void onButtonClick(int option) {
        if (clickListener != null) {
            if (option == 0) {
                clickListener.onCancelClick();
            } else if (option == 1) {
                clickListener.onOKClick();
            }
            clickListener.onOptionClick(option);
        }
        if (optionClickListener != null) {
            optionClickListener.onOptionClick(option);
        }
    }

    public void setDialogClickListener(DialogClickListener listener) {
        clickListener = listener;
    }

    public void setClickListener(DialogClickListener listener) {
        clickListener = listener;
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        optionClickListener = listener;
    }

    /** Shows or hides the extra option. */
    public void setOptionVisible(boolean visible) {
        optionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** false: the confirm button alone. */
    public void setOptionMode(boolean multi) {
        multiOption = multi;
        cancelButton.setVisibility(multi ? View.VISIBLE : View.GONE);
        optionButton.setVisibility(multi ? View.VISIBLE : View.GONE);
    }

    /** The user asked not to be prompted again. */
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public boolean isMultiOption() {
        return multiOption;
    }

    public void setOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    /** Whether the back key closes the dialog. */
    public void setBackCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setKeyListener(DialogInterface.OnKeyListener listener) {
        setOnKeyListener(listener);
    }

    public void setDialogKeyListener(DialogInterface.OnKeyListener listener) {
        setOnKeyListener(listener);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public boolean isDialogShowing() {
        return isShowing();
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
