package com.zaltatro.ktv.android.common.event;

/**
 * What a page's data model hands its page when a load ends: whether it worked (status), whether
 * it is the first page, read from the cache (load type), the data, or the error's message.
 */
public class DataLoadEvent {

    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIL = 0;
    /** The same as STATUS_SUCCESS, under the name of getEventType. */
    public static final int TYPE_SUCCESS = STATUS_SUCCESS;

    /** The first page, as the cache kept it. */
    public static final int TYPE_FIRST = 1;
    /** A page from the network. */
    public static final int TYPE_NETWORK = 2;
    /** The same as TYPE_FIRST, under the name of getLoadMode. */
    public static final int MODE_CACHE = TYPE_FIRST;

    private final int status;
    private final int loadType;
    private final Object data;
    private final String errorMessage;

    public DataLoadEvent(int status, int loadType, Object data, String errorMessage) {
        this.status = status;
        this.loadType = loadType;
        this.data = data;
        this.errorMessage = errorMessage;
    }

    public static DataLoadEvent success(int loadType, Object data) {
        return new DataLoadEvent(STATUS_SUCCESS, loadType, data, null);
    }

    public static DataLoadEvent fail(int loadType, String errorMessage) {
        return new DataLoadEvent(STATUS_FAIL, loadType, null, errorMessage);
    }

    public int getStatus() {
        return status;
    }

    public int getEventType() {
        return status;
    }

    public int getLoadType() {
        return loadType;
    }

    public int getLoadMode() {
        return loadType;
    }

    public Object getData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
