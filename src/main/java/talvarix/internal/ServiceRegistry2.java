/*
 * Maps integer ids to lazily supplied request handlers and forwards events to a single listener
 * set at construction. Id 2 is registered in the constructor with a factory for
 * PrefsRequestHandler; registering an id again replaces its factory.
 */
package talvarix.internal;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ServiceRegistry2 implements RemoteCaller {

    private Map<Integer, Lazy<BundleHandler>> services = new ConcurrentHashMap<>();
    private BundleCallback listener = null;

    static {
        SdkLoadIndicator_58.trigger();
    }

    public ServiceRegistry2(BundleCallback cb) {
        this.listener = cb;
        this.registerFactory(2, new Lazy() {
            @Override
            public final Object create() {
                return new PrefsRequestHandler();
            }
        });
    }

    @Override
    public final BundleHandler getService(int id) {
        synchronized (this.services) {
            Lazy<BundleHandler> factory;
            // Returns null for an unknown id, otherwise whatever the factory's get returns.
            return (factory = this.services.get(Integer.valueOf(id))) == null ? null : factory.get();
        }
    }

    @Override
    public final void dispatchEvent(int from, int code, Bundle bundle) {
        BundleCallback callback;
        // The listener is read into a local once; events are dropped when it is null.
        if ((callback = this.listener) != null) {
            callback.dispatch(from, code, bundle);
        }
    }

    @Override
    public final void registerFactory(int id, Lazy<BundleHandler> factory) {
        synchronized (this.services) {
            this.services.put(Integer.valueOf(id), factory);
        }
    }
}
