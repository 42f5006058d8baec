package com.zaltatro.framework.statistics.kpi;

import com.zaltatro.framework.service.ipc.remote.IpcCallback;

/**
 * The KPI statistics as a service of the fore process.
 * ServiceLocator serves it under key 1007; no caller of this build calls a method of that key yet.
 */
public class KpiService {
    private static final KpiService INSTANCE = new KpiService();
    private final IpcCallback callback = new IpcCallback.Unserved("KpiService");

    public static KpiService getInstance() {
        return INSTANCE;
    }

    public IpcCallback asIpcCallback() {
        return callback;
    }
}
