/*
 * Holds one snapshot of device identifiers that DeviceInfoCache.loadInfo builds: the stored id as
 * data, the primary and alternate ids, a creation time and a checksum value. Only code in this
 * package can fill it, because its setters are package-private. Its String fields start empty and
 * its long fields start at zero.
 */
package com.g.core.device;

import sdk.SdkLoadIndicator_54;
import sdk.SdkMark;

@SdkMark(code = 54)
public class DeviceInfo2 {

    private String checksum = "";

    private String alternateId = "";

    private String primaryId = "";

    private String data = "";

    private long timestamp = 0L;

    private long deviceId = 0L;

    static {
        SdkLoadIndicator_54.trigger();
    }

    /**
     * The checksum argument goes into the long field deviceId. getDeviceId and setDeviceId use the
     * String field checksum instead.
     */
    void setChecksum(long checksum) {
        this.deviceId = checksum;
    }

    long getTimestamp() {
        return this.timestamp;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDeviceId() {
        return checksum;
    }

    void setDeviceId(String deviceId) {
        this.checksum = deviceId;
    }

    public String getAlternateId() {
        return alternateId;
    }

    void setAlternateId(String alternateId) {
        this.alternateId = alternateId;
    }

    public String getPrimaryId() {
        return primaryId;
    }

    void setPrimaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    public String getData() {
        return data;
    }

    void setData(String data) {
        this.data = data;
    }

}
