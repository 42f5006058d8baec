/*
 * Keeps per-domain-key statistics: a map from IP string to IpInfo, which holds RTT and jitter
 * calculators, and a map from integer weight type to WeightCalculator for custom data. Callers
 * replace the IP set with updateIps, feed per-IP RTT and jitter through updateIpRtt, and feed
 * custom samples through updateCustomData. sortedIps then scores every IP against a sample set
 * keyed 0 and 1 and returns the IPs ordered from lowest to highest score. reset clears the retry
 * count and every calculator but keeps the IP and custom-type keys.
 */
package com.zaltatro.fanxing.allinone.base.dns.weight;

import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.netprofile.NetworkProfiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * <p/>
 * 域名模型，记录域名下各IP及自定义数据的统计，用于IP排序
 * <p/>
 */
public class DomainKeyInfo {

    public int hitCount = 0;
    public long lastUsedTime = 0;
    public int retryCount = 0;
    private String domainKey;
    /**
     * Keyed by IP string; updateIps swaps in a new map instead of editing this one.
     */
    private HashMap<String, IpInfo> ipInfos;
    /**
     * Keyed by weight type; entries are added only by addCustomData, and nothing in this class
     * removes them.
     */
    private HashMap<Integer, WeightCalculator> customDataInfos;

    public DomainKeyInfo(String domainKey) {
        this.domainKey = domainKey;
        ipInfos = new HashMap<>();
        customDataInfos = new HashMap<>();
    }

    public String getDomainKey() {
        return domainKey;
    }

    public String getDomainHost() {
        return NetworkProfiler.getInstance().extractDomainKey(domainKey);
    }

    /**
     * Clears only retryCount among the public counters, so hitCount and lastUsedTime keep their
     * values.
     */
    public void reset() {
        retryCount = 0;
        for (IpInfo ipInfo : ipInfos.values()) {
            ipInfo.reset();
        }
        for (WeightCalculator weightInfo : customDataInfos.values()) {
            weightInfo.reset();
        }
    }

    public void addCustomData(int weightType, boolean isAutoCalc) {
        // The first registration wins: a later call for the same type with a different isAutoCalc
        // is ignored.
        if (customDataInfos.get(weightType) == null) {
            WeightCalculator weightInfo = new WeightCalculator(weightType, isAutoCalc);
            customDataInfos.put(weightType, weightInfo);
        }
    }

    /**
     * Builds a fresh map so IPs missing from the new list are dropped, while surviving IPs keep
     * their history. Example: old {a, b} and ips [b, c] give b with its stats, a new entry for c,
     * and no a. Duplicates collapse to one entry, and a null array throws NullPointerException in
     * the loop.
     */
    public void updateIps(String[] ips) {
        HashMap<String, IpInfo> newInfos = new HashMap<>();
        for (String ip : ips) {
            IpInfo ipInfo = ipInfos.get(ip);
            if (ipInfo == null) {
                ipInfo = new IpInfo(ip);
            }
            newInfos.put(ip, ipInfo);
        }
        ipInfos = newInfos;
    }


    public String[] getIps() {
        Set<String> keySet = ipInfos.keySet();
        // Order follows HashMap iteration, not score.
        return keySet.toArray(new String[0]);
    }

    public void updateIpRtt(String ip, float rtt, float jitter) {
        IpInfo ipInfo = ipInfos.get(ip);
        // Samples for an IP outside the current set are discarded.
        if (ipInfo != null) {
            ipInfo.addAvgSample(rtt, false);
            ipInfo.addMdevSample(jitter);
        }
    }

    public void updateCustomData(int rttType, float data, boolean isAutoCalc) {
        WeightCalculator weightInfo = customDataInfos.get(rttType);
        // Does nothing unless the type was registered through addCustomData; rttType is looked up
        // as a weight type.
        if (weightInfo != null) {
            weightInfo.addSample(data, isAutoCalc);
        }
    }

