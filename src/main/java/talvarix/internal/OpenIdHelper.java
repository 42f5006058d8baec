/*
 * Fetches a vendor-supplied open device identifier, picking a source by manufacturer through
 * ManufacturerChecks. Huawei binds a system service and blocks for its IBinder through
 * OpenIdConnection. Xiaomi, Oppo or OnePlus, Vivo and Meizu delegate to their own provider
 * classes. Lenovo or Motorola binds a ZUI service and waits up to one second for a callback. Any
 * Throwable yields null.
 */
package talvarix.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class OpenIdHelper {

    static {
        SdkLoadIndicator_58.trigger();
    }

    /** Service connection that hands over one IBinder via a queue. */
    @SdkMark(code = 58)
    static final class OpenIdConnection implements ServiceConnection {

        /**
         * Capacity 1: onServiceConnected puts the binder and takeBinder removes it, handing it
         * from the callback thread to the waiting caller.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

        boolean consumed = false;

        /** Block until the service connects, then return the IBinder. */
        public final IBinder takeBinder() {
            // Only the first call waits; later calls return null at once, and an interrupted wait
            // also returns null.
            if (consumed) {
                return null;
            }
            consumed = true;
            try {
                return binderQueue.take();
            } catch (Throwable ignored) {
                return null;
            }
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }
    }

    public static String getOpenDeviceId(Context context) {
        if (context == null) {
            return null;
        }

        try {
            // Huawei is tried first. If bindService returns false, or the lookup throws and the
            // connection is then unbound, control falls through to the other vendor checks instead
            // of returning.
            if (ManufacturerChecks.isHuawei()) {
                Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
                intent.setPackage("com.huawei.hwid");
                OpenIdConnection connection = new OpenIdConnection();
                if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    try {
                        // Blocks without a timeout until onServiceConnected delivers the binder;
                        // Android delivers that callback on the main thread, so this method must
                        // be called from another thread.
                        IBinder binder = connection.takeBinder();
                        return HuaweiIdInterface.Stub.asInterface(binder).getId();
                    } catch (Throwable ignored) {
                    } finally {
                        try {
                            context.unbindService(connection);
                        } catch (Throwable ignored2) {
                        }
                    }
                }
            }

            // From here the first matching vendor returns its provider's answer directly, even
            // null, so the later checks are not tried.
            if (ManufacturerChecks.isXiaomi()) {
                return XiaomiIdProvider.getId(context);
            }
            if (ManufacturerChecks.isOppo() || ManufacturerChecks.hasOnePlusFeature(context)) {
                return OnePlusIdProvider.getId(context);
            }
            if (ManufacturerChecks.isVivo()) {
                return VivoIdProvider.getId(context);
            }
            if (ManufacturerChecks.isMeizu()) {
                MeizuIdProvider provider = MeizuIdProvider.getInstance();
                return provider.getId(context.getApplicationContext(), provider.appId);
            }
            if (ManufacturerChecks.isLenovoOrMotorola()) {
                // ZUI ID: wait up to 1s for a callback, fall back to no-result.
                final Object lock = new Object();
                // Slot 0 is a done flag, "0" until the callback runs and "1" after it; slot 1,
                // when present, holds the id.
                final ArrayList<String> ids = new ArrayList<>();
                ids.add("0");

                ZuiIdService.ZuiCallback<String> callback = new ZuiIdService.ZuiCallback<String>() {
                    @Override
                    public final void onResult(ZuiIdService service) {
                        try {
                            String id = service.getDeviceId();
                            if (!TextUtils.isEmpty(id)) {
                                ids.add(id);
                            }
                        } catch (Throwable ignored) {
                        }
                        // The flag is set and notify is called under the lock, so the caller
                        // either sees "1" before waiting or is woken.
                        synchronized (lock) {
                            ids.set(0, "1");
                            lock.notify();
                        }
                    }
                };

                ZuiIdService service = new ZuiIdService();
                service.context = context;
                service.callback = callback;
                service.connection = new ZuiServiceConnection(service);

                Intent zuiIntent = new Intent();
                zuiIntent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
                boolean bound = service.context.bindService(zuiIntent, service.connection, Context.BIND_AUTO_CREATE);
                ZuiIdService.log(bound ? "bindService Successful!" : "bindService Failed!");

                synchronized (lock) {
                    // Waiting only while the flag is still "0" covers a callback that finished
                    // before this block; wait(1000) caps the delay at one second.
                    if (ids.get(0).compareTo("0") == 0) {
                        try {
                            lock.wait(1000L);
                        } catch (Throwable ignored) {
                        }
                    }
                }

                // Example: a callback returning "abc" leaves ["1", "abc"], and "abc" is returned;
                // an empty id, or no callback within the second, leaves size 1 and null.
                if (ids.size() > 1) {
                    return ids.get(1);
                }
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
