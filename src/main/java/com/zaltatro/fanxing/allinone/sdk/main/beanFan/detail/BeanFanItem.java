/*
 * Plain data holder of a title, a count and a timestamp, all public and mutable.
 */
package com.zaltatro.fanxing.allinone.sdk.main.beanFan.detail;

public class BeanFanItem {
  public String title;
  public int count;
  public long timestamp;
}
