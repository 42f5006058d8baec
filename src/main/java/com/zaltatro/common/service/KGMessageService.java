/*
 * A bound service whose binder carries out the message calls. A login success is relayed as a
 * delayed broadcast. A logout sends a broadcast and releases four push managers, releasePush
 * releases the same four, and initPush starts MiPushManager. Between onCreate and onDestroy the
 * service also forwards connectivity broadcasts to NetworkStatusReceiver. onStartCommand keeps the
 * service sticky unless the intent asks it to exit or stop.
 */
package com.zaltatro.common.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.push.MiPushManager;
import com.zaltatro.common.push.PushManager;
import com.zaltatro.common.push.oppo.OppoPushManager;
import com.zaltatro.common.push.vivo.VivoPushManager;
import com.zaltatro.common.service.message.MessageUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;

public class KGMessageService extends Service {
    
    class MessageServiceBinder extends IMessageService.MessageServiceStub {

        @Override
        public void notifyLoginSuccess() throws RemoteException {
            // The caller returns at once, and the login broadcast goes out on the main thread
            // about 200 ms later.
            new SafeHandler(Looper.getMainLooper()).postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.user_login_success"));
                }
            }, 200);
        }

        @Override
        public void notifyLogout() throws RemoteException {
            // There is no catch here, unlike releasePush: an exception from any release skips the
            // releases after it and travels back to the caller.
            Log.d("initpush", "release onLoginOut");
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.user_logout"));
            MiPushManager.releasePush();
            PushManager.release();
            OppoPushManager.release();
            VivoPushManager.release();
        }

        @Override
        public void initPush() throws RemoteException {
            // Failures are only logged, so a failed init still answers the caller with success.
            try {
                Log.d("initpush", "initpush");
                MiPushManager.initPush();
            } catch(Exception e) {
                DebugLog.printException(e);
            }
        }

        @Override
        public void releasePush() throws RemoteException {
            try {
                Log.d("exit::KGMessageService", "releasePush: ");
                // The four releases run in this order; an exception skips the rest and the success
                // log, and the caller still gets success.
                MiPushManager.releasePush();
                PushManager.release();
                OppoPushManager.release();
                VivoPushManager.release();
                Log.d("exit::KGMessageService", "releasePush: success ");
            } catch(Exception e) {
                DebugLog.printException(e);
            }
        }

        @Override
        public void reserved() throws RemoteException {
        }
        
    }
    /**
     * One binder instance is shared by every client that binds.
     */
    private final IBinder binder = new MessageServiceBinder();

    @Override
    public void onCreate() {
        if (DebugLog.isDebug) {
            DebugLog.trace("exit::KGMessageServiceonCreate", "==========begin==========");
        }
        super.onCreate();
        // Registered here and unregistered in onDestroy; the two must stay paired.
        BroadcastHelper.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DebugLog.isDebug) {
            DebugLog.trace("exit::KGMessageServiceonBind", "==========begin==========");
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (DebugLog.isDebug) {
            DebugLog.trace("exit::KGMessageServiceonUnbind", "==========begin==========");
        }
        return super.onUnbind(intent);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only below SDK 24 does the service go into the foreground with a bare Notification; from
        // 18 to 23 it first starts GrayInnerService.
        if (Build.VERSION.SDK_INT < 24) {
            if (Build.VERSION.SDK_INT < 18) {
                startForeground(1001, new Notification());
            } else {
                startService(new Intent(this, GrayInnerService.class));
                startForeground(1001, new Notification());
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("exit::KGMessageService", "onStartCommand start");
        }
        // START_STICKY asks the system to recreate the service after it is killed. Both stop
        // actions switch to START_NOT_STICKY so that a stopped service stays stopped.
        int result = Service.START_STICKY;
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            // The exit action clears state, unbinds the application context from the message
            // service and then stops this service.
            if (action.equals("intent_action_exit_app")) {
                clearState();
                MessageUtil.unbindFromMessageService(KGCommonApplication.getContext());
                stopSelf();
                result = Service.START_NOT_STICKY;
                if (DebugLog.isDebug) {
                    DebugLog.debug("exit::KGMessageService", "run: stopSelf");
                }
            } else if (intent.getAction() != null && action.equals("intent_action_stop_services")) {
                stopSelf();
                result = Service.START_NOT_STICKY;
            }
            // Runs for any intent that has an action, not only for the two handled here.
            DebugLog.logIntent(intent);
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("exit::KGMessageService", "onStartCommand: " + result);
        }
        return result;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(connectivityReceiver);
    }
    
    private void clearState() {
    }
    
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (context != null) {
                    // Each block has its own catch, so a failure in forwarding does not skip the
                    // network query below, and the reverse.
                    try {
                        onNetworkChanged(context, intent);
                    } catch (Exception e) {
                        DebugLog.printException(e);
                    }
                    try {
                        ConnectivityManager cm = (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (cm != null) {
                            NetworkInfo info = cm.getActiveNetworkInfo();
                            if (info != null) {
                                info.isConnected();
                            }
                        }
                    } catch (Throwable e) {
                        DebugLog.printException(e);
                    }
                }
            }
        }
    };

    /**
     * A new NetworkStatusReceiver is created for each change and its onReceive is called directly
     * with the same context and intent; it is never registered.
     */
    public void onNetworkChanged(Context context, Intent intent) {
        NetworkStatusReceiver receiver = new NetworkStatusReceiver();
        receiver.onReceive(context, intent);
    }
}
