package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

/**
 * One step of the audio identification as a KPI event: the step's code and, where the step has
 * one, its value (the recording's name, the progress or the seconds recorded).
 */
public class QueryResponse extends KpiEntityTask {
    public QueryResponse(Context context, int code) {
        super(null);
        mContext = context;
        mItem = KpiEvents.AUDIO_IDENTIFY;
        mType = KpiEvents.AUDIO_IDENTIFY.getId();
        setCustom("code", String.valueOf(code));
    }

    public QueryResponse(Context context, int code, Object value) {
        this(context, code);
        setCustom("value", value == null ? null : String.valueOf(value));
    }
}
