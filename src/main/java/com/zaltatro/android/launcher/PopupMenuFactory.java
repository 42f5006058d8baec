package com.zaltatro.android.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.android.app.common.comment.widget.TipPopupWindow;
import com.zaltatro.android.remix.R;

/**
 * The guides the home screen shows over its own views.
 */
public final class PopupMenuFactory {

    /** Set once the hot seat guide has been shown; it shows once per install. */
    private static final String KEY_HOTSEAT_GUIDE_SHOWN = "launcher.hotseat_guide_shown";

    private PopupMenuFactory() {
    }

    /**
     * Shows, once, a tip over the hot seats that they scroll sideways: only when they are attached
     * and hold more entries than fit their width.
     */
    public static void showHotseatGuide(Hotseat hotseat) {
        if (hotseat == null || hotseat.getWindowToken() == null || !hotseat.isShown()) {
            return;
        }
        if (hotseat.getLayout().getDesiredWidth() <= hotseat.getWidth()) {
            return;
        }
        Context context = hotseat.getContext();
        SharedPreferences prefs = context.getSharedPreferences(RightMenuBuilder.getPrefsName(), Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_HOTSEAT_GUIDE_SHOWN, false)) {
            return;
        }
        prefs.edit().putBoolean(KEY_HOTSEAT_GUIDE_SHOWN, true).apply();
        new TipPopupWindow(context, context.getString(R.string.media_hotseat_guide), false).show(hotseat);
    }
}
