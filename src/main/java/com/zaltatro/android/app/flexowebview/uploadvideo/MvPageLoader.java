package com.zaltatro.android.app.flexowebview.uploadvideo;

import android.content.DialogInterface;

/** The loading dialog's dismiss listener of a web pay page: hands the dismiss on to the page's callback. */
public class MvPageLoader implements DialogInterface.OnDismissListener {

    /** Hears the loading dialog go away. */
    public interface DismissCallback {
        void onDismiss(DialogInterface dialog);
    }

    private final DismissCallback callback;

    public MvPageLoader(DismissCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callback != null) {
            callback.onDismiss(dialog);
        }
    }
}
