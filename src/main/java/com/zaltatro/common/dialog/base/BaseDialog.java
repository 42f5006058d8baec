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

    /** Shows the dialog unless it shows already. */
    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    /** Runs when the dialog closes after the user took its action (not on a plain cancel); a subclass adds what follows the action. */
    protected void onDismissAfterAction() {
    }
}
