package com.zaltatro.android.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * Tells a signed-out user why signing in pays (favourites kept in the cloud) before the login page
 * opens; shown at most once a day, otherwise the login page opens at once.
 */
public class LoginGuideDialog {
    private static final String PREFS = "login_guide";
    private static final String KEY_LAST_SHOWN = "last_shown";
    private static final long INTERVAL_MS = 24L * 60 * 60 * 1000;

    /** Hears that the user chose to sign in. */
    public interface OnLoginListener {
        void onLogin();
    }

    private final Activity activity;
    private OnLoginListener listener;

    public LoginGuideDialog(Activity activity) {
        this.activity = activity;
    }

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean shouldShow() {
        return System.currentTimeMillis() - prefs().getLong(KEY_LAST_SHOWN, 0) >= INTERVAL_MS;
    }

    public void setOnLoginListener(OnLoginListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(R.string.login_guide_title);
        dialog.setMessage(R.string.login_guide_message);
        dialog.setButtonMode(BaseFragmentDialog.MODE_BOTH);
        dialog.setPositiveHint(R.string.login_guide_login);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (listener != null) {
                    listener.onLogin();
                }
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();
        prefs().edit().putLong(KEY_LAST_SHOWN, System.currentTimeMillis()).apply();
    }
}
