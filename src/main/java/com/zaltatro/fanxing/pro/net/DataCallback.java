package com.zaltatro.fanxing.pro.net;

/**
 * Hears the outcome of one live-service request (see {@link HttpRequest}). A callback made with a
 * class gets the answer's data read into that class (String: the data's JSON text); one made
 * without gets the data's JSON text. Both methods run on the thread that made the request.
 */
public abstract class DataCallback<T> {

    private final Class<T> dataClass;

    public DataCallback() {
        this(null);
    }

    public DataCallback(Class<T> dataClass) {
        this.dataClass = dataClass;
    }

    /** The class the data is read into; null for the JSON text. */
    public Class<T> getDataClass() {
        return dataClass;
    }

    /** The data, with the server's time when the answer has one, else the milliseconds the request took. */
    public abstract void success(T data, long time);

    public abstract void fail(int errorCode, String errorMsg, ErrorType errorType);
}
