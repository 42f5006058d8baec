package com.zaltatro.shortvideo.util;

import android.app.Dialog;
import android.content.Context;

import com.zaltatro.common.widget.KGProgressDialog;

/**
 * Dialogs of the short-video pages.
 */
public class SvDialogUtil {

    private SvDialogUtil() {
    }

    /**
     * A new, not yet shown, loading dialog for the context; a tap outside does not close it, the
     * caller shows and dismisses it.
     */
    public static Dialog createLoadingDialog(Context context) {
        KGProgressDialog dialog = new KGProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
