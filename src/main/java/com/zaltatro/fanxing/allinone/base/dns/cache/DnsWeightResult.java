/*
 * Holds the result of a weight computation for one domain: its IP list, an IP weight and a weight
 * per custom data type. toString shows only the first IP and then lists each custom weight.
 */
package com.zaltatro.fanxing.allinone.base.dns.cache;

import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.dns.domain.IpInfo;

public class DnsWeightResult {
    public IpInfo[] ipEntries;                    // ip列表(只取第一项)
    public double ipWeight;                       // ip权重
    public String domain;                         // 域名
    public SparseArray<Double> customWeights;     // 自定义数据的权重

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CalWeightResult").append("{").append("\n")
                .append("ip").append("=").append(firstIp()).append("\n")
                .append("domain").append("=").append(domain).append("\n")
                .append("customDataWeight").append("=").append(describeCustomWeights()).append("\n")
                .append("ipWeight").append("=").append(ipWeight).append("\n")
                .append("}").append("\n");
        return buffer.toString();
    }

    private String firstIp() {
        // Returns an empty string when there are no IPs, so an empty array is never indexed.
        return (ipEntries == null || ipEntries.length <= 0) ? "" : ipEntries[0].getIp();
    }

    public String describeCustomWeights() {
        if (customWeights == null) return "";
        StringBuffer buffer = new StringBuffer();
        // Walks the SparseArray by index in its key order. A map {1: 0.5} gives "type:1
        // weight:0.5\t"; a null map gives "".
        for (int i = 0; i < customWeights.size(); i++) {
            int customType = customWeights.keyAt(i);
            Double w1 = customWeights.get(customType);
            buffer.append("type:").append(customType)
                    .append("  ")
                    .append("weight:").append(w1)
                    .append("\t");
        }
        return buffer.toString();
    }
}
