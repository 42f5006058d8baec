package com.zaltatro.android.app.miniapp.widget;

import android.content.Context;

import com.zaltatro.common.dialog8.ActionSheetClickListener;
import com.zaltatro.common.dialog8.BaseFragmentDialog;

/**
 * The action sheet a mini app opens (showActionSheet): the page's options as rows at the bottom of
 * the screen and a cancel button; the listener hears which row was tapped, or the cancel.
 */
public class ActionSheetDialog extends BaseFragmentDialog {

    public ActionSheetDialog(Context context) {
        super(context);
    }

    public void setOnOptionClickListener(ActionSheetClickListener listener) {
        setOnDialogClickListener(listener);
    }
}
