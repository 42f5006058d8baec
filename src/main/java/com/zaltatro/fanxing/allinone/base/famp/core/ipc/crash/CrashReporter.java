/*
 * Sends crash reports through the container's IPC: each method builds a pooled Message tagged with
 * a sender id, sets what to 9999 and stores the crash type under "ipc_crash_type".
 */
package com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash;

import android.os.Message;

import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;

/**
 * 崩溃上报工具
 */

public class CrashReporter {

    public static void reportCommonCrash(int type) {
        Message msg = MessageFactory.obtainMessage("MP_COMMON_ID");
        msg.what = 9999;
        msg.getData().putInt("ipc_crash_type", type);
        ContainerHolder.getContainer().getIpc().send(msg);
    }

    /**
     * Differs from reportCommonCrash only in the sender id it puts on the message.
     */
    public static void reportContainerCrash(int type) {
        Message msg = MessageFactory.obtainMessage("CONTAINER_ID");
        msg.what = 9999;
        msg.getData().putInt("ipc_crash_type", type);
        ContainerHolder.getContainer().getIpc().send(msg);
    }

}
