package com.zaltatro.common.service;

import android.os.RemoteException;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.utils.DebugLog;

/**
 * Where a service's binder methods put an exception that they catch: it is logged and reported,
 * and the method then answers its "nothing" value ("", 0, false or null) to the caller, so that a
 * fault in the service process never crashes the client.
 */
public class ServiceExceptionHandler {
    public static void handle(Throwable e) throws RemoteException {
        if (e == null) {
            return;
        }
        if (e instanceof RemoteException) {
            // the binder's own failure goes back to the caller as such
            throw (RemoteException) e;
        }
        DebugLog.printException(e);
        ExceptionReporter.report(e);
    }
}
