/*
 * Keeps running statistics of probe values for one entry and blends them into a single weight.
 * addSample sends each value to one of two updates: accumulate adds it to both the recent and
 * history sums, while decayAndAdd subtracts it from them. rotateWindow then replaces the history
 * with the recent figures once windowMillis has passed since the window began. calcWeight combines
 * the last value, the recent average and the history average using the three factors of an
 * RttSample, and describe renders the same inputs as text. reset clears only the recent figures,
 * so history survives it.
 */
package com.zaltatro.fanxing.allinone.base.dns.weight;

import com.zaltatro.fanxing.allinone.base.netprofile.NetworkProfiler;

/**
 * 权重计算相关的数据
 */
public class WeightCalculator {
    private int type;

    // 用于权重计算的最近一次探测出来的值
    private float latestValue;

    /**
     * Recent sum and count. The recent average is sumOfLatest / cntOfLatest, and it is only used
     * when the count is non-zero.
     */
    private double sumOfLatest;
    private int cntOfLatest;
    /**
     * History sum and count. They outlive reset and are replaced by the recent figures when the
     * window rotates.
     */
    private double sumOfHistory;
    private int cntOfHistory;

    /**
     * Start of the current history window, in epoch milliseconds. It is set when the history count
     * is 1 and whenever the window rotates.
     */
    public long lastWindowTime = 0;
    /**
     * 3*24*60*60*1000 = 259,200,000 ms, which fits in an int before it is widened to long.
     */
    public static long windowMillis = 3 * 24 * 60 * 60 * 1000; // 3天

    // 计算和排序的权重
    private double weight;

    /**
     * Chooses what calcWeight returns while both counts are zero: Double.MAX_VALUE if true,
     * otherwise 0.
     */
    private boolean maxWhenEmpty;

    /**
     * 构造函数
     *
     * @param type 类型
     */
    public WeightCalculator(int type, boolean maxWhenEmpty) {
        this.type = type;
        sumOfHistory = 0;
        cntOfHistory = 0;
        weight = 0.0;
        this.maxWhenEmpty = maxWhenEmpty;

        // The history fields are initialised above because reset leaves them untouched.
        reset();
    }

    /**
     * 重置参数为初始状态
     */
    public void reset() {
        latestValue = 0;
        sumOfLatest = 0;
        cntOfLatest = 0;
    }

    /**
     * @param value         新探测出来的值
     * @param forceReplace  是否需要替换最近的数据（如果不替换需要累加）
     */
    public void addSample(float value, boolean forceReplace) {
        //最近的是否要替换
        if (forceReplace) {
            // 用当前的值衰减数据
            decayAndAdd(value);
        } else {
            // 需要累加
            accumulate(value);
        }
        // Runs after either update, so the window check sees the new counts.
        rotateWindow();
    }

    /**
     * 用最新的测出来的值强制衰减最近数据和历史数据，并且各计入一条数据。
     */
    private void decayAndAdd(float value) {
        // 更新最后一次计算的值
        if (latestValue > value) {
            // Here the new value is subtracted rather than added. If the result would be zero or
            // below, the figure is clamped to the smallest positive float. For example,
            // latestValue 30 with value 50 becomes Float.MIN_VALUE, not -20.
            latestValue -= value;
        } else {
            latestValue = Float.MIN_VALUE;
        }

        // 更新最近数据总和
        if (sumOfLatest > value) {
            sumOfLatest -= value;
        } else {
            // Same clamp for the recent sum, using the smallest positive double.
            sumOfLatest = Double.MIN_VALUE;
        }

        // 累加一条最近数据
        if (cntOfLatest == Integer.MAX_VALUE) {
            // 溢出了，只能重置
            sumOfLatest = latestValue;
            // At the count limit the sum restarts from latestValue with a count of 1, so the
            // average stays a plain mean and the count never wraps negative.
            cntOfLatest = 1;
        } else {
            ++cntOfLatest;
        }

        // 对历史数据进行衰减
        //  1. 将历史数据的总和衰减
        if (sumOfHistory > value) {
            // History is lowered by the same value, with the same clamp.
            sumOfHistory -= value;
        } else {
            sumOfHistory = Double.MIN_VALUE;
        }
        // 累加一条历史数据
        if (cntOfHistory == Integer.MAX_VALUE) {
            // 溢出了，只能重置
            sumOfHistory = latestValue;
            cntOfHistory = 1;
        } else {
            ++cntOfHistory;
        }
    }

    private void rotateWindow() {
        long now = System.currentTimeMillis();

        // The first history sample opens a new window. This also happens whenever an overflow
        // reset has brought the count back to 1.
        if (cntOfHistory == 1) {
            lastWindowTime = now;
        }

        // Once the window has run for windowMillis, history restarts from the recent sum and
        // count. For example, recent 300/3 and history 1000/10 turn into history 300/3.
        if (now - lastWindowTime >= windowMillis) {
            sumOfHistory = sumOfLatest;
            cntOfHistory = cntOfLatest;
            lastWindowTime = now;
        }
    }

