package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.ValidLocalMusicRecord;
import com.zaltatro.framework.statistics.easytrace.TraceItems;

/**
 * The trace of the local music's health, once both the local and the cloud lists were checked:
 * how many local songs there are (svar1) and how many of them still play (svar2).
 */
public class ValidLocalMusicTask extends EasyTraceTask {

    public ValidLocalMusicTask(Context context, MyMusicHelper helper) {
        super(context, TraceItems.VALID_LOCAL_MUSIC);
        ValidLocalMusicRecord record = helper == null ? null : helper.getReportData();
        if (record != null) {
            setSvar1(String.valueOf(record.totalCount));
            setSvar2(String.valueOf(record.validCount));
        }
    }
}
