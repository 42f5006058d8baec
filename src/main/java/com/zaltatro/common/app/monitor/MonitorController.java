package com.zaltatro.common.app.monitor;

import com.zaltatro.common.app.monitor.blockcanary.internal.BlockInfo;
import com.zaltatro.common.app.monitor.component.metrics.MetricsEntity;

/**
 * What the monitor's parts in this process ask of the link to the monitor service: its state, the
 * reports it forwards and the files it hands over.
 */
public interface MonitorController {

    void saveHookEnabled(boolean enabled);

    void loadHookDex();

    boolean isDexLoaded(String dexName);

    boolean isConnected();

    void reportEvent(boolean isCalled, String msg);

    void start5();

    boolean disconnect();

    boolean isServiceReady();

    void recordPoint(Object obj, float gcTriggers, int dogs);

    void recordPointWithFlag(Object obj, boolean live, float gcTriggers, int dogs);

    String getDbPath();

    boolean isHookLoaded();

    void recordComponent(Object component);

    void reportStatus(boolean outHeapDump, boolean keepBin, String userId);

    void reportProcess(String processName);

    void stopRemoteMonitor();

    void reportAppInfo();

    boolean saveConfig();

    boolean moveSharedPreferences();

    boolean saveThreadInfo();

    boolean saveDetailInfo(int type);

    boolean saveMetricsNames();

    void reportMetrics(MetricsEntity metricsEntity);

    boolean sendFileContent(String filePath);

    boolean deleteFile(String filePath);

    boolean copyFile(String srcPath, String destPath);

    boolean moveFile(String srcPath, String destPath);

    boolean putSetting(String name, int value);

    boolean reportSnapshot();

    void reportBlockInfo(BlockInfo blockInfo);

    boolean isTracingEnabled();

    void setTracingEnabled(boolean tracingEnabled);

    void setMemoryEnabled(boolean memoryEnabled);

    boolean isBlockCanaryEnabled();

    void setBlockCanaryEnabled(boolean blockCanaryEnabled);

    void setThreadEnabled(boolean threadEnabled);
}
