package com.zaltatro.common.datacollect;

/**
 * What the foreground process tells the data collection's support side. The support side's
 * collector (DataCollector.getSupportInstance()) is reached directly: it is loaded in this
 * process.
 */
public final class RemoteCallerForDataCollect {
    private static final RemoteCallerForDataCollect INSTANCE = new RemoteCallerForDataCollect();

    private RemoteCallerForDataCollect() {
    }

    public static RemoteCallerForDataCollect getInstance() {
        return INSTANCE;
    }

    /** New records were stored: the support side sends its queue now. */
    public void notifyDataAdded() {
        DataCollector.getSupportInstance().onDataAdded();
    }
}
