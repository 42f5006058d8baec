package com.zaltatro.common.userinfo.loading;

import android.app.Activity;

import com.zaltatro.common.widget.KGProgressDialog;

/** The loading dialog a page shows while an authorisation runs; nothing shows once the page is finishing. */
public class LoadingHelper {
    private final Activity activity;
    private KGProgressDialog dialog;

    public LoadingHelper(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new KGProgressDialog(activity);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
