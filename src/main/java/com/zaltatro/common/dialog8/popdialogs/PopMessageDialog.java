package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;

/** The message dialog under the name that some screens use: a MessageDialog. */
public class PopMessageDialog extends MessageDialog {

    public PopMessageDialog(Context context) {
        super(context);
    }
}
