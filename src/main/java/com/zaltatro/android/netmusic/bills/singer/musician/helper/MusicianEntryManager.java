package com.zaltatro.android.netmusic.bills.singer.musician.helper;

import com.zaltatro.android.netmusic.bills.singer.musician.task.TaskTipManager;

/**
 * Ties the musician tasks to the main screen's life. A share started from the player or a singer's
 * page leaves the app; when the screen comes back the share task is checked and its reward tip
 * shown. The tip goes when the screen pauses, and the task state when it is destroyed.
 */
public class MusicianEntryManager {

    public static void onResume() {
        TaskTipManager.checkAndTipShare();
    }

    public static void onPause() {
        TaskTipManager.dismissPopup();
    }

    public static void onDestroy() {
        TaskTipManager.release();
    }
}
