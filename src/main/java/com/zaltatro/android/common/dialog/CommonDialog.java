package com.zaltatro.android.common.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The base of the app's own dialogs (guides, details, prompts): each sets its content and theme;
 * the dialog itself is the platform's.
 */
public class CommonDialog extends Dialog {
    public CommonDialog(Context context) {
        super(context);
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }
}
