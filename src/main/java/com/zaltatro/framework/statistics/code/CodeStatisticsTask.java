package com.zaltatro.framework.statistics.code;

import android.content.Context;

import com.zaltatro.common.statistics.code.CodeStatistics;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/** The report of a result code: the event of the code's feature (type), with the code in svar1. */
public class CodeStatisticsTask extends StatisticsEvent {

    public CodeStatisticsTask(Context context, CodeStatistics statistics) {
        super(context, statistics.getType());
        setSvar1(String.valueOf(statistics.getCode()));
    }
}
