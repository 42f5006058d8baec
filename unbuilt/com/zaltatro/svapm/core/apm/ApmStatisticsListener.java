package com.zaltatro.svapm.core.apm;

/**
 * Implemented by ApmStatisticsMgr, which matches beans by ApmData.buildKey. Events for unknown
 * beans are logged rather than thrown.
 */
public interface ApmStatisticsListener {

    void onEnd(ApmData apmBean, long currentTime);

    void onEndRequest(ApmData apmBean, long currentTime);

    void onEndLoadViews(ApmData apmBean, long currentTime);

    boolean hasBean(ApmData apmBean);

    boolean hasStarted(ApmData apmBean);

    boolean hasRequestStarted(ApmData apmBean);

    void onSuccess(ApmData apmBean, boolean successed);

    void onAddKeyValue(ApmData apmBean, String key, String value);

    void checkStaticOverAndSend(ApmData apmBean);

    void removeBean(ApmData apmBean);

    void onNetQuality(NetQualityEntity entity);
}
