/*
 * Event entity carrying the outcome of an operation: success and retry flags, an error code and
 * message, and a result file path.
 */
package com.zaltatro.segue.model;

import com.zaltatro.ktv.android.common.event.BaseEntity;

public class SegueInfo extends BaseEntity {
    public boolean isSuccess;
    public boolean isRetryable;
    public int errorCode;
    public String errorMessage;
    public String filePath;

    /**
     * Leaves isRetryable false and filePath null.
     */
    public SegueInfo(boolean isSuccess, int errorCode, String errorMessage) {
        this.isSuccess = isSuccess;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public SegueInfo(boolean isRetryable, boolean isSuccess, int errorCode, String errorMessage, String filePath) {
        this.isRetryable = isRetryable;
        this.isSuccess = isSuccess;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.filePath = filePath;
    }
}
