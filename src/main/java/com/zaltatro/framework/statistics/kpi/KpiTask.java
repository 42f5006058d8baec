package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.framework.statistics.utils.DailyStatisticUtil;

/**
 * A KPI report: either one KPI event (its fields are sent as KpiEntityTask sends them) or, built
 * from a context, the daily report: the day count of use, the version, the days since install
 * and the plays and searches counted since the process started.
 */
public class KpiTask extends KpiEntityTask {

    /** The daily KPI report. */
    public KpiTask(Context context) {
        super(null);
        mContext = context;
        mItem = KpiEvents.REPORT;
        mType = KpiEvents.REPORT.getId();
        setCustom("playcount", String.valueOf(PlayModeSetting.getInstance().getPlayCount()));
        setCustom("ver", String.valueOf(context == null ? 0 : DisplayUtils.getVersionCode(context)));
        setCustom("days", String.valueOf(DailyStatisticUtil.getDaysSinceStart()));
        setCustom("plays", String.valueOf(DailyStatisticUtil.getPlayRecords()));
        setCustom("searches", String.valueOf(DailyStatisticUtil.getSearches()));
    }

    /** One KPI event. */
    public KpiTask(KpiEvent event) {
        super(event);
        mItem = KpiEvents.REPORT;
        mType = KpiEvents.REPORT.getId();
    }
}