    /**
     * 记录最新测出来的值，并把它累加到最近数据和历史数据的总和中。
     */
    private void accumulate(float value) {
        // 更新最后一次计算的值
        latestValue = value;
        // The check is written as sum > MAX - value so that the check itself cannot overflow. On
        // overflow, or at the count limit, the sum restarts at this value with a count of 1.
        if (sumOfLatest > Double.MAX_VALUE - latestValue
                || cntOfLatest == Integer.MAX_VALUE) {
            // 溢出了，只能重置
            sumOfLatest = latestValue;
            cntOfLatest = 1;
        } else {
            sumOfLatest += latestValue;
            ++cntOfLatest;
        }

        if (sumOfHistory > Double.MAX_VALUE - latestValue
                || cntOfHistory == Integer.MAX_VALUE) {
            // 溢出了，只能重置
            sumOfHistory = latestValue;
            cntOfHistory = 1;
        } else {
            sumOfHistory += latestValue;
            ++cntOfHistory;
        }
    }

    /**
     * 计算权重
     */
    public double calcWeight(RttSample weightConfig) {
        double percentOfHistory; // 历史数据的比例
        float percentOfLatest; // 最近数据的比例
        double value;
        // History alone is enough to compute a weight, which matters after reset has cleared the
        // recent figures.
        if (cntOfLatest == 0 && cntOfHistory == 0) {
            // 暂时无法计算权重
            return maxWhenEmpty ? Double.MAX_VALUE : 0;
        }

        do {
            // 只有类型1和2会重新计算权重，其他类型沿用上次的结果
            if (type != 2 && type != 1) {
                break;
            }
            NetworkProfiler.log("devlog_cal_check_Weight_type:" + this.type
                    + ",mDataOfLastest:" + this.latestValue + ",weightOfLastest:" + weightConfig.rtt
                    + ",mSumOfLastest:" + this.sumOfLatest + ",mCntOfLastest:" + this.cntOfLatest
                    + ",weightPercentOfLatestAvg:" + weightConfig.loss + ",mSumOfHistory:" + this.sumOfHistory
                    + ",mCntOfHistory:" + this.cntOfHistory + ",weightPercentOfHistoryAvg:" + weightConfig.jitter);

            // 权重计算方式
            // 1.选择比例
            percentOfLatest = weightConfig.rtt;
            // rtt weights the last value, loss weights the recent average and jitter weights the
            // history average.
            percentOfHistory = weightConfig.jitter;

            // 2.当前数据 * 权重比例
            value = percentOfLatest * latestValue;

            // 3.周期内数据 * 周期内数据权重比
            value +=  cntOfLatest == 0 ? 0 : (sumOfLatest / cntOfLatest * weightConfig.loss);

            // 4. 历史数据平均值 * 历史数据权重比
            value += cntOfHistory == 0 ? 0 : (sumOfHistory / cntOfHistory * percentOfHistory);
            // With latestValue 50, rtt 0.5, recent 300/3, loss 0.3, history 1000/10 and jitter
            // 0.2, the weight is 25 + 30 + 20 = 75.
            weight = value;
        }while (false);

        return weight;
    }

    /**
     * Produces type&last&rtt, then appends &recentAvg&loss and &historyAvg&jitter only for
     * non-empty counts. Values use one decimal in the default locale, e.g. "1&50.0&0.5&100.0&0.3".
     * A null config gives an empty string.
     */
    public String describe(RttSample config) {
        if (config == null) {
            return "";
        }

        StringBuffer builder = new StringBuffer();
        builder.append(this.type)
                .append("&")
                .append(String.format("%.1f", this.latestValue))
                .append("&")
                .append(config.rtt);
        if (cntOfLatest > 0) {
            builder.append("&")
                    .append(String.format("%.1f", this.sumOfLatest / this.cntOfLatest))
                    .append("&")
                    .append(config.loss);
        }

        if (cntOfHistory > 0) {
            builder.append("&")
                    .append(String.format("%.1f", this.sumOfHistory / this.cntOfHistory))
                    .append("&")
                    .append(config.jitter);
        }

        return builder.toString();
    }

    @Override
    public String toString() {
        return new StringBuffer()
                .append("WeightData{").append("\n")
                .append("\ttype=").append(this.type).append("\n")
                .append("\tmDataOfLatest=").append(this.latestValue).append("\n")
                .append("\tmSumOfLatest=").append(this.sumOfLatest).append("\n")
                .append("\tmCntOfLatest=").append(this.cntOfLatest).append("\n")
                .append("\tmSumOfHistory=").append(this.sumOfHistory).append("\n")
                .append("\tmCntOfHistory=").append(this.cntOfHistory).append("\n")
                .append("\tmWeight=").append(this.weight).append("\n")
                .append("}").append("\n")
                .toString();
    }
}
