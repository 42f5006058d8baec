package com.zaltatro.common.app.monitor;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.common.app.monitor.base.AppInfo;
import com.zaltatro.common.app.monitor.base.MonitorBinder;
import com.zaltatro.common.app.monitor.base.RealInfo;
import com.zaltatro.common.app.monitor.blockcanary.internal.BlockConfig;
import com.zaltatro.common.app.monitor.blockcanary.internal.BlockInfo;
import com.zaltatro.common.app.monitor.component.CompInfo;
import com.zaltatro.common.app.monitor.component.metrics.MetricsEntity;
import com.zaltatro.common.app.monitor.component.metrics.MetricsWindowNames;
import com.zaltatro.hook.HookPoint;
import com.zaltatro.hook.bitmap.BmpPoint;
import com.zaltatro.hook.io.IOPoint;
import com.zaltatro.hook.provider.ProviderPoint;
import com.zaltatro.hook.view.ViewPoint;

import java.util.Map;

/**
 * One process's link to the monitor service, which runs in the monitor app: what the process
 * reports and the files it asks the service to load. Each call is one transaction whose code is
 * the method's place below, its arguments written in order with Parcel.writeValue.
 */
public interface RemoteMonitorService extends IInterface {

    void reportEvent(boolean isCalled, String msg) throws RemoteException;

    void reportStatus(boolean outHeapDump, boolean keepBin, String userId) throws RemoteException;

    void reportProcess(String processName) throws RemoteException;

    void reportRealInfo(RealInfo realInfo) throws RemoteException;

    void stopMonitor() throws RemoteException;

    void reportAppInfo(AppInfo appInfo) throws RemoteException;

    void loadConfig(String path) throws RemoteException;

    void loadSharedPreferences(String path) throws RemoteException;

    void loadJsonFile(String path) throws RemoteException;

    void reportMetricsNames(MetricsWindowNames names) throws RemoteException;

    void reportMetrics(MetricsEntity metricsEntity) throws RemoteException;

    void flush() throws RemoteException;

    void sendFileContent(byte[] content) throws RemoteException;

    void syncSettings(Map<String, Integer> settings) throws RemoteException;

    void reportBlockConfig(BlockConfig config) throws RemoteException;

    void reportBlockInfo(BlockInfo blockInfo) throws RemoteException;

    void registerBinder(MonitorBinder binder) throws RemoteException;

    void unregisterBinder(MonitorBinder binder) throws RemoteException;

    void reportComponentTag(String tag) throws RemoteException;

    void reportComponent(CompInfo compInfo) throws RemoteException;

    void reportIoPoint(IOPoint point) throws RemoteException;

    void reportViewPoint(ViewPoint point) throws RemoteException;

    void reportBmpPoint(BmpPoint point) throws RemoteException;

    void reportProviderPoint(ProviderPoint point) throws RemoteException;

    void reportHookPoint(HookPoint point) throws RemoteException;

    final class Stub {
        static final String DESCRIPTOR = "com.zaltatro.common.app.monitor.RemoteMonitorService";

        private Stub() {
        }

        public static RemoteMonitorService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteMonitorService) {
                return (RemoteMonitorService) local;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements RemoteMonitorService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int index, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        data.writeValue(arg);
                    }
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reportEvent(boolean isCalled, String msg) throws RemoteException {
                call(0, isCalled, msg);
            }

            @Override
            public void reportStatus(boolean outHeapDump, boolean keepBin, String userId) throws RemoteException {
                call(1, outHeapDump, keepBin, userId);
            }

            @Override
            public void reportProcess(String processName) throws RemoteException {
                call(2, processName);
            }

            @Override
            public void reportRealInfo(RealInfo realInfo) throws RemoteException {
                call(3, realInfo);
            }

            @Override
            public void stopMonitor() throws RemoteException {
                call(4);
            }

            @Override
            public void reportAppInfo(AppInfo appInfo) throws RemoteException {
                call(5, appInfo);
            }

            @Override
            public void loadConfig(String path) throws RemoteException {
                call(6, path);
            }

            @Override
            public void loadSharedPreferences(String path) throws RemoteException {
                call(7, path);
            }

            @Override
            public void loadJsonFile(String path) throws RemoteException {
                call(8, path);
            }

            @Override
            public void reportMetricsNames(MetricsWindowNames names) throws RemoteException {
                call(9, names);
            }

            @Override
            public void reportMetrics(MetricsEntity metricsEntity) throws RemoteException {
                call(10, metricsEntity);
            }

            @Override
            public void flush() throws RemoteException {
                call(11);
            }

            @Override
            public void sendFileContent(byte[] content) throws RemoteException {
                call(12, content);
            }

            @Override
            public void syncSettings(Map<String, Integer> settings) throws RemoteException {
                call(13, settings);
            }

            @Override
            public void reportBlockConfig(BlockConfig config) throws RemoteException {
                call(14, config);
            }

            @Override
            public void reportBlockInfo(BlockInfo blockInfo) throws RemoteException {
                call(15, blockInfo);
            }

            @Override
            public void registerBinder(MonitorBinder binder) throws RemoteException {
                call(16, binder);
            }

            @Override
            public void unregisterBinder(MonitorBinder binder) throws RemoteException {
                call(17, binder);
            }

            @Override
            public void reportComponentTag(String tag) throws RemoteException {
                call(18, tag);
            }

            @Override
            public void reportComponent(CompInfo compInfo) throws RemoteException {
                call(19, compInfo);
            }

            @Override
            public void reportIoPoint(IOPoint point) throws RemoteException {
                call(20, point);
            }

            @Override
            public void reportViewPoint(ViewPoint point) throws RemoteException {
                call(21, point);
            }

            @Override
            public void reportBmpPoint(BmpPoint point) throws RemoteException {
                call(22, point);
            }

            @Override
            public void reportProviderPoint(ProviderPoint point) throws RemoteException {
                call(23, point);
            }

            @Override
            public void reportHookPoint(HookPoint point) throws RemoteException {
                call(24, point);
            }
        }
    }
}
