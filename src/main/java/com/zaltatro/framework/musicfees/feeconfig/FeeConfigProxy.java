/*
 * Routes a fee-config refresh either straight to the in-process FeeConfigManager or over IPC to
 * service 2013, depending on whether that service is local. getInstance picks the variant once,
 * lazily, with double-checked locking on a volatile field. The local variant also serves as the
 * IPC callback that turns event 1 into a refresh, and the other variant sends event 1.
 */
package com.zaltatro.framework.musicfees.feeconfig;

import android.os.Bundle;
import android.os.RemoteException;

import com.zaltatro.framework.service.ipc.peripheral.IpcException;
import com.zaltatro.framework.service.ipc.remote.IpcCallback;
import com.zaltatro.framework.service.ipc.remote.IpcClient;

public abstract class FeeConfigProxy {
    private static volatile FeeConfigProxy instance;

    public abstract void refreshConfig();

    public static FeeConfigProxy getInstance() {
        if (instance == null) {
            synchronized (FeeConfigProxy.class) {
                if (instance == null) {
                    // The variant is fixed at first use and is kept for the life of the process.
                    instance = IpcClient.isLocalService(2013) ? new IpcFeeConfigProxy() : new DirectFeeConfigProxy();
                }
            }
        }
        return instance;
    }

    public IpcCallback asRemoteCallback() {
        // The cast succeeds only when isLocalService(2013) was true at first use. With the other
        // variant it throws ClassCastException.
        return (IpcCallback) getInstance();
    }

    private static class IpcFeeConfigProxy extends FeeConfigProxy implements IpcCallback {
        private IpcFeeConfigProxy() {
        }

        @Override
        public void onRemoteCall(int event, Bundle options) {
            // Event 1 is the code DirectFeeConfigProxy sends. Other events are ignored.
            if (event == 1) {
                refreshConfig();
            }
        }

        @Override
        public void refreshConfig() {
            FeeConfigManager.getInstance().refreshConfig();
        }
    }

    private static class DirectFeeConfigProxy extends FeeConfigProxy {
        private DirectFeeConfigProxy() {
        }

        @Override
        public void refreshConfig() {
            try {
                // IPC failures are printed and then dropped, so the caller gets no signal that the
                // refresh did not happen.
                IpcClient.call(2013, 1, new Bundle());
            } catch (IpcException e) {
                e.printStackTrace();
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
        }
    }
}
