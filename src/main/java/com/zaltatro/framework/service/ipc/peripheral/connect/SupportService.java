/*
 * When the service is created, it initializes AppManager and then attaches itself to
 * NotificationHelper; ServiceRouter names this class as the peer service for fore-process code.
 */
package com.zaltatro.framework.service.ipc.peripheral.connect;

import com.zaltatro.common.app.AppManager;
import com.zaltatro.framework.service.ipc.core.RemoteConnector;
import com.zaltatro.framework.service.notification.NotificationHelper;

public class SupportService extends RemoteConnector.AdhesiveService {
    @Override
    public void onCreate() {
        AppManager.getInstance().initialize();
        NotificationHelper.getInstance().attachService(this);
    }
}
