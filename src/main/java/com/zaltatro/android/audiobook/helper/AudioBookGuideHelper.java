package com.zaltatro.android.audiobook.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/** The audiobook guide: how programmes and chapters play, shown once per install. */
public class AudioBookGuideHelper {
    private static final String PREFS = "audiobook_guide";
    private static final String KEY_SHOWN = "shown";

    public static boolean isShown(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_SHOWN, false);
    }

    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing() || isShown(activity)) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_SHOWN, true).apply();
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(R.string.audiobook_guide_title);
        dialog.setMessage(R.string.audiobook_guide_message);
        dialog.setButtonMode(BaseFragmentDialog.MODE_POSITIVE);
        dialog.show();
    }
}
