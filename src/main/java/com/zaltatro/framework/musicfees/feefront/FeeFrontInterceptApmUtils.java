/*
 * Reports one fee-front interception outcome to APM under the fixed id "40448". reportApm sets the
 * start time, adds the outcome parameters and then ends the record, in that order.
 * FeeFrontInterceptApmInfo is the mutable holder the caller fills before the call, and reportApm
 * may write a default network record back into it.
 */
package com.zaltatro.framework.musicfees.feefront;

import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.apm.NetApmDataFactory;

/**
 * <pre>
 *    @描述：收费前置拦截的 APM 上报
 * </pre>
 */
public class FeeFrontInterceptApmUtils {

  /**
   * apmInfo must be non-null. On success only state "1" is added; on failure state "0" is added,
   * plus te, position and fs taken from the network data. mixSong, hash and sourceId are added in
   * both cases, and end is called once every param is in place.
   */
  public static void reportApm(FeeFrontInterceptApmInfo apmInfo) {
    ApmManager.getInstance().setStartTime("40448", apmInfo.getStartTime());
    if (apmInfo.isSuccess()) {
      ApmManager.getInstance().addParam("40448", "state", String.valueOf(1));
    } else {//业务失败
      ApmManager.getInstance().addParam("40448", "state", String.valueOf(0));
      // The default record is stored back into apmInfo, so the caller's object keeps it and the
      // debug log below prints it.
      if (apmInfo.getNetApmData() == null) {//业务失败，填充接口性能数据，避免字段为空
        apmInfo.setNetApmData(NetApmDataFactory.createDefault());
      }
      ApmManager.getInstance().addParam("40448", "te", apmInfo.getNetApmData().getTe());
      ApmManager.getInstance().addParam("40448", "position", "1");
      ApmManager.getInstance().addParam("40448", "fs", apmInfo.getNetApmData().getFs());
    }
    ApmManager.getInstance().addParam("40448", "para2", String.valueOf(apmInfo.getMixSong()));
    // String.valueOf turns a null hash into the text "null" instead of throwing.
    ApmManager.getInstance().addParam("40448", "hash", String.valueOf(apmInfo.getHash()));
    ApmManager.getInstance().addParam("40448", "para1", String.valueOf(apmInfo.getSourceId()));
    ApmManager.getInstance().end("40448");
    if (DebugLog.enabled) {
      DebugLog.log("FeeFrontInterceptApmUtils", "apm:" + apmInfo.toString());
    }
  }

  /**
   * <pre>
   *    @描述：APM 上报数据
   * </pre>
   */
  public static class FeeFrontInterceptApmInfo {

    private long startTime;//开始时间
    private boolean success;//业务是否成功
    /**
     * Sent as para2.
     */
    private long mixSong;
    private String hash;
    /**
     * Sent as para1.
     */
    private int sourceId;
    /**
     * Supplies te and fs on failure. If it is null when reportApm runs, it is replaced with
     * NetApmDataFactory.createDefault().
     */
    private ApmRecord netApmData;//接口性能数据

    public int getSourceId() {
      return sourceId;
    }

    public void setSourceId(int sourceId) {
      this.sourceId = sourceId;
    }

    public long getStartTime() {
      return startTime;
    }

    public void setStartTime(long startTime) {
      this.startTime = startTime;
    }

    public boolean isSuccess() {
      return success;
    }

    public void setSuccess(boolean success) {
      this.success = success;
    }

    public long getMixSong() {
      return mixSong;
    }

    public void setMixSong(long mixSong) {
      this.mixSong = mixSong;
    }

    public String getHash() {
      return hash;
    }

    public void setHash(String hash) {
      this.hash = hash;
    }

    public ApmRecord getNetApmData() {
      return netApmData;
    }

    public void setNetApmData(ApmRecord netApmData) {
      this.netApmData = netApmData;
    }

    /**
     * Feeds the debug log line in reportApm.
     */
    @Override
    public String toString() {
      return "FeeFrontInterceptApmInfo{" +
          "startTime=" + startTime +
          ", isSuccess=" + success +
          ", mixSong=" + mixSong +
          ", hash='" + hash + '\'' +
          ", sourceID='" + sourceId + '\'' +
          ", netApmData=" + netApmData +
          '}';
    }
  }
}
