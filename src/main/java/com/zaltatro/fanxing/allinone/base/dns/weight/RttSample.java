/*
 * Network-quality sample passed to WeightCalculator for weighting and description.
 */
package com.zaltatro.fanxing.allinone.base.dns.weight;

/**
 * <p/>
 * 网络质量样本数据
 * <p/>
 */
public class RttSample {
    public float rtt;
    public float jitter;
    public float loss;
}
