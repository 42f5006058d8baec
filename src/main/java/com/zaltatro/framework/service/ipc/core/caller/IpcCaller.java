package com.zaltatro.framework.service.ipc.core.caller;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.core.IpcHelper;

/**
 * Runs a class's static method with no arguments, named by class and method name, on the side of
 * the IPC link that hosts the app's services (IpcHelper.postToRemote).
 */
public final class IpcCaller {

    private IpcCaller() {
    }

    public static void callRemote(final String className, final String methodName) {
        IpcHelper.postToRemote(new Runnable() {
            @Override
            public void run() {
                try {
                    Class.forName(className).getMethod(methodName).invoke(null);
                } catch (ReflectiveOperationException e) {
                    DebugLog.printStackTrace(e);
                }
            }
        });
    }
}
