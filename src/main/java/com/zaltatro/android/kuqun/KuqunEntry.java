package com.zaltatro.android.kuqun;

import com.zaltatro.android.common.activity.AbsBaseActivity;

/** Where links from outside (web pages, pushes) enter the group (kuqun) pages: its home, or a room. */
public class KuqunEntry {

    public static void openHome(String source) {
        KuqunCommonNavUtil.openMainPage(source);
    }

    /** Opens the chat room {@code roomId}; ids beyond an int are no rooms. */
    public static void openRoom(AbsBaseActivity activity, long roomId, String source) {
        if (activity == null || roomId <= 0 || roomId > Integer.MAX_VALUE) {
            return;
        }
        KuqunCommonNavUtil.openChatFragment(activity, (int) roomId, source);
    }
}