    /**
     * [0]：连接RTT分值
     * [1]：RTT抖动分值
     * 目前只用到0和1都要传
     */
    public IpInfo[] sortedIps(SparseArray<RttSample> samples) {
        // Returns null, not an empty array, when there are no IPs. Each IpInfo's score field is
        // overwritten, so the caller gets the shared objects, sorted with the lowest (best) score
        // first.
        if (ipInfos == null) {
            return null;
        }
        Collection<IpInfo> collection = ipInfos.values();
        if (collection == null || collection.size() == 0) {
            return null;
        }
        List<IpInfo> list = new ArrayList<>();
        for (IpInfo info : collection) {
            if (info != null) {
                list.add(info);
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        IpInfo[] infoArray = new IpInfo[list.size()];
        int i = 0;
        for (IpInfo ipInfo : list) {
            // The score must be stored before sorting because IpInfo.compareTo reads this field.
            ipInfo.score = scoreIp(ipInfo, samples);
            infoArray[i++] = ipInfo;
        }
        // Arrays.sort on objects is stable, so equal scores, such as two unscorable IPs at
        // Double.MAX_VALUE, keep their map iteration order at the end.
        Arrays.sort(infoArray);
        return infoArray;
    }

    public double scoreIp(IpInfo ipInfo, SparseArray<RttSample> samples) {
        if (samples == null) {
            return Double.MAX_VALUE;
        }
        int size = samples.size();
        // Needs exactly two samples. Keys {0, 2} pass this check, but key 2 is ignored, so
        // mdevScore stays at MAX_VALUE and the IP is unscored.
        if (size != 2) {
            return Double.MAX_VALUE;
        }
        double avgScore = Double.MAX_VALUE;
        double mdevScore = Double.MAX_VALUE;
        for (int i = 0; i < size; i++) {
            int key = samples.keyAt(i);
            RttSample sample = samples.get(key);
            if (key == 0) {
                avgScore = ipInfo.calcAvgScore(sample);
            } else if (key == 1) {
                mdevScore = ipInfo.calcMdevScore(sample);
            }
        }
        // Returning the sentinel here keeps unscored IPs at exactly MAX_VALUE; adding MAX_VALUE to
        // MAX_VALUE would give Infinity instead.
        if (avgScore == Double.MAX_VALUE || mdevScore == Double.MAX_VALUE) {
            return Double.MAX_VALUE;
        }
        return avgScore + mdevScore;
    }

    /**
     * 自定义权重分值计算
     *
     * @param samples 样本数据集合
     */
    public SparseArray<Double> calcCustomScores(SparseArray<RttSample> samples) {
        // Returns null only for null input. Keys without a registered calculator are skipped, so
        // the result can be empty.
        if (samples == null) {
            return null;
        }
        int size = samples.size();
        SparseArray<Double> results = new SparseArray<>();
        for (int i = 0; i < size; i++) {
            int key = samples.keyAt(i);
            RttSample sample = samples.get(key);
            WeightCalculator weightInfo = customDataInfos.get(key);
            if (weightInfo != null) {
                double calcScore = weightInfo.calcWeight(sample);
                results.put(key, calcScore);
            }
        }
        return results;
    }

    public String buildCustomKey(SparseArray<RttSample> samples) {
        if (samples == null) {
            return null;
        }
        // Each sample type adds one segment, and segments are joined by ";". Unregistered types
        // add an empty segment: keys 1, 2, 3 with only 1 and 3 registered give "d1;;d3".
        String key = "";
        int size = samples.size();
        for (int i = 0; i < size; i++) {
            int type = samples.keyAt(i);
            RttSample sample = samples.get(type);
            WeightCalculator weightInfo = customDataInfos.get(type);
            if (weightInfo != null) {
                String s = weightInfo.describe(sample);
                key += s;
            }
            if (i < size - 1) {
                key += ";";
            }
        }
        return key;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("DomainKeyInfo{").append("\n");
        buffer.append("\tmDomainKey=").append(domainKey).append("\n");
        buffer.append("\tip:\n");
        Collection<IpInfo> infoCollection = ipInfos.values();
        for (IpInfo ipInfo : infoCollection) {
            buffer.append(ipInfo).append("\n");
        }
        buffer.append("\t自定义数据:\n");
        Collection<WeightCalculator> weightInfos = customDataInfos.values();
        for (WeightCalculator weightInfo : weightInfos) {
            buffer.append(weightInfo).append("\n");
        }
        return buffer.append("}").append("\n").toString();
    }
}
