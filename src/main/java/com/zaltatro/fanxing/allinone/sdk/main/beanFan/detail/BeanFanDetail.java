/*
 * Plain data holder with public mutable fields; imageUrl starts empty rather than null.
 */
package com.zaltatro.fanxing.allinone.sdk.main.beanFan.detail;

public class BeanFanDetail {
  public String content;
  public String imageUrl = "";
  public int level;
  public long time;
}
