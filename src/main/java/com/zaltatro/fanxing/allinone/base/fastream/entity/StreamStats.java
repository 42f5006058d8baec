/*
 * Counters for pulled, decoded and rendered items plus per-stage timing arrays, all starting
 * empty.
 */
package com.zaltatro.fanxing.allinone.base.fastream.entity;

public class StreamStats {
    /**
     * Plain public ints with no bounds or synchronisation here.
     */
    public int pullCount = 0, decodeCount = 0, renderCount = 0;
    public long[] pullTimes = new long[0];
    public long[] decodeTimes = new long[0];
    public long[] renderTimes = new long[0];
    public long[] dropTimes = new long[0];
    public long[] freezeTimes = new long[0];
    public long[] delayTimes = new long[0];
    public long[] jitterTimes = new long[0];
    public long startTimeMs = 0;

    @Override
    public String toString() {
        // Reports only the three counters; the timing arrays and startTimeMs are left out.
        StringBuffer sb = new StringBuffer();
        sb.append("pullCount : ").append(pullCount).append(" , ");
        sb.append("decodeCount : ").append(decodeCount).append(" , ");
        sb.append("renderCount : ").append(renderCount);
        return sb.toString();
    }
}
