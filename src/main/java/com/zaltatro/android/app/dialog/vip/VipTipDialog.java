package com.zaltatro.android.app.dialog.vip;

import android.content.Context;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * The tip that a song needs VIP (a failed play or download); the caller sets its buttons. It
 * keeps the whole text it was made for, which the report of its buttons names.
 */
public class VipTipDialog extends MessageDialog {
    private final String tipText;

    public VipTipDialog(Context context, String tipText) {
        super(context);
        this.tipText = tipText;
    }

    public String getTipText() {
        return tipText;
    }
}
