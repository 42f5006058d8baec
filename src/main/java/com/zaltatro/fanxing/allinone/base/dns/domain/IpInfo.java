/*
 * Tracks the quality of one resolved address as three WeightData series, for round-trip time,
 * deviation and loss, each created with type 0 and history enabled and fed only through the plain,
 * non-smooth path. The public weight field is not computed here; it is the only value compareTo
 * looks at, so sorting IpInfo objects ranks addresses by that score in ascending order.
 */
package com.zaltatro.fanxing.allinone.base.dns.domain;

public class IpInfo implements Comparable {
    private String ip;
    private WeightData rttData;//往返时延
    private WeightData mdevData;//误差
    private WeightData lostData;//丢包
    public double weight;

    @Override
    public int compareTo(Object o) {
        // The cast is unchecked, so comparing against anything that is not an IpInfo throws
        // ClassCastException.
        return compareWeight((IpInfo) o);
    }

    public IpInfo(String ip) {
        this.ip = ip;
        this.rttData = new WeightData(0, true);
        this.mdevData = new WeightData(0, true);
        this.lostData = new WeightData(0, true);
    }

    public void updateMdev(float mdev) {
        this.mdevData.addData(mdev, false);
    }

    public void updateLost(int lost) {
        // The integer loss count is widened to float before it is stored.
        this.lostData.addData(lost, false);
    }

    public void updateRtt(float newData, boolean smooth) {
        this.rttData.addData(newData, false);
    }

    public String getIp() {
        return ip;
    }

    public void resetStats() {
        rttData.reset();
        mdevData.reset();
        lostData.reset();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("IPInfo{");
        sb.append("\n");
        sb.append("\tip=").append(ip);
        sb.append("\n");
        sb.append("\trtt=======================");
        sb.append("\n");
        sb.append(rttData);
        sb.append(">>>>>>>>>>>>>>>");
        sb.append("\n");
        sb.append("\tmdev=======================");
        sb.append("\n");
        sb.append(mdevData);
        sb.append(">>>>>>>>>>>>>>>");
        sb.append("\n");
        sb.append("\tlost=======================");
        sb.append("\n");
        sb.append(lostData);
        sb.append(">>>>>>>>>>>>>>>");
        sb.append("\n");
        sb.append("}");
        sb.append("\n");
        return sb.toString();
    }

    public int compareWeight(IpInfo other) {
        // Uses explicit comparisons instead of subtraction; equal weights, including two untouched
        // zeros, compare as 0, and so does a NaN weight, because both tests are false.
        return this.weight > other.weight ? 1 : (this.weight < other.weight ? -1 : 0);
    }
}
