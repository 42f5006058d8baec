package com.zaltatro.framework.musicfees.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zaltatro.common.dialog.base.BaseDialog;

/**
 * The base of the fee dialogs (buy a song or an album, join the VIP, an ad instead of a fee): a
 * dialog whose content is the layout that the dialog names. It decides nothing about fees.
 */
public abstract class BaseFeeDialog extends BaseDialog {

    protected Context mContext;
    protected View rootView;

    public BaseFeeDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getLayoutId();
        if (layout != 0) {
            rootView = getLayoutInflater().inflate(layout, null);
            setContentView(rootView);
        }
    }

    /** The layout of the dialog's content; the dialogs name it under one of three names. */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return getLayoutRes();
    }

    protected int getLayoutRes() {
        return 0;
    }

    /** Sizes the dialog's window in dp (0 or less keeps that side); false when there is no window yet. */
    protected boolean adjustSize(int widthDp, int heightDp) {
        Window window = getWindow();
        if (window == null) {
            return false;
        }
        float density = getContext().getResources().getDisplayMetrics().density;
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        if (widthDp > 0) {
            params.width = Math.round(widthDp * density);
        }
        if (heightDp > 0) {
            params.height = Math.round(heightDp * density);
        }
        window.setAttributes(params);
        return true;
    }

    /** {@link #adjustSize(int, int)} under the names that some dialogs use. */
    protected boolean handleTouchAtPosition(int widthDp, int heightDp) {
        return adjustSize(widthDp, heightDp);
    }

    protected boolean handleEvent(int widthDp, int heightDp) {
        return adjustSize(widthDp, heightDp);
    }
}
