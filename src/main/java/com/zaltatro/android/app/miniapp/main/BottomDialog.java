package com.zaltatro.android.app.miniapp.main;

import android.content.Context;

import com.zaltatro.common.dialog8.base.BaseMenuDialog;

/** A mini app's menu at the bottom of the screen: the rows it is given above a cancel button. */
public class BottomDialog extends BaseMenuDialog {

    public BottomDialog(Context context) {
        super(context);
    }
}
