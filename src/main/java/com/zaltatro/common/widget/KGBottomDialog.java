package com.zaltatro.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that sits at the bottom of the screen across its whole width: showFromBottom shows it
 * there, dismissToBottom closes it. The change listener hears when it shows and closes.
 */
public class KGBottomDialog extends Dialog {

    public interface OnDialogChangeListener {
        void onShow();

        void onDismiss(boolean flag);

        void onDismiss();
    }

    protected Context mContext;
    private final OnDialogChangeListener changeListener;

    public KGBottomDialog(Context context, OnDialogChangeListener changeListener) {
        super(context);
        this.mContext = context;
        this.changeListener = changeListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                KGBottomDialog.this.onShow();
            }
        });
    }

    /** Called once the dialog shows. */
    protected void onShow() {
        if (changeListener != null) {
            changeListener.onShow();
        }
    }

    /** Shows the dialog docked at the bottom, as wide as the screen. */
    public void showFromBottom() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.show();
    }

    /** Closes the dialog and tells the change listener. */
    public void dismissToBottom() {
        boolean wasShowing = isShowing();
        super.dismiss();
        if (changeListener != null) {
            changeListener.onDismiss(wasShowing);
            changeListener.onDismiss();
        }
    }

    /** Closes the dialog by back key, outside touch, cancel or dismiss, and tells the change listener. */
    @Override
    public void dismiss() {
        boolean wasShowing = isShowing();
        super.dismiss();
        if (changeListener != null) {
            changeListener.onDismiss(wasShowing);
            changeListener.onDismiss();
        }
    }
}
