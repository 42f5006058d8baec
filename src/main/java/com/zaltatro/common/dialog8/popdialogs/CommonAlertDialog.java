package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;

/**
 * The plain alert of the pages: a message with a negative and a positive button, as the message
 * dialog shows it.
 */
public class CommonAlertDialog extends MessageDialog {

    public CommonAlertDialog(Context context) {
        super(context);
    }
}
