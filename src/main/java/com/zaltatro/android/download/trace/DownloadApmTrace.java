package com.zaltatro.android.download.trace;

import com.zaltatro.common.apm.core.ApmManager;

/**
 * One APM measurement of a download, under its type code: its success, error code and type go
 * along as params when it is sent.
 */
public class DownloadApmTrace {

    private final String typeId;
    private boolean success = true;
    private int errorCode;
    private int type;
    /** How many downloads the measurement counts; sent only when set. */
    private int count = -1;

    public DownloadApmTrace(String typeId) {
        this.typeId = typeId;
        ApmManager.getInstance().start(typeId);
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void send() {
        ApmManager apm = ApmManager.getInstance();
        apm.setSuccess(typeId, success);
        apm.put(typeId, "te", String.valueOf(errorCode));
        apm.put(typeId, "type", String.valueOf(type));
        if (count >= 0) {
            apm.put(typeId, "count", String.valueOf(count));
        }
        apm.end(typeId);
    }
}
