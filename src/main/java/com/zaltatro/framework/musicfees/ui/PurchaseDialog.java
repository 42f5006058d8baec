package com.zaltatro.framework.musicfees.ui;

import android.content.Context;

import com.zaltatro.common.dialog.base.BaseDialog;

/**
 * The dialog of a purchase in progress in the fee flow (MusicFeesDialogHost); its holders only ask whether it is showing and dismiss it.
 */
public class PurchaseDialog extends BaseDialog {

    public PurchaseDialog(Context context) {
        super(context);
    }
}
