package com.zaltatro.common.app;

import android.os.Binder;

import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.framework.service.PlaybackBinderFactory;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.service.ipc.core.RemoteConnector;

/**
 * Starts the support process's own services once, when its SupportService is created: the
 * playback service is made and published under "@2:@manual:PlaybackManager", and the message
 * center under "@2:@manual:MsgManager", so that work waiting for those keys (IpcHelper.runWhenReady) runs.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private boolean initialized;

    public static AppManager getInstance() {
        return instance;
    }

    public synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        Binder playback = new PlaybackBinderFactory().getBinder(RemoteConnector.PLAYBACK_KEY);
        IpcHelper.publish(RemoteConnector.PLAYBACK_KEY, playback);
        IpcHelper.publish("@2:@manual:MsgManager", MsgManager.getInstance());
    }
}
