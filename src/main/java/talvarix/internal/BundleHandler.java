package talvarix.internal;

import android.os.Bundle;

import sdk.SdkMark;

/**
 * Handles one IPC method call: a code, the request bundle and the reply bundle, giving a result
 * code. Handlers implement it under one of its names (handle, onCommand or dispatch); each name
 * hands on to the next, and an unhandled call gives -1.
 */
@SdkMark(code = 58)
public interface BundleHandler {
    default int handle(int code, Bundle request, Bundle reply) {
        return onCommand(code, request, reply);
    }

    default int onCommand(int code, Bundle request, Bundle reply) {
        return dispatch(code, request, reply);
    }

    default int dispatch(int code, Bundle request, Bundle reply) {
        return -1;
    }
}
