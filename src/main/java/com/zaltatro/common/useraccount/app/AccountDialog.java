package com.zaltatro.common.useraccount.app;

import android.content.Context;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/** The account pages' message dialog: a title, a message and two buttons that the page names. */
public class AccountDialog extends MessageDialog {

    public AccountDialog(Context context) {
        super(context);
    }
}
