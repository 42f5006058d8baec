/*
 * Checked throwable that pairs an integer error code with a wrapped cause, which players turn into
 * playback errors.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract;

public class InteractException extends Throwable {
    private int errorCode;

    public InteractException(int i, Throwable th) {
        super(th);
        this.errorCode = i;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
