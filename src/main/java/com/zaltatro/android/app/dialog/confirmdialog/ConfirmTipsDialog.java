package com.zaltatro.android.app.dialog.confirmdialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The tip that the server's check asks the main screen to show: at most once a day, and only
 * while the screen is there.
 */
public class ConfirmTipsDialog {
    private static final String PREFS = "confirm_tips";
    private static final String KEY_SHOWN_DAY = "shown_day";

    private final Activity activity;

    public ConfirmTipsDialog(Activity activity) {
        this.activity = activity;
    }

    private SharedPreferences prefs() {
        return activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Not shown yet today, and the screen is still there. */
    public boolean shouldShow() {
        return !activity.isFinishing() && !today().equals(prefs().getString(KEY_SHOWN_DAY, ""));
    }

    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                MessageDialog dialog = new MessageDialog(activity);
                dialog.setTitle(R.string.confirm_tips_title);
                dialog.setMessage(R.string.confirm_tips_message);
                dialog.setButtonMode(BaseFragmentDialog.MODE_POSITIVE);
                dialog.show();
                prefs().edit().putString(KEY_SHOWN_DAY, today()).apply();
            }
        });
    }
}
