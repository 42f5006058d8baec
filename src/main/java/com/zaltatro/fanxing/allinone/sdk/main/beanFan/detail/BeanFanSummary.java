/*
 * Plain data holder pairing a record id with a remark; both fields start at defaults.
 */
package com.zaltatro.fanxing.allinone.sdk.main.beanFan.detail;

public class BeanFanSummary {
  public long recordId;
  public String remark;
}
