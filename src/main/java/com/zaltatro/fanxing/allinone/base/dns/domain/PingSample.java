/*
 * Plain holder for the minimum, maximum and average of a ping measurement.
 */
package com.zaltatro.fanxing.allinone.base.dns.domain;

public class PingSample {
    //最小值
    public float minimum;
    //最大值
    public float maximum;
    //平均值
    public float average;
}
