/*
 * Bound Android service that exposes an IIpcConnect binder so client processes can call registered
 * handlers and subscribe to pushed results. Calls are routed by service id through RemoteCaller to
 * a BundleHandler. ipcCallSync runs the handler inline, while ipcCallAsync runs it on the
 * HandlerThread2 worker and sends the reply to the caller's callback. Subscriptions live in a map
 * from service id to method id to callback list, read and written under that map's own lock.
 * ipcCallToRemoteCliencts walks that map to push a bundle to each subscriber. onCreate publishes
 * the instance for that static push, and onBind initializes the SDK environment and registers
 * network and result listeners.
 */
package pelmelix.common;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import dualsim.common.IIpcCallback;
import dualsim.common.IIpcConnect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import talvarix.internal.StatReporter;
import talvarix.internal.RemoteCaller;
import talvarix.internal.HandlerThread2;
import talvarix.internal.ServiceRegistry;
import talvarix.internal.BundleHandler;
import talvarix.internal.SdkEnv;
import talvarix.internal.NetworkCommandHub;
import talvarix.internal.OrderResultHandler;
import talvarix.internal.OrderResultCallback;
import talvarix.internal.ServiceRegistry3;
import talvarix.internal.Logger;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * 通过 IIpcConnect 提供跨进程调用及回调注册的基础Service
 */
