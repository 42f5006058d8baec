package com.zaltatro.ktv.android.kroom.looplive.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * The loading dialog of the singing rooms' pages while a room request runs: one per activity
 * (get), shown for a page that is still there and dismissed when the answer comes.
 */
public class LoadingDialogHelper {

    private static WeakReference<LoadingDialogHelper> current = new WeakReference<>(null);
    private static LoadingDialogHelper showing;

    private final WeakReference<Context> contextRef;
    private ProgressDialog dialog;

    private LoadingDialogHelper(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /** The helper of the context's activity; a new one when the activity changed. */
    public static synchronized LoadingDialogHelper get(Context context) {
        LoadingDialogHelper helper = current.get();
        if (helper == null || helper.contextRef.get() != context) {
            helper = new LoadingDialogHelper(context);
            current = new WeakReference<>(helper);
        }
        return helper;
    }

    /** Shows the dialog while the page is attached and its activity isn't finishing. */
    public void show(Fragment page) {
        Context context = contextRef.get();
        if (context == null || (page != null && !page.isAdded())
                || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("\u52a0\u8f7d\u4e2d...");
            dialog.setCanceledOnTouchOutside(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        showing = this;
    }

    public void dismiss() {
        if (showing == this) {
            showing = null;
        }
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the activity's window is gone already
            }
        }
    }
}
