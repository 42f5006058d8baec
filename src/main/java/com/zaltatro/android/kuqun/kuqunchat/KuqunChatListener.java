package com.zaltatro.android.kuqun.kuqunchat;

/** Hears what the chat's picture and file panel picked. */
public interface KuqunChatListener {
    /** A file (msgText its path) of the given kind was picked to send as a message of msgType. */
    void onSendFile(int type, String msgText, int msgType);

    /** The panel was closed without a pick. */
    void onCancel();
}
