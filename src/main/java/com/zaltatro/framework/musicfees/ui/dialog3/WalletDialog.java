package com.zaltatro.framework.musicfees.ui.dialog3;

import android.content.Context;

import com.zaltatro.common.dialog.base.BaseDialog;

/**
 * The dialog that offers a wallet recharge in the fee flow (MusicFeesDialogHost); its holders only
 * ask whether it is showing and dismiss it.
 */
public class WalletDialog extends BaseDialog {

    public WalletDialog(Context context) {
        super(context);
    }
}
