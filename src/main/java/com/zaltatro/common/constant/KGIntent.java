/*
 * Broadcast action names built from the app's package name when the class first loads, so
 * KGCommonApplication.getContext() must already return a context by then; the class adds only
 * constants to Intent.
 */
package com.zaltatro.common.constant;

import android.content.Intent;

import com.zaltatro.common.app.KGCommonApplication;

public class KGIntent extends Intent {
    //退出应用
    public static final String EXIT_APP_WITH_SUPPORT_EVENT = KGCommonApplication
            .getContext().getPackageName() + ".exit_app_with_support_event";
    //退出应用
    public static final String EXIT_APP_WITH_OUTSIDE_EVENT = KGCommonApplication
            .getContext().getPackageName() + ".exit_app_with_outside_event";
    /**
     * Unlike the others this is neither final nor prefixed with the package name, so any code can
     * reassign it.
     */
    public static String miniAppShowAction = "msg_miniapp_show";

    public static final String SLEEP_MODE_DIALOG =
            KGCommonApplication.getContext().getPackageName() + ".android.sleep_mode_dialog";

    public static final String BPM_90_CHANGED = KGCommonApplication
            .getContext().getPackageName() + ".action_runner_bpm_90_changed";
    /** The music alarm went off: the main screen shows its dialog. */
    public static final String START_MUSIC_ALARM =
            KGCommonApplication.getContext().getPackageName() + ".android.start_music_alarm";
    public static final String CLOSE_SLEEP_MODE_DIALOG =
            KGCommonApplication.getContext().getPackageName() + ".android.close_sleep_mode_dialog";
}
