/*
 * Holds the outcome of one weight calculation for a domain and renders it as multi-line text for
 * logging; any field may be left unset, since each result builder fills only some of them.
 */
package com.zaltatro.fanxing.allinone.base.dns.cache2;

import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.dns.weight.IpInfo;

public class CalWeightResult {
    public SparseArray<Double> typeWeights;
    public String domainKey;
    public IpInfo[] ipInfos;
    public double ipWeight;

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("CalWeightResult{").append("\n")
                .append("ip=").append(firstIp()).append("\n")
                .append("domainKey=").append(domainKey).append("\n")
                .append("customDataWeight=").append(describeWeights()).append("\n")
                .append("ipWeight=").append(ipWeight).append("\n")
                .append("}").append("\n");
        return sb.toString();
    }

    /**
     * Only the first entry of ipInfos is shown, taken as the preferred address; a null or empty
     * array yields an empty string.
     */
    private String firstIp() {
        if (null != ipInfos && ipInfos.length > 0) {
            return ipInfos[0].getIp();
        } else {
            return "";
        }
    }

    /**
     * Walks the SparseArray in its ascending key order, so {1:0.5, 3:2.0} gives "type:1
     * weight:0.5\ttype:3  weight:2.0\t"; returns an empty string when no weights were set.
     */
    public String describeWeights() {
        if (null != typeWeights) {
            StringBuffer sbf = new StringBuffer();
            for (int i = 0; i < typeWeights.size(); i++) {
                final int type = typeWeights.keyAt(i);
                final Double weight = typeWeights.get(type);
                sbf.append("type:").append(type).append("  weight:").append(weight).append("\t");
            }
            return sbf.toString();
        }
        return "";
    }
}
