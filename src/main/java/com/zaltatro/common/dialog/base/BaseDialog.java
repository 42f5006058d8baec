package com.zaltatro.common.dialog.base;

import android.app.Dialog;
import android.content.Context;

/**
 * The plain window dialog that the app's pop-up dialogs extend; each sets its own content view.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
