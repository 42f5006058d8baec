package com.zaltatro.android.monthlyproxy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.base.AppBaseDialog;

/**
 * The prompt about the monthly traffic plan shown on the MV page: its confirm and cancel go to the
 * callback with the dialog's type, and a close control (hidden for some types) cancels it.
 */
public class MonthlyProxyDialog extends AppBaseDialog {
    public static final String KEY_DIALOG_TYPE = "dialog_type";
    private final DialogCallback callback;
    private final TextView closeView;
    private final TextView messageView;
    private int dialogType;

    public MonthlyProxyDialog(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;
        FrameLayout content = new FrameLayout(context);
        closeView = new TextView(context);
        closeView.setText("\u00d7");
        closeView.setTextSize(20);
        closeView.setPadding(24, 12, 24, 12);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeClick(v);
            }
        });
        content.addView(closeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END));
        messageView = new TextView(context);
        messageView.setPadding(24, 48, 24, 24);
        content.addView(messageView);
        setContentView(content);
    }

    /** A tip with one button of the given text that only closes it. */
    public static Dialog createTipDialog(Context context, String content, int buttonText) {
        MonthlyProxyDialog dialog = new MonthlyProxyDialog(context, null);
        dialog.setMessage(content);
        dialog.setPositiveText(buttonText);
        dialog.setNegativeVisibility(View.GONE);
        return dialog;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /** The dialog for the plan page's result of the given state; the state is its type. */
    public void setMessageByState(int state) {
        setDialogType(state);
    }

    /** The cancel button's visibility, as View.VISIBLE or View.GONE. */
    public void setNegativeVisibility(int visibility) {
        negativeButton.setVisibility(visibility);
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setPositiveText(int resId) {
        positiveButton.setText(resId);
    }

    public void setNegativeText(int resId) {
        negativeButton.setText(resId);
    }

    /** The close control's visibility, as View.VISIBLE or View.GONE. */
    public void setCloseVisibility(int visibility) {
        closeView.setVisibility(visibility);
    }

    private Bundle typeBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_DIALOG_TYPE, dialogType);
        return bundle;
    }

    @Override
    protected void onPositiveClick(View v) {
        dismiss();
        if (callback != null) {
            callback.onConfirm(typeBundle());
        }
    }

    @Override
    protected void onNegativeClick(View v) {
        dismiss();
        if (callback != null) {
            callback.onCancel(typeBundle());
        }
    }
}
