package com.zaltatro.android.app.userfeedback;

/**
 * The tip of the feedback entry: the text to show beside it, whether it shows at once, and the
 * number of new replies to the user's feedback. The main screen sets it from the server's answer
 * and from the count of new replies; the feedback entry reads it.
 */
public class FeedbackTipHelper {
    private static String tip = "";
    private static boolean showNow;
    private static int count;

    public static synchronized void showTip(String text, boolean immediately, int replyCount) {
        tip = text == null ? "" : text;
        showNow = immediately;
        count = Math.max(replyCount, 0);
    }

    public static synchronized String getTip() {
        return tip;
    }

    public static synchronized boolean isShowNow() {
        return showNow;
    }

    public static synchronized int getCount() {
        return count;
    }

    /** The user opened the feedback page: the tip goes. */
    public static synchronized void clear() {
        tip = "";
        showNow = false;
        count = 0;
    }
}
