/*
 * Handler that runs messages on the given looper but catches anything thrown while dispatching, so
 * the looper thread keeps running. The top stack frame is logged and reported under code 410009,
 * then the whole exception is logged.
 */
package talvarix.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class SafeHandler extends Handler {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public SafeHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void dispatchMessage(Message message) {
        try {
            super.dispatchMessage(message);
        } catch (Throwable e) {
            try {
                StackTraceElement[] stackTrace;
                // An exception with an empty stack trace throws here; the inner catch swallows it,
                // skipping the report.
                String location = (stackTrace = e.getStackTrace())[0].getClassName() + "-"
                        + stackTrace[0].getMethodName() + "-" + stackTrace[0].getLineNumber();
                Logger.log("SafeHandler", location);
                ServiceRegistry.getService(TaskService.class)
                        .report(410009, e.getMessage() + "[" + location.replace("$", "#") + "]");
            } catch (Throwable ignored) {
                ;
            }

            Logger.logException("SafeHandler", e);
        }

    }
}
