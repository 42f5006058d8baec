package com.zaltatro.android.monthlyproxy;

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
        setContentView(content);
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
