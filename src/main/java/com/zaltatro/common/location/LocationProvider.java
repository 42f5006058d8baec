/*
 * Declares what a location backend offers: options, attaching and removing a LocationCallback,
 * cell parameters, stopping, destroying, a started flag and the last known result.
 */
package com.zaltatro.common.location;

/**
 * 表示定位能力
 */
public interface LocationProvider {
    void stop();
    void setOption(LocationOptions option);
    void setListener(LocationCallback listener);
    void setCellParams(CellParams cellParams);
    void removeListener(LocationCallback listener);
    void destroy();
    boolean isStarted();
    void stopAssistant();
    LocationResult getLastLocation();
}
