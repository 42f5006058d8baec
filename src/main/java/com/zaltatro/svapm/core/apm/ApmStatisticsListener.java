package com.zaltatro.svapm.core.apm;

/**
 * Implemented by ApmStatisticsMgr, which matches beans by ApmData2.buildKey. Events for unknown
 * beans are logged rather than thrown.
 */
public interface ApmStatisticsListener {

    void onEnd(ApmData2 apmBean, long currentTime);

    void onEndRequest(ApmData2 apmBean, long currentTime);

    void onEndLoadViews(ApmData2 apmBean, long currentTime);

    boolean hasBean(ApmData2 apmBean);

    boolean hasStarted(ApmData2 apmBean);

    boolean hasRequestStarted(ApmData2 apmBean);

    void onSuccess(ApmData2 apmBean, boolean successed);

    void onAddKeyValue(ApmData2 apmBean, String key, String value);

    void checkStaticOverAndSend(ApmData2 apmBean);

    void removeBean(ApmData2 apmBean);

    void onNetQuality(NetQualityEntity entity);
}
