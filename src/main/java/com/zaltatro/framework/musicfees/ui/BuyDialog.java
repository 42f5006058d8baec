package com.zaltatro.framework.musicfees.ui;

import android.content.Context;

import com.zaltatro.common.dialog.base.BaseDialog;

/**
 * The dialog that offers a song's or an album's purchase in the fee flow (MusicFeesDialogHost); its holders only ask whether it is showing and dismiss it.
 */
public class BuyDialog extends BaseDialog {

    public BuyDialog(Context context) {
        super(context);
    }
}
