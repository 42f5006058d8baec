/*
 * Loads the player native library at most once per process, guarded by the class lock so that
 * concurrent callers wait. Success is cached, while a failed load is retried on every call but
 * sent to the crash reporter only the first time. UnsatisfiedLinkError and any Exception are
 * caught and turned into false; other errors propagate to the caller.
 */
package com.zaltatro.android.app.player.shortvideo.report;

import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.crash.CrashReporter;

/**
 * Description: 加载native库
 */
public class NativeLibLoader {

    private static boolean loaded = false;
    private static boolean loadFailureReported = false;

    public synchronized static boolean loadLibrary() {
        Throwable requestIdTransformFailedThrowable = null;
        if (loaded)
            return true;

        try {
            LibraryManager.loadLibrary();
            loaded = true;

        } catch (UnsatisfiedLinkError t) {
            requestIdTransformFailedThrowable = t;
            DebugLog.logException(t);
            loaded = false;
        } catch (Exception e) {
            requestIdTransformFailedThrowable = e;
            DebugLog.logException(e);
            loaded = false;
        }
        //只发送一次
        if (!loaded && !loadFailureReported) {
            loadFailureReported = true;
            CrashReporter.reportException(requestIdTransformFailedThrowable);
        }
        return loaded;
    }

}
