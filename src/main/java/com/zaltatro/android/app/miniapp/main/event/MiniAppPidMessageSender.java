package com.zaltatro.android.app.miniapp.main.event;

import android.os.Message;

import com.zaltatro.android.app.miniapp.main.hostmgr.MiniAppProcessManager;

/**
 * Sends a message from the host to the mini-app process that runs the app of a pid; see
 * {@link MessageDispatcher}.
 */
public class MiniAppPidMessageSender {

    /** False when no mini-app process runs the app or it did not take the message. */
    public static boolean send(String pid, Message message) {
        String kmaClassName = MiniAppProcessManager.findKmaClassName(pid);
        return kmaClassName != null && MessageDispatcher.send(kmaClassName, message);
    }
}
