package com.zaltatro.framework.musicfees.ui;

import android.content.Context;

import com.zaltatro.common.dialog.base.BaseDialog;

/**
 * The VIP offer of the fee flow (MusicFeesDialogHost) for a VIP type: after a sign-in it stays
 * open unless its type can be bought for the current buy (MusicFeesChecker).
 */
public class VipPopupDialog extends BaseDialog {
    private final int type;

    public VipPopupDialog(Context context, int type) {
        super(context);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
