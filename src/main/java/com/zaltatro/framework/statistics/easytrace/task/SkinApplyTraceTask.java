package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/** Reports that a skin was applied: svar1 is the skin's id, svar2 its path. */
public class SkinApplyTraceTask extends EasyTraceTask {

    public SkinApplyTraceTask(Context context, String skinId, String skinPath) {
        super(context, EasyTraceEvent.APPLY_SKIN);
        setSvar1(skinId);
        setSvar2(skinPath);
    }
}
