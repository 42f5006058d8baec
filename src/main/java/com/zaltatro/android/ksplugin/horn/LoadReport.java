/*
 * Tracks a load through loadState and loadCount and reports failures as "E5" records on apmRecord.
 */
package com.zaltatro.android.ksplugin.horn;

import com.zaltatro.common.apm.data.record.ApmRecord;

public class LoadReport {

    public int errorCount;
    //0:未就绪; 1:已就绪; -1操作失败
    public int loadState;
    //加载回调次数
    public int loadCount;

    public boolean reportEnabled;
    //用于记录E5上报
    public ApmRecord apmRecord;

    /**
     * Both conditions are needed, because state 1 with count 0 means a call that has not been
     * answered yet.
     */
    public boolean isLoaded() {
        return loadState == 1 && loadCount > 0;
    }

    public boolean isLoadedFor(LoadReportBean bean) {
        return isLoaded() && bean != null;
    }

    public void reset() {
        loadState = 0;
        loadCount = 0;
    }

    public void setFailed() {
        loadState = -1;
        loadCount = -1;
    }

    /**
     * apmRecord must be non-null whenever either condition holds; other states, including the
     * failed state from setFailed, report nothing.
     */
    public void reportBeanError(LoadReportBean bean) {
        if (loadState == 1 && loadCount == 0) {
            //有调用未回调
            apmRecord.setErrorCode(String.valueOf(2001));
            apmRecord.report("E5");
        } else if (isLoaded() && bean == null) {
            //回调但参数Null.
            apmRecord.setErrorCode(String.valueOf(2002));
            apmRecord.report("E5");
        }
    }

    public void reportError(int error) {
        if (apmRecord != null) {
            apmRecord.setErrorCode(String.valueOf(error));
            apmRecord.report("E5");
        }
    }
}
