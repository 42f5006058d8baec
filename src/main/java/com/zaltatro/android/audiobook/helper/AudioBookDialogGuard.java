/*
 * Decides whether the audiobook shortcut dialog may be shown, and shows it. The decision combines
 * a stored preference, process-wide suppress and pending flags, and the inherited isFeatureEnabled
 * check. A caller can mark a show as pending with setPendingShow(true) and later call
 * handlePendingDialog to show it once.
 */
package com.zaltatro.android.audiobook.helper;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.audiobook.AudioBookPreference;
import com.zaltatro.android.audiobook.AudiobookShortCutUtils;
import com.zaltatro.android.audiobook.dialog.AudioBookDialog;

/**
 * 有声书快捷入口弹窗的显示状态管理
 */
public class AudioBookDialogGuard extends AudiobookShortCutUtils {
    private static boolean suppressed = false;
    private static boolean pendingShow = false;

    public static void setSuppressed(boolean suppressed) {
        AudioBookDialogGuard.suppressed = suppressed;
    }

    public static boolean isPendingShow() {
        return pendingShow;
    }

    public static void setPendingShow(boolean pending) {
        pendingShow = pending;
    }

    public static boolean isAudioBookEnabled() {
        return AudioBookPreference.getInstance().needShowShortDialog();
    }

    public static boolean shouldShowGuide() {
        return isAudioBookEnabled()
                && !suppressed
                && isFeatureEnabled();
    }

    /**
     * The pending flag is cleared before showing, so repeated calls show the dialog at most once
     * per pending request; when the feature is off the flag stays set.
     */
    public static void handlePendingDialog(FrameworkActivity activity) {
        if(!isFeatureEnabled()){
            return;
        }
        if (isPendingShow()) {
            setPendingShow(false);
            showAudioBookDialog(activity);
        }
    }

    public static void showAudioBookDialog(FrameworkActivity activity) {
        if(!isFeatureEnabled()){
            return;
        }
        new AudioBookDialog(activity).show();
    }
}
