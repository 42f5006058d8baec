package com.zaltatro.android.app.miniapp.main.hostmgr;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.HostMessageDispatcher;
import com.zaltatro.android.app.miniapp.main.hostmgr.event.BinderDiedEvent;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.peripheral.BinderCarrier;

import de.greenrobot.event.EventBus;

/**
 * The host's end of the mini-app processes' messenger. Every message names the KMA activity class
 * that sent it: the handshake (1) hands over the KMA's own messenger, which the host then uses to
 * message it, and the host learns (BinderDiedEvent) when that process dies; 2 tells that its page
 * is on screen, so the launch progress dialog goes; every other code goes to the dispatcher that
 * serves it.
 */
class HostMessageHandler extends Handler {

    HostMessageHandler(Looper looper) {
        super(looper);
    }

    private static void watchDeath(final String kmaClassName, IBinder binder) {
        try {
            binder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    EventBus.getDefault().post(new BinderDiedEvent(kmaClassName));
                }
            }, 0);
        } catch (RemoteException e) {
            // Already dead: the process is gone before it could be watched.
            EventBus.getDefault().post(new BinderDiedEvent(kmaClassName));
        }
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        data.setClassLoader(BinderCarrier.class.getClassLoader());
        String kmaClassName = data.getString("key_kma_classname");
        MiniAppProcessManager manager = MiniAppProcessManager.getInstance();
        switch (msg.what) {
            case 1: {
                BinderCarrier binder = data.getParcelable("key_kma_binder");
                MiniAppProcessManager.KmaAppConfig config = MiniAppProcessManager.miniAppLRUCache.get(kmaClassName);
                if (config == null) {
                    AppRouteEntity route = data.getParcelable("app_route_entity");
                    if (route == null) {
                        break;
                    }
                    config = new MiniAppProcessManager.KmaAppConfig(route.getPid(), route.getAppPath());
                    MiniAppProcessManager.miniAppLRUCache.put(kmaClassName, config);
                }
                if (binder != null) {
                    config.messenger = new Messenger(binder.getBinder());
                    watchDeath(kmaClassName, binder.getBinder());
                }
                if (DebugLog.isEnabled) {
                    DebugLog.debug("kg_miniapp", "kma bound: " + kmaClassName);
                }
                break;
            }
            case 2:
                if (data.getBoolean("kma_ui_show")) {
                    AbsFrameworkActivity activity = manager.actRefs == null ? null : manager.actRefs.get();
                    if (activity != null) {
                        activity.dismissProgressDialog();
                    }
                }
                break;
            default:
                HostMessageDispatcher.getInstance().dispatchFromKma(kmaClassName, msg.what, data);
                break;
        }
    }
}
