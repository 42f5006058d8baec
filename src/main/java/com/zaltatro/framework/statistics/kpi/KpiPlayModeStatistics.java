package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

/**
 * The play-mode KPI: the values of the loop, single and random modes and the kind of report.
 */
public class KpiPlayModeStatistics extends KpiEntityTask {
    public KpiPlayModeStatistics(Context context, int loop, int single, int random, int kind) {
        super(null);
        mContext = context;
        mItem = KpiEvents.PLAY_MODE;
        mType = KpiEvents.PLAY_MODE.getId();
        setCustom("loop", String.valueOf(loop));
        setCustom("single", String.valueOf(single));
        setCustom("random", String.valueOf(random));
        setCustom("kind", String.valueOf(kind));
    }
}
