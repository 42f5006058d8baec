package com.zaltatro.ktv.android.protocol.common;

/**
 * Hears the answer of one sing-service request (see {@link BaseProtocol}): its data read into the
 * given class, and whether it came from the cache. A failure goes to onError, which hands on to
 * onFailure; a listener overrides the one it uses. A listener given a flag hears its failures
 * through onErrorWithCode instead, with the flag as the code to report them under.
 */
public abstract class ProtocolResponseListener<T> {

    private final Class<T> dataClass;
    private int flag;

    public ProtocolResponseListener(Class<T> dataClass) {
        this.dataClass = dataClass;
    }

    public Class<T> getDataClass() {
        return dataClass;
    }

    public abstract void onResponse(T result, boolean isFromCache);

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void onErrorWithCode(int errorCode, String errorMessage, ProtocolError error, int resultCode) {
        onError(errorCode, errorMessage, error);
    }

    public void onError(int errorCode, String errorMessage, ProtocolError error) {
        onFailure(errorCode, errorMessage, error);
    }

    public void onFailure(int errorCode, String errorMessage, ProtocolError error) {
    }
}
