package talvarix.internal;

import android.os.Bundle;

import sdk.SdkMark;

/**
 * The service side's handlers by service id, and the events it sends to its clients.
 * ServiceRegistry2 implements the named methods; the other names hand on to them.
 */
@SdkMark(code = 58)
public interface RemoteCaller {
    BundleHandler getService(int id);

    void dispatchEvent(int from, int code, Bundle bundle);

    void registerFactory(int id, Lazy<BundleHandler> factory);

    default BundleHandler findHandler(int id) {
        return getService(id);
    }

    default void registerDispatcher(int id, Lazy<BundleHandler> factory) {
        registerFactory(id, factory);
    }

    default void send(int from, int code, Bundle bundle) {
        dispatchEvent(from, code, bundle);
    }

    default void call(int from, int code, Bundle bundle) {
        dispatchEvent(from, code, bundle);
    }
}
