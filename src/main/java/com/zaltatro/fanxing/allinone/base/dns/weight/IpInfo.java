/*
 * Per-IP scoring state with two WeightCalculators, one fed average RTT and one fed jitter, whose
 * weights DomainKeyInfo adds into the public score field. Ordering reads that stored score in
 * ascending order, so score must be set before sorting and a lower score ranks first. reset clears
 * both calculators but keeps the IP.
 */
package com.zaltatro.fanxing.allinone.base.dns.weight;

/**
 * <p/>
 * ip权值计算逻辑
 * <p/>
 */
public class IpInfo implements Comparable {

    public double score;
    private String ip;
    private WeightCalculator avgRtt;
    private WeightCalculator mdevRtt;

    public IpInfo(String ip) {
        this.ip = ip;
        // Both calculators are created with type 0 and auto-calculation on.
        avgRtt = new WeightCalculator(0, true);
        mdevRtt = new WeightCalculator(0, true);
    }

    public void addMdevSample(float rtt) {
        mdevRtt.addSample(rtt, false);
    }

    public double calcMdevScore(RttSample sample) {
        return mdevRtt.calcWeight(sample);
    }

    public void addAvgSample(float rtt, boolean force) {
        // Samples are added with false whatever force is.
        avgRtt.addSample(rtt, false);
    }

    public double calcAvgScore(RttSample sample) {
        return avgRtt.calcWeight(sample);
    }

    public String getIp() {
        return ip;
    }

    /**
     * 得分越低越好
     */
    public int compareScore(IpInfo other) {
        // Uses strict comparisons, so a NaN score compares equal to every other score.
        if (score > other.score) {
            return 1;
        } else if (score < other.score) {
            return -1;
        }
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        // Raw Comparable; an argument that is not an IpInfo throws ClassCastException.
        return compareScore((IpInfo) o);
    }

    public void reset() {
        avgRtt.reset();
        mdevRtt.reset();
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("IPInfo{").append("\n");
        buffer.append("\tip=").append(ip).append("\n");
        buffer.append("\tavgRtt=======================\n").append(avgRtt).append(">>>>>>>>>>>>>>>").append("\n");
        buffer.append("\tmdevRtt=======================\n").append(mdevRtt).append(">>>>>>>>>>>>>>>").append("\n");
        return buffer.append("}").append("\n").toString();
    }

}
