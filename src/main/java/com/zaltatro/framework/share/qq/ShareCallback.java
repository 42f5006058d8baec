package com.zaltatro.framework.share.qq;

/**
 * Hears how a share to QQ or QZone ended. A listener overrides the steps it cares about; a failure
 * reaches onFail, onFailure and onError in turn (each hands on to the next unless overridden), and
 * a success reaches onSuccess, then onComplete.
 */
public abstract class ShareCallback {

    public void onSuccess() {
        onComplete();
    }

    public void onComplete() {
    }

    public void onCancel() {
    }

    /** The user refused to let the app share through the account. */
    public void onAuthDenied() {
        onFail();
    }

    public void onFail() {
        onFailure();
    }

    public void onFailure() {
        onError();
    }

    public void onError() {
    }
}
