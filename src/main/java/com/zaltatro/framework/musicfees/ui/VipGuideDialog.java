package com.zaltatro.framework.musicfees.ui;

import android.content.Context;

import com.zaltatro.common.dialog.base.BaseDialog;

/**
 * The dialog that guides a user to the VIP in the fee flow (MusicFeesDialogHost); its holders only ask whether it is showing and dismiss it.
 */
public class VipGuideDialog extends BaseDialog {

    public VipGuideDialog(Context context) {
        super(context);
    }
}
