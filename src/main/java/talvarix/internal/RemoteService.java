package talvarix.internal;

import android.os.Bundle;

import sdk.SdkMark;

/**
 * The client side of the SDK's service process: calls to its services' methods and callbacks by
 * service and code. IpcClient implements the named methods; send, invoke, call and register hand
 * on to them.
 */
@SdkMark(code = 58)
public interface RemoteService {
    /** Calls method code of service from and waits for its answer in outArgs; gives its result code. */
    int ipcCall(int from, int code, Bundle inputArgs, Bundle outArgs);

    int registerCallback(int from, int code, Lazy<BundleHandler> factory);

    int unregisterCallback(Lazy<BundleHandler> factory);

    boolean isConnected();

    void unbind();

    void connect();

    default int send(int from, int code, Bundle inputArgs, Bundle outArgs) {
        return ipcCall(from, code, inputArgs, outArgs);
    }

    default int invoke(int from, int code, Bundle inputArgs, Bundle outArgs) {
        return ipcCall(from, code, inputArgs, outArgs);
    }

    default int call(int from, int code, Bundle inputArgs, Bundle outArgs) {
        return ipcCall(from, code, inputArgs, outArgs);
    }

    default int register(int from, int code, Lazy<BundleHandler> factory) {
        return registerCallback(from, code, factory);
    }

    default int unregister(Lazy<BundleHandler> factory) {
        return unregisterCallback(factory);
    }
}
