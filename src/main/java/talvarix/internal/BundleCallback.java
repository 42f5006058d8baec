package talvarix.internal;

import android.os.Bundle;

import sdk.SdkMark;

/** Sends an event (service, code, bundle) on to the clients; gives a result code. */
@SdkMark(code = 58)
public interface BundleCallback {
    int call(int from, int code, Bundle bundle);

    default int dispatch(int from, int code, Bundle bundle) {
        return call(from, code, bundle);
    }
}
