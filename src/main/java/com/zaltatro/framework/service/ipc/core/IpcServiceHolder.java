package com.zaltatro.framework.service.ipc.core;

import android.os.IBinder;
import android.os.IInterface;

import com.zaltatro.framework.service.ipc.peripheral.IpcException;

/**
 * Holds the client interface of a service that another process publishes under a name (see
 * {@link IpcHelper}): made from the service's binder on first use, and made again once that binder
 * died or the service was published anew.
 */
public abstract class IpcServiceHolder<T extends IInterface> {

    private final String name;
    private IBinder binder;
    private T service;

    public IpcServiceHolder(String name) {
        this.name = name;
    }

    /** Wraps the service's binder in its client interface. */
    public abstract IInterface createInterface(IBinder binder);

    /** The service's client interface; IpcException while the service does not run. */
    @SuppressWarnings("unchecked")
    public synchronized T getService() throws IpcException {
        IBinder current = IpcHelper.getService(name);
        if (current == null || !current.isBinderAlive()) {
            binder = null;
            service = null;
            throw new IpcException("service " + name + " is not running");
        }
        if (service == null || current != binder) {
            try {
                service = (T) createInterface(current);
            } catch (RuntimeException e) {
                throw new IpcException("service " + name + " cannot be used here", e);
            }
            binder = current;
        }
        if (service == null) {
            throw new IpcException("service " + name + " gave no interface");
        }
        return service;
    }
}
