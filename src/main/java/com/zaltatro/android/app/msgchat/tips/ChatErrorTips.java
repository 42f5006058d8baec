package com.zaltatro.android.app.msgchat.tips;

/** The tips a chat page shows when a load fails: with no network, or of a given error type. */
public class ChatErrorTips {

    public static String getNetworkErrorTip() {
        return "网络不可用，请稍后重试";
    }

    /** The error type is shown with the tip, so that the user can name it when reporting. */
    public static String getErrorTip(int errorType) {
        return "加载失败，请稍后重试(" + errorType + ")";
    }
}
