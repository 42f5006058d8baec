package com.zaltatro.common.dialog8;

import android.content.Context;

/** The alert that asks to confirm an action (e.g. a delete): a message, cancel on the left, the action on the right. */
public class ConfirmAlertDialog extends ConfirmDialogBase {

    public ConfirmAlertDialog(Context context) {
        super(context);
    }
}
