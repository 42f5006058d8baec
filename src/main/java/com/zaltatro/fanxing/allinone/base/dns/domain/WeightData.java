/*
 * Accumulates a float metric in two running sum/count pairs: a current period that reset clears,
 * and a history that survives reset and is rebased onto the current period once it is older than
 * expireInterval. addData sends each sample either to setLatest, which adds it to both pairs, or
 * to addLatest, and then always runs rollOverHistory. As a result the history timer is started and
 * checked after every single sample.
 */
package com.zaltatro.fanxing.allinone.base.dns.domain;

/*
 * 更新WeightData的内容
 * */
public class WeightData {

    private int type;//数据类型
    private float latestData;
    private double sumOfLatest;//当前周期所有数据总和
    private int cntOfLatest;//当前周期的数据总个数

    //累计
    private double sumOfHistory;
    private int cntOfHistory;

    /**
     * Stays 0 until the first sample; it is stamped when the history count reaches 1 and again on
     * each rollover.
     */
    public long lastResetTime = 0;
    //最终的权重值
    private double weight;

    private boolean useHistory;
    /**
     * Three days in milliseconds: 3*24*60*60*1000 = 259,200,000, computed in int arithmetic, which
     * stays below Integer.MAX_VALUE. It is public and static, so changing it affects every
     * instance at once.
     */
    public static long expireInterval = 3 * 24 * 60 * 60 * 1000;


    public WeightData(int type, boolean useHistory) {
        this.type = type;
        this.sumOfHistory = 0;
        this.cntOfHistory = 0;
        this.weight = 0;
        this.useHistory = useHistory;
        // reset clears only the current period, which is why the history fields are initialized
        // separately above.
        reset();
    }

    public void reset() {
        latestData = 0;
        sumOfLatest = 0;
        cntOfLatest = 0;
    }

    public void addData(float newData, boolean smooth) {
        // smooth=true goes through addLatest and false goes through setLatest.
        if(smooth) {
            addLatest(newData);
        }else {
            setLatest(newData);
        }
        rollOverHistory();
    }

    private void addLatest(float n) {
        if (latestData > n) {
            latestData -= n;
        } else {
            latestData = Float.MIN_VALUE;
        }

        if (sumOfLatest > n) {
            sumOfLatest -= n;
        } else {
            sumOfLatest = Double.MIN_VALUE;
        }
        if (cntOfLatest == Integer.MAX_VALUE) {
            //计数溢出时重新开始累计
            sumOfLatest = latestData;
            cntOfLatest = 1;
        } else {
            cntOfLatest++;
        }

        if (sumOfHistory > n) {
            sumOfHistory -= n;
        } else {
            sumOfHistory = Double.MIN_VALUE;
        }
        if (cntOfHistory == Integer.MAX_VALUE) {
            //计数溢出时重新开始累计
            sumOfHistory = latestData;
            cntOfHistory = 1;
        } else {
            cntOfHistory++;
        }
    }

    private void rollOverHistory() {
        long now = System.currentTimeMillis();

        // The history timer starts at the first sample (count 0 to 1); without this, lastResetTime
        // would still be 0 and the expiry check below would fire immediately.
        if (cntOfHistory == 1) {//由0->1,做一个重置，方便累计。
            lastResetTime = now;
        }
        // Example: with history started at time T, the first sample at or after T + 259,200,000 ms
        // replaces history with the current period's sum and count, which already include that
        // sample.
        if (now - lastResetTime >= expireInterval) {
            sumOfHistory = sumOfLatest;
            cntOfHistory = cntOfLatest;
            lastResetTime = now;
        }
    }

    private void setLatest(float newData) {
        latestData = newData;
        // Comparing against Double.MAX_VALUE minus the sample keeps the addition finite; when this
        // trips, or the count sits at Integer.MAX_VALUE, the period restarts from this sample
        // alone with a count of 1.
        if (sumOfLatest > (Double.MAX_VALUE - latestData) || cntOfLatest == Integer.MAX_VALUE) {
            //总和或计数溢出时重新开始累计
            sumOfLatest = latestData;
            cntOfLatest = 1;
        } else {
            sumOfLatest += latestData;
            cntOfLatest++;
        }

        // History uses the same guard on its own, so the two pairs can restart at different times.
        if (sumOfHistory > (Double.MAX_VALUE - latestData) || cntOfHistory == Integer.MAX_VALUE) {
            //总和或计数溢出时重新开始累计
            sumOfHistory = latestData;
            cntOfHistory = 1;
        } else {
            sumOfHistory += latestData;
            cntOfHistory++;
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("WeightData{");
        sb.append("\n");
        sb.append("\ttype=").append(type);
        sb.append("\n");
        sb.append("\tmDataOfLatest=").append(latestData);
        sb.append("\n");
        sb.append("\tmSumOfLatest=").append(sumOfLatest);
        sb.append("\n");
        sb.append("\tmCntOfLatest=").append(cntOfLatest);
        sb.append("\n");
        sb.append("\tmSumOfHistory=").append(sumOfHistory);
        sb.append("\n");
        sb.append("\tmCntOfHistory=").append(cntOfHistory);
        sb.append("\n");
        sb.append("\tmWeight=").append(weight);
        sb.append("\n");
        sb.append("}");
        sb.append("\n");
        return sb.toString();
    }
}
