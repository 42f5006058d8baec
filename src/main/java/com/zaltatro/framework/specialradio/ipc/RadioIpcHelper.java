/*
 * Chooses, once per process, how a radio-settings refresh is carried out. When IpcClient reports
 * service 2014 as local, a ServiceCallback resets the settings through SpecialRadioPlayerManager
 * and answers incoming event 1 the same way; otherwise a ServiceFallback sends event 1 to that
 * service. getInstance builds the variant lazily, and callers then just invoke requestRefresh.
 */
package com.zaltatro.framework.specialradio.ipc;

import android.os.Bundle;
import android.os.RemoteException;

import com.zaltatro.framework.service.ipc.peripheral.IpcException;
import com.zaltatro.framework.service.ipc.remote.IpcCallback;
import com.zaltatro.framework.service.ipc.remote.IpcClient;
import com.zaltatro.framework.specialradio.playback.SpecialRadioPlayerManager;

public abstract class RadioIpcHelper {
    /**
     * volatile so the unlocked read in getInstance sees a fully built instance.
     */
    private static volatile RadioIpcHelper instance;

    public abstract void requestRefresh();

    public static RadioIpcHelper getInstance() {
        // Double-checked locking: the second null test inside the lock keeps two racing threads
        // from building two instances. The local or remote choice is made once and kept for the
        // process.
        if (instance == null) {
            synchronized (RadioIpcHelper.class) {
                if (instance == null) {
                    if (IpcClient.isLocalService(2014)) {
                        instance = new ServiceCallback();
                    } else {
                        instance = new ServiceFallback();
                    }
                }
            }
        }
        return instance;
    }

    public IpcCallback getRemoteCallback() {
        // The cast needs the instance to implement IpcCallback, which only ServiceCallback does;
        // with ServiceFallback it throws ClassCastException.
        return (IpcCallback) getInstance();
    }

    /**
     * Used when IpcClient.isLocalService(2014) is false. Instead of resetting locally, it forwards
     * the refresh as event code 1 over IpcClient.
     */
    private static class ServiceFallback extends RadioIpcHelper {
        private ServiceFallback() {
        }

        @Override
        public void requestRefresh() {
            // An empty Bundle is sent, so the event code alone asks for the refresh. IPC failures
            // are only printed, and the caller gets no signal that the refresh did not happen.
            Bundle bundle = new Bundle();
            try {
                IpcClient.call(2014, 1, bundle);
            } catch (IpcException | RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used when IpcClient.isLocalService(2014) is true. It handles the refresh locally and also
     * receives IPC events.
     */
    private static class ServiceCallback extends RadioIpcHelper implements IpcCallback {
        private ServiceCallback() {
        }

        @Override
        public void onRemoteCall(int i, Bundle bundle) {
            // Any other event code is ignored.
            if (i == 1) {
                requestRefresh();
            }
        }

        @Override
        public void requestRefresh() {
            SpecialRadioPlayerManager.getInstance().resetRadioSettings();
        }
    }
}
