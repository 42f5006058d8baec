/*
 * Holds the per-domain state of the DNS layer: the current set of resolved IPs, each with its own
 * IpInfo statistics, plus WeightData series keyed by an integer custom type. setIps swaps in a new
 * IP set but carries over the existing IpInfo for every address that stays, so rtt, mdev and loss
 * history survives a refresh. updateIp and updateCustomData feed samples only into entries that
 * already exist. resetStats clears the failure counter and the current-period figures of every
 * child series, while each WeightData keeps its history sums.
 */
package com.zaltatro.fanxing.allinone.base.dns.domain;

import java.util.HashMap;

//单个域名信息
public class DomainInfo {
    public int version = 0;
    public long lastUpdateTime = 0;
    /**
     * Cleared by resetStats; no method in this class increments it.
     */
    public int failCount = 0;
    private boolean fakeDomain;//是否假域名
    private String domain;
    //ip对应的信息
    private HashMap<String, IpInfo> ipInfos;
    //自定义类型对应的数据
    private HashMap<Integer, WeightData> customData;

    public DomainInfo(String domain, boolean fakeDomain) {
        this.fakeDomain = fakeDomain;
        this.domain = domain;
        ipInfos = new HashMap<>();
        customData = new HashMap<>();
    }

    public boolean isFakeDomain() {
        return fakeDomain;
    }

    public String getDomain() {
        return domain;
    }

    //重置统计数据
    public void resetStats() {
        this.failCount = 0;
        for (IpInfo ipInfo : ipInfos.values()) {
            ipInfo.resetStats();
        }
        for (WeightData weightData : customData.values()) {
            weightData.reset();
        }
    }

    //添加不同的数据类型
    public void addCustomData(int type, boolean isRtt) {
        // Registration is idempotent: an existing type keeps its series and its original isRtt
        // flag, and a later call with a different flag changes nothing.
        WeightData weightData = customData.get(type);
        if (weightData == null) {
            weightData = new WeightData(type, isRtt);
            customData.put(type, weightData);
        }
    }

    //域名对应的ip地址
    public void setIps(String[] ips) {
        // Building a fresh map drops any IP missing from the new list, and duplicates in ips
        // collapse to one entry; an empty array leaves the domain with no IPs at all.
        HashMap<String, IpInfo> newIps = new HashMap<>();
        for (String ip : ips) {
            //保持IpInfo的连贯性
            IpInfo ipInfo = ipInfos.get(ip);
            if (ipInfo == null) {
                ipInfo = new IpInfo(ip);
            }
            newIps.put(ip, ipInfo);
        }
        this.ipInfos = newIps;
    }

    public String[] getIps() {
        // The order follows HashMap iteration, not the order that was passed to setIps.
        return ipInfos.keySet().toArray(new String[0]);
    }

    //根据每个ip对应的更新内容
    public void updateIp(String ip, float rtt, float mdev, int lost) {
        // Samples for an IP outside the current set are dropped silently, for example one that a
        // later setIps removed.
        IpInfo ipInfo = ipInfos.get(ip);
        if (ipInfo != null) {
            ipInfo.updateRtt(rtt, false);
            ipInfo.updateMdev(mdev);
            ipInfo.updateLost(lost);
        }
    }

    //非httpDns返回的其他属性
    public void updateCustomData(int customType, float newData, boolean append) {
        WeightData weightData = customData.get(customType);
        // Types never registered through addCustomData are ignored; append chooses WeightData's
        // smooth path (true) or its plain sample path (false).
        if (weightData != null) {
            weightData.addData(newData, append);
        }
    }

    /*重写toString方法*/
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DomainInfo{");
        sb.append("isFakeDomain=");
        sb.append(fakeDomain);
        sb.append("\n");
        sb.append("\tmDomain=");
        sb.append(domain);
        sb.append("\n");
        // Per-IP details are printed only for real domains, while custom data is printed in both
        // cases.
        if (!fakeDomain) {
            sb.append("\tip:\n");
            for (IpInfo ipInfo : ipInfos.values()) {
                sb.append(ipInfo);
                sb.append("\n");
            }
        }
        sb.append("\t自定义数据:\n");
        for (WeightData weightData : customData.values()) {
            sb.append(weightData);
            sb.append("\n");
        }
        sb.append("}");
        sb.append("\n");
        return sb.toString();
    }
}
