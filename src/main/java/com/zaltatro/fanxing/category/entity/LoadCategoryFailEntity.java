package com.zaltatro.fanxing.category.entity;

/** A category page that failed to load: the request, the server's error code and message. */
public class LoadCategoryFailEntity {
    /** The code with which the live service answers while it is stopped. */
    private static final int CODE_STOP_SERVICE = 1100008;

    private final LoadCategoryBO loadCategoryBO;
    private final int errorCode;
    private final String errorMessage;

    public LoadCategoryFailEntity(LoadCategoryBO loadCategoryBO, int errorCode, String errorMessage) {
        this.loadCategoryBO = loadCategoryBO;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isStopService() {
        return errorCode == CODE_STOP_SERVICE;
    }
}
