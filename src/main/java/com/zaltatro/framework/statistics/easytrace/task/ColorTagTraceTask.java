/*
 * Turns a chosen color option's view id into a fixed six-character hex string and adds it to the
 * statistics key-value list under "ft".
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * Statistics event that records which of six color options was picked.
 */
public class ColorTagTraceTask extends StatisticsEvent {
    /**
     * 选择的颜色
     */
    private int colorIndex = -1;

    public ColorTagTraceTask(Context context, int colorIndex, EasyTraceEvent evt) {
        super(context, evt);
        // The value is compared against R.id.c_0 to R.id.c_5, so callers pass a view id, not a
        // 0-based index.
        this.colorIndex = colorIndex;
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        String colorVal = "";
        // Each branch maps one option id to its hex string; an id matching none of them leaves
        // colorVal as "".
        if (colorIndex == R.id.c_0) {
            colorVal = "6ee84d";
        } else if (colorIndex == R.id.c_1) {
            colorVal = "ff6565";
        } else if (colorIndex == R.id.c_2) {
            colorVal = "fcff15";
        } else if (colorIndex == R.id.c_3) {
            colorVal = "ffa144";
        } else if (colorIndex == R.id.c_4) {
            colorVal = "3cdbe1";
        } else if (colorIndex == R.id.c_5) {
            colorVal = "cc58f2";
        }
        // Always put, even when empty, so an unknown id still produces an "ft" key with an empty
        // value.
        mKeyValueList.put("ft", colorVal);
    }
}
