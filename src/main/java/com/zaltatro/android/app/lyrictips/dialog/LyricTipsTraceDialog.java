/*
 * LyricTipsDialog variant that sends a trace event when shown and another on the negative button,
 * and also records the show with DataCollector.
 */
package com.zaltatro.android.app.lyrictips.dialog;

import android.content.Context;

import com.zaltatro.android.app.permission.guide.PermissionGuide;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class LyricTipsTraceDialog extends LyricTipsDialog {
    public LyricTipsTraceDialog(Context context, int tipsType, PermissionGuide info) {
        super(context, tipsType, info);
    }

    @Override
    public void onNegativeBtnClick() {
        // The parent's handling runs first, then the event is sent.
        super.onNegativeBtnClick();
        BackgroundServiceUtil.trace(new EasyTraceTask(this.context, EasyTraceEvent.RM));
    }

    public void showWithTrace() {
        super.show();
        BackgroundServiceUtil.trace(new EasyTraceTask(this.context, EasyTraceEvent.RO));
    }

    @Override
    public void show() {
        // show goes through showWithTrace, so both paths send the show event; calling
        // showWithTrace directly skips trackShow.
        showWithTrace();
        // Tracking failures are swallowed so showing is never interrupted.
        try {
            DataCollector.getInstance().trackShow(this);
        } catch (Throwable t) {
        }
    }
}
