package com.zaltatro.android.download.count;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * A download counter of the statistics: under its key (the event id, e.g. "42130" for MVs added
 * to the downloads) it reports how many were added (value) and of what kind (countType). Nothing
 * is sent until it is enabled.
 */
public class DownloadCountTask {
    private final String key;
    private boolean enabled;
    private int countType;
    private int value;

    public DownloadCountTask(String key) {
        this.key = key;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCountType(int countType) {
        this.countType = countType;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /** Sends the count as a trace of the key's event: svar1 the kind, svar2 the number. */
    public void report() {
        if (!enabled) {
            return;
        }
        int id;
        try {
            id = Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return;
        }
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(),
                new EasyTraceEvent(id, "DOWNLOAD_COUNT", "统计", "下载数"));
        task.setSvar1(String.valueOf(countType));
        task.setSvar2(String.valueOf(value));
        BackgroundServiceUtil.trace(task);
    }
}
