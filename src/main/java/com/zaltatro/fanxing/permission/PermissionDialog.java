package com.zaltatro.fanxing.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The live module's permission dialog: a title, a content view, and a left and a right button,
 * set in a chain.
 */
public class PermissionDialog extends AlertDialog {

    public PermissionDialog(Context context) {
        super(context);
    }

    public PermissionDialog withTitle(int titleRes) {
        setTitle(titleRes);
        return this;
    }

    public PermissionDialog withContent(View content) {
        setView(content);
        return this;
    }

    public PermissionDialog withLeftButton(int textRes, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(textRes), listener);
        return this;
    }

    public PermissionDialog withRightButton(int textRes, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getString(textRes), listener);
        return this;
    }
}
