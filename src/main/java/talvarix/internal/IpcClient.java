/*
 * Binds to a local engine service and acts as its client: it makes synchronous calls through the
 * IIpcConnect binder and receives calls back as an IIpcCallback stub. Handlers are kept in two
 * maps, keyed by task id and then by code, each entry holding a lazy factory. Registering stores
 * the handler locally and, when a service is present, also registers this stub with the service
 * for that pair. When the binder arrives, every stored pair is registered again, so pairs added
 * while unbound take effect once connected. Most methods return 2 when there is no service and the
 * service's own result otherwise.
 */
package talvarix.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import dualsim.common.IIpcCallback;
import dualsim.common.IIpcConnect;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class IpcClient extends IIpcCallback.Stub implements ServiceConnection, RemoteService {

    /**
     * Static, so it reflects the last binder state across all instances; it is set true only after
     * asInterface yields a service.
     */
    public static volatile boolean connected = false;
    private IIpcConnect ipcService;
    /**
     * Incoming callbacks are dispatched to this map before secondaryCallbacks, and it is resynced
     * alongside it on connect and disconnect.
     */
    private Map<Integer, Map<Integer, Lazy<BundleHandler>>> primaryCallbacks = new ConcurrentHashMap<>();
    /**
     * Holds handlers added through registerCallback; the outer key is the from value used as task
     * id, the inner key is the code.
     */
    private Map<Integer, Map<Integer, Lazy<BundleHandler>>> secondaryCallbacks = new ConcurrentHashMap<>();
    /**
     * Guards creating inner maps and iterating them in syncCallbacks, so a resync does not
     * interleave with an add or a remove.
     */
    private Object lock = new Object();
    /**
     * connecting is set when a bind starts and cleared only when a usable binder arrives; bound is
     * set at that same point and cleared by unbind or disconnect. Together they keep bindEngine
     * from binding twice.
     */
    private AtomicBoolean connecting = new AtomicBoolean(false);
    private AtomicBoolean bound = new AtomicBoolean(false);
    /**
     * Wall-clock time of the latest bind attempt, used only to log how long the connection took.
     */
    private long connectStartTime = 0L;

    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Stores the factory under callbacks[taskId][code] when a map is given, replacing any earlier
     * handler for that pair, then registers this stub with the service. A null map, as passed by
     * syncCallbacks, skips the local store and does only the remote step. Returns 2 with no
     * service and 3 if the remote call throws.
     */
    private int addCallback(Map<Integer, Map<Integer, Lazy<BundleHandler>>> callbacks, int taskId, int code,
            Lazy<BundleHandler> factory) {
        if (callbacks != null) {
            synchronized (this.lock) {
                Map<Integer, Lazy<BundleHandler>> taskCallbacks;
                if ((taskCallbacks = callbacks.get(taskId)) == null) {
                    // The inner map is synchronized because dispatchCallback reads it without
                    // taking lock.
                    taskCallbacks = Collections.synchronizedMap(new HashMap<Integer, Lazy<BundleHandler>>());
                    callbacks.put(taskId, taskCallbacks);
                }

                taskCallbacks.put(code, factory);
            }
        }

        // Read once into a local, so a disconnect that clears the field cannot cause a null
        // dereference between the check and the call.
        IIpcConnect service = this.ipcService;
        if (service == null) {
            return 2;
        } else {
            try {
                return service.registerCallback(1, taskId, code, this);
            } catch (Throwable e) {
                Logger.logError();
                return 3;
            }
        }
    }

    /**
     * synchronized so two connect calls cannot both pass the flag checks. The service class is
     * looked up by name, the first name tried before the second, and a RuntimeException is thrown
     * if neither loads. The bind is asynchronous: the binder arrives later in onServiceConnected.
     */
    private synchronized void bindEngine(Context context) {
        if (!bound.get()) {
            if (!connecting.get()) {
                connecting.set(true);
                connectStartTime = System.currentTimeMillis();
                Intent intent = new Intent();
                Class<?> serviceClass = null;

                try {
                    serviceClass = Class.forName("talvarix.shell.KcShellService");
                } catch (Throwable e) {
                    ;
                }

                if (serviceClass == null) {
                    try {
                        serviceClass = Class.forName("pelmelix.common.KcBaseService");
                    } catch (Throwable e) {
                        ;
                    }
                }

                if (serviceClass == null) {
                    throw new RuntimeException("no BaseService");
                } else {
                    ComponentName component = new ComponentName(context, serviceClass);
                    intent.setComponent(component);
                    // Limiting the intent to this app's package keeps the bind inside the host
                    // application.
                    intent.setPackage(context.getPackageName());
                    // The extras carry the permission state and logging switch as they are at bind
                    // time; this method does not send later changes.
                    intent.putExtra("hasPermmision", SdkEnv.isPermissionGranted());
                    intent.putExtra("logEnable", Logger.isEnabled());

                    try {
                        // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is
                        // not already running.
                        context.bindService(intent, this, 1);
                        return;
                    } catch (Throwable e) {
                    }
                }
            }
        }
    }

    /**
     * A null binder clears the connection. Otherwise the binder is wrapped, and callbacks are
     * re-registered and flags updated only if that yields a service; a failed wrap leaves
     * connecting set and bound clear.
     */
    private void onBinderReady(IBinder binder) {
        if (binder == null) {
            connected = false;
            this.ipcService = null;
        } else {
            try {
                this.ipcService = IIpcConnect.Stub.asInterface(binder);
            } catch (Throwable e) {
                Logger.logError();
            }

            if (this.ipcService != null) {
                connected = true;
                // Registers every stored handler with the service, including ones added while
                // unbound, whose add returned 2 at the time.
                this.syncCallbacks(primaryCallbacks, true);
                this.syncCallbacks(secondaryCallbacks, true);
                this.bound.set(true);
                this.connecting.set(false);
            }

        }
    }

    /**
     * Looks up the handler by task id and then by code and hands the call to whatever the
     * factory's get returns; a pair with no entry is ignored without error.
     */
    private static void dispatchCallback(Map<Integer, Map<Integer, Lazy<BundleHandler>>> callbacks,
            int taskId, int code, Bundle inputArgs, Bundle outArgs) {
        if (callbacks != null && callbacks.size() != 0) {
            Map<Integer, Lazy<BundleHandler>> taskCallbacks = callbacks.get(Integer.valueOf(taskId));
            if (taskCallbacks != null) {
                Lazy<BundleHandler> factory;
                if ((factory = taskCallbacks.get(Integer.valueOf(code))) != null) {
                    factory.get().handle(code, inputArgs, outArgs);
                }
            }
        }
    }

    /**
     * Walks every stored pair and registers or unregisters it with the service. It passes a null
     * map, so the local maps are not changed while they are being iterated. A failure on one pair
     * is logged and the loop moves on.
     */
    private void syncCallbacks(Map<Integer, Map<Integer, Lazy<BundleHandler>>> callbacks, boolean register) {
        synchronized (this.lock) {
            for (Map.Entry<Integer, Map<Integer, Lazy<BundleHandler>>> taskEntry : callbacks.entrySet()) {
                int taskId = taskEntry.getKey().intValue();
                Map<Integer, Lazy<BundleHandler>> taskCallbacks = taskEntry.getValue();
                if (taskCallbacks != null) {
                    for (Map.Entry<Integer, Lazy<BundleHandler>> codeEntry : taskCallbacks.entrySet()) {
                        int code = codeEntry.getKey().intValue();

                        try {
                            if (register) {
                                this.addCallback(null, taskId, code, codeEntry.getValue());
                            } else {
                                this.removeCallback(null, taskId, code, codeEntry.getValue());
                            }
                        } catch (Throwable e) {
                            Logger.logError();
                        }
                    }
                }
            }

        }
    }

    /**
     * Sets this class's loader on the first two bundles so values of SDK classes inside them can
     * be unmarshalled. With fewer than two arguments the index throws, which is logged and ends
     * the loop; both callers here pass two.
     */
    private static void applyClassLoader(Bundle... bundles) {
        for (int i = 0; i < 2; ++i) {
            try {
                Bundle bundle = bundles[i];
                if (bundle != null) {
                    bundle.setClassLoader(IpcClient.class.getClassLoader());
                }
            } catch (Throwable e) {
                Logger.logError();
                break;
            }
        }
    }

    /**
     * Drops the local entry for the pair when a map is given, leaving the inner map in place even
     * if it becomes empty, then asks the service to unregister. The factory argument only decides
     * whether this stub or null is sent as the callback.
     */
    private int removeCallback(Map<Integer, Map<Integer, Lazy<BundleHandler>>> callbacks, int taskId, int code,
            Lazy<BundleHandler> factory) {
        if (callbacks != null) {
            synchronized (this.lock) {
                Map<Integer, Lazy<BundleHandler>> taskCallbacks = callbacks.get(taskId);
                if (taskCallbacks != null) {
                    taskCallbacks.remove(Integer.valueOf(code));
                }
            }
        }

        IIpcConnect service = this.ipcService;
        if (service == null) {
            return 2;
        } else {
            try {
                IpcClient callback = factory == null ? null : this;
                return service.unregisterCallback(1, taskId, code, callback);
            } catch (Throwable e) {
                Logger.logError();
                return 3;
            }
        }
    }

    /**
     * Entry point for calls from the service. Both maps are tried, so a pair registered in each
     * runs two handlers. Errors are logged rather than thrown back across the binder.
     */
    @Override
    public void callback(int from, int code, Bundle inputArgs, Bundle outArgs) {
        try {
            applyClassLoader(inputArgs, outArgs);
            dispatchCallback(this.primaryCallbacks, from, code, inputArgs, outArgs);
            dispatchCallback(this.secondaryCallbacks, from, code, inputArgs, outArgs);
        } catch (Throwable e) {
            Logger.logError();
        }
    }

    @Override
    public final int ipcCall(int from, int code, Bundle inputArgs, Bundle outArgs) {
        // Returns 2 when there is no service and 0 if the remote call throws; otherwise the
        // service's result.
        if (this.ipcService == null) {
            return 2;
        } else {
            try {
                applyClassLoader(inputArgs, outArgs);
                return this.ipcService.ipcCallSync(1, from, code, inputArgs, outArgs);
            } catch (Throwable e) {
                Logger.logError();
                return 0;
            }
        }
    }

    @Override
    public final int registerCallback(int from, int code, Lazy<BundleHandler> factory) {
        return this.addCallback(this.secondaryCallbacks, from, code, factory);
    }

    @Override
    public final int unregisterCallback(Lazy<BundleHandler> factory) {
        // Always unregisters the fixed pair with task 6 and code 805306374, whatever pair was
        // passed to registerCallback.
        return this.removeCallback(this.secondaryCallbacks, 6, 805306374, factory);
    }

    @Override
    public final boolean isConnected() {
        // Reports the binder state of this instance, unlike the static connected flag.
        return this.ipcService != null;
    }

    @Override
    public final void unbind() {
        try {
            SdkEnv.getAppContext().unbindService(this);
        } catch (Throwable e) {
            ;
        }
        // bound is cleared even if unbindService throws, so a later connect can bind again once
        // connecting is clear.
        this.bound.set(false);

    }

    @Override
    public final void connect() {
        this.bindEngine(SdkEnv.getAppContext());
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Logger.log("IpcClient", "back engine is connected, " + name + " " + binder + " use: "
                + (System.currentTimeMillis() - connectStartTime));
        this.onBinderReady(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.log("IpcClient", "back engine is disconnected, " + name);

        try {
            connected = false;
            this.ipcService = null;
            this.bound.set(false);
            // ipcService is already null at this point, so each removal returns 2, and the local
            // maps are kept because removeCallback receives a null map.
            this.syncCallbacks(this.primaryCallbacks, false);
            this.syncCallbacks(this.secondaryCallbacks, false);
            // Releasing the binding here means a later connect has to bind again.
            SdkEnv.getAppContext().unbindService(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