@SdkMark(code = 58)
public class KcBaseService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy; the static push method returns 2 while it is null.
     */
    private static KcBaseService instance;
    /**
     * Maps serviceId to methodId to a subscriber list. The inner lists are plain ArrayLists, so
     * each access in this class goes through synchronized (callbacks).
     */
    private Map<Integer, Map<Integer, List<IIpcCallback>>> callbacks = new ConcurrentHashMap<Integer, Map<Integer, List<IIpcCallback>>>();
    /**
     * Tracks whether the connectivity receiver is registered, so repeated onBind calls register it
     * once and onDestroy unregisters only what was registered.
     */
    private boolean receiverRegistered;

    /**
     * Each call returns 1 when version is not 1. ipcCallAsync and ipcCallSync return 4 when no
     * handler exists for serviceId, including when RemoteCaller itself is not registered.
     */
    IIpcConnect.Stub ipcStub = new IIpcConnect.Stub() {

        @Override
        public int ipcCallAsync(int version, final int serviceId, final int methodId, final Bundle args, final IIpcCallback callback) {
            if (version != 1) {
                return 1;
            }

            RemoteCaller servicDispatcher = ServiceRegistry.get(RemoteCaller.class);
            final BundleHandler bundleHandler = (servicDispatcher == null) ? null : servicDispatcher.findHandler(serviceId);
            if (bundleHandler == null) {
                return 4;
            }

            // Returns 0 as soon as the task is queued. The handler's own result code is discarded,
            // and only the filled retb reaches the callback. A null callback still runs the
            // handler, and exceptions are only logged, never reported back.
            ServiceRegistry.get(HandlerThread2.class).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle retb = new Bundle();
                        bundleHandler.handle(methodId, args, retb);

                        if (callback == null) {
                            return;
                        }
                        callback.callback(serviceId, methodId, retb, null);
                    } catch (Throwable t) {
                        Logger.logError();
                    }
                }

            },"ipc_c2s");

            return 0;
        }

        @Override
        public int ipcCallSync(int version, int serviceId, int methodId, Bundle args, Bundle ret) {
            if (version != 1) {
                return 1;
            }

            RemoteCaller servicDispatcher = ServiceRegistry.get(RemoteCaller.class);
            BundleHandler bundleHandler = (servicDispatcher == null) ? null
                    : servicDispatcher.findHandler(serviceId);
            if (bundleHandler == null) {
                return 4;
            }

            // The handler fills ret in place, and its return code goes straight back to the
            // caller.
            return bundleHandler.handle(methodId, args, ret);
        }

        @Override
        public int registerCallback(int version, int serviceId, int methodId, IIpcCallback callback) {
            if (version != 1) {
                return 1;
            }
            return KcBaseService.this.addCallback(serviceId, methodId, callback);
        }

        @Override
        public int unregisterCallback(int version, int serviceId, int methodId, IIpcCallback callback) {
            if (version != 1) {
                return 1;
            }
            return KcBaseService.this.removeCallback(serviceId, methodId, callback);
        }
    };

    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * The nested map and list are created on first use. Registering the same callback twice for
     * one pair keeps a single entry, and the method always returns 0.
     */
    private int addCallback(int serviceId, int methodId, IIpcCallback callback) {
        synchronized (callbacks) {
            Map<Integer, List<IIpcCallback>> s = callbacks.get(serviceId);
            if (s == null) {
                s = new ConcurrentHashMap<Integer, List<IIpcCallback>>();
                callbacks.put(serviceId, s);
            }
            List<IIpcCallback> ms = s.get(methodId);
            if (ms == null) {
                ms = new ArrayList<IIpcCallback>();
                s.put(methodId, ms);
            }
            if (!ms.contains(callback)) {
                ms.add(callback);
            }
            return 0;
        }
    }

    /**
     * Returns 0 whether or not the callback was present; emptied lists and maps are left in place.
     */
    private int removeCallback(int serviceId, int methodId, IIpcCallback callback) {
        synchronized (callbacks) {
            Map<Integer, List<IIpcCallback>> s = callbacks.get(serviceId);
            if (s == null) {
                return 0;
            }
            List<IIpcCallback> ms = s.get(methodId);
            if (ms == null) {
                return 0;
            }
            ms.remove(callback);
            return 0;
        }
    }

    /**
     * Returns 2 when no service instance exists, and 0 otherwise, including when nobody is
     * subscribed to the pair.
     */
    public static int ipcCallToRemoteCliencts(int serviceId, int methodId, Bundle args) {
        KcBaseService svc = instance;
        if (svc == null) {
            return 2;
        }

        synchronized (svc.callbacks) {
            Map<Integer, List<IIpcCallback>> s = svc.callbacks.get(serviceId);
            if (s == null) {
                return 0;
            }
            List<IIpcCallback> ms = s.get(methodId);
            if (ms == null) {
                return 0;
            }
            // Callbacks run synchronously under the lock, so add and remove wait until all return;
            // one failing callback does not stop the rest, and callbacks of dead processes are dropped.
            for (Iterator<IIpcCallback> it = ms.iterator(); it.hasNext(); ) {
                IIpcCallback cb = it.next();
                try {
                    cb.callback(serviceId, methodId, args, null);
                } catch (Throwable t) {
                    if (!cb.asBinder().isBinderAlive()) {
                        it.remove();
                    }
                    Logger.logError();
                }
            }
        }

        return 0;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Logger.info("KcBaseService", "onBind");
        try {
            final boolean permission;
            boolean logEnable = false;
            // With no intent, permission defaults to true and logging stays off. The permission
            // extra is read under the key exactly as spelled.
            if (arg0 != null) {
                permission = arg0.getBooleanExtra("hasPermmision", true);
                logEnable = arg0.getBooleanExtra("logEnable", false);
            } else {
                permission = true;
            }
            Logger.setLogEnabled(logEnable);

			SdkEnv.init(getApplicationContext(), permission);
			SdkEnv.setReady(true);
            ServiceRegistry3.getInstance().registerExtraServices();

			NetworkCommandHub hub = NetworkCommandHub.getInstance();

            // This block has its own catch, so a failure while setting up the network hub is
            // ignored silently and the order listeners below are still registered.
            try {
                // The hub's handler runs on the HandlerThread2 looper, and the connectivity
                // receiver is dispatched on it.
                hub.handler = new Handler(ServiceRegistry.get(HandlerThread2.class).getLooper());

                IntentFilter intentFilter = new IntentFilter(
                        android.net.ConnectivityManager.CONNECTIVITY_ACTION);
                intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
                if (!receiverRegistered) {
                    SdkEnv.getAppContext().registerReceiver(hub.networkReceiver, intentFilter, null, hub.handler);
                    receiverRegistered = true;
                }

                // Subscribes hub.commandCallback to StatReporter for id 6047.
                List<Integer> netTasks = new ArrayList<Integer>();
                netTasks.add(6047);
                StatReporter dataReporter = ServiceRegistry.get(StatReporter.class);
                dataReporter.registerListener(netTasks, hub.commandCallback);
            } catch (Throwable t) {
            }

			// Subscribes an OrderResultCallback wrapping the shared OrderResultHandler for ids
			// 6276 and 6280. Any failure in the outer setup is printed, and the binder is still
			// returned.
			OrderResultHandler handler = OrderResultHandler.getInstance();
            List<Integer> orders = new ArrayList<Integer>();
            orders.add(6276);
            orders.add(6280);
            StatReporter dataReporter = ServiceRegistry.get(StatReporter.class);
            dataReporter.registerListener(orders, new OrderResultCallback(handler));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ipcStub;
    }

    @Override
    public void onCreate() {
        Logger.info("KcBaseService", "onStart");
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        Logger.info("KcBaseService", "onDestroy");
        super.onDestroy();
        instance = null;
        // Unregisters the same NetworkCommandHub receiver that onBind registered.
        if (receiverRegistered) {
            SdkEnv.getAppContext().unregisterReceiver(NetworkCommandHub.getInstance().networkReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info("KcBaseService", "onUnbind");
        return super.onUnbind(intent);
    }

}
