/*
 * Holds MV metadata in private fields with read-only accessors; the string getters return empty
 * instead of null, and getCount clamps negatives to zero.
 */
package com.zaltatro.fanxing.allinone.sdk.main.mv.entity;

public class MvInfo {
  private String mvTitle = "";
  private String coverUrl = "";
  private String mvHash = "";
  private String singerName = "";
  private long startTime;
  private long endTime;
  private long createTime;
  private int count;
  private int mvType;

  public String getSingerName() {
    return singerName != null ? singerName : "";
  }

  public String getMvTitle() {
    return mvTitle != null ? mvTitle : "";
  }

  public int getCount() {
    // A stored count of -3 reads as 0.
    return Math.max(0, count);
  }

  public long getStartTime() {
    return startTime;
  }

  public long getEndTime() {
    return endTime;
  }
}
